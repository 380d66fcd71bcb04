/*
 * Shows a plant data report page in a WebView and lets that page start a WeChat share of a link it
 * chooses. onCreate registers the WeChat API, initData picks the report URL from intent extras,
 * and setWebView loads that URL and exposes JsToJava to the page. When the page calls Share, the
 * share fields (including mUrl) are overwritten and a bottom dialog opens on the UI thread. A
 * click in the dialog reaches onClick, then startShare, which builds the message from those
 * fields, so Share must have run before any forward click.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Dialog
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.ImageView

import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.huadian.WebPages
import com.example.bottomnavigation.utils.ToastShow
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tld.company.util.FileTools

class CreatePlantDataReportActivity : ToolBarActivity() {
    private val TAG = "CreatePlantDataReport"

    /**
     * Holds the page loaded by setWebView; once Share runs it holds the link to be shared instead.
     */
    private var mUrl: String = ""
    private var mHuadianItemId: String = ""
    /**
     * Set by Share and used as the WeChat message title.
     */
    private var mPostTitle: String = ""
    private var mPostContent: String = ""
    private var mGroupId: String = ""
    private var mCount: String = ""
    /**
     * "1" makes initData build the report URL from the logged-in user id. Any other value,
     * including the empty default when the extra is absent, uses the plant_url extra.
     */
    private var mComeFromType: String = ""

    /**
     * "1" selects the 7-day report; any other value selects the 30-day one.
     */
    private var mCurDaysType = "1"

    // 底部弹出框
    private lateinit var bottomDialog: Dialog

    lateinit var apiWx: IWXAPI


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_create_plant_data_report)
        super.onCreate(savedInstanceState)
        // Registering the app id before any sendReq lets the WeChat client accept later share
        // requests.
        apiWx = WXAPIFactory.createWXAPI(this@CreatePlantDataReportActivity, GlobalValues.APPID, true)
        apiWx.registerApp(GlobalValues.APPID)
        initViewAndEvent()
        // Must run before setWebView, which loads whatever mUrl holds at that moment.
        initData()
        setWebView()
    }

    private fun initData() {
        val daysType = intent.getStringExtra("day_type")
        if (daysType != null) {
            mCurDaysType = daysType
            // For example, day_type "2" gives the 30-day title; a missing extra gives the generic
            // title below.
            title = if (mCurDaysType == "1") "7天数据报告" else "30天数据报告"
        } else {
            title = "数据报告"
        }
        val comeFromType = intent.getStringExtra("come_from_type")
        if (comeFromType != null) {
            mComeFromType = comeFromType
        }

        if (mComeFromType == "1") {
            // Maps the day type to the query value: "1" gives day=7, anything else gives day=30.
            val dayVal = if (mCurDaysType == "1") "7" else "30"
            mUrl = "http://plants.example//report2.aspx?user_id=${GlobalValues.userLoginId}&day=${dayVal}"
        } else {
            val url = intent.getStringExtra("plant_url")
            if (url != null) {
                // If plant_url is absent, mUrl keeps its initial value.
                mUrl = url
            }
        }
        Log.i(TAG, "initData: mUrl = $mUrl")
    }

    private fun initViewAndEvent() {

    }

    private fun setWebView() {
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).isScrollContainer = true
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).isVerticalScrollBarEnabled = true
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.builtInZoomControls = true
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.setSupportZoom(true)
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.setAllowFileAccess(true)
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.javaScriptCanOpenWindowsAutomatically = true
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.domStorageEnabled = true // 打开webview的dom storage
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.databaseEnabled = true // 打开webview的 sql storage
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).settings.javaScriptEnabled = true // 打开JS
        // The URL goes through WebPages.address before loading.
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).loadUrl(WebPages.address(mUrl))
        // Page scripts reach JsToJava under the name "android", for example by calling
        // android.Share(...) with six string arguments.
        this@CreatePlantDataReportActivity.findViewById<WebView>(R.id.wv_plant_description).addJavascriptInterface(JsToJava(), "android") // 供网页JS调用的接口
    }

    inner class JsToJava {
        /**
         * Only methods with this annotation are callable from page JavaScript.
         */
        @JavascriptInterface
        fun Share(
            title: String,
            content: String,
            url: String,
            id: String,
            group_id: String,
            user_count: String
        ) {
            mPostTitle = title.toString()
            mGroupId = group_id.toString()
            mCount = user_count.toString()
            mPostContent = content.toString()
            // The page passes a relative path, and the fixed site prefix is added in front of it.
            // This replaces the report URL, so later shares point at this link.
            mUrl = "http://plants.example/" + url.toString()
            mHuadianItemId = id.toString()
            Log.i(
                TAG,
                "Share(), title=${mPostTitle}, content=${mPostContent}, url=${mUrl}, id=${mHuadianItemId}"
            )
            // JS回调不在主线程，弹框需切到主线程
            runOnUiThread { showSelectDialog() }
        }
    }

    private fun showSelectDialog() {
        // Each call builds a new Dialog and stores it in bottomDialog, which hideSelectDialog
        // later dismisses.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_forward_four_ways2, null)
        bottomDialog.setContentView(contentView)

        val ivForwardQQ = contentView.findViewById<ImageView>(R.id.iv_forward_qq)
        val ivForwardWechatFriends = contentView.findViewById<ImageView>(R.id.iv_forward_wechat_friends)
        val ivForwardWechat = contentView.findViewById<ImageView>(R.id.iv_forward_wechat)
        val ivForwardAddToFav = contentView.findViewById<ImageView>(R.id.iv_forward_add_fav)

        // The activity itself is the listener, so all four icons route through onClick below.
        ivForwardAddToFav.setOnClickListener(this)
        ivForwardWechat.setOnClickListener(this)
        ivForwardWechatFriends.setOnClickListener(this)
        ivForwardQQ.setOnClickListener(this)

        // The content view has layout params only after setContentView attached it, which is why
        // this step follows that call.
        val param = contentView.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog spans the screen minus 1dp. For example, a 1080px-wide screen at density 3
        // gives 1077px.
        param.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1F)
        param.bottomMargin = ConvertUtils.dp2px(1F)
        contentView.layoutParams = param

        bottomDialog.setCanceledOnTouchOutside(true)
        bottomDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    private fun hideSelectDialog() {
        bottomDialog.dismiss()
    }

    override fun onClick(v: View) {
        // The base class handles the click first. Ids not matched below fall through with no
        // further action.
        super.onClick(v)
        when(v.id) {
            R.id.iv_forward_add_fav ->  {
                addToFav()
            }
            R.id.iv_forward_qq -> {
                forwardByQQ()
            }
            R.id.iv_forward_wechat -> {
                forwardByWechat()
            }
            R.id.iv_forward_wechat_friends -> {
                forwardByWechatFriends()
            }
        }
    }

    private fun addToFav() {

    }

    private fun forwardByQQ() {

    }

    private fun forwardByWechat() {
        // WXSceneSession sends the link to a chat. The dialog is dismissed afterwards even if
        // startShare returned early.
        startShare(SendMessageToWX.Req.WXSceneSession)
        hideSelectDialog()
    }

    private fun forwardByWechatFriends() {
        // WXSceneTimeline posts the link to the user's timeline instead of a chat.
        startShare(SendMessageToWX.Req.WXSceneTimeline)
        hideSelectDialog()
    }

    private fun startShare(scene: Int) {
        // Without the WeChat client the method only shows a toast and builds no request.
        if (!apiWx.isWXAppInstalled) {
            ToastShow.showToastDlg("您还未安装微信客户端！", this)
            return
        }
        // 初始化一个WXWebpageObject对象，填写分享的网址
        val webpage = WXWebpageObject()
        // This is the link set by the most recent Share call.
        webpage.webpageUrl = mUrl

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象，填写标题、描述
        val msg = WXMediaMessage(webpage)
        msg.title = mPostTitle
        msg.description = "花将是一款集智能识别花草、养花问题解答、花草知识、社交和相关资讯为一体的移动端产品。"
        // The app icon is decoded on each share and stored as the message thumbnail bytes.
        val thumbBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_android_icon)
        msg.thumbData = FileTools.convertToBytes(thumbBmp)

        // 构造一个Req
        val req = SendMessageToWX.Req()
        req.message = msg
        // The scene passed by the caller decides where WeChat delivers the message.
        req.scene = scene
        apiWx.sendReq(req)
    }
}
