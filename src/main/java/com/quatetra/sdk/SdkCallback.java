/*
 * Defines five callbacks through which the SDK reports init, login, logout, payment and exit to
 * the game.
 */
package com.quatetra.sdk;

/**
 * 游戏实现的回调，在 {@link QiyuSdk#init} 时传入。
 */
public interface SdkCallback {
    void onInitResult(boolean success);

    void onLogin(Integer userMiniId, String token);

    void onLogout();

    void onPayResult(PayResult result);

    void onExit();
}
