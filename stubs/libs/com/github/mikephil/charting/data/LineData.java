// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    public LineData(List<ILineDataSet> dataSets) { this.dataSets = dataSets; }
    public List<ILineDataSet> getDataSets() { return dataSets; }
    public int getDataSetCount() { return dataSets.size(); }
    public ILineDataSet getDataSetByIndex(int i) { return i >= 0 && i < dataSets.size() ? dataSets.get(i) : null; }

    /** {xMin, xMax, yMin, yMax} over every entry, or null when there is none. */
    public float[] getRange() {
        float[] r = null;
        for (ILineDataSet set : dataSets)
            for (Entry e : set.getValues()) {
                if (r == null) r = new float[]{e.getX(), e.getX(), e.getY(), e.getY()};
                r[0] = Math.min(r[0], e.getX()); r[1] = Math.max(r[1], e.getX());
                r[2] = Math.min(r[2], e.getY()); r[3] = Math.max(r[3], e.getY());
            }
        return r;
    }
}
