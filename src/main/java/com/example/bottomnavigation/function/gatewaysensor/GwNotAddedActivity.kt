/*
 * Starting screen for adding a flower box, titled 花将. It places an add control in the toolbar's
 * right area, and tapping it opens GwAddReadyBeginActivity to begin the adding flow.
 */
package com.example.bottomnavigation.function.gatewaysensor

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication

/**
 * fun:添加花盒
 */

class GwNotAddedActivity : ToolBarActivity() {

    var btnApply: LinearLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_gw_not_added)
        super.onCreate(savedInstanceState)
        title = "花将"
        setRightContent(R.layout.right_content_add)
        // setRightContent must already have inflated the right-side layout, and that layout must
        // contain right_container_add as a LinearLayout, or this cast throws.
        btnApply = rightContainer?.findViewById(R.id.right_container_add) as LinearLayout
        btnApply?.setOnClickListener(this)
        initViewAndEvent()
        DeleteActivityApplication.addActivity(this)
    }


    fun initViewAndEvent() {
    }

    //添加网关
    fun apply() {
        val intent = Intent(this, GwAddReadyBeginActivity::class.java)
        startActivity(intent)
    }

    override fun onClick(v: View) {

        super.onClick(v)
        when(v.id) {

            R.id.right_container_add -> { apply() }
        }
    }
}
