/*
 * Hosts a customer-service web page inside a dialog. The page is given a JavaScript bridge named
 * "android" through which it can read extra parameters and ask to close. File-chooser requests
 * from the page are started through this fragment. Their results return in onActivityResult and
 * are handed back to the chooser. Closing, whether from the hardware back button or from the page,
 * goes to the host through Listener.onClose.
 */
package com.quatetra.sdk.self.ui.customerservice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quatetra.common.util.AndroidBug5497Workaround;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;
import com.quatetra.sdk.self.util.WebViewMediaChooser;
import com.quatetra.sdk.self.util.WebViewUtils;

public class CustomerServiceDialogFragment extends BaseDialogFragment {

    public interface Listener {
        void onClose();
    }

    private WebView mWebView;

    private WebViewMediaChooser mWebViewMediaChooser;

    private Listener mListener;

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_customer_service";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // At this point getView() is not yet set, so the web view is found from the freshly
        // inflated view, letting the keyboard workaround attach before the view is shown.
        WebView webView = findViewById(view, "webview");
        AndroidBug5497Workaround.assistView(webView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);

        mWebView = findViewById("webview");

        WebViewUtils.applyDefaultConfig(mWebView);
        mWebView.setWebViewClient(new UrlFilterWebViewClient());
        // The page reaches the JsInterface methods as window.android.<method>.
        mWebView.addJavascriptInterface(new JsInterface(), "android");
        mWebViewMediaChooser = WebViewMediaChooser.apply(mWebView, new WebViewMediaChooser.Listener() {
            @Override
            public void requestStartActivityForResult(Intent intent, int requestCode) {
                // File-chooser intents are started from the fragment, so their results arrive in
                // this fragment's onActivityResult.
                startActivityForResult(intent, requestCode);
            }
        });
        mWebView.loadUrl("https://float-cdn.example/#/contactindex");
    }

    @Override
    protected void onBackPressed() {
        super.onBackPressed();
        // 用户点击手机的返回按钮之后直接关闭悬浮窗
        mListener.onClose();
    }

    /**
     * WebView calls these methods on its own background thread, not the main thread; onClose
     * therefore posts the listener call to the web view's thread.
     */
    private class JsInterface {

        /**
         * @return 用户token
         */
        @JavascriptInterface
        public String getUserToken() {
            return "";
        }

        /**
         * @return 角色信息
         */
        @JavascriptInterface
        public String getRoleInfo() {
            return "";
        }

        /**
         * @return 用户id
         */
        @JavascriptInterface
        public String getUserId() {
            return "";
        }

        /**
         * @return 扩展参数
         */
        @JavascriptInterface
        public String getExtInfo() {
            // Unlike the other getters, this one returns the shared extension parameters.
            return ParamsUtils.getExtInfo();
        }

        /**
         * 供 H5 端调用，关闭窗口
         */
        @JavascriptInterface
        public void onClose() {
            // Posting moves the listener call onto the UI thread, where the host can safely
            // dismiss views.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onClose();
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser is only set in onViewCreated, so results arriving before that are ignored.
        if (mWebViewMediaChooser != null) {
            mWebViewMediaChooser.onActivityResult(requestCode, resultCode, data);
        }
    }
}
