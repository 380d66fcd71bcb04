package com.example.bottomnavigation.function.camera

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.ExifInterface
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import com.example.bottomnavigation.extension.GlobalValues
import com.example.bottomnavigation.function.identify.IdentifyFlowerAct
import java.io.File

/**
 * 拍照：opens the phone's camera to take one picture, kept in a file of the app.
 * Started for a result, it returns the picture's path (CAMERA_RESULT), its turn in degrees
 * (CAMERA_ORIENTATION) and whether the back camera took it (IS_BACK_CAMERA). Started by start()
 * with a bundle (sensor_id, camera_type), it goes on to IdentifyFlowerAct with the picture, as
 * the album does.
 */
class CameraAct : Activity() {
    /** The file the camera writes the picture to. */
    private lateinit var photo: File

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // a screen made again (turned phone) is already waiting for the camera
        if (savedInstanceState == null) openCamera() else photo = File(savedInstanceState.getString(PHOTO))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(PHOTO, photo.path)
    }

    private fun openCamera() {
        val dir = File(cacheDir, "camera")
        dir.mkdirs()
        photo = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        // the camera writes the whole picture, with its orientation tag, to this file
        val output = FileProvider.getUriForFile(this, "com.example.bottomnavigation.fileprovider", photo)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output), TAKE_PICTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != TAKE_PICTURE) return
        val file = photo
        if (resultCode != RESULT_OK || file.length() == 0L) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val bundle = intent.getBundleExtra(BUNDLE_KEY)
        if (bundle != null) {
            // 从花棒绑定过来的：带着照片去识花确认页
            bundle.putString(GlobalValues.PHOTO_PATH, file.path)
            IdentifyFlowerAct.start(this, bundle)
        } else {
            val result = Intent()
            result.putExtra(CAMERA_RESULT, file.path)
            result.putExtra(CAMERA_ORIENTATION, degrees(file))
            result.putExtra(IS_BACK_CAMERA, true)
            setResult(RESULT_OK, result)
        }
        finish()
    }

    /** How far the picture is turned, from its EXIF tag. */
    private fun degrees(file: File): Int =
        when (ExifInterface(file.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }

    companion object {
        /** The picture's path (String). */
        const val CAMERA_RESULT = "camera_result"
        /** The picture's turn in degrees (Int). */
        const val CAMERA_ORIENTATION = "camera_orientation"
        /** Whether the back camera took it (Boolean). */
        const val IS_BACK_CAMERA = "is_back_camera"
        private const val BUNDLE_KEY = "BUNDLE_KEY"
        private const val PHOTO = "photo"
        private const val TAKE_PICTURE = 1

        fun start(context: Context, bundle: Bundle) {
            val intent = Intent(context, CameraAct::class.java)
            intent.putExtra(BUNDLE_KEY, bundle)
            context.startActivity(intent)
        }
    }
}
