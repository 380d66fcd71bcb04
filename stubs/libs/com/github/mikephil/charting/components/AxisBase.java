// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    protected boolean drawLabels = true, drawGridLines = true, drawAxisLine = true, forceLabels;
    protected int labelCount = 6;
    public void setDrawLabels(boolean b) { drawLabels = b; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawGridLines(boolean b) { drawGridLines = b; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawAxisLine(boolean b) { drawAxisLine = b; }
    /**
     * Ignored here, whereas MPAndroidChart draws the grid lines dashed.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
    public int getLabelCount() { return labelCount; }
    public void setLabelCount(int count) { labelCount = count; }
    public void setLabelCount(int count, boolean force) { labelCount = count; forceLabels = force; }
}
