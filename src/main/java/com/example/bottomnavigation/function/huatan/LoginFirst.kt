package com.example.bottomnavigation.function.huatan

import android.content.Context
import android.content.Intent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity

/**
 * A like, a comment or a follow needs a login: a logged-out reader is sent to the login screen
 * instead (true), as the older post screens do; false when logged in.
 */
fun Context.loginFirst(): Boolean {
    if (GlobalValues.bHasLogined) return false
    startActivity(Intent(this, LoginByMobileActivity::class.java))
    return true
}
