/*
 * Gathers static helpers for the Java code: the device id, a connectivity flag, one shared Volley
 * queue, fastjson reading and writing, posting to the main thread, the screen size and dp
 * conversion. The request queue is the only state kept, and it is built on first use.
 */
package com.example.bottomnavigation.utils;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.List;

/** Small helpers shared by the Java code: device, network, JSON, threads and screen. */
public class Util {
    /**
     * Built once by GetVollyRequestQueue and then shared by every caller for the life of the
     * process.
     */
    private static RequestQueue requestQueue;

    public static String GetDeviceUUID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 1 when there is no network, 0 when there is one. */
    public static int GetNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? 0 : 1;
    }

    public static synchronized RequestQueue GetVollyRequestQueue(Context context) {
        // The application context keeps the queue from holding whichever activity asked first, and
        // synchronized stops two first callers from building two queues.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static void Log(String tag, String msg) {
        // A null message is logged as the text null.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static <T> T String2JsonObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> String2JsonArray(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static String Json2String(Object object) {
        return JSON.toJSONString(object);
    }

    public static void RunOnUiThread(Context context, Runnable runnable) {
        // Always posts to the main looper, so the runnable runs later even when the call is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static Point GetWindowSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point;
    }

    public static int Dp2Px(Context context, float dp) {
        // Rounds to nearest for positive values: 3.3 dp at density 2 is 6.6, plus 0.5 is 7.1,
        // which becomes 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
