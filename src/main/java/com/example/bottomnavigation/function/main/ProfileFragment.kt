package com.example.bottomnavigation.function.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.bottomnavigation.R
import com.example.bottomnavigation.bean.UserInfoBean
import com.example.bottomnavigation.event.OperateFansEvent
import com.example.bottomnavigation.event.OperateFocusEvent
import com.example.bottomnavigation.event.UserExitOperationEvent
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.loginregister.ChooseLoginModeActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.profile.ConstellationAct
import com.example.bottomnavigation.function.profile.HelpFeedBackAct
import com.example.bottomnavigation.function.profile.MyDeviceAct
import com.example.bottomnavigation.function.profile.ProfileDynamic
import com.example.bottomnavigation.function.profile.ProfileFansActivity
import com.example.bottomnavigation.function.profile.ProfileFavActivity
import com.example.bottomnavigation.function.profile.ProfileFoucsActivity
import com.example.bottomnavigation.function.profile.ProfileMessageAct
import com.example.bottomnavigation.function.profile.ProfilePointsActivity
import com.example.bottomnavigation.function.profile.ProfileQuestion
import com.example.bottomnavigation.function.profile.ProfileSettingActivity
import com.example.bottomnavigation.function.profile.ProfileSettingPersonalInfo
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.GetUserInfoParam
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_profile.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The "me" tab. Logged out, its header leads to the login; logged in, it shows the user's avatar,
 * name, signature and counts (GetUserInfo) and the message red dot (the unread counts), and its
 * header opens the personal info. Its rows open every screen of the me area; those that are the
 * user's own ask for a login first. A login elsewhere refreshes it through mProfileMsgHandler
 * (what=1); it refreshes too whenever it comes back into view.
 */
class ProfileFragment : BaseFragment() {
    private var info: UserInfoBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (row in listOf(line_profile_header, line_focus, line_fans, line_dynamic, line_question, line_message,
                line_points, line_fav, line_constellation, line_device, line_help, line_setting))
            row.setOnClickListener(this)
        mProfileMsgHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == 1) loadUserInfo()
            true
        }
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        loadUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) loadUserInfo()
    }

    /** Follows or fans changed on another screen. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowsChanged(event: OperateFocusEvent) = loadUserInfo()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFansChanged(event: OperateFansEvent) = loadUserInfo()

    /** The user logged out in the settings and logged in again: back to the me tab. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserExit(event: UserExitOperationEvent) {
        GlobalValues.bIsExitOperation = false
        activity?.findViewById<BottomNavigationView>(R.id.navigation)?.selectedItemId = R.id.navigation_profile
        loadUserInfo()
    }

    private fun showLoggedOut() {
        info = null
        tv_user_name.text = getString(R.string.profile_login_now)
        tv_user_signature.text = getString(R.string.profile_login_tip)
        iv_user_icon.setImageResource(R.drawable.ic_profile_avatar)
        for (count in listOf(tv_focus_count, tv_fans_count, tv_dynamic_count, tv_question_count)) count.text = "-"
        showRedDot(false)
    }

    private fun showUserInfo(info: UserInfoBean) {
        this.info = info
        tv_user_name.text = info.userName
        tv_user_signature.text = info.userSignature
        tv_focus_count.text = info.userFocusCount
        tv_fans_count.text = info.userFansCount
        tv_dynamic_count.text = info.userDynamicCount
        tv_question_count.text = info.userQuestionCount
        if (!info.userIcon.isNullOrEmpty()) {
            Glide.with(this).load("http://app.example/image.aspx?id=${info.userIcon}&width=100&height=100")
                    .apply(RequestOptions().circleCrop().placeholder(R.drawable.ic_profile_avatar)).into(iv_user_icon)
        }
    }

    private fun showRedDot(show: Boolean) {
        GlobalValues.bIsShowProfileMsgRedDot = show
        iv_message_red_dot.visibility = if (show) View.VISIBLE else View.GONE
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
                showUserInfo(info)
                ProfileMessageAct.loadUnreadCounts(activity!!) { comments, system ->
                    if (view != null) showRedDot(comments + system > 0)
                }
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
        val screen = when (v.id) {
            R.id.line_constellation -> ConstellationAct::class.java
            R.id.line_help -> HelpFeedBackAct::class.java
            R.id.line_setting -> ProfileSettingActivity::class.java
            else -> null
        }
        if (screen != null) {
            startActivity(Intent(activity, screen))
            return
        }
        // The other rows show the user's own things: logged out, they lead to the login.
        if (!GlobalValues.bHasLogined) {
            startActivityForResult(Intent(activity, ChooseLoginModeActivity::class.java), GlobalValues.USER_LOGIN)
            return
        }
        if (v.id == R.id.line_profile_header) {
            val intent = Intent(activity, ProfileSettingPersonalInfo::class.java)
            info?.let {
                intent.putExtra("user_icon", it.userIcon).putExtra("user_name", it.userName)
                        .putExtra("user_signature", it.userSignature)
            }
            startActivityForResult(intent, PERSONAL_INFO)
            return
        }
        startActivity(Intent(activity, when (v.id) {
            R.id.line_focus -> ProfileFoucsActivity::class.java
            R.id.line_fans -> ProfileFansActivity::class.java
            R.id.line_dynamic -> ProfileDynamic::class.java
            R.id.line_question -> ProfileQuestion::class.java
            R.id.line_message -> ProfileMessageAct::class.java
            R.id.line_points -> ProfilePointsActivity::class.java
            R.id.line_fav -> ProfileFavActivity::class.java
            else -> MyDeviceAct::class.java
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && (requestCode == GlobalValues.USER_LOGIN || requestCode == PERSONAL_INFO))
            loadUserInfo()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        mProfileMsgHandler = null
        super.onDestroyView()
    }

    companion object {
        private const val PERSONAL_INFO = 11
        var mProfileMsgHandler: Handler? = null
    }
}
