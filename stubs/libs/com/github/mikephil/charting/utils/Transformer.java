// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.utils;

/** Maps values (x, y) into pixels of the content area, for the value range it was given. */
public class Transformer {
    private final ViewPortHandler port;
    private final float xMin, xMax, yMin, yMax;
    public Transformer(ViewPortHandler port, float xMin, float xMax, float yMin, float yMax) {
        this.port = port;
        this.xMin = xMin; this.xMax = xMax == xMin ? xMin + 1 : xMax;
        this.yMin = yMin; this.yMax = yMax == yMin ? yMin + 1 : yMax;
    }
    public void pointValuesToPixel(float[] pts) {
        android.graphics.RectF r = port.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - xMin) / (xMax - xMin) * r.width();
            pts[i + 1] = r.bottom - (pts[i + 1] - yMin) / (yMax - yMin) * r.height();
        }
    }
    /** The x value at a pixel: the inverse of pointValuesToPixel for x. */
    public float valueAtPixelX(float px) {
        android.graphics.RectF r = port.getContentRect();
        return r.width() <= 0 ? xMin : xMin + (px - r.left) / r.width() * (xMax - xMin);
    }
}
