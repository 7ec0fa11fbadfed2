/*
 * Holds the init response that Gson maps by the annotated field names: channel id and name, a
 * login wait in seconds kept as a string, login and pay modes, and optional new-version info.
 * Helper methods turn the strings into milliseconds and mode checks.
 */
package com.quatetra.sdk.internal.data;

import com.google.gson.annotations.SerializedName;

public class InitInfo {

    // 渠道标识
    private String id;
    // 渠道名称
    private String name;
    // 登录等待（秒）
    @SerializedName("wait_seconds")
    private String waitSeconds;
    @SerializedName("login_mode")
    private String loginMode;
    @SerializedName("pay_mode")
    private String payMode;
    @SerializedName("new_version")
    private VersionInfo versionInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWaitSeconds() {
        return waitSeconds;
    }

    /**
     * Parses the stored string and scales it: "3" gives 3000; a null or non-numeric value makes
     * parseInt throw NumberFormatException.
     */
    public long getWaitMillis() {
        return Integer.parseInt(waitSeconds) * 1000;
    }

    public void setWaitSeconds(String waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    /**
     * Only the exact value "2" means channel login; null or any other string counts as self login.
     */
    public boolean isSelfLoginMode() {
        return !"2".equals(loginMode);
    }

    public boolean isChannelLoginMode() {
        return !isSelfLoginMode();
    }

    public String getPayMode() {
        return payMode;
    }

    public void setPayMode(String payMode) {
        this.payMode = payMode;
    }

    /**
     * Same rule as the login mode: only "2" selects channel payment, and null or anything else
     * means self payment.
     */
    public boolean isSelfPayMode() {
        return !"2".equals(payMode);
    }

    public boolean isChannelPayMode() {
        return !isSelfPayMode();
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public void setVersionInfo(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }
}
