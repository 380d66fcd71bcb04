/*
 * Registers a new account by phone number. The user first asks the server for a verification code,
 * then submits the phone number, code and password, and on success is sent to the login screen
 * with the number. All taps on the screen arrive at onClick, which picks the handler by view id.
 * Both requests are form-encoded POSTs to the same endpoint, told apart by operationCode. Both
 * read the JSON reply's retVal, treat "1" as success, and otherwise show errMsg and pass it to
 * GlobalValues.handleErrMsg.
 */
package com.example.bottomnavigation.function.loginregister

import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import kotlinx.android.synthetic.main.activity_reg_by_mobile.*
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.regex.Matcher
import java.util.regex.Pattern

/*利用手机号注册
* */
class RegByMobileActivity : ToolBarActivity() {

    /**
     * Records which icon and transformation showPassword applied last; false means the password is
     * masked.
     */
    private var isShowPwd = false          //是否显示密码
    var validNumFromServer = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_reg_by_mobile)
        super.onCreate(savedInstanceState)
        title = "手机号注册"
        initViewAndEvent()
    }

    fun initViewAndEvent() {
        // Every listener is this activity, so each of these taps reaches onClick.
        btn_create_account.setOnClickListener(this)
        text_had_account.setOnClickListener(this)
        btn_get_valid_num.setOnClickListener(this)
        checkbox.setOnClickListener(this)
        iv_psw_eye.setOnClickListener(this)
        tv_user_protocol_1.setOnClickListener(this)
        tv_user_protocol_2.setOnClickListener(this)

    }
    //按UTF-8进行URL编码
    @Throws(UnsupportedEncodingException::class)
    fun urlEncodeByUtf8(s: String): String {
        // Percent-encodes s as UTF-8 form data; for example, a space becomes "+".
        return URLEncoder.encode(s, "UTF-8")
    }

    //使用自己手机号创建一个新的账号  手机号方式
    private fun regCreateAccount(v: View) {
        val phoneNum: String = findViewById<EditText>(R.id.reg_edit_phone_num).text.toString().trim()
        // Unlike getValidNum, this check has no exception for the "999" number.
        if (!checkPhoneNum(phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this@RegByMobileActivity)
            return
        }
        var checkboxCustom: CheckBox
        checkboxCustom = findViewById(R.id.checkbox)
        // Registration stops here until the agreement box is ticked, and nothing is sent. The
        // box's state is read only at this point.
        if(!checkboxCustom.isChecked){
            ToastShow.showToastDlg("请选择同意", this@RegByMobileActivity)
            return
        }

        val checkCode = edit_check_code.text.toString().trim()
        // Only the confirm-password field is read, and its trimmed text is sent as the password.
        val pwd = edit_confirm_psw.text.toString().trim()

        try {
            // Each value is URL-encoded so that an & or = inside it cannot split the form body.
            // The lambda runs when the server answers.
            Fuel.post("http://app.example/mobile.ashx").body(
                "operationCode=UserPhoneReg&"+"userRegPhoneNum="+
                        URLEncoder.encode(phoneNum, "UTF-8")+"&userRegCheckCode="+
                        URLEncoder.encode(checkCode, "UTF-8")+
                        "&userRegPsw="+URLEncoder.encode(pwd, "UTF-8"))
                .response { request, response, result ->
                    if(response.statusCode!=200){
                        // The body of a non-200 reply is still parsed for errMsg. If it is not
                        // JSON or has no errMsg, the exception is only printed.
                        try {
                            val strJson = response.data.toString(Charsets.UTF_8)
                            val jsonObject = Json(strJson).obj()
                            val errMsg = jsonObject.getString("errMsg")
                            ToastShow.showToastDlg(errMsg,this@RegByMobileActivity.context)
                        } catch (ex: Exception) {
                            println(ex.message)
                        }
                        // This runs whether or not errMsg could be shown above, so every non-200
                        // reply is reported.
                        GlobalValues.showResponseMsg(response, context!!)    //显示错误信息
                    }else{
                        val strJson = response.data.toString(Charsets.UTF_8)
                        val jsonObject = Json(strJson).obj()
                        val retFlag = jsonObject.getString("retVal")
                        // Only retVal "1" counts as a created account; any other value goes to the
                        // error branch.
                        when(retFlag){
                            "1"->{
                                val toast = Toast.makeText(this@RegByMobileActivity,
                                    "注册成功", Toast.LENGTH_SHORT)
                                toast.show()
                                // The shared flag bRegUI2LoginUI is raised before the login screen
                                // starts.
                                GlobalValues.bRegUI2LoginUI = true
                                //跳转到登录页面
                                val intent = Intent(this@RegByMobileActivity, LoginByMobileActivity::class.java)
                                // The registered number is passed to the login screen under the
                                // key "userPhoneNum".
                                intent.putExtra("userPhoneNum",phoneNum)
                                startActivity(intent)
                                // Finishing removes registration from the back stack, so Back from
                                // the login screen does not return here.
                                finish()
                            }
                            else->{
                                val strJson = response.data.toString(Charsets.UTF_8)
                                val jsonObject = Json(strJson).obj()
                                val errMsg = jsonObject.getString("errMsg")
                                ToastShow.showToastDlg(errMsg,this@RegByMobileActivity.context)

                                // The message for handleErrMsg has the form "<method
                                // name>:<errMsg>". The method name is read from index 2 of the
                                // current thread's stack trace.
                                val errMethodName = Thread.currentThread().stackTrace
                                val methodName = errMethodName.get(2).methodName
                                val mErrMsg = methodName+":"+errMsg
                                GlobalValues.handleErrMsg(retFlag, mErrMsg, context!!)
                            }
                        }
                    }
                }
        } catch (ex:Exception) {
            // Exceptions thrown while building or sending the request are only printed, and the
            // user sees no message.
            println(ex.message)
        }
    }
    //点击已有账号，跳到登录页面
    fun hadAAccount(v: View) {
        val intent = Intent(this, LoginByMobileActivity::class.java)
        startActivity(intent) //跳转登录页面
    }
    //检查手机号是否合法
    fun checkPhoneNum(num: String): Boolean {
        // The pattern takes a listed three-digit prefix followed by exactly eight digits; for
        // example, "13812345678" is 138 plus 12345678. The last group is empty, so a bare
        // eight-digit string such as "12345678" also matches.
        var regex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9])|)\\d{8}$"
        val p: Pattern = Pattern.compile(regex)
        val m: Matcher = p.matcher(num)
        return m.matches()
    }

    //注册按钮=获取验证码
    fun getValidNum() {
        //获取手机号
        val phoneNum = reg_edit_phone_num.text.toString().trim()
        //设计一个万能号码999
        if (!checkPhoneNum(phoneNum) && !("999" == phoneNum)) {
            ToastShow.showToastDlg("输入号码格式错误", this@RegByMobileActivity)
            return
        }
        // The button countdown starts before the server replies. It is switched off again only
        // when a 200 reply carries a retVal other than "1".
        btn_get_valid_num.setEnableCountDown(true)
        try {
            Fuel.post("http://app.example/mobile.ashx").body(
                "operationCode=UserPhoneRegGetCheckCode&"+"userRegPhoneNum="+
                        URLEncoder.encode(phoneNum, "UTF-8"))
                .response { request, response, result ->
                    if(response.statusCode!=200){
                        // Non-200 replies go straight to showResponseMsg, and the body is not
                        // parsed.
                        GlobalValues.showResponseMsg(response, this@RegByMobileActivity)
                    }else{
                        val strJson = response.data.toString(Charsets.UTF_8)
                        val jsonObject = Json(strJson).obj()
                        val retFlag = jsonObject.getString("retVal")
                        when (retFlag) {
                            "1" -> {
                                ToastShow.showToastDlg("验证码获取成功",this@RegByMobileActivity)
                            }
                            else -> {
                                // This stops the countdown started before the request, because no
                                // code was issued.
                                btn_get_valid_num.setEnableCountDown(false)
                                val strJson = response.data.toString(Charsets.UTF_8)
                                val jsonObject = Json(strJson).obj()
                                val errMsg = jsonObject.getString("errMsg")
                                ToastShow.showToastDlg(errMsg, this@RegByMobileActivity)

                                val errMethodName = Thread.currentThread().stackTrace
                                val methodName = errMethodName.get(2).methodName
                                val mErrMsg = methodName + ":" + errMsg
                                GlobalValues.handleErrMsg(retFlag, mErrMsg, this@RegByMobileActivity)
                            }
                        }

                    }
                }
        }catch (ex: java.lang.Exception) {
            // Exceptions from building or sending this request end here, and no message is shown.
            ex.message
        }

    }
    //显示密码icon
    private fun showPassword() {
        // Each tap toggles the field. HideReturnsTransformationMethod shows the typed text with
        // the open-eye icon, and PasswordTransformationMethod masks it again with the closed-eye
        // icon.
        if (!isShowPwd) {
            isShowPwd = true
            (findViewById<EditText>(R.id.edit_confirm_psw)).transformationMethod = HideReturnsTransformationMethod.getInstance()
            (findViewById<ImageView>(R.id.iv_psw_eye)).setImageResource(R.drawable.ic_eye_open3)
        } else {
            isShowPwd = false
            (findViewById<EditText>(R.id.edit_confirm_psw)).transformationMethod = PasswordTransformationMethod.getInstance()
            (findViewById<ImageView>(R.id.iv_psw_eye)).setImageResource(R.drawable.ic_eye_close3)
        }
    }

    //我已阅读并同意以下协议
    private fun checkBox() {
    }

    //用户协议
    private fun userProtocol() {
        val intent = Intent(this@RegByMobileActivity, UserProtocol::class.java)
        startActivity(intent)
    }

    //隐私协议
    private fun regAgreement() {
        val intent = Intent(this@RegByMobileActivity, RegAgreement::class.java)
        startActivity(intent)
    }

    //处理点击事件
    override fun onClick(v: View) {
        // Ids not listed fall through the when without action. They still reach super.onClick
        // below.
        when (v.id) {
            R.id.btn_get_valid_num -> { //点击获取验证码按钮
                getValidNum()
            }
            R.id.btn_create_account ->   //点击创建新账号按钮
                regCreateAccount(v)
            R.id.text_had_account ->   //有账号，直接登录text
                hadAAccount(v)
            R.id.iv_psw_eye -> showPassword()    //显示密码
            R.id.checkbox -> checkBox()          //同意并阅读
            R.id.tv_user_protocol_1 -> userProtocol()   //跳转至用户协议
            R.id.tv_user_protocol_2 -> regAgreement()       //跳转至隐私政策
        }
        // The base class's onClick runs after every tap, including the taps handled above.
        super.onClick(v)
    }

}
