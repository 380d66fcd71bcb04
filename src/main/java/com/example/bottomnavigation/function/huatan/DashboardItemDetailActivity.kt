/*
 * Shows one forum post passed in through Intent extras and lets a logged-in user like it,
 * favourite it and post a comment on it. initData fills the views from the extras, and
 * initViewAndEvent wires the clicks and the comment box. Clicks go through onClick to praise, fav
 * or sendComment. Each sends a form-encoded POST with the stored user id, token and curPostId,
 * then updates the counts and icons from the JSON reply. Any of them shows the login dialog when
 * no token is stored. After a successful login, onActivityResult sends the like and favourite
 * requests again.
 */
package com.example.bottomnavigation.function.huatan

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.loginregister.LoginByMobileActivity
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json

import java.net.HttpURLConnection
import java.net.URLEncoder

import kotlinx.android.synthetic.main.activity_dashboard_item_detail.*
import org.json.JSONObject

/**
 * Acts as its own click listener: the views are registered with this, so clicks arrive in the
 * onClick override below.
 */
class DashboardItemDetailActivity : ToolBarActivity() {
    /**
     * Id of the shown post, read from the "postId" extra and sent as the id field in all three
     * requests.
     */
    var curPostId: String? = null
    /**
     * True means the post is not yet liked, so the next successful like request switches to the
     * full icon. It keeps this default unless the user is logged in and the extra says the post is
     * already liked.
     */
    private var isPraise: Boolean = true
    /**
     * Same meaning as isPraise, but for the favourite state and the img_fav icon.
     */
    private var isFav: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before initData, because initData writes straight into the
        // synthetic view properties taken from this layout.
        setContentView(R.layout.activity_dashboard_item_detail)
        super.onCreate(savedInstanceState)
        initData()
        initViewAndEvent()
    }

    /**
     * Only the exact string "1" counts as true; "0", "true" or an empty string all give false.
     */
    private fun parseIsTrueOrFalse(str: String): Boolean {
        if (str == "1") {//是否已经赞
            return true//已赞
        } else {
            return false//未赞
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // Every extra is optional: a null extra leaves the matching view at its layout default.
        val userName = intent.getStringExtra("userName")
        val textTitle = intent.getStringExtra("textTitle")
        val postCreateTime = intent.getStringExtra("postCreateTime")
        val postTextContent = intent.getStringExtra("postTextContent")
        val visitCount = intent.getStringExtra("visitCount")
        val commentCount = intent.getStringExtra("commentCount")
        val praiseCount = intent.getStringExtra("praiseCount")
        val favCount = intent.getStringExtra("favCount")
        // Read into the field rather than a local, because the network methods need it long after
        // onCreate returns.
        curPostId = intent.getStringExtra("postId")
        if (userName != null) {
            tv_post_user_name.text = userName
        }
        if (textTitle != null) {
            // Long titles are cut for the toolbar, so a 20-character title becomes its first 16
            // characters plus "...". A title of exactly 16 characters is shown unchanged.
            if (textTitle.length > 16) {
                val subTitle = textTitle.substring(0, 16);
                title = "$subTitle..."
            } else {
                title = textTitle
            }
        }
        if (postCreateTime != null) {
            tv_post_duration.text = "发帖时间:$postCreateTime"
        }
        if (postTextContent != null) {
            edit_post_text_content.text = Editable.Factory.getInstance().newEditable(postTextContent)
        }
        if (visitCount != null) {
            text_visit_count.text = visitCount
        }
        if (commentCount != null) {
            text_comment_count.text = commentCount
        }
        if (praiseCount != null) {
            text_praise_count.text = praiseCount
        }
        if (favCount != null) {
            text_fav_count.text = favCount
        }
        // The like and favourite flags are only trusted when a login exists. Otherwise both icons
        // and flags keep their defaults.
        if (GlobalValues.bHasLogined) {
            val bIsPraised = intent.getStringExtra("bIsPraised")
            val bIsFaved = intent.getStringExtra("bIsFaved")

            if (bIsPraised != null) {
                if (parseIsTrueOrFalse(bIsPraised))//已经赞过
                {
                    img_praise.setImageResource(R.drawable.icon_praise_full)
                    isPraise = false
                } else {
                    img_praise.setImageResource(R.drawable.icon_praise)
                    isPraise = true
                }
            }
            if (bIsFaved != null) {
                if (parseIsTrueOrFalse(bIsFaved))//已经收藏
                {
                    img_fav.setImageResource(R.drawable.icon_fav_full)
                    isFav = false
                } else {
                    img_fav.setImageResource(R.drawable.icon_fav)
                    isFav = true
                }
            }
        }

        //评论框不直接弹出软键盘，点击时再弹出
        edit_comment.inputType = EditorInfo.TYPE_NULL
    }

    /**
     * Must run after initData, which has already set the comment box's input type to TYPE_NULL so
     * no keyboard opens on entry.
     */
    private fun initViewAndEvent() {
        img_praise.setOnClickListener(this)
        img_fav.setOnClickListener(this)
        tv_send.setOnClickListener(this)
        // The first tap turns the box into a normal text field and forces the soft keyboard open.
        // Until then, TYPE_NULL keeps the keyboard closed.
        edit_comment.setOnClickListener {
            edit_comment.isFocusable = true
            edit_comment.isFocusableInTouchMode = true
            edit_comment.inputType = EditorInfo.TYPE_CLASS_TEXT
            //获得焦点后调用系统软键盘
            val imm: InputMethodManager = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edit_comment, InputMethodManager.SHOW_FORCED);
        }
        // Send starts disabled and greyed out, since the comment box is empty at this point.
        tv_send.isEnabled = false
        tv_send.setTextColor(resources.getColor(R.color.colorPicOver))
        edit_comment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Send is enabled on every change, then disabled again if the box is now empty.
            // Deleting the last character, for example, leaves "" and turns the button grey.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                tv_send.isEnabled = true
                tv_send.setTextColor(Color.BLUE)
                //当输入框里面的值为空，更新为不可点击
                if (edit_comment.text.toString().isEmpty()) {
                    tv_send.isEnabled = false
                    tv_send.setTextColor(resources.getColor(R.color.colorPicOver))
                }
            }
        })
    }

    private fun visitCount() {

    }

    private fun commentCount() {

    }

    /**
     * Toggles the like on the server and mirrors the new state locally. With no stored token, it
     * shows the login dialog instead of sending.
     */
    private fun praise() {
        if (GlobalValues.userLoginToken.isEmpty()) {
            tipUserIsNeedToReloginDialog()
            return
        }
        try {
            val userId = GlobalValues.userLoginId
            val userToken = GlobalValues.userLoginToken
            // All request values are URL-encoded as UTF-8, so characters such as & or = in the
            // token cannot split the form fields.
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=DashboardListItemPraise&userId=" + URLEncoder.encode(userId, "UTF-8") + "&userToken=" + URLEncoder.encode(userToken, "UTF-8") + "&id=" + URLEncoder.encode(curPostId, "UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode == HttpURLConnection.HTTP_OK) {
                            val json = JSONObject(String(response.data))
                            val retVal = json.getString("retVal")
                            if (retVal == "1") {
                                val resultMsg = json.getString("resultMsg")
                                // resultMsg is itself a JSON string, so it is parsed a second time
                                // to read praiseCount.
                                val praiseCount = JSONObject(resultMsg).getString("praiseCount")
                                text_praise_count.text = praiseCount
                                // The icon flips only after the server confirms. The server's
                                // count is shown as returned instead of being computed here.
                                if (isPraise) {
                                    img_praise.setImageResource(R.drawable.icon_praise_full)
                                    isPraise = false
                                } else {
                                    img_praise.setImageResource(R.drawable.icon_praise)
                                    isPraise = true
                                }
                                // Returns the original intent with RESULT_OK so that the opening
                                // screen learns that something changed.
                                setResult(Activity.RESULT_OK, intent)
                            } else {
                                val errMsg = Json(String(response.data)).obj().getString("errMsg")

                                // Takes a method name from the current thread's stack trace at
                                // depth 2 and puts it before the server's errMsg.
                                // GlobalValues.handleErrMsg then handles it together with retVal.
                                val methodName = Thread.currentThread().stackTrace[2].methodName
                                GlobalValues.handleErrMsg(retVal, methodName + ":" + errMsg, this)
                            }
                        } else {
                            // Any non-200 status is left to GlobalValues.showResponseMsg.
                            GlobalValues.showResponseMsg(response, context!!)
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    //提示用户需要登录
    fun tipUserIsNeedToReloginDialog() {
        // The dialog cannot be dismissed by back or by tapping outside, so the user must pick one
        // of the two buttons.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("用户请先登录")

        builder.setCancelable(false)
        builder.setPositiveButton("确定") { _, _ ->
            //调转到登陆界面
            val intent = Intent(this, LoginByMobileActivity::class.java)
            // Starts the login screen with request code USER_LOGIN. Its result comes back in
            // onActivityResult, which retries the like and favourite requests.
            startActivityForResult(intent, GlobalValues.USER_LOGIN)

        }

        builder.setNegativeButton("取消") { _, _ -> }

        builder.show()
    }


    /**
     * Same flow as praise, but for favourites, with the status handling done inline instead of
     * through GlobalValues.
     */
    private fun fav() {
        if (GlobalValues.userLoginToken.isEmpty()) {
            tipUserIsNeedToReloginDialog()
            return
        }
        try {
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=DashboardListFav&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&id=" + URLEncoder.encode(curPostId, "UTF-8"))
                    .response { request, response, result ->
                        when (response.statusCode) {
                            -1 -> {
                                // The -1 status branch shows a toast asking the user to check the
                                // phone's network.
                                val toast = Toast.makeText(this, "请检查手机网络", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            200 -> {
                                val json = JSONObject(String(response.data))
                                val retVal = json.getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        // Like praiseCount, favCount is read from resultMsg after
                                        // parsing that string as JSON.
                                        val resultMsg = json.getString("resultMsg")
                                        val favCount = JSONObject(resultMsg).getString("favCount")
                                        text_fav_count.text = favCount
                                        if (isFav) {
                                            img_fav.setImageResource(R.drawable.icon_fav_full)
                                            isFav = false
                                        } else {
                                            img_fav.setImageResource(R.drawable.icon_fav)
                                            isFav = true
                                        }
                                        setResult(Activity.RESULT_OK, intent)
                                    }
                                    "2" -> {
                                        // retVal "2" and "3" only echo the code in a toast and
                                        // leave the icon, count and flag unchanged.
                                        val toast = Toast.makeText(this, "retVal = $retVal", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    "3" -> {
                                        val toast = Toast.makeText(this, "retVal = $retVal", Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                    else -> {
                                        //服务端返回错误信息
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        val toast = Toast.makeText(this, errMsg, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                }
                            }
                            // A 404 shows a fixed server-error toast.
                            404 -> {
                                val toast = Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            else -> {
                                // Other statuses show the code and reason phrase, for example
                                // "500(Internal Server Error)".
                                val toast = Toast.makeText(this,
                                        response.statusCode.toString() + "(" + response.responseMessage + ")",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Posts the text in the comment box as commentInfo. Send is only enabled when that text is
     * non-empty.
     */
    private fun sendComment() {
        if (GlobalValues.userLoginToken.isEmpty()) {
            tipUserIsNeedToReloginDialog()
            return
        }
        //发送输入的评论数据
        val comment = edit_comment.text.toString()
        // Echoes the comment in a toast before the request goes out, whatever its outcome.
        val toast = Toast.makeText(this, comment, Toast.LENGTH_SHORT)
        toast.show()
        try {
            Fuel.post("http://service.example/mobile.ashx")
                    .body("operationCode=DashboardListItemSend&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&id=" + URLEncoder.encode(curPostId, "UTF-8") + "&commentInfo=" + URLEncoder.encode(comment, "UTF-8"))
                    .response { request, response, result ->
                        when (response.statusCode) {
                            -1 -> {
                                val toast = Toast.makeText(this, "请检查手机网络", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            200 -> {
                                val json = JSONObject(String(response.data))
                                val retVal = json.getString("retVal")
                                when (retVal) {
                                    "1" -> {
                                        // On success the comment count is updated from resultMsg,
                                        // and the box is emptied. That empty text fires
                                        // onTextChanged, which disables Send again.
                                        val resultMsg = json.getString("resultMsg")
                                        val commentCount = JSONObject(resultMsg).getString("commentCount")
                                        text_comment_count.text = commentCount
                                        //清空输入框内容
                                        edit_comment.text = Editable.Factory.getInstance().newEditable("")
                                        setResult(Activity.RESULT_OK, intent)
                                    }
                                    "2" -> {
                                        //服务端返回错误信息
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        // With retVal "2", the error only has a visible effect
                                        // when errMsg matches the login-expired string resource.
                                        // Any other message in this branch is ignored.
                                        if (errMsg == getString(R.string.user_login_expired)) {
                                            // Clearing the stored token makes later like,
                                            // favourite and send attempts stop at the isEmpty
                                            // check and show the login dialog at once.
                                            GlobalValues.userLoginToken = ""
                                            tipUserIsNeedToReloginDialog()
                                        }
                                    }
                                    else -> {
                                        //服务端返回错误信息
                                        val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                        val toast = Toast.makeText(this, retVal + ":" + errMsg, Toast.LENGTH_SHORT)
                                        toast.show()
                                    }
                                }
                            }
                            404 -> {
                                val toast = Toast.makeText(this, "服务器出错", Toast.LENGTH_SHORT)
                                toast.show()
                            }
                            else -> {
                                val toast = Toast.makeText(this,
                                        response.statusCode.toString() + "(" + response.responseMessage + ")",
                                        Toast.LENGTH_SHORT)
                                toast.show()
                            }
                        }
                    }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Only a RESULT_OK from the USER_LOGIN request code triggers the retry. A cancelled login
     * changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GlobalValues.USER_LOGIN) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // Both requests are sent, and each one flips its own state on the server and in
                // the flags, whichever button first led to the login.
                praise()
                fav()
            }
        }
    }

    override fun onClick(v: View) {
        // The base class gets the click first. This class then handles only the three ids it
        // registered in initViewAndEvent.
        super.onClick(v)
        when (v.id) {
            R.id.img_praise -> {
                /* 点赞按钮 */
                praise()
            }
            R.id.img_fav -> {
                /* 收藏按钮 */
                fav()
            }
            R.id.tv_send -> {
                /*发送评论按钮*/
                sendComment()
            }
        }
    }
}
