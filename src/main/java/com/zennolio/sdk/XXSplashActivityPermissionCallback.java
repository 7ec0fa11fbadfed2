/*
 * Permission callback that starts the activity's fade-in animation on its logo view once
 * permission is reported as held; other callback methods keep the adapter's behavior.
 */
package com.zennolio.sdk;

import com.zennolio.gamesdk.utils.permissions.callback.XxPermissionCallbackAdapter;

class XXSplashActivityPermissionCallback extends XxPermissionCallbackAdapter {

    final XXSplashActivity activity;

    XXSplashActivityPermissionCallback(XXSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void hasPermission() {
        activity.logoView.startAnimation(activity.fadeInAnimation);
    }
}
