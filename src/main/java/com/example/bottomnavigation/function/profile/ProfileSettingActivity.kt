/*
 * A settings screen that shows the app version and cache size, turns push notices on or off
 * through the server, clears the cache, shows an about dialog, logs the user out and opens related
 * screens. onCreate fills the labels, then registers the activity itself as the click listener for
 * the switch and each row, and onClick sends each view id to one private handler. The notice state
 * lives in GlobalValues.bNoticeSwitch: switchNotice works out the requested value from it, and
 * setGTSwitch flips it only after the server answers retVal "1". Logging out clears the shared
 * preferences and the GlobalValues login fields, then messages the three main fragments.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.RegAgreement
import com.example.bottomnavigation.function.loginregister.UserProtocol
import com.example.bottomnavigation.function.main.DashboardFragment
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.ProfileFragment
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

class ProfileSettingActivity : ToolBarActivity(){

    /***************************************************************************************
    Purpose     :实现Activity继承后调用的初始化数据函数
    Operations  : onCreate
     ***************************************************************************************/
    override fun onCreate(savedInstanceState : Bundle?) {

        setContentView(R.layout.activity_profile_setting)
        super.onCreate(savedInstanceState)

        setTitle("设置")

        // initData must run first, because it installs the checked-change listener that restyles
        // the switch; the setChecked(true) in initViewAndEvent then also gets the s_true style.
        initData()
        initViewAndEvent()
    }

    /***************************************************************************************
     Purpose     :获取App版本信息
     Operations  : getVersionName
     ***************************************************************************************/
    private fun getVersionName(): String {
        val packageManager = getPackageManager()
        // Reads versionName from this package's own PackageInfo; flags 0 asks for no extra data.
        val packageInfo = packageManager.getPackageInfo(getPackageName(), 0)

        return packageInfo.versionName
    }

    /***************************************************************************************
     Purpose     :初始化数据
     Operations  : initData
     ***************************************************************************************/
    private fun initData() {

        var tvUpgrade = findViewById<TextView>(R.id.text_upgrade)
        tvUpgrade.setText("V" + getVersionName())
        // Shows the cache size in whole megabytes. Every entry found by walking cacheDir adds its
        // length, and integer division by 1048576 (1024*1024) truncates, so 3,500,000 bytes shows
        // as "3M" and anything under 1 MB shows as "0M".
        findViewById<TextView>(R.id.text_clear_cache).setText("" + cacheDir.walk().sumBy { it.length().toInt() } / 1048576 + "M")


        var switchNotice = this.findViewById<Switch>(R.id.switch_notice)
        // The switch starts with the unchecked style, and the listener below swaps between s_true
        // and s_false whenever the checked state changes, including the setChecked calls made in
        // code.
        switchNotice.setSwitchTextAppearance(this, R.style.s_false)
        switchNotice.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

            override fun onCheckedChanged(buttonView: CompoundButton, isChecked : Boolean) {
                if (isChecked) {
                    findViewById<Switch>(R.id.switch_notice).setSwitchTextAppearance(this@ProfileSettingActivity, R.style.s_true);
                } else {
                    findViewById<Switch>(R.id.switch_notice).setSwitchTextAppearance(this@ProfileSettingActivity, R.style.s_false);
                }
            }
        });
    }

    /***************************************************************************************
     Purpose     :初始化控件，添加事件，设置控件状态
     Operations  : initViewAndEvent
     ***************************************************************************************/
    private fun initViewAndEvent(){

        // Besides the checked-change listener, taps on the switch also reach onClick; a
        // CompoundButton toggles itself locally before its click listener runs, so the switch has
        // already moved when switchNotice asks the server.
        findViewById<Switch>(R.id.switch_notice).setOnClickListener(this)
        // The switch is checked only when the stored flag is exactly the string "1". Any other
        // value leaves it unchecked. The flag is the user's receivePush the server last reported.
        GlobalValues.UserInfo?.receivePush?.let { GlobalValues.bNoticeSwitch = it }
        if (GlobalValues.bNoticeSwitch == "1"){
            findViewById<Switch>(R.id.switch_notice).setChecked(true)
        }

        findViewById<LinearLayout>(R.id.line_binding_info).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.line_clear_cache).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_upgrade_version).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_change_user_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_user_protocol_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_user_protocol_2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.line_safe_center).setOnClickListener(this)

        //退出按钮状态
        if (! GlobalValues.bHasLogined){
            findViewById<TextView>(R.id.tv_exit).setEnabled(false)
            findViewById<TextView>(R.id.tv_exit).setTextColor(Color.GRAY)
        }


        //禁用绑定资料和切换用户
        findViewById<TextView>(R.id.tv_change_user_login).setEnabled(false)
        findViewById<LinearLayout>(R.id.line_binding_info).setEnabled(false)
    }

    /***************************************************************************************
     Purpose     : NoticeSwitch点击事件
     Operations  : switchNotice
     ***************************************************************************************/
    private fun switchNotice(){

        // The new value is the opposite of the stored flag, not of the switch's checked state: a
        // flag of "1" sends "0", and any other value sends "1".
        var notice = "0"
        if (GlobalValues.bNoticeSwitch == "1"){
            notice = "0"
        }else{
            notice = "1"
        }
        setGTSwitch(notice)
    }


    /***************************************************************************************
     Purpose     : 调用SetGTSwitch接口设置通知开关
     Operations  : setGTSwitch
     ***************************************************************************************/
    private fun setGTSwitch(switchValue : String){

        try {
            // Posts a URL-encoded key=value body to the shared mobile.ashx endpoint. The try block
            // covers only building and queuing the request, because the response lambda runs
            // later, outside it.
            Fuel.post("https://app.example/mobile.ashx")
                    .body("operationCode=SetGTSwitch" +
                            "&userId="      + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken="   + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&switchValue="   + URLEncoder.encode(switchValue, "UTF-8")
                    )
                    .response { request, response, result ->
                        if (response.statusCode == 200) {
                            // The body is parsed as JSON and retVal is read as a string; "1" means
                            // success, and any other value is handled as an error code.
                            val retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {

                                    // On success the flag and the switch are flipped together from
                                    // the old flag, so they match what switchNotice sent: an old
                                    // flag of "1" gives an unchecked switch and "0", anything else
                                    // gives a checked switch and "1".
                                    if (GlobalValues.bNoticeSwitch == "1") {
                                        findViewById<Switch>(R.id.switch_notice).setChecked(false)
                                        GlobalValues.bNoticeSwitch = "0"
                                    } else {
                                        findViewById<Switch>(R.id.switch_notice).setChecked(true)
                                        GlobalValues.bNoticeSwitch = "1"
                                    }

                                }
                                else -> {
                                    // errMsg is read from the same body, and handleErrMsg receives
                                    // the retVal code plus the message, prefixed with a method
                                    // name taken from the current stack trace.
                                    val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this);
                                }
                            }
                        } else {
                            // A status other than 200 leaves the flag unchanged and is reported
                            // through showResponseMsg.
                            GlobalValues.showResponseMsg(response, this);
                        }
                    }
        }
        catch (e : Exception) {
            var msg = e.message
            Log.e("Exception", "error msg = " + msg)
        }
    }

    /***************************************************************************************
     Purpose     : 个人资料点击事件
     Operations  : personalInfo
     ***************************************************************************************/
    private fun personalInfo(){
        val toast = Toast.makeText(this, "personal Info", Toast.LENGTH_SHORT)
        toast.show()

        val i = Intent(this, ProfileSettingPersonalInfo::class.java)
        startActivity(i)
    }


    /***************************************************************************************
     Purpose     : 关于我们点击事件
     Operations  : aboutUs
     ***************************************************************************************/
    private fun aboutUs(){

        // The version shown here comes from the software_version string resource, not from the
        // package versionName used in initData, so the two labels can differ.
        val strAbout = "\n"  + "项目名称：花将" +
                "\n" + "当前版本：" + getString(R.string.software_version) +
                "\n" + "公司名称：示例公司" +
                "\n" + "版本授权：示例公司"

        val aboutDialog = android.support.v7.app.AlertDialog.Builder(this@ProfileSettingActivity)
        aboutDialog.setTitle("关于我们")
        aboutDialog.setMessage(strAbout)
        // The dialog cannot be cancelled, so only the 确定 button closes it; its listener does
        // nothing beyond the dialog's own dismiss on click.
        aboutDialog.setCancelable(false)
        aboutDialog.setNegativeButton("确定"){ _ : DialogInterface, _ : Int ->}
        aboutDialog.show()
    }

    /***************************************************************************************
     Purpose     : 清理缓存点击事件
     Operations  : clearCache
     ***************************************************************************************/
    private fun clearCache(){

        var cache_dialog = CPDialog(this)
        cache_dialog.setMessage("确定清除缓存?")
        cache_dialog.setCancelable(false)
        // In this dialog the positive slot carries the cancel label and no listener, while the
        // deletion is attached to the negative button labelled 确认.
        cache_dialog.setPositiveButton("取消", null)
        cache_dialog.setNegativeButton("确认",  object : View.OnClickListener {
            override  fun onClick(view : View) {
                // Deletes every child of cacheDir recursively but keeps the directory itself;
                // listFiles() returns null on an I/O error, which the safe call turns into no
                // deletion. The label below is then set to "0M" without measuring again.
                cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                //更新缓存显示文字
                findViewById<TextView>(R.id.text_clear_cache).setText("0M")
            }
        }).show()
    }

    /***************************************************************************************
     Purpose     : 更新版本点击事件
     Operations  : upgrade
     ***************************************************************************************/
    private fun upgrade(){
        val i = Intent(this@ProfileSettingActivity, CheckVersionUpgradeActivity::class.java)
        startActivity(i)
    }

    /***************************************************************************************
   Purpose     : 退出按钮点击事件
   Operations  : exit
    ***************************************************************************************/
    private fun exit(){

        // The exit flag is set before the login check, so it is set even when no user is logged
        // in.
        GlobalValues.bIsExitOperation = true
        //用户没登录则提示
        if (! GlobalValues.bHasLogined){
            ToastShow.showToastDlg("用户还没登陆", this)
        }else {
            //清除当前用户登录状态
            val sdfLoginToken = getSharedPreferences("loginToken", MODE_PRIVATE)
            // The login values are overwritten with empty strings rather than removed, and
            // commit() writes them synchronously before the globals are cleared.
            val editor = sdfLoginToken.edit()
            editor.putString("userId", "")
            editor.putString("userToken", "")
            editor.putString("gwIdFromHardware", "")
            editor.putString("isPushIdOK", "")
            editor.commit()

            // The in-memory login fields in GlobalValues are cleared to match the stored
            // preferences.
            GlobalValues.userLoginId = ""
            GlobalValues.userLoginToken = ""
            GlobalValues.bHasLogined = false
            GlobalValues.gwIdFromHardware = ""

            // The refresh messages go out after the globals are cleared; the intent that started
            // this activity is then returned with RESULT_OK, and the screen finishes.
            sendUpdateMsg()
            setResult(Activity.RESULT_OK, getIntent())
            finish()
        }
    }

    // 通知首页、花坛、我的 刷新UI (as the login does)
    private fun sendUpdateMsg(){
        // Each handler is read from its fragment class and may be null, in which case the safe
        // call skips it; every handler that is present gets an empty message with what = 1.
        HomeFragment.mHomeMsgHandler?.sendEmptyMessage(1)
        DashboardFragment.mDashboardMsgHandler?.sendEmptyMessage(1)
        ProfileFragment.mProfileMsgHandler?.sendEmptyMessage(1)
    }


    /***************************************************************************************
   Purpose     : 绑定资料点击事件
   Operations  : bindingUserInfo
    ***************************************************************************************/
    private fun bindingUserInfo(){
        val i = Intent(this, BindingUserInfoActivity::class.java)
        startActivity(i)
    }

    /***************************************************************************************
     Purpose     : 切换用户点击事件
     Operations  : changeUserLogin
     ***************************************************************************************/
    private fun changeUserLogin(){
        val toast = Toast.makeText(this, "change user login", Toast.LENGTH_SHORT)
        toast.show()

        val i = Intent(activity, ProfilePostActivity::class.java)
        startActivity(i)
    }

    /***************************************************************************************
     Purpose     : 用户注册协议点击事件
     Operations  : userProtocol1
     ***************************************************************************************/
    private fun userProtocol1(){
        val i = Intent(activity, UserProtocol::class.java)
        startActivity(i)
    }
    private fun userProtocol2(){
        val i = Intent(activity, RegAgreement::class.java)
        startActivity(i)
    }

    /***************************************************************************************
     Purpose     : 安全中心点击事件
     Operations  : safeCenter
     ***************************************************************************************/
    private fun safeCenter(){
        var i = Intent(activity, Logoff1Activity::class.java)
        startActivity(i)
    }

    override fun onClick(v:View) {
        // super.onClick(v) runs before the dispatch for every click; ids not listed below do
        // nothing here.
        super.onClick(v)

        when (v.id) {
            R.id.switch_notice          -> switchNotice()
            R.id.line_binding_info      -> bindingUserInfo()
            R.id.line_clear_cache       -> clearCache()
            R.id.line_upgrade_version   -> upgrade()
            R.id.line_about_us          -> aboutUs()
            R.id.tv_change_user_login   -> changeUserLogin()
            R.id.tv_exit                -> exit()
            R.id.line_user_protocol_1   -> userProtocol1()
            R.id.line_user_protocol_2   -> userProtocol2()
            R.id.line_safe_center       -> safeCenter()
        }
    }
}
