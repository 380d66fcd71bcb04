/*
 * Chart marker that shows a time label for the highlighted entry and places itself next to the
 * point while staying inside the chart. refreshContent looks up the label in the list using the
 * entry's x value. getOffsetForDrawingAtPoint puts the marker below or above the point depending
 * on vertical room, and shifts it left near the right edge.
 */
package com.example.bottomnavigation.utils;

import android.content.Context;
import android.widget.TextView;

import com.example.bottomnavigation.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;

public class MyMarkerView extends MarkerView {

    /**
     * Vertical gap in pixels between point and marker, used together with STOKE_WIDTH in
     * getOffsetForDrawingAtPoint.
     */
    public static final int ARROW_SIZE = 40;
    private static final float STOKE_WIDTH = 5;
    private static final float CIRCLE_OFFSET = 10;
    private TextView mTTime;
    private ArrayList<String> mList;

    private LineChart mChart;

    public MyMarkerView(Context context, int layoutResource, ArrayList<String> list, LineChart lineChart) {
        super(context, layoutResource);
        mTTime = (TextView) findViewById(R.id.tv_content_marker_view);
        mList = list;
        mChart = lineChart;
    }

    // 每次外部获取到更新后点的坐标，这里获取到更新后的点的坐标
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // 获取点坐标下标
        int xIndex = (int) e.getX();
        // 设置X轴显示
        mTTime.setText("时间：" + mList.get(xIndex));
        // x is truncated to an int index, so mList needs an entry for every x shown. The base call
        // comes after setting the text so the view is measured and laid out with the new content.
        super.refreshContent(e, highlight);
    }


    public int getXOffset(float xpos) {
        return -(getWidth() / 2);
    }

    public int getYOffset(float ypos) {
        return -getHeight();
    }

    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        // getOffset returns the marker's own reusable point, which is overwritten and returned on
        // each call.
        MPPointF mOffset = getOffset();
        float width = getWidth();
        float height = getHeight();

        // 箭头向下
        if (posY <= height + ARROW_SIZE) {
            // Example: with marker height 100, a point at y 140 or less gets the marker 40 px
            // below it. Lower points get a y offset of -100-40-5 = -145, placing the marker above.
            mOffset.y = ARROW_SIZE;
        }
        // 箭头向上
        else {
            mOffset.y = -height - ARROW_SIZE - STOKE_WIDTH;
        }

        // 左右箭头定位
        // 偏右
        if (posX > mChart.getWidth() - width) {
            // Example with chart width 1000 and marker width 200: at x 900 the offset is -200, so
            // the marker ends at the point. At x 50 the offset stays 0, and at x 500 it becomes
            // -100, centring the marker on the point.
            mOffset.x = -width;
        }
        // 偏左
        else {
            mOffset.x = 0;
            if (posX > width / 2) {
                mOffset.x = -width / 2;
            }
        }
        return mOffset;
    }
}
