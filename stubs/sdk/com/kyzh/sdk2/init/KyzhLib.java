// Stand-in for the KYZH channel SDK's calls (com.kyzh.sdk2.init.KyzhLib), kept in memory: sign-in makes
// a user id and a token; payment answers unpaid unless a test's own call made the next one pay.
package com.kyzh.sdk2.init;

import android.app.Activity;
import android.util.Log;

import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;

import java.util.UUID;

public class KyzhLib {
    static final String TAG = "KyzhLib";

    private static int users;
    private static boolean initialised;
    private static String userId;
    private static LogoutListener changeListener;
    private static boolean payNext;
    private static String loginError;

    static void reset() {
        initialised = false;
        userId = null;
        changeListener = null;
        payNext = false;
        loginError = null;
    }

    public static void init(Activity activity, String appId, String loginKey, String payKey, boolean showInit, boolean showPrivacy, InitListener listener) {
        Log.d(TAG, "init appId=" + appId + " loginKey=" + loginKey + " payKey=" + payKey + " showInit=" + showInit + " showPrivacy=" + showPrivacy);
        initialised = KyzhSdk.application != null && KyzhSdk.application == activity.getApplication();
        if (initialised) {
            listener.success();
        } else {
            listener.error();
        }
    }

    public static void startLogin(AccountListener listener) {
        String error = initialised ? loginError : "未初始化";
        loginError = null;
        if (error != null) {
            listener.error(error);
            return;
        }
        userId = String.valueOf(++users);
        listener.success(UUID.randomUUID().toString(), userId);
    }

    public static void startPay(Activity activity, String orderNum, String serverId, String money, String roleId, String extra, PayListener listener) {
        Log.d(TAG, "startPay order=" + orderNum + " server=" + serverId + " money=" + money + " role=" + roleId + " extra=" + extra);
        boolean paid = payNext;
        payNext = false;
        if (userId == null) {
            listener.error("未登录");
        } else if (paid) {
            listener.success(orderNum);
        } else {
            listener.error("未支付");
        }
    }

    public static void pushRoleInfo(String roleName, String roleId, String roleLevel, String fightingCapacity, String serverId, String serverName, GuestLoginListener listener) {
        if (userId == null) {
            listener.error("未登录");
            return;
        }
        Log.d(TAG, "role " + roleName + "/" + roleId + " lv" + roleLevel + " power " + fightingCapacity + " @" + serverId + " " + serverName + " user " + userId);
        listener.success();
    }

    public static void logOut(LogoutListener listener) {
        if (userId == null) {
            listener.error("未登录");
            return;
        }
        userId = null;
        listener.success();
    }

    public static void setChangeAmountListener(LogoutListener listener) {
        changeListener = listener;
    }

    /** Test hook: the next startPay answers paid (true) instead of unpaid. */
    public static void setPayResultForTest(boolean paid) {
        payNext = paid;
    }

    /** Test hook: the next startLogin fails with this message. */
    public static void setLoginErrorForTest(String message) {
        loginError = message;
    }

    /** Test hook standing for the user's "switch account" in the channel's own window: signs out and tells the change listener. */
    public static void switchAccountForTest() {
        userId = null;
        if (changeListener != null) {
            changeListener.success();
        }
    }
}
