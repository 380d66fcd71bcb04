// Stand-in for AndroidUtilCode (no support-library version is served): the running application,
// which the utilities below use as their context.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    public static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
