// Stand-in for the DaldaRa host SDK's event callback (com.daldara.game.sdk.SDKCallBackListener),
// used for the switch-account, exit and authentication listeners.
package com.daldara.game.sdk;

public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
