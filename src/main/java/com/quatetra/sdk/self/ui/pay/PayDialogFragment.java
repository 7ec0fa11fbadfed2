/*
 * Hosts a payment page in a WebView dialog and relays its outcome to the host. newInstance stores
 * the order id and the isGs flag, and onViewCreated uses that flag to pick one of two payment
 * pages, then registers a bridge named "android". Through the bridge, the page reads the current
 * user, extra info and the order id, and then reports the result through payCallBack. payCallBack
 * maps a numeric tag to success, cancel or failure on Listener. Both closeActivity and the back
 * key end in Listener.onClose.
 */
package com.quatetra.sdk.self.ui.pay;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;
import com.quatetra.sdk.self.util.WebViewUtils;

public class PayDialogFragment extends BaseDialogFragment {

    private String mOrderId;

    private WebView mWebView;

    private Listener mListener;
    private static final String ARG_ORDER_ID = "order_id";
    private static final String ARG_IS_GS = "is_gs";


    public static PayDialogFragment newInstance(String orderId, boolean isGs) {
        PayDialogFragment fragment = new PayDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDER_ID, orderId);
        args.putBoolean(ARG_IS_GS, isGs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_pay";
    }

    @Override
    protected void onBackPressed() {
        mListener.onClose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);
        mOrderId = getArguments().getString(ARG_ORDER_ID);
        boolean isGs = getArguments().getBoolean(ARG_IS_GS);

        mWebView = findViewById("webview");
        WebViewUtils.applyDefaultConfig(mWebView);
        WebViewUtils.applyTransparentBackground(mWebView);
        mWebView.setWebViewClient(new UrlFilterWebViewClient());
        mWebView.addJavascriptInterface(new JsInterface(), "android");
        // isGs true loads the paycoinv2 route and false loads the payindex route; both routes use
        // the same bridge.
        mWebView.loadUrl(isGs ? "https://sdk-float.example/#/paycoinv2" : "https://sdk-float.example/#/payindex");
    }

    private class JsInterface {
        @JavascriptInterface
        public String getUserId() {
            // Unlike the notice dialog, this reads user data from the SDK singleton on each call,
            // so it reflects whichever user is current when the page asks.
            return QiyuSdkImpl.instance().getUser().getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getUserToken() {
            return QiyuSdkImpl.instance().getUser().getToken();
        }

        @JavascriptInterface
        public String getExtInfo() {
            return ParamsUtils.getExtInfo();
        }

        @JavascriptInterface
        public String getPayData() {
            // Returns a one-field JSON object, for example {"order_id":"A1"} for order id A1.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("order_id", mOrderId);
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void payCallBack(int tag, String msg) {
            // Tag 500 maps to success and 501 to cancel; every other value, such as 0 or 502,
            // counts as failure. These listener calls run directly on the bridge thread, not
            // posted the way closeActivity is.
            switch (tag) {
                case 500:
                    mListener.onPaySuccess(msg);
                    break;
                case 501:
                    mListener.onPayCancel(msg);
                    break;
                default:
                    mListener.onPayFailed(msg);
                    break;
            }
        }

        @JavascriptInterface
        public void closeActivity() {
            // Runs on the bridge thread; closing the dialog is posted to the web view's thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onClose();
                }
            });
        }
    }

    public interface Listener {
        void onPaySuccess(String response);

        void onPayFailed(String errorMsg);

        void onPayCancel(String errorMsg);

        void onClose();
    }
}
