// Stand-in for the DaldaRa host SDK's Activity lifecycle forwards (com.daldara.game.sdk.platform.IPlatformSdkLifecycle):
// only the methods LaowangheziSdkImpl overrides.
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.content.Intent;

public interface IPlatformSdkLifecycle {
    void onCreate(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
