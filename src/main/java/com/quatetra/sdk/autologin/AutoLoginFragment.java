/*
 * Runs the auto-login screen: it shows the saved username, starts the presenter's token login and
 * spins a progress image while waiting. Two delayed tasks on the progress view gate the outcome:
 * failure can be reported no sooner than 1 s after the view is created, and success no sooner than
 * 3 s. Boolean flags shared by the timers, the presenter callbacks and the switch-account button
 * record what has happened so far. The last of the needed events sends the result to the cached
 * callback. Pressing switch account reports failure at once and silences every later report.
 */
package com.quatetra.sdk.autologin;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.AnimUtils;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.self.ui.autologin.AutoLoginContract;
import com.quatetra.sdk.self.ui.autologin.AutoLoginPresenter;
import com.quatetra.sdk.flow.BaseDialog3;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginFragment extends BaseDialog3 implements AutoLoginContract.View {

    /**
     * Filled from getCached in onViewCreated; every outcome goes through it, so it is null until
     * the view has been created.
     */
    public AutoLoginCallback callback;

    public TextView usernameView;
    public ImageView progressView;
    public Button switchAccountButton;

    public ValueAnimator progressAnimator;

    public AutoLoginPresenter presenter;

    public User user;
    public UserInfo userInfo;

    /**
     * Set by the 1 s task and read by autoLoginFailed to decide whether it may report failure
     * itself.
     */
    public boolean timeoutElapsed;
    /**
     * Set by the 3 s task; success waits for it so the screen stays up for at least 3 s.
     */
    public boolean minDelayPassed;
    /**
     * Set by autoLoginSuccess once user and userInfo are stored.
     */
    public boolean loginSucceeded;
    /**
     * Set by autoLoginFailed so that the 1 s task can report a failure that arrived before it ran.
     */
    public boolean loginFailed;

    /**
     * Once true, the timers and presenter callbacks skip their reports, so the button's own
     * failure report is the only one sent.
     */
    public boolean switchRequested;

    @Override
    public String getLayoutName() {
        return "qy2_fragment_auto_login";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        callback = getCached(AutoLoginCallback.class);
        usernameView = (TextView) getView()
                .findViewById(ResourceUtils.getId(getView().getContext(), "tv_username"));
        progressView = (ImageView) getView()
                .findViewById(ResourceUtils.getId(getView().getContext(), "iv_progress"));
        switchAccountButton = (Button) getView()
                .findViewById(ResourceUtils.getId(getView().getContext(), "btn_switch_account"));

        // The arguments must carry "username" and "token"; a missing bundle makes getString throw.
        Bundle bundle = getArguments();
        String username = bundle.getString("username");
        String token = bundle.getString("token");

        // The presenter is started before the timers are posted, so its answer can land before or
        // after either delay; the flags cover both orders.
        presenter = new AutoLoginPresenter(this);
        presenter.autoLogin(token);

        usernameView.setText(username);
        // This 1 s timer and autoLoginFailed both report failure, but only when both have happened.
        // Whichever runs second does the reporting, unless the user has switched.
        progressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeoutElapsed = true;
                if (!switchRequested && timeoutElapsed && loginFailed) {
                    callback.onAutoLoginFailed();
                }
            }
        }, 1000L);
        // Success example: presenter succeeds at 0.5 s, so this task reports at 3 s; if it
        // succeeds at 5 s, autoLoginSuccess reports at once because minDelayPassed is already
        // true.
        progressView.postDelayed(new Runnable() {
            @Override
            public void run() {
                minDelayPassed = true;
                tryCompleteLogin();
            }
        }, 3000L);
        switchAccountButton.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                // The flag is set before the callback so that pending tasks or presenter answers
                // do not report a second outcome.
                switchRequested = true;
                callback.onAutoLoginFailed();
            }
        });
    }

    @Override
    public void autoLoginSuccess(User user, UserInfo userInfo) {
        // The user data is stored before the flag because tryCompleteLogin passes these fields to
        // the callback.
        this.user = user;
        this.userInfo = userInfo;
        loginSucceeded = true;
        tryCompleteLogin();
    }

    @Override
    public void autoLoginFailed(boolean tokenExpired) {
        // An expired token is cleared from prefs by setting it to null; other failures keep it.
        if (tokenExpired) {
            QiyuPrefs.setLoggedInToken(progressView.getContext(), null);
        }
        loginFailed = true;
        // Failure example: presenter fails at 0.4 s, nothing is sent here and the 1 s task
        // reports; if it fails at 2 s, this line reports at once.
        if (!switchRequested && timeoutElapsed) {
            callback.onAutoLoginFailed();
        }
    }

    /**
     * Called from both the 3 s task and autoLoginSuccess; whichever runs second finds both flags
     * true and reports success.
     */
    public final void tryCompleteLogin() {
        if (!switchRequested && minDelayPassed && loginSucceeded) {
            callback.onLoginSuccess(user, userInfo);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new animator is built on each start and cancelled in onStop, so the spinner runs only
        // while the fragment is visible.
        progressAnimator = AnimUtils.newRotateProgressAnim(progressView, 8, 1000);
        progressAnimator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    public interface AutoLoginCallback {

        void onLoginSuccess(User user, UserInfo userInfo);

        void onAutoLoginFailed();

    }

}
