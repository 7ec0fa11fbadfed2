/*
 * Shows a notice page in a WebView dialog and lets the page reach native code through a JavaScript
 * bridge named "android". onViewCreated reads the user passed to newInstance, configures the web
 * view and loads the page. The page can then pull the user's id, token and extra info, and report
 * that the notice was read, which is forwarded to the SDK's red-dot control. The close icon hands
 * dismissal to the host through Listener.onClose.
 */
package com.quatetra.sdk.self.ui.notice;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.RedDotControl;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;
import com.quatetra.sdk.self.util.WebViewUtils;

public class NoticeDialogFragment extends BaseDialogFragment {
    private Listener mListener;
    private User mUser;

    private static final String ARG_USER = "user";

    /**
     * The user travels in the arguments bundle, and onViewCreated reads it into mUser before the
     * page can ask for it through the bridge.
     */
    public static NoticeDialogFragment newInstance(User user) {
        NoticeDialogFragment fragment = new NoticeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_notice";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);
        mUser = getArguments().getParcelable(ARG_USER);

        WebView webView = findViewById("webview");
        WebViewUtils.applyDefaultConfig(webView);
        WebViewUtils.applyTransparentBackground(webView);
        webView.setWebViewClient(new UrlFilterWebViewClient());
        // The bridge object is registered before loadUrl so that the page's scripts find
        // window.android when they run.
        webView.addJavascriptInterface(new JsInterface(), "android");
        webView.loadUrl("https://sdk-float.example/#/notice");

        findViewById("iv_close").setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onClose();
            }
        });
    }

    private class JsInterface {

        @JavascriptInterface
        public String getUserId() {
            // Bridge calls answer from mUser, the user given at creation, not from the SDK's
            // current user.
            return mUser.getUserMiniId().toString();
        }

        @JavascriptInterface
        public String getUserToken() {
            return mUser.getToken();
        }

        @JavascriptInterface
        public String getExtInfo() {
            return ParamsUtils.getExtInfo();
        }

        @JavascriptInterface
        public void onNoticeRead() {
            // Does nothing when the SDK has no red-dot control.
            RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
            if (redDotControl != null) {
                redDotControl.notifyNoticeRead();
            }
        }
    }

    public interface Listener {
        void onClose();
    }
}
