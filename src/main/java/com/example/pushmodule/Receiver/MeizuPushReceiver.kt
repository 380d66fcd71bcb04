/*
 * Receives Meizu push callbacks. On a notification click with both context and message present, it
 * forwards the message content through BroadCastUtils to the app's own receivers. Registration
 * status is only logged and never touches PushUtils' fields. The remaining status callbacks do
 * nothing.
 */
package com.example.pushmodule.Receiver

import android.content.Context
import android.util.Log
import com.example.pushmodule.BroadCastUtils
import com.meizu.cloud.pushsdk.MzPushMessageReceiver
import com.meizu.cloud.pushsdk.handler.MzPushMessage
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus

class MeizuPushReceiver : MzPushMessageReceiver() {

    override fun onPushStatus(
        p0: Context?,
        p1: PushSwitchStatus?
    ) {

    }

    override fun onRegisterStatus(
        p0: Context?,
        p1: RegisterStatus?
    ) {
        // Logs only the status message. The id itself is read by PushUtils.initMeizu through
        // getPushId.
        Log.e("jzy",p1?.message)
    }

    override fun onUnRegisterStatus(
        p0: Context?,
        p1: UnRegisterStatus?
    ) {

    }

    override fun onSubTagsStatus(
        p0: Context?,
        p1: SubTagsStatus?
    ) {

    }

    override fun onSubAliasStatus(
        p0: Context?,
        p1: SubAliasStatus?
    ) {

    }
    override fun onNotificationArrived(
        p0: Context?,
        p1: MzPushMessage?
    ) {
        super.onNotificationArrived(p0, p1)
    }

    override fun onNotificationClicked(
        p0: Context?,
        p1: MzPushMessage?
    ) {
        super.onNotificationClicked(p0, p1)
        // If either argument is null, the click produces no broadcast, though the base handler
        // above has already run.
        if(p0 != null && p1 != null)
            BroadCastUtils.sendPushBroadCast(p0,p1.content);
    }
}
