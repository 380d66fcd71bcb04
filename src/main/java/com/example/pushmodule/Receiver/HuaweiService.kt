/*
 * Huawei push message service that logs incoming messages and stores a refreshed, non-empty token
 * in PushUtils as registerType 2. The other overrides only call the base class.
 */
package com.example.pushmodule.Receiver

import android.text.TextUtils
import android.util.Log
import com.example.pushmodule.PushUtils
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

class HuaweiService: HmsMessageService() {

    override fun onMessageReceived(p0: RemoteMessage?) {
        super.onMessageReceived(p0)
        Log.i("PUSH_ERROR", "onMessageReceived is called")
    }

    override fun onMessageSent(p0: String?) {
        super.onMessageSent(p0)
    }

    override fun onSendError(p0: String?, p1: Exception?) {
        super.onSendError(p0, p1)
    }

    override fun onNewToken(p0: String?) {
        super.onNewToken(p0)
        Log.i("PUSH_ERROR", "received refresh token:$p0")
        // Null or empty tokens are skipped, so the !! below never sees null.
        if (!TextUtils.isEmpty(p0)) {
            PushUtils.registerType = 2
            PushUtils.registerId = p0!!
        }
    }

    override fun onTokenError(p0: Exception?) {
        super.onTokenError(p0)
    }

    override fun onMessageDelivered(p0: String?, p1: Exception?) {
        super.onMessageDelivered(p0, p1)
    }
}
