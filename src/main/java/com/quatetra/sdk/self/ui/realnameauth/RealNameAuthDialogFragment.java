/*
 * Hosts a WebView page for identity verification and bridges it to native code through a
 * JavaScript object registered as "android". The page reads the user id, token and extra info
 * through that object and reports back through realNameCallBack, login and logout. When
 * verification is reported as successful, the age is worked out from the identity number. Adults
 * enter the game through the listener, while minors are sent to the underage page. That page is
 * also the first page when the fragment is built with newInstanceForMinor.
 */
package com.quatetra.sdk.self.ui.realnameauth;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.quatetra.common.util.AndroidBug5497Workaround;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.util.UrlFilterWebViewClient;
import com.quatetra.sdk.self.util.WebViewUtils;

import java.util.Calendar;

public class RealNameAuthDialogFragment extends BaseDialogFragment {

    private static final String TAG = "RealNameAuthDialogFrag";
    private static final String ARG_USER = "user";
    private static final String ARG_MINOR = "minor";

    private WebView mWebView;

    public interface Listener {
        void onExitGame();
        void onEnterGame();
    }
    private Listener mListener;

    private User mUser;

    public static RealNameAuthDialogFragment newInstance(User user) {
        RealNameAuthDialogFragment fragment = new RealNameAuthDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_USER, user);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets only the minor flag, which onViewCreated reads to open the underage page first.
     */
    public static RealNameAuthDialogFragment newInstanceForMinor() {
        RealNameAuthDialogFragment fragment = new RealNameAuthDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_MINOR, true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);
        mUser = getArguments().getParcelable(ARG_USER);
        boolean isMinor = getArguments().getBoolean(ARG_MINOR);

        mWebView = findViewById("webview");

        // The configuration and the bridge object are set before loadUrl so that the first page
        // load already sees them.
        AndroidBug5497Workaround.assistView(mWebView);
        WebViewUtils.applyDefaultConfig(mWebView);
        WebViewUtils.applyTransparentBackground(mWebView);
        mWebView.setWebViewClient(new UrlFilterWebViewClient());
        mWebView.addJavascriptInterface(new JsInterface(), "android");

        if (isMinor) {
            mWebView.loadUrl("https://sdk-float.example/#/underage");
        } else {
            mWebView.loadUrl("https://sdk-float.example/#/realname");
        }
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_real_name_auth";
    }

    private class JsInterface {

        @JavascriptInterface
        public String getUserId() {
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
        public void realNameCallBack(int statusCode, String identity, String result) {
            Log.d(TAG, "realNameCallBack: " + result);
            // Any status other than 400 is handled as a failure, and the page's result text is
            // shown as a toast. The 400 branch is the one handled as a successful verification.
            if (statusCode != 400) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mWebView.getContext(), result, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                //验证成功
                Integer age = calculateAgeFromIdentity(identity);
                // An identity that fails the format check ends the callback silently, with no
                // toast and no navigation.
                if (age == null) {
                    //身份证格式错误
                    return;
                }
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (age >= 18) {//成年人，直接进入游戏
                            Toast.makeText(mWebView.getContext(), "实名认证成功", Toast.LENGTH_SHORT).show();
                            mListener.onEnterGame();
                        } else {//未成年人
                            mWebView.loadUrl("https://sdk-float.example/#/underage");
                        }
                    }
                });
            }
        }

        /**
         * Returns the age in whole years from the birth date in the identity, or null on a format
         * error. The year difference drops by one when today's month and day fall before the
         * birthday. For example, born on month 6 day 15 and checked eighteen years later on month
         * 6 day 10, the result is 18 minus 1, which is 17, leading to the underage page. Month and
         * day are not range-checked beyond being digits.
         */
        private Integer calculateAgeFromIdentity(String identity) {
            // The birth date is digits 7 to 14 of an 18-character number; anything else is a format
            // error.
            if (identity.length() < 18 || !identity.substring(6, 14).matches("\\d{8}")) {
                return null;
            }
            int birthYear = Integer.parseInt(identity.substring(6, 10));
            int birthMonth = Integer.parseInt(identity.substring(10, 12));
            int birthDay = Integer.parseInt(identity.substring(12, 14));
            Calendar calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so one is added before comparing it with the month
            // digits of the identity.
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            int age = currentYear - birthYear;

            if (currentMonth < birthMonth || currentMonth == birthMonth && currentDay < birthDay) {
                // 如果当前月份小于出生月份，或者当前月份等于出生月份但当前日期小于出生日期
                age--;
            }

            return age;
        }

        @JavascriptInterface
        public void login() {
            mListener.onEnterGame();
        }

        @JavascriptInterface
        public void logout() {
            mListener.onExitGame();
        }

    }
}
