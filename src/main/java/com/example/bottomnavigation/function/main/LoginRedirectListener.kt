/*
 * Handles the confirm button of the expired-login dialog by opening the mobile login screen from
 * the fragment that PlantListResponseHandler holds.
 */
package com.example.bottomnavigation.function.main

import android.content.DialogInterface
import android.content.Intent

import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity

class LoginRedirectListener(private val parent: PlantListResponseHandler) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent(parent.fragment.activity, LoginByMobileActivity::class.java)
        // The login screen's result returns to that fragment's onActivityResult with request code
        // GlobalValues.USER_LOGIN.
        parent.fragment.startActivityForResult(intent, GlobalValues.USER_LOGIN)
    }
}
