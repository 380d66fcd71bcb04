/*
 * Shows the exchange-records screen titled 兑换记录, setting its layout before super.onCreate so the
 * base toolbar setup sees it.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.view.View
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

class PointsExchangeActivity : ToolBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_points_exchange)
        super.onCreate(savedInstanceState)
        setTitle("兑换记录")
    }

    override fun onClick(v: View) {
        // No ids are handled here; every click goes straight to ToolBarActivity.
        super.onClick(v)
    }
}
