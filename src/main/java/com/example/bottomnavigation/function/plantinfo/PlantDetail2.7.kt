/*
 * Shows a plant's seasonal watering and fertilizing intervals and lets the user save a new water
 * or fertilizer cycle to the server. The highlighted season chooses which entry of mWeatherMsg
 * fills the interval labels. A number picker writes the chosen value into mCurCircleValue, and
 * setCircle sends it with a form-encoded POST. On success, setMsgToActivity updates the cycle
 * labels, posts the values to HomeFragment's handler, and then asks the server for the month's
 * calendar. The calendar result is passed to initMonthCalenderData together with mCurYear and
 * mCurMonth.
 */
package com.example.bottomnavigation.function.plantinfo

import android.os.Message
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.NumberPicker
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder

/**
 * Acts as the listener for its own number picker (value changes, scrolling and label formatting)
 * and implements the calendar view's select and year-change listener interfaces.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {
    private val TAG:String = PlantDetail2::javaClass.name

    /**
     * Season index used by setTML, from 0 (Spring) to 3 (Winter); the default of 1 is Summer.
     */
    private var mSeasonType: Int = 1
    /**
     * Sent URL-encoded with every request, and parsed with toInt() in setMsgToActivity, so it must
     * hold a numeric id before a cycle is saved.
     */
    private var plantID: String = ""
    /**
     * Picks which cycle setCircle saves and which labels setMsgToActivity updates: 1 is water, 2
     * is fertilizer. The default 0 makes setCircle show an error toast.
     */
    private var mCircleType: Int = 0
    /**
     * Last value picked in the number picker; it is sent as the cycle value and shown in the
     * labels after a successful save.
     */
    private var mCurCircleValue: Int = 0
    /**
     * Year and month passed to initMonthCalenderData once the monthly calendar arrives.
     */
    private var mCurYear: Int = 0
    private var mCurMonth: Int = 0

    companion object

    private fun setTML(type: Int) {
        var waterValue = 0
        var fertilizerValue = 0
        Log.i(TAG, "WeatherWarning: type= $type")
        // Each branch gives the chosen season's button the _bkg drawable and white text, and gives
        // the others huaJiang3 text. Spring keeps the left-edge shape and Winter the right-edge
        // shape unless they are the chosen season. A type outside 0..3 changes no buttons and
        // clears both labels.
        when (type) {
            0 -> {
                btn_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
                btn_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

                btn_spring.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.white))
                btn_summer.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_autumn.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_winter.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))

                // A present season entry must carry both keys. Values are parsed as doubles and
                // then truncated, so "7.9" becomes 7, and a non-numeric string throws.
                if (mWeatherMsg["Spring"] != null) {
                    waterValue = mWeatherMsg["Spring"]!!["waterValue"]!!.toDouble().toInt()
                    fertilizerValue = mWeatherMsg["Spring"]!!["fertilizerValue"]!!.toDouble().toInt()
                }
            }
            1 -> {
                btn_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
                btn_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
                btn_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

                btn_spring.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_summer.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.white))
                btn_autumn.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_winter.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))

                if (mWeatherMsg["Summer"] != null) {
                    waterValue = mWeatherMsg["Summer"]!!["waterValue"]!!.toDouble().toInt()
                    fertilizerValue = mWeatherMsg["Summer"]!!["fertilizerValue"]!!.toDouble().toInt()
                }
            }
            2 -> {
                btn_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
                btn_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
                btn_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)

                btn_spring.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_summer.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_autumn.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.white))
                btn_winter.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))

                if (mWeatherMsg["Autumn"] != null) {
                    waterValue = mWeatherMsg["Autumn"]!!["waterValue"]!!.toDouble().toInt()
                    fertilizerValue = mWeatherMsg["Autumn"]!!["fertilizerValue"]!!.toDouble().toInt()
                }
            }
            3 -> {
                btn_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
                btn_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
                btn_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)

                btn_spring.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_summer.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_autumn.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.huaJiang3))
                btn_winter.setTextColor(ContextCompat.getColor(this@PlantDetail2, R.color.white))

                if (mWeatherMsg["Winter"] != null) {
                    waterValue = mWeatherMsg["Winter"]!!["waterValue"]!!.toDouble().toInt()
                    fertilizerValue = mWeatherMsg["Winter"]!!["fertilizerValue"]!!.toDouble().toInt()
                }
            }
        }
        // Only positive intervals are shown. For example, 7 shows "7天" and is stored in
        // mWaterValue. A value of 0 or less, or a missing season, clears the label and stores 0.
        if (waterValue > 0) {
            tv_min_value.text = "${waterValue}天"
            mWaterValue = waterValue
        } else {
            tv_min_value.text = ""
            mWaterValue = 0
        }

        if (fertilizerValue > 0) {
            tv_max_value.text = "${fertilizerValue}天"
            mFertilizerValue = fertilizerValue
        } else {
            tv_max_value.text = ""
            mFertilizerValue = 0
        }

    }

    override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
        // Only the final picked value matters. It is kept both here and in the picker's tag, and
        // setCircle later sends it.
        mCurCircleValue = newVal
        picker.tag = newVal
    }

    override fun format(value: Int): String {
        // Values 1 to 12 are shown with the month suffix, so 3 becomes "3月". Any other value falls
        // through to a fixed prompt text.
        when (value) {
            1 -> return "1月"
            2 -> return "2月"
            3 -> return "3月"
            4 -> return "4月"
            5 -> return "5月"
            6 -> return "6月"
            7 -> return "7月"
            8 -> return "8月"
            9 -> return "9月"
            10 -> return "10月"
            11 -> return "11月"
            12 -> return "12月"
        }
        return "请选择月份"
    }

    /**
     * Scroll state is ignored; only onValueChange records anything.
     */
    override fun onScroll(view: NumberPicker, scrollState: Int) {
    }

    private fun hideSelectDialog() {

        // Closes the cycle dialog, brings the toolbar back, and returns the window alpha to fully
        // opaque.
        cycleSettingDialog.visibility = View.GONE
        toolbarView.visibility = View.VISIBLE

        windowManager.defaultDisplay.getMetrics(DisplayMetrics())
        setWindowAlphaAnim(1f)
    }

    private fun clickAutumn() {
        // The same season highlight is applied twice: setTML styles the btn_ row, and the lines
        // below style the tv_ row identically, which keeps both rows in sync.
        run {
            mSeasonType = 2
            setTML(mSeasonType)
            tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
            tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
            tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_right)
            tv_spring.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_summer.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_autumn.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_winter.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
        }
    }

    private fun clickWinter() {
        // Same pattern as clickAutumn with Winter (index 3) selected. Winter keeps the _bkg
        // drawable and the other three revert to their normal shapes.
        run {
            mSeasonType = 3
            setTML(mSeasonType)
            tv_spring.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_left)
            tv_summer.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_autumn.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_normal)
            tv_winter.background = resources.getDrawable(R.drawable.btnview_shape_side_warning_bkg)
            tv_spring.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_summer.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_autumn.setTextColor(ContextCompat.getColor(this, R.color.huaJiang3))
            tv_winter.setTextColor(ContextCompat.getColor(this, R.color.white))
        }

    }

    private fun setCircle() {
        // The dialog is closed before the type is checked, so it also closes when the type is
        // invalid and only a toast appears.
        hideSelectDialog()

        when (mCircleType) {
            1 -> setWaterCycle()
            2 -> setFertilizerCycle()
            else -> ToastShow.showToastDlg("周期类型不正确", context)
        }
    }

    private fun setWaterCycle() {
        try {
            // Every field is URL-encoded as UTF-8, and bAddCyclePlan is always 1. The try wraps
            // only building and sending the request; the response lambda runs later as Fuel's
            // asynchronous callback.
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "SetWaterCycle") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&bAddCyclePlan=1&waterCycleValue=" + URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            // HTTP 200 alone is not success: the JSON retVal must equal "1". Any
                            // other retVal sends errMsg to GlobalValues.handleErrMsg, prefixed
                            // with a method name taken from the stack trace at index 2.
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    setMsgToActivity()
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            // Responses other than 200 are passed whole to
                            // GlobalValues.showResponseMsg.
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun setFertilizerCycle() {
        try {
            // Mirrors setWaterCycle, except it uses the SetFertilizerCycle operation and sends the
            // value as fertilizerCycleValue.
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "SetFertilizerCycle") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&bAddCyclePlan=1&fertilizerCycleValue=" + URLEncoder.encode(mCurCircleValue.toString(), "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    setMsgToActivity()
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    private fun setMsgToActivity() {
        // Updates both copies of the matching label, so a water save leaves the fertilizer labels
        // untouched. Any type other than 1 or 2 writes the value into all four labels.
        when (mCircleType) {
            1 ->{
                tv_water_cycle_value.text = "$mCurCircleValue"
                tv_water_cycle_value2.text = "$mCurCircleValue"
            }
            2 -> {
                tv_fertilizer_cycle_value.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value2.text = "$mCurCircleValue"
            }
            else ->{
                tv_water_cycle_value.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value.text = "$mCurCircleValue"
                tv_water_cycle_value2.text = "$mCurCircleValue"
                tv_fertilizer_cycle_value2.text = "$mCurCircleValue"
            }
        }
        // Tell the home screen about the new cycle values through the intent's extras
        val msg = Message()
        msg.what = 3
        // Message code 3 carries the plant id as arg1. The bundle is built from the activity's own
        // intent extras, so any extras already there travel with it.
        msg.arg1 = plantID.toInt()
        // Both values are read back from the labels, so the cycle that was not changed is sent
        // with its current displayed text.
        intent.putExtra("water_value", tv_water_cycle_value.text.toString())
        intent.putExtra("fertilizer_value", tv_fertilizer_cycle_value.text.toString())
        intent.putExtra("cycle_warning", "1")
        msg.data = intent.extras
        // With no handler registered, the safe call skips sending, and the labels and calendar
        // refresh still proceed.
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)

        val curYearMonthDay = GlobalValues.curYearMonthDay2
        Log.i(TAG, "CurYearMonthDay = $curYearMonthDay ")

        // The request date comes from GlobalValues, while the display later uses mCurYear and
        // mCurMonth, so these two must describe the same month.
        getMonthlyCalendar(curYearMonthDay)
    }

    private fun getMonthlyCalendar(date: String) {
        try {
            Fuel.post("https://server.example/mobile.ashx")
                    .body(("operationCode=" + "GetPlantMonthlyCalendar") + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantId=" + URLEncoder.encode(plantID, "UTF-8") + "&date=" + URLEncoder.encode(date, "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode == 200) {
                            // On retVal "1", resultMsg is passed as a raw string for
                            // initMonthCalenderData to parse. Errors take the same handleErrMsg
                            // and showResponseMsg paths as the cycle saves.
                            val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val resultMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("resultMsg")
                                    Log.i(TAG, "resultMsg = $resultMsg")

                                    initMonthCalenderData(mCurYear, mCurMonth, resultMsg)
                                }
                                else -> {
                                    val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, "${Thread.currentThread().stackTrace[2].methodName}:$errMsg", this@PlantDetail2)
                                }
                            }
                        } else {
                            GlobalValues.showResponseMsg(response, this@PlantDetail2)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

}
