/*
 * Fetches a sensor's history from a backend and draws it as three line charts: temperature, light
 * and moisture. There are two modes, a 24-hour view and a 30-day view, and a switch moves between
 * them; the choice is kept in the shared GlobalValues flag bSwitchHistoryRecord. The flow is
 * initData, then getHistoryRecord, then parseTLM on a "1" result. parseTLM clears the four
 * DayOrMonth lists, pre-fills them with zero slots and writes clamped readings into those slots.
 * It then calls setupLineChartData, which wraps the lists in chart data sets, and
 * setupTLMStartDate, which writes five position labels under every chart.
 */
package com.example.bottomnavigation.function.plantinfo

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.GlobalValues.Companion.bSwitchHistoryRecord
import com.example.bottomnavigation.extension.GlobalValues.Companion.handleErrMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.showResponseMsg
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginId
import com.example.bottomnavigation.extension.GlobalValues.Companion.userLoginToken
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.ChartTouchListener
import kotlinx.android.synthetic.main.activity_plant_list_item_detail_monitor_record.*
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Handles its own clicks through the ToolBarActivity onClick override, so the views it wires pass
 * this as the listener.
 */
class PlantListItemDetailMonitorRecordActivity : ToolBarActivity() {
    private val TAG = "HistoryMonitorRecord"

    private val type_t = 1
    private val type_l = 2
    private val type_m = 3
    /**
     * In copyTLMData2other, typeHourOfDay is multiplied by 3, giving 72 hourly slots.
     * typeDayOfMonth gives 30 daily slots, one for each entry of the 30-date list built in
     * parseTLM.
     */
    private val typeHourOfDay = 24
    private val typeDayOfMonth = 30

    /**
     * These are sent as the request's "type" field. They are also compared in parseTLM and
     * setupTLMStartDate to choose the parsing path and the date format.
     */
    private val type24Hours = "0"
    private val type30Days = "1"

    private val yValsL = ArrayList<Entry>()
    private val yValsT = ArrayList<Entry>()
    private val yValsT2 = ArrayList<Entry>()
    private val yValsM = ArrayList<Entry>()

    /**
     * These four lists are the live backing data of the charts, because each LineDataSet is built
     * directly over them. parseTLM clears and refills them on every non-empty successful response.
     */
    private val yValsLDayOrMonth = ArrayList<Entry>()
    private val yValsTDayOrMonth = ArrayList<Entry>()
    private val yValsT2DayOrMonth = ArrayList<Entry>()
    private val yValsMDayOrMonth = ArrayList<Entry>()

    /**
     * Stays empty when the intent has no "sensor_id" extra; the empty value is still encoded and
     * sent in the request.
     */
    private var sensorID = ""

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this layout's views inflated.
        setContentView(R.layout.activity_plant_list_item_detail_monitor_record)
        super.onCreate(savedInstanceState)

        title = "历史曲线图"

        // Listeners are wired before initData, which fires the first network request.
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        iv_back.setOnClickListener(this)
        switch_notice.setOnClickListener(this)
    }

    private fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            lineChart2.highlightValues(null)
    }

    private fun initData() {
        // Because the flag lives in GlobalValues, the mode chosen on an earlier visit is restored
        // here.
        switch_notice.isChecked = bSwitchHistoryRecord
        val ret = intent.getStringExtra("sensor_id")

        if(ret != null) {
            sensorID = ret
        }

        // The change listener is installed after isChecked is set, so the initial state set above
        // does not trigger it.
        initSwitchFontColor()

        // The 30-day request is used when the shared flag is set, otherwise the 24-hour request.
        if(bSwitchHistoryRecord) {
            getHistoryRecord(type30Days)
        } else {
            getHistoryRecord(type24Hours)
        }
    }

    private fun initSwitchFontColor() {
        switch_notice.setSwitchTextAppearance(switch_notice.context, R.style.s_false)

        // Swaps the switch text style on each check change; s_true goes with checked and s_false
        // with unchecked.
        switch_notice.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked) {
                switch_notice.setSwitchTextAppearance(switch_notice.context, R.style.s_true)
            } else {
                switch_notice.setSwitchTextAppearance(switch_notice.context, R.style.s_false)
            }
        }
    }

    /**
     * Always builds the maximum curve. In 30-day mode it also adds the minimum curve from
     * yValsT2DayOrMonth and draws the maximum in the high line colour.
     */
    private fun setLineChartT(type: Int) {
        val set2 = LineDataSet(yValsTDayOrMonth, "月均温度最大值曲线")
        val set3 = LineDataSet(yValsT2DayOrMonth, "月均温度最小值曲线")

        val lineColor: Int
        if(bSwitchHistoryRecord) {
            lineColor = resources.getColor(R.color.lineColorHigh)
        } else {
            lineColor = resources.getColor(R.color.lineColor)
        }

        set2.color = lineColor
        set2.setCircleColor(lineColor)
        set2.lineWidth = 1f
        set2.circleRadius = 1f
        set2.setDrawCircleHole(false)
        // A value text size of 0 keeps the per-point value labels from showing readable text.
        set2.valueTextSize = 0f
        set2.setDrawFilled(false)

        set3.color = resources.getColor(R.color.lineColor)
        set3.setCircleColor(resources.getColor(R.color.lineColor))
        set3.lineWidth = 1f
        set3.circleRadius = 1f
        set3.setDrawCircleHole(false)
        set3.valueTextSize = 0f
        set3.setDrawFilled(false)

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set2)
        // The minimum series is added only in 30-day mode. The hourly parsing path writes only the
        // temperature list, so in that mode yValsT2DayOrMonth holds only its pre-filled zeros.
        if(bSwitchHistoryRecord) {
            dataSets.add(set3)
        }
        val data = LineData(dataSets)

        lineChart2.setData(data)
        lineChart2.getDescription().setEnabled(true)
        lineChart2.getLegend().setEnabled(false)
        lineChart2.setPinchZoom(false)//设置X轴和Y轴能否同时缩放。默认是否。
        lineChart2.setScaleEnabled(false)//是否可以缩放
        lineChart2.setDoubleTapToZoomEnabled(false)
        lineChart2.xAxis.setDrawLabels(false)
        lineChart2.xAxis.enableGridDashedLine(5f, 5f, 0f)
        lineChart2.axisRight.enableGridDashedLine(5f, 5f, 0f)//横向
        lineChart2.axisLeft.enableGridDashedLine(5f, 5f, 0f)
        val xAxis = lineChart2.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart2.setVisibleYRange(-10f, 60f, YAxis.AxisDependency.LEFT)
        // Thirteen forced labels over the fixed -10 to 50 range give a step of 60 / 12 = 5
        // degrees. The range matches the clamp applied to temperatures in parseTLM.
        lineChart2.axisLeft.setLabelCount(13, true)
        lineChart2.axisRight.setLabelCount(13, true)
        lineChart2.axisLeft.mAxisMinimum = -10f
        lineChart2.axisRight.mAxisMinimum = -10f
        lineChart2.axisLeft.mAxisMaximum = 50f
        lineChart2.axisRight.mAxisMaximum = 50f
        lineChart2.axisLeft.setDrawLabels(true)
        lineChart2.axisRight.setDrawLabels(true)
        lineChart2.description.setText("温度")
        lineChart2.description.textColor = Color.BLUE

        // The visible x range matches the slot count from copyTLMData2other: 0..29 gives 30 daily
        // slots and 0..71 gives 72 hourly slots. The legend is shown only when two series are
        // drawn.
        if(bSwitchHistoryRecord) {
            lineChart2.xAxis.labelCount = 11
            lineChart2.setVisibleXRange(0f, 29f)
            lineChart2.legend.isEnabled = true
            lineChart2.legend.setWordWrapEnabled(true)
            lineChart2.legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        } else {
            lineChart2.xAxis.setLabelCount(13, true)
            lineChart2.setVisibleXRange(0f, 71f)
        }
    }

    private fun setLineChartL(type: Int) {
        val set1 = LineDataSet(yValsLDayOrMonth, "DataSet 3")
        set1.color = resources.getColor(R.color.lineColor)
        set1.setCircleColor(resources.getColor(R.color.lineColor))
        set1.lineWidth = 1f
        set1.circleRadius = 1f
        set1.setDrawCircleHole(false)
        set1.valueTextSize = 0f
        set1.setDrawFilled(false)

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set1)
        val data = LineData(dataSets)

        lineChart1.setData(data)
        lineChart1.getDescription().setEnabled(true)
        lineChart1.getLegend().setEnabled(false)
        lineChart1.setPinchZoom(false)//设置X轴和Y轴能否同时缩放。默认是否。
        lineChart1.setScaleEnabled(false)//是否可以缩放
        lineChart1.setDoubleTapToZoomEnabled(false)
        lineChart1.xAxis.setDrawLabels(false)
        lineChart1.xAxis.enableGridDashedLine(5f, 5f, 0f)
        lineChart1.axisRight.enableGridDashedLine(5f, 5f, 0f)//横向
        lineChart1.axisLeft.enableGridDashedLine(5f, 5f, 0f)
        val xAxis = lineChart1.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart1.isDragEnabled = true
        // The light axes start at zero but have no fixed maximum, so they scale to the data. The
        // data is clamped to at most 100000 in parseTLM.
        lineChart1.axisLeft.setStartAtZero(true)
        lineChart1.axisRight.setStartAtZero(true)
        lineChart1.axisLeft.setLabelCount(10, true)
        lineChart1.axisRight.setLabelCount(10, true)
        lineChart1.description.setText("光照")
        lineChart1.description.textColor = Color.BLUE
        if(bSwitchHistoryRecord) {
            lineChart1.xAxis.labelCount = 11
            lineChart1.setVisibleXRange(0f, 29f)
        } else {
            lineChart1.xAxis.setLabelCount(13, true)
            // 30 * 2.4 - 1 = 71, the same 72-slot range the other two charts use in hourly mode.
            lineChart1.setVisibleXRange(0f, 30f * 2.4f - 1f)
        }
    }

    private fun setLineChartM(type: Int) {
        val set2 = LineDataSet(yValsMDayOrMonth, "DataSet 4")
        set2.color = resources.getColor(R.color.lineColor)
        set2.setCircleColor(resources.getColor(R.color.lineColor))
        set2.lineWidth = 1f
        set2.circleRadius = 1f
        set2.setDrawCircleHole(false)
        set2.valueTextSize = 0f
        set2.setDrawFilled(false)

        val dataSets = ArrayList<ILineDataSet>()
        dataSets.add(set2)
        val data = LineData(dataSets)

        lineChart3.setData(data)
        lineChart3.getDescription().setEnabled(true)
        lineChart3.getLegend().setEnabled(false)
        lineChart3.setPinchZoom(false)//设置X轴和Y轴能否同时缩放。默认是否。
        lineChart3.setScaleEnabled(false)//是否可以缩放
        lineChart3.setDoubleTapToZoomEnabled(false)
        lineChart3.xAxis.setDrawLabels(false)
        lineChart3.xAxis.enableGridDashedLine(5f, 5f, 0f)
        lineChart3.axisRight.enableGridDashedLine(5f, 5f, 0f)//横向
        lineChart3.axisLeft.enableGridDashedLine(5f, 5f, 0f)
        val xAxis = lineChart3.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        lineChart3.axisLeft.setStartAtZero(true)
        lineChart3.axisRight.setStartAtZero(true)
        // Moisture uses a fixed 0 to 100 range, the same as its clamp in parseTLM. Eleven forced
        // labels give steps of 10.
        lineChart3.setVisibleYRange(0f, 100f, YAxis.AxisDependency.LEFT)
        lineChart3.axisLeft.setLabelCount(11, true)
        lineChart3.axisRight.setLabelCount(11, true)
        lineChart3.axisLeft.mAxisMinimum = 0f
        lineChart3.axisRight.mAxisMinimum = 0f
        lineChart3.axisLeft.mAxisMaximum = 100f
        lineChart3.axisRight.mAxisMaximum = 100f
        lineChart3.axisLeft.setDrawLabels(true)
        lineChart3.axisRight.setDrawLabels(true)
        lineChart3.description.setText("湿度")
        lineChart3.description.textColor = Color.BLUE

        if(bSwitchHistoryRecord) {
            lineChart3.xAxis.labelCount = 11
            lineChart3.setVisibleXRange(0f, 29f)
        } else {
            lineChart3.xAxis.setLabelCount(13, true)
            lineChart3.setVisibleXRange(0f, 71f)
        }
    }

    /**
     * Back closes the screen and the switch refetches; every click is then passed on to the base
     * class handler.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_back -> {
                finish()
            }
            R.id.switch_notice -> {
                switchNotice()
            }
        }
        super.onClick(v)
    }

    /**
     * By the time the click arrives, the switch's checked state has already toggled. This method
     * reads the new state, stores the mode in the shared flag and requests data for that mode.
     */
    private fun switchNotice() {
        var type = type24Hours

        if(switch_notice.isChecked) {
            switch_notice.isChecked = true
            bSwitchHistoryRecord = true
            type = type30Days
        } else {
            switch_notice.isChecked = false
            bSwitchHistoryRecord = false
            type = type24Hours
        }
        getHistoryRecord(type)
    }

    /**
     * Configures all three charts from the lists parseTLM has just filled. The three setters share
     * no state with each other, so their order does not matter.
     */
    private fun setupLineChartData(type: Int) {
        Log.i(TAG, "setupLineChartData(), type = $type")
        setLineChartT(type)
        setLineChartL(type)
        setLineChartM(type)
    }

    private fun getHistoryRecord(type: String) {
        try {
            val path = "https://app.backend.example/mobile.ashx"
            // Builds a form-encoded body in which every field value is URL-encoded as UTF-8.
            val body =
                "operationCode=GetHistoryRecord" +
                "&userId=" + URLEncoder.encode(userLoginId, "UTF-8") +
                "&userToken=" + URLEncoder.encode(userLoginToken, "UTF-8") +
                "&sensorId=" + URLEncoder.encode(sensorID, "UTF-8") +
                "&type=" + URLEncoder.encode(type, "UTF-8")

            // The response lambda runs after getHistoryRecord returns. Any non-200 status goes to
            // showResponseMsg; otherwise the "retVal" field of the JSON body picks the branch.
            Fuel.post(path)
                .body(body)
                .response { _, response, _ ->
                    if(response.statusCode != 200) {
                        showResponseMsg(response, context!!)
                    } else {
                        val retVal = Json(String(response.data)).obj().getString("retVal")

                        when(retVal) {
                            "1" -> {
                                // Only "1" is handled as success; the response and the requested
                                // type are passed on so parseTLM knows which layout to fill.
                                parseTLM(response, type)
                            }
                            else -> {
                                // For any other retVal, errMsg is read from the same body. It is
                                // passed to handleErrMsg, prefixed with a method name taken from
                                // the current thread's stack trace.
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                handleErrMsg(retVal,
                                    Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, context!!)
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The reply is nested JSON. "resultMsg" is itself a JSON string, and inside it "temperature",
     * "light" and "moisture" are JSON array strings, which fastjson parses into arrays.
     */
    private fun parseTLM(response: Response, type: String) {
        val size = response.data.size
        Log.i(TAG, "response.data.size = $size")
        val jsonObj = Json(String(response.data)).obj()

        // 解析出来是string
        val retrunValue = jsonObj.getString("resultMsg")
        val result = Json(retrunValue).obj()

        // 解析出来还是string
        val t = result.getString("temperature")
        val l = result.getString("light")
        val m = result.getString("moisture")

        val t2 = JSON.parseArray(t)
        val l2 = JSON.parseArray(l)
        val m2 = JSON.parseArray(m)

        // When all three arrays are empty it returns before anything is cleared, so the charts and
        // labels from the previous response stay on screen.
        if(t2.size == 0 && l2.size == 0 && m2.size == 0) {
            return
        }

        // Clearing has to come before pre-filling. Without the clear, the zero slots would be
        // appended after the old entries, and the indexed writes below would overwrite old data
        // instead of the new block.
        clearAndInvalidateChartData()
        copyTLMData2other(type)
        val dateList1 = ArrayList<String>()

        // Arguments run from 29 down to 0, so dateList1[j] holds getCurYearMonthDay(29 - j). For
        // example, slot 0 gets getCurYearMonthDay(29), which is also the start label used below
        // for 30-day mode.
        for(i in 29 downTo 0) {
            val date = GlobalValues.getCurYearMonthDay(i)
            dateList1.add(date)
        }

        // The loop length comes from the temperature array alone. l2[i] and m2[i] are read at the
        // same index, so the light and moisture arrays must be at least as long and aligned with
        // it.
        for(i in 0 until t2.size) {
            if(type == type24Hours) {
                val index = Json(t2[i].toString()).obj().getString("time").toInt()

                // Readings are clamped to the temperature axis range. For example, 63.2 becomes 50
                // and -15 becomes -10.
                val t_data = chooseNum(Json(t2[i].toString()).obj().getString("data").toFloat(), -10f, 50f)
                // Each hourly point is written at the slot named by its "time" field, which must
                // fall in 0..71 because copyTLMData2other pre-fills exactly 24 * 3 = 72 slots; a
                // larger or negative index throws from the list set. The entry's x is the slot
                // itself, so points stay in slot order whatever order the server sends them in.
                yValsTDayOrMonth[index] = Entry(index.toFloat(), t_data, "0")

                // Light is clamped to 0..100000 and moisture below to 0..100.
                val l_data = chooseNum(Json(l2[i].toString()).obj().getString("data").toFloat(), 0f, 100000f)
                yValsLDayOrMonth[index] = Entry(index.toFloat(), l_data, "0")

                val m_data = chooseNum(Json(m2[i].toString()).obj().getString("data").toFloat(), 0f, 100f)
                yValsMDayOrMonth[index] = Entry(index.toFloat(), m_data, "0")
            } else {
                val date = Json(t2[i].toString()).obj().getString("time")

                val t_data = chooseNum(Json(t2[i].toString()).obj().getString("data").toFloat(), -10f, 50f)
                // "data2" feeds the minimum-temperature series, which setLineChartT draws only in
                // 30-day mode.
                val t2_data = chooseNum(Json(t2[i].toString()).obj().getString("data2").toFloat(), -10f, 50f)
                val l_data = chooseNum(Json(l2[i].toString()).obj().getString("data").toFloat(), 0f, 100000f)
                val m_data = chooseNum(Json(m2[i].toString()).obj().getString("data").toFloat(), 0f, 100f)

                // A record is placed at the slot whose date equals its "time" field. A record
                // matching none of the 30 dates is skipped, and its slot stays at the pre-filled
                // zero.
                for(j in 0 until dateList1.size) {
                    if(dateList1[j] == date) {
                        yValsTDayOrMonth[j] = Entry(j.toFloat(), t_data, "0")
                        yValsT2DayOrMonth[j] = Entry(j.toFloat(), t2_data, "0")
                        yValsLDayOrMonth[j] = Entry(j.toFloat(), l_data, "0")
                        yValsMDayOrMonth[j] = Entry(j.toFloat(), m_data, "0")
                    }
                }
            }
        }
        Log.i(TAG, "type=$type, t2.size = ${t2.size}")
        // Chart configuration runs only after every list is filled, because the data sets are
        // built over the lists at this point.
        setupLineChartData(l2.size)
        // In 30-day mode the labels start at the same date as slot 0 and are set only if
        // temperature data exists. In hourly mode they come from the reply's "startdate" field.
        if(type == type30Days) {
            if(t2.isNotEmpty()) {
                setupTLMStartDate(GlobalValues.getCurYearMonthDay(29), type)
            }
        } else {
            val startDate = result.getString("startdate")
            setupTLMStartDate(startDate, type)
        }
    }

    private fun copyTLMData2other(type: String) {
        // Hourly mode gives 24 * 3 = 72 zero entries per list and 30-day mode gives 30. Each
        // entry's x equals its index, so the later writes by index keep x in order.
        val num = if (type == type24Hours) typeHourOfDay * 3 else typeDayOfMonth

        for(i in 0 until num) {
            yValsLDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsTDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsT2DayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
            yValsMDayOrMonth.add(Entry(i.toFloat(), 0f, "0"))
        }
    }

    /**
     * The parse format must match the mode: "yyyy-MM-dd" for 30 days and "yyyy/MM/dd HH:mm:ss" for
     * hourly. The parsed fields are copied into a Calendar in the Asia/Shanghai zone, with year
     * plus 1900 because Date.year counts from 1900.
     */
    private fun setupTLMStartDate(startDate: String, type: String) {
        val date: Date
        val sdf = if(type == type30Days) {
            SimpleDateFormat("yyyy-MM-dd")
        } else {
            SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        }
        date = sdf.parse(startDate)
        val y = date.year + 1900
        val m = date.month
        val d = date.date
        val h = date.hours
        var mi = date.minutes
        val c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))

        // The five labels fall on day offsets 0, 7, 14, 21 and 29, so the first and last line up
        // with slots 0 and 29 of the 30-slot range.
        if(type == type30Days) {
            c.set(y, m, d)
            c.add(Calendar.DATE, 0)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val startDate  = sdf.format(c.time)
            tv_t_left.text = startDate
            tv_l_left.text = startDate
            tv_m_left.text = startDate

            c.add(Calendar.DATE, 7)
            val t_c_l = SimpleDateFormat("MM-dd").format(c.time)
            tv_t_center_left.text = t_c_l
            tv_l_center_left.text = t_c_l
            tv_m_center_left.text = t_c_l

            c.add(Calendar.DATE, 7)
            val t_c = SimpleDateFormat("MM-dd").format(c.time)
            tv_t_center.text = t_c
            tv_l_center.text = t_c
            tv_m_center.text = t_c

            c.add(Calendar.DATE, 7)
            val t_c_r = SimpleDateFormat("MM-dd").format(c.time)
            tv_t_center_right.text = t_c_r
            tv_l_center_right.text = t_c_r
            tv_m_center_right.text = t_c_r

            c.add(Calendar.DATE, 8)
            val endDate = SimpleDateFormat("yyyy-MM-dd").format(c.time)
            tv_t_right.text = endDate
            tv_l_right.text = endDate
            tv_m_right.text = endDate
        } else {
            // The five hourly labels step 6 hours each, covering offsets 0, 6, 12, 18 and 24 hours
            // from the start time.
            c.set(y, m, d, h, mi)
            c.add(Calendar.HOUR,0)
            val startTime = SimpleDateFormat("HH:mm").format(c.time)
            tv_t_left.text = startTime
            tv_l_left.text = startTime
            tv_m_left.text = startTime

            c.add(Calendar.HOUR, 6)
            val t_c_l = SimpleDateFormat("HH:mm").format(c.time)
            tv_t_center_left.text = t_c_l
            tv_l_center_left.text = t_c_l
            tv_m_center_left.text = t_c_l

            c.add(Calendar.HOUR, 6)
            val t_c = SimpleDateFormat("HH:mm").format(c.time)
            tv_t_center.text = t_c
            tv_l_center.text = t_c
            tv_m_center.text = t_c

            c.add(Calendar.HOUR, 6)
            val t_c_r = SimpleDateFormat("HH:mm").format(c.time)
            tv_t_center_right.text = t_c_r
            tv_l_center_right.text = t_c_r
            tv_m_center_right.text = t_c_r

            c.add(Calendar.HOUR, 6)
            val endDate = SimpleDateFormat("HH:mm").format(c.time)
            tv_t_right.text = endDate
            tv_l_right.text = endDate
            tv_m_right.text = endDate
        }
    }

    /**
     * The data sets hold these same lists, so clearing them empties the charts. invalidate then
     * asks each chart to redraw.
     */
    private fun clearAndInvalidateChartData() {
        yValsTDayOrMonth.clear()
        yValsT2DayOrMonth.clear()
        yValsLDayOrMonth.clear()
        yValsMDayOrMonth.clear()
        // let the chart know it's data has changed
        lineChart1.invalidate()
        lineChart2.invalidate()
        lineChart3.invalidate()
    }

    /**
     * Clamps num into the range first to second. For example, chooseNum(-12, -10, 50) returns -10
     * and chooseNum(70, -10, 50) returns 50. A NaN input fails both comparisons and is returned
     * unchanged.
     */
    private fun chooseNum(num: Float, first: Float, second: Float): Float {
        var result = num

        if(num < first || num > second) {
            if(num < first) {
                result = first
            }
            if(num > second) {
                result = second
            }
        }

        return result
    }
}
