// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A line chart that keeps its data, axes and highlights, draws its lines simply, and reports
 * taps (the nearest entry is highlighted and selected) and drags to its listeners.
 */
public class LineChart extends View {
    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final LineChartRenderer mRenderer;
    private Highlight[] mIndicesToHighlight;
    private MarkerView mMarker;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private String mNoDataText = "No chart data available.";
    private boolean mPinchZoom, mScaleEnabled = true, mDoubleTapToZoom = true, mDragEnabled = true;
    private float mVisibleXMin = Float.NaN, mVisibleXMax = Float.NaN, mVisibleYMin = Float.NaN, mVisibleYMax = Float.NaN;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved;

    public LineChart(Context context) { this(context, null); }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, new ChartAnimator(), mViewPortHandler);
    }

    public LineData getData() { return mData; }
    public LineData getLineData() { return mData; }
    public void setData(LineData data) { mData = data; mIndicesToHighlight = null; invalidate(); }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    /**
     * These zoom flags are only stored and this stub never zooms, unlike MPAndroidChart, which
     * pinch- and double-tap-zooms when they are on.
     */
    public void setPinchZoom(boolean b) { mPinchZoom = b; }
    public void setScaleEnabled(boolean b) { mScaleEnabled = b; }
    public void setDoubleTapToZoomEnabled(boolean b) { mDoubleTapToZoom = b; }
    public void setDragEnabled(boolean b) { mDragEnabled = b; }
    public boolean isDragEnabled() { return mDragEnabled; }
    /**
     * Stored but never read here, unlike MPAndroidChart, where the visible range limits how far
     * the chart can zoom.
     */
    public void setVisibleXRange(float min, float max) { mVisibleXMin = min; mVisibleXMax = max; }
    public void setVisibleYRange(float min, float max, YAxis.AxisDependency axis) { mVisibleYMin = min; mVisibleYMax = max; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public String getNoDataText() { return mNoDataText; }
    public void setMarkerView(MarkerView v) { mMarker = v; }
    public MarkerView getMarkerView() { return mMarker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }
    public void setOnChartGestureListener(OnChartGestureListener l) { mGestureListener = l; }
    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    public RectF getContentRect() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight());
        return mViewPortHandler.getContentRect();
    }

    /** Values to pixels: the data's x range, the axis range when one is fixed, else the data's y range. */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        getContentRect();
        float[] r = mData == null ? null : mData.getRange();
        if (r == null) r = new float[]{0, 1, 0, 1};
        YAxis axis = which == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
        float yMin = !Float.isNaN(axis.mAxisMinimum) ? axis.mAxisMinimum : axis.isStartAtZero() ? Math.min(0, r[2]) : r[2];
        float yMax = !Float.isNaN(axis.mAxisMaximum) ? axis.mAxisMaximum : r[3];
        return new Transformer(mViewPortHandler, r[0], r[1], yMin, yMax);
    }

    /** Highlights h (null clears) and, when callListener, tells the selection listener. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = null;
        if (h != null && mData != null) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            e = set == null ? null : set.getEntryForXValue(h.getX(), h.getY());
        }
        mIndicesToHighlight = e == null ? null : new Highlight[]{h};
        if (callListener && mSelectionListener != null) {
            if (e == null) mSelectionListener.onNothingSelected(); else mSelectionListener.onValueSelected(e, h);
        }
        if (e != null && mMarker != null) mMarker.refreshContent(e, h);
        invalidate();
    }

    public void highlightValues(Highlight[] highs) { mIndicesToHighlight = highs; invalidate(); }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Long press, double tap, fling and scale are never reported, unlike MPAndroidChart, which
        // calls those listener methods.
        switch (me.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = me.getX(); mDownY = mLastY = me.getY(); mMoved = false;
                if (mGestureListener != null) mGestureListener.onChartGestureStart(me, ChartTouchListener.ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag only reports onChartTranslate, and the chart never pans, unlike
                // MPAndroidChart, which moves a zoomed chart with the finger.
                if (Math.abs(me.getX() - mDownX) > 8 || Math.abs(me.getY() - mDownY) > 8) mMoved = true;
                if (mMoved && mDragEnabled && mGestureListener != null)
                    mGestureListener.onChartTranslate(me, me.getX() - mLastX, me.getY() - mLastY);
                mLastX = me.getX(); mLastY = me.getY();
                return true;
            case MotionEvent.ACTION_UP:
                ChartTouchListener.ChartGesture g = mMoved ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP;
                if (!mMoved) {
                    if (mGestureListener != null) mGestureListener.onChartSingleTapped(me);
                    // Every tap highlights the nearest entry, even one already highlighted,
                    // whereas MPAndroidChart clears the highlight on a second tap at the same
                    // value.
                    highlightValue(highlightAt(me.getX()), true);
                }
                if (mGestureListener != null) mGestureListener.onChartGestureEnd(me, g);
                return true;
            default:
                return super.onTouchEvent(me);
        }
    }

    /** The highlight of the first data set's entry nearest to the pixel x, or null without data. */
    private Highlight highlightAt(float px) {
        if (mData == null || mData.getDataSetCount() == 0) return null;
        // Only the first data set is searched, and the tap's y is ignored, unlike MPAndroidChart,
        // which picks the nearest entry over all sets.
        ILineDataSet set = mData.getDataSetByIndex(0);
        Entry e = set.getEntryForXValue(getTransformer(set.getAxisDependency()).valueAtPixelX(px), 0f);
        return e == null ? null : new Highlight(e.getX(), e.getY(), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getContentRect();
        if (mData == null || mData.getRange() == null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setTextSize(30f);
            canvas.drawText(mNoDataText, 10f, getHeight() / 2f, p);
            return;
        }
        // Only lines, highlight lines and the marker are drawn here, with no axes, grid, labels,
        // legend or description, all of which MPAndroidChart draws when enabled.
        mRenderer.drawData(canvas);
        mRenderer.drawHighlighted(canvas, mIndicesToHighlight);
        mRenderer.drawExtras(canvas);
        if (mMarker != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                float[] pt = {h.getX(), h.getY()};
                getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
                mMarker.draw(canvas, pt[0], pt[1]);
            }
        }
    }
}
