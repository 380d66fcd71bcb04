/*
 * Collects a text message and posts it as a form-encoded request to a server endpoint, in one of
 * two modes chosen by the launching intent's "feedback_type" extra. onCreate sets the layout, then
 * initData picks the mode and adjusts the texts, then initViewAndEvent routes clicks to onClick.
 * feedbackCommit checks the text, sends it with the logged-in user's id and token from
 * GlobalValues, and on success shows a toast and closes the screen. mFeedbackType is the shared
 * state that changes both the length check and the success message.
 */
package com.example.bottomnavigation.function.profile

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.SystemTools
import java.net.URLEncoder
import kotlin.text.Charsets

class ProfileFeedbackActivity : ToolBarActivity() {

    /**
     * "0" is ordinary feedback; it becomes "1" only when the intent extra is exactly "1", so a
     * missing or other value keeps "0".
     */
    private var mFeedbackType: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_feedback)
        super.onCreate(savedInstanceState)
        title = "意见反馈"

        // Both init steps call findViewById, so they must run after setContentView.
        initData()
        initViewAndEvent()
    }

    private fun initData() {
        val strFeedbackType = intent.getStringExtra("feedback_type")
        if (strFeedbackType != null && strFeedbackType == "1") {
            mFeedbackType = strFeedbackType
            title = "语录征集"
            val edit = findViewById<EditText>(R.id.edit_feedback_content)
            edit.hint = "请输入你想让花儿说的话，有可能会被系统选中让花儿说给大家听"
            val btnCommit = findViewById<Button>(R.id.btn_feedback_commit)
            btnCommit.text = "提交"
        }
    }

    private fun initViewAndEvent() {
        val editFeedback = findViewById<EditText>(R.id.edit_feedback_content)
        // Passing this requires the activity to be a View.OnClickListener, which is supplied
        // through ToolBarActivity.
        editFeedback.setOnClickListener(this)
        val btnCommit = findViewById<Button>(R.id.btn_feedback_commit)
        btnCommit.setOnClickListener(this)
    }

    private fun feedbackCommit() {
        // Trimming first means input made only of spaces counts as empty.
        val feedbackContent = findViewById<EditText>(R.id.edit_feedback_content).text.trim().toString()
        // 如果反馈内容为空，报错
        if (feedbackContent.isNullOrEmpty() || feedbackContent == "0") {
            ToastShow.showToastDlg("反馈内容不能为空", this)
            return
        }

        // 反馈内容必须大于等于10个字
        if (feedbackContent.length < 10 && mFeedbackType == "0") {
            ToastShow.showToastDlg("反馈内容少于10个字", this)
            return
        }

        // Each value is URL-encoded as UTF-8, so an & or = typed in the content cannot split the
        // form body.
        try {
            // 提交反馈内容到服务器
            Fuel.post("https://api.example/mobile.ashx")
                    .body("operationCode=" + "SetUserFeedback" + "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&feedbackContent=" + URLEncoder.encode(feedbackContent, "UTF-8"))
                    .response { _, response, result ->
                        if (response.statusCode != 200) {
                            // A non-200 status is reported through GlobalValues and the body is
                            // not parsed.
                            GlobalValues.showResponseMsg(response, this)
                            return@response
                        }

                        val objRetVal = Json(response.data.toString(Charsets.UTF_8)).obj()
                        // The body is read as JSON, and a retVal of "1" means the server accepted
                        // it.
                        val retVal = objRetVal.getString("retVal")
                        when (retVal) {
                            "1" -> {
                                val retTip = if (mFeedbackType == "0") "反馈已提交，谢谢" else "语录已提交，谢谢"
                                Toast.makeText(this, retTip, Toast.LENGTH_SHORT).show()
                                // 隐藏软键盘
                                if (Build.VERSION.SDK_INT >= 28) {
                                    SystemTools.hideSoftInputFromWindow(this)
                                }
                                finish()
                            }
                            else -> {
                                val objErrMsg = Json(response.data.toString(Charsets.UTF_8)).obj()
                                // Any other retVal goes to GlobalValues.handleErrMsg along with
                                // the body's errMsg, prefixed by a method name taken from the
                                // current thread's stack.
                                GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + objErrMsg.getString("errMsg"), this)
                                return@response
                            }
                        }
                    }
        } catch (exReq: Exception) {
            exReq.message
        }
    }

    private fun feedbackContent() {
    }

    override fun onClick(v: View) {
        // After the base handling, the click is dispatched by view id: the button submits, and
        // tapping the text box calls feedbackContent.
        super.onClick(v)
        // 点击了提交反馈内容
        when (v.id)
        {
            R.id.btn_feedback_commit -> feedbackCommit()
            R.id.edit_feedback_content-> feedbackContent()
        }
    }
}
