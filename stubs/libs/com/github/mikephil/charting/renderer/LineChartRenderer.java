// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws each data set as a polyline, the highlight as a vertical line, then drawExtras. */
public class LineChartRenderer {
    protected final LineChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        LineData data = mChart.getLineData();
        if (data == null) return;
        for (ILineDataSet set : data.getDataSets()) {
            Transformer trans = mChart.getTransformer(set.getAxisDependency());
            List<Entry> values = set.getValues();
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(set.getLineWidth());
            float[] prev = null;
            for (Entry e : values) {
                float[] pt = {e.getX(), e.getY() * mAnimator.getPhaseY()};
                trans.pointValuesToPixel(pt);
                if (prev != null) c.drawLine(prev[0], prev[1], pt[0], pt[1], mRenderPaint);
                prev = pt;
            }
        }
    }

    public void drawHighlighted(Canvas c, Highlight[] highlights) {
        if (highlights == null) return;
        for (Highlight h : highlights) {
            ILineDataSet set = mChart.getLineData() == null ? null : mChart.getLineData().getDataSetByIndex(h.getDataSetIndex());
            if (set == null) continue;
            float[] pt = {h.getX(), h.getY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            // Drawn with the paint's colour and width from the last data set drawn, not the set's
            // highlight colour and width as MPAndroidChart uses, and with no horizontal line.
            c.drawLine(pt[0], mViewPortHandler.getContentRect().top, pt[0], mViewPortHandler.getContentRect().bottom, mRenderPaint);
        }
    }

    /**
     * Empty here, whereas MPAndroidChart draws the entry circles in this step.
     */
    public void drawExtras(Canvas c) { }

    protected boolean isInBoundsX(Entry e, ILineDataSet set) {
        if (e == null) return false;
        float[] r = mChart.getLineData() == null ? null : mChart.getLineData().getRange();
        return r != null && e.getX() >= r[0] && e.getX() <= r[1];
    }
}
