/*
 * Lets the user photograph or pick a plant image, sends it for recognition and opens a result
 * screen with the top match. A tap on either entry layout first checks runtime permissions. If one
 * is missing it is requested instead, and the user must tap again after granting it. The image
 * comes back in onActivityResult, which shows a bottom waiting dialog and hands the path to
 * handlePhoto. handlePhoto decodes, rotates and compresses the image, then starts a recognition
 * task whose callbacks either launch the result screen or turn the waiting dialog into a failure
 * notice.
 */
package com.example.bottomnavigation.function.main

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseFragment
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.plantinfo.RecognizeFlowerResultActivity
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.Recognize2AsyncTask
import com.tld.company.upload.RecognizeManager

import java.io.ByteArrayOutputStream
import java.io.File

import pub.devrel.easypermissions.EasyPermissions

class NotificationsFragment : BaseFragment(), EasyPermissions.PermissionCallbacks {

    /**
     * Log tag used by the permission callbacks below.
     */
    val TAG: String = NotificationsFragment::class.java.simpleName

    /**
     * Holds the recognition task started by handlePhoto; each new photo replaces it.
     */
    private var mRecognize2AsyncTask: Recognize2AsyncTask? = null
    private lateinit var mRecognizeResults: List<HblFlowerInfo>
    /**
     * bottomDialog and cv are recreated on every showSelectDialog call. hideSelectDialog and the
     * failure callback act on the latest pair, and touching them before the first show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bottomDialog: Dialog
    private lateinit var cv: View

    // 请求码
    private val TAKE_PHOTO = 1
    private val CHOOSE_PHOTO = 2
    private val CROP_IMAGE = 3

    // 权限
    private val PERMISSION_CAMERA = 1
    /**
     * These reuse the values 1 to 3 of the request codes above without clashing, since permission
     * results arrive in onRequestPermissionsResult rather than onActivityResult.
     */
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3

    internal var dialog: AlertDialog? = null

    private var outputUri: Uri? = null

    companion object {
        /**
         * Request code for the app settings screen opened from showPermissionDialog;
         * onActivityResult has no branch for it, so its result is ignored.
         */
        val REQUEST_CODE_PERMISSIONS_SETTING = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activity?.title = getString(R.string.title_notifications)

        return inflater.inflate(R.layout.fragment_notifications, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // view is non-null here because onCreateView returned the inflated layout; clicks on both
        // layouts are routed to onClick.
        val layout1 = view!!.findViewById<LinearLayout>(R.id.iv_take_photo)
        layout1.setOnClickListener(this)
        val layout2 = view!!.findViewById<LinearLayout>(R.id.iv_choose_photo)
        layout2.setOnClickListener(this)
    }

    /**
     * 获取权限封装
     */
    private fun getPermission(per: String, a: String, b: String, resultCode: Int): Boolean {
        // Returns true only when the permission is already held. Otherwise it fires an
        // EasyPermissions request with rationale a under resultCode and returns false, so the
        // caller skips its action for this tap.
        var hasPermission = true
        if (!EasyPermissions.hasPermissions(activity!!, per)) {
            EasyPermissions.requestPermissions(
                this,
                a, resultCode, per
            )
            hasPermission = false
        }
        return hasPermission
    }

    //拍照实现
    fun takePhoto() {
        //6.0以上需要权限申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Camera is checked before storage. If camera is missing, only that request is sent,
            // and storage is asked for on a later tap; the camera starts only when both are held.
            if (getPermission(
                    Manifest.permission.CAMERA,
                    "需要获取您的相册、照相使用权限",
                    "相机权限", PERMISSION_CAMERA
                )
            ) {
                if (getPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        "需要获取您的存储权限",
                        "存储权限", PERMISSION_WRITE
                    )
                ) {
                    startCamera()
                }
            }
        } else {
            // Below API 23 permissions are granted at install, so no runtime check is made.
            startCamera()
        }
    }

    private fun startCamera() {
        val intent = Intent(context, CameraAct::class.java)
        startActivityForResult(intent, TAKE_PHOTO)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // After each prompt, a permission still missing for that request code opens
        // showPermissionDialog with a label naming it, pointing the user to the app settings.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 相机
        if (requestCode == PERMISSION_CAMERA) {
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.CAMERA
                )
            ) {
                showPermissionDialog("相机权限")
            }
        }
        // 存储
        if (requestCode == PERMISSION_WRITE) {
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDialog("存储权限")
            }
        }
        // 读取
        if (requestCode == PERMISSION_READ) {
            if (!EasyPermissions.hasPermissions(
                    activity!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDialog("文件读取权限")
            }
        }
    }

    /**
     * Only logged; the reaction to a refused permission is in onRequestPermissionsResult.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsDenied")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Log.i(TAG, "onPermissionsGranted")
    }

    //相册选择照片
    private fun choosePic() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    "需要获取您的文件读取权限",
                    "文件读取权限", PERMISSION_READ
                )
            ) {
                beginChoosePic()
            }
        } else {
            beginChoosePic()
        }
    }

    /**
     * 从相册中取图片
     */
    private fun beginChoosePic() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        startActivityForResult(intent, CHOOSE_PHOTO)
    }

    /**
     * 显示最终识别结果
     */
    private fun showResponseSuccessInfo(recognizeResults: List<HblFlowerInfo>) {
        val name: String
        val description: String
        val score: String
        // Only the first result is shown. Its score is a fraction turned into a whole percent by
        // truncation: 0.873 gives 87 and the text 87%. A first result named as a non-plant gets a
        // fixed 0% text, and an empty list sends empty strings.
        if (recognizeResults.isNotEmpty()) {
            name = recognizeResults[0].name
            description = recognizeResults[0].description
            if (recognizeResults[0].name != "非植物") {
                score = String.format("%d", (recognizeResults[0].score * 100).toInt()) + "%"
            } else {
                score = " 0%"
            }

        } else {
            name = ""
            score = ""
            description = ""
        }

        // 跳转结果界面
        val intent = Intent(activity, RecognizeFlowerResultActivity::class.java)

        // Type 3 and the empty plant and sensor ids are fixed for every recognition; the other
        // extras come from the top result.
        intent.putExtra("plant_id", "")
        intent.putExtra("sensor_id", "")
        intent.putExtra("type", 3)
        intent.putExtra("plant_name", name)
        intent.putExtra("plant_score", score)
        intent.putExtra("plant_description", description)

        // 跳转
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // -1 is Activity.RESULT_OK, so a cancelled camera or picker does nothing. The waiting
            // dialog is shown before handlePhoto because handlePhoto and its callbacks dismiss or
            // edit it, which would throw if it had never been created.
            TAKE_PHOTO -> if (resultCode == -1) {
                showSelectDialog()
                // The camera screen returns the captured file's path under CAMERA_RESULT. A
                // missing extra throws here.
                val file = File(data!!.getStringExtra(CameraAct.CAMERA_RESULT))
                var photoPath = ""
                // Both branches turn the file into a path string for ExifInterface and
                // BitmapFactory.
                photoPath = if (Build.VERSION.SDK_INT >= 24) { // 判断安卓系统版本是否支持
                    file.toString()
                } else {
                    Uri.fromFile(file).encodedPath
                }
                handlePhoto(photoPath)
            }

            CHOOSE_PHOTO -> if (resultCode == -1) {
                showSelectDialog()
                var photoPath = ""
                // The picked Uri is turned into a file path by
                // GetPhotoFromAlbum.getRealPathFromUri; a null Uri or a null result throws here.
                photoPath = GetPhotoFromAlbum.getRealPathFromUri(activity!!, data!!.data)!!
                handlePhoto(photoPath)
            }

            CROP_IMAGE -> if (resultCode == -1) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 成功回调获取了图片文件地址，接下来对图片进行解码、写入缓存等操作
     */
    private fun handlePhoto(photoPath: String) {
        // Returns at once, leaving the dialog as it is, when no path was given.
        if (photoPath.isEmpty()) return
        val exif = ExifInterface(photoPath)
        // Defaults to 1, the EXIF value for normal orientation, when the tag is absent.
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)

        //get bitmap
        var bitmap = BitmapFactory.decodeFile(photoPath) ?: run {
            // An undecodable file closes the waiting dialog and sends nothing.
            hideSelectDialog()
            return
        }

        when (orientation) {
            // Only ORIENTATION_ROTATE_90 is corrected; any other value keeps the bitmap as
            // decoded. A 90 degree turn swaps the sides, so a 4000x3000 bitmap becomes 3000x4000,
            // and the filter flag smooths the resampling.
            ExifInterface.ORIENTATION_ROTATE_90 -> {
                val matrix = Matrix()
                val w = bitmap.width
                val h = bitmap.height
                matrix.setRotate(90f)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
            }
        }

        //compress to byte
        val stream = ByteArrayOutputStream()
        // Quality 80 of 100 trades size for detail. The bytes are also kept in
        // GlobalValues.gBytesImage so that other screens can read the same image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        GlobalValues.gBytesImage = stream.toByteArray()

        //ask server
        mRecognize2AsyncTask = RecognizeManager.recognize2(
            GlobalValues.gBytesImage,
            "",
            TAKE_PHOTO, object : OnRecognizeListener<List<HblFlowerInfo>> {
                // Both callbacks return early once the fragment is detached, since requireActivity
                // and startActivity would throw then. Success keeps the list, opens the result
                // screen and closes the dialog.
                override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                    if (!isAdded) return
                    // 保留一份结果
                    mRecognizeResults = recognizeResults
                    showResponseSuccessInfo(recognizeResults)
                    hideSelectDialog()
                }

                override fun onFail(error: InvocationError) {
                    if (!isAdded) return
                    // TODO 显示详细错误的原因？：网络不通 还是被禁止了
                    Toast.makeText(requireActivity(), "植物识别失败", Toast.LENGTH_LONG).show()
                    // Failure leaves the waiting dialog open and rewrites its views in place:
                    // status text, a now visible hint to check the network or retry, and a hidden
                    // tip.
                    cv.findViewById<TextView>(R.id.tv_wait_info).text = "植物识别失败"
                    val text = cv.findViewById<TextView>(R.id.tv_wait_failed_reason)
                    text.visibility = View.VISIBLE
                    text.text = "(请检查手机网络或重新识别)"
                    val tip = cv.findViewById<TextView>(R.id.tv_wait_tip)
                    tip.visibility = View.INVISIBLE
                }
            })
        // The task is started only after the listener is attached, so no outcome can be missed.
        mRecognize2AsyncTask?.execute()
    }

    /**
     * Handles the two entry layouts and the dialog's close icon, all registered with this fragment
     * as listener; super.onClick runs after every branch.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // 拍照
            R.id.iv_take_photo -> {
                takePhoto()
            }
            // 相册选择照片
            R.id.iv_choose_photo -> {
                choosePic()
            }
            // 关闭弹窗
            R.id.iv_close_dialog -> {
                hideSelectDialog()
            }
        }
        super.onClick(v)
    }

    /**
     * 显示弹窗
     */
    private fun showSelectDialog() {
        // Builds a fresh dialog on each call, replacing bottomDialog and cv.
        bottomDialog = Dialog(context, R.style.BottomDialog)
        cv = LayoutInflater.from(context)
            .inflate(R.layout.dialog_bottom_wait, null)

        bottomDialog.setContentView(cv)

        cv.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(this)

        // Read only after setContentView: a view inflated with a null root has no layout params
        // until the dialog window adds it, and the cast would fail on null.
        val params = cv.layoutParams as ViewGroup.MarginLayoutParams
        // 设置弹窗宽度为最大
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)

        cv.layoutParams = params
        bottomDialog.setCanceledOnTouchOutside(true)
        // BOTTOM gravity pins the dialog to the lower edge; a touch outside cancels it.
        bottomDialog.window.setGravity(Gravity.BOTTOM)
        bottomDialog.show()
    }

    /**
     * 隐藏弹窗
     */
    private fun hideSelectDialog() {
        // Dismisses the latest dialog; throws if showSelectDialog has never run.
        bottomDialog.dismiss()
    }

    /**
     * 权限申请提示
     */
    private fun showPermissionDialog(args: String) {
        // string_help_text serves as a format string whose placeholder receives the permission
        // label passed in args.
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.help)
        var string = getString(R.string.string_help_text)
        string = String.format(string, args)
        builder.setMessage(string)
        builder.setNegativeButton(
            R.string.quit
        ) { dialog, which -> dialog.dismiss() }
        // Opens the system details page for the hard-coded package name, where the user can grant
        // the permission by hand.
        builder.setPositiveButton(R.string.permission_settings
        ) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:com.example.bottomnavigation")
            intent.data = uri
            startActivityForResult(intent, REQUEST_CODE_PERMISSIONS_SETTING)
        }
        // Not cancelable, so it closes only through one of its two buttons; the instance is kept
        // in dialog.
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }
}
