/*
 * Captures a view, or the whole window, into a bitmap and passes it to an OnScreenShotResult
 * callback. On API 26 and later it copies window pixels with PixelCopy and reports asynchronously
 * on the main thread. Earlier versions draw the view through its drawing cache and report
 * synchronously.
 */
package com.example.bottomnavigation.utils

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.PixelCopy
import android.view.View

object ScreenShotUtil {

    interface OnScreenShotResult{
        fun onResult(bitmap:Bitmap?)
    }

    fun screenShot(activity: AppCompatActivity, view: View?, onScreenShotResult: OnScreenShotResult){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建一个空的bitmap对象
            var srcRect: Rect? = null
            var bitmap: Bitmap?
            if (view==null){
                val decorView = activity.window.decorView
                // With a null view and a null source rect, PixelCopy copies the whole window into
                // a bitmap the size of the decor view.
                bitmap = Bitmap.createBitmap(
                        decorView.width,
                        decorView.height,
                        Bitmap.Config.ARGB_8888,
                        true
                )
            }else{
                val array = IntArray(2)
                // Window coordinates match PixelCopy's source rect, so a 100x50 view at (0, 200)
                // gives Rect(0, 200, 100, 250).
                view.getLocationInWindow(array)
                // A view that has not been laid out has zero size, and createBitmap throws for a
                // zero width or height.
                bitmap = Bitmap.createBitmap(
                        view.width,
                        view.height,
                        Bitmap.Config.ARGB_8888,
                        true
                )
                srcRect = Rect(
                        array[0],
                        array[1],
                        array[0] + view.width,
                        array[1] + view.height
                )
            }

            //Android提供的 PixelCopy 类来复制窗口内容
            PixelCopy.request(activity.window, srcRect, bitmap, { copyResult ->
                if (copyResult == PixelCopy.SUCCESS) {
                    onScreenShotResult.onResult(bitmap)
                } else {
                    onScreenShotResult.onResult(null)
                }
            },
                    Handler(Looper.getMainLooper()))
        } else {
            //Android O之前的截图
            getShotBeforeO(view, onScreenShotResult)
        }
    }

    fun getShotBeforeO(view: View?, onScreenShotResult: OnScreenShotResult) {
        // Without a view nothing is drawn and the callback is never called.
        if (view == null) return
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        // The cache is copied before it is destroyed, so the returned bitmap outlives it.
        val bitmap = view.drawingCache.copy(Bitmap.Config.ARGB_8888, true)
        view.isDrawingCacheEnabled = false
        view.destroyDrawingCache()
        onScreenShotResult.onResult(bitmap)
    }

}
