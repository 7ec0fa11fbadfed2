/*
 * Turns the dialog's send and bind requests into network calls and maps each outcome to exactly
 * one View callback. Sending a code goes through a shared helper with the bind-phone scene.
 * Binding posts the user's id and token with the phone and code, then treats a response code of
 * 200 as success.
 */
package com.quatetra.sdk.self.ui.bindphone;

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

public class BindPhonePresenter implements BindPhoneContract.Presenter {

    private static final String TAG = "BindPhonePresenter";

    private final BindPhoneContract.View mView;

    public BindPhonePresenter(BindPhoneContract.View view) {
        mView = view;
    }

    @Override
    public void sendCaptcha(String phone) {
        // "app_bindPhone" is the scene string passed to the shared captcha sender for this flow.
        CommonRequests.sendCaptcha(phone, "app_bindPhone", new RequestListener<Result<Void>>() {
            @Override
            public void onSuccess(Result<Void> result) {
                mView.sendCaptchaSuccess();
            }

            @Override
            public void onFailed(VolleyError e) {
                // A transport failure is logged, and its message, which may be null or blank, is
                // forwarded; the view supplies a fallback text for that case.
                Log.e(TAG, "验证码发送失败：" + e.getMessage());
                mView.sendCaptchaFailed(e.getMessage());
            }
        });
    }

    @Override
    public void bind(String phone, String captcha, User user) {
        Map<String, String> params = new HashMap<>();
        // 用户id
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        // 用户token
        params.put("token", user.getToken());
        // 手机号
        params.put("phone", phone);
        // 验证码
        params.put("code", captcha);
        // Common parameters are added into the same map after the bind fields, so they travel
        // together in one POST body.
        ParamsUtils.addCommonParams(params);

        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://sdk-user.example/v1/user/user/sdkBindPhone")
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Result result = (Result) o;
                        // A response that arrives but carries any code other than 200 is treated
                        // as a failure, and the server's msg is shown to the user.
                        if (result.getCode().intValue() != 200) {
                            mView.bindFailed(result.getMsg());
                        } else {
                            mView.bindSuccess();
                        }

                    }

                    @Override
                    public void onFailed(VolleyError e) {
                        // Network or parsing failures land here rather than in onSuccess.
                        mView.bindFailed(e.getMessage());
                    }
                })
                .request();
    }
}
