/*
 * First step of account logoff: shows the security-center layout, registers itself with
 * DeleteActivityApplication, and opens Logoff2Activity when the log-off row is tapped.
 */
package com.example.bottomnavigation.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication

/**
 *
 * @desc 注销第一步
 *
 */
class Logoff1Activity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_logoff1)
        super.onCreate(savedInstanceState)

        setTitle("安全中心")

        // The activity itself is the listener, so taps reach the onClick override below.
        findViewById<LinearLayout>(R.id.line_log_off).setOnClickListener(this)

        DeleteActivityApplication.addActivity(this);
    }

    override fun onClick(v: View) {
        // Base handling runs first, then the log-off row is matched by id.
        super.onClick(v)

        when (v.id) {
            R.id.line_log_off -> {
                val intent = Intent(this, Logoff2Activity::class.java)
                startActivity(intent)
            }
        }
    }
}
