/*
 * Screen that offers to add a gw (gateway) or a sensor, built on ToolBarActivity and registered
 * with DeleteActivityApplication. The sensor option needs GlobalValues.gwIdFromHardware to be
 * non-empty. When it is empty at creation, getGatewayID posts GetGwInfo with the URL-encoded login
 * id and token. It then copies the reply's gwServerId, gwHardwareId and unbindPlantSensorSize into
 * GlobalValues. The reply arrives asynchronously, so a tap made before it returns still sees the
 * empty value. onClick routes each view id to its action and then calls the base onClick.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import org.json.JSONObject

class AddGwOrSensor : ToolBarActivity() {
    private val TAG="AddGwOrSensor"

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        setContentView(R.layout.activity_add_gw_or_sensor)
        super.onCreate(savedInstanceState)

        findViewById<LinearLayout>(R.id.line_add_gateway).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_add_sensor).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        DeleteActivityApplication.addActivity(this)

        // The server is only asked when no hardware id is cached, so a value from an earlier
        // screen is reused.
        if(GlobalValues.gwIdFromHardware.length==0) getGatewayID()

    }

    /**
     * A non-200 status goes to showResponseMsg and a retVal other than "1" goes to handleErrMsg.
     * Otherwise resultMsg is parsed as an array and each element overwrites the three globals.
     */
    fun getGatewayID()
    {
        try {
            Fuel.post("http://api.service.example/mobile.ashx")
                .body("operationCode=GetGwInfo&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                        return@response
                    }

                    val returnValues = Json(String(response.data)).obj()
                    var retVal = returnValues.getString("retVal")
                    if (retVal != "1") {
                        var errMsg = Json(String(response.data)).obj().getString("errMsg")
                        // The message passed to handleErrMsg gets a method name taken from a frame
                        // of the current thread's stack.
                        val ste = Thread.currentThread().getStackTrace()[2]
                        GlobalValues.handleErrMsg(retVal, ste.getMethodName() + ":" + errMsg, this)
                        return@response
                    } else {    //retval == 1
                        val reValues = JSONObject(String(response.data))
                        val result = JSON.parseArray(reValues.getString("resultMsg"))
                            if (result != null && result.size > 0) {
                            // Every element writes the same globals, so with two entries the
                            // second one's values remain; a null or empty array leaves them
                            // unchanged.
                            for (i in 0 until result.size) {
                                val result_array = JSONObject(result[i].toString())

                                GlobalValues.gwIdFromServer = result_array.getString("gwServerId")
                                GlobalValues.gwIdFromHardware = result_array.getString("gwHardwareId")
                                GlobalValues.unbindPlantSensorSize = result_array.getString("unbindPlantSensorSize")
                            }
                        }
                    }

                }

        } catch (e: Exception) {
            // Only exceptions raised while the request is built land here; the response lambda
            // runs later, outside this try.
            val err = e.message

        }
    }

    /**
     * Blocks the sensor flow with a toast dialog until a hardware id is known.
     */
    private fun addSensor()
    {
        if(GlobalValues.gwIdFromHardware.length==0) {
            Log.v(TAG, "gateway id = " + GlobalValues.gwIdFromHardware)
            ToastShow.showToastDlg("请先添加花盒", this)
            return
        }

        val intent= Intent(this, AddSensorTipMsgActivity::class.java)
        startActivity(intent)
    }

    private fun addGateway()
    {
        val intent= Intent(this, GwAddReadyBeginActivity::class.java)
        startActivity(intent)
    }
    /**
     * super.onClick runs after every branch, including after finish() for the back icon.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.line_add_sensor -> addSensor()
            R.id.line_add_gateway -> addGateway()

            R.id.iv_back -> finish()
        }
        super.onClick(v)
    }
}
