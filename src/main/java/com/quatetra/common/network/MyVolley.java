/*
 * Sends form-encoded HTTP requests through one shared Volley queue and parses each JSON reply with
 * Gson into a generic wrapper type. init must run once before any request. newGsonRequest or
 * newGsonListRequest builds the target type and returns a Builder; its request method rewrites the
 * URL through redirect, drops null parameters and enqueues. The reply is parsed on a Volley worker
 * thread and passed to the RequestListener's onSuccess, while network and parse errors go to
 * onFailed.
 */
package com.quatetra.common.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 一个 Volley 请求队列，请求参数以表单提交，返回的 JSON 用 Gson 解析为 wrapper&lt;data&gt;。
 * 设置了 JVM 系统属性 qy2.server（如 http://127.0.0.1:8123）时，请求发往该地址，保留原 URL 的路径和查询参数。
 */
public class MyVolley {
    private static final String TAG = "MyVolley";
    private static final Gson GSON = new Gson();
    /**
     * Shared by every Builder; null until init, and request throws IllegalStateException while it
     * is.
     */
    private static RequestQueue sQueue;

    /**
     * Synchronized together with the null check, so concurrent first calls create and start only
     * one queue; later calls do nothing, even with a different Context.
     */
    public static synchronized void init(Context context) {
        if (sQueue == null) {
            // 不用 Volley.newRequestQueue：它引用 Android 已移除的 Apache HttpClient
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            sQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
    }

    public static Builder newGsonRequest(Class<?> wrapper, Class<?> data) {
        // For wrapper W and data D the type is W<D>, so Gson fills W's generic field with D
        // instances rather than plain maps.
        return new Builder(TypeToken.getParameterized(wrapper, data).getType());
    }

    public static Builder newGsonListRequest(Class<?> wrapper, Class<?> element) {
        // Same idea one level deeper: W<List<E>>, for replies whose data is a list.
        Type list = TypeToken.getParameterized(List.class, element).getType();
        return new Builder(TypeToken.getParameterized(wrapper, list).getType());
    }

    static String redirect(String url) {
        String server = System.getProperty("qy2.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // A URL without a path contributes nothing here, so only the server and any query remain.
        String rest = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        return server.replaceAll("/+$", "") + rest;
    }

    public static class Builder {
        private final Type mType;
        /**
         * POST by default. Volley sends the getParams form only as a request body, so with GET the
         * params are not sent at all.
         */
        private int mMethod = Request.Method.POST;
        private String mUrl;
        private Map<String, String> mParams = new HashMap<>();
        /**
         * The base listener only logs, so a request made without setListener still completes.
         */
        private RequestListener mListener = new RequestListener();

        Builder(Type type) {
            mType = type;
        }

        public Builder method(int method) {
            mMethod = method;
            return this;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            // Kept by reference and copied only when Volley asks for the params; a null map would
            // make that copy throw.
            mParams = params;
            return this;
        }

        public Builder setListener(RequestListener<?> listener) {
            mListener = listener;
            return this;
        }

        @SuppressWarnings("unchecked")
        public void request() {
            if (sQueue == null) {
                throw new IllegalStateException("MyVolley.init(Context) is not called.");
            }
            // Read once here, so a later setListener on the same Builder does not change a request
            // that is already queued.
            final RequestListener<Object> listener = mListener;
            String url = redirect(mUrl);
            Log.d(TAG, "request: " + url);
            // listener::onFailed is the error listener, so both network failures and the
            // ParseErrors below reach onFailed.
            sQueue.add(new Request<Object>(mMethod, url, listener::onFailed) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // 与 ParamsUtils.formUrlEncode 一样，值为 null 的参数不发送
                    Map<String, String> params = new HashMap<>(mParams);
                    params.values().removeIf(Objects::isNull);
                    return params;
                }

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    try {
                        // Always decoded as UTF-8, whatever charset the response headers name.
                        String json = new String(response.data, StandardCharsets.UTF_8);
                        Object result = GSON.fromJson(json, mType);
                        // Gson returns null for an empty body or a literal null; that is reported
                        // as a ParseError instead of being delivered as a success.
                        if (result == null) {
                            return Response.error(new ParseError(new NullPointerException("empty body")));
                        }
                        // parseCacheHeaders lets the disk cache follow the server's cache headers
                        // for this response.
                        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                    } catch (RuntimeException e) {
                        // Malformed JSON and other Gson runtime errors become a ParseError and end
                        // up in onFailed.
                        return Response.error(new ParseError(e));
                    }
                }

                @Override
                protected void deliverResponse(Object response) {
                    // Delivered on the main thread by the queue's default delivery; the object has
                    // type mType, so the listener's type parameter must match it.
                    listener.onSuccess(response);
                }
            });
        }
    }
}
