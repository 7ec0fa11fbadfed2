/*
 * Singleton public entry point that checks arguments and SDK state before forwarding each call to
 * QiyuSdkImpl. A null activity or other required argument throws IllegalArgumentException. Calling
 * login, uploadRole or pay before init only logs an error and returns. Login state is read from
 * the impl's user, where a mini id of 0 means not logged in. That state makes uploadRole and pay
 * stop early, and makes login and logout short-circuit. A call from off the main thread only logs
 * a warning and still goes ahead. The lifecycle forwarders silently ignore a null activity.
 */
package com.quatetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.util.ApplicationUtils;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.User;

public class QiyuSdk {

    public static final String TAG = "QiyuSdk";

    /**
     * Stored by init and read by login to report an existing login again.
     */
    private SdkCallback mListener;
    /**
     * Created only on the first init that gets past the checks, so a later init does not stack a
     * second handler on the chain.
     */
    private CrashHandler mCrashHandler;

    private final QiyuSdkImpl mImpl = QiyuSdkImpl.instance();

    /**
     * Holder idiom: INSTANCE is built lazily and once, on the first call to instance(), with
     * thread safety coming from class initialization.
     */
    private static class Holder {
        public static final QiyuSdk INSTANCE = new QiyuSdk();
    }

    public static QiyuSdk instance() {
        return Holder.INSTANCE;
    }

    public void init(Activity activity, SdkCallback listener) {
        Log.d(TAG, "init: version=20220607_0954");
        mListener = listener;
        if(activity == null) {
            throw new IllegalArgumentException("Param 'activity' is null.");
        }
        if(listener == null) {
            throw new IllegalArgumentException("Param 'listener' is null.");
        }
        // A repeat init reports success at once, without running the impl's init again.
        if(mImpl.isInitialized()) {
            Log.w(TAG, "重复调用初始化，直接回调初始化成功。");
            listener.onInitResult(true);
            return;
        }
        // The application context is passed so the crash handler does not keep the activity alive.
        if(mCrashHandler == null) mCrashHandler = new CrashHandler(activity.getApplicationContext());
        // The new exception is only there to put the caller's stack in the log; nothing is thrown.
        if(!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 init 方法", new IllegalStateException());
        }

        mImpl.init(activity, listener);
    }

    public void login(Activity activity) {
        Log.d(TAG, "login: ");
        if(activity == null) {
            throw new IllegalArgumentException("Param 'activity' is null.");
        }

        if(!mImpl.isInitialized()) {
            // Returns with no listener callback, so the caller gets no login result.
            Log.e(TAG, "SDK 未初始化，无法登录", new IllegalStateException());
            return;
        }

        // already logged in.
        if(mImpl.getUser().getUserMiniId() != 0) {
            Log.w(TAG, "重复调用登录，直接回调登录成功。");
            // Re-reports the current user's id and token through the listener instead of starting
            // a new login.
            if(mListener != null) {
                User user = mImpl.getUser();
                mListener.onLogin(user.getUserMiniId(), user.getToken());
            }
            return;
        }

        if(!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 login 方法", new IllegalStateException());
        }
        // Reached only when initialized and the mini id is 0.
        mImpl.login(activity);
    }


    public void uploadRole(Activity activity, QiyuRole qiyuRole) {
        Log.d(TAG, "uploadRole: ");
        if(activity == null) {
            throw new IllegalArgumentException("Param 'activity' is null.");
        }
        if(qiyuRole == null) {
            throw new IllegalArgumentException("Param 'qiyuRole' is null.");
        }

        if(!mImpl.isInitialized()) {
            Log.e(TAG, "SDK 未初始化，无法上传角色信息", new IllegalStateException());
            return;
        }

        // not logged in.
        if(mImpl.getUser().getUserMiniId() == 0) {
            // Both the init check and the login check must pass before the role is sent.
            Log.e(TAG, "用户未登录，无法上传角色信息", new IllegalStateException());
            return;
        }

        if(!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 upload 方法", new IllegalStateException());
        }
        mImpl.uploadRole(activity, qiyuRole);
    }

    public void pay(Activity activity, QiyuOrder qiyuOrder) {
        Log.d(TAG, "pay: ");
        if(activity == null) {
            throw new IllegalArgumentException("Param 'activity' is null.");
        }
        if(qiyuOrder == null) {
            throw new IllegalArgumentException("Param 'qiyuOrder' is null.");
        }

        if(!mImpl.isInitialized()) {
            Log.e(TAG, "SDK 未初始化，无法支付", new IllegalStateException());
            return;
        }

        // not logged in.
        if(mImpl.getUser().getUserMiniId() == 0) {
            Log.e(TAG, "用户未登录，无法支付", new IllegalStateException());
            return;
        }

        if(!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 pay 方法", new IllegalStateException());
        }
        // Reached only when initialized and logged in, with the same order of checks as
        // uploadRole.
        mImpl.pay(activity, qiyuOrder);
    }

    public void logout(Activity activity) {
        Log.d(TAG, "logout: ");
        if(activity == null) {
            throw new IllegalArgumentException("Param 'activity' is null.");
        }

        // not logged in.
        if(mImpl.getUser().getUserMiniId() == 0) {
            // A second logout, or a logout with no user, is only a warning, so calling it again
            // has no effect.
            Log.w(TAG, "重复调用登出或用户未登录，已忽略");
            return;
        }

        if(!ApplicationUtils.isMainThread()) {
            Log.w(TAG, "在子线程中调用 logout 方法", new IllegalStateException());
        }

        mImpl.logout();
    }

    // =============================================================================================
    //                  Activity lifecycle function.
    // =============================================================================================
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent: ");
        // A null activity or intent drops the call quietly instead of throwing, unlike the API
        // methods above.
        if(activity == null || intent == null) return;
        mImpl.onNewIntent(activity, intent);
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate: ");
        if(activity == null) return;
        mImpl.onCreate(activity);
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart: ");
        if(activity == null) return;
        mImpl.onStart(activity);
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume: ");
        if(activity == null) return;
        mImpl.onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause: ");
        if(activity == null) return;
        mImpl.onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop: ");
        if(activity == null) return;
        mImpl.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy: ");
        if(activity == null) return;
        mImpl.onDestroy(activity);
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart: ");
        if(activity == null) return;
        mImpl.onRestart(activity);
    }

    public void onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed: ");
        if(activity == null) return;
        mImpl.onBackPressed(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        if(activity == null) return;
        // data is forwarded as given, null included; only the activity is checked.
        mImpl.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
        if(activity == null) return;
        // The arrays are passed through unchanged, with no null or length check here.
        mImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
