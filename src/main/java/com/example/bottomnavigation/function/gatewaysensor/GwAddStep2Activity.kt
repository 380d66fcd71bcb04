/*
 * Intermediate step that receives an SSID and a password under the keys SSID and PWD. It forwards
 * them unchanged to GwAddStep3Activity under wifi_ssid_edit and wifi_pwd_edit. Only the next-step
 * button is wired to onClick, and no detected-SSID or BSSID extras are sent.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication

/**
 * fun: 添加网关第二步
 */

class GwAddStep2Activity : ToolBarActivity() {

    var ssid = ""

    var pwd = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_add_step2)
        super.onCreate(savedInstanceState)
        title = "添加花盒 2/3"

        initData()
        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)
    }


    private fun initData() {
        // A missing extra leaves the field at its empty default instead of null, so the forwarded
        // extras are always strings.
        intent.getStringExtra("SSID")?.let {
            ssid = it
        }
        intent.getStringExtra("PWD")?.let {
            pwd = it
        }
    }

    fun initViewAndEvent() {
        findViewById<Button>(R.id.add_gw_btn_step2).setOnClickListener(this)
    }

    //下一步
    fun nextStep2() {
        val intent = Intent(this, GwAddStep3Activity::class.java)
        intent.putExtra("wifi_ssid_edit", ssid)
        intent.putExtra("wifi_pwd_edit", pwd)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.add_gw_btn_step2 -> { nextStep2() }
        }
    }
}
