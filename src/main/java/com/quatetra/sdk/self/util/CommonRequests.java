/*
 * Builds and fires three signed POST requests through MyVolley: sending an SMS captcha, loading
 * the user-center profile, and listing game notices. Each method fills a parameter map and then
 * lets ParamsUtils.addCommonParams append ext_info, request_time and the sign. Each then wraps the
 * caller's listener in an untyped adapter that casts the parsed response back to Result. Only
 * sendCaptcha turns a non-200 result code into a failure; the other two pass any parsed Result
 * through to onSuccess.
 */
package com.quatetra.sdk.self.util;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送验证码、获取用户信息、获取公告
 */
public class CommonRequests {
    /**
     * Values for the type parameter of sendCaptcha; they select which server-side captcha flow the
     * code is issued for.
     */
    public static final String CAPTCHA_QUICK_LOGIN = "sdk_quickLogin";
    public static final String CAPTCHA_BIND_PHONE = "app_bindPhone";
    public static final String CAPTCHA_RETRIEVE_PWD = "sdk_forgetPassword";

    /**
     * 发送验证码
     *
     * @param type          获取验证码类型:
     *                      <p>
     *                      app_bindPhone (APP绑定手机号)
     *                      sdk_quickLogin SDK手机号快捷登录
     *                      sdk_forgetPassword SDK找回密码
     * @param requestListener 请求监听器
     */
    public static void sendCaptcha(String phone, String type, RequestListener<Result<Void>> requestListener) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type); //类型
        params.put("phone", phone); //手机号
        // Must be the last step before sending, because the sign is computed over every entry
        // already in the map.
        ParamsUtils.addCommonParams(params);

        MyVolley.newGsonRequest(Result.class, Void.class).method(Request.Method.POST)
                .url("https://sms.sdk-vendor.example/sms/phone_send_info/sendSms").params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        Result result = (Result) response;
                        // Comparing in this order means a missing code yields false and routes to
                        // onFailed instead of throwing on unboxing.
                        if (Integer.valueOf(200).equals(result.getCode())) {
                            requestListener.onSuccess(result);
                        } else {
                            // Gives callers a single failure path: a server-side rejection carries
                            // the server's message as a VolleyError, like a network error would.
                            requestListener.onFailed(new VolleyError(result.getMsg()));
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        requestListener.onFailed(error);
                    }
                }).request();
    }

    /**
     * 获取用户信息
     */
    public static void userInfo(User user, RequestListener<Result<UserInfo>> requestListener) {
        // Without a logged-in user id and token, the listener fails at once with an empty
        // VolleyError, and no request is sent.
        if (user == null || user.getUserMiniId() == 0 || user.getToken().isEmpty()) {
            requestListener.onFailed(new VolleyError());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        ParamsUtils.addCommonParams(params);

        MyVolley.newGsonRequest(Result.class, UserInfo.class).method(Request.Method.POST)
                .url("https://sdk-user-android.sdk-vendor.example/v1/user/user/sdkUserCenter").params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // No code check here: a Result with an error code still reaches onSuccess,
                        // so the caller must inspect getCode().
                        Result result = (Result) response;
                        requestListener.onSuccess(result);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        requestListener.onFailed(error);
                    }
                }).request();
    }

    /**
     * 获取公告
     */
    public static void notice(User user, RequestListener<Result<List<Notice>>> requestListener) {
        // Same login guard as userInfo; the failure is reported synchronously on the calling
        // thread.
        if (user == null || user.getUserMiniId() == 0 || user.getToken().isEmpty()) {
            requestListener.onFailed(new VolleyError());
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        ParamsUtils.addCommonParams(params);

        // The list variant parses the data field as a List of Notice, matching the listener's
        // Result<List<Notice>> type.
        MyVolley.newGsonListRequest(Result.class, Notice.class).method(Request.Method.POST)
                .url("https://sdk-game-android.sdk-vendor.example/v1/game/game_notice/gameNoticeList").params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        Result result = (Result) response;
                        requestListener.onSuccess(result);
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        requestListener.onFailed(error);
                    }
                }).request();
    }
}
