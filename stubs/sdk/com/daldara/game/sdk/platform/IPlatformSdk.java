// Stand-in for the DaldaRa host SDK's channel plug-in contract (com.daldara.game.sdk.platform.IPlatformSdk):
// only the methods LaowangheziSdkImpl overrides.
package com.daldara.game.sdk.platform;

import android.app.Activity;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;

public interface IPlatformSdk {
    void initPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void loginPlatformSdk(Activity activity, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting setting, PlatformCallBackListener listener);

    void commitGameRole(GameRoleInfo gameRoleInfo);

    boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, SDKCallBackListener listener);

    void setOnLogoutListener(SDKCallBackListener listener);

    boolean isDelayInit();

    boolean isSkipSplash();

    void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting setting);

    String getPayWayCode(Activity activity);

    String getPlatformName(Activity activity);

    void closeFloatView(Activity activity);

    void showFloatView(Activity activity);

    void setOnAuthenticationListener(SDKCallBackListener listener);

    void onBackPressed(Activity activity);

    IPlatformSdkLifecycle getLifecycle();
}
