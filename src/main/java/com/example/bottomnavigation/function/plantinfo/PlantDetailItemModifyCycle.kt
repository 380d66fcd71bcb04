/*
 * Lets the user edit a plant's watering and fertilizing cycle, up to 180, and send each value to
 * the server. onCreate sizes the header image, then initData fills the image, title and both
 * fields from intent extras. Typing in a field only warns about values over 180. Pressing the
 * matching label runs setWaterCycle or setFertilizerCycle, which validate again and post a
 * form-encoded request with the stored login id, token and plantID. On a retVal of "1", they
 * notify HomeFragment's handler.
 */
package com.example.bottomnavigation.function.plantinfo

import android.os.Build
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.HomeFragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

import kotlin.text.Charsets

class PlantDetailItemModifyCycle : ToolBarActivity() {

    /**
     * Filled once in initData. It stays empty when the plant_id extra is missing, and is then sent
     * as an empty plantId.
     */
    private var plantID: String = ""
    private var plantName: String = ""
    private var plantIcon: String = ""
    private var waterCycle: String = ""
    private var fertilizerCycle: String = ""
    private var hasReadyModifyCycle: Int = 0
    private val TAG = "ModifyCycle"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_detail_item_modify_cycle)
        super.onCreate(savedInstanceState)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val width = display.width
        // Gives the image a 4:3 shape from the screen width minus 40 pixels. For a width of 1080,
        // the height is (1080 - 40) * 3 / 4 = 780.
        findViewById<ImageView>(R.id.iv_plant_image).layoutParams.height = (width - 40) * 3 / 4
        // Moves the included view to the end of its parent's drawing order, so the resized image
        // cannot cover it.
        findViewById<View>(R.id.include).bringToFront()
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        findViewById<TextView>(R.id.tv_water_cycle).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_fertilizer_cycle).setOnClickListener(this)
        //开启窗口硬件加速
        if (Build.VERSION.SDK_INT >= 28) {
            // The same flag is passed as both value and mask, which turns hardware acceleration on
            // for this window, only when the SDK is 28 or newer.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        findViewById<EditText>(R.id.et_water_cycle_value).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) return
                // The digits are parsed as an Int. Text too long for an Int is treated as over
                // the limit.
                val currentValue = editable.toString().toIntOrNull() ?: Int.MAX_VALUE
                // Only a toast is shown and the text is kept, so the later check in setWaterCycle
                // still decides. For "181", or a digit string longer than an Int, the warning
                // appears.
                if (currentValue > 180) {
                    Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT).show()
                }
                Log.v(TAG, "current input water cycle value: $currentValue")
            }
        })
        findViewById<EditText>(R.id.et_fertilizer_cycle_value).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) return
                // Same rule as the water field: non-numeric or oversized text becomes
                // Int.MAX_VALUE and triggers the warning, while a negative number such as "-5"
                // does not.
                val currentValue = editable.toString().toIntOrNull() ?: Int.MAX_VALUE
                if (currentValue > 180) {
                    Toast.makeText(this@PlantDetailItemModifyCycle, "请输入不大于180的值", Toast.LENGTH_SHORT).show()
                }
                Log.v(TAG, "current input fertilizer cycle value: $currentValue")
            }
        })
    }

    private fun initData() {
        // Each extra may be missing. A missing extra leaves its field empty, and the checks
        // below skip the view update when an extra is absent.
        plantID = intent.getStringExtra("plant_id") ?: ""
        plantIcon = intent.getStringExtra("plant_icon") ?: ""
        if(plantIcon.isNotEmpty())
            // Glide loads the image asynchronously into the header, with the icon value placed in
            // the URL's id parameter.
            Glide.with(this).load("http://app.plantapp.example/image.aspx?id=${plantIcon}").into(findViewById<ImageView>(R.id.iv_plant_image))
        plantName = intent.getStringExtra("plant_name") ?: ""
        if(plantName.isNotEmpty())
            title = "${plantName}"
        waterCycle = intent.getStringExtra("water_cycle") ?: ""
        if(waterCycle.isNotEmpty())
            // Setting the text fires the TextWatcher above, so a passed-in value over 180 shows
            // the warning as soon as the screen opens.
            findViewById<EditText>(R.id.et_water_cycle_value).text = Editable.Factory.getInstance().
                newEditable(waterCycle)
        fertilizerCycle = intent.getStringExtra("fertilizer_cycle") ?: ""
        if(fertilizerCycle.isNotEmpty())
            findViewById<EditText>(R.id.et_fertilizer_cycle_value).text = Editable.Factory.getInstance().
                newEditable(fertilizerCycle)
    }

    private fun setWaterCycle() {
        // The text is trimmed first, so a field holding only spaces counts as empty.
        val modifiedWaterCycle =
            findViewById<EditText>(R.id.et_water_cycle_value).text.trim().toString()
        // Rejects empty input and a bare "0". Values such as "05" pass this check and are left to
        // the next one.
        if(modifiedWaterCycle.isNullOrEmpty() || modifiedWaterCycle == "0") {
            Toast.makeText(this, "周期值不能为空或0", Toast.LENGTH_SHORT).show()
            return
        }
        if(GlobalValues.checkFirstCharIsZero(modifiedWaterCycle)) {
            Toast.makeText(this, "输入值第一位不为0", Toast.LENGTH_SHORT).show()
            return
        }
        // Only a return value of -2 from checkInputValue blocks sending, with the over-180 toast.
        // Any other result lets the request go ahead.
        if(GlobalValues.checkInputValue(modifiedWaterCycle) == -2) {
            Toast.makeText(this, "请输入不大于180的值", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            // Each form field is URL-encoded with UTF-8, so characters like & or = in the id,
            // token or value cannot split the body. The try only covers building and starting the
            // request.
            Fuel.post("https://app.plantapp.example/mobile.ashx")
                .body(
                    "operationCode=SetWaterCycle&" +
                            "userId=${
                                URLEncoder.encode(
                                    GlobalValues.userLoginId, "UTF-8"
                                )
                            }&" +
                            "userToken=${
                                URLEncoder.encode(
                                    GlobalValues.userLoginToken, "UTF-8"
                                )
                            }&" +
                            "plantId=${URLEncoder.encode(plantID, "UTF-8")}&" +
                            "waterCycleValue=${URLEncoder.encode(modifiedWaterCycle, "UTF-8")}"
                )
                .response {
                        // This lambda runs when the reply arrives, after the try has been left.
                        // Inside it, this is still the activity, which the error helpers receive
                        // as context.
                        _, response, result ->
                    if(response.statusCode == 200) {
                        // The body is parsed as a JSON object, and its retVal string picks the
                        // branch: "1" means saved, and anything else is passed with errMsg to the
                        // shared error handler.
                        val returnVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                        when(returnVal) {
                            "1" -> {
                                setMsgToHomeFragment()
                            }
                            else -> {
                                val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                // The message is prefixed with the method name at index 2 of the
                                // current thread's stack trace, followed by a colon.
                                GlobalValues.handleErrMsg(returnVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                            }
                        }
                    }
                    else {
                        // Any status other than 200 skips JSON parsing and lets
                        // GlobalValues.showResponseMsg report the response.
                        GlobalValues.showResponseMsg(response, this)
                    }
                }
        } catch (throwable: Exception) {
            throwable.message
        }
    }

    /**
     * Mirrors setWaterCycle step for step. Only the field read, the operationCode and the form key
     * for the value differ.
     */
    private fun setFertilizerCycle() {
        val modifiedFertilizerCycle =
            findViewById<EditText>(R.id.et_fertilizer_cycle_value).text.trim().toString()
        if(modifiedFertilizerCycle.isNullOrEmpty() || modifiedFertilizerCycle == "0") {
            Toast.makeText(this, "周期值不能为空或0", Toast.LENGTH_SHORT).show()
            return
        }
        if(GlobalValues.checkFirstCharIsZero(modifiedFertilizerCycle)) {
            Toast.makeText(this, "输入值第一位不为0", Toast.LENGTH_SHORT).show()
            return
        }
        val checkVal =  GlobalValues.checkInputValue(modifiedFertilizerCycle)
        if(checkVal == -2) {
            Toast.makeText(this, "请输入不大于180的值", Toast.LENGTH_SHORT).show()
            return
        }
        try {
            Fuel.post("https://app.plantapp.example/mobile.ashx")
                .body(
                    "operationCode=SetFertilizerCycle&" +
                            "userId=${
                                URLEncoder.encode(
                                    GlobalValues.userLoginId, "UTF-8"
                                )
                            }&" +
                            "userToken=${
                                URLEncoder.encode(
                                    GlobalValues.userLoginToken, "UTF-8"
                                )
                            }&" +
                            "plantId=${URLEncoder.encode(plantID, "UTF-8")}&" +
                            "fertilizerCycleValue=${URLEncoder.encode(modifiedFertilizerCycle, "UTF-8")}"
                )
                .response {
                        _, response, result ->
                    if(response.statusCode == 200) {
                        val returnVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                        when(returnVal) {
                            "1" -> {
                                setMsgToHomeFragment()
                            }
                            else -> {
                                val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(returnVal, "${Thread.currentThread().stackTrace[2].methodName}:${errMsg}", this)
                            }
                        }
                    }
                    else {
                        GlobalValues.showResponseMsg(response, this)
                    }
                }
        } catch (throwable: Exception) {
            throwable.message
        }
    }

    private fun setMsgToHomeFragment() {
        Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show()
        // A new Message is created on each call, because a Message already handed to a Handler
        // cannot be queued again.
        val message = Message()
        // what = 1 is the code HomeFragment's handler receives after a successful save.
        message.what = 1
        // The toast shows even when no handler is registered. In that case ?. skips sending, and
        // the message is dropped.
        HomeFragment.mHomeMsgHandler?.apply {
            sendMessage(message)
        }
    }

    /**
     * Only the two cycle labels are handled here. The base class gets every click afterwards, once
     * any save request has been started.
     */
    override fun onClick(v: View) {
        when(v.id) {
            R.id.tv_water_cycle -> {
                setWaterCycle()
            }
            R.id.tv_fertilizer_cycle -> {
                setFertilizerCycle()
            }
        }
        super.onClick(v)
    }
}
