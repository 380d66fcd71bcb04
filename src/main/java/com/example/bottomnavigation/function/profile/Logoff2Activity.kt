/*
 * Shows an account-cancellation confirmation screen, where OK posts a cancellation request and
 * Cancel calls DeleteActivityApplication.clearActivity. The request is a form-encoded POST with
 * the stored user id and token from GlobalValues. A non-200 reply goes to
 * GlobalValues.showResponseMsg. If the JSON reply has retVal "1", the screen shows a toast, clears
 * the registered activities and opens LoginByMobileActivity; any other retVal goes to
 * GlobalValues.handleErrMsg.
 */
package com.example.bottomnavigation.function.profile

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder
import kotlin.text.Charsets

class Logoff2Activity : ToolBarActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout is set before super.onCreate, so it is already in place when
        // ToolBarActivity.onCreate runs.
        setContentView(R.layout.activity_logoff2)
        super.onCreate(savedInstanceState)
        setTitle("注销账号")
        DeleteActivityApplication.addActivity(this) // 使用这样的方法实现activity的集中快速关闭
        // The activity is the listener for both buttons, and onClick tells them apart by view id.
        findViewById<Button>(R.id.btn_OK).setOnClickListener(this)
        findViewById<Button>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_OK -> logoff()
            R.id.btn_cancel -> DeleteActivityApplication.clearActivity()
        }
        // The base class handler runs after the branch, for every clicked view, including ids not
        // matched above.
        super.onClick(v)
    }


    private fun logoff() {
        try {
            // The id and token are URL-encoded so that characters such as & or = inside them
            // cannot split the operationCode/userId/userToken form pairs.
            Fuel.post("https://app.example/mobile.ashx")
                .body("operationCode=UserCancellaction&userId="+ URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")+
                "&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        // The callback returns here, so the body of a non-200 reply is never
                        // parsed as JSON.
                        GlobalValues.showResponseMsg(response, this@Logoff2Activity)
                        return@response
                    }

                    // The UTF-8 body is parsed as a JSON object and retVal is read as a string, so
                    // only the exact text "1" counts as success. For any other value the body is
                    // parsed again to read errMsg, which is prefixed with the method name at index
                    // 2 of the current thread's stack trace.
                    when (val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")) {
                        "1" -> {
                            Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                            DeleteActivityApplication.clearActivity()
                            val intent = Intent(this, LoginByMobileActivity::class.java)
                            startActivityForResult(intent,123)
                        }
                        else -> GlobalValues.handleErrMsg(
                            retVal,
                            "${Thread.currentThread().stackTrace[2].methodName}:${Json(
                                response.data.toString(Charsets.UTF_8)
                            ).obj().getString("errMsg")}",
                            this
                        )
                    }
                }
        } catch (ex: Exception) {
            ex.message
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyCode == KeyEvent.KEYCODE_HOME) {
            return false
        }

        return super.onKeyDown(keyCode, event)
    }


}
