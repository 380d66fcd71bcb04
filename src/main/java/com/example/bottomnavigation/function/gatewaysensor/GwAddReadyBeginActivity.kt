/*
 * Entry screen of the flow that adds a flower box (gateway), titled 添加花盒. It wires the ready
 * button and the back icon to onClick, which first lets the base class see the tap and then either
 * finishes this screen or starts GwAddStep1Activity. The activity is registered with
 * DeleteActivityApplication once its views are set up.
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

/**
 * fun:添加网关 准备开始页面
 */

class GwAddReadyBeginActivity : ToolBarActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_add_ready_begin)
        super.onCreate(savedInstanceState)
        title = "添加花盒"
        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)
    }

    fun initViewAndEvent() {
        findViewById<Button>(R.id.btn_ready_add_gateway).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    /**
     * Starts step 1 without finishing this screen, so pressing back in step 1 returns here.
     */
    fun readyAddGateway() {
        val intent = Intent(this,GwAddStep1Activity::class.java)
        startActivity(intent)

    }

    override fun onClick(v: View) {

        super.onClick(v)
        when(v.id) {
            R.id.iv_back -> finish()
            R.id.btn_ready_add_gateway -> {readyAddGateway()}
        }
    }

}
