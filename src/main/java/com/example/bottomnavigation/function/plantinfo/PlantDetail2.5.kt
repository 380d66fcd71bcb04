/*
 * Shows a plant's temperature, moisture and light readings on a line chart, checks each reading
 * against saved limits, and saves new limits to the server. setGrowData posts the ten t, m and l
 * values. On a success reply, setCurWarningValue copies them into the curSeason* limits for the
 * season in mSeasonType, and setMsgToActivity4 passes them to HomeFragment's handler. The chart
 * listeners turn a tap or drag into a point index from 0 to 71. setTextAndWarning then reads that
 * index from the parallel data lists, and setTMLWarning compares the values with the curSeason*
 * limits before recoloring the tip labels.
 */
package com.example.bottomnavigation.function.plantinfo

import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder

class PlantDetail2 : ToolBarActivity(),
    NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener {

    companion object

    //设置生长数据
    private var t1 = "100"
    /**
     * t1 and t2 are the low and high temperature limits. m1 to m4 and l1 to l4 are moisture and
     * light limits for spring, summer, autumn and winter, in that order, as setGrowData names them
     * in its request.
     */
    private var t2 = "100"
    private var m1 = "100"
    private var m2 = "100"
    private var m3 = "100"
    private var m4 = "100"
    private var l1 = "100"
    private var l2 = "100"
    private var l3 = "100"
    private var l4 = "100"

    //设置警戒线
    private var curSeasonT1 = "0"
    /**
     * These are the limits setTMLWarning checks: temperature below curSeasonT1 or above
     * curSeasonT2, moisture below curSeasonM, or light above curSeasonL is a warning. The defaults
     * stay until a save succeeds.
     */
    private var curSeasonT2 = "40"
    private var curSeasonM = "48"
    private var curSeasonL = "100000"
    /**
     * Values 0 to 3 select m1/l1 through m4/l4. Any other value leaves curSeasonM and curSeasonL
     * unchanged.
     */
    private var mSeasonType = 0
    private val TAG = "PlantDetail2"

    /**
     * Only "1" makes setMsgToActivity4 call sendRequestToServer after a save.
     */
    private var bHasSensor :String? = null
    /**
     * Must hold an integer string, because setMsgToActivity4 applies !! and toInt to it.
     */
    private var plantID: String? = null
    /**
     * "3" writes plain labels to the four tip views and "5" leaves them untouched. Anything else,
     * null included, runs the limit checks.
     */
    private var mInputtype:String? = null
    /**
     * Passed unchanged to fertilizerOKOrWarning at the end of every limit check.
     */
    private var mCurValue_f = 0
    private val APP_SERVER = 0
    //预警标志
    private val TYPE_T = "T"
    /**
     * These keys tell showTMLWarning and showTMLOK which tip label to update. Any other string
     * updates nothing.
     */
    private val TYPE_M = "M"
    private val TYPE_L = "L"
    private val TYPE_F = "F"

    /**
     * Index 0 is the normal text and higher indexes are the warning texts chosen by
     * showTMLWarning.
     */
    private val T = arrayOf<String?>("温度正常", "温度过高", "温度过低")
    private val M = arrayOf<String?>("湿度正常", "土壤较干")
    private val L = arrayOf<String?>("光照正常", "光照过强")
    private val F = arrayOf<String?>("营养充足", "营养过盛", "营养不足")

    //图表数据用的list
    private val yValsDayT = ArrayList<Entry>()
    /**
     * Parallel lists indexed by the same chart point. The listeners limit the index to 0..71, so
     * each list needs at least 72 entries or get throws.
     */
    private val yValsDayM = ArrayList<Entry>()
    private val yValsDayL_bak = ArrayList<Entry>()
    private val yValsDayWords = ArrayList<DataWordsContent>()
    /**
     * Pixel bounds of the plot and, in piece, the pixel width of one point. onChartTranslate maps
     * a finger position to an index through these values.
     */
    private var xLeft = 0f
    private var xRight = 0f
    private var selectedIndex = 0
    private var piece = 0f
    /**
     * Set by the first tap that selects a value. Until then, dragging updates the texts but does
     * not move the chart highlight.
     */
    private var mLastHighlight: Highlight? = null

    /** 设置生长数据到服务器 */
    private fun setGrowData() {
        // All ten limits go in a form-encoded body with the login id, token and plant id, each
        // value URL-encoded as UTF-8. The reply is handled later in the callback, so this catch
        // covers only building and sending the request.
        try {
            Fuel.post("https://api.greenhouse.example/mobile.ashx")
                .body("operationCode=ModifyTLMParam&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+ "&sensorId=" + URLEncoder.encode(this.plantID,"UTF-8")
                    + "&tLowValue=" + URLEncoder.encode(t1,"UTF-8") + "&tHighValue=" + URLEncoder.encode(t2,"UTF-8") + "&lSpringValue=" + URLEncoder.encode(l1,"UTF-8")
                    + "&lSummerValue=" + URLEncoder.encode(l2,"UTF-8") + "&lAutumnValue=" + URLEncoder.encode(l3,"UTF-8") + "&lWinterValue=" +  URLEncoder.encode(l4,"UTF-8")
                    + "&mSpringValue=" + URLEncoder.encode(m1,"UTF-8") + "&mSummerValue=" + URLEncoder.encode(m2,"UTF-8") + "&mAutumnValue=" + URLEncoder.encode(m3,"UTF-8")
                    + "&mWinterValue=" + URLEncoder.encode(m4,"UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200){
                        GlobalValues.showResponseMsg(response,this)
                    }else{
                        // A 200 reply holds JSON whose retVal is "1" on success. Any other retVal
                        // is passed to handleErrMsg together with errMsg and a method name from
                        // the current stack trace.
                        val retVal = Json(String(response.data)).obj().getString("retVal")
                        if(retVal != "1") {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal,Thread.currentThread().stackTrace[2].methodName+":"+errMsg,this)
                        }else{
                            // Local limits change only after the server accepts them, so a
                            // rejected save leaves the checked limits as they were.
                            setCurWarningValue()
                            setMsgToActivity4()
                        }
                    }
                }

        } catch (e: Exception) {
            val errMsg = e.message;
        }

    }

    /** 按当前季节设置警戒值 */
    private fun setCurWarningValue(){
        // Temperature limits apply in every season; only moisture and light follow mSeasonType.
        // For example, mSeasonType 2 sets curSeasonM to m3 and curSeasonL to l3.
        curSeasonT1 = t1
        curSeasonT2 = t2
        when (mSeasonType){
            0 -> {
                curSeasonM = m1
                curSeasonL = l1
            }
            1 -> {
                curSeasonM = m2
                curSeasonL = l2
            }
            2 -> {
                curSeasonM = m3
                curSeasonL = l3
            }
            3 -> {
                curSeasonM = m4
                curSeasonL = l4
            }
        }
    }
    /** 设置警戒线到主Activity */
    private fun setMsgToActivity4() {
        ToastShow.showToastDlg("生长数据设置成功", this)
        // Message 4 carries the plant id in arg1 and the ten limits under define_* keys. The
        // limits are put into this activity's intent first, so the bundle also holds any extras
        // the intent already had.
        val msg = Message()
        msg.what = 4
        msg.arg1 = this.plantID!!.toInt()

        this.intent.putExtra("define_t1", t1)
        this.intent.putExtra("define_t2", t2)
        this.intent.putExtra("define_l1", l1)
        this.intent.putExtra("define_l2", l2)
        this.intent.putExtra("define_l3", l3)
        this.intent.putExtra("define_l4", l4)
        this.intent.putExtra("define_m1", m1)
        this.intent.putExtra("define_m2", m2)
        this.intent.putExtra("define_m3", m3)
        this.intent.putExtra("define_m4", m4)

        msg.setData(this.intent.getExtras())
        // If HomeFragment has no handler at this moment, the message is dropped silently.
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        if(bHasSensor == "1"){
            sendRequestToServer(APP_SERVER)
        }

    }

    /**
     * Clears focus from the four limit fields and makes them unfocusable by both touch and
     * keyboard, so they cannot take input.
     */
    private fun disableFocus(){
        //消除默认的获取焦点
        findViewById<EditText>(R.id.et_t_low).clearFocus()
        findViewById<EditText>(R.id.et_t_low).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_t_low).setFocusable(false)
        findViewById<EditText>(R.id.et_t_high).clearFocus()
        findViewById<EditText>(R.id.et_t_high).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_t_high).setFocusable(false)
        findViewById<EditText>(R.id.et_m_value).clearFocus()
        findViewById<EditText>(R.id.et_m_value).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_m_value).setFocusable(false)
        findViewById<EditText>(R.id.et_l_value).clearFocus()
        findViewById<EditText>(R.id.et_l_value).setFocusableInTouchMode(false)
        findViewById<EditText>(R.id.et_l_value).setFocusable(false)
    }
    /** 拖动曲线图，显示所选天的数据 */
    private fun initLineChartListener() {
        //设置手动定位
        findViewById<LineChart>(R.id.lineChart2).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e == null) {
                    return
                }else{
                    // A tapped point's x becomes the index. A value outside 0..71 falls back to 0,
                    // not the nearest end, so x 80 shows point 0.
                    selectedIndex = e.x.toInt()
                    if (selectedIndex<0||selectedIndex>71)
                        selectedIndex = 0
                    if (h!= null){
                        mLastHighlight = h
                    }
                    setTextAndWarning(selectedIndex)

                }
            }

            override fun onNothingSelected() {
            }
        })
        // Most of these callbacks only log. onChartTranslate is the only one that changes the
        // display.
        findViewById<LineChart>(R.id.lineChart2).setOnChartGestureListener(object: OnChartGestureListener {
            override fun onChartLongPressed(me: MotionEvent?) {
                Log.d(TAG, "onChartLongPressed")
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
                Log.d(TAG, "onChartDoubleTapped")
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
                Log.d(TAG, "onChartSingleTapped")
            }

            override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
                Log.d(TAG, "onChartFling")
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
                Log.d(TAG, "onChartScale")
            }

            override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartGestureEnd(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
                // The finger x is clamped to the plot bounds and divided by the per-point width.
                // With xLeft 40, piece 10 and the finger at 125, (125 - 40) / 10 = 8.5, which
                // truncates to index 8.
                var xu:Float = 0f
                if (me != null) {
                    xu = me.x
                    if (me.x<xLeft){xu = xLeft}
                    if (me.x>xRight){xu = xRight}
                }
                var x:Int = ((xu - xLeft) / piece).toInt()
                // Results out of range snap to the nearest end, 0 or 71.
                if (x<0||x>71)
                    if (x<0)
                        x=0
                    else
                        x=71
                selectedIndex = x
                val y = yValsDayT[selectedIndex].y
                // The highlight takes the temperature value as its y and uses data set 0.
                val highlight = Highlight(selectedIndex.toFloat(), y, 0)
                //最好做个判断
                if (mLastHighlight!=null){
                    mLastHighlight = highlight
                    // Passing true makes the chart call onValueSelected as well, so the texts for
                    // this point are also set through that path.
                    findViewById<LineChart>(R.id.lineChart2).highlightValue(highlight,true)
                }

                setTextAndWarning(x)
            }

        })

        findViewById<LineChart>(R.id.lineChart2).invalidate()
    }


    /**
     * Shows the three readings with units and the words for index, which must be valid in every
     * list. Light comes from yValsDayL_bak.
     */
    private fun setTextAndWarning(index:Int){
        val valuet = yValsDayT[index].y
        val valuem = yValsDayM[index].y
        val valuel = yValsDayL_bak[index].y
        findViewById<TextView>(R.id.tv_T_value).setText(valuet.toString()+ "°C")
        findViewById<TextView>(R.id.tv_M_value).setText(valuem.toString()+ "%")
        findViewById<TextView>(R.id.tv_L_value).setText(valuel.toString()+ "lx")
        findViewById<TextView>(R.id.tv_flower_say_content).setText(yValsDayWords[index].content)
        if (mInputtype == "3"){
            findViewById<TextView>(R.id.tv_t_tip).setText("温度")
            findViewById<TextView>(R.id.tv_m_tip).setText("湿度")
            findViewById<TextView>(R.id.tv_l_tip).setText("光照")
            findViewById<TextView>(R.id.tv_f_tip).setText("肥力")
        }else if (mInputtype == "5"){

        } else{
            setTMLWarning(valuet,valuem,valuel) }

    }

    private fun setTMLWarning(t:Float,m:Float,l:Float){
        // Checks run in this order: temperature, moisture, light, fertilizer. A limit string that
        // is not a number throws here, and labels after the failing check keep their old state.
        // Comparisons are strict: with limits 0 and 40, a temperature of 40 is normal and 40.5 is
        // too high.
        try {
            if(t> curSeasonT2.toFloat()){
                showTMLWarning(TYPE_T,1)
            }else if(t<curSeasonT1.toFloat()){
                showTMLWarning(TYPE_T,2)
            }else{
                showTMLOK(TYPE_T)
            }

            if(m<curSeasonM.toFloat()){
                showTMLWarning(TYPE_M,0)
            }else {
                showTMLOK(TYPE_M)
            }

            if(l>curSeasonL.toFloat()){
                showTMLWarning(TYPE_L,0)
            }else{
                showTMLOK(TYPE_L)
            }
            fertilizerOKOrWarning(mCurValue_f)

        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * For temperature and fertilizer, flags 1 and 2 select texts 1 and 2, and any other flag
     * changes only the color. For moisture and light, the flag is ignored and text 1 is shown.
     */
    private fun showTMLWarning(type:String,flag:Int){
        if(type == TYPE_T){
            when (flag){
                1->{
                    findViewById<TextView>(R.id.tv_t_tip).setText(T[1])
                }
                2->{
                    findViewById<TextView>(R.id.tv_t_tip).setText(T[2])
                }
            }
            findViewById<TextView>(R.id.tv_t_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_M){
            findViewById<TextView>(R.id.tv_m_tip).setText(M[1])
            findViewById<TextView>(R.id.tv_m_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_L){
            findViewById<TextView>(R.id.tv_l_tip).setText(L[1])
            findViewById<TextView>(R.id.tv_l_tip).setTextColor(resources.getColor(R.color.warning))
        }else if(type == TYPE_F){
            when(flag){
                1->findViewById<TextView>(R.id.tv_f_tip).setText(F[1])
                2->findViewById<TextView>(R.id.tv_f_tip).setText(F[2])
            }

            findViewById<TextView>(R.id.tv_f_tip).setTextColor(resources.getColor(R.color.warning))
        }
    }

    /**
     * Sets the label for this type to text 0 in the normal color, replacing any earlier warning.
     */
    private fun showTMLOK(type: String){
        if(type == TYPE_T){
            findViewById<TextView>(R.id.tv_t_tip).setText(T[0])
            findViewById<TextView>(R.id.tv_t_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_M){
            findViewById<TextView>(R.id.tv_m_tip).setText(M[0])
            findViewById<TextView>(R.id.tv_m_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_L){
            findViewById<TextView>(R.id.tv_l_tip).setText(L[0])
            findViewById<TextView>(R.id.tv_l_tip).setTextColor(resources.getColor(R.color.notWarning))
        }else if(type == TYPE_F){
            findViewById<TextView>(R.id.tv_f_tip).setText(F[0])
            findViewById<TextView>(R.id.tv_f_tip).setTextColor(resources.getColor(R.color.notWarning))
        }
    }

}
