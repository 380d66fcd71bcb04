package com.example.bottomnavigation.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import kotlinx.android.synthetic.main.activity_profile_post.*

/**
 * Switching the user (设置 → 切换账号): shows who is logged in and opens the login, where another
 * account's login replaces the current one.
 */
class ProfilePostActivity : ToolBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_post)
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.profile_switch_user))
        btnLoginOther.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        val name = GlobalValues.UserInfo?.userName
        tvCurrentUser.text = if (GlobalValues.bHasLogined) getString(R.string.profile_current_user, name ?: GlobalValues.userLoginId)
        else getString(R.string.profile_no_user)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.btnLoginOther) {
            startActivity(Intent(this, LoginByMobileActivity::class.java))
            finish()
        }
    }
}
