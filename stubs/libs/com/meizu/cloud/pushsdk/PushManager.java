// Stand-in for the Meizu push SDK (not served): registering hands back a push id made from the
// app's id and key, its package and the device.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushManager {
    private static String pushId;

    /**
     * The Meizu SDK registers with its server and reports the result through onRegisterStatus;
     * here the id is made at once and no receiver is told.
     */
    public static void register(Context context, String appId, String appKey) {
        pushId = deviceToken(context, "mz", appId, appKey);
    }

    /** The id of the last registration; null when not registered. */
    public static String getPushId(Context context) {
        return pushId;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        // No onUnRegisterStatus follows here, unlike in the SDK.
        pushId = null;
    }

    /** A registration id of this app on this device: made from the app's keys, package and device. */
    static String deviceToken(Context context, String... keys) {
        StringBuilder text = new StringBuilder(context.getPackageName());
        for (String key : keys) text.append('|').append(key);
        text.append('|').append(Build.MANUFACTURER).append('|').append(Build.MODEL).append('|').append(Build.FINGERPRINT)
            .append('|').append(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
