/*
 * Message detail screen that fills its title and content views from the launching intent's "title"
 * and "content" string extras and logs each value it shows.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

/**
 *
 * @desc 消息详情页
 *
 */
class InfoDetailActivity : ToolBarActivity() {
    private val TAG = "InfoDetailActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_info_detail)
        super.onCreate(savedInstanceState)

        setTitle("消息详情")
        initData()
    }


    /**
     * Each extra is checked separately; when one is absent, its TextView keeps what the layout
     * defines and nothing is logged for it.
     */
    private fun initData() {
        Log.i(TAG, "enter into initData()")
        // These keys must match the ones the caller puts in the intent.
        val title = intent.getStringExtra("title")
        if (title != null) {
            val tv_title = findViewById<TextView>(R.id.tv_title)
            tv_title.text = title
            Log.i(TAG, "title:$title")
        }
        val content = intent.getStringExtra("content")
        if (content != null) {
            val tv_content = findViewById<TextView>(R.id.tv_content)
            tv_content.text = content
            Log.i(TAG, "content:$content")

        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
    }
}
