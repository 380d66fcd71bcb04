// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();
    String getLabel();
    int getColor();
    float getLineWidth();
    float getCircleRadius();
    YAxis.AxisDependency getAxisDependency();
    boolean isHighlightEnabled();
    /** The entry whose x is closest to xValue (closestToY is only used between equal x). */
    Entry getEntryForXValue(float xValue, float closestToY);
}
