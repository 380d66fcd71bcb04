/*
 * Shows the user's name, signature and head image and opens a separate editor screen for each.
 * Current values arrive as intent extras and live in three fields. Each editor is started for a
 * result with its own request code and the field's value, and onActivityResult uses that code to
 * update the matching label and field. The head image does not travel through intents: it is drawn
 * from the shared GlobalValues.gBytesImage bytes both on creation and after the image editor
 * returns OK. Closing hands the possibly edited name and signature back to the caller with
 * RESULT_OK.
 */
package com.example.bottomnavigation.function.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.example.bottomnavigation.utils.RoundImageView
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.FileTools
import org.json.JSONObject
import java.net.URLEncoder

class ProfileSettingPersonalInfo : ToolBarActivity() {

    /**
     * Request codes for startActivityForResult. They must stay distinct, because onActivityResult
     * tells the three editors apart only by these codes.
     */
    private val HEAD_IMAGE_CODE: Int = 1
    private val NAME_CODE: Int = 2
    private val SIGNATURE_CODE: Int = 3

    /**
     * Current values, seeded from the launching intent and replaced by editor results. Each editor
     * is opened with one of them, and btnCloseActivity returns the name and signature. They stay
     * empty until an extra or a result sets them.
     */
    private var mUserIcon : String = "";
    private var mUserName : String = "";
    private var mUserSignature : String = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_personal_info)
        super.onCreate(savedInstanceState)

        setTitle("个人信息")

        // The icon string is only stored to pass on to the head-image editor. The picture shown
        // comes from initData, not from this value.
        val retUserIcon = intent.getStringExtra("user_icon")
        if (retUserIcon != null) {
            mUserIcon = retUserIcon;
        }

        // A missing extra leaves its field empty and its label as the layout defines it.
        val retUserName = intent.getStringExtra("user_name")
        if (retUserName != null)
        {
            mUserName = retUserName;
            val tvUserName: View = findViewById(R.id.text_user_name)
            (tvUserName as TextView).text = retUserName
        }

        val retUserSignature = intent.getStringExtra("user_signature")
        if (retUserSignature != null)
        {
            mUserSignature = retUserSignature;
            val tvUserSignature: View = findViewById(R.id.text_user_signature)
            (tvUserSignature as TextView).text = retUserSignature
        }

        initData()
        initViewAndEvent()
    }

    private fun getUserInfo() {
        if (GlobalValues.userLoginToken.isEmpty()) {
            val builder = AlertDialog.Builder(this)
                    .apply {
                        setMessage("用户请先登录")
                        setCancelable(false)
                        setPositiveButton("确定") { dialog, which ->
                            Intent(activity, LoginByMobileActivity::class.java).run {
                                startActivity(this)
                            }
                        }
                        setNegativeButton("取消") { dialog, which ->
                            finish()
                        }
                    }

            builder.show()
        } else {
            try {
                Fuel.post("https://service.example/mobile.ashx")
                        .body("operationCode=GetUserInfo&userId=${URLEncoder.encode(GlobalValues.userLoginId, "UTF-8")}" +
                                "&userToken=${URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8")}" +
                                "&userVerCode=${URLEncoder.encode(GlobalValues.appVerCode, "UTF-8")}")
                        .response { request, response, result ->
                            if (response.statusCode != 200) {
                                GlobalValues.showResponseMsg(response, this)
                            } else {
                                val retValue = String(response.data, Charsets.UTF_8)
                                val retVal = Json(retValue).obj().getString("retVal")
                                if(retVal == null || retVal != "1"){
                                    val errMsg = Json(retValue).obj().getString("errMsg")
                                    val errMsgCurrentMethodName = Thread.currentThread().stackTrace[2]
                                    GlobalValues.handleErrMsg(retVal, errMsgCurrentMethodName.methodName + ":" + errMsg, this)

                                } else {
                                    val result = JSONObject(retValue)
                                    val data: String  = result.getString("resultMsg")
                                    val userInfoJson = JSONObject(data)
                                    mUserName = userInfoJson.getString("userName")
                                    mUserIcon = userInfoJson.getString("userIcon")
                                    mUserSignature = userInfoJson.getString("userSignature")

                                    val tvUserName: View = findViewById(R.id.text_user_name)
                                    (tvUserName as TextView).text = mUserName
                                    val tvUserSignature: View = findViewById(R.id.text_user_signature)
                                    (tvUserSignature as TextView).text = mUserSignature
                                }
                            }
                        }
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /**
     * When no image bytes are held nothing is drawn, so the view keeps its layout image. Otherwise
     * FileTools decodes the bytes into a nullable Bitmap for the round image view.
     */
    private fun initData() {
		if (GlobalValues.gBytesImage.isNotEmpty())
		{
			val bm: Bitmap? = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
			val imageView: View = findViewById(R.id.iv_head_image2)
			(imageView as RoundImageView).setImageBitmap(bm)
		}
    }

    private fun initViewAndEvent() {
		// All three rows use this activity's onClick, which dispatches by view id.
		val lineUserHeadImage: View = findViewById(R.id.line_modify_user_head_image)
		lineUserHeadImage.setOnClickListener(this)
        val lineUserName: View = findViewById(R.id.line_modify_user_name)
        lineUserName.setOnClickListener(this)
        val lineUserSignature: View = findViewById(R.id.line_modify_user_signature)
        lineUserSignature.setOnClickListener(this)
    }

    private fun modifyUserHeadImage() {
        // Each editor gets the current value under the key it reads from its own intent. For
        // example, the signature screen reads "user_signature" in its initData.
        val intent = Intent(this, ProfileSettingModifyUserHeadImage::class.java)
        intent.putExtra("user_icon", mUserIcon)
        startActivityForResult(intent, HEAD_IMAGE_CODE)
    }

    private fun modifyUserName() {
        val intent = Intent(this, ProfileSettingModifyUserName::class.java)
        intent.putExtra("user_name", mUserName)
        startActivityForResult(intent, NAME_CODE)
    }

    private fun modifyUserSignature() {
        val intent = Intent(this, ProfileSettingModifyUserSignatureActivity::class.java)
        intent.putExtra("user_signature", mUserSignature)
        startActivityForResult(intent, SIGNATURE_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for any other request code fall through unchanged.
        if (requestCode == HEAD_IMAGE_CODE)
        {
			if (resultCode == RESULT_OK)
			{
				// The returned intent is not read here. The picture is decoded again from
				// GlobalValues.gBytesImage, and an empty array leaves the current picture in
				// place.
				if (GlobalValues.gBytesImage.isNotEmpty())
				{
					val bm: Bitmap? = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
					val imageView: View = findViewById(R.id.iv_head_image2)
					(imageView as RoundImageView).setImageBitmap(bm)
				}
			}
        }
        else if (requestCode == NAME_CODE)
		{
			// A cancelled editor, or one that returns no intent, changes nothing.
			if (resultCode == RESULT_OK && data != null)
			{
				// The elvis return leaves onActivityResult when the reply lacks "ret_user_name",
				// so the label and the field never disagree. A reply of "new name" updates both,
				// and the next modifyUserName call passes that value on.
				val retUserName = data.getStringExtra("ret_user_name") ?: return
				val tvUserName: View = findViewById(R.id.text_user_name)
				(tvUserName as TextView).text = retUserName
				mUserName = retUserName
			}
		}
		else if (requestCode == SIGNATURE_CODE)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				// The signature result is handled the same way under "ret_user_signature", the key
				// the signature editor sets on success. The text is already trimmed by that editor
				// before it comes back.
				val retUserSignature = data.getStringExtra("ret_user_signature") ?: return
				val tvUserSignature: View = findViewById(R.id.text_user_signature)
				(tvUserSignature as TextView).text = retUserSignature
				mUserSignature = retUserSignature
			}
		}
    }

    /**
     * Results go back under the input keys "user_name" and "user_signature", not the "ret_" keys
     * the editors use. They are written onto the intent this activity was started with.
     */
    private fun btnCloseActivity() {
        intent.putExtra("user_name", mUserName)
        intent.putExtra("user_signature", mUserSignature)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onClick(view: View) {
        when (view.id) {
		    // Closing returns the current values; each row id opens its matching editor, and
		    // unknown ids do nothing.
		    R.id.btn_close_activity -> btnCloseActivity()
            R.id.line_modify_user_head_image -> modifyUserHeadImage()
            R.id.line_modify_user_name -> modifyUserName()
            R.id.line_modify_user_signature -> modifyUserSignature()
        }
    }

}
