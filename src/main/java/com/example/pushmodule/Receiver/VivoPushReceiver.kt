/*
 * Receives vivo push callbacks and stores a new id in PushUtils with code 5, the same code
 * initVivo records. Notification clicks are ignored.
 */
package com.example.pushmodule.Receiver

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.example.pushmodule.PushUtils
import com.vivo.push.PushClient
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class VivoPushReceiver : OpenClientPushMessageReceiver() {
    override fun onNotificationMessageClicked(
            p0: Context?,
            p1: UPSNotificationMessage?
    ) {
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        // This local regId, read from PushClient, takes the parameter's place. When it is empty,
        // only "no regId" is logged.
        var regId = PushClient.getInstance(context).regId
        if (!TextUtils.isEmpty(regId)) {
            if (!TextUtils.isEmpty(regId)) {
                PushUtils.registerType = 5
                PushUtils.registerId = regId
            }
            Log.e("jzyVivo",PushUtils.registerId)
        }else{
            Log.e("jzyVivo","no regId")
        }
    }
}
