/*
 * Forwards the end of a splash animation to the owning activity through onSplashFinished; start
 * and repeat events are ignored.
 */
package com.zennolio.sdk;

import android.view.animation.Animation;

class XXSplashActivityAnimationListener implements Animation.AnimationListener {

    /**
     * Activity that receives the finish call, held for the listener's lifetime.
     */
    final XXSplashActivity activity;

    XXSplashActivityAnimationListener(XXSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.onSplashFinished();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
