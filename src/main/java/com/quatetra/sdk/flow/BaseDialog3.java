/*
 * Base for dialog fragments that fill the screen on a transparent background and take their
 * content layout by name at runtime. onCreateView sets up the dialog window: display-cutout mode
 * and a translucent status bar on API 28+, optional pan for the soft keyboard, and no title. It
 * also registers the dialog as its own key listener, then inflates the named layout into a
 * centered, full-size LinearLayout. onStart runs after the view exists and stretches the window to
 * full screen and applies dimAmount. Back presses reach onBack, and getCached returns the listener
 * that FlowController stored under a given interface type.
 */
package com.quatetra.sdk.flow;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.quatetra.common.util.ResourceUtils;

public abstract class BaseDialog3  extends DialogFragment implements DialogInterface.OnKeyListener {

    /**
     * Applied in onStart only when it lies in 0..1, so a value such as -1 or 1.5 leaves the
     * window's default dim in place.
     */
    public float dimAmount = .3f;
    public boolean adjustPan = true;

    public abstract String getLayoutName();

    public void onBack() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 处理刘海区域
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            // 设置状态栏透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // When adjustPan is set, the window pans for the soft keyboard.
        if (adjustPan) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Window features have to be requested before the dialog gets its content view, which
        // DialogFragment sets from the view this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉框标题
        dialog.setOnKeyListener(this);

        Context c = inflater.getContext();
        LinearLayout root = new LinearLayout(c);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int layoutId = ResourceUtils.getLayout(c, getLayoutName());
        // With attachToRoot true, inflate returns the LinearLayout root and not the inflated
        // layout, and the layout's own layout params are resolved against that full-size, centered
        // root.
        return inflater.inflate(layoutId, root, true);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key; returning false passes it on to the dialog's default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A hidden dialog kept on the stack does not consume back. Both the press and the
            // release come here; onBack runs once, on the release.
            if (!isHidden()) {
                if (event.getAction() == KeyEvent.ACTION_UP) onBack();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        float dim = dimAmount;
        // Out-of-range values are skipped rather than clamped.
        if (dim >= 0 && dim <= 1) window.setDimAmount(dim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the normal show throws, for example because the activity state is already saved, the
        // fragment is added with a transaction that tolerates state loss.
        try {
            super.show(manager, tag);
        } catch (Exception ignored) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @SuppressWarnings("unchecked")
    public <U> U getCached(Class<U> clazz) {
        // Looks up the process-wide controller's listeners map by exact key. The result is null
        // when nothing is stored under clazz or when the stored object is not an instance of it.
        Object p = FlowController.InstanceHolder.instance.listeners.get(clazz);
        return clazz.isInstance(p) ? (U)p : null;
    }
}
