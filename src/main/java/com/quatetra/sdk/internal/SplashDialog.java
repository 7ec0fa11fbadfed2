/*
 * Shows a full-screen, undimmed, non-cancelable splash dialog. The content is either a named
 * layout or a named drawable in a fixed layout. Once started, the window fades to transparent
 * after a delay and is then dismissed. If its content is no longer attached at that point, the
 * stored dismiss listener is called directly instead.
 */
package com.quatetra.sdk.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialog;

public class SplashDialog extends BaseDialog {

    /**
     * With TYPE_LAYOUT, mResName is itself the layout name; with TYPE_DRAWABLE, the fixed layout
     * "qy2_dialog_splash" is used and mResName names the drawable put into iv_splash.
     */
    public static final int TYPE_LAYOUT = 0;
    public static final int TYPE_DRAWABLE = 1;

    /**
     * Together with SPLASH_DURATION this gives 2500 ms of full opacity plus 500 ms of fading, so
     * onAnimationEnd runs about 3000 ms after onStart.
     */
    private final static long SPLASH_HIDE_DURATION = 500;

    private final int mType;
    private final String mResName;
    /**
     * A copy of the listener kept so that onAnimationEnd can notify it without going through
     * dismiss.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    private final static long SPLASH_DURATION = 2500;

    protected SplashDialog(Context context, int type, String resName) {
        super(context);
        mType = type;
        mResName = resName;
    }

    @Override
    protected String getLayoutName() {
        return mType == TYPE_LAYOUT ? mResName : "qy2_dialog_splash";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dim amount 0 leaves whatever is behind the dialog undarkened, and non-cancelable means
        // back presses do not close it early.
        setDimAmount(0);
        setCancelable(false);
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate so the window is stretched to the full screen in both
        // directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        if (mType == TYPE_DRAWABLE) {
            ImageView ivSplash = (ImageView) findViewById(ResourceUtils.getId(getContext(), "iv_splash"));
            ivSplash.setImageResource(ResourceUtils.getDrawable(getContext(), mResName));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The decor view's property animator starts by itself on the next frame, so the start
        // delay set last still applies.
        getWindow()
                .getDecorView()
                .animate()
                .alpha(0)
                .setDuration(SPLASH_HIDE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Content already detached: notify the listener directly
                        View content = findViewById(android.R.id.content);
                        // While attached, dismiss() closes the dialog and the listener registered
                        // through super runs as usual.
                        if (content.isAttachedToWindow()) {
                            dismiss();
                        } else {
                            if (mOnDismissListener != null) {
                                // The listener receives null rather than this dialog, so it must
                                // not rely on its argument.
                                mOnDismissListener.onDismiss(null);
                            }
                        }
                    }
                })
                .setStartDelay(SPLASH_DURATION);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener is registered with the dialog and also stored for the detached-content
        // path.
        super.setOnDismissListener(listener);
        mOnDismissListener = listener;
    }
}
