/*
 * Dialog that logs in with a saved token while showing the username and a spinner, and lets the
 * user switch accounts instead. The presenter's callbacks set result flags, and two delayed
 * runnables set 1s and 3s flags. Both kinds of event run the same check methods, so the listener
 * is notified only once the result and its minimum delay are both in. Failure is passed on after
 * at least 1s, success after at least 3s, and a switch-account tap cancels whichever is still
 * pending.
 */
package com.quatetra.sdk.self.ui.autologin;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

public class AutoLoginDialogFragment extends BaseDialogFragment implements AutoLoginContract.View {

    private static final String ARG_USERNAME = "username";
    private static final String ARG_TOKEN = "token";

    private Listener mListener;
    private TextView mTvUsername;
    private ImageView mIvProgress;
    private Button mBtnSwitchAccount;

    /**
     * Timer flags, set 1s and 3s after the view is created; they gate failure and success
     * notification respectively.
     */
    private boolean mIsPass1s;
    private boolean mIsPass3s;
    private boolean mIsLoginFailed;
    private boolean mIsLoginSuccess;
    private AutoLoginPresenter mPresenter;
    private ValueAnimator mVa;

    //标记用户切换，是否已经被置无效，一旦标记无效，则没有必要走接下来的自动登录流程了
    private boolean mIsCanceled;
    private UserInfo mInfo;
    private User mUser;

    public static AutoLoginDialogFragment newInstance(String username, String token) {
        AutoLoginDialogFragment fragment = new AutoLoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USERNAME, username);
        bundle.putString(ARG_TOKEN, token);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);

        mTvUsername = findViewById("tv_username");
        mIvProgress = findViewById("iv_progress");
        mBtnSwitchAccount = findViewById("btn_switch_account");

        String username = getArguments().getString(ARG_USERNAME);
        String token = getArguments().getString(ARG_TOKEN);

        // The request starts before the timers are posted, so its result can arrive before or
        // after either timer.
        mPresenter = new AutoLoginPresenter(this);
        mPresenter.autoLogin(token);

        mTvUsername.setText(username);
        // Whichever comes second, this timer or autoLoginFailed, triggers onSwitchAccount, so a
        // failure at 0.2s is shown at 1s.
        mIvProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsPass1s = true;
                checkAndNotifyLoginFailed();
            }
        }, 1000);
        // Success waits for 3s: a result at 0.5s is reported at 3s, and one at 4s is reported at
        // once.
        mIvProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                mIsPass3s = true;
                checkAndNotifyLoginSuccess();
            }
        }, 3 * 1000);

        mBtnSwitchAccount.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                // Set before notifying, so later timer or request callbacks do nothing.
                mIsCanceled = true;
                mListener.onSwitchAccount();
            }
        });
    }


    @Override
    public void autoLoginSuccess(User user, UserInfo info) {
        // The token is saved as soon as the result arrives, even if the user has already switched
        // accounts.
        QiyuPrefs.setLoggedInToken(mIvProgress.getContext(), user.getToken());
        mIsLoginSuccess = true;
        mUser = user;
        mInfo = info;

        checkAndNotifyLoginSuccess();
    }


    @Override
    public void autoLoginFailed(boolean isTokenExpired) {
        // Only an expired token is cleared; other failures keep it stored for the next attempt.
        if (isTokenExpired) {
            QiyuPrefs.setLoggedInToken(mIvProgress.getContext(), null);
        }
        mIsLoginFailed = true;

        checkAndNotifyLoginFailed();
    }

    /**
     * Called from both the 1s timer and the failure callback, and needs both to have happened.
     */
    private void checkAndNotifyLoginFailed() {
        if (mIsCanceled) {
            return;
        }

        if (mIsPass1s && mIsLoginFailed) {
            mListener.onSwitchAccount();
        }
    }

    private void checkAndNotifyLoginSuccess() {
        if (mIsCanceled) {
            return;
        }

        if (mIsPass3s && mIsLoginSuccess) {
            mListener.onLoggedIn(mUser, mInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new animator is made on every start; onStop cancels it so it does not run while the
        // fragment is stopped.
        mVa = AnimUtils.newRotateProgressAnim(mIvProgress, 8, 1000);
        mVa.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mVa != null && mVa.isRunning()) {
            mVa.cancel();
        }
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_auto_login";
    }

    public interface Listener {
        void onSwitchAccount();
        void onLoggedIn(User user, UserInfo userInfo);
    }
}
