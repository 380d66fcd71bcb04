// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.animation;

/** Animation phases; the stand-in draws at once, so both phases are 1. */
public class ChartAnimator {
    public float getPhaseX() { return 1f; }
    public float getPhaseY() { return 1f; }
}
