// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** One line: the entries (the list is kept, not copied) and how it is drawn. */
public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = 0xff000000, circleColor = 0xff000000, highLightColor = 0xff000000;
    private float lineWidth = 1f, circleRadius = 4f, valueTextSize = 9f, highlightLineWidth = 0.5f;
    /**
     * Circles, fill and value labels are only flagged here, and the renderer never draws them,
     * unlike MPAndroidChart.
     */
    private boolean drawCircles = true, drawCircleHole = true, drawFilled, drawValues = true;
    private boolean drawHighlightIndicators = true, drawVerticalHighlightIndicator = true;
    private boolean highlightEnabled = true;

    public LineDataSet(List<Entry> values, String label) { this.values = values; this.label = label; }
    public List<Entry> getValues() { return values; }
    public String getLabel() { return label; }
    public int getEntryCount() { return values.size(); }
    public Entry getEntryForIndex(int i) { return values.get(i); }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public void setCircleColor(int color) { this.circleColor = color; }
    public float getLineWidth() { return lineWidth; }
    public void setLineWidth(float w) { this.lineWidth = w; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float r) { this.circleRadius = r; }
    public void setDrawCircleHole(boolean b) { drawCircleHole = b; }
    public void setDrawCircles(boolean b) { drawCircles = b; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawFilled(boolean b) { drawFilled = b; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextSize(float s) { valueTextSize = s; }
    public float getHighlightLineWidth() { return highlightLineWidth; }
    public void setHighlightLineWidth(float w) { highlightLineWidth = w; }
    public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int c) { highLightColor = c; }
    public void setDrawHighlightIndicators(boolean b) { drawHighlightIndicators = b; drawVerticalHighlightIndicator = b; }
    public void setDrawVerticalHighlightIndicator(boolean b) { drawVerticalHighlightIndicator = b; }
    public boolean isVerticalHighlightIndicatorEnabled() { return drawVerticalHighlightIndicator; }
    /**
     * Ignored here, whereas MPAndroidChart draws the highlight line dashed.
     */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) { }
    public void setDrawValues(boolean b) { drawValues = b; }
    public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }
    public boolean isHighlightEnabled() { return highlightEnabled; }

    public Entry getEntryForXValue(float xValue, float closestToY) {
        Entry best = null;
        for (Entry e : values) {
            if (best == null || Math.abs(e.getX() - xValue) < Math.abs(best.getX() - xValue)
                    || (e.getX() == best.getX() && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) best = e;
        }
        return best;
    }
}
