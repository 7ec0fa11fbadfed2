/*
 * Runs the network work of phone login for a PhoneLoginContract.View. A captcha send maps straight
 * to success or failure. Login is two chained requests: first the quick-login POST, which returns
 * a User, then a user info lookup for that user. The view's loginSuccess fires only when both
 * return data. Every failure path, whether a network error or missing data, ends in loginFailed
 * with whatever message is available.
 */
package com.quatetra.sdk.self.ui.login;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginPresenter implements PhoneLoginContract.Presenter {
    private static final String TAG = "PhoneLoginPresenter";

    private final PhoneLoginContract.View mView;

    public PhoneLoginPresenter(PhoneLoginContract.View view) {
        mView = view;
    }

    @Override
    public void sendCaptcha(String phone) {
        // Sends the phone with the fixed value sdk_quickLogin. The Void result carries no data, so
        // any success callback counts as sent.
        CommonRequests.sendCaptcha(phone, "sdk_quickLogin", new RequestListener<Result<Void>>() {
            @Override
            public void onSuccess(Result<Void> response) {
                mView.sendCaptchaSuccess();
            }

            @Override
            public void onFailed(VolleyError error) {
                Log.e(TAG, "验证码发送失败：" + error.getMessage());
                // The raw error message is passed on; the view substitutes a fallback when it is
                // blank.
                mView.sendCaptchaFailed(error.getMessage());
            }
        });
    }

    @Override
    public void login(String phone, String captcha) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("phone", phone);
        requestParams.put("code", captcha);
        // Request body: phone and code, plus the common parameters that ParamsUtils adds to the
        // same map.
        ParamsUtils.addCommonParams(requestParams);

        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://sdk-user.game.example/v1/user/user/sdkQuickLogin")
                .params(requestParams)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // The request is built with the Result and User classes, so the response
                        // arrives as Object and is cast to a Result whose data is a User. A null
                        // user means the server answered without a login, and its msg is shown
                        // instead.
                        Result result = (Result) response;
                        User user = (User) result.getData();
                        if (user == null) {
                            mView.loginFailed(result.getMsg());
                            return;
                        }

                        userInfo(user);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        mView.loginFailed(error.getMessage());
                    }
                })
                .request();
    }

    /**
     * Second step of login, run with the User from a successful quick login. A null UserInfo is
     * treated as a failed login even though the first request succeeded.
     */
    public void userInfo(final User user) {
        CommonRequests.userInfo(user, new RequestListener<Result<UserInfo>>() {
            @Override
            public void onSuccess(Result<UserInfo> response) {
                UserInfo userInfo = response.getData();
                if (userInfo == null) {
                    mView.loginFailed(response.getMsg());
                    return;
                }

                mView.loginSuccess(user, userInfo);
            }

            @Override
            public void onFailed(VolleyError error) {
                mView.loginFailed(error.getMessage());
            }
        });
    }
}
