/*
 * Shows the static points-guide layout under a toolbar titled 积分攻略; it loads no data, and its
 * click handler only defers to ToolBarActivity.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.view.View

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

/**
 *
 * @desc 积分攻略页
 *
 */
class HowToGetPointsActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_how_to_get_points)
        super.onCreate(savedInstanceState)

        setTitle("积分攻略")
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }
}
