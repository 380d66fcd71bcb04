/*
 * Draws three series, held in the T, M and L entry lists, on one line chart of 72 fixed slots,
 * with time labels above it and a marker view fed with the slot labels. The lists are filled first
 * by copyTLMData2other. setupLineChartData then wraps them in styled data sets, attaches them to
 * the chart in T, M, L order, reads the chart's content rect and highlights the last slot.
 * setTextLableTime appends the 72 slot labels that the marker view receives, so it should run only
 * once. changeLightValue and chooseNum are standalone helpers for scaling and clamping values.
 */
package com.example.bottomnavigation.function.plantinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.MyMarkerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.haibin.calendarview.CalendarView

class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {

    companion object {
        private var list: ArrayList<String> = ArrayList()
    }

    /**
     * Set by getLineChartSize. piece is the pixel width of one of 72 slots, xLeft and xRight are
     * the content edges, and xMiddle is half the content width.
     */
    private var piece = 0f
    private var xLeft = 0f
    private var xMiddle = 0f
    private var xRight = 0f
    private val yValsDayT = java.util.ArrayList<Entry>()
    private val yValsDayM = java.util.ArrayList<Entry>()
    private val yValsDayL = java.util.ArrayList<Entry>()
    /**
     * Filled and cleared in step with yValsDayL, but never wrapped in a data set here, so it is
     * not drawn.
     */
    private val yValsDayL_bak = java.util.ArrayList<Entry>()
    private val yValsDayWords = java.util.ArrayList<DataWordsContent>()


    /**
     * One label per chart slot, appended by setTextLableTime and handed to the marker view;
     * clearAndInvalidateChartData leaves it untouched.
     */
    private val timeHourAndMinute =
        java.util.ArrayList<String>()
    private lateinit var dataSetT: LineDataSet
    private lateinit var dataSetM: LineDataSet
    private lateinit var dataSetL: LineDataSet
    private var selectedIndex = 0


    private fun setTextLableTime() {
        var list: java.util.ArrayList<String> = java.util.ArrayList()
        // The steps 24, 20, ... 0 give exactly seven labels, one for each of tv_t1 to tv_t7, so
        // the size check below always passes.
        for (i in 24 downTo 0 step 4) {
            list.add(GlobalValues.getCurTime(i))
        }
        // 72 down to 0 is 73 values, and skipping 71 leaves 72 labels, one per slot, with
        // arguments 1440, 1400, 1380 ... 0. Each call appends, so a second call doubles the list.
        for (i in 72 downTo 0) {
            if (i == 71) continue
            timeHourAndMinute.add(GlobalValues.getCurHourMinute(i * 20))
        }

        if (list.size >= 7) {
            findViewById<TextView>(R.id.tv_t1).text = list[0]
            findViewById<TextView>(R.id.tv_t2).text = list[1]
            findViewById<TextView>(R.id.tv_t3).text = list[2]
            findViewById<TextView>(R.id.tv_t4).text = list[3]
            findViewById<TextView>(R.id.tv_t5).text = list[4]
            findViewById<TextView>(R.id.tv_t6).text = list[5]
            findViewById<TextView>(R.id.tv_t7).text = list[6]
        }
        findViewById<LinearLayout>(R.id.line_show_time).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_show_flag).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.line_flower_say).visibility = View.VISIBLE

    }

    private fun setLineDataSet(dataSet: LineDataSet, color: Int) {

        dataSet.color = color
        dataSet.setCircleColor(color)
        dataSet.lineWidth = 2f
        dataSet.circleRadius = 1f
        dataSet.setDrawCircleHole(false)
        dataSet.setDrawCircles(false)
        dataSet.setDrawFilled(false)
        dataSet.highlightLineWidth = 2f
        dataSet.setHighLightColor(resources.getColor(R.color.huaJiang3))
        // This first turns off both highlight lines, and the next call turns the vertical one back
        // on, leaving only a dashed vertical line.
        dataSet.setDrawHighlightIndicators(false)
        dataSet.setDrawVerticalHighlightIndicator(true)//设置竖线
        dataSet.enableDashedHighlightLine(10f, 10f, 0f);
        dataSet.setDrawValues(false);

    }

    private fun setupLineChartData() {
        // setHighlight(71f) below reads yValsDayT[71], so the lists need at least 72 entries. Only
        // copyTLMData2other("0") gives that many; the 30-entry case throws
        // IndexOutOfBoundsException.
        dataSetT = LineDataSet(yValsDayT, "")
        dataSetM = LineDataSet(yValsDayM, "")
        dataSetL = LineDataSet(yValsDayL, "")
        setLineDataSet(dataSetT, resources.getColor(R.color.chart_t2))
        setLineDataSet(dataSetM, resources.getColor(R.color.chart_m))
        setLineDataSet(dataSetL, resources.getColor(R.color.chart_l))
        setDataSetsToChart(dataSetT, dataSetM, dataSetL)
        getLineChartSize()
        setHighlight(71f)
    }

    private fun getLineChartSize() {
        val lineChart2 = findViewById<LineChart>(R.id.lineChart2)
        val rWidth = lineChart2.contentRect
        // xMiddle is half the width measured from zero, not offset by left. Example: with left 10
        // and right 729, xMiddle is 359.5 and piece is (719 + 1) / 72 = 10.
        xMiddle = ((rWidth.right - rWidth.left) / 2).toFloat()
        xLeft = (rWidth.left).toFloat()
        xRight = (rWidth.right).toFloat()
        piece = (xRight - xLeft + 1) / 72
    }

    private fun setDataSetsToChart(
        dataSetT: LineDataSet,
        dataSetM: LineDataSet,
        dataSetL: LineDataSet
    ) {
        // The adding order fixes the data set indices: T is 0, M is 1 and L is 2. setHighlight
        // relies on index 0 being T.
        var dataSets = java.util.ArrayList<ILineDataSet>()
        dataSets.add(dataSetT)
        dataSets.add(dataSetM)
        dataSets.add(dataSetL)

        var lineData = LineData(dataSets)

        val lineChart2 = findViewById<LineChart>(R.id.lineChart2)
        lineChart2.data = lineData



        var desc = lineChart2.description
        desc.isEnabled = false
        lineChart2.setPinchZoom(false)
        lineChart2.setScaleEnabled(false)
        lineChart2.setDoubleTapToZoomEnabled(false)
        lineChart2.xAxis.setDrawLabels(false)//设置是否绘制轴上的标签
        lineChart2.xAxis.setDrawGridLines(false)//设置和是否绘制与x轴相应点的网格线


        var xAxis = lineChart2.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM


        lineChart2.axisLeft.setDrawAxisLine(false)
        lineChart2.axisRight.setDrawAxisLine(false)
        lineChart2.axisLeft.setDrawLabels(false)//关闭左轴坐标轴上的数据显示
        lineChart2.axisRight.setDrawLabels(false)
        // A range of 71 spans the 72 slots from index 0 to 71, while zoom and pinch stay disabled
        // as set above.
        lineChart2.setVisibleXRange(0f, 71f)//设置最大可见范围

        var legend = lineChart2.legend
        legend.isEnabled = false //隐藏图例

        /**
         * markerView
         */
        val mv = MyMarkerView(
            this, R.layout.content_marker_view,
            timeHourAndMinute, lineChart2
        )
        lineChart2.setMarkerView(mv)

    }

    /**
     * Because it is lateinit, reading it before the first setHighlight call throws.
     */
    private lateinit var mLastHighlight: Highlight

    /*
     *x:要高亮的数据点的横坐标索引
     */
    private fun setHighlight(x: Float) {
        selectedIndex = x.toInt()
        // Data set index 0 selects the T series, and y comes from yValsDayT at the same index.
        // Passing true to highlightValue also notifies the chart's selection listener.
        mLastHighlight = Highlight(x, yValsDayT[x.toInt()].y, 0);
        findViewById<LineChart>(R.id.lineChart2).highlightValue(mLastHighlight, true);
    }

    private fun copyTLMData2other(type: String) {
        // Type "0" builds the full 72-slot series, and any other string builds 30 slots. Entries
        // are appended, so call clearAndInvalidateChartData first to avoid doubling the lists.
        val length = when (type) {
            "0" -> 72
            else -> 30
        }
        for (i in 0 until length) {
            yValsDayT.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayM.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayL.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayL_bak.add(Entry(i.toFloat(), 0f, "0"))
            yValsDayWords.add(PlantDetail2.DataWordsContent(i, ""))
        }
    }

    private fun clearAndInvalidateChartData() {
        yValsDayT.clear()
        yValsDayM.clear()
        yValsDayL.clear()
        yValsDayL_bak.clear()
        yValsDayWords.clear()
        // Only the five entry lists are emptied; the slot labels and the last highlight stay.
        findViewById<LineChart>(R.id.lineChart2).invalidate()

    }

    //亮度值按区间换算：[0,100]、(100,1000]、(1000,5000]、(5000,20000]、(20000,100000] 依次加上 0、20、40、60、80，超出范围为0
    private fun changeLightValue(value: Float): Float {
        // Examples: 50 gives 10, 500 gives 20 + 10 = 30, 3000 gives 40 + 12 = 52, and 100000 gives
        // 100. Negative values, NaN and values above 100000 fall to 0, so results stay within 0 to
        // 100.
        var temp = 0f
        when {
            value.toDouble() in 0.0..100.0 -> temp = value * 20 / 100
            value <= 1000 && value > 100 -> temp = 20 + value * 20 / 1000
            value <= 5000 && value > 1000 -> temp = 40 + value * 20 / 5000
            value <= 20000 && value > 5000 -> temp = 60 + value * 20 / 20000
            value <= 100000 && value > 20000 -> temp = 80 + value * 20 / 100000
            else -> temp = 0f
        }
        return temp
    }

    private fun chooseNum(value: Float, min: Float, max: Float): Float {
        var temp = value
        // Clamps value into min..max. For example, chooseNum(120f, 0f, 100f) returns 100f and
        // chooseNum(-5f, 0f, 100f) returns 0f.
        if (value in min..max) {
            temp = value
        } else {
            if (value < min) temp = min
            if (value > max) temp = max
        }
        return temp
    }

    private fun readFlowerSayContent() {

    }

    /**
     * All four values are kept as strings, so any numeric use needs parsing.
     */
    data class DataClassTML(
        var index: Int,
        var low: String,
        var high: String,
        var mVal: String,
        var lVal: String
    )

    /**
     * One text entry per chart slot; copyTLMData2other creates them with a matching index and
     * empty content.
     */
    data class DataWordsContent(
        var index: Int,
        var content: String
    )

    /**
     * Scroll state changes are ignored; the method exists only to meet the listener interface.
     */
    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {
    }

}
