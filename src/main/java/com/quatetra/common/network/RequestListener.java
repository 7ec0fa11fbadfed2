/*
 * Default callback whose handlers only log: onSuccess logs the response at debug level, and
 * onFailed logs the Volley error as a warning; subclasses override either.
 */
package com.quatetra.common.network;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * 请求回调，均在主线程调用。服务器返回的非 200 code 仍然走 {@link #onSuccess}，
 * {@link #onFailed} 只用于网络和解析错误。
 */
public class RequestListener<T> {
    private static final String TAG = "RequestListener";

    public void onSuccess(T response) {
        Log.d(TAG, "onSuccess: " + response);
    }

    public void onFailed(VolleyError error) {
        Log.w(TAG, "onFailed: " + error);
    }
}
