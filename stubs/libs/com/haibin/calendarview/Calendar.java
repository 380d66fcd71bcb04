// Stand-in for CalendarView (com.haibin.calendarview, not served): only the members the app calls.
package com.haibin.calendarview;

/** One day of the calendar, with its mark (scheme text and colour). */
public class Calendar {
    /**
     * There is no equals override here, so two instances for the same day are not equal, while the
     * library's Calendar compares year, month and day.
     */
    private int year, month, day, schemeColor;
    private String scheme;
    private String lunar = "";

    public int getYear() { return year; }
    public void setYear(int year) { this.year = year; }
    public int getMonth() { return month; }
    public void setMonth(int month) { this.month = month; }
    public int getDay() { return day; }
    public void setDay(int day) { this.day = day; }
    public String getScheme() { return scheme; }
    public void setScheme(String scheme) { this.scheme = scheme; }
    public int getSchemeColor() { return schemeColor; }
    public void setSchemeColor(int schemeColor) { this.schemeColor = schemeColor; }
    /** The stand-in computes no lunar dates: empty. */
    public String getLunar() { return lunar; }
    public void setLunar(String lunar) { this.lunar = lunar; }

    /** yyyyMMdd, the key of the scheme map. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
