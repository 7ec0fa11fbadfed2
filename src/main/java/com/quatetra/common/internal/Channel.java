/*
 * Base class for a channel: it holds the app parameters and user info the caller sets, and keeps a
 * weak reference to the last Activity it was given. Every entry point and lifecycle callback
 * except logout and onDestroy stores its Activity, so getActivity returns the most recent one
 * while it is still reachable. Subclasses supply getSymbol and override whichever of init, login,
 * uploadRole, pay and the lifecycle methods they need; an override that skips super leaves the
 * stored Activity unchanged.
 */
package com.quatetra.common.internal;

import android.app.Activity;
import android.content.Intent;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;

import java.lang.ref.WeakReference;

/**
 * 渠道基类。渠道类由 qy2_channel.json 的 impl 指定，通过无参构造方法反射创建。
 * 每个方法都记下传入的 Activity，供 {@link #getActivity()} 使用。
 */
public abstract class Channel implements ActivityLifecycle {

    public interface OnSplashFinishListener {
        void onFinish();
    }

    /**
     * Weak, so the channel does not keep a finished Activity alive; once it is collected
     * getActivity returns null.
     */
    private WeakReference<Activity> mActivityRef;
    protected String mAppId, mAppKey, mServerKey;
    protected Object mUserMiniId;
    protected String mToken;

    /**
     * 渠道标识，作为 ext_info 的 sdk_platform。
     */
    public abstract String getSymbol();

    /**
     * 闪屏 Activity；非空时由渠道在闪屏结束后调用 listener.onFinish()。
     */
    public Class<?> getSplashActivity(OnSplashFinishListener listener) {
        return null;
    }

    public String getSplashLayout() {
        return null;
    }

    public String getSplashDrawable() {
        return null;
    }

    public void setQy2Params(String appId, String appKey, String serverKey) {
        mAppId = appId;
        mAppKey = appKey;
        mServerKey = serverKey;
    }

    public void setQy2UserInfo(Object userMiniId, String token) {
        mUserMiniId = userMiniId;
        mToken = token;
    }

    protected Activity getActivity() {
        // Null before any Activity has been passed in, and again after the last one was garbage
        // collected.
        return mActivityRef == null ? null : mActivityRef.get();
    }

    private void setActivity(Activity activity) {
        // A null argument keeps the previous reference rather than clearing it.
        if (activity != null) {
            mActivityRef = new WeakReference<>(activity);
        }
    }

    public void init(Activity activity, ChannelCallback callback) {
        setActivity(activity);
    }

    public void login(Activity activity) {
        setActivity(activity);
    }

    public void uploadRole(Activity activity, QiyuRole role) {
        setActivity(activity);
    }

    public void pay(Activity activity, QiyuOrder order) {
        setActivity(activity);
    }

    /**
     * Takes no Activity, so the stored reference is left as it is.
     */
    public void logout() {
    }

    @Override
    public void onCreate(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        setActivity(activity);
    }

    @Override
    public void onStart(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onResume(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onPause(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onStop(Activity activity) {
        setActivity(activity);
    }

    /**
     * Leaves the reference in place; being weak, it still lets the destroyed Activity be
     * collected.
     */
    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        setActivity(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        setActivity(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        setActivity(activity);
    }
}
