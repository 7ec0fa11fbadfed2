/*
 * Shows a notice that the account was signed in on another device. It cannot be cancelled by back
 * press or an outside touch; its OK button dismisses it.
 */
package com.quatetra.sdk.self.ui.singlesign;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.BaseDialog;

public class SingleSignDialog extends BaseDialog {

    public SingleSignDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Makes the dialog non-cancelable, so back press and outside touches do not close it.
        setCancelable(false);
        super.onCreate(savedInstanceState);


        // Views are found by resource name through ResourceUtils rather than by generated ids.
        TextView tv = findViewById(ResourceUtils.getId(getContext(), "tv"));
        tv.setText("当前账号在另外一台设备登录。若非本人操作，你的登录密码可能已经泄露，请及时修改密码。");

        Button btn = findViewById(ResourceUtils.getId(getContext(), "btn_ok"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected String getLayoutName() {
        return "qy2_dialog_single_sign";
    }
}
