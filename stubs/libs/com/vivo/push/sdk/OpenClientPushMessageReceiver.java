// Stand-in for the vivo push SDK (not served): the receiver the push service delivers to. An
// intent carrying a UPSNotificationMessage under "message" is a tap on its notification; one
// carrying "regId" reports the registration.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UPSNotificationMessage message = (UPSNotificationMessage) intent.getSerializableExtra("message");
        if (message != null) onNotificationMessageClicked(context, message);
        if (intent.hasExtra("regId")) onReceiveRegId(context, intent.getStringExtra("regId"));
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
