/*
 * Line-chart renderer that draws the normal extras and then a bitmap centred on each highlighted
 * point. For each data set it scales the supplied image to ten times that set's circle radius. For
 * each highlight it finds the entry, maps its value to pixels through the axis transformer and
 * draws the scaled bitmap there. Highlights of missing or highlight-disabled sets, and entries out
 * of X bounds, draw nothing.
 */
package com.example.bottomnavigation.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class ImageLineChartRenderer extends LineChartRenderer {
    private final LineChart lineChart;
    private final Bitmap image;

    public ImageLineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler, Bitmap image) {
        super(chart, animator, viewPortHandler);
        this.lineChart = chart;
        this.image = image;
    }

    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);

        Highlight[] highlighted = lineChart.getHighlighted();

        // With no highlight the base extras are still drawn, but no bitmap is scaled.
        if (highlighted == null) {
            return;
        }
        float phaseY = mAnimator.getPhaseY();

        float pts[] = new float[2];

        LineData data = mChart.getLineData();

        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        Bitmap[] bitmaps = new Bitmap[dataSets.size()];
        float[] radiuses = new float[dataSets.size()];
        for (int i = 0; i < dataSets.size(); i++) {
            // Example: circle radius 4 gives a 40 px bitmap drawn 20 px up and left of the point.
            // Radius 4.55 gives 45.5, truncated to a 45 px bitmap with a 22.75 offset. The bitmaps
            // are rebuilt on every call.
            float size = dataSets.get(i).getCircleRadius() * 10;
            radiuses[i] = size / 2;
            bitmaps[i] = scaleImage((int) size);
        }
        for (Highlight high : highlighted) {
            int dataSetIndex = high.getDataSetIndex();
            ILineDataSet set = data.getDataSetByIndex(dataSetIndex);
            if (set == null || !set.isHighlightEnabled()) {
                continue;
            }
            final Transformer trans = lineChart.getTransformer(set.getAxisDependency());

            Entry e = set.getEntryForXValue(high.getX(), high.getY());

            // isInBoundsX rejects a null entry and any entry beyond the part revealed by the X
            // animation phase.
            if (!isInBoundsX(e, set)) {
                continue;
            }

            pts[0] = e.getX();
            // y is scaled by phaseY so the image follows the Y grow-in animation before the
            // transformer turns the values into pixels.
            pts[1] = e.getY() * phaseY;
            trans.pointValuesToPixel(pts);
            // The arrays are indexed by dataSetIndex, which is in range because set was found at
            // that index.
            c.drawBitmap(bitmaps[dataSetIndex], pts[0] - radiuses[dataSetIndex], pts[1] - radiuses[dataSetIndex], mRenderPaint);
        }
    }

    private Bitmap scaleImage(int pixel) {
        return Bitmap.createScaledBitmap(image, pixel, pixel, false);
    }
}
