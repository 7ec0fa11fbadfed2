// Stand-in for the zennolio SDK's permission callback adapter
// (com.zennolio.gamesdk.utils.permissions.callback.XxPermissionCallbackAdapter): it asks the Activity for
// the permissions not granted yet and calls hasPermission() once all are granted.
package com.zennolio.gamesdk.utils.permissions.callback;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class XxPermissionCallbackAdapter {

    public void request(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            hasPermission();
        } else {
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    /** Called with the Activity's onRequestPermissionsResult grants; an empty (cancelled) answer grants nothing. */
    public void onRequestPermissionsResult(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (grantResults.length > 0) {
            hasPermission();
        }
    }

    public void hasPermission() {
    }
}
