// Stand-in for AndroidUtilCode (no support-library version is served): toasts, at the gravity
// last set.
package com.blankj.utilcode.util;

import android.widget.Toast;

public final class ToastUtils {
    private static int gravity = -1, xOffset, yOffset;

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        ToastUtils.gravity = gravity;
        ToastUtils.xOffset = xOffset;
        ToastUtils.yOffset = yOffset;
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    /**
     * AndroidUtilCode first cancels the toast still shown; this stub just adds another.
     */
    private static void show(CharSequence text, int duration) {
        Toast toast = Toast.makeText(Utils.getApp(), text, duration);
        if (gravity != -1) toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }
}
