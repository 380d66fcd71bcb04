/*
 * Lets the user photograph a plant, sends the picture for recognition and returns a plant name to
 * the screen that opened this one. Either button checks runtime permissions and then opens
 * CameraAct. The photo it returns is rotated if needed, compressed to JPEG and passed to
 * RecognizeManager while a bottom wait dialog is shown. On success the first match goes to
 * RecognizeFlowerResultActivity, and when that screen returns OK, its plant name is sent back as
 * this activity's result. The plant id, sensor id and type read at startup are passed unchanged to
 * the result screen.
 */
package com.example.bottomnavigation.function.plantinfo

import android.Manifest
import android.app.Activity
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
import android.os.Environment
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.extension.ToolBarActivity
import com.example.bottomnavigation.function.camera.CameraAct
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.main.NotificationsFragment
import com.example.bottomnavigation.utils.ToastShow
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.Recognize2AsyncTask
import com.tld.company.upload.RecognizeManager

import java.io.ByteArrayOutputStream
import java.io.File

import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements EasyPermissions.PermissionCallbacks, but both callbacks are empty. A grant therefore
 * does not resume the camera flow, and the user must tap the button again.
 */
class PlantListItemDetailReplacePlantActivity : ToolBarActivity(),
    EasyPermissions.PermissionCallbacks{
    lateinit var uri: Uri
    lateinit var cameraSavePath: File
    private lateinit var mRecognizeResults: List<HblFlowerInfo>
    private var mRecognize2AsyncTask: Recognize2AsyncTask? = null
    /**
     * The wait dialog and its inflated view are kept in fields so that the recognition callbacks
     * and the close button can reach them after showSelectDialog returns.
     */
    private lateinit var dlgWait : Dialog
    private lateinit var cv : View
    /**
     * The initial value 1 never survives, because initData always overwrites it and uses -1 when
     * the launch intent has no "type" extra.
     */
    private var mType = 1
    private var mPlantId = ""
    private var mSensorId = ""
    /**
     * Holds the most recent permission-help dialog built by showPermissionDialog.
     */
    internal var dialog: AlertDialog? = null

    /**
     * Request codes given to EasyPermissions; onRequestPermissionsResult compares against them to
     * know which permission to recheck.
     */
    private val PERMISSION_CAMERA = 1
    private val PERMISSION_WRITE = 2
    private val PERMISSION_READ = 3
    private val TAKE_PHOTO = 1
    private val CHOOSE_PHOTO = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plant_list_item_detail_replace_plant)
        // Hands this activity to DeleteActivityApplication.addActivity right after the base setup.
        super.onCreate(savedInstanceState)
        DeleteActivityApplication.addActivity(this)
        setTitle("绑定植物")
        cameraSavePath = File(Environment.getExternalStorageDirectory().path + "/" + System.currentTimeMillis() + ".jpg")
        // The click listeners and the intent extras are set up before the user can interact with
        // the screen.
        initViewAndEvent()
        initData()
    }
    private fun initViewAndEvent(){
        findViewById<LinearLayout>(R.id.iv_take_photo).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.iv_choose_photo).setOnClickListener(this)
    }
    private fun initData(){
        // Plant and sensor ids keep their empty default when the extra is absent.
        intent.getStringExtra("plant_id")?.let { mPlantId = it }
        mType = intent.getIntExtra("type", -1)
        intent.getStringExtra("sensor_id")?.let { mSensorId = it }
    }

    /**
     * Shows a dialog built from string_help_text with the permission name formatted into it. It
     * cannot be cancelled, so the user must either quit or open this package's app-details
     * settings page.
     */
    private fun showPermissionDialog(per: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.help)
        val message = java.lang.String.format(getString(R.string.string_help_text), per)
        builder.setMessage(message)
        builder.setNegativeButton(R.string.quit) { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton(R.string.permission_settings) { dialog, which ->
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.parse("package:" + "com.example.bottomnavigation")
            intent.data = uri
            // Starts the settings page with the request code defined in NotificationsFragment,
            // which onActivityResult here does not match.
            startActivityForResult(intent, NotificationsFragment.REQUEST_CODE_PERMISSIONS_SETTING)
        }
        builder.setCancelable(false)
        dialog = builder.create()
        dialog!!.show()
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request code is checked on its own. If the matching permission is still not held
        // after the system prompt, the help dialog offering the settings page is shown.
        if (requestCode == PERMISSION_CAMERA) {
            if (!EasyPermissions.hasPermissions(
                    getActivity()!!,
                    Manifest.permission.CAMERA
                )
            ) {
                showPermissionDialog("相机权限")
            }
        }
        if (requestCode == PERMISSION_WRITE) {
            if (!EasyPermissions.hasPermissions(
                    getActivity()!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDialog("存储权限")
            }
        }
        if (requestCode == PERMISSION_READ) {
            if (!EasyPermissions.hasPermissions(
                    getActivity()!!,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDialog("文件读取权限")
            }
        }
    }
    /**
     * Returns true only when the permission is already held. Otherwise it starts an asynchronous
     * request and returns false, so the caller does nothing on this tap. The permissionName
     * argument is not used.
     */
    private fun getPermission(per : String, rationale : String, permissionName: String, resultCode:Int) : Boolean{
        if(!EasyPermissions.hasPermissions(
                this,
                per
            )){
            EasyPermissions.requestPermissions(
                this,
                rationale,
                resultCode,
                per
            )
            return false
        }
        return true
    }

    private fun takePhoto(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Because && short-circuits, the storage permission is only requested once the camera
            // permission is already held. Below Android M, permissions are granted at install, so
            // the camera starts directly.
            if (getPermission(android.Manifest.permission.CAMERA, "需要获取您的相册、照相使用权限", "相机权限", PERMISSION_CAMERA)
                && getPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "需要获取您的存储权限", "存储权限", PERMISSION_WRITE)) {
                startCamera()
            }
        }else{
            startCamera()
        }
    }
    private fun startCamera(){
        // 9529 is the request code that onActivityResult matches to pick up the photo.
        startActivityForResult(Intent(this, CameraAct::class.java),9529)
    }

    private fun choosePic(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(getPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, "需要获取您的文件读取权限", "文件读取权限", PERMISSION_READ)){
                beginChoosePic()
            }
        }else{
            beginChoosePic()
        }
    }
    /**
     * Continues into the same permission-checked camera flow as takePhoto, so the choose button
     * also ends in CameraAct.
     */
    private fun beginChoosePic(){
        takePhoto()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 101 is the code used when the recognition result screen is started in
        // handleResponseSuccessInfo.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The plant name the result screen sent back is put into this activity's own launch
            // intent, which is then returned as the result.
            val plantName = data?.getStringExtra("plant_name")
            intent.putExtra("plant_name", plantName)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }else if(requestCode == 9529 && resultCode == Activity.RESULT_OK){
            // The wait dialog must be created before handlePhoto, because the failure callback
            // updates views inside cv. The camera result is assumed to carry data, since data!!
            // throws when it is null.
            showSelectDialog()
            val filePath = data!!.getStringExtra(CameraAct.CAMERA_RESULT)
            val picOrientation = data.getIntExtra(CameraAct.CAMERA_ORIENTATION, 0)
            val isBackCamera = data.getBooleanExtra(CameraAct.IS_BACK_CAMERA, true)
            handlePhoto(filePath, picOrientation, isBackCamera)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * The orientation and camera flags are received but not used. Rotation comes only from the
     * file's EXIF tag.
     */
    private fun handlePhoto(photoPath: String, picOrientation: Int, isBackCamera: Boolean) {
        if (photoPath.isEmpty()) return
        val exif = ExifInterface(photoPath)
        val degree = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL)
        val bitmapTemp = BitmapFactory.decodeFile(photoPath)
        val bitmap: Bitmap
        // 6 is ExifInterface.ORIENTATION_ROTATE_90. The bitmap is redrawn turned 90 degrees, so
        // width and height swap; for example, a 4000x3000 image becomes 3000x4000. Every other tag
        // value is used as decoded.
        if (degree == 6) {
            val matrix = Matrix()
            matrix.setRotate(90.toFloat())
            bitmap = Bitmap.createBitmap(
                    bitmapTemp,
                    0,
                    0,
                    bitmapTemp.width,
                    bitmapTemp.height,
                    matrix,
                    true)
        } else {
            bitmap = bitmapTemp
        }
        val byteArrayOutputStream = ByteArrayOutputStream();

        // Quality 80 trades size for detail before upload. The bytes are also stored in
        // GlobalValues.gBytesImage, the same array passed to recognize2.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);

        val pictureBytes = byteArrayOutputStream.toByteArray()
        GlobalValues.gBytesImage = pictureBytes
        mRecognize2AsyncTask = RecognizeManager.recognize2(
            GlobalValues.gBytesImage,
            "",
            TAKE_PHOTO,
            object : OnRecognizeListener<List<HblFlowerInfo>> {
                // On success, the result screen is launched and then the wait dialog is dismissed.
                override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                    // Handle successful recognition
                    handleResponseSuccessInfo(recognizeResults)
                    hideSelectDialog()
                }

                // On failure, the wait dialog stays open. Its texts are switched to a failure
                // message with a reason, and the tip is hidden.
                override fun onFail(error: InvocationError) {
                    // Handle recognition failure

                    val tvWaitInfo = cv.findViewById<TextView>(R.id.tv_wait_info)
                    val tvWaitTip = cv.findViewById<TextView>(R.id.tv_wait_tip)
                    val tvWaitFailedReason = cv.findViewById<TextView>(R.id.tv_wait_failed_reason)
                    tvWaitInfo.text = "植物识别失败"
                    tvWaitFailedReason.visibility = View.VISIBLE
                    tvWaitFailedReason.text = "(请检查手机网络或重新识别)"
                    tvWaitTip.visibility = View.INVISIBLE
                }
            })
        // Nothing is sent until execute is called on the task that recognize2 returned.
        mRecognize2AsyncTask?.execute()
    }

    /**
     * Only the first result is used. An empty list leaves name, score and description blank. The
     * image path is always sent as an empty string.
     */
    private fun handleResponseSuccessInfo(recognizeResults : List<HblFlowerInfo>){
        val imgPath = ""
        var plantName = ""
        var plantScore = ""
        var plantDescription = ""
        if (recognizeResults.isNotEmpty()) {
            plantName = recognizeResults[0].name
            plantDescription = recognizeResults[0].description
            if (recognizeResults[0].name != "非植物") {
                // The score is scaled to a whole percent with truncation; for example, 0.873
                // becomes 87 and then "87%".
                plantScore = "${String.format("%d", (recognizeResults[0].score * 100).toInt())}%"
            }else{
                // For this specific name, the score is fixed at " 0%" whatever the service
                // reported.
                plantScore = " 0%"
            }
        }
        val intent = Intent(
            this@PlantListItemDetailReplacePlantActivity,
            RecognizeFlowerResultActivity::class.java
        )
        intent.putExtra("plant_id",mPlantId)
        intent.putExtra("sensor_id",mSensorId)
        intent.putExtra("type",mType)
        intent.putExtra("plant_name",plantName)
        intent.putExtra("plant_score",plantScore)
        intent.putExtra("plant_description",plantDescription)
        intent.putExtra("plant_image",imgPath)
        startActivityForResult(intent, 101)
    }
    private fun showSelectDialog(){
        // A new Dialog and view are created on every call, replacing the ones stored before.
        dlgWait = Dialog(getContext(), R.style.BottomDialog)
        cv = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_wait, null)
        dlgWait.setContentView(cv)
        val tvWaitInfo = cv.findViewById<TextView>(R.id.tv_wait_info)
        val tvWaitTip = cv.findViewById<TextView>(R.id.tv_wait_tip)
        val tvWaitFailedReason = cv.findViewById<TextView>(R.id.tv_wait_failed_reason)
        cv.findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(this)
        val params = cv.layoutParams as ViewGroup.MarginLayoutParams
        // Width is the screen width minus 1 dp; for example, on a 1080 px screen at density 3 this
        // gives 1077 px. A 1 dp bottom margin is kept, and the dialog sits at the bottom of the
        // window.
        params.width = resources.displayMetrics.widthPixels - ConvertUtils.dp2px(1f)
        params.bottomMargin = ConvertUtils.dp2px(1f)
        cv.layoutParams = params
        dlgWait.setCanceledOnTouchOutside(true)
        dlgWait.window?.setGravity(Gravity.BOTTOM)
        dlgWait.show()
    }
    /**
     * Requires showSelectDialog to have run first; otherwise reading the lateinit dlgWait throws.
     */
    private fun hideSelectDialog(){
        dlgWait.dismiss()
    }
    override fun onClick(v: View) {
        // The base class handles the click first, then this activity dispatches on the view id.
        // The close icon inside the wait dialog also arrives here.
        super.onClick(v)
        when (v.id) {
            R.id.iv_take_photo -> takePhoto()
            R.id.iv_choose_photo -> choosePic()
            R.id.btn_1 -> btn1()
            R.id.btn_2 -> btn2()
            R.id.iv_close_dialog -> hideSelectDialog()
        }
    }
    private fun btn1(){
        ToastShow.showToastDlg("btn1",this)
    }
    private fun btn2(){
        ToastShow.showToastDlg("btn2",this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }
}
