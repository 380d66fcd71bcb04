/*
 * Lets the user take or pick a new profile head image, preview it, then upload it and register it
 * with the backend. A capture or gallery tap first checks runtime permissions on API 23 and later,
 * then starts the camera or picker. The result returns through onActivityResult to handlePhoto,
 * which straightens the image by its EXIF orientation, compresses it into GlobalValues.gBytesImage
 * and shows it. The apply button runs a chain: fetch STS credentials from the backend, upload
 * those bytes to OSS, then post the resulting URL back to the backend and finish with RESULT_OK.
 * photoPath and GlobalValues.gBytesImage carry the chosen image between these steps, and the
 * CropHandler callbacks from the crop library only refresh the preview.
 */
package com.example.bottomnavigation.function.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.support.v4.content.FileProvider
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.main.GetPhotoFromAlbum
import com.example.bottomnavigation.function.main.NotificationsFragment
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.tld.company.util.FileTools

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder

import org.hybridsquad.android.library.BitmapUtil
import org.hybridsquad.android.library.CropHandler
import org.hybridsquad.android.library.CropHelper
import org.hybridsquad.android.library.CropParams

import pub.devrel.easypermissions.EasyPermissions

class ProfileSettingModifyUserHeadImage : ToolBarActivity(), CropHandler ,
        View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Left empty, so a grant does not resume the capture or pick; the user has to tap the button
     * again.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }
    internal var mImageView: ImageView? = null
    /**
     * Created in onCreate and refreshed at the start of every click, so getCropParams can unwrap
     * it afterwards.
     */
    internal var mCropParams: CropParams? = null
    internal var btnApply: LinearLayout? = null
    /**
     * Assigned once in onCreate, so every capture in one activity instance writes to the same
     * file.
     */
    private lateinit var cameraSavePath: File
    internal var dialog: AlertDialog? = null
    /**
     * Set only by startCamera; below API 24 onActivityResult reads its path after a capture, so it
     * must be assigned before a TAKE_PHOTO result arrives.
     */
    private lateinit var uri: Uri

    private var mOssImageUrl: String = "" //使用阿里云上传图片后的url
    private var mUserIcon: String = "" //用户头像
    /**
     * Stays empty until a capture or pick succeeds; the apply path returns early while it is
     * empty.
     */
    private var photoPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_profile_setting_modify_user_head_image)
        super.onCreate(savedInstanceState)
        // The crop parameters need this activity as their context, so they are built here rather
        // than as a field initializer.
        mCropParams = CropParams(this)

        mImageView  = findViewById<View>(R.id.iv_image) as ImageView

        title = "个人头像"
        setRightContent(R.layout.right_content_finish)
        btnApply = findViewById<View>(R.id.right_container).findViewById<View>(R.id.btnApply) as LinearLayout
        btnApply?.setOnClickListener(this)

        findViewById<View>(R.id.bt_crop_capture).setOnClickListener(this)
        findViewById<View>(R.id.bt_crop_gallery).setOnClickListener(this)

        //拍摄图片的保存路径
        cameraSavePath = File(Environment.getExternalStorageDirectory().path + "/" + System.currentTimeMillis() + ".jpg")

        // Bytes left in the shared global by an earlier handlePhoto are decoded again, so the
        // preview opens with the last chosen image.
        if(GlobalValues.gBytesImage.isNotEmpty()) {
            val bitmap = FileTools.getPicFromBytes(GlobalValues.gBytesImage,null)
            findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
        }
    }

    /**
     * Returns true when the permission is already held; otherwise starts a request tagged with
     * resultCode and returns false, so the caller stops and the answer arrives in
     * onRequestPermissionsResult.
     */
    private fun getPermission(per: String, rationale: String, title: String, resultCode: Int): Boolean {
        if (!EasyPermissions.hasPermissions(getActivity()!!, per)) {
            EasyPermissions.requestPermissions(
                    this,
                    rationale, resultCode, per)
            return false
        }
        return true
    }

    /**
     * These request codes and the permission codes below share values (1 and 2), but they travel
     * on separate channels, activity results and permission results, so they do not collide.
     */
    private val TAKE_PHOTO = 1
    private val CHOOSE_PHOTO = 2
    private val PERMISSION_CAMERA = 1
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3

    /**
     * On API 24 and later the file is shared through the FileProvider authority and read access is
     * granted; older versions get a plain file URI. Either way the camera writes the full image to
     * cameraSavePath.
     */
    private fun startCamera() {

        //启动相机
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        //判断手机版本
        if (Build.VERSION.SDK_INT >= 24) {
            //生成本地真实路径
            uri = FileProvider.getUriForFile(getActivity()!!, "com.example.bottomnavigation.fileprovider", cameraSavePath)
            //临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            uri = Uri.fromFile(cameraSavePath)
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    private fun beginChoosePic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK //打开相册的操作
        intent.type = "image/*"//查看类型
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * After super forwards the result, each code is checked against the permission it asked for.
     * For example, a denied camera request comes back as code 1, and the dialog opens with the
     * camera permission name.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_CAMERA && !EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            showPermissionDialog("相机权限")
        }
        if (requestCode == PERMISSION_WRITE && !EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showPermissionDialog("存储权限")
        }
        if (requestCode == PERMISSION_READ && !EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showPermissionDialog("文件读取权限")
        }
    }

    /**
     * The permission name is inserted into the help text format. The dialog cannot be dismissed by
     * tapping outside; the positive button opens this package's app details settings page.
     */
    private fun showPermissionDialog(args: String) {
        val builder = AlertDialog.Builder(getActivity())
        builder.setTitle(R.string.help)
        builder.setMessage(String.format(getString(R.string.string_help_text), args))
        builder.setNegativeButton(R.string.quit, DialogInterface.OnClickListener { di, _ -> di.dismiss() })
        builder.setPositiveButton(R.string.permission_settings,  object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, i: Int) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.parse("package:" + "com.example.bottomnavigation")
                intent.data = uri
                startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
            }
        })
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()

    }

    /**
     * The capture button needs CAMERA and then WRITE_EXTERNAL_STORAGE. Because the checks are
     * nested, a missing camera grant means storage is not requested on that tap.
     */
    override fun onClick(v: View) {
        mCropParams?.refreshUri()
        when (v.id) {
            R.id.bt_crop_capture -> {

                if (Build.VERSION.SDK_INT >= 23) {
                    if (getPermission(Manifest.permission.CAMERA, "需要获取您的相册、照相使用权限", "相机权限", PERMISSION_CAMERA)) {
                        if (getPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要获取您的存储权限", "存储权限", PERMISSION_WRITE)) {
                            startCamera()
                        }
                    }
                } else {
                    startCamera()
                }
            }
            R.id.bt_crop_gallery ->

                if (Build.VERSION.SDK_INT >= 23) {
                    if (getPermission(Manifest.permission.READ_EXTERNAL_STORAGE, "需要获取您的文件读取权限", "文件读取权限", PERMISSION_READ)) {
                        beginChoosePic()
                    }
                } else {
                    beginChoosePic()
                }

            R.id.btnApply -> {
                // The image is not uploaded here; this starts the credential, upload and register
                // chain, which does nothing if no photo has been chosen.
                getAliyuanAccessIdSecretToken(photoPath) //发送请求获取 AccessKeyId AccessKeySecret SecurityToken
            }
            else -> {
            }
        }
        super.onClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Crop results are handed to the crop library first; its request codes are handled there,
        // and this activity's own codes are checked below.
        CropHelper.handleResult(this, requestCode, resultCode, data)
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {

            // On API 24 and later the URI is a content URI whose path is not a file path, so the
            // saved file's path is used; below that, the file URI's encoded path is the file path.
            photoPath = if (Build.VERSION.SDK_INT >= 24)
                cameraSavePath.toString()
            else
                uri.encodedPath!!
            handlePhoto(photoPath)

        } else if (requestCode == CHOOSE_PHOTO && resultCode == RESULT_OK) {
            // Throws if the intent has no data or the helper cannot resolve a path, since both are
            // force-unwrapped.
            photoPath = GetPhotoFromAlbum.getRealPathFromUri(this, data!!.data)!!
            handlePhoto(photoPath)
        }
    }

    /**
     * An empty path is a no-op. The EXIF orientation comes from the file, and only
     * ORIENTATION_ROTATE_90 changes the bitmap; any other value keeps the decoded image as it is.
     */
    private fun handlePhoto(photoPath : String) {

        if (photoPath.isEmpty()) {
            return
        }
        //旋转图片
        val exifInterface = ExifInterface(photoPath)
        //获取图片方向
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        var bitmap = BitmapFactory.decodeFile(photoPath)

        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                //创建一个用来旋转图片的matrix
                val matrix = Matrix()
                val width = bitmap.width
                val height = bitmap.height
                matrix.setRotate(90f)
                // Rotating by 90 degrees swaps the sides, so a 4000x3000 decode becomes 3000x4000.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
            }
        }

        // JPEG at quality 80; these bytes, not the file at photoPath, are what uploadImage sends
        // and what onCreate restores later.
        var baos = ByteArrayOutputStream()
        var quality = 80
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)

        GlobalValues.gBytesImage = baos.toByteArray()
        findViewById<ImageView>(R.id.iv_image).setImageBitmap(bitmap)
    }

    /**
     * Posts a form body with the user id and device id. With HTTP 200 and retVal "1", resultMsg
     * holds a second JSON string, which is parsed for the three STS fields; these are stored
     * globally and then passed to uploadImage with the path. Any other retVal reports errMsg
     * prefixed with a method name taken from the stack trace.
     */
    @SuppressLint("CheckResult")
    fun getAliyuanAccessIdSecretToken(picPath: String) {

        if (picPath.isEmpty()) {
            return
        }

        try {
            Fuel.post("https://app.backend.example/mobile.ashx")
                    .body("operationCode=RequestStsTokenFromOss&userId=" + URLEncoder.encode(GlobalValues.userLoginId ,"UTF-8")
                            + "&deviceId="+ URLEncoder.encode(GlobalValues.gwIdFromHardware ,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response,this@ProfileSettingModifyUserHeadImage)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when(retVal) {
                                "1" -> {
                                    val resultMsg = Json(String(response.data)).obj().getString("resultMsg")
                                    GlobalValues.accessKeyId = Json(resultMsg).obj().getString("AccessKeyId")
                                    GlobalValues.accessSecret = Json(resultMsg).obj().getString("AccessKeySecret")
                                    GlobalValues.accessToken = Json(resultMsg).obj().getString("SecurityToken")

                                    uploadImage(GlobalValues.accessKeyId,GlobalValues.accessSecret,GlobalValues.accessToken,picPath)
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName+":"+errMsg,
                                            this@ProfileSettingModifyUserHeadImage)
                                }
                            }
                        }
                    }

        } catch( ex: Exception) {
            ex.message
        }
    }

    //使用阿里云上传图片
    fun uploadImage(keyId: String, keySecret: String, token: String, strPicPath: String)
    {
        //初始化
        val stsProvider = OSSStsTokenCredentialProvider(keyId, keySecret, token)

        // 15 second connect and socket timeouts, up to 5 concurrent requests, and up to 2 retries
        // after a failure.
        val conf = ClientConfiguration()
        conf.setConnectionTimeout(15 * 1000) // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000) // socket超时，15秒
        conf.setMaxConcurrentRequest(5) // 最大并发请求数5个
        conf.setMaxErrorRetry(2) // 失败后最大重试次数2次

        val endpoint = com.example.bottomnavigation.function.main.MainApplication.ossEndpoint("https://oss-cn-hangzhou.aliyuncs.com")
        val oss = OSSClient(applicationContext, endpoint, stsProvider, conf)
        // The object key is the upload time in milliseconds, with no extension; the content type
        // below marks it as JPEG.
        val name = System.currentTimeMillis().toString()

        var metadata = ObjectMetadata()
        metadata.setContentType("image/jpeg")

        // The body is GlobalValues.gBytesImage, so the upload reflects the last image handlePhoto
        // processed.
        val put = PutObjectRequest("appbucket", name, GlobalValues.gBytesImage, metadata)
        //上传进度回调
        put.progressCallback = OSSProgressCallback<PutObjectRequest> { request, currentSize, totalSize ->
            Log.d("PutObject", "currentSize: $currentSize totalSize: $totalSize")
        }

        //上传结果回调
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult)
            {
                Log.d("PutObject", "UploadSuccess")
                mOssImageUrl = "[\"https://appbucket.storage.example/${name}\"]"
                sendPicInfoToServer(mOssImageUrl)
            }

            // Either exception may be null. The failure is only logged; the activity stays open,
            // and no toast or result is set.
            override fun onFailure(request: PutObjectRequest,
                                   clientExcepion: ClientException?,
                                   serviceException: ServiceException?)
            {
                clientExcepion?.printStackTrace()
                serviceException?.let {
                    Log.e("ErrorCode", serviceException.errorCode)
                    Log.e("RequestId", serviceException.requestId)
                    Log.e("HostId", serviceException.hostId)
                    Log.e("RawMessage", serviceException.rawMessage)
                }
            }
        })
    }

    /**
     * Sends the user id, login token and image URL. With HTTP 200 and retVal "1" it shows a toast,
     * returns RESULT_OK with the starting intent, and closes the activity; other retVal values go
     * to the shared error handler with errMsg.
     */
    @SuppressLint("CheckResult")
    private fun sendPicInfoToServer(imageUrl:String){
        if (imageUrl.isEmpty()) {
            Log.v(TAG, "fun sendPicInfoToServer():imageUrl is null")
            return
        }
        try {

            Fuel.post("https://app.backend.example/mobile.ashx")
                    .body("operationCode=ModifyUserHeadImage&userId=" + URLEncoder.encode(GlobalValues.userLoginId ,"UTF-8")
                            + "&userToken="+ URLEncoder.encode(GlobalValues.userLoginToken ,"UTF-8")
                            + "&userHeadImageUrl="+ URLEncoder.encode(imageUrl ,"UTF-8"))
                    .response { request, response, result ->
                        if (response.statusCode != 200) {
                            GlobalValues.showResponseMsg(response,this@ProfileSettingModifyUserHeadImage)
                        } else {
                            val retVal = Json(String(response.data)).obj().getString("retVal")
                            when(retVal) {
                                "1" -> {
                                    Toast.makeText(this@ProfileSettingModifyUserHeadImage, "设置完成", Toast.LENGTH_LONG).show()
                                    setResult(Activity.RESULT_OK, this@ProfileSettingModifyUserHeadImage.getIntent())
                                    this@ProfileSettingModifyUserHeadImage.finish()
                                }
                                else -> {
                                    val errMsg = Json(String(response.data)).obj().getString("errMsg")
                                    GlobalValues.handleErrMsg(retVal, Thread.currentThread().stackTrace[2].methodName+":"+errMsg,
                                            this@ProfileSettingModifyUserHeadImage)
                                }
                            }
                        }
                    }

        } catch( ex: Exception) {
            ex.message
        }

    }

    companion object {
        val TAG = "ModifyUserHeadImage"
    }

    /**
     * Removes the crop library's cached files before the activity is torn down.
     */
    override fun onDestroy() { //销毁
        CropHelper.clearCacheDir()
        super.onDestroy()
    }

    /**
     * Force-unwrapped; mCropParams is set in onCreate, so this holds once the activity is created.
     */
    override fun getCropParams(): CropParams {
        return mCropParams!!
    }

    override fun onPhotoCropped(uri: Uri) {
        Log.d(TAG, "Crop Uri in path: " + uri.path!!)
        // When compression is on, the preview waits for onCompressed, so it is not decoded twice.
        if (!mCropParams!!.compress)
            mImageView?.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri))
    }

    override fun onCompressed(uri: Uri) {
        mImageView?.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri))
    }


    override fun onCancel() {
    }

    override fun onFailed(message: String) {
        Toast.makeText(this, "Crop failed: $message", Toast.LENGTH_LONG).show()
    }

    /**
     * Crop intents start through this activity, so their results come back to onActivityResult and
     * on to CropHelper.handleResult.
     */
    override fun handleIntent(intent: Intent, requestCode: Int) {
        this.startActivityForResult(intent, requestCode)
    }

    private fun sendDataToServer() {

    }


}
