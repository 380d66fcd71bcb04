/*
 * Runs a phone-number login screen with two modes switched by bUpdatePsw: plain login with number
 * and password, and password reset, where the password field holds an SMS check code and the
 * confirm field holds the new password. Every click goes through onClick to a handler that checks
 * the number with checkPhoneNum, posts a form-encoded request with Fuel, and branches on the JSON
 * "retVal", where "1" means success and anything else goes to GlobalValues.handleErrMsg. A
 * successful login flows into handleAfterLoginSuccess, which stores the id and token in
 * GlobalValues and in the "loginToken" preferences, reports the push client id, fetches gateway
 * ids and tells the three main fragments to refresh. onGetBackpassword and showLoginUI flip the
 * widgets and the flag together, so the two must stay in step.
 */
package com.example.bottomnavigation.function.loginregister

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.UserExitOperationEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DashboardFragment
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.ProfileFragment
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetPushFactionParam
import com.example.bottomnavigation.utils.ToastShow
import com.example.pushmodule.PushUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.white.countdownbutton.CountDownButton
import java.net.URLEncoder
import java.util.regex.Pattern
import org.json.JSONObject

class LoginByMobileActivity : ToolBarActivity(), View.OnClickListener {
    private val TAG = "LoginByMobileActivity"

    /**
     * Created and registered in onCreate; wxLogin uses it, so it must not run before onCreate.
     */
    lateinit var apiWx : IWXAPI
    var progress: ProgressDialog? = null
    /**
     * False means login mode and true means password-reset mode; it decides what btn_login and the
     * Back key do, and it is set by onGetBackpassword and cleared by showLoginUI and by a
     * successful loginUpdatePsw.
     */
    var bUpdatePsw = false
    /**
     * Tracks whether the confirm-password field currently shows plain text; only showPassword
     * flips it.
     */
    private var isShowPwd: Boolean = false



    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is inflated before super.onCreate, so its views already exist when the base
        // class's onCreate runs.
        setContentView(R.layout.activity_login_by_mobile)
        super.onCreate(savedInstanceState)
        // When the caller passes "exit_system" as true, the close button is hidden; without the
        // extra the default is false and the button stays.
        val bIsProgram = intent.getBooleanExtra("exit_system", false)
        if (bIsProgram == true) {
            var btn_close: LinearLayout = findViewById(R.id.btn_close_activaty)
            btn_close.setVisibility(View.GONE)
        }
        initViewAndEvent()
        intent.getStringExtra("userPhoneNum")?.let { findViewById<EditText>(R.id.edit_phone_num).setText(it) } // 注册后带来的号码

        // The same APPID is used to create and to register the API object, which wxLogin later
        // uses to send the auth request.
        apiWx = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        apiWx.registerApp(GlobalValues.APPID)
    }

    /**
     * Matches the whole trimmed string, so spaces or a leading "+86" make it fail. Example:
     * "13812345678" gives prefix "13" plus "8" for 13[0-9], then "12345678" for the eight digits,
     * so true; "15412345678" is false because 15[^4] rejects a third digit of 4.
     */
    fun checkPhoneNum(num: String): Boolean {   //号码检查
        val pattern = Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$")

        val matcher = pattern.matcher(num)
        if (!matcher.matches()) {

            return false
        }

        return true
    }

    /**
     * Posts a UserExitOperationEvent first when GlobalValues.bIsExitOperation is set, then sends
     * what=1 to each fragment handler that is not null. Each handler gets its own Message because
     * one Message object cannot be queued twice while it is still in use.
     */
    private fun sendUpdateMsg() {
        if (GlobalValues.bIsExitOperation == true) {
            post(UserExitOperationEvent())
        }

        // 通知首页、能量、我的 刷新UI
        val home_msg = Message()
        home_msg.what = 1
        if (HomeFragment.mHomeMsgHandler != null) {
            HomeFragment.mHomeMsgHandler!!.sendMessage(home_msg)
        }

        val dashboard_msg = Message()
        dashboard_msg.what = 1
        if (DashboardFragment.mDashboardMsgHandler != null) {
            DashboardFragment.mDashboardMsgHandler!!.sendMessage(dashboard_msg)
        }

        val profile_msg = Message()
        profile_msg.what = 1
        if (ProfileFragment.mProfileMsgHandler != null) {
            ProfileFragment.mProfileMsgHandler!!.sendMessage(profile_msg)
        }
    }

    /**
     * Order matters: the globals are set first, because getGwIDAndSave reads
     * GlobalValues.userLoginId and userLoginToken to build its request. The activity itself is
     * finished only inside sendPushId's callbacks.
     */
    fun handleAfterLoginSuccess(id: String, token: String, noticeSwitch: String) {
        GlobalValues.userLoginId = id
        GlobalValues.userLoginToken = token

        GlobalValues.bHasLogined = true
        // The flag is kept as the string "1", and the same string is written to preferences below.
        GlobalValues.isFirstUserLogin = "1"
        val spLogin: SharedPreferences =
            this.getSharedPreferences("loginToken",  Context.MODE_PRIVATE) // 默认缺省模式
        val edLogin = spLogin.edit()
        edLogin.putString("userId", id)
        edLogin.putString("userToken", token)
        edLogin.putString("isFirstUserLogin", GlobalValues.isFirstUserLogin)

        // commit writes to disk synchronously, so the id and token are stored before any of the
        // network work below begins.
        edLogin.commit()

        sendPushId()
        getGwIDAndSave()

        sendUpdateMsg()

        // Returns RESULT_OK with the launching intent to whatever started this screen for a
        // result.
        setResult(RESULT_OK, getIntent())
    }
    /**
     * Sends PushUtils.registerId and registerType to the server. The callback records "isPushIdOK"
     * as "1" or "0" in the same "loginToken" preferences and finishes the activity in both cases,
     * so a failed push report never keeps the user on this screen.
     */
    private fun sendPushId() {
        var param =
            SetPushFactionParam()
        param.clientid= PushUtils.registerId
        param.faction =PushUtils.registerType
        HttpRequest.httpGet(this, param,
            object : ResponseCallBack {
                override fun onSuccess(json: String) {
                    Log.e("jzySendPushSuc", json)
                    val spLogin: SharedPreferences =
                        this@LoginByMobileActivity.getSharedPreferences(
                            "loginToken",  Context.MODE_PRIVATE
                        ) // 默认缺省模式
                    val edLogin = spLogin.edit()
                    edLogin.putString("isPushIdOK", "1") // 推送id 发送成功
                    edLogin.commit()

                    finish()
                }

                override fun onFail(errno: Int, errstring: String) {
                    Log.e("jzySendPushFail", errstring)
                    val spLogin: SharedPreferences =
                        this@LoginByMobileActivity.getSharedPreferences(
                            "loginToken",  Context.MODE_PRIVATE
                        ) // 默认缺省模式
                    val edLogin = spLogin.edit()
                    edLogin.putString("isPushIdOK", "0") // 推送id 发送失败
                    edLogin.commit()

                    finish()
                }
            })
    }

    /**
     * Asks the server for the user's gateways with the stored id and token. On retVal "1" it
     * stores the gateway ids in GlobalValues, then writes gwIdFromHardware to preferences; any
     * other retVal goes to handleErrMsg, and a non-200 status only shows a toast with the code and
     * message.
     */
    fun getGwIDAndSave()
    {
        try
        {
            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=GetGwInfo&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")
                    + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")).response { request, response, result ->

                if (response.statusCode != 200) {
                    Toast.makeText(this@LoginByMobileActivity, "${response.statusCode}(${response.responseMessage})", Toast.LENGTH_SHORT).show()
                } else {

                    // retVal is read before branching, and the whole body is decoded again in each
                    // branch below.
                    val retVal =  Json(String(response.data)).obj().getString("retVal")

                    when (retVal) {

                        "1" ->
                        {
                            // "resultMsg" holds a JSON array encoded as a string, so it is pulled
                            // out with org.json and then parsed a second time with fastjson.
                            var s = String( response.data)
                            val resultMsg = (JSONObject(s)).getString("resultMsg")
                            val jsonArray = JSON.parseArray(resultMsg)
                            if (jsonArray != null && jsonArray.size > 0)
                            {

                                val len = jsonArray.size
                                // Every element overwrites the same two globals, so the last
                                // gateway wins. Example: for [{A1,A2},{B1,B2}] the globals end up
                                // as B1 and B2.
                                for (i in 0 until len)
                                {
                                    val everyDayData = jsonArray.get(i).toString()


                                    val showVerD = JSONObject(everyDayData)
                                    val gwServerId = showVerD.getString("gwServerId")
                                    GlobalValues.gwIdFromServer = gwServerId

                                    val hardwareId = showVerD.getString("gwHardwareId")
                                    GlobalValues.gwIdFromHardware = hardwareId
                                }
                            }
                            // Runs even when the array is null or empty, and then saves whatever
                            // gwIdFromHardware already held.
                            val spLogin: SharedPreferences = this.getSharedPreferences("loginToken",  Context.MODE_PRIVATE) // 默认缺省模式
                            val edLogin = spLogin.edit()
                            edLogin.putString("gwIdFromHardware", GlobalValues.gwIdFromHardware)
                            edLogin.commit()
                        }
                        else ->
                        {
                            val errMsg =   Json(String( response.data)).obj().getString("errMsg")

                            // Takes the method name of frame 2 of the current thread's stack and
                            // prefixes it to the server's errMsg, giving text such as
                            // "name:errMsg" for handleErrMsg.
                            val str = Thread.currentThread().stackTrace[2]
                            GlobalValues.handleErrMsg(retVal, "" + str.methodName + ":" + errMsg, this@LoginByMobileActivity)
                        }
                    }
                }
            }
        }
        catch (e: Exception)
        {
            e.message
        }
    }

    /**
     * Sends the number, the password, GlobalValues.GTClientid and phoneType "1", all URL-encoded.
     * On retVal "1", resultMsg is a nested JSON string holding id and token, which go to
     * handleAfterLoginSuccess with an empty noticeSwitch; otherwise errMsg is shown in a dialog
     * and also passed to handleErrMsg.
     */
    private fun loginDirectly(phoneNum: String, pwd: String) {
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body(
                "operationCode=UserPhoneLogin&userRegPhoneNum=" + URLEncoder.encode(
                    phoneNum,
                    "UTF-8"
                ) +
                        "&userRegPsw=" + URLEncoder.encode(pwd, "UTF-8") +
                        "&clientId=" + URLEncoder.encode(GlobalValues.GTClientid, "UTF-8")+
                        "&phoneType=" + URLEncoder.encode("1", "UTF-8")   //电话登录phoneType 为 1
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this@LoginByMobileActivity)
                } else {

                    val retVal = Json(String(response.data)).obj().getString("retVal")

                    when (retVal) {

                        "1" -> {
                            val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
                            // The nested resultMsg string is parsed again for each field it
                            // supplies.
                            val userId = Json(resultMsg).obj().getString("id")
                            val userToken = Json(resultMsg).obj().getString("token")
                            handleAfterLoginSuccess(userId, userToken, "")
                        }
                        else -> {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")

                            ToastShow.showToastDlg(errMsg, this@LoginByMobileActivity)

                            val str = Thread.currentThread().stackTrace[2]
                            GlobalValues.handleErrMsg(
                                retVal,
                                "" + str.methodName + ":" + errMsg,
                                this@LoginByMobileActivity
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
            Log.e(TAG,"loginDirectly(),error msg = "+ e.message)
        }
    }


    /**
     * Posts the new password and the SMS check code for the number. On retVal "1" it shows a
     * toast, clears bUpdatePsw, and turns the password field back into a masked "密码" entry. It
     * also hides the check-code button and the reset rows, so the next btn_login click logs in.
     */
    private fun loginUpdatePsw(phoneNum: String, pwd: String,checkCode:String) {
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body(
                "operationCode=UserUpdatePsw&userRegPhoneNum=" + URLEncoder.encode(
                    phoneNum,
                    "UTF-8"
                ) +
                        "&userUpdatePsw=" + URLEncoder.encode(pwd, "UTF-8")+
                        "&checkCode=" + URLEncoder.encode(checkCode, "UTF-8")
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this@LoginByMobileActivity)

                } else {

                    val retVal = Json(String(response.data)).obj().getString("retVal")

                    when (retVal) {

                        "1" -> {

                            Toast.makeText(this@LoginByMobileActivity, "密码更新成功", Toast.LENGTH_SHORT).show()
                            bUpdatePsw = false
                            findViewById<EditText>(R.id.edit_password).setHint(Editable.Factory.getInstance().newEditable("密码"))
                            findViewById<EditText>(R.id.edit_password).setText(Editable.Factory.getInstance().newEditable(""))
                            findViewById<EditText>(R.id.edit_password).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                            findViewById<CountDownButton>(R.id.btn_get_check_code).setVisibility(View.INVISIBLE)
                            findViewById<LinearLayout>(R.id.line_new_psw).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.line1).setVisibility(View.GONE)
                            findViewById<LinearLayout>(R.id.line2).setVisibility(View.GONE)
                            findViewById<Button>(R.id.btn_login).setText("登录")
                        }
                        else -> {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")


                            val str = Thread.currentThread().stackTrace[2]
                            GlobalValues.handleErrMsg(
                                retVal,
                                "" + str.methodName + ":" + errMsg,
                                this@LoginByMobileActivity
                            )

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }


    /**
     * In reset mode, onGetBackpassword has turned edit_password into the check-code field and
     * edit_confirm_psw holds the new password. That is why loginUpdatePsw receives confirmPsw as
     * the password and pwd as the check code. Example: code "123456" typed in the first field and
     * "abc" in the second send userUpdatePsw=abc&checkCode=123456.
     */
    private fun onByMobileLogin()
    {   //点击 登录：检查号码格式后，直接登录，或确认修改密码（由 bUpdatePsw 区分）
        var editPhoneNum: EditText = findViewById(R.id.edit_phone_num)
        var phoneNum: String = editPhoneNum.getText().toString()
        phoneNum = phoneNum.trim()
        var editPassword: EditText = findViewById(R.id.edit_password)
        var pwd: String = editPassword.getText().toString()
        pwd = pwd.trim()

        var editConfirmPsw: EditText = findViewById(R.id.edit_confirm_psw)
        var confirmPsw: String = editConfirmPsw.getText().toString()
        confirmPsw = confirmPsw.trim()


        // A bad number stops both modes before any request is sent.
        if (!checkPhoneNum(phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this@LoginByMobileActivity)
            return
        }

        if (!bUpdatePsw) {
            loginDirectly(phoneNum, pwd)
        } else {  //修改密码
            loginUpdatePsw(phoneNum, confirmPsw,pwd)
        }
    }

    private fun onByMobileReg() {
        println("-------------reg------------------")
        startActivity(Intent(this, RegByMobileActivity::class.java))
    }

    /**
     * On API 28 and above the window gets hardware acceleration. Then this activity becomes the
     * click listener for each view that onClick routes by id.
     */
    private fun initViewAndEvent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            this.window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }

        findViewById<Button>(R.id.btn_login).setOnClickListener(this)

        findViewById<Button>(R.id.text_reg).setOnClickListener(this)
        findViewById<CountDownButton>(R.id.btn_get_check_code).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_get_back_pwd).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_psw_eye).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_login_by_wechat).setOnClickListener(this)
    }

    /**
     * Switches to reset mode. The password field is cleared, relabelled for the check code, and
     * set to a phone keypad. The new-password row and the check-code button appear, while
     * registration, the forgot-password link and the login tip and mode rows are hidden. Setting
     * bUpdatePsw makes btn_login submit the reset and makes Back return to login instead of
     * closing.
     */
    private fun onGetBackpassword() {
        findViewById<EditText>(R.id.edit_password).setHint(
            Editable.Factory.getInstance().newEditable("校验码")
        )
        findViewById<EditText>(R.id.edit_password).setText(
            Editable.Factory.getInstance().newEditable("")
        )
        // TYPE_CLASS_PHONE gives a numeric keypad and, with no password variation, the code is
        // shown unmasked.
        findViewById<EditText>(R.id.edit_password).setInputType(InputType.TYPE_CLASS_PHONE)   //屏蔽 密码输入

        bUpdatePsw = true
        this.findViewById<View>(R.id.include).visibility = View.VISIBLE
        title = "忘记密码"


        findViewById<LinearLayout>(R.id.line_new_psw).setVisibility(View.VISIBLE)

        findViewById<Button>(R.id.text_reg).setVisibility(View.INVISIBLE)
        findViewById<LinearLayout>(R.id.line2).setVisibility(View.VISIBLE)
        findViewById<CountDownButton>(R.id.btn_get_check_code).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_get_back_pwd).setVisibility(View.INVISIBLE)
        findViewById<Button>(R.id.btn_login).setText("完成")

        findViewById<LinearLayout>(R.id.line_login_tip).setVisibility(View.INVISIBLE)
        findViewById<LinearLayout>(R.id.line_login_mode).setVisibility(View.INVISIBLE)
    }

    /**
     * Undoes onGetBackpassword widget by widget and clears bUpdatePsw; a view changed in one of
     * the two methods should be restored in the other.
     */
    private fun showLoginUI() {   //模式 返回 ，到初始登录 ui
        findViewById<EditText>(R.id.edit_password).setHint(
            Editable.Factory.getInstance().newEditable("密码")
        )
        findViewById<EditText>(R.id.edit_password).setText(
            Editable.Factory.getInstance().newEditable("")
        )
        findViewById<EditText>(R.id.edit_password).setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)

        bUpdatePsw = false

        this.findViewById<View>(R.id.include).visibility = View.INVISIBLE

        findViewById<LinearLayout>(R.id.line_new_psw).setVisibility(View.GONE)

        findViewById<Button>(R.id.text_reg).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.line2).setVisibility(View.INVISIBLE)
        findViewById<CountDownButton>(R.id.btn_get_check_code).setVisibility(View.INVISIBLE)
        findViewById<TextView>(R.id.tv_get_back_pwd).setVisibility(View.VISIBLE)
        findViewById<Button>(R.id.btn_login).setText("登录")

        findViewById<LinearLayout>(R.id.line_login_tip).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.line_login_mode).setVisibility(View.VISIBLE)
    }


    /**
     * Checks the number, starts the button countdown, and asks the server to send a check code. On
     * retVal "1" nothing more happens and the countdown keeps running. Otherwise the countdown is
     * removed, so the user can ask again at once, and errMsg is both logged through handleErrMsg
     * and shown in a dialog.
     */
    private fun getCheckCode() {
        var editPhoneNum: EditText = findViewById(R.id.edit_phone_num)
        var phoneNum: String = editPhoneNum.getText().toString()
        phoneNum = phoneNum.trim()

        if (!checkPhoneNum(phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this@LoginByMobileActivity)
            return
        }
        // The countdown starts before the request, so the button is blocked while the request is
        // in flight.
        findViewById<CountDownButton>(R.id.btn_get_check_code).setEnableCountDown(true)
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body(
                "operationCode=UserGetbackPsw&userRegPhoneNum=" + URLEncoder.encode(
                    phoneNum,
                    "UTF-8"
                )
            ).response { _, response, _ ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this@LoginByMobileActivity)

                } else {

                    val retVal = Json(String(response.data)).obj().getString("retVal")

                    when (retVal) {

                        "1" -> {
                            //获取校验码 成功

                        }
                        else -> {
                            val errMsg = Json(String(response.data)).obj().getString("errMsg")
                            val str = Thread.currentThread().stackTrace[2]
                            GlobalValues.handleErrMsg(
                                retVal,
                                "" + str.methodName + ":" + errMsg,
                                this@LoginByMobileActivity
                            )

                            findViewById<CountDownButton>(R.id.btn_get_check_code).removeCountDown()
                            ToastShow.showToastDlg(errMsg, this@LoginByMobileActivity)

                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Toggles masking on edit_confirm_psw, the new-password field, not on edit_password. The eye
     * icon is switched in the same branch, so it always matches isShowPwd.
     */
    private fun showPassword() {
        if (!isShowPwd) {
            isShowPwd = true
            findViewById<EditText>(R.id.edit_confirm_psw).transformationMethod =
                HideReturnsTransformationMethod.getInstance() //显示密码
            findViewById<ImageView>(R.id.iv_psw_eye)
                .setImageResource(R.drawable.ic_eye_open3)
        } else {
            isShowPwd = false
            findViewById<EditText>(R.id.edit_confirm_psw).transformationMethod =
                PasswordTransformationMethod.getInstance() //隐藏密码
            findViewById<ImageView>(R.id.iv_psw_eye)
                .setImageResource(R.drawable.ic_eye_close3)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Stops with a dialog when the WeChat client is missing. Otherwise it sends a SendAuth request
     * with scope "snsapi_userinfo" and state "app_wechat" and finishes at once, so this screen
     * never waits for the auth answer.
     */
    private fun wxLogin() {
        //判断是否安装微信客户端
        if (!apiWx.isWXAppInstalled)
        {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }

        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "app_wechat"
        apiWx.sendReq(req)
        finish()

    }

    private fun loginByQQ() {

    }

    private fun loginByWeibo() {

    }

    private fun loginByWechat() {

        wxLogin()
    }

    /**
     * Dispatches by view id; ids with no branch fall to the else arm, which only prints.
     */
    override fun onClick(v: View) {
        println("===========================")

        when (v.getId()) {
            R.id.btn_login -> onByMobileLogin()
            R.id.text_reg -> onByMobileReg()
            R.id.btn_get_check_code -> getCheckCode()
            R.id.tv_get_back_pwd -> onGetBackpassword()

            R.id.iv_psw_eye -> showPassword()

            R.id.iv_login_by_wechat -> loginByWechat()
            R.id.iv_login_by_qq -> loginByQQ()
            R.id.iv_login_by_weibo -> loginByWeibo()

            R.id.btn_close_activaty -> showLoginUI()
            else -> {
                println("view.id = " + { v.id })
                println("http://192.168.0.1")
            }
        }
    }

    fun closeAPP()
    {
        val handler = Handler()
        handler.postDelayed(
            Runnable { },
            100
        ) //延时100毫秒
    }

    /**
     * Only the first Back event is handled here, with repeatCount 0; repeats of a held key go to
     * super. In reset mode Back returns to the login layout, and otherwise it finishes the
     * activity. Returning true keeps the default Back handling from also running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.repeatCount == 0) {
            Log.v(TAG, "\n key event( KEYCODE_BACK )\n")

            if (bUpdatePsw)   //修改密码过程
            {
                showLoginUI()
            }
            else
            {
                finish()
                closeAPP()    //延时关闭程序
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
