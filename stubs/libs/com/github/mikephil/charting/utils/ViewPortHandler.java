// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart the lines are drawn in: the view less a small border. */
public class ViewPortHandler {
    private final RectF content = new RectF();
    public void setChartDimens(float width, float height) {
        float border = Math.min(20f, Math.min(width, height) / 10f);
        content.set(border, border, width - border, height - border);
    }
    public RectF getContentRect() { return content; }
}
