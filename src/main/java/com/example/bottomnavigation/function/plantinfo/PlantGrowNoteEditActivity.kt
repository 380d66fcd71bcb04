/*
 * Lets the user write a new plant growth note or edit an existing one as rich text, then saves it
 * to the app server. Formatting calls from FontStylePanel go to RichEditText, and images picked
 * from the gallery are put into the editor by file path. On commit the editor is turned into HTML.
 * Images not yet on OSS are compressed and uploaded with STS credentials, and once all uploads
 * succeed their URLs replace the local paths in the HTML. The HTML is then sent as an add or a
 * modify request chosen by note_type, the other note screens are sent messages, and a points-quest
 * request finishes the activity.
 */
package com.example.bottomnavigation.function.plantinfo

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.bottomnavigation.R
import com.example.bottomnavigation.event.JumpMorePointsUIEvent
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.PlantNoteFragment
import com.example.bottomnavigation.httpUtils.HttpRequest
import com.example.bottomnavigation.httpUtils.ResponseCallBack
import com.example.bottomnavigation.param.SetDoQuestParam
import com.example.bottomnavigation.utils.SoftKeyBoardListener
import com.example.bottomnavigation.utils.ToastShow
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.SystemTools

import java.io.ByteArrayOutputStream
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

import richedittext.bean.FontStyle
import richedittext.handle.CustomHtml
import richedittext.handle.RichEditImageGetter
import richedittext.handle.Utils
import richedittext.view.FontStylePanel
import richedittext.view.RichEditText

/**
 * Implements both listener interfaces so the font panel and the editor can call back into this
 * activity, which is registered on each in initViewAndEvent.
 */
class PlantGrowNoteEditActivity:ToolBarActivity(),FontStylePanel.OnFontPanelListener,RichEditText.OnSelectChangeListener {
    private val TAG = "EditGrowNote"
    /**
     * Assigned in initViewAndEvent; as a lateinit property, reading it before then throws.
     */
    lateinit var richEditText: RichEditText

    private var mPlantId:String
    private var mPlantName:String
    /**
     * Holds the note_type extra: 1 and 3 create a note, and any other value modifies the note
     * given by mNoteId.
     */
    private var mEditType:Int
    private var mNoteId:String
    /**
     * Sent as firstPictureUrl; it stays empty when the note has no images.
     */
    private var mFirstPicUrl:String
    /**
     * The HTML of the editor, set by commit and later rewritten with uploaded image URLs.
     */
    private var mHtmlContent:String;

    lateinit var fontStylePanel: FontStylePanel

    /**
     * Starts every field as an empty string or 0, so a missing extra is URL-encoded as an empty
     * value rather than null.
     */
    init{
        mPlantId = ""
        mPlantName = ""
        mEditType = 0
        mNoteId = ""
        mFirstPicUrl = ""
        mHtmlContent = ""
    }

    /**
     * 图片
     */
    private val REQUEST_EXTERNAL_STORAGE = 1
    /**
     * insertImg checks index 1 (write) and index 0 (read), so the order of this array matters.
     */
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")


    override fun setBold(isBold: Boolean) {
        richEditText.setBold(isBold)
    }

    override fun setItalic(isItalic: Boolean) {
        richEditText.setItalic(isItalic)
    }

    override fun setUnderline(isUnderline: Boolean) {
        richEditText.setUnderline(isUnderline)
    }

    override fun setStreak(isStreak: Boolean) {
        richEditText.setStreak(isStreak)
    }

    /**
     * Opens the picker right away below API 23. From API 23 it does so only if both storage
     * permissions are already granted, and otherwise it only requests them.
     */
    override fun insertImg() {
        if (Build.VERSION.SDK_INT >= 23) {
            val checkPermission = checkSelfPermission(PERMISSIONS_STORAGE[1])
            val checkPermission2 = checkSelfPermission(PERMISSIONS_STORAGE[0])
            // -1 is the value of PackageManager.PERMISSION_DENIED.
            if (checkPermission == -1 || checkPermission2 == -1) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE)
            } else {
                pickPicture()
            }
        } else {
            pickPicture()
        }
    }
    
    /**
     * Request code 0 is the one onActivityResult tests for.
     */
    private fun pickPicture() {
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, 0)
    }

    override fun setFontSize(size: Int) {
        richEditText.setFontSize(size)
    }

    override fun setFontColor(color: Int) {
        richEditText.setFontColor(color)
    }

    /**
     * Passes the FontStyle the editor reports straight to the panel, null included.
     */
    override fun onFontStyleChang(fontStyle: FontStyle?) {
        fontStylePanel.initFontStyle(fontStyle)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            var uri: Uri? = null
            // Only a result that carries a data URI inserts an image. The URI is turned into a
            // file path, and the editor loads that file.
            if (data != null && data.data != null) {
                if (data != null) {
                    uri = data.data
                }
                richEditText.setImg(Utils.getRealPathFromUri(this, uri))
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_plant_grow_note)
        super.onCreate(savedInstanceState)

        initViewAndEvent()

        // Runs after initViewAndEvent because it writes the title view and fills richEditText.
        this.initData()
    }

    private fun initViewAndEvent() {
        var back = findViewById<ImageView>(R.id.iv_back)
        back.setOnClickListener(this)

        var submit = this.findViewById<ImageView>(R.id.iv_commit);
        submit.setOnClickListener(this)

        richEditText = findViewById(R.id.richEditText)
        richEditText.setOnSelectChangeListener(this)
        fontStylePanel = findViewById(R.id.fontStylePanel)
        fontStylePanel.setOnFontPanelListener(this)
        this.onKeyBoardListener()
    }

    private fun initData() {
        var plantId = intent.getStringExtra("plant_id")
        if (!TextUtils.isEmpty(plantId)) {
            mPlantId = plantId
        }

        var plantName = intent.getStringExtra("plant_name")
        if (!TextUtils.isEmpty(plantName)) {
            mPlantName = plantName
        }

        mEditType = intent.getIntExtra("note_type", 0)

        // Types 1 and 3 both create a note, so the title is the plant name followed by the note
        // suffix.
        if (mEditType == 1 ||
                mEditType == 3) {
            var noteTitle = this.findViewById<TextView>(R.id.tv_note_title)
            noteTitle.text = mPlantName + "笔记"
        } else {
            var noteTitle = this.findViewById<TextView>(R.id.tv_note_title)
            noteTitle.text = "修改笔记"
            // note_id is read only in modify mode; it is the id that modifyGrowNote2Server sends.
            var noteId = intent.getStringExtra("note_id")
            if (noteId != null) {
                mNoteId = noteId
            }
        }

        this.initRichTextCon()
    }

    private fun initRichTextCon() {
        // Existing HTML is parsed with an image getter bound to the editor, so its image tags are
        // shown in the editor instead of being dropped.
        var content =  intent.getStringExtra("html_content")
        if (!TextUtils.isEmpty(content)) {
            val textSpanned = CustomHtml.fromHtml(content, 0, RichEditImageGetter(this, richEditText), null)
            richEditText.setText(textSpanned)
        }
    }
    override fun onSelect(start: Int, end: Int) {
    }

    /**
     * Back hides the keyboard, sends the same what=1 message to PlantNoteFragment that a type-3
     * save sends, and closes without saving.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_back -> {
                // 回退
                SystemTools.hideSoftInputFromWindow(this)
                this.sendMsgToGrowNoteActivity()
                finish()
            }
            R.id.iv_commit -> {
                this.commit()
            }
            R.id.richEditText -> {
                this.richEditTextClick()
            }
        }

    }

    /**
     * line_panel, which holds the font panel, is shown only while the soft keyboard is up. When
     * the keyboard appears, the editor also requests focus.
     */
    private fun onKeyBoardListener() {
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override// 软键盘显示
            fun keyBoardShow(height: Int) {
                val rl = findViewById<LinearLayout>(R.id.line_panel)
                rl.visibility = View.VISIBLE
                richEditText.requestFocus()
            }

            override// 软键盘隐藏
            fun keyBoardHide(height: Int) {
                val rl = findViewById<LinearLayout>(R.id.line_panel)
                rl.visibility = View.GONE
            }
        })
    }

    private fun commit() {
        var s = richEditText.text
        // A note that is only whitespace is rejected before any network work starts.
        if (s.trim().isEmpty()) {
            ToastShow.showToastDlg("请输入笔记内容", this)
            return
        }

        // Disabled so a second tap cannot start another submit. Only enableCommit turns it back
        // on, and it is called only on credential or upload failures.
        findViewById<ImageView>(R.id.iv_commit).setEnabled(false)
        findViewById<ImageView>(R.id.iv_commit).setClickable(false)

        mHtmlContent = CustomHtml.toHtml(richEditText.getText(), 0)
        // Every image path in the HTML is copied into leftList. Entries containing ".aliyuncs."
        // are then removed from mLocalImgPathList. For example, the paths [/storage/a.jpg, an OSS
        // URL] leave [/storage/a.jpg] to upload.
        var mLocalImgPathList = CustomHtml.mPicPathList
        var leftList = ArrayList<String>()
        for (str in mLocalImgPathList) {
            leftList.add(str);
        }
        var iLen = leftList.size;
        // 已上传到OSS的图片无需再次上传
        for (i in 0..iLen-1) {
            if (leftList.get(i).indexOf(".aliyuncs.") != -1) {
                mLocalImgPathList.remove(leftList.get(i))
            }
        }
        // With nothing to upload, the first image (an already-uploaded URL) becomes the first
        // picture and the HTML is sent as is.
        if (mLocalImgPathList.size == 0) {
            if (leftList.size != 0) {
                mFirstPicUrl = leftList.get(0)
            }
            this.sendTextToServer()
        } else {
            // Uploading first needs fresh STS credentials, which come from the server.
            this.getAliyuanAccessIdSecretToken(mLocalImgPathList as ArrayList<String>)
        }
    }

    /**
     * Fetches temporary STS credentials from the app server, then starts the upload. Response
     * failures here re-enable the commit button so the user can try again.
     */
    private fun getAliyuanAccessIdSecretToken(imgList: ArrayList<String>) {
        var urlParamStr:String
        try {
            urlParamStr = "operationCode=RequestStsTokenFromOss&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") + "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8")
            Fuel.post("https://app.greenleaf.example/mobile.ashx").body(urlParamStr).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    enableCommit()
                    return@response
                }

                // retVal "1" means success, and any other code goes with errMsg to handleErrMsg.
                val iCode = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                if (iCode != "1") {
                    val postResult = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                    GlobalValues.handleErrMsg(iCode, Thread.currentThread().stackTrace[2].methodName + ":" + postResult, this)
                    enableCommit()
                } else {
                    // resultMsg is itself a JSON string, so it is parsed again to read the three
                    // credential parts. They are stored globally and also passed on to
                    // uploadImage.
                    val resultMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("resultMsg")
                    GlobalValues.accessKeyId = Json(resultMsg).obj().getString("AccessKeyId")
                    GlobalValues.accessSecret = Json(resultMsg).obj().getString("AccessKeySecret")
                    GlobalValues.accessToken = Json(resultMsg).obj().getString("SecurityToken")
                    (f@this).uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret,
                            GlobalValues.accessToken, imgList)
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Starts one asynchronous OSS put per image, all at once, with five requests running in
     * parallel at most. When the last success arrives, the note text is sent with the new URLs. A
     * failure toasts and re-enables commit, and the text is not sent.
     */
    private fun uploadImage(accessKey: String, secretKey: String, stsToken: String, imgList: ArrayList<String>) {
        var credentialProvider:OSSStsTokenCredentialProvider
        credentialProvider = OSSStsTokenCredentialProvider(accessKey, secretKey, stsToken)

        var conf = ClientConfiguration();
        conf.connectionTimeout = 15 * 1000; // 连接超时，15秒
        conf.socketTimeout = 15 * 1000; // socket超时，15秒
        conf.maxConcurrentRequest = 5; // 最大并发请求数，5个
        conf.maxErrorRetry = 2; // 失败后最大重试次数，2次

        var ossClient = OSSClient(getApplicationContext(), com.example.bottomnavigation.function.main.MainApplication.ossEndpoint("https://oss-cn-hangzhou.aliyuncs.com"), credentialProvider, conf);
        // A single timestamp is shared by every key in this batch, so keys differ only by index.
        var curTimeStr = System.currentTimeMillis().toString()
        var metadata = ObjectMetadata()
        metadata.setContentType("image/jpeg")
        var objKeyList = ArrayList<String>()
        // Counts finished uploads. Only the callback that brings it to imgList.size sends the
        // note.
        val nCount = AtomicInteger(0)
        for (i in 0..imgList.size-1) {
            // With timestamp T and three images, the keys are T_0, T_1 and T_2.
            var tv = curTimeStr + "_" + i
            var objectKey:String = tv
            var filePath = imgList.get(i)
            var exif = ExifInterface(filePath)
            // Only the 90-degree EXIF case is rotated; every other orientation is uploaded as
            // decoded.
            var orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            var localBitmap = BitmapFactory.decodeFile(filePath)
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                var m = Matrix()
                var narrowWidth = localBitmap.getWidth()
                var narrowHeight = localBitmap.getHeight()
                m.setRotate(90f)
                localBitmap = Bitmap.createBitmap(localBitmap, 0, 0, narrowWidth, narrowHeight, m, true)
            }
            var os = ByteArrayOutputStream();
            // Each image is re-encoded as JPEG at quality 20 before upload, whatever its original
            // format.
            localBitmap.compress(Bitmap.CompressFormat.JPEG, 20, os);
            val imgBuffer = os.toByteArray()

            // URLs are added in loop order, not in the order uploads finish, so index i still
            // matches local path i.
            var url = "https://notebucket.oss-cn-hangzhou.aliyuncs.com/" + tv
            objKeyList.add(url)
            var putObjectRequest = PutObjectRequest("notebucket", objectKey, imgBuffer, metadata)
            putObjectRequest.setProgressCallback { request, currentSize, totalSize -> }
            ossClient.asyncPutObject(putObjectRequest, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    // Callbacks may run on several worker threads at once, so the counter is
                    // updated atomically.
                    val done = nCount.incrementAndGet()
                    Log.d("PutObject", "UploadSuccess")
                    // With three images, the first two successes only count; the third reaches 3
                    // and sends the text with all three URLs.
                    if (done == imgList.size) {
                        this@PlantGrowNoteEditActivity.sendTextAndImageUrltToServer(objKeyList)
                        // Cleared after use so this list is not reused by a later callback.
                        objKeyList.clear()
                    }
                }
                // Failures are logged, the user is told, and the commit button is re-enabled.
                override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?,
                                       serviceException: ServiceException?) {
                    // 请求异常
                    clientExcepion?.printStackTrace()
                    runOnUiThread {
                        ToastShow.showToastDlg("图片上传失败，请重试", this@PlantGrowNoteEditActivity)
                    }
                    // Re-enables commit so the user can try again; the other uploads in the batch
                    // are not cancelled.
                    enableCommit()
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.errorCode)
                        Log.e("RequestId", serviceException.requestId)
                        Log.e("HostId", serviceException.hostId)
                        Log.e("RawMessage", serviceException.rawMessage)
                    }
                }
            })
        }
    }

    /**
     * Runs on the UI thread because it is called from network and OSS callbacks.
     */
    private fun enableCommit() {
        runOnUiThread {
            findViewById<ImageView>(R.id.iv_commit).setEnabled(true)
            findViewById<ImageView>(R.id.iv_commit).setClickable(true)
        }
    }

    private fun sendTextToServer() {
        this.setOrModifyNote2Server(mHtmlContent)
    }

    private fun sendTextAndImageUrltToServer(imgList: ArrayList<String>) {
        // The first uploaded URL becomes the note's first picture.
        mFirstPicUrl = imgList.get(0)
        var localImagePathList = CustomHtml.mPicPathList;
        var roundPrefix1 = mHtmlContent;
        for (i in 0..imgList.size-1) {
            // Pairs local path i with uploaded URL i, which relies on CustomHtml.mPicPathList
            // holding only the uploaded paths in upload order. Every occurrence of the path is
            // replaced, with case taken into account.
            val localImagePath = localImagePathList.get(i)
            var imgUrl = imgList.get(i)
            roundPrefix1 = roundPrefix1.replace(localImagePath, imgUrl, false)

            Log.i("PlantGrowNote", "new string : " + roundPrefix1)
        }

        // Emptied after the replacement, so a later commit starts from the paths the next toHtml
        // call collects.
        localImagePathList.clear()
        this.setOrModifyNote2Server(roundPrefix1)
    }

    /**
     * The HTML goes through GlobalValues.stringToUnicode before either request. The converted
     * string is also what handleSetOrModifyNote receives.
     */
    private fun setOrModifyNote2Server(content:String) {
        var roundPrefix1 = GlobalValues.stringToUnicode(content)
        if (mEditType == 1 ||
                mEditType == 3) {
            this.setGrowNote2Server(roundPrefix1)
        } else {
            this.modifyGrowNote2Server(roundPrefix1)
        }
    }

    private fun setGrowNote2Server(content:String) {
        var urlParamStr:String

        try {
            // In add mode the plant id is sent in the noteId field.
            urlParamStr = "operationCode=AddPlantDiary&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&noteId=" + URLEncoder.encode(mPlantId, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8") + "&firstPictureUrl=" + URLEncoder.encode(mFirstPicUrl, "UTF-8")
            Fuel.post("https://app.greenleaf.example/mobile.ashx").body(urlParamStr).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    return@response
                }

                val iCode = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                if (iCode != "1") {
                    val postResult = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                    GlobalValues.handleErrMsg(iCode, Thread.currentThread().stackTrace[2].methodName + ":" + postResult, this)
                } else {
                    (f@this).handleSetOrModifyNote(content)
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }

    private fun modifyGrowNote2Server(content:String) {
        var urlParamStr:String
        try {
            // In modify mode the note's own id is sent as id.
            urlParamStr = "operationCode=ModifyPlantDiary&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&id=" + URLEncoder.encode(mNoteId, "UTF-8") + "&content=" + URLEncoder.encode(content, "UTF-8") + "&firstPictureUrl=" + URLEncoder.encode(mFirstPicUrl, "UTF-8")
            Fuel.post("https://app.greenleaf.example/mobile.ashx").body(urlParamStr).response { request, response, result ->
                if (response.statusCode != 200) {
                    GlobalValues.showResponseMsg(response, this)
                    return@response
                }

                val iCode = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                if (iCode != "1") {
                    val postResult = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                    GlobalValues.handleErrMsg(iCode, Thread.currentThread().stackTrace[2].methodName + ":" + postResult, this)
                } else {
                    (f@this).handleSetOrModifyNote(content)
                }
            }
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Tells the other screens after a successful save. Type 1 sends what=2 to the grow-note list,
     * and type 3 sends what=1 to PlantNoteFragment. In modify mode the list gets what=2 and the
     * detail screen gets what=1 with the new content.
     */
    private fun handleSetOrModifyNote(content:String) {
        SystemTools.hideSoftInputFromWindow(this)
        if (mEditType == 1) {
            var msg = Message()
            msg.what = 2
            PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(msg)
        } else if (mEditType == 3){
            this.sendMsgToGrowNoteActivity()
        }else {
            var growMsg = Message()
            growMsg.what = 2
            PlantGrowNoteActivity.mMsgHandlerGrowNote.sendMessage(growMsg)
            var msgDetail = Message()
            msgDetail.what = 1
            // The intent's extras are changed so the detail screen gets the saved content under
            // html_content.
            intent.putExtra("html_content", content)
            msgDetail.data = intent.extras
            PlantGrowNoteDetailActivity.mMsgHandlerGrowNoteDetail.sendMessage(msgDetail)
        }

        Log.i("PointsTaskActivity", "handleSetOrModifyNote: gQuestId = ${GlobalValues.gQuestId}")
        // The two checks are exclusive: quest "3" is reported through refreshUI, and any other
        // value goes through refreshUI2.
        if (GlobalValues.gQuestId == "3"){
            // 任务完成
            refreshUI()
        }
        if (GlobalValues.gQuestId != "3"){
            // 日常任务完成
            refreshUI2()
        }
        
    }

    /**
     * Reports quest "3" as done even when another quest is active. On success it shows a 50-point
     * toast and closes the screen.
     */
    private fun refreshUI2() {
        val param = SetDoQuestParam()
        param.questId = "3"
        HttpRequest.httpGet(this, param, object: ResponseCallBack {
            override fun onSuccess(response: String) {
                GlobalValues.showPointsToast("3", 50)
                // 推出当前
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                // Code 2 still closes the screen, while any other failure shows the message and
                // leaves the editor open.
                if (code == 2) {
                    finish()
                }else{
                    val toast = Toast.makeText(this@PlantGrowNoteEditActivity, errorMessage, Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        })
    }

    /**
     * Reports the active quest. On success it clears gQuestId so the quest is not reported again,
     * posts JumpMorePointsUIEvent and closes.
     */
    private fun refreshUI() {
        val param = SetDoQuestParam()
        param.questId = GlobalValues.gQuestId
        HttpRequest.httpGet(this, param, object: ResponseCallBack {
            override fun onSuccess(response: String) {
                if(GlobalValues.gQuestId == "3"){
                    GlobalValues.showPointsToast("3", 50)
                }
                
                GlobalValues.gQuestId = ""
                post(JumpMorePointsUIEvent())
                // 推出当前
                finish()
            }

            override fun onFail(code: Int, errorMessage: String) {
                val toast = Toast.makeText(this@PlantGrowNoteEditActivity, errorMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        })
    }

    /**
     * Sends what=1 to PlantNoteFragment's static handler; both the back button and a type-3 save
     * use it.
     */
    private fun sendMsgToGrowNoteActivity() {
        val messageGrow = Message()
        messageGrow.what = 1
        PlantNoteFragment.mPlantNoteFragment.sendMessage(messageGrow)
    }

    private fun richEditTextClick() {
    }
}
