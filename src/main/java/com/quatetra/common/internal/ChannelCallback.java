/*
 * The events a channel reports back to the SDK: init and pay outcomes, login success with its
 * data, logout and exit.
 */
package com.quatetra.common.internal;

/**
 * 渠道（包括奇遇SDK自身）向 SDK 回调的事件。
 */
public interface ChannelCallback {
    void initSuccess();

    void initFailed();

    /**
     * @param data 奇遇SDK登录时为 User，其他渠道登录时为渠道的 open id
     */
    void loginSuccess(Object data);

    void paySuccess();

    void payFailed(String message);

    void payCancel();

    void logout();

    void exit();
}
