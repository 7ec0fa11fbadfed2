/*
 * Tells the user they declined the policy, in a dialog that back presses and outside taps cannot
 * dismiss. Its close button dismisses it and returns to the policy dialog beneath.
 */
package com.quatetra.sdk.self.ui.policy;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialog;

/**
 * 当用户不同意用户须知或者隐私条款时弹出的对话框。
 */
public class PolicyDisagreedDialog extends BaseDialog {

    protected PolicyDisagreedDialog(Context context) {
        super(context);
    }

    @Override
    protected String getLayoutName() {
        return "qy2_dialog_policy_disagreed";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCancelable(false);
        super.onCreate(savedInstanceState);
        // The button id is resolved by name at runtime through ResourceUtils, the same way the
        // layout is found by name.
        Button btnClose = findViewById(ResourceUtils.getId(getContext(), "btn_close"));
        btnClose.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                dismiss();
            }
        });
    }
}
