/*
 * Dialog that shows a web payment page in a WebView and relays the page's outcome to a
 * PayCallback. onViewCreated reads the cached callback and the order_id and is_gs arguments,
 * configures the WebView, exposes PayJsBridge to page scripts as "android", and loads one of two
 * pay pages. The page pulls the order id, user id, token and extra info through the bridge, then
 * reports back through payCallBack or closeActivity. The back action also maps to onClose. Every
 * bridge method that reports and onBack dereference callback, so it must be cached before the view
 * is created.
 */
package com.quatetra.sdk.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.util.WebViewUtils;
import com.quatetra.sdk.flow.BaseDialog3;
import com.quatetra.sdk.impl.QiyuSdkImpl2;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;

public class PayFragment  extends BaseDialog3
{
    /**
     * Set from the arguments in onViewCreated and read by getPayData.
     */
    public String orderId;
    public WebView webView;

    public PayCallback callback;

    @Override
    public String getLayoutName()
    {
        return "qy2_fragment_pay";
    }

    @Override
    public void onBack()
    {
        // Back is passed to the callback as onClose; nothing else is done here.
        callback.onClose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        callback = getCached(PayCallback.class);
        orderId = getArguments().getString("order_id");
        // Bundle.getBoolean yields false when is_gs is absent, which selects the second page;
        // getArguments must not be null.
        boolean gs = getArguments().getBoolean("is_gs");

        View rootView = getView();
        webView = rootView.findViewById(ResourceUtils.getId(rootView.getContext() , "webview"));
        WebViewUtils.applyDefaultConfig(webView);
        WebViewUtils.applyTransparentBackground(webView);
        webView.setWebViewClient(new UrlFilterWebViewClient());
        // The bridge's @JavascriptInterface methods become callable from page script as
        // android.methodName(). The WebView invokes them on its own background thread, not the UI
        // thread.
        webView.addJavascriptInterface(new PayJsBridge(), "android");
        String url;
        if (gs)
        {
            url = "https://pay.example/#/paycoinv2";
        }
        else
        {
            url = "https://pay.example/#/payindex";
        }
        webView.loadUrl(url);
    }

    /**
     * Inner, non-static class, so it reads this fragment's orderId and callback at call time.
     */
    public class PayJsBridge
    {
        @JavascriptInterface
        public String getExtInfo()
        {
            return ParamsUtils.getExtInfo();
        }


        @JavascriptInterface
        public String getUserId()
        {
            // Returns the current user's mini id as text, read from the SDK singleton on each
            // call.
            return QiyuSdkImpl2.SingletonHolder.instance.getUser().getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getUserToken()
        {
            return QiyuSdkImpl2.SingletonHolder.instance.getUser().getToken();
        }


        /**
         * Returns JSON text with one order_id field; Gson writes a null orderId as JSON null.
         */
        @JavascriptInterface
        public String getPayData()
        {
            JsonObject data = new JsonObject();
            data.addProperty("order_id", orderId);
            return data.toString();
        }


        /**
         * 500 maps to onPayError and 501 to onPayCancel. 200 and every other status fall to
         * onPayResult, so a status of 404 is reported as a result.
         */
        @JavascriptInterface
        public void payCallBack(int status, String msg)
        {
            switch (status)
            {
                case 500:
                    callback.onPayError(msg);
                    break;
                case 501:
                    callback.onPayCancel(msg);
                    break;
                case 200:
                default:
                    callback.onPayResult(msg);
            }
        }

        @JavascriptInterface
        public void closeActivity()
        {
            callback.onClose();
        }
    }

    public interface PayCallback
    {
        /**
         * 支付结果
         */
        void onPayResult(String result);

        /**
         * 支付失败
         */
        void onPayError(String error);

        /**
         * 支付取消
         */
        void onPayCancel(String cancel);

        /**
         * 关闭支付
         */
        void onClose();
    }

}
