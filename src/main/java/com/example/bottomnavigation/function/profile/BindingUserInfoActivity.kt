/*
 * Shows a screen with a phone-number row and a WeChat row; tapping either row shows a long toast
 * for that row, and then the base class's click handler also runs.
 */
package com.example.bottomnavigation.function.profile

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

class BindingUserInfoActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setting the layout before super.onCreate means the base class's onCreate already finds
        // this screen's views.
        setContentView(R.layout.activity_binding_user_info)
        super.onCreate(savedInstanceState)
        title = "账号绑定"
        initData()
        initViewAndEvent()
    }

    private fun initData() {}

    private fun initViewAndEvent() {
        // Both rows use this activity as their listener, and onClick tells them apart by view id.
        findViewById<LinearLayout>(R.id.line_phone_num).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_wechat).setOnClickListener(this)
    }

    private fun bindingUserPhoneNum() {
        Toast.makeText(this, "需要调试绑定手机号码", Toast.LENGTH_LONG).show()
    }

    private fun bindingUserWechat() {
        Toast.makeText(this, "需要调试绑定微信", Toast.LENGTH_LONG).show()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.line_phone_num -> {
                bindingUserPhoneNum()
            }
            R.id.line_wechat -> {
                bindingUserWechat()
            }
        }
        // Runs for every click, including ids not matched above, after any row toast.
        super.onClick(v)
    }

}
