/*
 * Timer job that sends one single sign-on request per run, carrying the user's mini id, token and
 * the common parameters. The reply goes to the checkListener of the LoginChecker the task was
 * built with, so the task keeps no result of its own.
 */
package com.quatetra.sdk.flow;

import com.quatetra.common.network.MyVolley;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * One single sign-on check for the user; the reply goes to the checker's listener.
 */
public class LoginCheckTask extends TimerTask {
    public final SelfChannel.LoginChecker checker;
    public final User user;

    public LoginCheckTask(SelfChannel.LoginChecker checker, User user) {
        this.checker = checker;
        this.user = user;
    }

    @Override
    public void run() {
        // A new map is built on every run, so repeated runs never share or accumulate parameters.
        HashMap<String, String> params = new HashMap<>();
        // getUserMiniId is boxed and never null, so String.valueOf sends its digits, which is "0"
        // for a logged-out user.
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        ParamsUtils.addCommonParams(params);
        MyVolley.newGsonRequest(Result.class, Void.class)
                .method(1)
                .url("https://sdk-user-android.gamevendor.example/v1/user/user/singleSignOn")
                .params(params)
                .setListener(checker.checkListener)
                .request();
    }
}
