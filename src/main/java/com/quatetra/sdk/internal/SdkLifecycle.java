package com.quatetra.sdk.internal;

import android.app.Activity;

import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.SdkCallback;

/**
 * 奇遇 SDK 的主要操作：初始化、登录、提交角色、支付和注销。
 */
public interface SdkLifecycle {

    /**
     * 初始化奇遇SDK。
     *
     * @param activity 初始化奇遇SDK的 Activity。
     * @param listener 初始化奇遇 SDK 的回调。
     */
    void init(Activity activity, SdkCallback listener);

    /**
     * 登录/注册奇遇 SDK 或渠道。
     *
     * @param activity 调用登录/注册的 Activity。
     */
    void login(Activity activity);

    /**
     * 提交角色信息。参考{@link QiyuRole}对象。
     *
     * @param role 角色信息
     */
    void uploadRole(Activity activity, QiyuRole role);

    /**
     * 调用支付流程。
     *
     * @param order 支付流程使用此订单参数来下单。
     */
    void pay(Activity activity, QiyuOrder order);

    /**
     * 注销游戏账号。不会退出应用。
     */
    void logout();

}
