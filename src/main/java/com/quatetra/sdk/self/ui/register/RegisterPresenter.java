/*
 * Sends a sign-up request as a form POST with the username, both passwords and the common
 * parameters, then reports to the view. A Result with code 200 means success. Any other code
 * passes the server's message on. A network error passes on its own message, or a fallback text
 * when that is empty.
 */
package com.quatetra.sdk.self.ui.register;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class RegisterPresenter implements RegisterContract.Presenter {

    private final RegisterContract.View mView;

    public RegisterPresenter(RegisterContract.View view) {
        mView = view;
    }

    @Override
    public void register(String username, String pwd, String pwdConfirm) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", pwd);
        params.put("confirm_password", pwdConfirm);
        ParamsUtils.addCommonParams(params);

        MyVolley.newGsonRequest(Result.class, Void.class)
                .method(Request.Method.POST)
                .url("https://sdk-user.example/v1/user/user/sdkUsernameRegister")
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Result response = (Result) o;
                        // Comparing from Integer.valueOf(200) means a null code does not throw; it
                        // simply counts as a failure.
                        if (Integer.valueOf(200).equals(response.getCode())) {
                            mView.registerSuccess();
                        } else {
                            mView.registerFailed(response.getMsg());
                        }
                    }
                    @Override
                    public void onFailed(VolleyError error) {
                        // A VolleyError's message can be null or empty, so a fallback text keeps
                        // the view from showing a blank error.
                        String errorStr = error.getMessage();
                        if (TextUtils.isEmpty(errorStr)) {
                            errorStr = "未知错误";
                        }
                        mView.registerFailed(errorStr);
                    }
                }).request();
    }
}
