/*
 * A Channel subclass the SDK builds by class name from the channel JSON. Its constructor publishes
 * the new object in the static instance, so tests can reach the object the SDK created. Each
 * override first calls super and then records a call name. init succeeds at once, login answers
 * "open-42" through the callback stored at init, and pay keeps the order without answering. The
 * lifecycle hooks only record their names.
 */
package com.quatetra.sdk.ingame.channel;

import android.app.Activity;
import android.content.Intent;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel as an integrating game hands one in: its login gives the open id "open-42", its pay
 * keeps the order; each call that reaches it is listed in {@link #calls}.
 */
public class TestChannel extends Channel {
    /**
     * The most recently constructed channel; every construction overwrites it, so tests read it
     * only after the SDK has built its channel.
     */
    public static TestChannel instance;
    public final List<String> calls = new ArrayList<>();
    /**
     * Set by init and used by login, so calling login before init throws NullPointerException.
     */
    public ChannelCallback callback;
    public QiyuOrder order;

    public TestChannel() {
        instance = this;
    }

    @Override
    public String getSymbol() {
        return "testch";
    }

    @Override
    public void init(Activity activity, ChannelCallback callback) {
        super.init(activity, callback);
        this.callback = callback;
        calls.add("init");
        callback.initSuccess();
    }

    @Override
    public void login(Activity activity) {
        super.login(activity);
        calls.add("login");
        callback.loginSuccess("open-42");
    }

    @Override
    public void setQy2UserInfo(Object userMiniId, String token) {
        super.setQy2UserInfo(userMiniId, token);
        // Records the SDK user id received after the open id exchange; ChannelModeTest matches it
        // against the onLogin callback.
        calls.add("user " + userMiniId);
    }

    @Override
    public void pay(Activity activity, QiyuOrder order) {
        super.pay(activity, order);
        // pay never answers; a test completes the payment itself through callback.
        this.order = order;
        calls.add("pay");
    }

    @Override public void onCreate(Activity a) { calls.add("onCreate"); }
    @Override public void onNewIntent(Activity a, Intent i) { calls.add("onNewIntent"); }
    @Override public void onStart(Activity a) { calls.add("onStart"); }
    @Override public void onRestart(Activity a) { calls.add("onRestart"); }
    @Override public void onResume(Activity a) { calls.add("onResume"); }
    @Override public void onPause(Activity a) { calls.add("onPause"); }
    @Override public void onStop(Activity a) { calls.add("onStop"); }
    @Override public void onDestroy(Activity a) { calls.add("onDestroy"); }
    @Override public void onBackPressed(Activity a) { calls.add("onBackPressed"); }
    @Override public void onActivityResult(Activity a, int request, int result, Intent data) { calls.add("onActivityResult " + request); }
    @Override public void onRequestPermissionsResult(Activity a, int request, String[] p, int[] g) { calls.add("onRequestPermissionsResult " + request); }
}
