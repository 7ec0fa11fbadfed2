/*
 * Mutable holder for the app's credentials and SDK switches. Without a setter call,
 * delayRequestPermissions is false, useWindowManagerFloatingView and isQiyuSdkBuglyEnabled are
 * true, and policyMode is 0. The string fields and the boxed versionCode start as null.
 */
package com.quatetra.sdk;

public class SdkConfig {

    private String appId;
    private String appKey;
    private String serverKey;
    /**
     * Boxed, so null marks "not set"; unboxing it into an int before it is set throws
     * NullPointerException.
     */
    private Integer versionCode;
    private boolean delayRequestPermissions = false;
    private boolean useWindowManagerFloatingView = true;
    private boolean isQiyuSdkBuglyEnabled = true;
    private int policyMode = 0;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isDelayRequestPermissions() {
        return delayRequestPermissions;
    }

    public void setDelayRequestPermissions(boolean delayRequestPermissions) {
        this.delayRequestPermissions = delayRequestPermissions;
    }

    public boolean isUseWindowManagerFloatingView() {
        return useWindowManagerFloatingView;
    }

    public void setUseWindowManagerFloatingView(boolean useWindowManagerFloatingView) {
        this.useWindowManagerFloatingView = useWindowManagerFloatingView;
    }

    public boolean isQiyuSdkBuglyEnabled() {
        return isQiyuSdkBuglyEnabled;
    }

    /**
     * The setter drops the "is" prefix of the field name but still pairs with the
     * isQiyuSdkBuglyEnabled getter.
     */
    public void setQiyuSdkBuglyEnabled(boolean qiyuSdkBuglyEnabled) {
        this.isQiyuSdkBuglyEnabled = qiyuSdkBuglyEnabled;
    }

    public int getPolicyMode() {
        return policyMode;
    }

    public void setPolicyMode(int policyMode) {
        this.policyMode = policyMode;
    }
}
