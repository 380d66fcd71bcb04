/*
 * Lets a user write a forum post made of text plus up to six photos, and publish it. The photos
 * live in mImgs, which ends with the add sentinel tile while there is still room. The grid
 * adapter, the drag and swipe helper and the picker results all edit that list, then refresh the
 * grid and the path listing in tvUrl. Publishing runs as a chain: apply validates the input,
 * getAliyuanAccessIdSecretToken fetches temporary OSS credentials, uploadImage stores every photo
 * in the bucket, and once all uploads succeed, sendTextAndImageUrltToServer posts the text with
 * the image URLs and finishes with RESULT_OK.
 */
package com.example.bottomnavigation.function.huatan

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.autopicture.adapter.SelectImgsAdapter
import com.autopicture.gui.CPDialog
import com.autopicture.help.DefaultItemTouchHelpCallback
import com.autopicture.help.DefaultItemTouchHelper
import com.autopicture.holder.SelectImgHolder
import com.autopicture.util.SystemUtil
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.MainApplication
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import me.nereo.multi_image_selector.MultiImageSelector

import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.Collections

/**
 * Besides being the screen, the activity is the SelectImgsAdapter callback, so the adapter's add,
 * delete and drag requests come back here.
 */
class PostFlowerAndPlantActivity : ToolBarActivity(), SelectImgsAdapter.Callback {
    /**
     * Publish button taken from the toolbar's right-hand container; its clicks reach onClick and
     * then apply.
     */
    private var btnApply: LinearLayout? = null
    /**
     * Sent as tabId with every post created here.
     */
    private val curForumTabType = 1
    /**
     * Last picked image path, written by the selector result and by the album handlers.
     */
    var imagePath: String? = null
    /**
     * Target the camera writes into, kept in a field so onActivityResult can read the photo back
     * after TAKE_PHOTO returns.
     */
    var imageUri: Uri? = null
    /**
     * Request codes for the camera and album intents; they differ from REQUEST_IMAGE, so the when
     * block in onActivityResult never handles selector results.
     */
    val TAKE_PHOTO = 1
    val CHOOSE_PHOTO = 2
    /**
     * Thread that only sleeps three seconds; it is started once the server accepts the post.
     */
    private lateinit var myThread: Thread
    private val REQUEST_IMAGE = 1001
    /**
     * Photo limit: isNeedShowAdd drops the add tile once the list would exceed this many entries.
     */
    var maxImg: Int = 6
    /**
     * Sentinel entry for the add tile; code that needs only real photos filters out entries equal
     * to it.
     */
    var add: String = "添加"
    /**
     * Photo paths in grid order, with the add sentinel as the last entry whenever fewer than
     * maxImg photos are held.
     */
    var mImgs = ArrayList<String>()
    lateinit var adapter: SelectImgsAdapter
    lateinit var helper: DefaultItemTouchHelper
    var tvUrl: TextView? = null
    var recycleView: RecyclerView? = null


    /**
     * Listener for the item touch helper, so swipes and drags edit mImgs and then notify the
     * adapter at the same positions.
     */
    private val onItemTouchCallbackListener = object : DefaultItemTouchHelpCallback.OnItemTouchCallbackListener{
        override fun onSwiped(adapterPosition: Int) {
            if (mImgs == null) {
                return
            }
            // A swipe removes the entry at its adapter position; the add tile is not re-added
            // here.
            mImgs.removeAt(adapterPosition)
            adapter.notifyItemRemoved(adapterPosition)
        }

        override fun onMove(srcPosition: Int, targetPosition: Int): Boolean {
            if (mImgs == null) {
                return false
            }

            // Moves onto the add tile are ignored, so the sentinel stays last; true is returned
            // either way.
            if (mImgs[targetPosition] != add) {
                Collections.swap(mImgs, srcPosition, targetPosition)
                adapter.notifyItemMoved(srcPosition, targetPosition)
            }
            return true
        }

        // Called when a gesture ends: the whole grid is rebound and the path listing is rebuilt in
        // the new order.
        override fun complete() {
            adapter.notifyDataSetChanged()
            showUrl()
        }

    }






    /**
     * Seeds the list with the add tile, so an empty post shows only that tile. Then the adapter,
     * the drag helper, a three-column grid and its spacing are attached to the RecyclerView.
     */
    fun initView(){
        tvUrl = findViewById<TextView>(R.id.tvUrl)
        recycleView = findViewById<RecyclerView>(R.id.recycleView)
        mImgs.add(add)
        adapter = SelectImgsAdapter(mImgs,this)
        adapter.setCallback(this)
        // The helper wraps the listener above; startDrag later hands holders to this same helper.
        helper = DefaultItemTouchHelper(DefaultItemTouchHelpCallback(onItemTouchCallbackListener))
        helper.attachToRecyclerView(recycleView)
        recycleView?.layoutManager = GridLayoutManager(this, 3)
        // Three columns with 11dp gaps and no outer edge spacing, matching the GridLayoutManager
        // span count.
        recycleView?.addItemDecoration(SpaceItemDecoration(3, 11f, false))
        recycleView?.adapter = adapter

    }

    override fun startDrag(holder: SelectImgHolder) {
        helper.startDrag(holder)
    }

    override fun addPicture() {
        // Opens the selector for one image without a camera option; its result returns under
        // REQUEST_IMAGE.
        MultiImageSelector.create().showCamera(false).count(1).single().start(this, REQUEST_IMAGE)
    }

    /**
     * Asks for confirmation before removing the photo at position. The positive button carries the
     * cancel label and does nothing; the negative button carries the confirm label and removes the
     * photo.
     */
    override fun delPicture(url: String, position: Int) {
        var dialog = CPDialog(this)
        dialog.setTitle("提示")
        dialog.setMessage("确认要删除?")
        dialog.setPositiveButton("取消",null)
        dialog.setNegativeButton("确认", object : View.OnClickListener{
            override fun onClick(v: View?) {
                mImgs.removeAt(position)
                adapter.notifyItemRemoved(position)
                // Restores the add tile if the list had been full; for example, six photos with no
                // tile become five photos plus the tile.
                isNeedShowAdd()
            }

        }).show()
    }


    /**
     * Spreads a fixed gap evenly across grid columns. Each item's left and right insets are sized
     * by its column so that every gap between neighbours equals spacing.
     */
    inner class SpaceItemDecoration(spanCount:Int,spacing:Float,includeEdge:Boolean) : RecyclerView.ItemDecoration(){
        private val spanCount:Int
        private val spacing:Int
        private val includeEdge:Boolean

        init {
            this.spanCount = spanCount
            // The spacing is given in dp and converted once to pixels here.
            this.spacing = SystemUtil.dpToPx(this@PostFlowerAndPlantActivity,spacing)
            this.includeEdge = includeEdge
        }

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The column comes from the adapter position modulo the span count; position 4 in
            // three columns is column 1.
            var position = parent.getChildAdapterPosition(view)
            var column = position % spanCount
            // With edges and spacing 33px, columns 0, 1 and 2 get left/right insets of 33/11,
            // 22/22 and 11/33. Each inner gap is 11+22=33, and the outer edges are 33 as well.
            if (includeEdge) {
                outRect?.left = spacing - column * spacing / spanCount
                outRect?.right = (column + 1) * spacing / spanCount
                if (position < spanCount) {
                    outRect?.top = spacing
                }
                outRect?.bottom = spacing
            } else {
                outRect?.left = column * spacing / spanCount
                outRect?.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect?.top = spacing
                }
            }
        }
    }


    /**
     * Inserts the new path just before the last entry, which is the add tile, so the tile stays at
     * the end.
     */
    fun addImgs(img: String) {
        mImgs.add(mImgs.size - 1, img)
        adapter.notifyDataSetChanged()

        isNeedShowAdd()
    }

    /**
     * Keeps the size rule. Past maxImg the last entry, the add tile, is dropped; for example, five
     * photos plus the tile plus a new photo makes seven, and removing the tile leaves six. With
     * room left, a missing tile is appended again.
     */
    fun isNeedShowAdd() {
        if (mImgs.size > maxImg) {
            mImgs.removeAt(mImgs.size - 1)
        } else if (!mImgs.contains(add)) {
            mImgs.add(add)
        }
        showUrl()
    }


    /**
     * Strips the add sentinel from mImgs itself before returning it, so the grid's list changes
     * too.
     */
    fun getImgs(): List<String>? {
        if (mImgs != null) {
            mImgs.remove(add)
        }

        return mImgs
    }


    /**
     * Rebuilds tvUrl with one "index->path" line per photo. Indices are positions in mImgs, so
     * they follow the current grid order.
     */
    internal fun showUrl() {
        val size = mImgs.size
        tvUrl?.setText("")
        for (i in 0 until size) {
            if (mImgs[i] != add) {
                tvUrl?.append("$i->" + mImgs[i] + "\n")
            }
        }
    }






    /**
     * The content view is set before super.onCreate; the toolbar title and the right-hand publish
     * button are set up afterwards.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_post_flower_and_plant)
        super.onCreate(savedInstanceState)

        val idToolbarTitle = findViewById<TextView>(R.id.id_toolbar_title) as TextView
        idToolbarTitle.setText("花草天地")

        //添加toolbar右侧按钮
        this.setRightContent(R.layout.right_content_publish_article)
        this.btnApply = (rightContainer?.findViewById(R.id.btnApply) as LinearLayout)
        this.btnApply?.setOnClickListener(this)

        // The thread is only created here; it runs when the post succeeds.
        myThread = Thread(Runnable {
            try {
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        })

        initView()
    }

    /**
     * Uploads every photo with the temporary STS credentials, then sends the post once each upload
     * has succeeded.
     */
    fun uploadImage(keyId: String, keySecret: String, token: String) {
        var stsTokenCredentialProvider:OSSStsTokenCredentialProvider? = null;
        stsTokenCredentialProvider = OSSStsTokenCredentialProvider(keyId, keySecret, token);

        var conf: ClientConfiguration = ClientConfiguration()
        // Connections and sockets time out after 15 seconds; at most 5 requests run at once, each
        // retried up to 2 times.
        conf.connectionTimeout = 15 * 1000 // 连接超时
        conf.socketTimeout = 15 * 1000 // socket超时
        conf.maxConcurrentRequest = 5 // 最大并发请求数
        conf.maxErrorRetry = 2 // 失败后最大重试次数

        var oss = OSSClient(getApplicationContext(), MainApplication.ossEndpoint("http://oss-cn-hangzhou.aliyuncs.com"), stsTokenCredentialProvider, conf)//创建OSSClient实例

        // Object keys share one timestamp: with three photos and time T, the keys are T, T_1 and
        // T_2, so the names are unique within one post.
        var nowTime = System.currentTimeMillis().toString()
        // Only real photos are uploaded; the add sentinel is filtered out, and the array slots
        // follow grid order.
        val paths = mImgs.filter { it != add }
        val urls = arrayOfNulls<String>(paths.size)
        var finished = 0
        for ((i, path) in paths.withIndex()) {
            val key = if (i == 0) nowTime else nowTime + "_" + i
            var put = PutObjectRequest("huajiang", key, path);

            // Progress is only logged.
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
                Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
            }

            oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                    Log.d("PutObject", "UploadSuccess")
                    var s: String? = null
                    // Completion callbacks may overlap, so the URL slots and the counter are
                    // updated under one lock. Slot i keeps grid order whatever order the uploads
                    // finish in.
                    synchronized(urls) {
                        // Each URL is wrapped in double quotes, so the joined text is a JSON array
                        // of strings.
                        urls[i] = "\"" + "https://huajiang.oss-cn-hangzhou.aliyuncs.com/" + key + "\""
                        finished++
                        if (finished == paths.size) {
                            s = "[" + urls.joinToString(",") + "]"
                        }
                    }
                    s?.let { sendTextAndImageUrltToServer(it) }
                }

                override fun onFailure(
                    request: PutObjectRequest,
                    clientExcepion: ClientException?,
                    serviceException: ServiceException?
                ) {
                    // On failure, the local client error and the service error details are logged;
                    // nothing else happens.
                    if (clientExcepion != null) {
                        //本地异常如网络异常等
                        clientExcepion.printStackTrace()
                    }
                    if (serviceException != null) {
                        //服务异常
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
     * Posts the trimmed description and the JSON URL array as a form-encoded body with the login
     * id and token. On retVal "1" it closes the activity.
     */
    fun sendTextAndImageUrltToServer(ossImageUrl: String){

        var tht = findViewById<EditText>(R.id.id_edit_flower_plant)

        var descriptionText = tht.text.trim().toString()

        try {
            // Every field is URL-encoded as UTF-8; the title is always sent empty and tabId is
            // curForumTabType.
            Fuel.post("http://app.flowerforum.example/mobile.ashx")
                .body("operationCode=setForumPost&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&userToken=" + URLEncoder.encode(GlobalValues.userLoginToken, "UTF-8") + "&title=" + URLEncoder.encode("", "UTF-8") + "&tabId=" + URLEncoder.encode(curForumTabType.toString(), "UTF-8") + "&postTextContent=" + URLEncoder.encode(descriptionText, "UTF-8") + "&postImageUrl=" + URLEncoder.encode(ossImageUrl, "UTF-8"))
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        //请求失败，提示状态码和信息
                        val text = response.statusCode.toString() + "(" + response.responseMessage + ")"
                        val duration = Toast.LENGTH_SHORT
                        val toast = Toast.makeText(this, text, duration)
                        toast.show()
                    } else {
                        // A 200 reply must be JSON with a string retVal; "1" means success, "2"
                        // and "3" only show their code, and anything else shows errMsg.
                        val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                        //这里调用成功行为
                        when (retVal) {
                            "2" -> {
                                val text = "retVal = 2"
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this, text, duration)
                                toast.show()
                            }
                            "1" -> {
                                val text = "数据发送完成"
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this, text, duration)
                                toast.show()

                                // On success a toast is shown, the sleeping thread starts, and
                                // RESULT_OK is returned with the launching intent before the
                                // activity finishes.
                                myThread.start()
                                this.setResult(Activity.RESULT_OK, intent)
                                this.finish()
                            }
                            "3" -> {
                                val text = "retVal = 3"
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this, text, duration)
                                toast.show()
                            }
                            else -> {
                                val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this,errMsg, duration)
                                toast.show()
                            }
                        }
                    }

                }
        } catch (e: Exception) {
            // Only exceptions raised while building or queueing the request land here, and they
            // are ignored.
            e.message
        }

    }

    /**
     * First step of publishing: asks the server for temporary OSS credentials, then starts the
     * uploads with them.
     */
    fun getAliyuanAccessIdSecretToken() {
        var text = "正在提交，请稍等..."
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, text, duration)
        toast.show()
        try {
            // The request carries the user id and a hardware device id, plus a fixed curUserId
            // value.
            Fuel.post("http://app.flowerforum.example/mobile.ashx")
                .body("operationCode=RequestStsTokenFromOss&userId=" + URLEncoder.encode(GlobalValues.userLoginId, "UTF-8") + "&deviceId=" + URLEncoder.encode(GlobalValues.gwIdFromHardware, "UTF-8") +
                        "&curUserId=" + URLEncoder.encode("aaaa", "UTF-8")
                )
                .response { request, response, result ->
                    if (response.statusCode != 200) {
                        //请求失败，提示状态码和信息
                        val text = response.statusCode.toString() + "(" + response.responseMessage + ")"
                        val duration = Toast.LENGTH_SHORT
                        val toast = Toast.makeText(this, text, duration)
                        toast.show()
                    } else {
                        val retVal = Json(response.data.toString(Charsets.UTF_8)).obj().getString("retVal")
                        //这里调用成功行为
                        when (retVal) {
                            "2" -> {
                                val text = "retVal = 2"
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this, text, duration)
                                toast.show()
                            }
                            "1" -> {
                                // On retVal "1", resultMsg is itself a JSON string. Its key id,
                                // secret and token are stored in GlobalValues and passed straight
                                // to uploadImage.
                                var resultMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("resultMsg")
                                GlobalValues.accessKeyId = Json(resultMsg).obj().getString("AccessKeyId")
                                GlobalValues.accessSecret = Json(resultMsg).obj().getString("AccessKeySecret")
                                GlobalValues.accessToken = Json(resultMsg).obj().getString("SecurityToken")
                                //上传
                                uploadImage(GlobalValues.accessKeyId, GlobalValues.accessSecret, GlobalValues.accessToken)
                            }
                            else -> {
                                val errMsg = Json(response.data.toString(Charsets.UTF_8)).obj().getString("errMsg")
                                val duration = Toast.LENGTH_SHORT
                                val toast = Toast.makeText(this,errMsg, duration)
                                toast.show()
                            }
                        }
                    }

                }
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Checks the input before any network call: the description must be non-blank and at least one
     * real photo must be present; otherwise a toast is shown and the method returns.
     */
    private fun apply() {

        var tht = findViewById<EditText>(R.id.id_edit_flower_plant)

        if(tht.text.trim().toString().isEmpty()){
            val text = "请输入描述文字"
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, text, duration)
            toast.show()
            return;
        }

        //没有选择照片时提示
        if (mImgs.none { it != add }) {
            val text = "请选择一张照片"
            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, text, duration)
            toast.show()
            return;
        }



        //先获取OSS的临时凭证，获取后再上传图片
        getAliyuanAccessIdSecretToken()

    }

    /**
     * Bottom-aligned chooser built from GlobalValues.items: index 0 takes a photo, 1 picks from
     * the album, 2 closes the dialog.
     */
    private fun chooseDialog() {
        val dialog = (AlertDialog.Builder(this@PostFlowerAndPlantActivity)
            .setIcon(R.drawable.icon_h1_selected)
            .setItems(GlobalValues.items, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    when (which) {
                        0 -> {
                            var taketoast = Toast.makeText(this@PostFlowerAndPlantActivity, "拍照", Toast.LENGTH_SHORT)
                            taketoast.show()
                            //创建File对象，用于存储拍好的照片
                            val outputImage = File(externalCacheDir, "output_image.jpg")
                            try {
                                if (outputImage.exists()) {
                                    outputImage.delete()
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }

                            if (Build.VERSION.SDK_INT < 24) {
                                imageUri = Uri.fromFile(outputImage)
                            } else {
                                imageUri = FileProvider.getUriForFile(
                                    this@PostFlowerAndPlantActivity,
                                    "com.example.bottomnavigation.fileprovider", outputImage
                                )
                            }

                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                            startActivityForResult(intent, TAKE_PHOTO)
                        }
                        1 -> {
                            var photoAlbumtoast = Toast.makeText(this@PostFlowerAndPlantActivity, "从相册里选择", Toast.LENGTH_SHORT)
                            photoAlbumtoast.show()

                            // Album access first needs storage permission. If it is missing,
                            // request code 1 is used, and onRequestPermissionsResult opens the
                            // album once it is granted.
                            if (ContextCompat.checkSelfPermission(this@PostFlowerAndPlantActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                ActivityCompat.requestPermissions(this@PostFlowerAndPlantActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
                            } else {
                                openAlbum()
                            }
                        }
                        2 -> {
                            dialog?.dismiss()
                        }
                    }
                }

            })).create()
        dialog.show()
        // The window is only available after show, so its gravity is set afterwards.
        dialog.window.setGravity(Gravity.BOTTOM)
    }

    /**
     * The base class handles the click first; then the publish button id starts apply.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnApply -> {
                apply()
            }
        }
    }

    fun openAlbum() {
        // Picks any image type; the result returns under CHOOSE_PHOTO.
        val intent = Intent("android.intent.action.GET_CONTENT")
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO) //打开相册
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Only request 1, storage for the album, is handled; an empty result counts as a
            // denial.
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAlbum()
            } else {
                val toast = Toast.makeText(this, "You denied this permission!!", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * Resolves a picked URI to a file path on API 19 and later, where the picker may return
     * document URIs. If no branch matches, imagePath keeps its earlier value.
     */
    @RequiresApi(19)
    fun handleImageOnKitkat(data: Intent?) {
        val uri = data?.getData()



        Log.d("TAG", "handleImageOnKitkat: Uri is: " + uri)
        // 如果是document类型的Uri，则通过document id处理
        if (DocumentsContract.isDocumentUri(this, uri)) {

            val docId = DocumentsContract.getDocumentId(uri)
            if ("com.android.providers.media.documents" == uri?.getAuthority()) {

                // Media document ids look like "image:42"; the part after the colon is the row id,
                // giving the selection "_id=42" against external images.
                val id = docId.split(":")[1]  // 解析出数字格式的id
                val selection = MediaStore.Images.Media._ID + "=" + id
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if ("com.android.providers.downloads.documents" == uri?.getAuthority()) {
                // Download document ids are numeric and are appended to the public downloads URI
                // before the query.
                val contentUri = ContentUris.withAppendedId(

                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId)
                )
                imagePath = getImagePath(contentUri, null)
            }
        } else if ("content".equals(uri?.getScheme(), ignoreCase = true)) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null)
        } else if ("file".equals(uri?.getScheme(), ignoreCase = true)) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri?.getPath()
        }
        // 根据图片路径显示图片
        displayImage(imagePath)
    }

    /**
     * Before API 19 the returned URI can be queried directly.
     */
    fun handleImageBeforeKitkat(data: Intent?) {
        val uri = data?.getData()
        val imagePath = getImagePath(uri, null)
        displayImage(imagePath)
    }

    /**
     * Returns the DATA column of the first matching row. If the query gives no cursor or no rows,
     * the result is null, and the cursor is closed whenever one exists.
     */
    fun getImagePath(uri: Uri?, selection: String?): String? {

        var path: String? = null
        // 通过Uri和selection来获取真实的图片路径

        val cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            }
            cursor.close()
        }
        return path
    }

    /**
     * Decodes the file at the path; a null path only shows a failure toast.
     */
    fun displayImage(imagePath: String?) {
        if (imagePath != null) {
            //解码图片
            try {
                BitmapFactory.decodeFile(imagePath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val toast = Toast.makeText(this, "Failed to get image!!", Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    /**
     * Handles three kinds of results. Selector results (REQUEST_IMAGE) add the chosen path to the
     * grid, camera results are read back from imageUri, and album results are resolved by API
     * level.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // The selector runs in single mode, so only the first entry of select_result is used.
        if(requestCode === REQUEST_IMAGE && resultCode === Activity.RESULT_OK){
            //获取选择器返回的数据
            var images = data?.getStringArrayListExtra("select_result");


            //添加图片
            if (images != null) {
                imagePath = images[0]
                addImgs(images[0]);
            }
        }
        when (requestCode) {
            // A successful camera capture is read back through the content resolver from the URI
            // chosen in chooseDialog.
            TAKE_PHOTO ->

                if (resultCode == Activity.RESULT_OK) {
                    try {

                        //解码拍摄的照片
                        BitmapFactory.decodeStream(contentResolver.openInputStream(imageUri))

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            // The album result is resolved by API level: 19 and later may return document URIs and
            // take the KitKat path.
            CHOOSE_PHOTO ->

                if (resultCode == Activity.RESULT_OK) {

                    // 判断手机系统版本号
                    if (Build.VERSION.SDK_INT >= 19) {
                        // 4.4及以上系统使用这个方法处理图片
                        handleImageOnKitkat(data)
                    } else {
                        // 4.4以下系统使用这个方法处理图片
                        handleImageBeforeKitkat(data)
                    }
                }
            else -> {
            }
        }
    }
}
