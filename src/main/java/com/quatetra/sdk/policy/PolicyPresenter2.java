/*
 * Supplies policy text to a PolicyContract.View, preferring a bundled asset and falling back to
 * the network. loadPolicy reads the asset for the requested type. Only when that read throws
 * IOException does it POST the type plus common parameters to the agreement endpoint. A successful
 * asset read, a 200 server reply and a failed or non-200 request each end in one view.showPolicy
 * call, carrying the asset text, the server text or a fixed failure message.
 */
package com.quatetra.sdk.policy;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.FileUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.ui.policy.PolicyContract;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PolicyPresenter2 implements PolicyContract.Presenter {

    public final PolicyContract.View view;

    public PolicyPresenter2(PolicyContract.View view) {
        this.view = view;
    }

    public void loadPolicy(Context context,String type) {
        try {
            // Only "service" picks the user-terms asset; every other type, including null, gets
            // the privacy asset.
            String assetName = "service".equals(type) ? "qy2_custom_policy_user.txt" : "qy2_custom_policy_privacy.txt";
            String content = FileUtils.readAssetAsString(context, assetName);
            view.showPolicy(content);
        } catch (IOException e) {
            Log.d("PolicyPresenter", "loadPolicy: 未找到自定义协议文本 (qy2_custom_policy_user.txt 或 qy2_custom_policy_privacy.txt)，type=" + type);

            // 本地没有自定义协议文本时从服务端获取
            Map<String, String> params = new HashMap<>();
            // The server receives the raw type string, not the asset name.
            params.put("type", type);
            ParamsUtils.addCommonParams(params);
            MyVolley.newGsonRequest(Result.class, Map.class)
                    .method(Request.Method.POST)
                    .url("https://sdk-user-android.vendor.example/v1/user/user/agreement")
                    .params(params)
                    .setListener(new RequestListener<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            Result res = (Result) result;
                            // Only code 200 shows the policy. Other codes and failures show a
                            // failure text in its place.
                            if(res.getCode() == 200){
                                // The text sits under the "datevalue" key of the data map.
                                // String.valueOf turns a missing key into the text "null" rather
                                // than throwing.
                                String text = String.valueOf(((Map)res.getData()).get("datevalue"));
                                view.showPolicy(text);
                            } else {
                                // Non-200 codes reuse the failure path with a null error, which
                                // onFailed does not read.
                                onFailed(null);
                            }
                        }

                        @Override
                        public void onFailed(VolleyError error) {
                            view.showPolicy("协议加载失败，请稍后重试");
                        }
                    })
                    .request();
        }

    }
}
