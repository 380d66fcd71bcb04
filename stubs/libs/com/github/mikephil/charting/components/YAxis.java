// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.components;

/** A value axis; a range set in mAxisMinimum/mAxisMaximum (both not NaN) fixes the drawn range. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
    public float mAxisMinimum = Float.NaN;
    public float mAxisMaximum = Float.NaN;
    private boolean startAtZero;
    public void setStartAtZero(boolean b) { startAtZero = b; }
    public boolean isStartAtZero() { return startAtZero; }
}
