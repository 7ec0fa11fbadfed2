/*
 * Reports the outcome of a captcha request on the bind-phone screen. On success it starts the
 * fragment's shared countdown, records the send for the CaptchaRestrict limit and shows a toast.
 * On failure it logs the error and shows its message, or "发送失败" when the message is empty or
 * whitespace. Both branches take their context from fragment.phoneInput.
 */
package com.quatetra.sdk.bindphone;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.self.util.CaptchaRestrict;

public class SendCaptchaListener extends RequestListener {
    public final BindPhoneFragment fragment;

    public SendCaptchaListener(BindPhoneFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onSuccess(Object data) {
        final Context context = fragment.phoneInput.getContext();
        BindPhoneFragment.countdownTimer.start();
        // This record feeds CaptchaRestrict.restrictMinute, which the send button checks before it
        // allows another request.
        CaptchaRestrict.recordSend(context);
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailed(VolleyError error) {
        Log.e("BindPhonePresenter", "验证码发送失败：" + error.getMessage());
        // 显示详细错误信息
        final Context context = fragment.phoneInput.getContext();
        String errorMessage = error.getMessage();
        Toast.makeText(context,
            TextUtils.isEmpty(errorMessage) || errorMessage.matches("\\s*") ? "发送失败" : errorMessage,
            Toast.LENGTH_SHORT).show();
    }
}
