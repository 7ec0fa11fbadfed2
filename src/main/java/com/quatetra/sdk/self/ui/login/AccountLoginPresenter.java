/*
 * Logs in with a username and password in two requests: a POST carrying the credentials plus the
 * common params returns a User, then CommonRequests.userInfo fetches that user's UserInfo. The
 * view gets loginSuccess with both only when each step yields data. Any failed request, or any
 * reply with null data, ends in loginFailed with the server message or the Volley error message.
 */
package com.quatetra.sdk.self.ui.login;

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

public class AccountLoginPresenter implements AccountLoginContract.Presenter {

    private final AccountLoginContract.View mView;

    public AccountLoginPresenter(AccountLoginContract.View view) {
        mView = view;
    }

    @Override
    public void login(String username, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("username", username);
        map.put("password", password);
        // The common parameters are merged into the same map, so they are sent as form fields
        // alongside the credentials.
        ParamsUtils.addCommonParams(map);

        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://user-api.game-sdk.example/v1/user/user/sdkAccountLogin")
                .params(map)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // The request was built for Result with User data, so these casts match
                        // the types given to newGsonRequest.
                        Result<?> result = (Result<?>) response;
                        User user = (User) result.getData();
                        // A reply without data counts as a failure and is reported with the
                        // server's message.
                        if (user == null) {
                            mView.loginFailed(result.getMsg());
                            return;
                        }
                        // The view is not told of success yet; that waits on the second request.
                        userInfo(user);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        mView.loginFailed(error.getMessage());
                    }
                }).request();
    }

    /**
     * Second step of login; it is also public, so it can be called with any User that already
     * holds a token.
     */
    public void userInfo(final User user) {
        CommonRequests.userInfo(user, new RequestListener<Result<UserInfo>>() {
            @Override
            public void onSuccess(Result<UserInfo> result) {
                UserInfo userInfo = result.getData();
                // As with login, a missing UserInfo is reported with the server message, and the
                // User from the first step is dropped.
                if (userInfo == null) {
                    mView.loginFailed(result.getMsg());
                } else {
                    mView.loginSuccess(user, userInfo);
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                mView.loginFailed(error.getMessage());
            }
        });
    }

}
