/*
 * Base for full-screen AlertDialogs whose layout is looked up by name. onCreate configures the
 * window (display cutout on Android 9 and later, dim amount, transparent background, fullscreen
 * flag) and then sets the content from the subclass's getLayoutName. The two setters only change
 * fields that onCreate reads, so they take effect only if called before the dialog is first shown.
 */
package com.quatetra.sdk.self;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.quatetra.common.util.ResourceUtils;

public abstract class BaseDialog extends AlertDialog {
    private float mDimAmount = 0.3f;  //背景透明度，取值范围0 ~ 1.
    private boolean mIsShortEdges = true;

    protected BaseDialog(Context context) {
        super(context);
    }

    /**
     * Display 是否为 Short Edges（默认开启）
     */
    public void setShortEdges(boolean isShortEdges) {
        mIsShortEdges = isShortEdges;
    }

    /**
     * 背景透明度（默认为0.3）
     */
    public void setDimAmount(float dimAmount) {
        // The value is clamped into 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
        if (dimAmount <= 0) {
            dimAmount = 0;
        } else if (dimAmount >= 1) {
            dimAmount = 1;
        }
        mDimAmount = dimAmount;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //支持 Android 9.0 的全面屏显示，使状态栏沉浸透明状态
        if (mIsShortEdges && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (mDimAmount >= 0 && mDimAmount <= 1) {
            window.setDimAmount(mDimAmount);
        }
        // A transparent window background leaves only the layout's own drawing, without the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(ResourceUtils.getLayout(getContext(), getLayoutName()));
    }

    protected abstract String getLayoutName();
}
