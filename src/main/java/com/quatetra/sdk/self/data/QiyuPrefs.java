/*
 * Static helpers that keep the SDK's login and consent state in one private SharedPreferences
 * file. That state covers policy flags, captcha timing and count, the permission request time, the
 * last username, phone, account and token, and per-user strategy ids. Each public accessor is tied
 * to a fixed key and delegates to a typed private get or set helper, which opens the file again on
 * every call. All writes go through apply() except setLoggedInTokenSync, which commits.
 */
package com.quatetra.sdk.self.data;

import android.content.Context;
import android.content.SharedPreferences;

public class QiyuPrefs {
    /**
     * File name passed to getSharedPreferences; changing it leaves every value stored under the
     * old name unreachable.
     */
    private static final String PREFS_NAME = "com.qiyu.sdk.self.qiyuprefs";

    /**
     * Used only as a prefix: the real key is this string followed by the user id, so each user
     * gets a separate entry.
     */
    private static final String KEY_READ_STRATEGY_IDS = "read_strategy_ids";

    /**
     * 协议是否被接受
     */
    private static final String KEY_POLICY_ACCEPTED = "policy_accepted";

    /**
     * 隐私政策是否被取消
     */
    private static final String KEY_PRIVACY_POLICY_CANCELED = "privacy_policy_cancel";

    /**
     * 权限申请时间点
     */
    private static final String KEY_PERMISSION_REQUEST_TIME = "permission_request_time";

    /**
     * 验证码发送时间点
     */
    private static final String KEY_CAPTCHA_SEND_TIME = "captcha_send_time";

    /**
     * 验证码发送次数
     */
    private static final String KEY_CAPTCHA_SEND_COUNT = "captcha_send_count";

    /**
     * 最近登录的用户名
     */
    private static final String KEY_LOGGED_IN_USERNAME = "logged_in_username";

    /**
     * 最近登录的手机号
     */
    private static final String KEY_LOGGED_IN_PHONE = "logged_in_phone";

    /**
     * Holds the account followed by a '|' separator, which getLoggedInAccountPwd splits back
     * apart.
     */
    private static final String KEY_LOGGED_IN_ACCOUNT_PWD = "logged_in_account_pwd";

    /**
     * 最近登录的token
     */
    private static final String KEY_LOGGED_IN_TOKEN = "logged_in_token";

    /**
     * The key is the prefix plus userMiniId, so id "42" reads "read_strategy_ids42"; an empty
     * string comes back when nothing was saved for that user.
     */
    public static String getReadStrategyIds(Context context, String userMiniId) {
        return getString(context, KEY_READ_STRATEGY_IDS + userMiniId, "");
    }

    public static void setReadStrategyIds(Context context, String userMiniId, String readStrategyIds) {
        setString(context, KEY_READ_STRATEGY_IDS + userMiniId, readStrategyIds);
    }

    public static boolean isPolicyAccepted(Context context) {
        return getBool(context, KEY_POLICY_ACCEPTED, false);
    }

    public static void setPolicyAccepted(Context context, boolean isAccepted) {
        setBool(context, KEY_POLICY_ACCEPTED, isAccepted);
    }

    public static boolean isPrivacyPolicyCanceled(Context context) {
        return getBool(context, KEY_PRIVACY_POLICY_CANCELED, false);
    }

    public static void setPrivacyPolicyCanceled(Context context, boolean isCanceled) {
        setBool(context, KEY_PRIVACY_POLICY_CANCELED, isCanceled);
    }

    /**
     * 0 means no request time has been recorded yet.
     */
    public static long getPermissionRequestTime(Context context) {
        return getLong(context, KEY_PERMISSION_REQUEST_TIME, 0L);
    }

    public static void setPermissionRequestTime(Context context, long time) {
        setLong(context, KEY_PERMISSION_REQUEST_TIME, time);
    }

    public static long getCaptchaSendTime(Context context) {
        return getLong(context, KEY_CAPTCHA_SEND_TIME, 0L);
    }

    public static void setCaptchaSendTime(Context context, long time) {
        setLong(context, KEY_CAPTCHA_SEND_TIME, time);
    }

    /**
     * 0 when no send has been counted yet.
     */
    public static int getCaptchaSendCount(Context context) {
        return getInt(context, KEY_CAPTCHA_SEND_COUNT, 0);
    }

    public static void setCaptchaSendCount(Context context, int value) {
        setInt(context, KEY_CAPTCHA_SEND_COUNT, value);
    }

    public static void setLoggedInUsername(Context context, String loggedInUsername) {
        setString(context, KEY_LOGGED_IN_USERNAME, loggedInUsername);
    }

    /**
     * Returns null when no username has been saved.
     */
    public static String getLoggedInUsername(Context context) {
        return getString(context, KEY_LOGGED_IN_USERNAME, null);
    }

    public static void setLoggedInPhone(Context context, String phone) {
        setString(context, KEY_LOGGED_IN_PHONE, phone);
    }

    public static String getLoggedInPhone(Context context) {
        return getString(context, KEY_LOGGED_IN_PHONE, null);
    }

    /**
     * Only the account is kept: the password is never written to the preferences file.
     */
    public static void setLoggedInAccountPwd(Context context, String account, String pwd) {
        setString(context, KEY_LOGGED_IN_ACCOUNT_PWD, account + "|");
    }

    /**
     * Splits the stored value at the first '|' only: "alice|" gives {"alice", ""} and "a|b|c"
     * gives {"a", "b|c"}. A null result means nothing was stored.
     */
    public static String[] getLoggedInAccountPwd(Context context) {
        String str = getString(context, KEY_LOGGED_IN_ACCOUNT_PWD, null);
        if (str == null) {
            return null;
        }

        String[] split = str.split("\\|", 2);
        // The stored string has no '|', so the array is padded to two elements and callers can
        // always read index 1.
        if (split.length == 1) {
            return new String[]{split[0], ""};
        }

        return split;
    }

    public static void setLoggedInToken(Context context, String token) {
        setString(context, KEY_LOGGED_IN_TOKEN, token);
    }

    /**
     * Unlike setLoggedInToken, commit() writes to disk before returning and blocks the calling
     * thread; its success flag is ignored.
     */
    public static void setLoggedInTokenSync(Context context, String token) {
        // 同步写入
        getPrefs(context).edit().putString(KEY_LOGGED_IN_TOKEN, token).commit();
    }

    public static String getLoggedInToken(Context context) {
        return getString(context, KEY_LOGGED_IN_TOKEN, null);
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBool(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    private static void setBool(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after sees the new value.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    private static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    private static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    private static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    private static void setInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Returns defaultValue when the key is absent.
     */
    private static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    private static void setString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }
}
