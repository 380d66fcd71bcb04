// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    private boolean wordWrap;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    public void setWordWrapEnabled(boolean b) { wordWrap = b; }
    public boolean isWordWrapEnabled() { return wordWrap; }
    public void setVerticalAlignment(LegendVerticalAlignment a) { verticalAlignment = a; }
    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
}
