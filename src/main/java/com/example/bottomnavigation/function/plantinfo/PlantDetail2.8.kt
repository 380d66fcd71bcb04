/*
 * Marks the plant calendar, shows the daily plan tip, runs the water and fertilizer cycle picker
 * dialog, and loads sensor history into the charts. A per-day flag string becomes coloured
 * calendar schemes and picks one tip text. The cycle dialog seeds its NumberPicker from the water
 * or fertilizer value shown on screen, and the picker callbacks keep the chosen value in
 * mCurCircleValue. getHistoryRecord posts a form-encoded request and, on HTTP 200 with retVal "1",
 * passes the body to parseTLM. parseTLM clamps each temperature, moisture and light sample, writes
 * it into the day lists at the slot given by its time field, then redraws the chart or shows a
 * no-data state.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.core.Response
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.URLEncoder

// This excerpt holds the calendar marking, the plan tips, the water and fertilizer
// cycle picker dialog, the number picker helpers, and the request that loads the
// history record and applies it to the charts. The members below are declared in
// other parts of this class:
//   private fun setUserId(): String
//   private fun setTextLableTime()
//   private fun setupLineChartData()
//   private fun copyTLMData2other(type: String)
//   private fun clearAndInvalidateChartData()
//   private fun changeLightValue(f: Float): Float
//   private fun chooseNum(f: Float, min: Float, max: Float): Float
//   class DataWordsContent
class PlantDetail2 :
    ToolBarActivity(),
    NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener,
    NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener
{
    private val TAG = "PlantDetail2"

    // Sent URL-encoded as sensorId in the history request; stays empty until something assigns it.
    private var mSensorId : String = ""
    // 1 seeds the picker from the water cycle label, 2 from the fertilizer label, and any other
    // value seeds it with 0.
    private var mCircleType = 0
    // When its string form is "1", the tip comes from the first day's flag instead of today's
    // flag.
    private var mCurDay = 0
    // Latest picker value: initNP resets it to the starting value, so cancelling without scrolling
    // keeps the shown number, and onValueChange updates it afterwards.
    private var mCurCircleValue = 0

    //### 日历功能及每日几个PlanTip。
    private val planTipInfo = arrayOf("每周都要记得来浇水、施肥哟！", "水和肥不太足哦，请彻底浇透，充足施肥！", "水和肥都很充足，可以不施肥和浇水哟！", "水稍微有点多和点渍水，请主动排渍和排水哟！")
    // Scheme texts for day flags "1", "2" and "3", in that order.
    private val dayTipInfo  = arrayOf("浇水", "施肥", "排水")

    // Written by index from each sample's time field, so these lists must already hold at least
    // time+1 entries; assigning by index never grows them.
    private val yValsDayT = ArrayList<Entry>()
    private val yValsDayM = ArrayList<Entry>()

    // Holds light values after changeLightValue, for display; yValsDayL_bak holds the clamped
    // values from before that conversion, at the same slot.
    private val yValsDayL = ArrayList<Entry>()
    //--- bak使用
    private val yValsDayL_bak = ArrayList<Entry>()

    // Only the content of an existing entry is replaced, at the slot given by the sample's time
    // field.
    private val yValsDayWords = ArrayList<DataWordsContent>()


    //##### 日历功能 begin
    /**
     * 初始化（月）日历数据
     * year，月日历的年份。
     * month，月日历的月份
     * resultMsg，每天的标记字符串。
     */
    private fun initMonthCalenderData(year: Int, month: Int, resultMsg: String) {
        // Strings that are empty or longer than 37 characters are rejected. The last six
        // characters are then dropped, leaving one flag per day; for example, 37 characters leave
        // 31 day flags.
        if (resultMsg.isEmpty() || resultMsg.length > 37) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }
        val Llength = resultMsg.length
        val endIndex = Llength - 6
        val t = resultMsg.substring(0, endIndex)

        val charList = t.toList()

        // Keyed by each Calendar's string form; every day index occurs once, so each day gets at
        // most one mark.
        val calendarMap = HashMap<String, Calendar>()

        // 只需要charList来是控制是否要添日历信息。
        for (i in charList.indices) {
            // Position i marks day i+1: "1" water, "2" fertilizer, "3" drain, and any other
            // character leaves the day unmarked. For example, "0120…" marks day 2 with 浇水 and day
            // 3 with 施肥.
            when (charList[i].toString()) {
                "1" -> {
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xff64b9fa.toInt(), dayTipInfo[0])
                    calendarMap[tmp.toString()] = tmp
                }
                "2" -> {
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xff41e3c6.toInt(), dayTipInfo[1])
                    calendarMap[tmp.toString()] = tmp
                }
                "3" -> {
                    val tmp = getSchemeCalendar(year, month, i + 1, 0xfff17706.toInt(), dayTipInfo[2])
                    calendarMap[tmp.toString()] = tmp
                }
                else -> { }
            }
        }
        //#### CalendarView
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(calendarMap)
        //####---End---> CalendarView
        val todayNumber = GlobalValues.todayNumber
        // todayNumber is 1-based, so the substring is the single flag at that position;
        // todayNumber 5 reads index 4. It reads the full resultMsg, not the trimmed flags.
        val todayStart = todayNumber.toInt() - 1
        val todayFlag = resultMsg.substring(todayStart, todayNumber.toInt())
        // 设置本Week的tip
        if(mCurDay.toString() == "1"){
            // charList[0] is the first day's flag.
            showPlanTip2(charList[0].toString())
        }else{
            showPlanTip2(todayFlag)
        }
    }

    /**
     * 按类型显示今天的提示。
     */
    private fun showPlanTip2(type: String) {
        // "1" to "3" show the planTipInfo entry with the same index; "0" and any unknown flag both
        // show the first entry.
        when(type){
            ("0") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[0]
                }
            }
            ("1") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[1]
                }
            }
            ("2") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[2]
                }
            }
            ("3") -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[3]
                }
            }
            else -> {
                findViewById<TextView>(R.id.tv_show_today_info).apply {
                    text = planTipInfo[0]
                }
            }
        }
    }

    /**
     * 获取日期
     * @param year 年
     * @param month 月
     * @param day 日
     * @param color 标记颜色
     * @param text 提示文字
     * @return Calendar
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): Calendar {
        // Builds a date that carries a scheme colour and text, so the CalendarView can draw a mark
        // on it.
        val calendar = Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color
        calendar.scheme = text
        return calendar
    }
    //##### 日历功能 end

    /**
     * 选择浇水间隔dialog
     */

    private lateinit var dlgWait : Dialog
    private lateinit var cv: View


    /**
     * dialog
     */
    private fun showSelectDialog() {
        // Each call creates a new Dialog and view and overwrites dlgWait and cv, so
        // hideSelectDialog dismisses only the latest dialog.
        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)
        val tv_bottom_cancel = cv.findViewById(R.id.tv_bottom_cancel) as TextView
        val tv_bottom_ok = cv.findViewById(R.id.tv_bottom_ok) as TextView
        val np_1 = cv.findViewById(R.id.np_1) as NumberPicker
        // Both buttons share this activity as their click listener.
        tv_bottom_cancel.setOnClickListener(this)
        tv_bottom_ok.setOnClickListener(this)

        //#### 水位和肥料不同显示方式
        var numValue = 0
        // The label text must parse as an Int, otherwise toInt throws NumberFormatException.
        numValue = if(mCircleType == 1){
            // 当前滚图数字
            findViewById<TextView>(R.id.tv_water_cycle_value).text.toString().toInt()
        }else if(mCircleType == 2){
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString().toInt()
        }else{
            0
        }
        //#### 水位和肥料不同显示方式 END
        initNP(np_1, numValue)


        //设置弹出的窗口宽度和底边距
        val lp = cv.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog is the screen width minus 1dp wide, with a 1dp bottom margin; cv already has
        // layout params because setContentView attached it.
        lp.width = (resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f))
        lp.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = lp
        //设置直接点击外部不dismiss
        dlgWait.setCanceledOnTouchOutside(false)
        // Throws if the dialog has no window.
        dlgWait.window!!.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    /**
     * dialog hide
     */
    private fun hideSelectDialog(){
        // showSelectDialog must have run first, because dlgWait is lateinit and reading it earlier
        // throws UninitializedPropertyAccessException.
        dlgWait.dismiss()
    }

    /**
     * 设置界面
     * @param np_1 initial number picker
     */
    private fun initNP(np_1: NumberPicker, curValue: Int) {
        // 不显示的数值进行替换
        np_1.setFormatter(this)
        // 设置监听
        np_1.setOnValueChangedListener(this)
        // The range is 0 to 180, and wrapSelectorWheel lets scrolling past 180 return to 0.
        np_1.setOnScrollListener(this)
        //设置最大值
        np_1.maxValue = 180
        //设置最小值
        np_1.minValue = 0
        //设置当前值
        np_1.value = curValue

        // 设置当前值选择
        mCurCircleValue = curValue
        // 遮盖EditText
        np_1.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        // 自己循环滚动
        np_1.wrapSelectorWheel = true

        //### 设置下划线的颜色。
        setDividerColor(np_1)
    }

    // ----- NumberPicker 代理
    /**
     * @param value The wheel item value.
     * @return The formatted string.
     */
    override fun format(value: Int): String {
        // Shows each value as its plain decimal digits.
        return "$value"
    }

    /**
     * Callback invoked while the number picker value has changed by sliding or tapping.
     * @param picker 此 NumberPicker
     * @param oldVal previous value
     * @param newVal current value
     */
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // This callback is the only place the chosen cycle value changes after initNP.
        mCurCircleValue = newVal
    }


    /**
     * 设置numberPicker显示的两数值间距
     *
     */
    private fun setPickerMargin(picker: NumberPicker) {
        // The cast requires the picker's parent to be a LinearLayout. Relative start and end
        // margins take precedence over left and right when resolved, so they are set too, leaving
        // a 100 px end margin.
        val layoutParams = picker.layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, 0, 100, 0)

        layoutParams.marginStart = 0
        layoutParams.marginEnd   = 100
    }

    /**
     * 设置分割线颜色
     */
    private fun setDividerColor(picker: NumberPicker) {
        try {
            // Reflection on the picker's private divider drawable; if the field does not exist,
            // NoSuchFieldException is caught and the default divider stays.
            val selectionDivider = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            if (selectionDivider != null) {
                selectionDivider.isAccessible = true
                selectionDivider[picker] = ColorDrawable(resources.getColor(R.color.huaJiang2))
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * 设置分割线间距
     */
    private fun setNumberPickerDivider(picker: NumberPicker) {
        // Scans the declared fields for mSelectionDividerWidth, sets it to 100 and stops at the
        // first match; if no such field exists, nothing changes.
        val pickerFields: Array<Field> = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerWidth") {
                pf.isAccessible = true
                try {
                    pf[picker] = 100
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    //#### 后台服务器关联
    private fun getHistoryRecord(type: String) {
        // token, sensorId and type are URL-encoded, while userId goes in as returned. In the
        // callback, a non-200 status shows the response message and stops, and a retVal other than
        // "1" reports errMsg and stops.
        try {
            // 获得指定type的历史数据
            Fuel.post("http://plant-app.example/mobile.ashx")
                .body("operationCode=GetHistoryRecord&userId=" + setUserId() +
                        "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                        "&sensorId=" + URLEncoder.encode(mSensorId, "UTF-8") +
                        "&type=" + URLEncoder.encode(type, "UTF-8")
                ).response { _, response, result ->
                    if(response.statusCode != HttpURLConnection.HTTP_OK){
                        GlobalValues.showResponseMsg(response, getContext()!!)
                        return@response
                    }
                    val retVal = Json(String(response.data)).obj().getString("retVal")
                    if(retVal != "1"){
                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                        // Frame 2 of the current thread's stack supplies the method name that
                        // prefixes the error message.
                        val stackTrace = Thread.currentThread().stackTrace
                        GlobalValues.handleErrMsg(retVal, stackTrace[2].methodName + ":" + errMsg, this.getContext()!!)
                        return@response
                    }

                    parseTLM(response, type)
                }
        }catch (e : Exception){
            e.message
        }
    }

    /**
     * 解析获取历史数据的结果，把温度、湿度、光照和花语数据设置到图表数据中。
     *
     * type: 数据类型。
     *
     * response: 服务器返回的结果。通常是JSON。
     *
     */
    private fun parseTLM(response: Response, type: String) {
        try {
            Log.i(TAG, "response.data.size = " + response.data.size)
            // resultMsg is itself a JSON string and is parsed a second time. temperature, light
            // and moisture are read with getString, so a missing key throws and is logged below,
            // while talk uses optString and the null check decides.
            val resultMsg: String = Json(String(response.data)).obj().getString("resultMsg")
            // 参数 temperature、talk、moisture、light
            val jobj = Json(resultMsg).obj()
            val t1JSONArray: JSONArray?
            val t2JSONArray: JSONArray?
            val lJSONArray: JSONArray?
            val wJSONArray: JSONArray?
            t1JSONArray = JSON.parseArray(jobj.getString("temperature"))
            lJSONArray = JSON.parseArray(jobj.getString("light"))
            t2JSONArray = JSON.parseArray(jobj.getString("moisture"))
            // 花语
            wJSONArray = JSON.parseArray(jobj.optString("talk"))

            // 任一数组为空则不处理
            if (t1JSONArray == null || lJSONArray == null || t2JSONArray == null || wJSONArray == null) {
                // Any null array ends parsing before the charts are touched.
                return
            }
            // size はきっと同じだと思う。
            if (t1JSONArray.size != 0 || lJSONArray.size != 0 || t2JSONArray.size != 0 || wJSONArray.size != 0) {
                // 清空图表数据
                clearAndInvalidateChartData()

                //### type变化的数据保存起来
                copyTLMData2other(type)

                //### setTextTIme
                setTextLableTime()

                // The loop reads index i from all four arrays, so each must have at least as many
                // items as temperature. The order matters: clear the charts, save data for the
                // type, set the time labels, then fill.
                var tmp = 0
                // time picks the list slot and i becomes the x value; a first sample with time 7
                // writes yValsDayT[7] = Entry(0f, value).
                for (i in 0 until t1JSONArray.size) {
                    tmp =
                        Json(t1JSONArray[i].toString()).obj().getString("time")
                            .toInt() // get 时间
                    // 设置TLM三元组数据，把服务器返回Data数值转换成有效值。
                    //### Set温度
                    var tmpValue =
                        Json(t1JSONArray[i].toString()).obj().getString("data")
                            .toFloat() // get Temprature

                    // 范围约束
                    tmpValue = chooseNum(tmpValue, -10f, 50f)

                    // Temperature goes through chooseNum with bounds -10 and 50 before being
                    // stored.
                    yValsDayT[tmp] = Entry(i.toFloat(), tmpValue, "0")
                    //### Set 湿度
                    var tmpValue2 =
                        Json(t2JSONArray[i].toString()).obj().getString("data")
                            .toFloat()
                    // 范围约束
                    tmpValue2 = chooseNum(tmpValue2, 0f, 100f)

                    // Moisture uses bounds 0 and 100; light uses 0 and 100000.
                    yValsDayM[tmp] = Entry(i.toFloat(), tmpValue2, "0")

                    //### light
                    var tmpValue3 =
                        Json(lJSONArray[i].toString()).obj().getString("data")
                            .toFloat()

                    // 范围约束
                    tmpValue3 = chooseNum(tmpValue3, 0f, 100000f)

                    //--- 原始数据保存bak
                    yValsDayL_bak[tmp] = Entry(i.toFloat(), tmpValue3, "0")
                    //--- END 原始数据保存bak

                    //--- 转换成图像显示用的值
                    tmpValue3 = changeLightValue(tmpValue3)

                    // changeLightValue has converted this value for display, while the bak list
                    // keeps the value from before the conversion.
                    yValsDayL[tmp] = Entry(i.toFloat(), tmpValue3, "0")
                    //### Set花原言葉
                    val tmpValueW =
                        Json(wJSONArray[i].toString()).obj().getString("data")
                            .toString()

                    // The talk text goes through htmlToString3 before it is stored as the day's
                    // content.
                    val tmpContent = GlobalValues.htmlToString3(tmpValueW)
                    yValsDayWords[tmp].content = tmpContent
                }
                // 循环画图往X轴递增，与取数值的index不同
                Log.i(TAG, "type=${type}, t2.size = " + t1JSONArray.size)
                // The chart is rebuilt only once, after every slot has been filled.
                setupLineChartData()
            } else {
                // ４つの数値がない場合。
                // 其他画面显示－＞ 测定数据画面隐藏
                findViewById<LinearLayout>(R.id.line_show_time).apply {
                    // Reached only when all four arrays are empty: the time, flag and flower-talk
                    // rows are hidden, the no-data text is shown, and existing chart data is not
                    // cleared here.
                    visibility = View.INVISIBLE
                }
                findViewById<LinearLayout>(R.id.line_show_flag).apply {
                    visibility = View.INVISIBLE
                }
                findViewById<LinearLayout>(R.id.line_flower_say).apply{
                    visibility = View.INVISIBLE
                }

                //## 設定：データなし表示
                findViewById<LineChart>(R.id.lineChart2).setNoDataText("没有数据可用")
                findViewById<LineChart>(R.id.lineChart2).invalidate()
            }
        } catch (e: Exception) {
            // Any parse, conversion or index error is logged here; slots filled before the error
            // keep their new values.
            Log.e(TAG, "parseTLM: " + e.message)
        }
    }


    companion object {
        private var list = ArrayList<String>()
    }
} // END -- Activity
