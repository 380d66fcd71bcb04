/*
 * Shows the WeChat login screen with its radio button already checked. A tap on the login button
 * only shows a toast message. Clicks reach the base class first and are then matched by view id.
 */
package com.example.bottomnavigation.function.loginregister

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

class LoginByWxActivity : ToolBarActivity() {

    var btnLoginByWx: Button? = null
    var btnRadio: RadioButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_login_by_wx)
        super.onCreate(savedInstanceState)
        initViewAndEvent()

//       加上这句话，进入这个界面就选中了单选框
        btnRadio = getView<RadioButton>(R.id.btn_radio)
        btnRadio?.isChecked = true
    }

    fun initViewAndEvent() {
        btnLoginByWx = getView<Button>(R.id.btn_login_by_wx)
        btnLoginByWx?.setOnClickListener(this)
    }

    fun loginByWx() {
        Toast.makeText(this, "调用第三方微信验证的库", Toast.LENGTH_SHORT).show()
    }

    /**
     * Unlike ChooseLoginModeActivity, the base class handles the click before this screen's own
     * handling.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when(v.id) {
            R.id.btn_login_by_wx -> loginByWx()
        }
    }
}
