// Stand-in for the Xiaomi push SDK (not served): the receiver the push service delivers to. An
// intent carrying a MiPushMessage under "message" is a tap on its notification when "clicked"
// is true, else a pass-through message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (message == null) return;
        // This receiver never calls onNotificationMessageArrived, onCommandResult,
        // onReceiveRegisterResult or onRequirePermissions, which the Xiaomi SDK calls on results
        // from its push service.
        if (intent.getBooleanExtra("clicked", false)) onNotificationMessageClicked(context, message);
        else onReceivePassThroughMessage(context, message);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
