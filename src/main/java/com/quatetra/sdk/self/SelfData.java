/*
 * Holds the personal center's two permission results and user info, with plain getters and setters
 * that do no checks.
 */
package com.quatetra.sdk.self;

import com.quatetra.sdk.self.data.UserInfo;

/**
 * 功能描述：存储个人中心中所需要的一些数据
 */

public class SelfData {
    /**
     * Boxed Booleans stay null until set, so callers must handle null as well as true and false.
     */
    private Boolean isStoragePmGranted;
    private Boolean isPhonePmGranted;
    private UserInfo userInfo;

    public Boolean getStoragePmGranted() {
        return isStoragePmGranted;
    }

    public void setStoragePmGranted(Boolean storagePmGranted) {
        isStoragePmGranted = storagePmGranted;
    }

    public Boolean getPhonePmGranted() {
        return isPhonePmGranted;
    }

    public void setPhonePmGranted(Boolean phonePmGranted) {
        isPhonePmGranted = phonePmGranted;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
