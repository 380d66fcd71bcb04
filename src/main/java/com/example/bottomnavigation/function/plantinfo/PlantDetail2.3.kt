/*
 * Shows one plant's detail screen. It reads plant, user, sensor and threshold values from the
 * launching intent, decides which panels are visible, and marks temperature, moisture, light and
 * fertilizer as normal or in alarm. A server request for sensor data then overwrites the same
 * reading views and warning flags. That request uses `plantID` and the user fields, which
 * `initDataIntent` fills, so the intent must be read before the request is sent. `mCurValue_f`
 * holds the latest fertilizer value parsed from either source, and it is judged against bounds
 * taken once from `GlobalValues` when the activity is built.
 */
package com.example.bottomnavigation.function.plantinfo

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.haibin.calendarview.CalendarView
import java.net.URLEncoder

/**
 * The activity is its own `NumberPicker` and `CalendarView` listener, so this one instance
 * receives the picker value, scroll and formatting callbacks and the calendar selection and year
 * callbacks.
 */
class PlantDetail2 : ToolBarActivity(), NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener,
    NumberPicker.Formatter, CalendarView.OnCalendarSelectListener, CalendarView.OnYearChangeListener {


    companion object

    private val TAG: String = ""

    /**
     * Set only when the `plant_id` extra is present; reading it before that throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mSensorId: String // id
    /**
     * Becomes "1" only when the `plant_has_sensor` extra is "1", and otherwise stays null. The
     * input-type branch reads it, so the sensor extra must be handled first.
     */
    private var bHasSensor: String? = null // 是否带有传感器
    private var plantID: String? = null // id
    private var mPlantIcon: String = ""
    /**
     * Holds the raw `plant_input_type` extra; "0", "4", "3" and "5" pick the label and panel
     * layout, and other values change nothing.
     */
    private var mInputtype: String? = null // 跳转途径
    private var mUserId: String? = ""
    private var mUserName: String? = ""
    /**
     * Warning codes come from the server reply as strings; `optString` yields an empty string when
     * a key is absent, which triggers no alarm.
     */
    private var bMoistureWarning: String = ""
    private var bLightWarning: String = ""
    private var bTemperWarning: String = ""

    /**
     * Short tags passed to `showTMLWarning` and `showTMLOK` to choose which reading's indicator
     * changes.
     */
    private val TYPE_T = "tem"
    private val TYPE_M = "moi"
    private val TYPE_L = "lig"
    private val TYPE_F = "fer"

    /**
     * Raw threshold strings copied from intent extras `t1`..`l4`; each stays null when its extra
     * is missing and is never parsed here.
     */
    private var t1: String? = null
    private var t2: String? = null
    private var m1: String? = null
    private var m2: String? = null
    private var m3: String? = null
    private var m4: String? = null
    private var l1: String? = null
    private var l2: String? = null
    private var l3: String? = null
    private var l4: String? = null


    /**
     * Evaluated once when the activity object is created. A null or empty global gives 0, and
     * "200" gives 200; a non-numeric string throws `NumberFormatException` during construction.
     */
    private val VALUE_F_MIN: Int = if (GlobalValues.fertilizerMin == null || GlobalValues.fertilizerMin == "") 0 else GlobalValues.fertilizerMin!!.toInt()
    private val VALUE_F_MAX: Int = if (GlobalValues.fertilizerMax == null || GlobalValues.fertilizerMax == "") 0 else GlobalValues.fertilizerMax!!.toInt()

    /**
     * Last parsed fertilizer reading; stays 0 until the intent or the server supplies a numeric
     * value.
     */
    private var mCurValue_f = 0

    /**
     * 向服务器发送传感器数据请求，服务器将返回一组监视数据
     */
    private fun sendRequestToServer(flag: Int) {
        try {
            // Sends a form-style body with the operation name, user id, encoded token, flag and
            // the plant id as `sensorId`; the reply is handled asynchronously in the callback
            // below.
            Fuel.post("http://app.plantcare.example/mobile.ashx")
                .body(
                    "operationCode=" + "RequestSensorData" +
                            "&userId=" + setUserId() +
                            "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&flag=" + URLEncoder.encode(flag.toString(), "UTF-8") +
                            "&sensorId=" + URLEncoder.encode(plantID, "UTF-8")
                )
                .response { req, res, result ->
                    if (res.statusCode != 200) {
                        // Any non-200 status is passed to `showResponseMsg` and the handler
                        // returns, so the views keep their earlier values.
                        GlobalValues.showResponseMsg(res, this@PlantDetail2)
                        return@response
                    }
                    // `retVal` "1" means success; every other value takes the error branch, which
                    // reads `errMsg` instead.
                    val json = Json(String(res.data)).obj().getString("retVal")
                    when (json) {
                        "1" -> {
                            // 返回成功
                            val resMsg = Json(String(res.data)).obj().getString("resultMsg")
                            Log.i(TAG, "sendRequestToServer: " + resMsg)
                            // `resultMsg` is itself a JSON string and is re-parsed for each field.
                            // `getString` throws if `temper`, `light` or `moisture` is missing,
                            // while `optString` gives "" for `fertilizer` and the flags.
                            val temper = Json(resMsg).obj().getString("temper")
                            val light = Json(resMsg).obj().getString("light")
                            val moisture = Json(resMsg).obj().getString("moisture")
                            val fer = Json(resMsg).obj().optString("fertilizer")
                            this.bMoistureWarning = Json(resMsg).obj().optString("bMoistureWarning")
                            this.bLightWarning = Json(resMsg).obj().optString("bLightWarning")
                            this.bTemperWarning = Json(resMsg).obj().optString("bTemperWarning")
                            // 过阈警报
                            if (bTemperWarning == "1") {
                                // Only temperature accepts two codes, 1 and 2; moisture and light
                                // react only to "1". Any other code leaves that indicator as it
                                // was.
                                showTMLWarning(TYPE_T, 1)
                            } else if (bTemperWarning == "2") {
                                showTMLWarning(TYPE_T, 2)
                            }

                            if (bMoistureWarning == "1") {
                                showTMLWarning(TYPE_M, 1)
                            }

                            if (bLightWarning == "1") {
                                showTMLWarning(TYPE_L, 1)
                            }
                            // 界面赋值
                            findViewById<TextView>(R.id.tv_T_value).text = "$temper°C"
                            // Units are appended to the raw strings, so "23" shows as "23°C",
                            // "40%" and "120lx" the same way.
                            findViewById<TextView>(R.id.tv_M_value).text = "$moisture%"
                            findViewById<TextView>(R.id.tv_L_value).text = "${light}lx"
                            // "-1" or an empty value means no fertilizer reading; the placeholder
                            // "--" is shown and `mCurValue_f` is left unchanged.
                            if (fer == "-1" || fer.isEmpty()) {
                                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
                                findViewById<TextView>(R.id.tv_f_tip).text = "肥力"
                            } else {
                                findViewById<TextView>(R.id.tv_F_value).text = "$fer" + "us/cm"
                                // `Integer.parseInt` throws for a non-numeric value such as
                                // "12.5".
                                mCurValue_f = Integer.parseInt(fer)
                            }
                        }
                        else -> {
                            // 提示错误消息
                            val errMsg = Json(String(res.data)).obj().getString("errMsg")
                            // The error text is prefixed with a method name taken from the current
                            // thread's stack trace before `handleErrMsg` receives it with the
                            // `retVal` code.
                            GlobalValues.handleErrMsg(json, Thread.currentThread().stackTrace[2].methodName + ":$errMsg", this)
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initDataIntent() {

        // sensor infomation
        val hasSensor = intent.getStringExtra("plant_has_sensor")
        // When the extra is absent, none of these panel visibilities change and the layout
        // defaults stay.
        if (hasSensor != null) {
            when (hasSensor) {
                "1" -> {
                    // Plants with a sensor show live readings, history, warning parameters and the
                    // second alarm panel, and hide the plain-plant fertilizing control; the else
                    // branch does the reverse.
                    bHasSensor = "1"
                    // 显示传感器数值
                    findViewById<View>(R.id.include_data_t_m_l).visibility = View.VISIBLE
                    // 显示历史传感数据
                    findViewById<View>(R.id.include_data_history).visibility = View.VISIBLE

                    // （普通植物才有的）施肥控制
                    findViewById<View>(R.id.include_data_w_f).visibility = View.GONE

                    // 显示过阈值报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.VISIBLE
                    //云霄报警
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.VISIBLE
                }
                else -> {
                    // 传感器数值
                    findViewById<View>(R.id.include_data_t_m_l).visibility = View.GONE
                    // 历史传感数据
                    findViewById<View>(R.id.include_data_history).visibility = View.GONE

                    // （普通植物才有的）施肥控制
                    findViewById<View>(R.id.include_data_w_f).visibility = View.VISIBLE

                    // （带传感设备才有的）报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    //云霄报警
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                }
            }
        }

        // input type
        val bundle = intent.getStringExtra("plant_input_type")
        if (bundle != null) {
            this.mInputtype = bundle
            // Runs after the sensor block, because the label for types "0" and "4" depends on
            // `bHasSensor`.
            when (mInputtype) {
                "0", "4" -> {
                    if (this.bHasSensor == "1") {
                        findViewById<TextView>(R.id.tv_look_over_plant_info).text = "语录征集令"
                    } else {
                        findViewById<TextView>(R.id.tv_look_over_plant_info).text = "来自花儿的一封信"
                    }
                }
                "3" -> {
                    findViewById<TextView>(R.id.tv_look_over_plant_info).text = "去看看我的花"
                    // （带传感设备才有的）报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                    // `INVISIBLE` hides the history link but keeps its layout space, unlike the
                    // `GONE` panels above.
                    findViewById<TextView>(R.id.tv_more_history_data).visibility = View.INVISIBLE
                }
                "5" -> {
                    // 报警参数
                    findViewById<View>(R.id.include_plant_warning_param).visibility = View.GONE
                    findViewById<View>(R.id.include_data_w_f2).visibility = View.GONE
                    // Type "5" hides the calendar, group, info-link and alarm panels, leaving only
                    // the readings and plant header.
                    findViewById<View>(R.id.include_data_calendar).visibility = View.GONE
                    findViewById<View>(R.id.include_data_add_group).visibility = View.GONE
                    findViewById<View>(R.id.include_data_look_over_plant_info).visibility = View.GONE
                }
            }
        }

        // uid
        val uid = intent.getStringExtra("user_id")
        if (uid != null) {
            this.mUserId = uid
        }

        // uname
        val userName = intent.getStringExtra("user_name")
        if (userName != null) {
            this.mUserName = userName
        }

        // cur plant id
        val p = intent.getStringExtra("plant_id")
        if (p != null) {
            // The same extra feeds both ids; `plantID` is what the sensor request sends as
            // `sensorId`.
            this.mSensorId = p
            this.plantID = p
        }

        // cur plant name
        val name = intent.getStringExtra("plant_name")
        if (name != null) {
            findViewById<TextView>(R.id.tv_plant_name).text = name
        }

        // plant image
        mPlantIcon = intent.getStringExtra("plant_icon") ?: ""
        if (mPlantIcon != null) {
            // The icon id is placed in an image query with a fixed 500×500 size, and Glide loads
            // it asynchronously into the plant image view.
            val imageUrl = "http://app.plantcare.example/image.aspx?id=" + this.mPlantIcon + "&width=500&height=500"
            Glide.with(this)
                .load(imageUrl)
                .into(findViewById<ImageView>(R.id.iv_plant_image))
        }

        // t
        val t = intent.getStringExtra("plant_t")
        if (t != null) {
            findViewById<TextView>(R.id.tv_T_value).text = "$t°C"
        }

        // m
        val m = intent.getStringExtra("plant_m")
        if (m != null) {
            findViewById<TextView>(R.id.tv_M_value).text = "$m%"
        }
        // l
        val l = intent.getStringExtra("plant_l")
        if (l != null) {
            findViewById<TextView>(R.id.tv_L_value).text = "${l}lx"
        }
        // f
        val f = intent.getStringExtra("plant_f")
        if (f != null) {
            // Uses the same "-1" or empty convention as the server reply.
            if (f == "-1" || f.isEmpty()) {
                findViewById<TextView>(R.id.tv_F_value).text = "-- us/cm"
            } else {
                findViewById<TextView>(R.id.tv_F_value).text = "$f" + "us/cm"

                // A numeric value is stored and then checked against the bounds right away; for
                // example, bounds 200..800 with "900" give warning 1 and "500" gives OK.
                mCurValue_f = Integer.parseInt(f)
                Log.i(TAG, "initDataIntent: cur value f = " + mCurValue_f)
                fertilizerOKOrWarning(mCurValue_f)
            }
        }

        // water_cycle
        val waterCycle = intent.getStringExtra("water_cycle")
        if (waterCycle != null) {
            // Both the plain-plant and the sensor-plant layouts carry a copy of the cycle text, so
            // both are set.
            findViewById<TextView>(R.id.tv_water_cycle_value).text = waterCycle
            findViewById<TextView>(R.id.tv_water_cycle_value2).text = waterCycle
        }

        // fertilizer_cycle
        val fertilizerCycle = intent.getStringExtra("fertilizer_cycle")
        if (fertilizerCycle != null) {
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value).text = fertilizerCycle
            findViewById<TextView>(R.id.tv_fertilizer_cycle_value2).text = fertilizerCycle
        }

        // 显示报警信息
        // t°C
        val warning_t = intent.getStringExtra("plant_warning_t")
        if (warning_t != null) {
            // "0" or empty means normal; any other value is parsed and passed as the warning code,
            // for example "2" leads to `showTMLWarning(TYPE_T, 2)`.
            if (warning_t == "0" || warning_t.isEmpty()) {
                showTMLOK(TYPE_T)
            } else {
                showTMLWarning(TYPE_T, Integer.parseInt(warning_t))
            }
        }
        // m
        val warning_m = intent.getStringExtra("plant_warning_m")
        if (warning_m != null) {
            if (warning_m == "0" || warning_m.isEmpty()) {
                showTMLOK(TYPE_M)
            } else {
                showTMLWarning(TYPE_M, Integer.parseInt(warning_m))
            }
        }
        // l
        val warning_l = intent.getStringExtra("plant_warning_l")
        if (warning_l != null) {
            // For light, only "0" counts as normal; every other value goes to `Integer.parseInt`.
            if (warning_l == "0") {
                showTMLOK(TYPE_L)
            } else {
                showTMLWarning(TYPE_L, Integer.parseInt(warning_l))
            }
        }

        // 过阈值数值 min
        val temperMin = intent.getStringExtra("t1")
        // Each threshold is copied only when present, so a missing extra keeps the earlier value,
        // which starts as null.
        if (temperMin != null) {
            this.t1 = temperMin
        }
        // 过阈值数值 max
        val temperMax = intent.getStringExtra("t2")
        if (temperMax != null) {
            this.t2 = temperMax
        }
        // 过阈值数值 min
        val moistureMin = intent.getStringExtra("m1")
        if (moistureMin != null) {
            this.m1 = moistureMin
        }
        // 过阈值数值 max
        val moistureMax = intent.getStringExtra("m2")
        if (moistureMax != null) {
            this.m2 = moistureMax
        }
        // 过阈值数值 标准值
        val moistureStandard = intent.getStringExtra("m3")
        if (moistureStandard != null) {
            this.m3 = moistureStandard
        }
        // 过阈值数值 范围
        val moistureRange = intent.getStringExtra("m4")
        if (moistureRange != null) {
            this.m4 = moistureRange
        }
        // 过阈值数值 min
        val lightMin = intent.getStringExtra("l1")
        if (lightMin != null) {
            this.l1 = lightMin
        }
        // 过阈值数值 max
        val lightMax = intent.getStringExtra("l2")
        if (lightMax != null) {
            this.l2 = lightMax
        }
        // 过阈值数值 标准值
        val lightStandard = intent.getStringExtra("l3")
        if (lightStandard != null) {
            this.l3 = lightStandard
        }
        // 过阈值数值 范围
        val lightRange = intent.getStringExtra("l4")
        if (lightRange != null) {
            this.l4 = lightRange
        }
    }


    /**
     * 肥力是否过阈，修改界面显示
     */
    private fun fertilizerOKOrWarning(value: Int) {
        // The three checks are tried in order, and at most one indicator change happens per call.
        Log.i(TAG, "fertilizerOKOrWarning: cur value f = " + value)
        // Above the maximum gives code 1 and below the minimum gives code 2. With both bounds
        // unset (0..0), a value of 5 takes this branch as a warning.
        if (value > VALUE_F_MAX) {
            showTMLWarning(TYPE_F, 1)
        } else if (value < VALUE_F_MIN && value >= 0) {
            // A negative value below the minimum skips this branch. With bounds 0..0, a value of
            // -3 also fails the range test, so no indicator changes.
            showTMLWarning(TYPE_F, 2)
        } else if (value in VALUE_F_MIN..VALUE_F_MAX) {
            showTMLOK(TYPE_F)
        }
    }


}
