// Stand-in for CalendarView (com.haibin.calendarview, not served): only the members the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A month view: a header (previous month, month, next month) and one cell per day. A cell shows
 * its day and the mark set for it by setSchemeDate; a tap on it selects the day and reports it.
 */
public class CalendarView extends LinearLayout {
    /**
     * onCalendarOutOfRange is never called here, because this stub keeps no date range as the
     * library does.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
    public interface OnYearChangeListener { void onYearChange(int year); }
    public interface OnMonthChangeListener { void onMonthChange(int year, int month); }

    private final int curYear, curMonth, curDay;
    private int showYear, showMonth;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearListener;
    private OnMonthChangeListener monthListener;
    private Calendar selected;

    public CalendarView(Context context) { this(context, null); }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = showYear = now.get(java.util.Calendar.YEAR);
        curMonth = showMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);
        build();
    }

    public int getCurYear() { return curYear; }
    public int getCurMonth() { return curMonth; }
    public int getCurDay() { return curDay; }
    public Calendar getSelectedCalendar() { return selected; }

    public void setOnCalendarSelectListener(OnCalendarSelectListener l) { selectListener = l; }
    public void setOnYearChangeListener(OnYearChangeListener l) { yearListener = l; }
    public void setOnMonthChangeListener(OnMonthChangeListener l) { monthListener = l; }

    /** The marked days, keyed by Calendar.toString(); the shown month is redrawn with them. */
    public void setSchemeDate(Map<String, Calendar> map) {
        schemes = map == null ? new HashMap<String, Calendar>() : map;
        build();
    }

    public void scrollToCurrent() {
        if (showYear != curYear || showMonth != curMonth) showMonth(curYear, curMonth);
        select(curDay, false);
    }

    /**
     * The month switches at once, with no page animation as in the library's pager.
     */
    public void scrollToNext() { showMonth(showMonth == 12 ? showYear + 1 : showYear, showMonth == 12 ? 1 : showMonth + 1); }

    public void scrollToPre() { showMonth(showMonth == 1 ? showYear - 1 : showYear, showMonth == 1 ? 12 : showMonth - 1); }

    /** Opens the year choice at the given year; the stand-in shows that year's current month. */
    public void showYearSelectLayout(int year) {
        if (year != showYear) showMonth(year, showMonth);
    }

    private void showMonth(int year, int month) {
        boolean yearChanged = year != showYear;
        showYear = year;
        showMonth = month;
        build();
        if (yearChanged && yearListener != null) yearListener.onYearChange(year);
        if (monthListener != null) monthListener.onMonthChange(year, month);
    }

    private void select(int day, boolean isClick) {
        Calendar c = schemes.get(key(day));
        if (c == null) {
            c = new Calendar();
            c.setYear(showYear);
            c.setMonth(showMonth);
            c.setDay(day);
        }
        selected = c;
        if (selectListener != null) selectListener.onCalendarSelect(c, isClick);
    }

    private String key(int day) {
        Calendar c = new Calendar();
        c.setYear(showYear);
        c.setMonth(showMonth);
        c.setDay(day);
        return c.toString();
    }

    /**
     * Unlike the library, this draws its own title row with arrows and has no week bar, and it
     * leaves cells blank where the library shows the neighbouring months' days; only today is
     * shaded, and the selected day gets no highlight.
     */
    private void build() {
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        header.addView(cell("<", new OnClickListener() { public void onClick(android.view.View v) { scrollToPre(); } }));
        header.addView(cell(showYear + "年" + showMonth + "月", null));
        header.addView(cell(">", new OnClickListener() { public void onClick(android.view.View v) { scrollToNext(); } }));
        addView(header);
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.set(showYear, showMonth - 1, 1);
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int lead = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        LinearLayout row = null;
        for (int i = 0; i < lead + days; i++) {
            if (i % 7 == 0) { row = new LinearLayout(getContext()); addView(row); }
            if (i < lead) { row.addView(cell("", null)); continue; }
            final int day = i - lead + 1;
            Calendar mark = schemes.get(key(day));
            TextView t = cell(mark == null || mark.getScheme() == null ? String.valueOf(day) : day + " " + mark.getScheme(),
                    new OnClickListener() { public void onClick(android.view.View v) { select(day, true); } });
            if (mark != null) t.setTextColor(mark.getSchemeColor());
            if (day == curDay && showMonth == curMonth && showYear == curYear) t.setBackgroundColor(Color.LTGRAY);
            row.addView(t);
        }
    }

    private TextView cell(String text, OnClickListener click) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (click != null) t.setOnClickListener(click);
        return t;
    }
}
