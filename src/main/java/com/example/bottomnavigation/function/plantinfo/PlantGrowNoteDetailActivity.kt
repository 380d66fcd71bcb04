/*
 * Shows one plant growth note read-only. The note is filled from the launching Intent's extras,
 * and its toolbar icons offer back, share, delete and edit. The note's HTML goes through
 * GlobalValues.unicode2String and is rendered into a non-focusable RichEditText, either at
 * creation or later when a message with what 1 reaches the companion handler built in
 * initViewAndEvent. Sharing opens a bottom dialog whose WeChat choices send a webpage message
 * keyed by mNoteId, and a PlantNoteShareEvent received on the main thread then reports the daily
 * share quest to the server. Deleting posts the user's id, token and the note id, and on retVal
 * "1" it messages PlantGrowNoteActivity's handler before closing.
 */
package com.example.bottomnavigation.function.plantinfo

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.autopicture.gui.CPDialog
import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.JumpMorePointsUIEvent
import com.example.bottomnavigation.event.PlantNoteShareEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetDoQuestParam
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

import java.net.URLEncoder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.view.RichEditText

class PlantGrowNoteDetailActivity : ToolBarActivity() {
    private val TAG = "PlantGrowNoteDetail"

    /**
     * WeChat API handle created and registered with GlobalValues.APPID in onCreate; startShare
     * uses it both to check that the client is installed and to send the share request.
     */
    lateinit var apiWx: IWXAPI

    /**
     * Assigned anew by every showSelectDialog call, and hideSelectDialog dismisses the latest
     * instance, so hideSelectDialog must only run after the dialog has been shown at least once.
     */
    private lateinit var bottomDialog: Dialog

    /**
     * Both ids stay "-1" when the Intent lacks the extra or carries an empty string; mNoteId is
     * used as-is in the share message, the delete body and the edit Intent.
     */
    private var mPlantId: String = "-1"
    private var mNoteId: String = "-1"
    /**
     * Decoded HTML of the note; overwritten by every render, from the Intent or a handler message,
     * and passed unchanged to the edit screen.
     */
    private var mHtmlConten = ""

    private val mPostTitle = "植物生长笔记"


    companion object {
        /**
         * Lives in the companion so it is reachable without an instance; every instance's
         * initViewAndEvent reassigns it, so it points at the most recently created detail screen.
         */
        lateinit var mMsgHandlerGrowNoteDetail: Handler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_grow_note_detail)
        super.onCreate(savedInstanceState)
        // Registering here is what lets onReceivedEvent get PlantNoteShareEvent posts while this
        // screen is registered.
        this.registerEventBus()
        // The true argument turns on signature checking in the WeChat SDK.
        val api = WXAPIFactory.createWXAPI(this, GlobalValues.APPID, true)
        apiWx = api
        api.registerApp(GlobalValues.APPID)

        // 初始化参数
        initViewAndEvent()
        // Views and the handler are set up first, so initData can write straight into the layout's
        // text views and rich text view.
        initData()
    }

    //接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivedEvent(event: PlantNoteShareEvent) {
        Log.i(TAG, "\n\nonReceivedEvent:---------------------\n\n")
        sendMsg2PointsTask()
    }

    private fun initViewAndEvent() {
        // 返回监听
        findViewById<ImageView>(R.id.iv_note_back).setOnClickListener(this)
        // 转发按钮监听
        findViewById<ImageView>(R.id.iv_note_forword).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_note_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_note_edit).setOnClickListener(this)

        findViewById<RichEditText>(R.id.re_content).clearFocus()
        // 不可编辑
        findViewById<RichEditText>(R.id.re_content).isFocusableInTouchMode = false
        findViewById<RichEditText>(R.id.re_content).isFocusable = false

        // Only what == 1 is acted on, re-rendering the note from the message's bundle; any other
        // what is ignored.
        mMsgHandlerGrowNoteDetail = @SuppressLint("HandlerLeak")
        object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    1 -> {
                        initRichTextCon2(msg)
                    }
                }
            }
        }
    }

    /**
     * Each extra is applied only when non-empty, so missing fields keep the layout's default text.
     * Year, month and weekday go through GlobalValues converters, while day and time are shown as
     * given.
     */
    private fun initData() {
        val plantId = intent.getStringExtra("plant_id")
        if (!TextUtils.isEmpty(plantId)) {
            mPlantId = plantId
        }
        val noteId = intent.getStringExtra("note_id")
        if (!TextUtils.isEmpty(noteId)) {
            mNoteId = noteId
        }

        val year = intent.getStringExtra("year")
        if (!TextUtils.isEmpty(year)) {
            findViewById<TextView>(R.id.tv_year).text = GlobalValues.year2Cn(year)+"年"
        }

        val month = intent.getStringExtra("month")
        if (!TextUtils.isEmpty(month)) {
            findViewById<TextView>(R.id.tv_month).text = GlobalValues.monthStr2En(month)
        }

        val day = intent.getStringExtra("day")
        if (!TextUtils.isEmpty(day)) {
            findViewById<TextView>(R.id.tv_day).text = day
        }

        val time = intent.getStringExtra("time")
        if (!TextUtils.isEmpty(time)) {
            findViewById<TextView>(R.id.tv_time).text = time
        }

        val week = intent.getStringExtra("weekday")
        if (!TextUtils.isEmpty(week)) {
            findViewById<TextView>(R.id.tv_week).text = GlobalValues.str2cn(week)
        }

        initRichTextCon()
    }

    /**
     * Decodes the html_content extra and renders it with CustomHtml, giving RichEditImageGetter
     * the same view so images load into it. Empty decoded text leaves the view untouched, but
     * mHtmlConten is still overwritten.
     */
    private fun initRichTextCon() {
        val htmlText = intent.getStringExtra("html_content")
        mHtmlConten = GlobalValues.unicode2String(htmlText)
        if (!TextUtils.isEmpty(mHtmlConten)) {
            val spanned = CustomHtml.fromHtml(
                mHtmlConten,
                0, RichEditImageGetter(
                    this,
                    findViewById<RichEditText>(R.id.re_content)
                ), null
            )
            findViewById<RichEditText>(R.id.re_content).setText(spanned)
        }
    }

    /**
     * Same rendering as initRichTextCon, except the HTML comes from the message bundle's
     * html_content key rather than the Intent.
     */
    private fun initRichTextCon2(msg: Message) {
        if(msg.data == null) return
        val htmlText = msg.data.getString("html_content")
        mHtmlConten = GlobalValues.unicode2String(htmlText)
        if (!TextUtils.isEmpty(mHtmlConten)) {
            val spanned = CustomHtml.fromHtml(
                mHtmlConten,
                0, RichEditImageGetter(
                    this,
                    findViewById<RichEditText>(R.id.re_content)
                ), null
            )
            findViewById<RichEditText>(R.id.re_content).setText(spanned)
        }
    }

    /**
     * One listener serves the toolbar icons and the four icons inside the forward dialog, because
     * showSelectDialog also registers this activity on them; branches are chosen purely by view
     * id.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_note_back -> {
                finish()
            }
            R.id.iv_note_forword -> {// 转发笔记
                forwordNote()
            }
            R.id.iv_note_delete -> { // 删除笔记
                deleteNote()
            }
            R.id.iv_note_edit -> { //编辑笔记
                editNote()
            }

            R.id.iv_forward_add_fav -> {
                addToFav()
            }
            R.id.iv_forward_qq -> {
                forwardByQQ()
            }
            R.id.iv_forward_wechat_friends -> {
                forwardByWechatFriends()
            }
            R.id.iv_forward_wechat -> {
                forwardByWechat()
            }
        }
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun startShare(type: Int) {
        // Without the WeChat client a toast is shown and nothing is sent.
        if (apiWx.isWXAppInstalled) {
        } else {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }
        val webpage = WXWebpageObject()
        webpage.webpageUrl = "http://app.example/plant_note.aspx?id=" + mNoteId
        val msg = WXMediaMessage(webpage)
        msg.title = mPostTitle
        msg.description = "花将是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"
        val imageBitmap =
            BitmapFactory.decodeResource(resources, R.drawable.ic_android_icon)
        // The app icon resource becomes the thumbnail bytes via FileTools.convertToBytes.
        msg.thumbData = FileTools.convertToBytes(imageBitmap)

        val req = SendMessageToWX.Req()
        req.message = msg
        // The scene decides the destination: forwardByWechat passes WXSceneSession and
        // forwardByWechatFriends passes WXSceneTimeline.
        req.scene = type
        apiWx.sendReq(req)
    }

    private fun forwardByQQ() {
    }

    // 分享到微信
    private fun forwardByWechat() {
        startShare(SendMessageToWX.Req.WXSceneSession)
        // The dialog is dismissed even when startShare returned early for a missing client.
        hideSelectDialog()
    }

    // 分享到朋友圈
    private fun forwardByWechatFriends() {
        startShare(SendMessageToWX.Req.WXSceneTimeline)
        hideSelectDialog()
    }

    // 添加到收藏
    private fun addToFav() {
    }

    // 转发笔记
    private fun forwordNote() {
        showSelectDialog()
    }

    // 完成每日一次分享
    private fun sendMsg2PointsTask() {
        Log.i("PointsTaskActivity", "sendMsg2PointsTask: gQuestId = "+GlobalValues.gQuestId)
        // When gQuestId is "4", refreshUI reports it, clears gQuestId, posts JumpMorePointsUIEvent
        // and closes. Any other value, including empty, goes to refreshUI2, which always reports
        // quest "4" and keeps this screen open.
        if(GlobalValues.gQuestId == "4"){
            refreshUI() // 跳转到积分任务界面
        }else{
            refreshUI2() // 仅完成本任务，但不用跳转到积分任务界面
        }
    }

    // 仅完成每日一次分享的任务,但不跳转到积分任务界面
    private fun refreshUI2() {
        val task = SetDoQuestParam()
        task.questId = "4" // 每日一次分享任务
        HttpRequest.httpGet(this, task, object : ResponseCallBack {
            override fun onSuccess(response: String) { // 提示获得积分
                GlobalValues.showPointsToast("4", 50)
            }

            override fun onFail(code: Int, errorMessage: String) { // 失败提示
                // Failure code 2 closes this screen; any other code only shows the server's
                // message.
                if (code == 2) {
                    finish()
                } else {
                    val t = Toast.makeText(this@PlantGrowNoteDetailActivity, errorMessage, Toast.LENGTH_SHORT)
                    t.show()
                }
            }
        })
    }

    // 完成每日一次分享任务,完成后跳转到积分任务界面
    private fun refreshUI() {
        val task = SetDoQuestParam()
        // Callers reach this only with gQuestId "4", so the request matches refreshUI2's; the
        // difference lies in what happens on success.
        task.questId = GlobalValues.gQuestId // 每日一次分享任务
        HttpRequest.httpGet(this, task, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                if(GlobalValues.gQuestId == "4"){
                    GlobalValues.showPointsToast("4", 50)
                }
                // Clearing the id makes a later share in the same session take the refreshUI2 path
                // instead of jumping again.
                GlobalValues.gQuestId = ""
                // 跳转到积分任务界面
                post(JumpMorePointsUIEvent())
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) { // 失败提示
                val t = Toast.makeText(this@PlantGrowNoteDetailActivity, errorMessage, Toast.LENGTH_SHORT)
                t.show()
            }
        })
    }

    // 显示转发弹框
    private fun showSelectDialog() {
        // A fresh dialog with the BottomDialog style is built on every call rather than reused.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)
        val forwardQQ = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)
        val forwardQzone = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        val forwardMoments = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val forwardChat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        // Clicks are told apart in onClick by view id, not by these local variable names.
        forwardQQ.setOnClickListener(this)
        forwardChat.setOnClickListener(this)
        forwardMoments.setOnClickListener(this)
        forwardQzone.setOnClickListener(this)
        // The view was inflated without a parent, so its layout params are read only after
        // setContentView has attached it to the dialog window.
        val params = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width minus 1 dp; for example a 1080 px screen at density 3 gives
        // 1080 - 3 = 1077 px, with a 3 px bottom margin.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        // Bottom gravity pins the dialog to the lower edge of the screen.
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }
    //隐藏转发框
    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }


    // 删除笔记
    private fun deleteNote() {
        // The positive slot carries the cancel label with no action, and the negative slot carries
        // the confirm label and runs deleteGrowNote.
        val dialog = CPDialog(context)
        dialog.setMessage("确定删除笔记？")
        dialog.setCancelable(false)
        dialog.setPositiveButton("取消", null)
        dialog.setNegativeButton("确认", object : View.OnClickListener {
            override fun onClick(v: View) {
                deleteGrowNote()
            }
        }).show()
    }

    // 编辑笔记
    private fun editNote() {
        // The current ids and decoded HTML are handed over, and this screen stays open beneath the
        // editor.
        val intent = Intent(this, PlantGrowNoteEditActivity::class.java)
        intent.putExtra("plant_id", mPlantId)
        intent.putExtra("note_id", mNoteId)
        intent.putExtra("html_content", mHtmlConten)
        startActivity(intent)
    }

    // 删除笔记实现
    private fun deleteGrowNote() {
        try {
            try {
                val url = "https://app.example/mobile.ashx"
                Fuel.post(url, null)
                    .body("operationCode=DelPlantDiary&userId=" + URLEncoder.encode(GlobalValues.userLoginId,"UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken,"UTF-8")+ "&id=" + URLEncoder.encode(mNoteId,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response,this)
                        } else {
                            //检查返回状态
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when (retVal) {
                                "1" -> {
                                    val msg = Message()
                                    msg.what = 1
                                    // The default "-1" becomes -1 here, while a non-numeric id
                                    // makes toInt throw NumberFormatException.
                                    msg.arg1 = mNoteId.toInt()
                                    PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(msg)
                                    finish()
                                }
                                else -> {
                                    val thisCall =
                                        Thread.currentThread().stackTrace[2].methodName// 获取当前执行的函数名
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    // Any other retVal is passed with errMsg, prefixed by a method
                                    // name taken from the current stack, to
                                    // GlobalValues.handleErrMsg.
                                    GlobalValues.handleErrMsg(retVal, "$thisCall:$errMsg",this)
                                }
                            }
                        }
                    }
            } catch (ex: Exception) {
                ex.message
            } finally {

            }
        } finally {
        }
    }

}
