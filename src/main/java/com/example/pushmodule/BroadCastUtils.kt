/*
 * Sends a broadcast carrying a push message's text under the MESSAGE extra, limited by setPackage
 * to this app's own receivers.
 */
package com.example.pushmodule

import android.content.Context
import android.content.Intent

object BroadCastUtils {
    val BROADCAST_TAG = "com.example.pushmodule.PUSH_BROAD_CAST";
    val BORADCAST_EXTRA = "MESSAGE";
    fun sendPushBroadCast(context: Context, message: String){
        val intent = Intent(BROADCAST_TAG);
        intent.setPackage(context.packageName);
        intent.putExtra(BORADCAST_EXTRA, message);
        context.sendBroadcast(intent);
    }
}
