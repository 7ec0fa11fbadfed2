/*
 * Loads agreement text for PolicyContract.View, first from a bundled asset and otherwise from the
 * server. loadPolicy passes the text to showPolicy either immediately, when the asset can be read,
 * or later from the network callback. Each path ends in one showPolicy call, with either the
 * policy text or a failure text.
 */
package com.quatetra.sdk.self.ui.policy;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.FileUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PolicyPresenter implements PolicyContract.Presenter {
    private static final String TAG = "PolicyPresenter";

    public static final String TYPE_USER = "service";
    public static final String TYPE_PRIVACY = "privacy";

    private final PolicyContract.View mView;

    public PolicyPresenter(PolicyContract.View view) {
        mView = view;
    }

    @Override
    public void loadPolicy(final Context ctx, final String type) {
        try {
            // 优先尝试从自定义文本中读取
            String assetName = TYPE_USER.equals(type)
                    ? "qy2_custom_policy_user.txt"
                    : "qy2_custom_policy_privacy.txt";
            // An IOException here skips to the network request below; a successful read returns
            // before reaching it.
            String content = FileUtils.readAssetAsString(ctx, assetName);
            mView.showPolicy(content);
            return;
        } catch (IOException e) {
            // ignored
        }

        Log.d(TAG, "loadPolicy: 未找到自定义协议文本 (qy2_custom_policy_user.txt 或 qy2_custom_policy_privacy.txt)，type=" + type);
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        // The request carries type plus whatever common parameters ParamsUtils adds to the same
        // map.
        ParamsUtils.addCommonParams(params);
        MyVolley.newGsonRequest(Result.class, Map.class)
                .method(Request.Method.POST)
                .url("https://sdk-user.example/v1/user/user/agreement")
                .params(params)
                .setListener(new RequestListener<Result<Map<String, String>>>() {
                    @Override
                    public void onSuccess(Result<Map<String, String>> response) {
                        // Only code 200 shows the policy. Other codes and network failures show
                        // a failure text in its place.
                        if (response.getCode() == 200) {
                            // The text sits under the data map's "datevalue" key; String.valueOf
                            // turns a missing key into the literal text "null".
                            String content = String.valueOf(response.getData().get("datevalue"));
                            mView.showPolicy(content);
                        } else {
                            onFailed(null);
                        }
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        mView.showPolicy("协议加载失败，请稍后重试");
                    }
                })
                .request();
    }
}
