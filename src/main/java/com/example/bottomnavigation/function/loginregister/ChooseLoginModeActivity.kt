/*
 * Lets the user pick phone or WeChat login and agree to the terms, then opens the chosen login
 * screen. Tapping a login icon records the mode and enables the agreement checkbox. Tapping the
 * checkbox records whether it is ticked. The button opens the matching activity only when a mode
 * is set and the box is ticked. Every click goes through onClick, which hands it on to the base
 * class afterwards.
 */
package com.example.bottomnavigation.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.ToolBarActivity

/**
 * 选择登录模式界面
 */
class ChooseLoginModeActivity : ToolBarActivity() {

    var btnModePhoneOrWx: Button? = null

    var imgPhone: ImageView? = null
    var imgWx: ImageView? = null

    var checkBox: CheckBox? = null

    //    1为手机号登录，2为微信登录
    var phoneOrWxMode = 0

    //    0为未打勾，1为打勾
    var checkboxEnabled = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_choose_login_mode)
        super.onCreate(savedInstanceState)

        initViewAndEvent()
    }

    fun initViewAndEvent() {
        imgPhone = getView<ImageView>(R.id.img_login_phone)
        imgPhone?.setOnClickListener(this)
        imgWx = getView<ImageView>(R.id.img_login_wx)
        imgWx?.setOnClickListener(this)

        btnModePhoneOrWx = getView<Button>(R.id.btn_login_mode_phone_or_wx)
        btnModePhoneOrWx?.setOnClickListener(this)

        checkBox = getView<CheckBox>(R.id.login_mode_checkbox)
        checkBox?.setOnClickListener(this)
        // The box stays disabled until a mode is chosen, so the terms cannot be ticked first.
        checkBox?.isEnabled = false
    }

    private fun clickCheckBox() {
        // Reads isChecked after the click has already toggled it, so the flag follows the box's
        // current state.
        checkboxEnabled = if (checkBox!!.isChecked) 1 else 0
    }

    private fun jumpPhoneOrWxActivity() {
        println("mode: $phoneOrWxMode, checked: $checkboxEnabled")
        if (phoneOrWxMode == 0) {
            Toast.makeText(this, "请先选择登录模式", Toast.LENGTH_SHORT).show()
            return
        }
        if (checkboxEnabled == 0) {
            Toast.makeText(this, "请勾选同意协议", Toast.LENGTH_SHORT).show()
            return
        }

        // The early returns mean checkboxEnabled is always 1 here, so only the mode decides which
        // screen opens.
        if (phoneOrWxMode == 1 && checkboxEnabled == 1) {
            startActivity(Intent(this, LoginByMobileActivity::class.java))
        } else if (phoneOrWxMode == 2 && checkboxEnabled == 1) {
            startActivity(Intent(this, LoginByWxActivity::class.java))
        }
    }

    private fun setPhoneOrWxMode(v: View) {
        // Any id other than the phone icon counts as WeChat, since onClick only passes the two
        // icon views.
        phoneOrWxMode = if (v.id == R.id.img_login_phone) 1 else 2
        checkBox?.isEnabled = true
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_login_phone -> setPhoneOrWxMode(v)
            R.id.img_login_wx -> setPhoneOrWxMode(v)
            R.id.btn_login_mode_phone_or_wx -> jumpPhoneOrWxActivity()
            R.id.login_mode_checkbox -> clickCheckBox()
            else -> {
            }
        }
        // The base class gets every click after this screen's own handling.
        super.onClick(v)
    }
}
