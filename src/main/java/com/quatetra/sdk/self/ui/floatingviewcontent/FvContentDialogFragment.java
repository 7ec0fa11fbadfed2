/*
 * Shows a dialog whose content slides and fades in, hosts a web page in a WebView, and exposes a
 * JavaScript bridge named android that hands the page the current user id, token, extra info and
 * last role. The bridge also lets the page close the dialog to show a notice, log out or cancel
 * the privacy agreement. Each of these exits, like a tap on the background, runs the slide-out
 * animation first and calls the Listener only when it ends. A FvContentPresenter records the
 * strategies the page reports as read. While the view exists, the SDK's RedDotControl is hooked up
 * so unread strategies can be pushed to the page.
 */
package com.quatetra.sdk.self.ui.floatingviewcontent;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.util.AndroidBug5497Workaround;
import com.quatetra.common.util.ApplicationUtils;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.RedDotControl;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;
import com.quatetra.sdk.self.util.WebViewMediaChooser;
import com.quatetra.sdk.self.util.WebViewUtils;

public class FvContentDialogFragment extends BaseDialogFragment implements FvContentContract.View {

    /**
     * Host callbacks from getListener; each exit path calls exactly one of them after its
     * slide-out animation finishes.
     */
    private Listener mListener;
    private ViewGroup mLayoutContent;
    private WebView mWebView;
    /**
     * Read once in onViewCreated; it chooses a vertical slide in portrait or a horizontal slide
     * otherwise for both the enter and the exit animation.
     */
    private boolean mIsPortrait;
    private FvContentContract.Presenter mPresenter;
    private WebViewMediaChooser mWebViewMediaChooser;

    public interface Listener {

        void onShowNotice();

        void onLogout();

        void onClose();

    }

    @Override
    public void onViewCreated(View parentView, Bundle savedInstanceState) {
        super.onViewCreated(parentView, savedInstanceState);

        mListener = getListener(Listener.class);
        mIsPortrait = parentView.getContext().getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mLayoutContent = findViewById("layout_content");
        mWebView = findViewById("webview");
        ImageView ivCloseBg = findViewById("iv_close_bg");

        //初始化隐藏
        mLayoutContent.setAlpha(0);
        //入场动画
        mLayoutContent.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout; before that getHeight and getWidth are 0 and the
                // off-screen start position would not move the content at all.
                genEnterAnim().start();
            }
        });

        //设置点击关闭背景
        ivCloseBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClose fires only after the 500 ms slide-out has ended, so the content has left
                // the screen before the host is told.
                genExitAnim().setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mListener.onClose();
                    }
                }).start();
            }
        });

        //初始化WebView
        WebViewUtils.applyDefaultConfig(mWebView);
        mWebView.setWebViewClient(new UrlFilterWebViewClient());
        // Registers JsInterface under the script name android, so the page calls for example
        // android.getUserToken().
        mWebView.addJavascriptInterface(new JsInterface(), "android");
        // The chooser launches its picker through this fragment's startActivityForResult, so the
        // result arrives in onActivityResult below and is handed back to it.
        mWebViewMediaChooser = WebViewMediaChooser.apply(mWebView, new WebViewMediaChooser.Listener() {
            @Override
            public void requestStartActivityForResult(Intent intent, int requestCode) {
                startActivityForResult(intent, requestCode);
            }
        });
        mWebView.loadUrl("https://float-cdn.game-sdk.example");

        // Its constructor loads the stored read ids only when getContext and the current user are
        // both non-null.
        mPresenter = new FvContentPresenter(this);

        //提示H5红点未读
        RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
        if (redDotControl != null) {
            // Replaces any listener set before; onDestroyView clears it again.
            redDotControl.setUnreadStrategyFoundListener(new RedDotControl.UnreadStrategyFoundListener() {
                @Override
                public void onUnreadStrategyFound() {
                    notifyH5ShowRedDot();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView  =super.onCreateView(inflater, container, savedInstanceState);
        // Looked up on the freshly inflated view passed in here, because the fragment's own view
        // is only set once onCreateView returns.
        WebView webView = findViewById(parentView,"webview");
        AndroidBug5497Workaround.assistView(webView);
        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //取消注册回调
        RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
        if (redDotControl != null) {
            // Cleared so the control no longer calls notifyH5ShowRedDot for a view that has been
            // destroyed.
            redDotControl.setUnreadStrategyFoundListener(null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 入场/退场动画
    ///////////////////////////////////////////////////////////////////////////

    private ViewPropertyAnimator genEnterAnim() {
        // Moves the content off-screen first, then animates it back to its laid-out place.
        // Portrait example: top at 200 px and height 600 gives setY(800), which leaves
        // translationY at 600, animated to 0. Landscape: setX(-width) puts the right edge at x = 0
        // of the parent, animated back to translationX 0.
        ViewPropertyAnimator animator = mLayoutContent.animate();

        if (mIsPortrait) {
            mLayoutContent.setY(mLayoutContent.getY() + mLayoutContent.getHeight());
            animator.translationY(0);
        } else {
            mLayoutContent.setX(-mLayoutContent.getWidth());
            animator.translationX(0);
        }

        // Alpha rises from the 0 set in onViewCreated to 1 together with the slide.
        animator.alpha(1).setDuration(500);

        return animator;
    }

    private ViewPropertyAnimator genExitAnim() {
        // Reverse of genEnterAnim, returned unstarted so callers can attach an end listener before
        // start(). Portrait example: top 200, height 600 gives a target translationY of 800,
        // moving the content down past its own height; in landscape it slides left by its width.
        ViewPropertyAnimator animator = mLayoutContent.animate();

        if (mIsPortrait) {
            animator.translationY(mLayoutContent.getY() + mLayoutContent.getHeight());
        } else {
            animator.translationX(-mLayoutContent.getWidth());
        }

        animator.alpha(0).setDuration(500);

        return animator;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 提示H5红点未读
    ///////////////////////////////////////////////////////////////////////////

    @JavascriptInterface
    public void notifyH5ShowRedDot() {
        // The null check covers calls made before onViewCreated has found the WebView.
        if (mWebView != null) {
            // Posted because callers such as unreadStrategyListenerReady run on the JavaScript
            // bridge thread, while evaluateJavascript has to be called on the WebView's main
            // thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The callback is null, so any value the page function returns is ignored.
                    mWebView.evaluateJavascript("javascript:unreadStrategylistener(" + 0 + ")", null);
                }
            });
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Override
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected String getLayoutName() {
        // The views named layout_content, webview and iv_close_bg are looked up by name in the
        // views built from this layout.
        return "qy2_fragment_floating_view_content";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Null until onViewCreated runs; otherwise the chooser gets the picker activity's result
        // so it can answer the page's request.
        if (mWebViewMediaChooser != null) {
            mWebViewMediaChooser.onActivityResult(requestCode, resultCode, data);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // JavaScript Interface
    ///////////////////////////////////////////////////////////////////////////

    private class JsInterface {

        /**
         * Methods here are called by page script on the WebView's JavaScript thread rather than
         * the main thread; the ones that touch views post to mWebView first.
         */
        @JavascriptInterface
        public String getUserId() {
            // The mini id is converted with toString because the bridge returns the value to
            // script as a string.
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
        public String getRoleInfo() {
            // When no role has been recorded, each role field falls back to an empty string, so
            // the page always gets all five keys, e.g.
            // {"gamename":"...","rolename":"","servername":"","cp_server_id":"","cp_role_id":""}.
            QiyuRole qiyuRole = QiyuSdkImpl.instance().getSelf().getLastRole();

            JsonObject object = new JsonObject();
            object.addProperty("gamename", ApplicationUtils.getAppName(mWebView.getContext()));
            object.addProperty("rolename", qiyuRole != null ? qiyuRole.getRoleName() : "");
            object.addProperty("servername", qiyuRole != null ? qiyuRole.getServerName() : "");
            object.addProperty("cp_server_id", qiyuRole != null ? qiyuRole.getServerId() : "");
            object.addProperty("cp_role_id", qiyuRole != null ? qiyuRole.getRoleId() : "");
            return object.toString();
        }

        @JavascriptInterface
        public void showNotice() {
            // Posted because animations must start on the main thread; the host hears of the
            // notice only after the content has slid out.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    genExitAnim().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mListener.onShowNotice();
                        }
                    }).start();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            // Same pattern as showNotice: onLogout is called only when the exit animation ends.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    genExitAnim().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mListener.onLogout();
                        }
                    }).start();
                }
            });
        }

        @JavascriptInterface
        public void onPhoneBound() {
            // Relays the page's phone-binding event to the red dot control; nothing happens if the
            // SDK has none.
            RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
            if (redDotControl != null) {
                redDotControl.notifyPhoneBound();
            }
        }

        @JavascriptInterface
        public void onPasswordSet() {
            RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
            if (redDotControl != null) {
                redDotControl.notifyPwdSet();
            }
        }

        @JavascriptInterface
        public void unreadStrategyListenerReady() {
            RedDotControl redDotControl = QiyuSdkImpl.instance().getSelf().getRedDotControl();
            // Called once the page's listener function exists; the red dot is pushed only while
            // some strategy is still unread, so an unread state found before the page could listen
            // still reaches it.
            if (redDotControl != null && !redDotControl.isStrategiesRead()) {
                notifyH5ShowRedDot();
            }
        }

        @JavascriptInterface
        public void getReadingStrategy(int strategyId) {
            // Runs on the JavaScript bridge thread; the presenter adds the id to its set and
            // persists it.
            mPresenter.setStrategyRead(strategyId);
        }

        //取消协议
        @JavascriptInterface
        public void logoutToAgreement() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The context is captured before the animation starts so the preference write
                    // in onAnimationEnd has it at hand.
                    final Context context = mLayoutContent.getContext();
                    genExitAnim().setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The flag is written before onLogout, so the host already sees the
                            // cancelled privacy policy while it handles the logout.
                            QiyuPrefs.setPrivacyPolicyCanceled(context, true);
                            mListener.onLogout();
                        }
                    }).start();
                }
            });
        }

    }

}
