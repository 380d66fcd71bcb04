package com.example.bottomnavigation.function.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.UserInfoBean
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.loginregister.ChooseLoginModeActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetUserInfoParam
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_profile.*

/**
 * The "me" tab. Logged out, its header leads to the login; logged in, it shows the user's name
 * and signature (GetUserInfo). A login elsewhere refreshes it through mProfileMsgHandler (what=1).
 */
class ProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        line_profile_header.setOnClickListener(this)
        mProfileMsgHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 1) loadUserInfo()
            true
        }
        loadUserInfo()
    }

    private fun showLoggedOut() {
        tv_user_name.text = getString(R.string.profile_login_now)
        tv_user_signature.text = getString(R.string.profile_login_tip)
    }

    private fun loadUserInfo() {
        if (view == null) return
        if (!GlobalValues.bHasLogined) {
            showLoggedOut()
            return
        }
        HttpRequest.httpGet(activity!!, GetUserInfoParam(), object : ResponseCallBack {
            override fun onSuccess(response: String) {
                if (view == null) return
                val info = Gson().fromJson(response, UserInfoBean::class.java) ?: return
                GlobalValues.UserInfo = info
                tv_user_name.text = info.userName
                tv_user_signature.text = info.userSignature
            }

            override fun onFail(code: Int, errorMessage: String) {
                if (view == null) return
                if (code == 2 && errorMessage == getString(R.string.user_login_expired)) askToLoginAgain()
                else GlobalValues.handleErrMsg(code.toString(), "loadUserInfo:$errorMessage", activity!!)
            }
        })
    }

    /** The server refused the token (a login on another device): log in again. */
    private fun askToLoginAgain() {
        GlobalValues.bHasLogined = false
        GlobalValues.userLoginToken = ""
        GlobalValues.UserInfo = null
        showLoggedOut()
        val dialog = AlertDialog.Builder(context!!)
        dialog.setMessage(getString(R.string.user_login_other_device))
        dialog.setCancelable(false)
        dialog.setPositiveButton("确定") { _, _ ->
            startActivityForResult(Intent(activity, LoginByMobileActivity::class.java), GlobalValues.USER_LOGIN)
        }
        dialog.setNegativeButton("取消", CancelLoginDialogListener)
        dialog.show()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.line_profile_header && !GlobalValues.bHasLogined) {
            startActivityForResult(Intent(activity, ChooseLoginModeActivity::class.java), GlobalValues.USER_LOGIN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GlobalValues.USER_LOGIN && resultCode == Activity.RESULT_OK) loadUserInfo()
    }

    override fun onDestroyView() {
        mProfileMsgHandler = null
        super.onDestroyView()
    }

    companion object {
        var mProfileMsgHandler: Handler? = null
    }
}
