/*
 * Shows a shareable post in a WebView and lets the user favourite it, send it to a chat group or
 * share it to WeChat. initData reads the intent extras into the m-fields and loads the page; the
 * page then calls back through the JsToJava bridge to close the screen, open another post, or
 * supply share details. Those details, plus an optional title fetched from the server, feed the
 * bottom dialog, whose icons route through onClick to the favourite request, ChatAct or the WeChat
 * SDK. The m-fields are shared state, written by intent extras, server callbacks and JavaScript
 * calls, and read when a share action runs.
 */
package com.example.bottomnavigation.function.huadian

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout

import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.flowergallery.ChatAct
import com.example.bottomnavigation.utils.ToastShow
import com.example.bottomnavigation.wxapi.ShareCallBack
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools
import com.xyzlf.share.library.bean.ShareEntity

import java.net.URLEncoder

import org.json.JSONObject

/**
 * All icons, the toolbar button and the back image use this activity as their click listener, so
 * every action enters through onClick.
 */
class HuadianItemDetail : ToolBarActivity() {

    /**
     * Created and registered with GlobalValues.APPID in onCreate, before any share can reach
     * startShare.
     */
    lateinit var apiWx: IWXAPI
    private val TAG = HuadianItemDetail::class.java!!.getSimpleName()
    /**
     * Stays empty unless an intent extra or Share sets it; Share uses "-1" for a post whose URL
     * was absolute.
     */
    private var mHuadianItemId: String = ""
    private var mPostTitle: String = ""
    private var mPostUrl : String = ""
    private var mPostContent : String = ""
    private var mGroupId : String = ""
    private var mCount : String = ""

    private var btnApply: LinearLayout? = null
    private var testBean: ShareEntity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_huadian_item_detail)
        super.onCreate(savedInstanceState)

        title = "花典分享"
        setRightContent(R.layout.right_content_forward)
        // Throws NullPointerException if the right-hand layout has no container1, so the toolbar
        // layout must contain that id.
        btnApply = getRightContainer()?.findViewById<LinearLayout>(R.id.container1) ?: throw NullPointerException("null cannot be cast to non-null type android.widget.LinearLayout")
        btnApply?.setOnClickListener(this)

        apiWx=WXAPIFactory.createWXAPI(this, GlobalValues.APPID,true)
        apiWx.registerApp(GlobalValues.APPID)

        // Runs after WeChat registration, so the page loaded here can trigger a share that needs
        // apiWx.
        initViewAndEvent()
        initData()
    }

    private fun initData() {
        val huadian_url = this.intent.getStringExtra("huadian_url")
        if (huadian_url != null) {
            mPostUrl = huadian_url;

            // A "share=true" query marker shows the back image, and its absence hides it.
            if (mPostUrl!!.indexOf("share=true")!= -1)
            {
                val iv = findViewById<ImageView>(R.id.iv_share_back)
                iv.visibility = View.VISIBLE
            }
            else
            {
                val iv = findViewById<ImageView>(R.id.iv_share_back)
                iv.visibility = View.GONE
            }

            val wv = findViewById<WebView>(R.id.wv_id)
            wv.setVerticalScrollBarEnabled(false);
            wv.getSettings().setBuiltInZoomControls(false);
            wv.getSettings().setSupportZoom(false);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            wv.getSettings().setAllowFileAccess(true);
            wv.getSettings().setDomStorageEnabled(true);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDefaultTextEncodingName("UTF-8");

            wv.loadUrl(WebPages.address(mPostUrl));
            // Exposes JsToJava to page scripts under the name "android".
            wv.addJavascriptInterface(JsToJava(), "android");
        }

        // Only the presence of this extra matters, not its value: it starts the title request and
        // shows the include view.
        val huadian_is_banner = this.intent.getStringExtra("huadian_is_banner")
        if (huadian_is_banner != null) {
            val huadian_id = this.intent.getStringExtra("huadian_id")
            if (huadian_id != null) {
                mHuadianItemId = huadian_id;
            }

            // The title arrives asynchronously, so a share made before the response uses whatever
            // mPostTitle held.
            getHuadianItemTitle();

            val include = findViewById<View>(R.id.include)
            include.visibility = View.VISIBLE
        }

        val chatGroupId = this.intent.getStringExtra("chat_group_id")

        if (chatGroupId != null) {
            mGroupId = chatGroupId;
        }

        val chatGroupCount = this.intent.getStringExtra("chat_group_count")

        if (chatGroupCount != null) {
            mCount = chatGroupCount;
        }

    }

    private fun initViewAndEvent() {
        val ivShare = findViewById<ImageView>(R.id.iv_share_back)
        ivShare.setOnClickListener(this)
    }

    /**
     * Replaced on every showSelectDialog call, so calling hideSelectDialog before any dialog has
     * been shown throws UninitializedPropertyAccessException.
     */
    private lateinit var bottomDialog: Dialog //底部弹出dialog

    /**
     * type "0" hides favourite, "3" hides favourite and QQ, and any other value shows favourite
     * and hides QQ; forward passes "1" and Share picks "0", "1" or "3".
     */
    private fun showSelectDialog(type: String){
        bottomDialog = Dialog(getContext(), R.style.BottomDialog)
        val contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_forward_four_ways,null)
        bottomDialog.setContentView(contentView)

        val addFav = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)
        val wechat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        val wechatFriends = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val qq = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        // The icons use the activity as listener, so taps reach onClick and are matched there by
        // view id.
        addFav.setOnClickListener(this)
        wechat.setOnClickListener(this)
        wechatFriends.setOnClickListener(this)
        qq.setOnClickListener(this)


        val iv_fav = contentView.findViewById<LinearLayout>(R.id.line_fav)
        val iv_qq = contentView.findViewById<LinearLayout>(R.id.line_qq)
        if (type.equals("0") ) {
            iv_fav.visibility = View.GONE
        }
        else if (type.equals("3") ) { //直接分享对外显示
            iv_fav.visibility = View.GONE
            iv_qq.visibility = View.GONE
        }
        else {
            iv_fav.visibility = View.VISIBLE
            iv_qq.visibility = View.GONE
        }

        val layoutParams = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // For example, on a 1080 px wide screen at density 3 this gives 1080 − 3 = 1077 px,
        // leaving a 1 dp gap.
        layoutParams.width = resources.displayMetrics.widthPixels - com.blankj.utilcode.util.ConvertUtils.dp2px(1f)
        layoutParams.bottomMargin = com.blankj.utilcode.util.ConvertUtils.dp2px(1f)
        contentView.layoutParams = layoutParams
        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog(){
        bottomDialog.dismiss()
    }

    private fun getHuadianItemTitle()
    {
        try {
            // Form-encoded POST; every value is URL-encoded, so an empty mHuadianItemId is sent as
            // an empty id.
            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=GetHuadianDetail" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&id=" + URLEncoder.encode(mHuadianItemId, "UTF-8")
            ).response{request, response, result->
                if(response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                }
                else {
                    val resultTxt = String(response.data)
                    // retVal "1" means success; any other value is passed with errMsg to
                    // handleErrMsg.
                    var retVal = Json(resultTxt).obj().getString("retVal")
                    when (retVal ) {
                        "1" -> {
                            val jObject = JSONObject(resultTxt)
                            val resultMsg = jObject.getString("resultMsg")

                            // resultMsg holds JSON as a string, so it is parsed a second time to
                            // read the title.
                            val obj_resultMsg = JSONObject(resultMsg)
                            mPostTitle = obj_resultMsg.getString("title")
                        }
                        else -> {
                            var errMsg = Json(resultTxt).obj().getString("errMsg")
                            // stackTrace[2] supplies a calling method name to prefix the error
                            // message.
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }

    private fun setHuadianFav()
    {
        try {
            Fuel.post("http://app.server.example/mobile.ashx").body("operationCode=SetHuadianFav" +
                    "&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") +
                    "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") +
                    "&curItemId=" + URLEncoder.encode(mHuadianItemId, "UTF-8")
            ).response{request, response, result->
                if(response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                }
                else {
                    val resultTxt = String(response.data)
                    var retVal = Json(resultTxt).obj().getString("retVal")
                    // retVal "1" and "2" each show their own toast; any other value is handled
                    // like an error from the title request.
                    when (retVal ) {
                        "1" -> {
                            ToastShow.showToastDlg("收藏成功", this);
                        }
                        "2" -> {
                            ToastShow.showToastDlg("已经收藏", this);
                        }
                        else -> {
                            var errMsg = Json(resultTxt).obj().getString("errMsg")
                            GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName + ":" + errMsg, this)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * The request is asynchronous, so the dialog closes before the toast appears.
     */
    private fun addToFav(){
        setHuadianFav()
        hideSelectDialog()
    }

    private fun forwardByQQ() {
        ChatAct.start(getContext(), mGroupId, mPostTitle, mCount)
        hideSelectDialog()
    }

    private fun forwardByWechatFriends(){
        startShare(1)
        hideSelectDialog()
    }

    //分享到微信好友0，分享到微信朋友圈1，收藏SendMessageToWX.Req.WXSceneFavorite
    private fun startShare(type :Int)
    {
        // Returns early with a toast when WeChat is missing, so no request is built.
        val isWXAppInstalled = apiWx.isWXAppInstalled

        if (!isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this);
            return
        }

        val webPage = WXWebpageObject()
        webPage.webpageUrl = mPostUrl + "&download=true"
        val webMediaMessage = com.tencent.mm.opensdk.modelmsg.WXMediaMessage(webPage)
        webMediaMessage.title = mPostTitle
        webMediaMessage.description = mPostContent
        val req = SendMessageToWX.Req()
        // The thumbnail is always the app icon, whatever the post shows.
        val thumb: Bitmap = BitmapFactory.decodeResource(resources,
            R.drawable.ic_android_icon)
        webMediaMessage.thumbData = FileTools.convertToBytes(thumb)


        req.message = webMediaMessage
        // The caller's integer goes straight in as the WeChat scene, so forwardByWechat sends 0
        // and forwardByWechatFriends sends 1.
        req.scene = type
        apiWx.sendReq(req)
    }

    private fun forwardByWechat() {
        startShare(0)
        hideSelectDialog()

    }

    private fun forward() {
        showSelectDialog("1")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing extras default to -1 before they reach ShareCallBack.
        if (requestCode == 20112 && data != null) {
            onShareCallback(data.getIntExtra("extra_show_channel", -1),
                data.getIntExtra("extra_share_status", -1))
        }
    }

    /**
     * 分享回调
     * @param channel 分享平台
     * @param status 分享状态
     */
    private fun onShareCallback(channel: Int, status: Int) {
        val shareCallBack = ShareCallBack()
        shareCallBack.onShareCallback(channel, status)
    }

    /**
     * Covers the toolbar button, the dialog icons and the back image; ids not listed fall through
     * after the base class handles the click.
     */
    override  fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.container1 -> forward()
            R.id.iv_forward_add_fav -> addToFav()
            R.id.iv_forward_qq -> forwardByQQ()
            R.id.iv_forward_wechat -> forwardByWechat()
            R.id.iv_forward_wechat_friends -> forwardByWechatFriends()
            R.id.iv_share_back -> finish()
        }
    }

    /**
     * Its methods are called from page JavaScript on a WebView thread, not the UI thread, which is
     * why Share posts its dialog work with runOnUiThread.
     */
    inner class JsToJava {
        @JavascriptInterface
        fun CloseActivity() {
            finish()
        }

        @JavascriptInterface
        fun OpenActivity(args: String) {
            var huadian_id = "";
            // Takes the text from index 23 to the end as the id; shorter args give an empty id.
            if (args.length >= 23) {
                huadian_id = args.substring(23, args.length);
            }

            var url_new = "http://app.server.example/" + args
            // Starts a new instance of this activity without "huadian_is_banner", so that instance
            // does not request the title.
            val intent = Intent(this@HuadianItemDetail, HuadianItemDetail::class.java)
            intent.putExtra("huadian_url", url_new)
            intent.putExtra("huadian_id", huadian_id)
            startActivity(intent)
        }

        @JavascriptInterface
        fun Share(title : String, content: String,  url: String, id: String, group_id: String, user_count:String) {
            mPostTitle = title;
            mGroupId = group_id
            mCount = user_count
            mPostContent = content;
            mHuadianItemId = id;

            // An absolute URL is used as it is and marks the item as "-1", which leads to dialog
            // type "3"; a relative URL is prefixed with the server base.
            if (url.indexOf("http://") != -1) {
                mPostUrl = url
                mHuadianItemId = "-1"
            }
            else {
                mPostUrl = "http://app.server.example/" + url
            }

            //如果是收藏的文章
            runOnUiThread {
                // A non-empty id that is not "-1" gives type "1", which shows favourite; an empty
                // id gives type "0".
                if (mHuadianItemId.length > 0 ) {
                    if (mHuadianItemId == "-1") {
                        showSelectDialog("3")
                    }
                    else {
                        showSelectDialog("1")
                    }
                }
                else {
                    showSelectDialog("0")
                }
            }
        }
    }
}
