/*
 * Registers with one vendor push SDK chosen by device brand and records the resulting id and a
 * numeric vendor code in the shared registerId and registerType fields. init must be called first:
 * it stores the context and dispatches on the lowercased brand. The Xiaomi, Meizu and vivo paths
 * read an id right after registering, while oppo's id is recorded later in mPushCallback.
 * HuaweiService and VivoPushReceiver also write the same two fields, so whichever writes last
 * wins.
 */
package com.example.pushmodule

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.meizu.cloud.pushsdk.PushManager
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.xiaomi.mipush.sdk.MiPushClient

object PushUtils {
    /**
     * Set by init; reading it before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    //refid
    var registerId: String = "";
    //1 代表小米 2 代表华为 3 代表oppo 4 代表魅族 5 代表vivo
    var registerType: Int = -1;

    //小米
    private val XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID"
    private val XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY"

    //魅族
    private val MEIZU_APP_ID = "YOUR_MEIZU_APP_ID"
    private val MEIZU_APP_KEY = "YOUR_MEIZU_APP_KEY"

    //oppo
    private val OPPO_APP_KEY = "YOUR_OPPO_APP_KEY"
    private val OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET"

    // 统一 Push 错误TAG
    private val TAG = "PUSH_ERROR"

    /**
     * Oppo's id is recorded here rather than in initOppo. onRegister reads it from
     * HeytapPushManager instead of msg and stores it with code 3 only when it is non-empty. The
     * other callbacks do nothing.
     */
    private val mPushCallback: ICallBackResultService = object : ICallBackResultService {
        override fun onRegister(code: Int, msg: String?) {
            Log.e(TAG, "oppo_Code:$code---$msg")
            Log.e(TAG, "oppo_id" + HeytapPushManager.getRegisterID())
            var regId = HeytapPushManager.getRegisterID()
            if (!TextUtils.isEmpty(regId)) {
                registerType = 3
                registerId = regId
            }
        }

        override fun onUnRegister(code: Int) {

        }

        override fun onGetPushStatus(code: Int, status: Int) {

        }

        override fun onGetNotificationStatus(code: Int, status: Int) {

        }

        override fun onSetPushTime(code: Int, msg: String?) {

        }

    }

    private fun error() {
        Log.e(TAG, "Can't get Brand")
    }

    //小米
    private fun initXiaoMi(context: Context) {
        MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY)
        // The id is read right after registerPush. If the SDK has none yet, nothing is recorded
        // and registerType keeps its prior value, -1 unless something else set it.
        var regId = MiPushClient.getRegId(context)
        if (!TextUtils.isEmpty(regId)) {
            Log.e(TAG, "xiaomi:$regId")
            registerType = 1
            registerId = regId
        }
    }

    /**
     * Leaves registerId and registerType at their last values.
     */
    fun unRegisterXiaomi(context: Context){
        MiPushClient.unregisterPush(context)
    }

    //魅族
    private fun initMeizu(context: Context) {
        //注册魅族推送消息
        PushManager.register(context, MEIZU_APP_ID, MEIZU_APP_KEY);
        var regId = PushManager.getPushId(context)
        if (!TextUtils.isEmpty(regId)) {
            Log.e(TAG, "meizu:$regId")
            registerType = 4
            registerId = regId
        }
    }

    /**
     * Uses the same id and key as registration, and leaves registerId and registerType untouched.
     */
    fun unRegisterMeizu(context: Context){
        PushManager.unRegister(context,MEIZU_APP_ID,MEIZU_APP_KEY);
    }

    //oppo
    private fun initOppo(context: Context) {
        // context上下文， 调用PushManager其他Api时，请确保已调用过init接口
        //isDebug  true Demo调试模式 、 false 为正式模式
        try {
            // init runs before register, as the SDK note above asks. An exception from either is
            // logged and swallowed, so init never throws from this path.
            HeytapPushManager.init(context, false)
            HeytapPushManager.register(context, OPPO_APP_KEY, OPPO_APP_SECRET, mPushCallback)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "oppo_Exception:$e")
        }
    }

    private fun initVivo(context: Context) {
        // initialize runs before regId is read and before turnOnPush. The empty listener ignores
        // the turn-on result.
        PushClient.getInstance(context.applicationContext).initialize()
        var regId = PushClient.getInstance(context).regId
        if (!TextUtils.isEmpty(regId)) {
            registerType = 5
            registerId = regId
        }
        PushClient.getInstance(context.applicationContext).turnOnPush(IPushActionListener { })
    }

    fun init(context: Context) {
        this.context = context
        // Build.BRAND is lowercased, so "Xiaomi" matches "xiaomi". A brand such as "redmi" or
        // "huawei" falls to else and only logs, leaving registerType unchanged. Code 2 is set only
        // by HuaweiService.
        when (Build.BRAND.lowercase()) {
            "xiaomi" -> initXiaoMi(context)
            "oppo" -> initOppo(context)
            "vivo" -> initVivo(context)
            "meizu" -> initMeizu(context)
            else -> error()
        }
    }

}
