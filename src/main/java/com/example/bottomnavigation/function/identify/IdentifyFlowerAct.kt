/*
 * Shows a chosen photo and, once the user confirms, shows a bottom waiting dialog while the image
 * is re-encoded and sent for flower recognition. When recognition succeeds it opens a result
 * screen with the top match. parseIntent reads the photo path, a sensor id and a camera type from
 * the launching bundle; the last two are passed on unchanged to the result screen. Confirm must
 * show the dialog before handlePhoto runs, because the recognition callbacks write into and
 * dismiss that dialog. On failure the dialog stays open with an error message until the user
 * closes it, which also leaves this screen.
 */
package com.example.bottomnavigation.function.identify

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.blankj.utilcode.util.ConvertUtils
import com.example.bottomnavigation.R
import com.example.bottomnavigation.extension.BaseActivity
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.main.DeleteActivityApplication
import com.example.bottomnavigation.function.plantinfo.RecognizeFlowerResultActivity
import com.example.bottomnavigation.utils.ImageLoadHelper
import com.tld.company.bean.HblFlowerInfo
import com.tld.company.http.InvocationError
import com.tld.company.upload.OnRecognizeListener
import com.tld.company.upload.Recognize2AsyncTask
import com.tld.company.upload.RecognizeManager
import kotlinx.android.synthetic.main.act_identify_flower.*

import java.io.ByteArrayOutputStream

class IdentifyFlowerAct : BaseActivity() {

    /**
     * Camera type read from "camera_type", defaulting to 0, and only passed on to the result
     * screen as "type".
     */
    private var type: Int = 0
    private var mRecognize2AsyncTask: Recognize2AsyncTask? = null
    private var photoPath: String? = null
    private var mSensorId: String? = null
    /**
     * Both are set only by showCameraDialog. hideCameraDialog and the failure callback read them,
     * so the dialog must have been shown at least once before either runs.
     */
    private lateinit var bottomCameraDialog: Dialog
    private lateinit var cv: View

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view is set first so the synthetic references btnCancel, btnConfirm and
        // ivPic resolve to inflated views.
        setContentView(R.layout.act_identify_flower)

        super.onCreate(savedInstanceState)
        setOnclickListener(onclick, btnCancel, btnConfirm)
        parseIntent()
        DeleteActivityApplication.addActivity(this)
    }

    /**
     * Reads the extras packed by start. A missing bundle or photo path leads to error(), and a
     * missing sensor id becomes an empty string.
     */
    private fun parseIntent() {
        var mIntent: Intent = intent
        var mBundle = mIntent.getBundleExtra("BUNDLE_KEY")
        if (mBundle != null) {
            photoPath = mBundle.getString("photo_path")
            mSensorId = mBundle.getString("sensor_id")
            type = mBundle.getInt("camera_type", 0)
        } else {
            error()
        }

        if (photoPath == null)
            error()
        if (mSensorId == null)
            mSensorId = ""
        setData()
    }

    /**
     * Shows the parameter toast and leaves through onBackPressed; the caller keeps running after
     * this returns.
     */
    private fun error(){
        var toast = Toast.makeText(this, getString(R.string.param_exception), Toast.LENGTH_SHORT)
        toast.show()
        onBackPressed()
    }

    private fun setData() {
        ImageLoadHelper.init().with(this).loadToImage(photoPath, ivPic)
    }

    /**
     * 旋转图片
     */
    private fun rotateBitMap(bitmap: Bitmap, rotation: Float): Bitmap {
        var w: Int = bitmap.width
        var h: Int = bitmap.height
        var matrix: Matrix = Matrix()
        matrix.setRotate(rotation)
        var newBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
        bitmap.recycle()
        return newBitmap
    }

    /**
     * 解析处理相册图片
     * */
    private fun handlePhoto(imagePath: String?) {
        if (imagePath == null) {
            return
        }
        try {
            // The EXIF orientation defaults to 1 when the tag is absent. Value 6 means the stored
            // pixels must be turned 90 degrees clockwise to look upright, so only that case is
            // rotated; other orientations are used as decoded.
            val imageData = ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)
            var bitmap = BitmapFactory.decodeFile(imagePath)
            if (imageData == 6) {
                var matrix: Matrix = Matrix()
                val w: Int = bitmap.width
                val h: Int = bitmap.height
                matrix.setRotate(90f)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
            }

            val bStream = ByteArrayOutputStream()
            // Re-encodes the image as JPEG at quality 80. The array is kept in GlobalValues, and
            // that same array is what gets submitted.
            bitmap!!.compress(Bitmap.CompressFormat.JPEG, 80, bStream)
            val bytes = bStream.toByteArray()

            GlobalValues.gBytesImage = bytes
            // The task is only built here and starts at execute() below. On success the result
            // screen opens before the waiting dialog is dismissed.
            mRecognize2AsyncTask = RecognizeManager.recognize2(GlobalValues.gBytesImage, "", 1,
                    object : OnRecognizeListener<List<HblFlowerInfo>> {
                        override fun onSuccess(recognizeResults: List<HblFlowerInfo>) {
                            showResponseSuccessInfo(recognizeResults)
                            hideCameraDialog()
                        }

                        // Turns the waiting dialog into an error state: it shows a failure title
                        // and a hint to check the network or retry, and hides the waiting tip.
                        override fun onFail(error: InvocationError) {
                            val mWaitingInfo = cv!!.findViewById<TextView>(R.id.tv_wait_info)
                            val mWaitingTip = cv!!.findViewById<TextView>(R.id.tv_wait_tip)
                            val mWaitingFailedReason = cv!!.findViewById<TextView>(R.id.tv_wait_failed_reason)
                            mWaitingInfo.text = "植物识别失败"
                            mWaitingFailedReason.visibility = View.VISIBLE
                            mWaitingFailedReason.text = "(请检查手机网络或重新识别)"
                            mWaitingTip.visibility = View.INVISIBLE
                        }
                    })
            mRecognize2AsyncTask?.execute()
        } catch (e: Exception) {
            e.printStackTrace()
            val toast = Toast.makeText(this, "图片操作异常", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * 显示正常返回识别结果页面
     */
    private fun showResponseSuccessInfo(responseData: List<HblFlowerInfo>) {
        // Only the first result is used; with an empty list all three extras stay empty. Example:
        // a score of 0.873 gives (0.873*100).toInt() = 87, so plant_score is "87%".
        var isPlant = ""
        var name = ""
        var description = ""
        if (responseData.isNotEmpty()){
            name = responseData[0].name
            description = responseData[0].description
            // A "非植物" (non-plant) top result is shown as " 0%", whatever its score.
            isPlant = if (responseData[0].name != "非植物"){
                String.format("%d", (responseData[0].score*100).toInt()) + "%"
            }else{
                " 0%"
            }
        }
        val intent = Intent(this, RecognizeFlowerResultActivity::class.java)
        intent.putExtra("plant_id", "")
        intent.putExtra("sensor_id", mSensorId)
        intent.putExtra("type", type)
        intent.putExtra("plant_name", name)
        intent.putExtra("plant_score", isPlant)
        intent.putExtra("plant_description", description)
        startActivity(intent)
    }

    /**
     * 显示等待Dialog
     */
    private fun showCameraDialog() {
        // Each call builds a new dialog and view and replaces the ones held in the fields.
        bottomCameraDialog = Dialog(this, R.style.BottomDialog)
        cv = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_wait, null)
        bottomCameraDialog.setContentView(cv)

        val icon = cv!!.findViewById<ImageView>(R.id.iv_close_dialog)
        icon.setOnClickListener(this as View.OnClickListener)
        val params = cv!!.layoutParams as ViewGroup.MarginLayoutParams
        // The dialog spans the screen width minus 1dp and sits 1dp above the bottom. For example,
        // at density 3 on a 1080 px screen, dp1 is 3 and the width is 1077 px.
        val dp1 = ConvertUtils.dp2px(1f)
        params.width = resources.displayMetrics.widthPixels - dp1
        params.bottomMargin = dp1
        cv!!.layoutParams = params
        bottomCameraDialog.setCanceledOnTouchOutside(true)
        bottomCameraDialog.window!!.setGravity(Gravity.BOTTOM)
        bottomCameraDialog.show()
    }

    private fun hideCameraDialog() {
        bottomCameraDialog.dismiss()
    }

    val onclick =  View.OnClickListener{ v ->
        when (v.id) {
            R.id.iv_close_dialog -> {
                hideCameraDialog()
                onBackPressed()
            }
            R.id.btnCancel ->{
                onBackPressed()
            }
            R.id.btnConfirm ->{
                // The dialog and its view must exist before recognition starts.
                showCameraDialog()
                handlePhoto(photoPath)
            }
        }
    }

    companion object {
        /**
         * Wraps the bundle under "BUNDLE_KEY", which parseIntent reads. It should carry
         * "photo_path" and may carry "sensor_id" and "camera_type".
         */
        fun start(context: android.content.Context, bundle: Bundle){
            val intent = android.content.Intent(context, IdentifyFlowerAct::class.java)
            intent.putExtra("BUNDLE_KEY", bundle)
            context.startActivity(intent)
        }
    }
}
