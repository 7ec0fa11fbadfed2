/*
 * Base for full-screen dialog fragments whose layout is found by resource name. onCreateView
 * configures the dialog window and wraps the inflated layout in a centered, full-size
 * LinearLayout. onStart runs after super.onStart shows the dialog, then stretches the window to
 * the screen, applies the dim amount and clears the background. The Back key is routed to
 * onBackPressed, show falls back to a state-loss commit, and helpers look up views, strings and
 * listeners by name or class.
 */
package com.quatetra.sdk.self;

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

public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {
    private float mDimAmount = 0.3f;  //背景透明度，取值范围0 ~ 1.
    private boolean mIsAdjustPan = true;

    /**
     * The value is clamped into 0 to 1 and applied in onStart, so it counts from the next start.
     */
    protected void setDimAmount(float dimAmount) {
        if (dimAmount <= 0) {
            dimAmount = 0;
        } else if (dimAmount >= 1) {
            dimAmount = 1;
        }
        mDimAmount = dimAmount;
    }

    /**
     * This flag is read in onCreateView, so set it before the view is created.
     */
    protected void setAdjustPan(boolean isAdjustPan) {
        mIsAdjustPan = isAdjustPan;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        //支持 Android 9.0 的全面屏显示，使状态栏沉浸透明状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (mIsAdjustPan) {
            // 所有 Fragment 默认都调整屏幕
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        // Window features must be requested before content is added. The dialog has no content yet
        // at this point, so removing the title bar works here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(this);

        // 创建一个自己的根布局
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With attachToRoot true, inflate returns the wrapper LinearLayout rather than the
        // inflated layout's root, and that wrapper becomes the fragment's view.
        return inflater.inflate(ResourceUtils.getLayout(context, getLayoutName()), layout, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // These calls come after super.onStart, so they act on the dialog window once it is
        // showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        if (mDimAmount >= 0 && mDimAmount <= 1) {
            window.setDimAmount(mDimAmount);
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed whenever the fragment isn't hidden, so it never dismisses the dialog by
        // itself. The default onBackPressed does nothing. Both the press and the release come
        // here; onBackPressed runs once, on the release.
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.isHidden()) {
            if (event.getAction() == KeyEvent.ACTION_UP) onBackPressed();
            return true;
        }
        return false;
    }

    protected void onBackPressed() {

    }

    protected abstract String getLayoutName();

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show throws an IllegalStateException if it is called after the host has saved its
        // state, which is the case the catch handles.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            // 常规显示失败时，改为允许状态丢失的方式提交
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * 查找控件
     */
    protected <T extends View> T findViewById(String name) {
        // getView returns the fragment's root only after onCreateView, so call this from
        // onViewCreated or later.
        return findViewById(getView(), name);
    }

    protected <T extends View> T findViewById(View view, String name) {
        // The name is resolved to an id resource through ResourceUtils with the view's own
        // context, then searched for in that view's tree.
        return view.findViewById(ResourceUtils.getId(view.getContext(), name));
    }

    protected String getString(String name) {
        View view = getView();
        Context context = view.getContext();
        // This also needs the fragment's view, because the context is taken from it.
        return context.getString(ResourceUtils.getString(context, name));
    }

    protected <U> U getListener(Class<U> clazz) {
        // Hands the requested class to FlowManager's shared instance and returns whatever it gives
        // back.
        return FlowManager.instance().getListener(clazz);
    }
}
