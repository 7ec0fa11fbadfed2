/*
 * Checks a list of permissions against the current process id and uid, and stops at the first one
 * that is not granted.
 */
package com.quatetra.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {

    /** True only when every given permission is granted to this process. */
    public static boolean isGranted(Context context, String... permissions) {
        // When no permissions are passed, the loop never runs and the result is true.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
