// Stand-in for the DaldaRa host SDK's result callback for init, login and pay
// (com.daldara.game.sdk.platform.PlatformCallBackListener).
package com.daldara.game.sdk.platform;

public interface PlatformCallBackListener {
    void callBack(int code, String msg, boolean flag);
}
