/*
 * Shares a bitmap to WeChat as an image through one lazily created, app-wide instance. init must
 * be called first to create and register the IWXAPI. shareBitmap then builds a media message
 * holding the full image plus a PNG thumbnail and sends it to the chosen scene.
 */
package com.example.bottomnavigation.wxapi

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

class WXShareHelper private constructor() {

    /**
     * Calling shareBitmap before init throws, because this lateinit field is not yet assigned.
     */
    lateinit var apiWx: IWXAPI
    private var mTargetScene: Int = 0  // 分享目标场景
    private val THUMB_SIZE = 150

    companion object {
        val getInstance: WXShareHelper by lazy {
            WXShareHelper()
        }
    }

    fun init(context: Context, appId: String) {
        apiWx = WXAPIFactory.createWXAPI(context, appId, true)
        apiWx.registerApp(appId)
    }

    /**
     * 通过第三方分享图片,可以发给朋友也可以发朋友圈
     *
     * @param bitmap      要分享的图片bitmap
     * @param targetScene 发到哪里去
     */
    fun shareBitmap(bitmap: Bitmap, targetScene: Int) {
        val wxImageObject = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = wxImageObject

        val thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
        // createScaledBitmap can return the same object when the size already matches, so only a
        // distinct thumbnail is recycled and the caller's bitmap survives.
        msg.thumbData = bmpToByteArray(thumbBmp, thumbBmp !== bitmap)
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("img")
        req.message = msg
        req.scene = targetScene
        apiWx.sendReq(req)
    }

    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        // The quality value 100 is ignored for PNG, which is lossless.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }

        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    private fun buildTransaction(type: String?): String {
        // Produces "img" followed by the current milliseconds for each send.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

}
