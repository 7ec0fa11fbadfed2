/*
 * Turns the recovery form's actions into network requests and maps each response onto the
 * RetrievePasswordContract.View callbacks. sendCaptcha delegates to CommonRequests, while
 * retrievePwd posts the form fields as parameters and treats only a result code of 200 as success.
 */
package com.quatetra.sdk.self.ui.retrievepassword;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordPresenter implements RetrievePasswordContract.Presenter {

    /**
     * Kept to 23 characters, the longest tag older Android versions accept for Log.
     */
    private static final String TAG = "RetrievePasswordPresent";

    private final RetrievePasswordContract.View mView;

    public RetrievePasswordPresenter(RetrievePasswordContract.View view) {
        mView = view;
    }

    @Override
    public void sendCaptcha(String phone) {
        // Any response that reaches onSuccess is reported as sent without its contents being read;
        // a network error passes its message, which may be blank, to the view.
        CommonRequests.sendCaptcha(phone, "sdk_forgetPassword", new RequestListener<Result<Void>>() {
            @Override
            public void onSuccess(Result<Void> response) {
                mView.sendCaptchaSuccess();
            }

            @Override
            public void onFailed(VolleyError error) {
                Log.e(TAG, "验证码发送失败：" + error.getMessage());
                mView.sendCaptchaFailed(error.getMessage());
            }
        });
    }

    @Override
    public void retrievePwd(String phone, String captcha, String newPwd, String newPwdCfm) {
        // Both passwords are sent even though the fragment has already checked that they match;
        // ParamsUtils.addCommonParams then receives the same map before it is posted.
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", captcha);
        params.put("password", newPwd);
        params.put("confirm_password", newPwdCfm);
        ParamsUtils.addCommonParams(params);

        // The listener is typed Object and the response is cast to the raw Result. A code other
        // than 200, for example 400, sends the server's message to retrieveFailed.
        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://sdk-user-android.example/v1/user/user/sdkForgetPassword")
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Result response = (Result) o;
                        if (response.getCode().intValue() != 200) {
                            mView.retrieveFailed(response.getMsg());
                        } else {
                            mView.retrieveSuccess();
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        // Transport failures also end in retrieveFailed, so the view closes its
                        // loading dialog on every path.
                        mView.retrieveFailed(error.getMessage());
                    }
                })
                .request();
    }
}
