/*
 * Runs token auto-login in two requests: a POST of the token plus common params that returns the
 * User, then CommonRequests.userInfo for that user's profile. The view gets autoLoginSuccess only
 * when both requests return data. Every other outcome calls autoLoginFailed, with true only when
 * the first request succeeds without a user.
 */
package com.quatetra.sdk.self.ui.autologin;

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

public class AutoLoginPresenter implements AutoLoginContract.Presenter {

    private final AutoLoginContract.View mView;

    public AutoLoginPresenter(AutoLoginContract.View view) {
        mView = view;
    }

    @Override
    public void autoLogin(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ParamsUtils.addCommonParams(params);

        // The Result data is deserialized as User; empty data is taken to mean the token has
        // expired.
        MyVolley.newGsonRequest(Result.class, User.class)
                .method(Request.Method.POST)
                .url("https://sdk-user-android.gamesdk.example/v1/user/user/sdkAutoLogin")
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        User user = (User) ((Result) data).getData();

                        if (user == null) {
                            // true tells the view to clear the stored token; transport errors
                            // below pass false.
                            mView.autoLoginFailed(true);
                        } else {
                            userInfo (user);
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        mView.autoLoginFailed(false);
                    }
                })
                .request();
    }

    /**
     * Second step of auto-login; an empty profile and a request failure both report false, so the
     * saved token is kept.
     */
    public void userInfo(User user){
        CommonRequests.userInfo(user, new RequestListener<Result<UserInfo>>() {
            @Override
            public void onSuccess(Result<UserInfo> resultUserInfo) {
                UserInfo userInfo = resultUserInfo.getData();

                if (userInfo == null) {
                    mView.autoLoginFailed(false);
                } else {
                    mView.autoLoginSuccess(user, userInfo);
                }
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                mView.autoLoginFailed(false);
            }
        });
    }

}
