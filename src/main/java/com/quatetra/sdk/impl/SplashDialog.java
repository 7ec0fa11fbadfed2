/*
 * Shows a full-screen, non-cancelable splash dialog with no dimming, then fades it out and closes
 * it. It shows either a named layout or a named drawable inside the default splash layout. It
 * keeps its own reference to the dismiss listener so completion can still be reported when its
 * window is gone.
 */
package com.quatetra.sdk.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialog;

public class SplashDialog extends BaseDialog {
    public final int splashType;
    public final String splashResource;

    public SplashDialog(Context context, int type, String resource) {
        super(context);
        this.splashType = type;
        this.splashResource = resource;
    }

    // 类型 0 直接使用传入的布局，类型 1 使用默认闪屏布局并显示传入的图片
    @Override
    public String getLayoutName() {
        return splashType == 0 ? splashResource : "qy2_dialog_splash";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setDimAmount(0f);
        setCancelable(false);
        super.onCreate(savedInstanceState);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (splashType == 1) {
            // The default splash layout must contain a view named iv_splash; both it and the
            // drawable are looked up by name.
            ImageView ivSplash = findViewById(ResourceUtils.getId(getContext(), "iv_splash"));
            ivSplash.setImageResource(ResourceUtils.getDrawable(getContext(), splashResource));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        View decorView = getWindow().getDecorView();
        // The splash stays fully visible for 2500 ms and then fades for 500 ms, so it ends about 3
        // seconds after onStart.
        decorView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If the content is still attached, dismiss() fires the listener as usual.
                // Otherwise the stored listener is called directly with a null dialog so the
                // startup flow still moves on, so listeners must accept null.
                if (findViewById(android.R.id.content).isAttachedToWindow()) {
                    dismiss();
                } else {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(null);
                    }
                }
            }
        }).setStartDelay(2500);
    }

    public DialogInterface.OnDismissListener dismissListener;

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is also kept in a field because the base Dialog does not expose it for the
        // detached case above.
        super.setOnDismissListener(listener);
        dismissListener = listener;
    }
}
