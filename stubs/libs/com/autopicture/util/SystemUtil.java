// Stand-in for com.autopicture.util.SystemUtil (the app maker's picture module, not served): only the members the app calls.
package com.autopicture.util;

import android.content.Context;

public class SystemUtil {
    /** dp to whole pixels at the device's density, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
