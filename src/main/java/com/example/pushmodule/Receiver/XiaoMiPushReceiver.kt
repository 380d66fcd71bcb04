/*
 * Receives Xiaomi push callbacks. Only notification clicks add behaviour, forwarding the message
 * content through BroadCastUtils. Pass-through messages, arrivals, command and register results go
 * to the base implementations only, so no id is stored here; PushUtils.initXiaoMi reads it
 * instead.
 */
package com.example.pushmodule.Receiver

import android.content.Context
import com.example.pushmodule.BroadCastUtils
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver

class XiaoMiPushReceiver : PushMessageReceiver() {
    override fun onReceivePassThroughMessage(p0: Context?, p1: MiPushMessage?) {
        super.onReceivePassThroughMessage(p0, p1)
    }

    override fun onNotificationMessageClicked(
        p0: Context?,
        p1: MiPushMessage?
    ) {
        super.onNotificationMessageClicked(p0, p1)
        // Both arguments must be non-null for the broadcast. The base handler runs first either
        // way.
        if(p0 != null && p1 != null)
        BroadCastUtils.sendPushBroadCast(p0,p1.content);
    }

    override fun onNotificationMessageArrived(
        p0: Context?,
        p1: MiPushMessage?
    ) {
        super.onNotificationMessageArrived(p0, p1)
    }

    override fun onCommandResult(
        p0: Context?,
        p1: MiPushCommandMessage?
    ) {
        super.onCommandResult(p0, p1)
    }

    override fun onReceiveRegisterResult(
        p0: Context?,
        p1: MiPushCommandMessage?
    ) {
        super.onReceiveRegisterResult(p0, p1)
    }

    override fun onRequirePermissions(p0: Context?, p1: Array<out String>?) {
        super.onRequirePermissions(p0, p1)
    }
}
