/*
 * The Activity callbacks a host forwards to the SDK, each carrying the Activity it came from;
 * Channel implements all of them, so a concrete channel overrides only the ones it needs.
 */
package com.quatetra.common.internal;

import android.app.Activity;
import android.content.Intent;

/**
 * 需要转发给 SDK 的 Activity 生命周期。
 */
public interface ActivityLifecycle {
    void onCreate(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onBackPressed(Activity activity);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
