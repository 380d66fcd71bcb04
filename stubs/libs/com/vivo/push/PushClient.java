// Stand-in for the vivo push SDK (not served): once initialised, the client holds a registration
// id made from the app's package and the device; turning push on reports state 0 (success).
package com.vivo.push;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PushClient {
    private static PushClient instance;
    private final Context context;
    private String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient(context);
        return instance;
    }

    public void initialize() {
        // The id here is a SHA-1 of the package, the given keys and device fields, worked out at
        // once on the device; the vivo SDK gets the registration id from the vivo push service
        // instead.
        regId = deviceToken(context, "vivo");
    }

    /** The registration id; null before initialize. */
    public String getRegId() {
        return regId;
    }

    public void turnOnPush(IPushActionListener listener) {
        // The outcome is reported at once, with no contact with the push service, unlike the vivo
        // SDK, whose turning on of push goes through the service.
        listener.onStateChanged(regId == null ? 1 : 0);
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
