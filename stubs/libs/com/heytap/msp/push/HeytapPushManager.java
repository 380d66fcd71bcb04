// Stand-in for the HeyTap (OPPO) push SDK (not served): registering hands back, through the
// callback, a registration id made from the app's key and secret, its package and the device.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.heytap.msp.push.callback.ICallBackResultService;

public final class HeytapPushManager {
    private static boolean initialised;
    private static String registerId;

    /**
     * The debug flag is ignored here; the HeyTap SDK uses it to turn on its logging.
     */
    public static void init(Context context, boolean debug) {
        initialised = true;
    }

    /**
     * The HeyTap SDK answers later from its push service, but here the callback runs at once on
     * the calling thread, and the id is computed locally rather than issued by a server.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!initialised) {
            callback.onRegister(-1, null);
            return;
        }
        registerId = deviceToken(context, "heytap", appKey, appSecret);
        callback.onRegister(0, registerId);
    }

    /** The id of the last registration; null when not registered. */
    public static String getRegisterID() {
        return registerId;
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
