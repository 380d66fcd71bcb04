/*
 * Shows a tip screen before a sensor is added. The back icon closes it, and the next-step button
 * opens DeviceInAGatewayActivity with an add_sensor_type extra of 1. Both views send taps to this
 * activity's onClick, which handles them first and then passes the view on to the base class.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity

class AddSensorTipMsgActivity : ToolBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_sensor_tip_msg)
        super.onCreate(savedInstanceState)
        DeleteActivityApplication.addActivity(this)

        findViewById<Button>(R.id.btn_next_step).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

    }

    override fun onClick(v: View) {

        when(v.id) {
            R.id.iv_back -> finish()
            R.id.btn_next_step -> {
                val intent = Intent(this, DeviceInAGatewayActivity::class.java)
                // The key and the value 1 are fixed here, and this screen sends no other extras.
                intent.putExtra("add_sensor_type", 1)
                startActivity(intent)
            }
        }
        super.onClick(v)
    }
}
