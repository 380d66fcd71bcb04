/*
 * Lets the user edit a profile signature, posts it to the server and hands the saved text back to
 * the calling screen. onCreate adds an apply button to the toolbar, disables it, prefills the
 * field from the "user_signature" extra and only then attaches the text watcher, so the prefill
 * does not count as an edit. A click on apply goes through onClick to apply; when the server's
 * retVal is "1", the trimmed text goes back as "ret_user_signature" with RESULT_OK and the screen
 * closes.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import java.net.URLEncoder

class ProfileSettingModifyUserSignatureActivity : ToolBarActivity() {

    private var btnApply: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view is set before super.onCreate, so the base toolbar activity's setup runs
        // with this layout already attached.
        setContentView(R.layout.activity_profile_setting_modify_user_signature)
        super.onCreate(savedInstanceState)

        setTitle("更改简介")

        setRightContent(R.layout.right_content_finish)

        btnApply = getRightContainer()?.findViewById<LinearLayout>(R.id.btn_apply) as LinearLayout
        btnApply?.setOnClickListener(this)

		// A disabled button ignores clicks until the first text change. initData's setText runs
		// before the watcher exists, so the prefilled text leaves the button disabled.
		val btnApply: LinearLayout = findViewById(R.id.btn_apply)
		btnApply.isEnabled = false

        initData()
        initViewAndEvent()
    }

    private fun initData() {
        val retUserSignature = intent.getStringExtra("user_signature")
        if (retUserSignature != null)
        {
            val etUserSignature : EditText = findViewById(R.id.et_user_signature)
            etUserSignature.setText(Editable.Factory.getInstance().newEditable(retUserSignature))
        }
    }

    private fun initViewAndEvent() {
        val etUserSignature : EditText = findViewById(R.id.et_user_signature)
        etUserSignature.setSelection(etUserSignature.getText().length)   //将光标移至文字末尾

        // This looks up et_user_signature, the same field as above, so the watcher tracks
        // signature edits.
        val etUserName : EditText = findViewById(R.id.et_user_signature)
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				val btnApply: LinearLayout = findViewById(R.id.btn_apply)
				btnApply.isEnabled = true

                val etUserSignature : EditText = findViewById(R.id.et_user_signature)
                // At 24 or more characters a short toast appears on every further change. The
                // listener only warns and leaves the text as typed.
                if (etUserSignature.text.toString().length >= 24)
                {
                    val toast = Toast.makeText(this@ProfileSettingModifyUserSignatureActivity, "用户长度不多于24字符", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun apply() {
        val etUserSignature : EditText = findViewById(R.id.et_user_signature)
        val retText = etUserSignature.text;
        // Leading and trailing whitespace is dropped before sending and before returning the text.
        // For example, "  hi there " is sent as userSignature=hi+there.
        val retUserSignature = retText.trim().toString()

        try {
            // Each value is URL-encoded as UTF-8 into a form-style body, along with the login id
            // and token from GlobalValues.
            Fuel.post("https://service.example/mobile.ashx")
                .body("operationCode=ModifyUserSignature&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}" +
                        "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}" +
                        "&userSignature=${URLEncoder.encode(retUserSignature, "UTF-8")}")
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this)
                    } else {
                        val retValue = String(response.data, Charsets.UTF_8)
                        val retVal = Json(retValue).obj().getString("retVal")
                        // Any retVal other than the string "1" goes with errMsg to
                        // GlobalValues.handleErrMsg, and nothing is returned to the caller.
                        if (retVal == null || retVal != "1") {
                            val errMsg = Json(retValue).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, errMsg, this)
                        } else {
                            // The result is put on this activity's own launching intent, which is
                            // then sent back. The personal info screen reads "ret_user_signature"
                            // from it.
                            intent.putExtra("ret_user_signature", retUserSignature)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.btn_apply -> apply()
        }
    }
}
