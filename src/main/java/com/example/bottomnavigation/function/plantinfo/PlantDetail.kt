/*
 * Runs the detail screen for one plant: it reads the plant, its thresholds and its warning flags
 * from the launching intent, fills the views, then uses Fuel POST requests to one mobile endpoint
 * for sensor readings, watering and fertilizing cycles, threshold changes and a monthly care
 * calendar. Every request posts URL-encoded form fields with the logged-in user's id and token,
 * and requires HTTP 200 and a retVal of "1" before it touches views or hands results to
 * HomeFragment's handler as a Message. onClick routes every tap by view id. The saved threshold
 * fields t1 to l4 are shared by the text watchers, the save request and the outgoing messages.
 * initData must run after the listeners are attached, because it sets plantID, which every request
 * needs.
 */
package com.example.bottomnavigation.function.plantinfo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.profile.MaintainNoticeActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.haibin.calendarview.CalendarView

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_plant_detail.*

class PlantDetail : ToolBarActivity(), NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener, NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener,
    CalendarView.OnYearChangeListener, View.OnClickListener {

    private val TAG = "PlantDetail_dev"
    // Sent as the RequestSensorData flag when the refresh button is tapped; the automatic
    // refreshes after a threshold save, at start-up and in TimeCount send APP_SERVER (1) instead.
    private var APP_SERVER_DEVICE = 0
    // Keys that showTMLWarning and showTMLOK compare against to choose the temperature, moisture
    // or light tip row; any other key changes nothing.
    private val TYPE_T = "1"
    private val TYPE_M = "2"
    private val TYPE_L = "3"
    // Set from the "plant_has_sensor" extra in initTMLValue, defaulting to "0"; only "1" keeps the
    // live-reading section visible and allows sensor requests.
    private var bHasSensor = "0" //0：该植物下无传感器 1：有传感器

    // Current value of the cycle picker: initNP seeds it from the shown cycle, onValueChange
    // tracks it, and setWaterCycle, setFertilizerCycle and setMsgToActivity send and display it.
    private var mCurCircleValue = 0

    private var mPreviousDate: String = ""

    // Taken from the "plant_id" extra. The requests post it as plantId or sensorId, and the
    // handler messages parse it with Integer.parseInt, so those messages need it to be an integer
    // string.
    private var plantID = ""
    private var plantName = ""
    private var plantWikiId = ""

    // Image id from the "plant_icon" extra; when it is non-empty, initTMLValue builds an image
    // request with width and height 500 and loads it into both plant image views.
    private var mPlantIcon = ""

    // Cycle texts from the intent; initTMLValue shows them only when they are non-empty, so
    // otherwise the layout's own text stays in place.
    private var waterCycle = ""
    private var fertilizerCycle = ""

    // Reading texts from the intent, shown with °C, % and lx appended until a sensor response
    // overwrites those rows.
    private var t_value = ""
    private var m_value = ""
    private var l_value = ""

    // Tip texts by index: index 0 is the normal state. showTMLWarning takes T[1] or T[2] from the
    // flag "1" or "2", and always M[1] or L[1] for moisture and light.
    val T = arrayOf("温度正常", "温度过高", "温度过低")
    val M = arrayOf("湿度正常", "湿度过低")
    val L = arrayOf("光照正常", "光照过高")
    // Indexed by the plan code characters "0" to "3", where "0" means no task; showPlanTip,
    // showPlanTip2 and dayTipInfo all read from it.
    val planTipInfo = arrayOf("今日无养护任务", "今天是浇水日", "今日是施肥日", "今天是浇水和施肥日")
    // Short labels for plan codes 1, 2 and 3. They become the calendar scheme text and the
    // seven-day dot text, and dayTipInfo() maps a label back to its planTipInfo entry.
    val dayTipInfo = arrayOf("水", "肥", "兼")

    // Flag value for RequestSensorData on every automatic refresh, as opposed to APP_SERVER_DEVICE
    // for the manual one.
    private val APP_SERVER = 1
    // Only TimeCount reads or writes these: nCount counts ticks and mIsStopTimer suppresses the
    // request on a tick.
    private var nCount: Int = 0
    private var mIsStopTimer: Boolean = false
    // Both are created by showSelectDialog. hideSelectDialog dismisses dlgWait, so the cancel and
    // OK taps can only work after the dialog has been shown once.
    private lateinit var dlgWait: Dialog
    private lateinit var cv: View
    // mCurYear and mCurMonth follow the month on screen. The monthly-calendar response reads them
    // when it arrives, not when it was sent. mCurDay stays 0 until the first month change, which
    // sets it to 1 or 2.
    private var mCurYear = 0
    private var mCurMonth = 0
    private var mCurDay = 0
    // Year last shown or selected; the month-day label's click passes it to showYearSelectLayout.
    private var mYear = 0
    private var mShowPlantDetail = true
    private var mShowPlantGrowData = true
    private var mCalendarExpandOrNot = true

    // Chooses which cycle the picker edits: 1 water and 2 fertilizer. It is set before
    // showSelectDialog and read again by setCircle and setMsgToActivity.
    private var mCircleType = 1

    // Last accepted thresholds, as strings. initTMLValue loads them from the intent and
    // modifyGrowData replaces them from the fields. Each text watcher restores its field to the
    // matching value when input goes out of range. setGrowData and setMsgToActivity4 send them.
    private var t1 = "0"
    private var t2 = "0"
    private var m1 = "0"
    private var m2 = "0"
    private var m3 = "0"
    private var m4 = "0"
    private var l1 = "0"
    private var l2 = "0"
    private var l3 = "0"
    private var l4 = "0"

    // Filled by getPlantDetails with the base address plus the "url" field of the response.
    private var mPlantUrl = ""

    // Recreated on every showHelpTipDlg; hideHelpTipDlg dismisses the latest one and needs it to
    // exist already.
    private lateinit var protocolDlg: Dialog

    // Refresh control inside the toolbar's right content; initTMLValue and handleInputType may
    // make it invisible.
    private var btnApply: LinearLayout? = null

    // Order matters here: the layout is set before super.onCreate so the base class starts with
    // the views inflated, the right content is added before the button is looked up, and listeners
    // are attached before initData writes into the fields.
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail)
        super.onCreate(savedInstanceState)
        setRightContent(R.layout.right_content_update)
        // The cast is non-null, so this throws if the right container or the btn_apply view is
        // missing.
        btnApply = rightContainer?.findViewById<LinearLayout>(R.id.btn_apply) as LinearLayout
        btnApply?.setOnClickListener(this)
        // Must come before initData: the text watchers are then already attached when initTMLValue
        // puts intent values into the fields.
        initViewAndEvent()
        initData()
    }

    // Wires the static click targets, the scrolling detail text and the threshold field events;
    // the actual handling is in onClick and in initTMLEvents.
    private fun initViewAndEvent() {
        // Turns on hardware acceleration for the window, only on Android P and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }

        // These taps reach onClick, which opens the cycle picker with mCircleType set to 1 or 2.
        findViewById<LinearLayout>(R.id.tv_set_water_cycle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tv_set_fertilizer_cycle).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_history_record).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_grow_note).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_plant_detail_more).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_plant_detail).setOnClickListener(this)

        //解决滚动冲突
        findViewById<TextView>(R.id.tv_in_detail).movementMethod = ScrollingMovementMethod.getInstance()
        // The touch listener keeps the scroll container that holds this text from stealing its
        // vertical drags.
        findViewById<TextView>(R.id.tv_in_detail).setOnTouchListener(onTouchListener)

        //植物生长表使用说明帮助
        findViewById<ImageView>(R.id.iv_plant_gown_table_tip_msg).setOnClickListener(this)

        //跳转植物保养管理界面
        findViewById<ImageView>(R.id.iv_go_to_maintain_activity).setOnClickListener(this)

        // Attaches watchers, click handlers and done-key handlers to the ten threshold fields.
        initTMLEvents()
    }

    // Attaches three things to each of the ten threshold fields: a range watcher that restores the
    // last saved value, a click handler that moves focus through onClick, and a done-key handler
    // that saves all values. Temperature has a low and a high field. Moisture and light have four
    // fields each, which setGrowData sends as spring, summer, autumn and winter values.
    private fun initTMLEvents() {
        findViewById<EditText>(R.id.et_t_value1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // Only the final text is checked. An empty field is left as it is, so clearing a field
            // before typing never triggers a reset.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    // Text that is not a whole number, such as a lone minus sign, throws here; the
                    // catch ignores it and the text stays.
                    val retValue = Integer.parseInt(s.toString())
                    // Example: typing 60 gives 60 > 50, so the field returns to t1 and a toast
                    // shows the -10 to 50 range. Setting the text runs this watcher again with t1,
                    // which stops there when t1 is in range.
                    if (retValue > 50 || retValue < -10) {
                        findViewById<EditText>(R.id.et_t_value1).setText(
                            Editable.Factory.getInstance().newEditable(
                                t1
                            )
                        )
                        ToastShow.showToastDlg("温度值范围-10至50", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        findViewById<EditText>(R.id.et_t_value2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // The high temperature field checks only the upper bound of 50, so any lower number,
            // even a negative one, is kept.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    // A rejected value returns the field to t2, which is the value loaded from the
                    // intent or last saved, not the text typed just before.
                    if (retValue > 50) {
                        findViewById<EditText>(R.id.et_t_value2).setText(
                            Editable.Factory.getInstance().newEditable(
                                t2
                            )
                        )
                        ToastShow.showToastDlg("温度最大值为50", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })

        findViewById<EditText>(R.id.et_m_value1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // The moisture fields check only the upper bound of 100; when a value goes over it,
            // the field returns to the matching m value.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100) {
                        findViewById<EditText>(R.id.et_m_value1).setText(
                            Editable.Factory.getInstance().newEditable(
                                m1
                            )
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same upper-bound check as the first moisture field, restoring m2.
        findViewById<EditText>(R.id.et_m_value2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100) {
                        findViewById<EditText>(R.id.et_m_value2).setText(
                            Editable.Factory.getInstance().newEditable(
                                m2
                            )
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same upper-bound check, restoring m3.
        findViewById<EditText>(R.id.et_m_value3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100) {
                        findViewById<EditText>(R.id.et_m_value3).setText(
                            Editable.Factory.getInstance().newEditable(
                                m3
                            )
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same upper-bound check, restoring m4.
        findViewById<EditText>(R.id.et_m_value4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100) {
                        findViewById<EditText>(R.id.et_m_value4).setText(
                            Editable.Factory.getInstance().newEditable(
                                m4
                            )
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })

        findViewById<EditText>(R.id.et_l_value1).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            // The light fields allow up to 100000. Example: 120000 goes over it, so the field
            // returns to l1 and a toast shows the range.
            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    // Integer.parseInt throws above Int range, so a very long number falls into
                    // the catch and stays in the field without a reset.
                    if (retValue > 100000) {
                        findViewById<EditText>(R.id.et_l_value1).setText(
                            Editable.Factory.getInstance().newEditable(
                                l1
                            )
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same light bound, restoring l2.
        findViewById<EditText>(R.id.et_l_value2).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100000) {
                        findViewById<EditText>(R.id.et_l_value2).setText(
                            Editable.Factory.getInstance().newEditable(
                                l2
                            )
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same light bound, restoring l3.
        findViewById<EditText>(R.id.et_l_value3).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100000) {
                        findViewById<EditText>(R.id.et_l_value3).setText(
                            Editable.Factory.getInstance().newEditable(
                                l3
                            )
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Same light bound, restoring l4.
        findViewById<EditText>(R.id.et_l_value4).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    if (s.toString().isEmpty()) {
                        return
                    }
                    val retValue = Integer.parseInt(s.toString())
                    if (retValue > 100000) {
                        findViewById<EditText>(R.id.et_l_value4).setText(
                            Editable.Factory.getInstance().newEditable(
                                l4
                            )
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {

                }
            }
        })
        // Clicks go to onClick, which makes the clicked field the only focusable one.
        findViewById<EditText>(R.id.et_t_value1).setOnClickListener(this)
        findViewById<EditText>(R.id.et_t_value2).setOnClickListener(this)
        findViewById<EditText>(R.id.et_m_value1).setOnClickListener(this)
        findViewById<EditText>(R.id.et_m_value2).setOnClickListener(this)
        findViewById<EditText>(R.id.et_m_value3).setOnClickListener(this)
        findViewById<EditText>(R.id.et_m_value4).setOnClickListener(this)
        findViewById<EditText>(R.id.et_l_value1).setOnClickListener(this)
        findViewById<EditText>(R.id.et_l_value2).setOnClickListener(this)
        findViewById<EditText>(R.id.et_l_value3).setOnClickListener(this)
        findViewById<EditText>(R.id.et_l_value4).setOnClickListener(this)

        // Pressing the done key in any threshold field saves all ten values, not just this field.
        findViewById<EditText>(R.id.et_t_value1).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                // Returning false leaves the action unconsumed, so the framework still applies its
                // default handling of the key.
                return false
            }
        })
        findViewById<EditText>(R.id.et_t_value2).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_m_value1).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_m_value2).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_m_value3).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_m_value4).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_l_value1).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_l_value2).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_l_value3).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        findViewById<EditText>(R.id.et_l_value4).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
    }

    // Only IME_ACTION_DONE saves; other actions, such as next, do nothing here.
    private fun setGrowData2Server(actionId: Int) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    // Runs after a cycle save succeeds. It shows the picked value in the matching row, tells
    // HomeFragment's handler about both cycles with a what=3 message, then reloads this month's
    // calendar, since the plan depends on the cycles.
    private fun setMsgToActivity() {
        // With mCircleType 1 or 2 only the matching row changes; any other value writes the picked
        // number into both rows.
        when (mCircleType) {
            1 -> {
                findViewById<TextView>(R.id.tv_water_cycle_value).text = mCurCircleValue.toString()
            }
            2 -> {
                findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text =
                    mCurCircleValue.toString()
            }
            else -> {
                findViewById<TextView>(R.id.tv_water_cycle_value).text = mCurCircleValue.toString()
                findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text =
                    mCurCircleValue.toString()
            }
        }
        val msg = Message()
        msg.what = 3
        // Throws NumberFormatException when plantID is not an integer string; this runs inside the
        // response callback.
        msg.arg1 = Integer.parseInt(plantID)
        // The values are put on the activity's own intent, so the Bundle that is sent also carries
        // every extra the screen was launched with.
        intent.putExtra("water_value", findViewById<TextView>(R.id.tv_water_cycle_value).text.toString())
        intent.putExtra(
            "fertilizer_value",
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString()
        )
        intent.putExtra("cycle_warning", "1")
        msg.data = intent.extras
        // If the handler is null, the safe call skips the send and the home screen gets no update.
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
        // Asks for the current month so the plan markers and today's tip reflect the new cycle.
        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())
    }


    // Runs after a threshold save succeeds. It sends the ten thresholds to HomeFragment's handler
    // as a what=4 message and, for plants with a sensor, refreshes the readings so the warnings
    // are judged again.
    private fun setMsgToActivity4() {
        ToastShow.showToastDlg("生长数据设置成功", this)
        val msg = Message()
        msg.what = 4
        // Same integer requirement on plantID as in setMsgToActivity.
        msg.arg1 = Integer.parseInt(plantID)
        intent.putExtra("define_t1", t1)
        intent.putExtra("define_t2", t2)
        intent.putExtra("define_l1", l1)
        intent.putExtra("define_l2", l2)
        intent.putExtra("define_l3", l3)
        intent.putExtra("define_l4", l4)
        intent.putExtra("define_m1", m1)
        intent.putExtra("define_m2", m2)
        intent.putExtra("define_m3", m3)
        intent.putExtra("define_m4", m4)
        msg.data = intent.extras
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
        // The refresh needs a sensor; plants without one only update the home screen.
        if (bHasSensor == "1") {
            //获取传感器当前数据和报警信息，并将报警信息显示出来
            sendRequestToServer(APP_SERVER)
        }
    }

    // Posts the water cycle from mCurCircleValue with bAddCyclePlan fixed at 1; on success
    // setMsgToActivity updates the row, the home screen and the calendar.
    private fun setWaterCycle() {
        try {
            // Fuel sends this asynchronously, so the method returns before any result arrives.
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=SetWaterCycle" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8") +
                            "&bAddCyclePlan=1" +
                            "&waterCycleValue=" + URLEncoder.encode(
                        mCurCircleValue.toString(),
                        "UTF-8"
                    )
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        // A non-200 response is passed to GlobalValues.showResponseMsg and nothing
                        // else happens.
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    // The body is decoded as UTF-8 and parsed as a JSON object. getString throws
                    // when retVal or errMsg is missing.
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    // Any retVal other than "1" counts as failure; handleErrMsg gets the code plus
                    // a method name from index 2 of the current stack and the server's errMsg.
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                            this
                        )
                        return@response
                    }
                    // Reached only on HTTP 200 with retVal "1".
                    setMsgToActivity()
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // Posts all ten thresholds, with plantID as sensorId. l1 to l4 and m1 to m4 go to the spring,
    // summer, autumn and winter fields in that order. Success leads to setMsgToActivity4.
    private fun setGrowData() {
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=ModifyTLMParam" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&sensorId=" + URLEncoder.encode(plantID, "UTF-8") +
                            "&tLowValue=" + URLEncoder.encode(t1, "UTF-8") +
                            "&tHighValue=" + URLEncoder.encode(
                        t2,
                        "UTF-8"
                    ) +
                            "&lSpringValue=" + URLEncoder.encode(
                        l1,
                        "UTF-8"
                    ) +
                            "&lSummerValue=" + URLEncoder.encode(
                        l2,
                        "UTF-8"
                    ) +
                            "&lAutumnValue=" + URLEncoder.encode(
                        l3,
                        "UTF-8"
                    ) +
                            "&lWinterValue=" + URLEncoder.encode(
                        l4,
                        "UTF-8"
                    ) +
                            "&mSpringValue=" + URLEncoder.encode(
                        m1,
                        "UTF-8"
                    ) +
                            "&mSummerValue=" + URLEncoder.encode(
                        m2,
                        "UTF-8"
                    ) +
                            "&mAutumnValue=" + URLEncoder.encode(
                        m3,
                        "UTF-8"
                    ) +
                            "&mWinterValue=" + URLEncoder.encode(
                        m4,
                        "UTF-8"
                    )
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    // Failure follows the same path as the cycle requests: handleErrMsg runs and
                    // no message is sent to the home screen.
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                            this
                        )
                        return@response
                    }
                    setMsgToActivity4()
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // Same request shape as setWaterCycle, but sends fertilizerCycleValue; success also goes
    // through setMsgToActivity, with mCircleType 2 choosing the fertilizer row.
    private fun setFertilizerCycle() {
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=SetFertilizerCycle" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8") +
                            "&bAddCyclePlan=1" +
                            "&fertilizerCycleValue=" + URLEncoder.encode(
                        mCurCircleValue.toString(),
                        "UTF-8"
                    )
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                            this
                        )
                        return@response
                    }
                    setMsgToActivity()
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // Shows a refresh toast, then asks for sensor data with the given flag; onClick passes
    // APP_SERVER_DEVICE.
    private fun btnApply(flag: Int) {
        ToastShow.showToastDlg("刷新当前花棒数据...", this)
        sendRequestToServer(flag)
    }

    // Posts the flag and plantID as sensorId. On success it writes the refresh time and the three
    // readings, then sets each tip row to warning or normal from that row's warning flag.
    private fun sendRequestToServer(flag: Int) {
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=RequestSensorData" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(
                        GlobalValues.userLoginToken,
                        "UTF-8"
                    ) +
                            "&flag=" + URLEncoder.encode(flag.toString(), "UTF-8") +
                            "&sensorId=" + URLEncoder.encode(plantID, "UTF-8")
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(
                            retVal,
                            Thread.currentThread().stackTrace[2].methodName + ":" + errMsg,
                            this
                        )
                        return@response
                    }
                    // resultMsg is itself a JSON string and is parsed again for each field;
                    // getString throws when temper, light, moisture, voltage or date is missing.
                    val dtDevice = Json(data2).obj().getString("resultMsg")
                    val temperature = Json(dtDevice).obj().getString("temper")
                    val light = Json(dtDevice).obj().getString("light")
                    val moisture = Json(dtDevice).obj().getString("moisture")
                    val electric = Json(dtDevice).obj().getString("voltage")
                    val getTime = Json(dtDevice).obj().getString("date")

                    // The warning flags are optional: optString returns an empty string for a
                    // missing key, and the checks below treat that as normal.
                    val tw = Json(dtDevice).obj().optString("bTemperWarning")
                    val mw = Json(dtDevice).obj().optString("bMoistureWarning")
                    val lw = Json(dtDevice).obj().optString("bLightWarning")

                    Log.i(TAG, "T = $tw, M = $mw, L = $lw")

                    // An empty date is shown as "none" inside the refresh-time label.
                    var tvTime = getTime
                    if (getTime.isEmpty()) {
                        tvTime = "none"
                    }

                    findViewById<TextView>(R.id.tv_show_time).text = "(刷新时间:$tvTime)"

                    // The raw strings are shown with units appended and no numeric parsing, so the
                    // server's formatting passes through unchanged.
                    findViewById<TextView>(R.id.tv_T_value).text = temperature + "°C"
                    findViewById<TextView>(R.id.tv_M_value).text = moisture + "%"
                    findViewById<TextView>(R.id.tv_L_value).text = light + "lx"

                    Log.v(
                        TAG,
                        "T:$temperature, M:$moisture, L:$light, V:$electric"
                    )
                    // Trace: "0" and "" both lead to showTMLOK. "1" or "2" lead to showTMLWarning,
                    // which picks the high or low temperature text. Any other non-empty value also
                    // takes the warning path.
                    if (tw != "0") {
                        if (tw.length > 0) {
                            showTMLWarning(TYPE_T, tw)
                        } else {
                            showTMLOK(TYPE_T)
                        }
                    } else {
                        showTMLOK(TYPE_T)
                    }
                    // For moisture and light, any non-empty flag other than "0" shows index 1 of M
                    // or L.
                    if (mw != "0") {
                        if (mw.length > 0) {
                            showTMLWarning(TYPE_M, mw)
                        } else {
                            showTMLOK(TYPE_M)
                        }
                    } else {
                        showTMLOK(TYPE_M)
                    }
                    if (lw != "0") {
                        if (lw.length > 0) {
                            showTMLWarning(TYPE_L, lw)
                        } else {
                            showTMLOK(TYPE_L)
                        }
                    } else {
                        showTMLOK(TYPE_L)
                    }
                }

        } catch (e: Exception) {
            val errorMsg = e.message
        }
    }

    // Sends a bare what=1 message to HomeFragment's handler, with no data, if the handler exists.
    private fun sendMsgToHome() {
        val msg = Message()
        msg.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
    }

    // Needs showHelpTipDlg to have run first, since protocolDlg is lateinit.
    private fun hideHelpTipDlg() {
        protocolDlg.dismiss()
    }

    // Builds a new centered help dialog each time. Its agree button comes back to onClick, which
    // dismisses it, and taps outside the dialog do not close it.
    private fun showHelpTipDlg() {
        protocolDlg = Dialog(this, R.style.BottomDialog)
        val contentView =
            LayoutInflater.from(this)
                .inflate(R.layout.dialog_plant_grow_table_tip, null)
        protocolDlg.setContentView(contentView)
        contentView.findViewById<Button>(R.id.btn_agree).setOnClickListener(this)
        // The layout params are read after setContentView has attached the view, and are then cast
        // to MarginLayoutParams.
        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Example: a 1080-pixel-wide screen, with 40dp at 2.75 pixels per dp, gives 1080 - 110 =
        // 970 pixels.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(40f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        protocolDlg.setCanceledOnTouchOutside(false)
        val window = protocolDlg.window
        window?.setGravity(Gravity.CENTER)
        protocolDlg.show()
    }

    // Routes every click that this activity registered, including the dialog buttons and the
    // threshold fields, by view id; ids not listed do nothing.
    override fun onClick(v: View) {
        // The base class handles its own views first, then this when runs for the same click.
        super.onClick(v)
        when (v.id) {
            R.id.btn_agree -> hideHelpTipDlg()
            // The manual refresh sends flag 0 (APP_SERVER_DEVICE), unlike the automatic refreshes,
            // which send 1.
            R.id.btn_apply -> btnApply(APP_SERVER_DEVICE)
            R.id.id_back -> finish()
            R.id.iv_go_to_maintain_activity -> {
                startActivity(Intent(this, MaintainNoticeActivity::class.java))
            }
            R.id.iv_plant_gown_table_tip_msg -> showHelpTipDlg()
            // mCircleType is set before the dialog opens, because showSelectDialog reads it to
            // seed the picker.
            R.id.tv_set_water_cycle -> {
                mCircleType = 1
                showSelectDialog()
            }
            R.id.tv_set_fertilizer_cycle -> {
                mCircleType = 2
                showSelectDialog()
            }
            R.id.tv_bottom_cancel -> hideSelectDialog()
            // OK closes the picker and saves the cycle type chosen when the dialog was opened.
            R.id.tv_bottom_ok -> setCircle()
            R.id.line_grow_note -> growNote()
            R.id.tv_history_record -> historyRecord()
            R.id.tv_plant_detail_more, R.id.line_plant_detail -> morePlantDescription()
            // Each threshold field first makes every field unfocusable through disableFocus, then
            // gives the clicked one focus and makes it focusable again, so only one field is
            // editable at a time.
            R.id.et_l_value1 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value1).requestFocus()
                findViewById<EditText>(R.id.et_l_value1).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value1).isFocusable = true
            }
            R.id.et_l_value2 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value2).requestFocus()
                findViewById<EditText>(R.id.et_l_value2).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value2).isFocusable = true
            }
            R.id.et_l_value3 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value3).requestFocus()
                findViewById<EditText>(R.id.et_l_value3).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value3).isFocusable = true
            }
            R.id.et_l_value4 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_l_value4).requestFocus()
                findViewById<EditText>(R.id.et_l_value4).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_l_value4).isFocusable = true
            }
            R.id.et_m_value1 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value1).requestFocus()
                findViewById<EditText>(R.id.et_m_value1).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value1).isFocusable = true
            }
            R.id.et_m_value2 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value2).requestFocus()
                findViewById<EditText>(R.id.et_m_value2).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value2).isFocusable = true
            }
            R.id.et_m_value3 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value3).requestFocus()
                findViewById<EditText>(R.id.et_m_value3).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value3).isFocusable = true
            }
            R.id.et_m_value4 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_m_value4).requestFocus()
                findViewById<EditText>(R.id.et_m_value4).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_m_value4).isFocusable = true
            }
            R.id.et_t_value1 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_value1).requestFocus()
                findViewById<EditText>(R.id.et_t_value1).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_value1).isFocusable = true
            }
            R.id.et_t_value2 -> {
                disableFocus()
                findViewById<EditText>(R.id.et_t_value2).requestFocus()
                findViewById<EditText>(R.id.et_t_value2).isFocusableInTouchMode = true
                findViewById<EditText>(R.id.et_t_value2).isFocusable = true
            }
            else -> {}
        }
    }

    // Switches between the seven-day strip and the month calendar and changes the icon; true means
    // the seven-day strip is the one shown.
    private fun calendarExpandOrNot() {
        if (mCalendarExpandOrNot) {
            mCalendarExpandOrNot = false
            findViewById<ImageView>(R.id.iv_calendar_expand_or_not).setImageResource(R.drawable.ic_calendar_sub3)
            findViewById<LinearLayout>(R.id.line_7days_view).visibility = View.GONE
            findViewById<LinearLayout>(R.id.line_cale_view).visibility = View.VISIBLE
        } else {
            mCalendarExpandOrNot = true
            findViewById<ImageView>(R.id.iv_calendar_expand_or_not).setImageResource(R.drawable.ic_calendar_add3)
            findViewById<LinearLayout>(R.id.line_7days_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.line_cale_view).visibility = View.GONE
        }
    }

    // Opens RecognizeFlowerResultInDetailActivity with a detail page address built from plantID
    // under the "plant_url" key.
    private fun morePlantDescription() {
        var plantUrl = "http://app.plantcare.example/plant_detail.aspx?type=2&id=$plantID"

        val intent = Intent(this, RecognizeFlowerResultInDetailActivity::class.java)
        intent.putExtra("plant_url", plantUrl)
        startActivity(intent)
    }

    // The dialog is dismissed before the request; the value already sits in mCurCircleValue
    // through onValueChange or initNP.
    private fun setCircle() {
        hideSelectDialog()
        when (mCircleType) {
            1 -> setWaterCycle()
            2 -> setFertilizerCycle()
            else -> ToastShow.showToastDlg("周期类型不正确", getContext())
        }
    }

    // Opens the grow note screen for this plant under the "plant_id" key.
    private fun growNote() {
        val intent = Intent(this, PlantGrowNoteActivity::class.java)
        intent.putExtra("plant_id", plantID)
        startActivity(intent)
    }

    // Reads all ten fields into t1 to l4, checks the temperature order, and starts the save. The
    // fields become unfocusable right away, without waiting for the response.
    private fun modifyGrowData() {
        t1 = findViewById<EditText>(R.id.et_t_value1).text.toString()
        t2 = findViewById<EditText>(R.id.et_t_value2).text.toString()

        // If either temperature field is not an integer, the elvis return leaves the method
        // silently, with t1 and t2 already replaced and nothing sent. Example: 30 and 20 give 30 >
        // 20, so a toast asks for new values and nothing is saved.
        if ((t1.toIntOrNull() ?: return) > (t2.toIntOrNull() ?: return)) {
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置", this)
            return
        }

        // Moisture and light values are taken as typed, with no order check between the seasons.
        m1 = findViewById<EditText>(R.id.et_m_value1).text.toString()
        m2 = findViewById<EditText>(R.id.et_m_value2).text.toString()
        m3 = findViewById<EditText>(R.id.et_m_value3).text.toString()
        m4 = findViewById<EditText>(R.id.et_m_value4).text.toString()
        l1 = findViewById<EditText>(R.id.et_l_value1).text.toString()
        l2 = findViewById<EditText>(R.id.et_l_value2).text.toString()
        l3 = findViewById<EditText>(R.id.et_l_value3).text.toString()
        l4 = findViewById<EditText>(R.id.et_l_value4).text.toString()

        Log.i(TAG, "params: $t1-$t2:$m1-$m2-$m3-$m4:$l1-$l2-$l3-$l4")

        // setGrowData sends the fields just read; the handler message in setMsgToActivity4 repeats
        // these same values.
        setGrowData()
        disableFocus()
    }

    // Clears focus from all ten threshold fields and makes them unfocusable in touch mode, so a
    // tap must go through onClick before a field can be edited.
    private fun disableFocus() {
        findViewById<EditText>(R.id.et_t_value1).clearFocus()
        findViewById<EditText>(R.id.et_t_value1).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_t_value1).isFocusable = false
        findViewById<EditText>(R.id.et_t_value2).clearFocus()
        findViewById<EditText>(R.id.et_t_value2).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_t_value2).isFocusable = false
        findViewById<EditText>(R.id.et_m_value1).clearFocus()
        findViewById<EditText>(R.id.et_m_value1).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_m_value1).isFocusable = false
        findViewById<EditText>(R.id.et_m_value2).clearFocus()
        findViewById<EditText>(R.id.et_m_value2).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_m_value2).isFocusable = false
        findViewById<EditText>(R.id.et_m_value3).clearFocus()
        findViewById<EditText>(R.id.et_m_value3).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_m_value3).isFocusable = false
        findViewById<EditText>(R.id.et_m_value4).clearFocus()
        findViewById<EditText>(R.id.et_m_value4).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_m_value4).isFocusable = false
        findViewById<EditText>(R.id.et_l_value1).clearFocus()
        findViewById<EditText>(R.id.et_l_value1).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_l_value1).isFocusable = false
        findViewById<EditText>(R.id.et_l_value2).clearFocus()
        findViewById<EditText>(R.id.et_l_value2).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_l_value2).isFocusable = false
        findViewById<EditText>(R.id.et_l_value3).clearFocus()
        findViewById<EditText>(R.id.et_l_value3).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_l_value3).isFocusable = false
        findViewById<EditText>(R.id.et_l_value4).clearFocus()
        findViewById<EditText>(R.id.et_l_value4).isFocusableInTouchMode = false
        findViewById<EditText>(R.id.et_l_value4).isFocusable = false
    }

    // Makes all ten threshold fields focusable again at once, leaving focus where it is.
    private fun enableFocus() {
        findViewById<EditText>(R.id.et_t_value1).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_t_value1).isFocusable = true
        findViewById<EditText>(R.id.et_t_value2).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_t_value2).isFocusable = true
        findViewById<EditText>(R.id.et_m_value1).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_m_value1).isFocusable = true
        findViewById<EditText>(R.id.et_m_value2).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_m_value2).isFocusable = true
        findViewById<EditText>(R.id.et_m_value3).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_m_value3).isFocusable = true
        findViewById<EditText>(R.id.et_m_value4).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_m_value4).isFocusable = true
        findViewById<EditText>(R.id.et_l_value1).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_l_value1).isFocusable = true
        findViewById<EditText>(R.id.et_l_value2).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_l_value2).isFocusable = true
        findViewById<EditText>(R.id.et_l_value3).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_l_value3).isFocusable = true
        findViewById<EditText>(R.id.et_l_value4).isFocusableInTouchMode = true
        findViewById<EditText>(R.id.et_l_value4).isFocusable = true
    }

    // Opens the monitor record screen, passing plantID under "sensor_id".
    private fun historyRecord() {
        val intent = Intent(this, PlantListItemDetailMonitorRecordActivity::class.java)
        intent.putExtra("sensor_id", plantID)
        startActivity(intent)
    }

    // Formats the current moment as year.month.day with a dot between the parts, using a calendar
    // created in the Shanghai time zone.
    private fun getCurYearMonthDay(): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        val sdf = SimpleDateFormat("yyyy.MM.dd")
        return sdf.format(cal.time)
    }

    // Adds nextCount days to now and returns the weekday in the short "E" form of the default
    // locale.
    private fun getCurDayOfWeek(nextCount: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        cal.add(Calendar.DAY_OF_MONTH, nextCount)
        val sdf = SimpleDateFormat("E")
        return sdf.format(cal.time)
    }

    // Adds nextCount days and returns the day of month without padding. Example: on the last day
    // of a 30-day month, nextCount 1 gives "1".
    private fun getTodayNumber(nextCount: Int): String {
        val cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
        cal.add(Calendar.DAY_OF_MONTH, nextCount)
        val sdf = SimpleDateFormat("d")
        return sdf.format(cal.time)
    }

    // Turns a short weekday name into its long form by matching each short form to its own array
    // slot; any other input returns the "未知" fallback.
    private fun cn2En(cn: String): String {
        val enArray = arrayOf("星期一", "星期三", "星期二", "星期五", "星期日", "星期四", "星期六")
        var retStr = "未知"
        if (cn == "周一") {
            retStr = enArray[0]
        } else if (cn == "周三") {
            retStr = enArray[1]
        } else if (cn == "周二") {
            retStr = enArray[2]
        } else if (cn == "周五") {
            retStr = enArray[3]
        } else if (cn == "周日") {
            retStr = enArray[4]
        } else if (cn == "周四") {
            retStr = enArray[5]
        } else if (cn == "周六") {
            retStr = enArray[6]
        }
        return retStr;
    }

    // Sizes the plant image, locks the threshold fields, reads the intent, then loads the month
    // plan and, for sensor plants, live readings. initTMLValue must come first, because it sets
    // plantID and bHasSensor.
    private fun initData() {
        val wm: WindowManager = this.getWindowManager()
        val width: Int = wm.getDefaultDisplay().getWidth() //屏幕宽
        // The image height is three quarters of the screen width minus 40 pixels. Example: 1080
        // gives (1080 - 40) * 3 / 4 = 780.
        findViewById<RoundImageView>(R.id.iv_plant_image).getLayoutParams().height =
            (width - 40) * 3 / 4//宽的3/4

        // Fields start unfocusable, so setText from the intent cannot raise the keyboard.
        disableFocus()
        // Loads the intent values into fields and views. The watchers are already attached, so an
        // intent value out of range is replaced by the field's previous t/m/l value before that
        // field is assigned.
        initTMLValue()
        // The calendar request is sent before initMonthCalender sets mCurYear and mCurMonth; the
        // response reads them only on arrival.
        getMonthlyCalendar(GlobalValues.getCurYearMonthDay2())
        if (bHasSensor == "1") {
            //获取传感器当前数据和报警信息，并将报警信息显示出来
            sendRequestToServer(APP_SERVER)
        }
        // Attaches the calendar listeners and labels, and records the year and month on show.
        initMonthCalender()
    }

    // Turns the month plan string into calendar markers and sets the tip for today or for the
    // first day. Each character is the plan code of one day, starting at day 1.
    private fun initMonthCalenderData(year:Int,month:Int,resultMsg:String) {
        // Strings that are empty or longer than 37 characters are rejected before any marking.
        if (resultMsg.isEmpty() || resultMsg.length > 37) {
            Log.w(TAG, "the length of string is wrong.")
            return
        }
        // The last six characters are not day codes and are dropped before marking. Example: a
        // 37-character string leaves 31 day codes.
        val resultMsg2 = resultMsg.substring(0, resultMsg.length-6)
        val charArray = resultMsg2.toList()
        val resultMsgMap = HashMap<String, com.haibin.calendarview.Calendar>()

        // Character i marks day i + 1. Codes "1", "2" and "3" get a color and a dayTipInfo label;
        // other characters leave the day unmarked.
        for (i in charArray.indices) {
            when (charArray[i].toString()) {
                "1" -> {
                    // The color arguments are fixed ARGB ints, one for each code.
                    val calendar: com.haibin.calendarview.Calendar = getSchemeCalendar(year, month, i + 1, -10176006, dayTipInfo[0])
                    // The map is keyed by the calendar's toString, which is the key form
                    // setSchemeDate takes.
                    resultMsgMap[calendar.toString()] = calendar
                }
                "2" -> {
                    val calendar: com.haibin.calendarview.Calendar = getSchemeCalendar(year, month, i + 1, -12459066, dayTipInfo[1])
                    resultMsgMap[calendar.toString()] = calendar
                }
                "3" -> {
                    val calendar: com.haibin.calendarview.Calendar = getSchemeCalendar(year, month, i + 1, -952570, dayTipInfo[2])
                    resultMsgMap[calendar.toString()] = calendar
                }
            }
        }

        // The whole map replaces the markers in a single call.
        findViewById<CalendarView>(R.id.calendarView).setSchemeDate(resultMsgMap)
        // Index into the untrimmed string. Example: on the 15th, todayPos is 14 and the substring
        // is the single character at index 14; the string must reach today's day of month.
        val todayPos = getTodayNumber(0).toInt() - 1
        val todayResultMsg = resultMsg.substring(todayPos, getTodayNumber(0).toInt())
        // mCurDay 1 is set only after a move to a month number other than the current one, and it
        // shows that month's first-day code; 0 or 2 shows today's code.
        if (mCurDay.toString() == "1") {
            showPlanTip2(charArray[0].toString())
        } else {
            showPlanTip2(todayResultMsg)
        }
    }

    // Builds a library calendar day that carries a marker color and a text label; the color is
    // used for this day alone.
    private fun getSchemeCalendar(
        year: Int,
        month: Int,
        day: Int,
        color: Int,
        text: String
    ): com.haibin.calendarview.Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.schemeColor = color //如果单独标记颜色、则会使用这个颜色
        calendar.scheme = text
        return calendar
    }

    // Starts another PlantDetail with no extras, so it shows defaults and an empty plantID.
    private fun show(context: Context) {
        context.startActivity(Intent(context, PlantDetail::class.java))
    }

    // Attaches the calendar's listeners, fills the header with today, and records the month on
    // show. Month changes reload the plan through getMonthlyCalendar.
    private fun initMonthCalender() {
        // Tapping the month-day label opens year selection at mYear, hides the lunar and year
        // labels, and shows the year in their place.
        findViewById<TextView>(R.id.tv_month_day).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<CalendarView>(R.id.calendarView).showYearSelectLayout(mYear)
                findViewById<TextView>(R.id.tv_lunar).visibility = View.GONE
                findViewById<TextView>(R.id.tv_year).visibility = View.GONE
                findViewById<TextView>(R.id.tv_month_day).text = mYear.toString()
            }
        })
        // Tapping the current-day frame scrolls the calendar back to today.
        findViewById<FrameLayout>(R.id.fl_current).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                findViewById<CalendarView>(R.id.calendarView).scrollToCurrent()
            }
        })

        findViewById<CalendarView>(R.id.calendarView).setOnCalendarSelectListener(this)
        findViewById<CalendarView>(R.id.calendarView).setOnYearChangeListener(this)
        // The header uses the calendar's own idea of today, while the seven-day helpers use the
        // Shanghai calendar.
        findViewById<TextView>(R.id.tv_year).text = findViewById<CalendarView>(R.id.calendarView).getCurYear().toString()
        mYear = findViewById<CalendarView>(R.id.calendarView).curYear
        findViewById<TextView>(R.id.tv_month_day).text =
            "${findViewById<CalendarView>(R.id.calendarView).getCurMonth()}月${findViewById<CalendarView>(R.id.calendarView).getCurDay()}日"
        findViewById<TextView>(R.id.tv_lunar).text = "今日"
        findViewById<TextView>(R.id.tv_current_day).text =
            findViewById<CalendarView>(R.id.calendarView).getCurDay().toString()

        // These values are in place before month changes start updating them.
        mCurYear = findViewById<CalendarView>(R.id.calendarView).getCurYear()
        mCurMonth = findViewById<CalendarView>(R.id.calendarView).getCurMonth()
        findViewById<CalendarView>(R.id.calendarView).setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            // Each month change updates the tracked month and asks for its plan with the date as
            // year, hyphen, unpadded month, so month 7 is sent as -7.
            override fun onMonthChange(year: Int, month: Int) {
                Log.i(TAG, "calendarView.setOnMonthChangeListener = $year-$month")
                mCurYear = year
                mCurMonth = month
                // Only the month number is compared, not the year, so the same month in another
                // year also gives 2 and the tip shows that month's code at today's position.
                mCurDay = if (mCurMonth == findViewById<CalendarView>(R.id.calendarView).getCurMonth()) 2 else 1
                getMonthlyCalendar(year.toString() + "-" + month)
            }
        })
    }

    /**
     * 日期选择事件
     * @param calendar calendar
     * @param isClick  是否点击
     */
    override fun onCalendarSelect(calendar: com.haibin.calendarview.Calendar?, isClick: Boolean) {
        // calendar!! below throws when the library passes null. A selection shows the year and
        // lunar labels again, which a tap on the month-day label had hidden.
        findViewById<TextView>(R.id.tv_lunar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_year).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_month_day).text = "${calendar!!.month}月${calendar.day}日"
        findViewById<TextView>(R.id.tv_year).text = calendar.year.toString()
        findViewById<TextView>(R.id.tv_lunar).text = calendar.lunar
        mYear = calendar.year
        // The tip comes from the day's scheme label; an unmarked day has a null scheme and gets
        // planTipInfo[0].
        if (calendar.getScheme() != null) {
            findViewById<TextView>(R.id.tv_show_today_info).text = dayTipInfo(calendar.getScheme())
        } else {
            findViewById<TextView>(R.id.tv_show_today_info).text = dayTipInfo("")
        }
    }

    /**
     * 日期超出日期选择
     * @param calendar 超出范围日历
     */
    override fun onCalendarOutOfRange(calendar: com.haibin.calendarview.Calendar?) {
        // Only logs; an out-of-range selection changes no views.
        Log.e(TAG, "onCalendarOutOfRange()")
    }

    override fun onYearChange(year: Int) {
        Log.e(TAG, "onYearChange(),year = $year")
    }

    /**
     * 根据日程显示文字提示
     */
    private fun dayTipInfo(info:String):String {
        // Example: the label dayTipInfo[1] gives planTipInfo[2]; any unknown label, including "",
        // gives planTipInfo[0].
        if (info == dayTipInfo[0]) {
            return  planTipInfo[1]
        } else if (info == dayTipInfo[1]) {
            return  planTipInfo[2]
        } else if (info == dayTipInfo[2]) {
            return  planTipInfo[3]
        }
        return planTipInfo[0]
    }

    /**
     * 月历查询
     * @param date
     */
    private fun getMonthlyCalendar(date:String) {
        // Posts plantID and the date string; on success passes resultMsg to initMonthCalenderData
        // together with the month tracked when the response arrives.
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=GetPlantMonthlyCalendar" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&plantId=" + URLEncoder.encode(plantID, "UTF-8") +
                            "&date=" + URLEncoder.encode(date, "UTF-8")
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        return@response
                    }
                    // resultMsg is read as a plain string of day codes, unlike the JSON resultMsg
                    // of the sensor request.
                    val resultMsg = Json(data2).obj().getString("resultMsg")
                    initMonthCalenderData(mCurYear,mCurMonth,resultMsg)
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    // Looks up plant details by plantWikiId with an empty plantName and stores the returned
    // relative url, prefixed with the base address, in mPlantUrl.
    private fun getPlantDetails() {
        try {
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=GetPlantDetails" +
                            "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&plantName=" + URLEncoder.encode("", "UTF-8") +
                            "&plantWikiId=" + URLEncoder.encode(plantWikiId, "UTF-8")
                )
                .response { _, response2, _ ->
                    if (response2.statusCode != 200) {
                        GlobalValues.showResponseMsg(response2, this)
                        return@response
                    }
                    val data2 = String(response2.data, Charsets.UTF_8)
                    val retVal = Json(data2).obj().getString("retVal")
                    if (retVal != "1") {
                        val errMsg = Json(data2).obj().getString("errMsg")
                        GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        return@response
                    }
                    // resultMsg is a nested JSON string; getString throws when "url" is missing.
                    val resultMsg = Json(data2).obj().getString("resultMsg")
                    val url = Json(resultMsg).obj().getString("url")

                    mPlantUrl = "http://app.plantcare.example/" + url
                }
        } catch (e: Exception) {
            val errMsg = e.message
        }
    }

    private fun initTMLValue() {
        //根据获取到的信息显示对应状态
        bHasSensor = intent.getStringExtra("plant_has_sensor") ?: "0"
        // Without a sensor, the live rows and their header are hidden, the reference rows are
        // shown, and the refresh button is hidden but keeps its space.
        if (bHasSensor == "1") {
            //显示 当前生长环境
            findViewById<LinearLayout>(R.id.line_has_sensor).visibility = View.VISIBLE
        } else {
            //显示 生长环境数据参考
            findViewById<LinearLayout>(R.id.line_has_sensor).visibility = View.GONE
            findViewById<LinearLayout>(R.id.line_has_no_sensor).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.line_has_sensor_head).visibility = View.GONE
            btnApply?.visibility = View.INVISIBLE
        }

        // Set here, before any request: getMonthlyCalendar and sendRequestToServer in initData
        // both post it.
        plantID = intent.getStringExtra("plant_id") ?: ""
        plantName = intent.getStringExtra("plant_name") ?: ""
        // An empty or missing name leaves the title and story label as they are.
        if (plantName.isNotEmpty()) {
            setTitle(plantName)
            findViewById<TextView>(R.id.tv_plant_name).text = "$plantName" + "的故事"
        }

        // A missing note leaves the detail text untouched. An empty note shows a placeholder and
        // hides the more link. Otherwise the note is converted from HTML and the more link is
        // shown.
        var plantNote = intent.getStringExtra("plant_note")
        if (plantNote != null) {
            if (plantNote.isEmpty()) {
                findViewById<TextView>(R.id.tv_in_detail).text = "无植物生长习性详情"
                findViewById<TextView>(R.id.tv_plant_detail_more).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tv_in_detail).text = GlobalValues.htmlToString(plantNote)
                findViewById<TextView>(R.id.tv_plant_detail_more).visibility = View.VISIBLE
            }
        }
        mPlantIcon = intent.getStringExtra("plant_icon") ?: ""
        // Both image views get the same image id, at width and height 500.
        if (mPlantIcon.isNotEmpty()) {
            val iconUrl = "http://app.plantcare.example/image.aspx?id=" +
                    "$mPlantIcon" + "&width=500&height=500"
            Glide.with(this).load(iconUrl).into(findViewById<RoundImageView>(R.id.iv_plant_image))
            Glide.with(this).load(iconUrl).into(findViewById<RoundImageView>(R.id.iv_plant_image2))
        }
        t_value = intent.getStringExtra("plant_t") ?: ""
        if (t_value.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_T_value).text = "$t_value" + "°C"
        }
        m_value = intent.getStringExtra("plant_m") ?: ""
        if (m_value.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_M_value).text = "$m_value" + "%"
        }
        l_value = intent.getStringExtra("plant_l") ?: ""
        if (l_value.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_L_value).text = "$l_value" + "lx"
        }
        waterCycle = intent.getStringExtra("water_cycle") ?: ""
        if (waterCycle.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_water_cycle_value).text = waterCycle
        }
        fertilizerCycle = intent.getStringExtra("fertilizer_cycle") ?: ""
        if (fertilizerCycle.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text = fertilizerCycle
        }
        // Temperature treats a missing extra as no change, and "0" or "" as normal; "1" or "2"
        // pick the high or low warning.
        val tw = intent.getStringExtra("plant_warning_t")
        if (tw != null) {
            if (tw != "0") {
                if (tw.length > 0) {
                    showTMLWarning(TYPE_T, tw)
                } else {
                    showTMLOK(TYPE_T)
                }
            } else {
                showTMLOK(TYPE_T)
            }
        }
        // Unlike temperature, here an empty string takes the warning path and shows M[1]; a
        // missing extra changes nothing.
        val mw = intent.getStringExtra("plant_warning_m")
        if (mw != null) {
            if (mw != "0") {
                showTMLWarning(TYPE_M, mw)
            } else {
                showTMLOK(TYPE_M)
            }
        }
        val lw = intent.getStringExtra("plant_warning_l")
        if (lw != null) {
            if (lw != "0") {
                showTMLWarning(TYPE_L, lw)
            } else {
                showTMLOK(TYPE_L)
            }
        }

        // Each threshold extra goes into its field and then into its saved value. The field's
        // watcher runs during setText, while the saved value is still the previous one, "0" at
        // start.
        val growData1 = intent.getStringExtra("t1")
        if (growData1 != null) {
            findViewById<EditText>(R.id.et_t_value1).setText(
                Editable.Factory.getInstance().newEditable(
                    growData1
                )
            )
            t1 = growData1
        }
        val growData2 = intent.getStringExtra("t2")
        if (growData2 != null) {
            findViewById<EditText>(R.id.et_t_value2).setText(
                Editable.Factory.getInstance().newEditable(
                    growData2
                )
            )
            t2 = growData2
        }
        val growData3 = intent.getStringExtra("m1")
        if (growData3 != null) {
            findViewById<EditText>(R.id.et_m_value1).setText(
                Editable.Factory.getInstance().newEditable(
                    growData3
                )
            )
            m1 = growData3
        }
        val growData4 = intent.getStringExtra("m2")
        if (growData4 != null) {
            findViewById<EditText>(R.id.et_m_value2).setText(
                Editable.Factory.getInstance().newEditable(
                    growData4
                )
            )
            m2 = growData4
        }
        val growData5 = intent.getStringExtra("m3")
        if (growData5 != null) {
            findViewById<EditText>(R.id.et_m_value3).setText(
                Editable.Factory.getInstance().newEditable(
                    growData5
                )
            )
            m3 = growData5
        }
        val growData6 = intent.getStringExtra("m4")
        if (growData6 != null) {
            findViewById<EditText>(R.id.et_m_value4).setText(
                Editable.Factory.getInstance().newEditable(
                    growData6
                )
            )
            m4 = growData6
        }
        val growData7 = intent.getStringExtra("l1")
        if (growData7 != null) {
            findViewById<EditText>(R.id.et_l_value1).setText(
                Editable.Factory.getInstance().newEditable(
                    growData7
                )
            )
            l1 = growData7
        }
        val growData8 = intent.getStringExtra("l2")
        if (growData8 != null) {
            findViewById<EditText>(R.id.et_l_value2).setText(
                Editable.Factory.getInstance().newEditable(
                    growData8
                )
            )
            l2 = growData8
        }
        val growData9 = intent.getStringExtra("l3")
        if (growData9 != null) {
            findViewById<EditText>(R.id.et_l_value3).setText(
                Editable.Factory.getInstance().newEditable(
                    growData9
                )
            )
            l3 = growData9
        }
        val growData10 = intent.getStringExtra("l4")
        if (growData10 != null) {
            findViewById<EditText>(R.id.et_l_value4).setText(
                Editable.Factory.getInstance().newEditable(
                    growData10
                )
            )
            l4 = growData10
        }

        // Runs last, so its hiding overrides the sensor-based visibility set above.
        val plantType = intent.getStringExtra("plant_input_type")
        if (plantType != null) {
            handleInputType(plantType)
        }
    }

    // Type "1" hides the calendar, the detail and the grow note, and relabels the reference rows
    // for plants without a sensor. Type "2" hides the grow data, the grow table, the detail and
    // the grow note, and the refresh button. Other types change nothing.
    private fun handleInputType(type: String) {
        when (type) {
            "1" -> {
                findViewById<View>(R.id.include_plant_calendar2).visibility = View.GONE
                findViewById<View>(R.id.include_plant_detail).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_grow_note).visibility = View.GONE

                // With a sensor, the label keeps its layout text.
                if (bHasSensor != "1") {
                    findViewById<TextView>(R.id.tv_data_refer).text = "生长环境数据参考"
                }
            }
            "2" -> {
                findViewById<View>(R.id.include_plant_grow_data).visibility = View.GONE
                findViewById<View>(R.id.include_plant_grow_table2).visibility = View.GONE
                findViewById<View>(R.id.include_plant_detail).visibility = View.GONE
                findViewById<LinearLayout>(R.id.line_grow_note).visibility = View.GONE

                // INVISIBLE keeps the toolbar layout from shifting, just as initTMLValue does for
                // plants without a sensor.
                btnApply?.visibility = View.INVISIBLE
            }
            else -> {

            }
        }
    }

    /**
     * 根据温度、湿度、光照等传感器信息显示不同提示
     */
    private fun showTMLWarning(type: String, flag:String) {
        // For temperature, a flag other than "1" or "2" keeps the old text but still turns it to
        // the warning color. Moisture and light always show index 1.
        if (type == TYPE_T) {
            if (flag == "1") {
                findViewById<TextView>(R.id.tv_T_tip).text = T[1]
            } else if (flag == "2") {
                findViewById<TextView>(R.id.tv_T_tip).text = T[2]
            }
            findViewById<TextView>(R.id.tv_T_tip).setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_M) {
            findViewById<TextView>(R.id.tv_M_tip).text = M[1]
            findViewById<TextView>(R.id.tv_M_tip).setTextColor(resources.getColor(R.color.warning))
        } else if (type == TYPE_L) {
            findViewById<TextView>(R.id.tv_L_tip).text = L[1]
            findViewById<TextView>(R.id.tv_L_tip).setTextColor(resources.getColor(R.color.warning))
        }
    }

    // Puts index 0 of the chosen array and the normal color in that row; an unknown type changes
    // nothing.
    private fun showTMLOK(type: String) {
        if (type == TYPE_T) {
            findViewById<TextView>(R.id.tv_T_tip).text = T[0]
            findViewById<TextView>(R.id.tv_T_tip).setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_M) {
            findViewById<TextView>(R.id.tv_M_tip).text = M[0]
            findViewById<TextView>(R.id.tv_M_tip).setTextColor(resources.getColor(R.color.notWarning))
        } else if (type == TYPE_L) {
            findViewById<TextView>(R.id.tv_L_tip).text = L[0]
            findViewById<TextView>(R.id.tv_L_tip).setTextColor(resources.getColor(R.color.notWarning))
        }
    }

    // Writes into tv_plan_tip; codes "0" to "3" pick planTipInfo by index and anything else falls
    // back to index 0.
    private fun showPlanTip(type: String) {
        if (type == "0") {
            findViewById<TextView>(R.id.tv_plan_tip).text = planTipInfo[0]
        } else if (type == "1") {
            findViewById<TextView>(R.id.tv_plan_tip).text = planTipInfo[1]
        } else if (type == "2") {
            findViewById<TextView>(R.id.tv_plan_tip).text = planTipInfo[2]
        } else if (type == "3") {
            findViewById<TextView>(R.id.tv_plan_tip).text = planTipInfo[3]
        } else {
            findViewById<TextView>(R.id.tv_plan_tip).text = planTipInfo[0]
        }
    }
    // Same mapping as showPlanTip, but writes into tv_show_today_info, the tip under the month
    // calendar.
    private fun showPlanTip2(type: String) {
        if (type == "0") {
            findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[0]
        } else if (type == "1") {
            findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[1]
        } else if (type == "2") {
            findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[2]
        } else if (type == "3") {
            findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[3]
        } else {
            findViewById<TextView>(R.id.tv_show_today_info).text = planTipInfo[0]
        }
    }

    /**
     * 从Intent中获取七日养护计划
     */
    private fun initRedDot() {
        // Reads the seven-day plan from the "plant_seven_day_plan" extra; a missing extra does
        // nothing and any length other than 7 is logged and ignored.
        val plants7DaysPlanString = intent.getStringExtra("plant_seven_day_plan")
        if (plants7DaysPlanString != null) {
            if (plants7DaysPlanString.length != 7) {
                Log.w(TAG, "the length of seven day plan != 7")
                return;
            }
            val charArray = plants7DaysPlanString.toList()
            // The first day shows its dot for any code except "0"; days 2 to 7 show theirs only
            // for "1". Dots are only made visible here, never hidden.
            if (charArray[0].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_1).visibility = View.VISIBLE
            }
            if (charArray[1].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_2).visibility = View.VISIBLE
            }
            if (charArray[2].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_3).visibility = View.VISIBLE
            }
            if (charArray[3].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_4).visibility = View.VISIBLE
            }
            if (charArray[4].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_5).visibility = View.VISIBLE
            }
            if (charArray[5].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_6).visibility = View.VISIBLE
            }
            if (charArray[6].toString() == "1") {
                findViewById<TextView>(R.id.iv_red_dot_7).visibility = View.VISIBLE
            }
            // The tip follows the first day's code.
            showPlanTip(charArray[0].toString())
        }
    }

    // Turns a plan code into its short dot label; anything but "1" to "3" gives an empty string.
    private fun dayTipInfoFor7Days(info:String):String {
        if (info == "1") {
            return  dayTipInfo[0]
        } else if (info == "2") {
            return  dayTipInfo[1]
        } else if (info == "3") {
            return  dayTipInfo[2]
        }
        return ""
    }

    // Turns a plan code into the dot's background drawable id; anything but "1" to "3" gives 0.
    private fun dayTipColor(info:String):Int {
        if (info == "1") {
            return  R.drawable.shape_circle_water
        } else if (info == "2") {
            return  R.drawable.shape_circle_ferli
        } else if (info == "3") {
            return  R.drawable.shape_circle_water_ferli
        }
        return 0
    }

    /**
     * 从返回的字段中获取到七日养护计划
     */
    private fun initRedDot7Days(resultMsg: String) {
        // Fills the seven dots from today's position in the month plan string. Each dot gets a
        // label and a background for codes "1" to "3" and is hidden for "0". The plan tip follows
        // today's code.
        try {
            if (resultMsg.isEmpty() || resultMsg.length > 37) {
                Log.w(TAG, "the length of string is wrong.")
                return;
            }
            // Like initMonthCalenderData, this starts at the day of month minus 1, but it does not
            // drop the trailing six characters.
            val todayPos = getTodayNumber(0).toInt() - 1
            // Example: with 37 characters on the 28th, index 27 leaves 10 characters, enough for
            // seven days.
            val next7DaysString = resultMsg.substring(todayPos)
            // Fewer than seven remaining characters leave the dots as they were.
            if (next7DaysString.length < 7) {
                return;
            }
            val charArray = next7DaysString.toList()

            if (charArray[0].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_1).text = dayTipInfoFor7Days(charArray[0].toString())
                // A code outside "1" to "3" gives drawable id 0. getDrawable then throws, and the
                // catch below logs it, leaving later dots and the tip unchanged.
                findViewById<TextView>(R.id.iv_red_dot_1).setBackground(resources.getDrawable(dayTipColor(charArray[0].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_1).visibility = View.INVISIBLE
            }
            if (charArray[1].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_2).text = dayTipInfoFor7Days(charArray[1].toString())
                findViewById<TextView>(R.id.iv_red_dot_2).setBackground(resources.getDrawable(dayTipColor(charArray[1].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_2).visibility = View.INVISIBLE
            }
            if (charArray[2].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_3).text = dayTipInfoFor7Days(charArray[2].toString())
                findViewById<TextView>(R.id.iv_red_dot_3).setBackground(resources.getDrawable(dayTipColor(charArray[2].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_3).visibility = View.INVISIBLE
            }
            if (charArray[3].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_4).text = dayTipInfoFor7Days(charArray[3].toString())
                findViewById<TextView>(R.id.iv_red_dot_4).setBackground(resources.getDrawable(dayTipColor(charArray[3].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_4).visibility = View.INVISIBLE
            }
            if (charArray[4].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_5).text = dayTipInfoFor7Days(charArray[4].toString())
                findViewById<TextView>(R.id.iv_red_dot_5).setBackground(resources.getDrawable(dayTipColor(charArray[4].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_5).visibility = View.INVISIBLE
            }
            if (charArray[5].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_6).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_6).text = dayTipInfoFor7Days(charArray[5].toString())
                findViewById<TextView>(R.id.iv_red_dot_6).setBackground(resources.getDrawable(dayTipColor(charArray[5].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_6).visibility = View.INVISIBLE
            }
            if (charArray[6].toString() != "0") {
                findViewById<TextView>(R.id.iv_red_dot_7).visibility = View.VISIBLE
                findViewById<TextView>(R.id.iv_red_dot_7).text = dayTipInfoFor7Days(charArray[6].toString())
                findViewById<TextView>(R.id.iv_red_dot_7).setBackground(resources.getDrawable(dayTipColor(charArray[6].toString())))
            } else {
                findViewById<TextView>(R.id.iv_red_dot_7).visibility = View.INVISIBLE
            }
            // The tip shows today's code, which is the first of the seven.
            showPlanTip(charArray[0].toString())
        } catch (e: Exception) {
            Log.e(TAG, "exception: ${e.message}")
        }
    }

    // Fills the seven day slots with the weekday long form and day of month for today and the next
    // six days, all in the Shanghai calendar.
    private fun initCalendarData() {
        var todayNumber = getCurDayOfWeek(0)
        var today = getTodayNumber(0)
        // If the default locale does not produce the short weekday forms cn2En knows, every slot
        // shows the fallback text.
        findViewById<TextView>(R.id.id_week_1).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_1).text = today

        todayNumber = getCurDayOfWeek(1)
        today = getTodayNumber(1)
        findViewById<TextView>(R.id.id_week_2).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_2).text = today

        todayNumber = getCurDayOfWeek(2)
        today = getTodayNumber(2)
        findViewById<TextView>(R.id.id_week_3).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_3).text = today

        todayNumber = getCurDayOfWeek(3)
        today = getTodayNumber(3)
        findViewById<TextView>(R.id.id_week_4).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_4).text = today

        todayNumber = getCurDayOfWeek(4)
        today = getTodayNumber(4)
        findViewById<TextView>(R.id.id_week_5).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_5).text = today

        todayNumber = getCurDayOfWeek(5)
        today = getTodayNumber(5)
        findViewById<TextView>(R.id.id_week_6).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_6).text = today

        todayNumber = getCurDayOfWeek(6)
        today = getTodayNumber(6)
        findViewById<TextView>(R.id.id_week_7).text = cn2En(todayNumber)
        findViewById<TextView>(R.id.id_day_7).text = today
    }

    //设置数值选择弹框窗
    private fun showSelectDialog(){
        // A new dialog and view are built on every open, replacing the earlier ones in dlgWait and
        // cv; Cancel and OK route back to onClick.
        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_count, null)
        dlgWait.setContentView(cv)
        val fl_cancel = cv.findViewById<TextView>(R.id.tv_bottom_cancel)
        val fl_ok = cv.findViewById<TextView>(R.id.tv_bottom_ok)
        val npFirst = cv.findViewById<NumberPicker>(R.id.np_1)
        fl_cancel.setOnClickListener(this)
        fl_ok.setOnClickListener(this)

        var curValue = 0

        // Seeds the picker from the row on screen. That text must be an integer, or parseInt
        // throws; a mCircleType other than 1 or 2 starts at 0.
        when (mCircleType) {
            1 -> curValue = Integer.parseInt(findViewById<TextView>(R.id.tv_water_cycle_value).text.toString())
            2 -> curValue = Integer.parseInt(findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text.toString())
        }
        // initNP also sets mCurCircleValue, so OK without scrolling saves the value shown.
        initNP(npFirst, curValue)
        val layoutParams = cv.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog spans the screen width minus 1dp and sits at the bottom.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = layoutParams
        // Only Cancel or OK close the dialog, since taps outside are ignored.
        dlgWait.setCanceledOnTouchOutside(false)
        val window = dlgWait.window
        window?.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }

    private fun hideSelectDialog() {
        dlgWait.dismiss()
    }

    // Sets the picker's range to 0 through 180 with wrapping, seeds both the picker and
    // mCurCircleValue, blocks keyboard input and recolors the divider.
    private fun initNP(np:NumberPicker, curValue:Int) {
        np.setFormatter(this)
        np.setOnValueChangedListener(this)
        np.setOnScrollListener(this)
        // The maximum is set before the minimum and the value; a current value above 180 is
        // clamped by the picker, but mCurCircleValue keeps the original.
        np.setMaxValue(180)
        np.setMinValue(0)

        np.value = curValue
        mCurCircleValue = curValue

        // Blocking the picker's inner text field from focus keeps the keyboard from opening, so
        // values change only by scrolling.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS)
        // Wrapping lets the wheel go from 180 straight to 0 and back.
        np.wrapSelectorWheel = true
        setDividerColor(np)
    }

    // Shows each picker value as its plain decimal number.
    override fun format(value: Int): String {
        return value.toString()
    }

    // Keeps mCurCircleValue equal to the picker's value, which setCircle later sends.
    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        mCurCircleValue = newVal;
    }

    // Sets a 100-pixel end margin on the picker's LinearLayout params, which throws if the parent
    // gives another params type. The params are changed in place and take effect on the next
    // layout.
    private fun setPickerMargin(picker: NumberPicker) {
        val pickerParams = picker.layoutParams as LinearLayout.LayoutParams
        pickerParams.setMargins(0, 0, 100, 0)
        pickerParams.marginStart = 0
        pickerParams.marginEnd = 100
    }

    //设置分割线的颜色值
    private fun setDividerColor(picker: NumberPicker) {
        try {
            // Reads the picker's private divider field by reflection. If the platform has no such
            // field, the NoSuchFieldException is caught and only printed.
            val pf = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            if (pf != null) {
                pf.isAccessible = true
                val colorDrawable = ColorDrawable(resources.getColor(R.color.huaJiang2))
                // Replaces the divider drawable with a plain color drawable, so the divider takes
                // that color.
                pf.set(picker, colorDrawable)
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    // Looks through the picker's declared fields for the divider width by name and sets it to 100;
    // if the field is not found, nothing changes.
    private fun setNumberPickerDivider(picker: NumberPicker) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (pf in pickerFields) {
            if (pf.name == "mSelectionDividerWidth") {
                pf.isAccessible = true
                try {
                    pf.set(picker, 100)
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
                break
            }
        }
    }

    private fun showPlantGrowData() {

    }

    private fun showPlantDetail() {
    }

    // Countdown that, on each tick, asks for sensor readings with APP_SERVER unless mIsStopTimer
    // is set. It counts ticks in nCount and resets the count when it finishes.
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            println("onFinish")
            nCount = 0
        }

        /**
         * nCount grows even on ticks that skip the request.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (!mIsStopTimer) {
                sendRequestToServer(APP_SERVER)
            }
            nCount++
        }
    }

    // Lets the detail text scroll inside its scrolling parent. Pressing asks the parent to stop
    // intercepting and lifting lets it intercept again, while the text view handles the event
    // itself and marks itself selected.
    @SuppressLint("ClickableViewAccessibility")
    private val onTouchListener = View.OnTouchListener { v, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> // 按下
                v.parent.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP -> // 抬起
                v.parent.requestDisallowInterceptTouchEvent(false)
            MotionEvent.ACTION_MOVE -> {
            }
        }
        v.onTouchEvent(event)
        v.isSelected = true
        // Returning true consumes every event, so no other touch handling on this view runs.
        true
    }

    override fun onScrollStateChange(view: NumberPicker, scrollState: Int) {

    }

    companion object

}
