/*
 * Two small helpers: a main-thread check done by comparing loopers, and the app's label read from
 * the package manager.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

public class ApplicationUtils {

    /**
     * A background thread without a looper gets null from myLooper, so the result is false there.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The host application's label, or its package name when it has none. */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info.loadLabel(context.getPackageManager()).toString();
    }
}
