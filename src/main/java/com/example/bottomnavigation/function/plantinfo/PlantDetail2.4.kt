/*
 * Drives a screen that pairs a month calendar with editable growth settings: a temperature range,
 * plus moisture and light values kept per season. initMonthCalender sets up the calendar header
 * and its listeners. Selecting a day fills the header and picks a tip through dayTipInfo() from
 * the day's scheme mark. initViewAndEvent routes clicks to this activity and installs text
 * watchers that reject out-of-range numbers by restoring the last saved string. Pressing Done in
 * any of the four fields runs modifyGrowData, which writes the t, m and l fields that the watchers
 * read back, then calls setGrowData and disableFocus.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.ToastShow
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

/**
 * initMonthCalender registers this instance with the CalendarView for both selection and year
 * changes, so onCalendarSelect and onYearChange run here.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener,
    NumberPicker.OnScrollListener, NumberPicker.Formatter,
    CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private val TAG = PlantDetail2::class.java.simpleName
    /**
     * The year shown in the header. It is seeded from the calendar's current year, updated by each
     * selected day, and passed to showYearSelectLayout when the month-day label is tapped.
     */
    private var mYear = 0
    /**
     * The year and month of the page last reported through onMonthChange, seeded with the current
     * year and month in initMonthCalender.
     */
    private var mCurYear = 0
    private var mCurMonth = 0
    /**
     * Stays 0 until the first month change. After that it is 2 when the paged month number equals
     * the calendar's current month and 1 otherwise. Only the month is compared, so the same month
     * in another year also gives 2.
     */
    private var mCurDay = 0
    /**
     * The tip texts returned by dayTipInfo(). Entry 0 is the fallback, and entries 1 to 3 pair
     * with dayTipInfo entries 0 to 2.
     */
    private val planTipInfo = arrayOf<String>()
    /**
     * The scheme marks that a selected day's scheme is compared against, in order.
     */
    private val dayTipInfo = arrayOf<String>()
    /**
     * The temperature strings last read by modifyGrowData. The et_t_low and et_t_high watchers
     * restore these when an entry is out of range.
     */
    private var t1: String = ""
    private var t2: String = ""
    /**
     * Moisture per season, with the slot chosen by mSeasonType: 0 goes to m1, 1 to m2, 2 to m3 and
     * 3 to m4.
     */
    private var m1: String = ""
    private var m2: String = ""
    private var m3: String = ""
    private var m4: String = ""
    /**
     * Light per season, using the same mSeasonType mapping as the moisture slots.
     */
    private var l1: String = ""
    private var l2: String = ""
    private var l3: String = ""
    private var l4: String = ""
    /**
     * Copies of m1 and l1, refreshed only when a season-0 save passes validation.
     */
    private var curSeasonM: String = ""
    private var curSeasonL: String = ""
    /**
     * Selects the season slot. modifyGrowData handles 0 to 3, while the watchers send any value
     * other than 1, 2 or 3 to the first slot.
     */
    private var mSeasonType: Int = 0

    /**
     * 初始化月历
     */
    private fun initMonthCalender() {
        val calendar_view = findViewById<CalendarView>(R.id.calendarView)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_current_day = findViewById<TextView>(R.id.tv_current_day)
        // Tapping the month-day label opens the year picker at mYear and reduces the header to the
        // year alone. onCalendarSelect makes the lunar and year labels visible again.
        tv_month_day.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                calendar_view.showYearSelectLayout(mYear)
                tv_lunar.visibility = View.GONE
                tv_year.visibility = View.GONE
                tv_month_day.text = mYear.toString()
            }
        })
        val fl_current = findViewById<FrameLayout>(R.id.fl_current)
        // The current-day frame scrolls the calendar back to today.
        fl_current.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
          calendar_view.scrollToCurrent()
            }
        })
        calendar_view.setOnCalendarSelectListener(this)
        calendar_view.setOnYearChangeListener(this)
        tv_year.text = calendar_view.curYear.toString()
        mYear = calendar_view.curYear
        tv_month_day.text =
            calendar_view.curMonth.toString() + "月" + calendar_view.curDay + "日"
        // The lunar slot starts with the label 今日 rather than a lunar date, until a day is
        // selected.
        tv_lunar.text = "今日"
        tv_current_day.text = calendar_view.curDay.toString()
        mCurYear = calendar_view.curYear
        mCurMonth = calendar_view.curMonth
        calendar_view.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override
            fun onMonthChange(year: Int, month: Int) {
                Log.i(TAG, "calendarView.setOnMonthChangeListener = $year-$month")
                mCurYear = year
                mCurMonth = month
                mCurDay = if (month == calendar_view.curMonth) 2 else 1
                // Requests the month's data using the year and an unpadded month number joined by
                // a hyphen.
                getMonthlyCalendar("$year-$month")
            }
        })
    }

    /**
     * Fills the header from the chosen day and picks the info text from its scheme. The calendar
     * is dereferenced with !!, so a null argument throws NullPointerException.
     */
    override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
        val tv_lunar = findViewById<TextView>(R.id.tv_lunar)
        val tv_year = findViewById<TextView>(R.id.tv_year)
        val tv_month_day = findViewById<TextView>(R.id.tv_month_day)
        val tv_show_today_info = findViewById<TextView>(R.id.tv_show_today_info)
        tv_lunar.visibility = View.VISIBLE
        tv_year.visibility = View.VISIBLE
        tv_month_day.text = calendar!!.month.toString() + "月" + calendar.day + "日"
        tv_year.text = calendar.year.toString()
        tv_lunar.text = calendar.lunar
        mYear = calendar.year
        // A day with no scheme is looked up as the empty string rather than skipped.
        if (calendar.scheme != null) {
            tv_show_today_info.text = dayTipInfo(calendar.scheme)
        } else {
            tv_show_today_info.text = dayTipInfo("")
        }
    }

    /**
     * Only logs, so a selection outside the range changes neither the header nor any field.
     */
    override fun onCalendarOutOfRange(calendar: Calendar?) {
        Log.e(TAG, "onCalendarOutOfRange()")
    }

    /**
     * Only logs the year, because mYear is updated by day selection rather than here.
     */
    override fun onYearChange(year: Int) {
        Log.e(TAG, "onYearChange(),year = $year")
    }

    /**
     * 根据日历标记返回对应的提示信息
     */
    private fun dayTipInfo(info: String): String {
        // Checks the three marks in order and returns the tip one index higher in planTipInfo for
        // the first match. A scheme matching none yields planTipInfo[0]. Example: a scheme equal
        // to dayTipInfo[1] returns planTipInfo[2].
        return if (info == dayTipInfo[0]) {
            planTipInfo[1]
        } else if (info == dayTipInfo[1]) {
            planTipInfo[2]
        } else if (info == dayTipInfo[2]) {
            planTipInfo[3]
        } else {
            planTipInfo[0]
        }
    }


    private fun initViewAndEvent() {
        // Every view below passes this same instance as its click listener through the cast, so
        // all these clicks reach one handler.
        this.findViewById<ImageView>(R.id.iv_tool_back).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_water).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_fertilizer).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_water2).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<LinearLayout>(R.id.line_fertilizer2).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_add_group).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_look_over_plant_info).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.iv_look_over_plant_info).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.iv_head).setOnClickListener(this as View.OnClickListener?)

        this.findViewById<TextView>(R.id.tv_spring).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_summer).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_autumn).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_winter).setOnClickListener(this as View.OnClickListener?)
        // The four input fields also get click routing here. Their validation and Done handling
        // come from initEditTextListener.
        this.findViewById<EditText>(R.id.et_t_low).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_t_high).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_m_value).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<EditText>(R.id.et_l_value).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.iv_plant_gown_table_tip_msg).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<TextView>(R.id.tv_more_history_data).setOnClickListener(this as View.OnClickListener?)
        this.findViewById<ImageView>(R.id.line_ferliziter_value_tip).setOnClickListener(this as View.OnClickListener?)
        // Attaches the field watchers and Done handlers, then initLineChartListener runs last.
        initEditTextListener()
        initLineChartListener()
    }

    private fun initEditTextListener() {
        this.findViewById<EditText>(R.id.et_t_low).addTextChangedListener(object : TextWatcher {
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
                    // Empty text is left alone so the field can be cleared while typing. A lone
                    // "-" or other non-integer text makes toInt throw NumberFormatException, which
                    // the empty catch swallows, so partial negative input stays in the field.
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // Accepts -10 to 50 inclusive. Example: typing 6 then 0 gives 60, which is
                    // over 50, so the field is reset to t1 and a toast is shown. The setText call
                    // runs this watcher again with t1's text.
                    if (value > 50 || value < -10) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_t_low).setText(
                            Editable.Factory.getInstance().newEditable(t1)
                        )
                        ToastShow.showToastDlg("温度值范围-10至50", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        this.findViewById<EditText>(R.id.et_t_high).addTextChangedListener(object : TextWatcher {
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
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // Only an upper bound of 50 is checked here. The reset restores et_t_high
                    // itself to t2.
                    if (value > 50) {
                        // As with et_t_low, setText runs this watcher again with t2's text.
                        this@PlantDetail2.findViewById<EditText>(R.id.et_t_high).setText(
                            Editable.Factory.getInstance().newEditable(t2)
                        )
                        ToastShow.showToastDlg("温度最大值为50", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        // The moisture watcher follows the same empty and non-integer handling as the temperature
        // watchers. Any mSeasonType outside 1 to 3 restores m1.
        this.findViewById<EditText>(R.id.et_m_value).addTextChangedListener(object : TextWatcher {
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
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // Values above 100 reset et_m_value to the saved moisture of the active
                    // season. Negative input is not checked here.
                    if (value > 100) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_m_value).setText(
                            Editable.Factory.getInstance().newEditable(
                                when (mSeasonType) { 1 -> m2; 2 -> m3; 3 -> m4; else -> m1 }
                            )
                        )
                        ToastShow.showToastDlg("湿度范围0至100", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Text beyond the Int range, such as an eleven-digit number, fails toInt and is swallowed
        // by the catch, so it is not reset. The same applies to the other three watchers.
        this.findViewById<EditText>(R.id.et_l_value).addTextChangedListener(object : TextWatcher {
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
                    if (s.toString().length == 0) return
                    val value = s.toString().toInt()
                    // The light limit is 100000 inclusive, and the reset goes to et_l_value with
                    // the saved light value of the active season.
                    if (value > 100000) {
                        this@PlantDetail2.findViewById<EditText>(R.id.et_l_value).setText(
                            Editable.Factory.getInstance().newEditable(
                                when (mSeasonType) { 1 -> l2; 2 -> l3; 3 -> l4; else -> l1 }
                            )
                        )
                        ToastShow.showToastDlg("光照范围0至100000", getContext())
                    }
                } catch (e: Exception) {
                }
            }
        })
        // Each of the four fields sends its IME action to setGrowData2Server and returns false, so
        // the TextView still applies its default handling of the action.
        this.findViewById<EditText>(R.id.et_t_low).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        this.findViewById<EditText>(R.id.et_t_high).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        this.findViewById<EditText>(R.id.et_m_value).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
        this.findViewById<EditText>(R.id.et_l_value).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView?,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                setGrowData2Server(actionId)
                return false
            }
        })
    }

    private fun setGrowData2Server(actionId: Int) {
        // Only the Done action saves. Any other action id, such as Next, is ignored.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            modifyGrowData()
        }
    }

    /**
     * Reads the temperature pair and the moisture and light fields for the season in mSeasonType,
     * then hands off to setGrowData() and drops focus. Returns early, without saving anything,
     * when a temperature field is not an integer or the low temperature exceeds the high one.
     */
    private fun modifyGrowData() {
        // t1 and t2 are overwritten before the checks, so even a rejected pair becomes the text
        // that the temperature watchers restore.
        t1 = this.findViewById<EditText>(R.id.et_t_low).text.toString()
        t2 = this.findViewById<EditText>(R.id.et_t_high).text.toString()
        // Both temperature fields must hold integers; if either does not, nothing is saved.
        val low = t1.toIntOrNull()
        val high = t2.toIntOrNull()
        if (low == null || high == null) return
        // Equal bounds pass. Example: a low of 30 and a high of 20 show a toast and return before
        // any moisture or light slot changes.
        if (low > high) {
            ToastShow.showToastDlg("温度左侧值大于右侧值，\n请重新设置", this as Context)
            return
        }
        // 按当前季节保存湿度和光照值
        when (mSeasonType) {
            // Only season 0 also refreshes curSeasonM and curSeasonL. An mSeasonType outside 0 to
            // 3 matches no branch, so no slot is written, yet setGrowData still runs.
            0 -> {
                m1 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l1 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
                curSeasonM = m1
                curSeasonL = l1
            }

            1 -> {
                m2 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l2 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }

            2 -> {
                m3 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l3 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }

            3 -> {
                m4 = this.findViewById<EditText>(R.id.et_m_value).text.toString()
                l4 = this.findViewById<EditText>(R.id.et_l_value).text.toString()
            }
        }
        // Logs both temperatures and all four moisture and light slots, not just those of the
        // active season.
        Log.i(
            TAG,
            "params: " + t1 + "-" + t2 + ":" + m1 + "-" + m2 + "-" + m3 + "-" + m4 + ":" + l1 + "-" + l2 + "-" + l3 + "-" + l4
        )
        // setGrowData runs only after the season slot is updated, and disableFocus is called after
        // it.
        setGrowData()
        disableFocus()
    }

}
