/*
 * First step of adding a gateway. It reads the phone's current Wi-Fi connection to prefill the
 * network name, keep the BSSID and show a tip on 5 GHz networks. The next-step button collects the
 * name and password fields and passes them to GwAddStep3Activity as intent extras, together with
 * the detected SSID and BSSID. The eye icon switches password masking on and off through the
 * isShowPwd flag.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.utils.ToastShow

/**
 * fun: 添加网关第一步
 */

class GwAddStep1Activity : ToolBarActivity() {

    private val TAG = "GwAddStep1Activity"
    /**
     * Holds the detected SSID with its quotes removed and stays empty when no connection info is
     * available. It is sent separately from the name field, which the user may edit.
     */
    private var ssid = ""
    private var pwd = ""
    private var bssid = ""
    /**
     * Starts as true, so the first tap on the eye icon masks the password and each later tap flips
     * it.
     */
    private var isShowPwd = true


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_add_step1)
        super.onCreate(savedInstanceState)
        title = "添加花盒 1/2"

        initData()
        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)
    }

    //获取手机连接网络的ssid
    private fun initData() {

        try {
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo

            // Without connection info the method stops early, leaving ssid and the name field
            // empty and skipping the 5 GHz check.
            if (wifiInfo == null) {
                bssid = ""
                return
            }

            bssid = wifiInfo.bssid
            Log.i(TAG, "wifiInfo ==>> $wifiInfo, SSID ==>> ${wifiInfo.ssid}, bssid=$bssid")
            if (wifiInfo.ssid != "") {
                ssid = wifiInfo.ssid
                // Android reports this placeholder when the SSID cannot be read. The user is asked
                // to connect to Wi-Fi, and the frequency check is skipped.
                if (ssid == "<unknown ssid>") {
                    ToastShow.showToastDlg("手机请先连接WIFI", this)
                    return
                }

                // WifiInfo returns a UTF-8 SSID wrapped in double quotes, so "Home" becomes Home
                // here before it fills the name field.
                if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length - 1)
                }//if

                findViewById<EditText>(R.id.add_gw_edit_name).setText(Editable.Factory.getInstance().newEditable(ssid))
            }//if

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 5GHz 频段时显示提示
                val frequency = wifiInfo.frequency
                // Frequency is in MHz. A channel at 5180 falls inside 4901..5899 and shows the
                // tip, while 2437 (2.4 GHz) leaves the tip hidden.
                if (4901 <= frequency && 5899 >= frequency)
                    findViewById<LinearLayout>(R.id.line_tip_message).visibility = View.VISIBLE
            }

        } catch (e: Exception) {
            // Any failure while reading Wi-Fi state is only logged, so the screen still opens with
            // whatever fields were filled before the error.
            Log.e(TAG, "initData: ${e.printStackTrace()}")
        }//try-catch
    }

    fun initViewAndEvent() {
        findViewById<Button>(R.id.add_gw_btn_step1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_psw_eye).setOnClickListener(this)
    }

    //点击下一步
    private fun nextStep() {
        val name = findViewById<EditText>(R.id.add_gw_edit_name).text.toString()
        pwd = findViewById<EditText>(R.id.add_gw_edit_pwd).text.toString()

        //判断WIFI名字是否为空
        if (name.length == 0) {
            Toast.makeText(this, "WIFI名字为空", Toast.LENGTH_SHORT).show()
            return
        }//if

        val intent = Intent(this, GwAddStep3Activity::class.java)
        // wifi_ssid_edit_not carries the detected SSID and wifi_ssid_edit carries the possibly
        // edited name, so the next screen receives both.
        intent.putExtra("wifi_ssid_edit_not", ssid)
        intent.putExtra("wifi_ssid_edit", name)
        intent.putExtra("wifi_pwd_edit", pwd)
        intent.putExtra("wifi_bssid", bssid)
        startActivity(intent)
    }

    override fun onClick(v: View) {

        super.onClick(v)
        when(v.id) {
            R.id.iv_back -> finish()
            R.id.add_gw_btn_step1 -> {nextStep()}
            R.id.iv_psw_eye -> {showPassword()}
        }
    }

    private fun showPassword() {
        //首先isShowPwd is True
        if (!isShowPwd) {
            isShowPwd = true
            findViewById<EditText>(R.id.add_gw_edit_pwd).setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            findViewById<ImageView>(R.id.iv_psw_eye).setImageResource(R.drawable.ic_eye_open3)
        } else {
            isShowPwd = false
            findViewById<EditText>(R.id.add_gw_edit_pwd).setTransformationMethod(PasswordTransformationMethod.getInstance())
            findViewById<ImageView>(R.id.iv_psw_eye).setImageResource(R.drawable.ic_eye_close3)
        }
    }
}
