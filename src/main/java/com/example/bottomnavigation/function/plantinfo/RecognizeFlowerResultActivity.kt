/*
 * Shows a plant recognition result that arrives through Intent extras and lets the user correct
 * the name, open a detail page, add or replace a plant, or post a question to the forum. Every
 * action except the detail page follows the same chain: getAliyuanAccessIdSecretToken fetches
 * temporary OSS credentials, uploadImage uploads GlobalValues.gBytesImage, and the upload callback
 * chooses replacePlant, addPlantDirectly or addToHuawen from mType and bSendToHuawen. The flags
 * bFirstClickButton, bFirstClickAddToHuawen and bSendToHuawen carry state between the click
 * handlers and the asynchronous callbacks.
 */
package com.example.bottomnavigation.function.plantinfo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.SendPostSucEvent
import com.example.bottomnavigation.event.UpdateDeviceAndSensorEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.main.HomeFragment
import com.example.bottomnavigation.function.main.MainActivity
import com.example.bottomnavigation.function.main.MainApplication
import com.example.bottomnavigation.function.profile.DeviceInAGatewayActivity
import com.example.bottomnavigation.function.profile.MyDeviceAct
import com.example.bottomnavigation.httpUtils.BaseParameter
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetDoQuestParam
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.FileTools
import kotlinx.android.synthetic.main.activity_recognize_flower_result.*
import kotlinx.android.synthetic.main.dialog_one_button.view.*

import java.net.URLEncoder

import kotlin.text.Charsets

/**
 * Registers itself as the click listener for its views and overrides the base onClick, so every
 * button in the layout and in the dialog is routed through one when-block.
 */
class RecognizeFlowerResultActivity : ToolBarActivity()
{
    /**
     * Assigned only in showSelectDialog; hideSelectDialog reads it, so it must not run before a
     * dialog has been shown or the lateinit access throws.
     */
    private lateinit var bottomDialog: Dialog
    private val TAG = "RecognizeFlowerResult"
    /**
     * Guards resultCommit against repeated taps while a request is in flight; it is set to false
     * on the first tap and set back to true only in the upload failure path.
     */
    private var bFirstClickButton: Boolean = true
    /**
     * Blocks a second forum question in btnBack; it is never reset after a successful post, so
     * later taps only show the "already asked" toast.
     */
    private var bFirstClickAddToHuawen: Boolean = true

    private var mPlantName = ""
    private var mPopularName = ""
    private var mPlantScore = ""
    private var mPlantDescription = ""
    /**
     * Set from the "type" extra, and -1 when the extra is missing. The shown code handles 1, 2, 3,
     * 5 and 6: it picks the button labels in initIntentData and the upload follow-up in
     * uploadImage. Any value other than 1, 3, 5 or 6 leads to replacePlant.
     */
    private var mType = 1
    private var mPlantId = ""
    private var mSensorId = ""
    /**
     * Filled only in the upload success callback, so addPlantDirectly and addToHuawen always see
     * the URL of the image that was just uploaded.
     */
    private var mOssImageUrl = ""
    private var mImageIdFromOSS = ""

    // 图片上传成功后，是否发帖到花问
    private var bSendToHuawen = false

    /**
     * The layout is set first because initData writes straight into the synthetic view properties,
     * which need the content view to exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_recognize_flower_result)
        super.onCreate(savedInstanceState)
        setTitle("识别结果")

        initData()
        initViewAndEvent()

        // Registering here lets DeleteActivityApplication.clearActivity, called after a successful
        // add, close this screen along with the others it holds.
        DeleteActivityApplication.addActivity(this)
    }

    private var myThread: Thread? = null

    /**
     * Runs after a successful add or replace. It sends what=1 to two static handlers, each only if
     * it is non-null, then posts an UpdateDeviceAndSensorEvent and then decides where to navigate.
     * It uses two separate Message objects because Android rejects sending a Message that is
     * already queued.
     */
    private fun sendMsgToHomeFragment() {
        val msg = Message()
        msg.what = 1
        HomeFragment.mHomeMsgHandler?.sendMessage(msg)
        val msg2 = Message()
        msg2.what = 1
        DeviceInAGatewayActivity.mSensorInfoMsgHandler?.sendMessage(msg2)
        post(UpdateDeviceAndSensorEvent())

        Log.e(TAG, "sendMsgToHomeFragment: mSensorId = $mSensorId, mType = $mType")

        // sensor id不为空时，从“我的设备”进入的跳回“我的设备”；sensor id为空时回到主页
        if (mSensorId.isNotEmpty()) {
            // With a sensor id, only type 5 navigates away; other types leave navigation to the
            // caller (replacePlant finishes, addPlantDirectly clears the activity stack).
            if (mType == 5) {
                MyDeviceAct.start(context!!)    // 从“我的设备”跳转过来的
            }
        } else {
            // An empty sensor id means no device was involved, so the user goes back to the main
            // screen.
            startActivity(Intent(activity, MainActivity::class.java))
        }
    }

    /**
     * Copies the launch extras into fields and fills the views from them. It must run after
     * setContentView. Missing string extras keep the field defaults, except for name, score and
     * description, which fall back to the placeholder text.
     */
    private fun initIntentData() {
        var strData: String? = intent.getStringExtra("plant_id")
        if (strData != null) {
            mPlantId = strData
        }
        strData = intent.getStringExtra("sensor_id")
        if (strData != null) {
            mSensorId = strData
        }

        // type=1表示添加植物时识花，type=2表示更换植物时识花
        mType = intent.getIntExtra("type", -1)

        // The editable name and the popular-name field are both filled from the same "plant_name"
        // extra.
        mPlantName = intent.getStringExtra("plant_name")
        if (mPlantName != null) {
            edit_recognize_result_name.text = Editable.Factory.getInstance().newEditable(mPlantName)
        } else {
            edit_recognize_result_name.text = Editable.Factory.getInstance().newEditable("未知")
        }

        mPopularName = intent.getStringExtra("plant_name")
        if (mPopularName != null) {
            edit_popular_name.text = Editable.Factory.getInstance().newEditable(mPopularName)
        } else {
            edit_popular_name.text = Editable.Factory.getInstance().newEditable("未知")
        }

        // The shared image bytes are shown twice: decoded directly into the large view, and loaded
        // through Glide with the circle options into the second view. An empty array leaves both
        // views untouched.
        if (GlobalValues.gBytesImage.isNotEmpty()) {
            var bitmap = FileTools.getPicFromBytes(GlobalValues.gBytesImage, null)
            img_show_flower_pic.setImageBitmap(bitmap)

            Glide.with(this)
                .load(GlobalValues.gBytesImage).apply(GlobalValues.optCircle)
                .into(img_show_flower_pic2)
        }

        // The elvis fallback already makes the score non-null, so the placeholder comes from this
        // expression when the extra is absent.
        mPlantScore = intent.getStringExtra("plant_score") ?: "未知"
        if (mPlantScore != null) {
            tv_score.text = mPlantScore
        } else {
            tv_score.text = "未知"
        }

        mPlantDescription = intent.getStringExtra("plant_description") ?: "未知"
        if (mPlantDescription == null) {
            mPlantDescription = "未知"
        }

        // Only the labels change here. Type 2 keeps tv_back's layout text, and -1 or any unknown
        // type keeps both labels as laid out.
        when (mType) {
            1 -> {
                tv_back.text = "重新识花"
                btn_recognize_flower_result.text = "添加植物"
            }
            2 -> {
                btn_recognize_flower_result.text = "确定替换植物"
            }
            3 -> {
                tv_back.text = "求高手鉴定"
                btn_recognize_flower_result.text = "添加至花廊"
            }
            5 -> {
                tv_back.text = "重新识花"
                btn_recognize_flower_result.text = "添加植物"
            }
            6 -> {
                tv_back.text = "重新识花"
                btn_recognize_flower_result.text = "添加植物"
            }
        }
    }

    private fun initData() {
        initIntentData()
    }

    /**
     * Routes the detail link, the commit button, the back text and the toolbar back icon to
     * onClick. The name field gets its own listener, which only makes the cursor visible.
     */
    private fun initViewAndEvent() {
        text_plant_in_detail.setOnClickListener(this)
        btn_recognize_flower_result.setOnClickListener(this)
        tv_back.setOnClickListener(this)
        iv_tool_back.setOnClickListener(this)
        edit_recognize_result_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                edit_recognize_result_name.setCursorVisible(true)
            }

        })
    }

    /**
     * Copies the possibly edited name from the EditText before each action that sends it. An empty
     * field becomes the placeholder, so requests never carry an empty name.
     */
    private fun getCurPlantName() {
        mPlantName = edit_recognize_result_name.text.toString()
        if (mPlantName.isEmpty()) {
            mPlantName = "未知"
        }
        Log.i(TAG, "getCurPlantName: plant name = $mPlantName")
    }

    // 查看植物详情网页
    private fun plantInDetail() {
        // The try only covers building and dispatching the request. The response lambda runs
        // later, so an exception thrown while parsing the reply is not caught here.
        try {
            // The body is form-encoded by hand. Each value goes through URLEncoder so that spaces,
            // ampersands and Chinese characters in the name or token do not break the key=value
            // pairs.
            Fuel.post("http://app.flowerserver.example/mobile.ashx").body("operationCode=GetPlantDetails&userId=" + URLEncoder.encode(
                GlobalValues.userLoginId,
                "UTF-8"
            )!! + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&plantName=" + URLEncoder.encode(
                mPlantName,
                "UTF-8"
            )!! + "&plantWikiId=" + URLEncoder.encode("", "UTF-8"))
                .response { request, response, result ->

                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@RecognizeFlowerResultActivity)
                    } else {
                        val retVal: String?
                        retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                        // The server reports success as retVal "1". Every other value, including a
                        // missing one, takes the error branch, which reads errMsg from the same
                        // body.
                        when (retVal) {
                            "1" // 成功
                            -> {
                                val resultMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("resultMsg")
                                // resultMsg is itself a JSON string, so it is parsed a second time
                                // to reach the relative url field.
                                val imgDetailUrl = Json(resultMsg).obj().getString("url")

                                val intent: Intent =
                                    Intent(this@RecognizeFlowerResultActivity, RecognizeFlowerResultInDetailActivity::class.java)
                                // The server returns a relative path, so the base address is
                                // prefixed before the URL is handed to the detail activity as
                                // "plant_url".
                                val strServer = "http://app.flowerserver.example/"
                                intent.putExtra("plant_url", strServer + imgDetailUrl)
                                startActivity(intent)
                            }
                            else    // 失败
                            -> {
                                val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                // The method name taken from the current thread's stack trace is
                                // prefixed to the server message, so the handler can tell which
                                // request failed.
                                GlobalValues.handleErrMsg(
                                    retVal!!,
                                    Thread.currentThread().stackTrace[2].methodName
                                            + ":" + errMsg, this@RecognizeFlowerResultActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The first step of every upload path. On success it stores the three STS values in
     * GlobalValues and immediately passes them to uploadImage. On any failure the chain stops here
     * and the click guards stay cleared.
     */
    fun getAliyuanAccessIdSecretToken(picPath: String) {
        try {
            Fuel.post("http://app.flowerserver.example/mobile.ashx")
                .body("operationCode=RequestStsTokenFromOss&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&deviceId=" + URLEncoder.encode(
                    GlobalValues.gwIdFromHardware,
                    "UTF-8"
                ) + "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8"))
                .response { request, response, result ->

                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@RecognizeFlowerResultActivity)
                    } else {
                        val retVal: String?
                        retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                        when (retVal) {
                            "1" // 成功
                            -> {
                                val resultMsg: String
                                val AccessKeyId: String
                                val AccessKeySecret: String
                                val SecurityToken: String
                                resultMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("resultMsg")
                                AccessKeyId = Json(resultMsg).obj().getString("AccessKeyId")
                                // Each credential is copied into GlobalValues before use, so the
                                // last issued set stays readable elsewhere after this callback.
                                GlobalValues.accessKeyId = AccessKeyId
                                AccessKeySecret = Json(resultMsg).obj().getString("AccessKeySecret")
                                GlobalValues.accessSecret = AccessKeySecret
                                SecurityToken = Json(resultMsg).obj().getString("SecurityToken")
                                GlobalValues.accessToken = SecurityToken
                                uploadImage(
                                    GlobalValues.accessKeyId,
                                    GlobalValues.accessSecret, GlobalValues.accessToken,
                                    picPath
                                )
                            }
                            else    // 失败
                            -> {
                                val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal!!,
                                    Thread.currentThread().stackTrace[2].methodName
                                            + ":" + errMsg, this@RecognizeFlowerResultActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    // 加载图片到OSS
    fun uploadImage(keyId: String, keySecret: String, token: String, strPicPath: String) {
        // A new client is built on every call from the freshly issued STS credentials, so expired
        // tokens from an earlier upload are never reused.
        var provider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(keyId, keySecret, token)
        val conf = ClientConfiguration()
        // 15 * 1000 = 15000 ms for the connect and socket timeouts. With maxErrorRetry 2, a
        // failing put is tried at most three times before onFailure runs.
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒
        conf.socketTimeout = 15 * 1000 // socket超时15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次

        val endpoint = MainApplication.ossEndpoint("https://oss-cn-hangzhou.aliyuncs.com")
        var oss: OSSClient = OSSClient(applicationContext, endpoint, provider, conf)

        // The object key is the current time in milliseconds. For example, 1712345678901 becomes
        // object "1712345678901" in the bucket, and the same value is reused to build the public
        // URL on success.
        val objKey = System.currentTimeMillis().toString()
        val metadata = ObjectMetadata()
        metadata.contentType = "image/jpeg"
        // 创建上传请求
        var uploadObject: PutObjectRequest? =
            PutObjectRequest(
                "huajiang", objKey,
                GlobalValues.gBytesImage, metadata
            )
        // 获取上传进度
        uploadObject!!.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }
        oss.asyncPutObject(
            uploadObject,
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    Log.d("PutObject", "UploadSuccess")
                    // The URL is stored as a one-element JSON array string built from objKey. It
                    // is URL-encoded as a whole when sent as imageId or postImageUrl.
                    mOssImageUrl = "[\"https://huajiang.oss-cn-hangzhou.aliyuncs.com/$objKey\"]"
                    // Types 1, 3, 5 and 6 add something new, and everything else, including type 2
                    // and a missing -1, replaces the plant named by mPlantId. Among the adding
                    // types, bSendToHuawen (set only by btnBack for type 3) picks a forum post
                    // over adding to the garden.
                    if (mType != 1 && mType != 3 && mType != 5 && mType != 6) {
                        replacePlant()
                    } else {
                        if (bSendToHuawen) {
                            addToHuawen(mOssImageUrl)
                        } else {
                            addPlantDirectly()
                        }

                    }
                }

                // The exceptions are only logged. The user-visible reaction is the block below.
                override fun onFailure(
                    request: PutObjectRequest, clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    if (clientExcepion != null) {
                        clientExcepion.printStackTrace()
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                    // The OSS callback does not run on the main thread, so the flag resets and the
                    // toast are posted to the UI thread. Resetting all three flags lets the user
                    // tap either button again after a failed upload.
                    runOnUiThread {
                        bFirstClickButton = true
                        bFirstClickAddToHuawen = true
                        bSendToHuawen = false
                        ToastShow.showToastDlg("图片上传失败，请重试", this@RecognizeFlowerResultActivity)
                    }
                }
            })
    }

    // 添加帖子到花问
    private fun addToHuawen(ossImageUrl: String) {
        // The title is sent empty. The question text embeds the current plant name and is turned
        // into a Unicode-escaped string before URL encoding, so the server receives the escaped
        // form.
        var strPostTitle: String = ""
        var strPostContent: String = "帮我看看这个是" + mPlantName + "吗？"
        var strUnicodeContent = GlobalValues.stringToUnicode(strPostContent) // 将内容字符串转成unicode字符串

        try {
            Fuel.post("http://app.flowerserver.example/mobile.ashx")
                .body("operationCode=setForumPost&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                )!! + "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) + "&title=" + URLEncoder.encode(
                    strPostTitle,
                    "UTF-8"
                ) + "&tabId=" + URLEncoder.encode(
                    GlobalValues.FORUM_TYPE_HUAWEN.toString(),
                    "UTF-8"
                ) + "&postTextContent=" + URLEncoder.encode(strUnicodeContent, "UTF-8") + "&postImageUrl=" + URLEncoder.encode(ossImageUrl, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@RecognizeFlowerResultActivity)
                    } else {
                        val retVal: String?
                        retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                        when (retVal) {
                            "1" // 成功
                            -> {
                                // The order matters: the event tells listeners a post was created,
                                // the flag is cleared so a later commit adds the plant instead of
                                // posting again, the quest report runs, and then the confirmation
                                // dialog appears.
                                post(SendPostSucEvent())
                                bSendToHuawen = false
                                sendDoQuest2Server()
                                showSelectDialog()
                            }
                            else    // 失败
                            -> {
                                val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal!!,
                                    Thread.currentThread().stackTrace[2].methodName
                                            + ":" + errMsg, this@RecognizeFlowerResultActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    // 发送任务成功请求给后台
    private fun sendDoQuest2Server() {
        // Reports quest "2" as done through HttpRequest.httpGet. On success a points toast is
        // shown with the same quest id and the value 20, and failures are only logged.
        val setDoQuestParam = SetDoQuestParam()
        setDoQuestParam.questId = "2"
        HttpRequest.httpGet(this, setDoQuestParam as BaseParameter, object : ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("2", 20)
            }

            override fun onFail(code: Int, errorMessage: String) {
                Log.e(TAG, "onFail: ${code}(${errorMessage})")
            }
        })
    }

    // 隐藏底部通知对话框
    private fun hideSelectDialog() {
        // Reached from the dialog's OK button through onClick, so a dialog has always been shown
        // and bottomDialog is initialised.
        bottomDialog.dismiss()
    }

    // 显示底部通知对话框
    private fun showSelectDialog() {
        // A new Dialog is built on each call and replaces the previous reference, so only the most
        // recent dialog can be dismissed by hideSelectDialog.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        var contentView: View =
            LayoutInflater.from(context).inflate(R.layout.dialog_one_button, null)
        bottomDialog.setContentView(contentView)

        var button = contentView.btn_ok as Button
        // The OK button uses the activity as its listener, so its click arrives in onClick as
        // R.id.btn_ok.
        button.setOnClickListener(this@RecognizeFlowerResultActivity)
        bottomDialog.findViewById<TextView>(R.id.tv_message).text = "已发布，可以到花坛-花问中查看"

        var layoutParams =
            contentView.getLayoutParams() as ViewGroup.MarginLayoutParams
        // The width is the screen width minus 60dp. For example, on a 1080 px screen at density 3,
        // dp2px(60f) is 180, which gives a 900 px wide dialog.
        layoutParams.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(60f)
        layoutParams.bottomMargin = ConvertUtils.dp2px(1f)
        contentView.setLayoutParams(layoutParams)

        // Outside touches are ignored, so the OK button is the only way to close the dialog
        // through this code.
        bottomDialog.setCanceledOnTouchOutside(false) // 不让点其他地方隐藏
        bottomDialog.getWindow()!!.setGravity(Gravity.CENTER) // 居中显示
        bottomDialog.show()
    }

    // 点击上传按钮
    private fun resultCommit() {
        // While a commit is in flight, taps are dropped. The guard is set before the name check,
        // and only the upload failure callback sets it back to true.
        if (!bFirstClickButton)
            return
        bFirstClickButton = false

        // 增加植物名字不能为空判断
        if (mPlantName.isEmpty()) {
            Log.d(TAG, "resultCommit(), plant name is empty.")
            return
        }

        // The argument is passed as an empty string; the upload always reads the image bytes from
        // GlobalValues.gBytesImage.
        getAliyuanAccessIdSecretToken("")
    }

    // 重新识花
    private fun btnBack() {
        // For type 3, tv_back is labelled as asking for expert help. It uploads the image and then
        // posts a question instead of closing, and it is limited to one question per screen by
        // bFirstClickAddToHuawen.
        if (mType == 3) {
            if (!bFirstClickAddToHuawen) {
                ToastShow.showToastDlg("该植物已完成提问", this)
                return
            }
            bFirstClickAddToHuawen = false

            // Read in the upload success callback to choose addToHuawen over addPlantDirectly.
            // Without it, a type 3 upload would add the plant instead of posting.
            bSendToHuawen = true
            getAliyuanAccessIdSecretToken("")
        } else {
            // For the other types, tv_back is labelled as recognising again, and finishing returns
            // to the previous screen.
            finish()
        }
    }

    // 在添加植物的页面识花，才会调用到这个函数，它的意义是直接添加植物到花园，不是替换植物
    private fun addPlantDirectly() {
        // The gateway id is sent only when a sensor id came in. Otherwise both gatewayId and
        // sensorId are sent empty.
        var strSensorId: String
        if (mSensorId.isEmpty()) {    // 无设备状态
            strSensorId = ""
        } else {
            strSensorId = GlobalValues.gwIdFromHardware    // 网关id
        }
        try {
            Fuel.post("http://app.flowerserver.example/mobile.ashx")
                .body("operationCode=AddOrSensorBindingPlant&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                )!! + "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) + "&gatewayId=" + URLEncoder.encode(
                    strSensorId,
                    "UTF-8"
                ) + "&sensorId=" + URLEncoder.encode(
                    mSensorId,
                    "UTF-8"
                ) + "&name=" + URLEncoder.encode(
                    mPlantName,
                    "UTF-8"
                ) + "&imageId=" + URLEncoder.encode(
                    mOssImageUrl,
                    "UTF-8"
                ) + "&note=" + URLEncoder.encode(
                    mPlantDescription,
                    "UTF-8"
                ))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@RecognizeFlowerResultActivity)
                    } else {
                        val retVal: String?
                        retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                        when (retVal) {
                            "1" // 成功
                            -> {
                                // After a successful add, listeners are notified and navigation is
                                // chosen first. Then every activity registered with
                                // DeleteActivityApplication, including this one, is cleared.
                                sendMsgToHomeFragment()
                                DeleteActivityApplication.clearActivity()
                            }
                            else    // 失败
                            -> {
                                val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal!!,
                                    Thread.currentThread().stackTrace[2].methodName
                                            + ":" + errMsg, this@RecognizeFlowerResultActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Renames the plant with id mPlantId to the current name and description. On success it
     * notifies listeners, returns the name to the caller and closes.
     */
    private fun replacePlant() {
        try {
            Fuel.post("http://app.flowerserver.example/mobile.ashx")
                .body("operationCode=PlantListReplacePlant&userId=" + URLEncoder.encode(
                    GlobalValues.userLoginId,
                    "UTF-8"
                )!! + "&userToken=" + URLEncoder.encode(
                    GlobalValues.userLoginToken,
                    "UTF-8"
                ) + "&id=" + URLEncoder.encode(
                    mPlantId,
                    "UTF-8"
                ) + "&name=" + URLEncoder.encode(
                    mPlantName,
                    "UTF-8"
                ) + "&bitmap=" + URLEncoder.encode(
                    "",
                    "UTF-8"
                ) + "&note=" + URLEncoder.encode(
                    mPlantDescription,
                    "UTF-8"
                ))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        GlobalValues.showResponseMsg(response, this@RecognizeFlowerResultActivity)
                    } else {
                        val retVal: String?
                        retVal = Json(String(response.data, Charsets.UTF_8)).obj().getString("retVal")
                        when (retVal) {
                            "1" // 成功
                            -> {
                                sendMsgToHomeFragment()
                                // The launching Intent is reused as the result, so the caller gets
                                // back its original extras with "plant_name" overwritten by the
                                // possibly edited name.
                                intent.putExtra("plant_name", mPlantName)
                                setResult(Activity.RESULT_OK, intent)
                                finish()
                            }
                            else    // 失败
                            -> {
                                val errMsg = Json(String(response.data, Charsets.UTF_8)).obj().getString("errMsg")
                                GlobalValues.handleErrMsg(
                                    retVal!!,
                                    Thread.currentThread().stackTrace[2].methodName
                                            + ":" + errMsg, this@RecognizeFlowerResultActivity
                                )
                            }
                        }
                    }
                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * The base class handles the click first. Each action that sends the plant name then refreshes
     * mPlantName from the text field before running.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.getId()) {
            R.id.text_plant_in_detail -> {
                getCurPlantName()
                plantInDetail()
            }
            R.id.btn_recognize_flower_result -> {
                getCurPlantName()
                resultCommit()
            }
            R.id.tv_back -> {
                getCurPlantName()
                btnBack()
            }
            R.id.iv_tool_back -> {
                // The toolbar back icon skips btnBack, so for type 3 it never posts and always
                // leaves the screen.
                btnBack2()
            }
            // Only the dialog created in showSelectDialog has a btn_ok wired to this listener.
            R.id.btn_ok -> hideSelectDialog()
            else -> {
            }
        }
    }

    /**
     * Sends what=2 to MainActivity's static handler, if that handler exists, and then closes this
     * screen without setting a result.
     */
    private fun btnBack2() {
        val msg = Message()
        msg.what = 2
        MainActivity.mMainMsgHandler?.sendMessage(msg)
        finish()
    }
}
