/*
 * Shows another user's name, avatar and signature, taken from intent extras, plus a follow button
 * whose state lives only in this activity. Each click on the button flips its label, text colour
 * and the shown follow count between followed and not followed. Nothing is sent to a server by
 * this code.
 */
package com.example.bottomnavigation.function.profile

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity
import kotlinx.android.synthetic.main.activity_profile_fans_detail.*

class ProfileFansDetailActivity : ToolBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_fans_detail)
        super.onCreate(savedInstanceState)
        setTitle("用户个人信息")
        initViewAndEvent()
        initData()
    }

    private fun initViewAndEvent() {
        text_focus.setOnClickListener(this)
    }

    private fun initData() {
        val user_name = intent.getStringExtra("user_name")
        // Each extra is optional, and a missing one leaves the layout's default content in place.
        if (user_name != null) {
            tv_user_name.text = user_name
        }
        val user_icon = intent.getStringExtra("user_icon")
        if (user_icon != null) {
            // The extra is used as the image id in the URL, requested at 100 by 100.
            val icon_url = "http://images.example/image.aspx?id="+user_icon+"&width=100&height=100"
            Glide.with(context!!).load(icon_url).into(iv_user_head_image)
        }
        val user_signature = intent.getStringExtra("user_signature")
        if (user_signature != null) {
            tv_user_signature.text = user_signature
        }
    }

    // True means the next click follows: it sets 已关注, black text and count 1, then false. The
    // click after that restores 关注, red text and count 0.
    private var bPressed = true
    private fun focusOper() {
        if (bPressed) {
            text_focus.text = "已关注"
            text_focus.setTextColor(Color.BLACK)
            text_focus_count.text = "关注数 1"
            bPressed = false
        } else {
            text_focus.text = "关注"
            text_focus.setTextColor(Color.RED)
            text_focus_count.text = "关注数 0"
            bPressed = true
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.text_focus -> {
                focusOper()
            }
        }
    }
    
}
