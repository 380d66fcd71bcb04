/*
 * Lets the user edit a nickname and save it on the server. onCreate puts a finish button in the
 * toolbar's right area, fills the text field from the "user_name" extra, and adds a watcher that
 * enables btn_apply on any edit and warns at 12 characters. Tapping btn_finish goes through
 * onClick to apply, which trims the text and posts it with ModifyUserName. On retVal "1" it hands
 * the new name back to the caller in the "ret_user_name" extra with RESULT_OK.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.URLEncoder

class ProfileSettingModifyUserName : ToolBarActivity(){

    private var btnApply: LinearLayout? = null
    private var mIMM: InputMethodManager? = null
    private val TAG = "modifyUserName"


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_modify_user_name)
        super.onCreate(savedInstanceState)

        setTitle("更改昵称")
        setRightContent(R.layout.right_content_finish)
        // Clicks go to the finish view inside the toolbar's right container, loaded just above by
        // setRightContent; btn_apply in the content layout is only enabled or disabled here and
        // gets no click listener.
        btnApply = getRightContainer()?.findViewById<LinearLayout>(R.id.btn_finish) as LinearLayout
        btnApply?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_apply).setEnabled(false)
        initData()
        initViewAndEvent()
    }

    /***************************************************************************************
    Purpose     :初始化数据
    Operations  : initData
     ***************************************************************************************/
    private fun initData() {

        // The field is filled before initViewAndEvent adds the watcher, so filling it does not
        // enable btn_apply; when the extra is missing, the field keeps its layout text.
        val strUserName = this.getIntent().getStringExtra("user_name")
        if (strUserName!= null){
            findViewById<EditText>(R.id.et_user_name).text = Editable.Factory.getInstance().newEditable(strUserName)
        }

    }

    /***************************************************************************************
     Purpose     :初始化控件，添加事件，设置控件状态
     Operations  : initViewAndEvent
     ***************************************************************************************/
    private fun initViewAndEvent(){
        //将光标置为最后
        findViewById<EditText>(R.id.et_user_name).setSelection(findViewById<EditText>(R.id.et_user_name).text.length)

        //更改“完成”按键状态
        findViewById<EditText>(R.id.et_user_name).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Any change enables btn_apply, even one that puts the original name back.
                findViewById<LinearLayout>(R.id.btn_apply).setEnabled(true)
                // This check only warns: at 12 or more characters a toast appears on each change,
                // and nothing here cuts the text, so a 15-character name still reaches apply().
                if (findViewById<EditText>(R.id.et_user_name).text.toString().length >= 12){
                    Toast.makeText(this@ProfileSettingModifyUserName, "用户长度不多于12字符", Toast.LENGTH_SHORT).show()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /***************************************************************************************
         Purpose     :保存改动内容
         Operations  : apply
         ***************************************************************************************/
    private fun apply(){
        var strUserName:String? = null

        // The trimmed text is what gets checked and sent, so "  Ann " goes out as "Ann" and a
        // field of only spaces is rejected as empty.
        strUserName = findViewById<EditText>(R.id.et_user_name).text.trim().toString()
        if (strUserName.isEmpty()){
            ToastShow.showToastDlg("用户名为空", this)
            return
        }

        try {
            // Same endpoint as the other profile calls; userName is URL-encoded as UTF-8 like the
            // login fields.
            Fuel.post("https://app.example/mobile.ashx")
                    .body("operationCode=ModifyUserName" +
                            "&userId="      + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                            "&userToken="   + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                            "&userName="    + URLEncoder.encode(strUserName, "UTF-8")
                    )
                    .response { request, response, result ->
                        if (response.statusCode == 200) {
                            val retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    // The new name is added to the intent that launched this
                                    // screen, and that same intent is returned, so the caller
                                    // reads it from "ret_user_name"; finish runs only on success,
                                    // so errors leave the screen open.
                                    getIntent().putExtra("ret_user_name", strUserName)
                                    setResult(Activity.RESULT_OK, getIntent())
                                    finish()
                                }
                                else -> {
                                    val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                    // An error is first toasted as errMsg followed by the code in
                                    // parentheses, so retVal "3" shows as "msg(3)", and is then
                                    // also passed to handleErrMsg.
                                    ToastShow.showToastDlg(errMsg + "(" + retVal + ")", this)
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this);
                                }
                            }
                        } else {
                            // A response other than 200 keeps the screen open and is reported
                            // through showResponseMsg.
                            GlobalValues.showResponseMsg(response, this);
                        }
                    }
        }
        catch (e : Exception) {
            var msg = e.message
        }

    }

    override fun onClick(v:View) {
        super.onClick(v)

        when(v.id){
            // Only the toolbar's finish view saves; other ids do nothing here beyond
            // super.onClick(v).
            R.id.btn_finish -> apply()
        }
    }
}
