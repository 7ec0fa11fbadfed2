/*
 * Shows a spinner dialog that cannot be cancelled by the user, tracked through one static
 * instance. show() dismisses any current dialog, then creates and shows a new one for the given
 * context, and close() dismisses it. onCreate starts a rotating animation on the iv_loading image
 * of the qy2_dialog_loading layout.
 */
package com.quatetra.sdk.self.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private static LoadingDialog sInstance;

    public static void show(Context context) {
        // Closing first means two show calls in a row leave only one spinner on screen.
        close();

        sInstance = new LoadingDialog(context);
        if (!sInstance.isShowing()) {
            sInstance.show();
        }
    }

    public static void close() {
        if (sInstance != null && sInstance.isShowing()) {
            sInstance.dismiss();
        }
    }

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Back presses and outside taps cannot dismiss it, so callers must end it with close().
        setCancelable(false);
        super.onCreate(savedInstanceState);

        ImageView iv = findViewById(ResourceUtils.getId(getContext(), "iv_loading"));
        AnimUtils.newRotateProgressAnim(iv, 8, 1000).start();
    }

    @Override
    protected String getLayoutName() {
        return "qy2_dialog_loading";
    }
}
