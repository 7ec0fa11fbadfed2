/*
 * Initializes the KYZH channel SDK when the process starts, logs a startup line under the channel
 * tag, then runs the shared DaldaRa application setup.
 */
package com.daldara.game.sdk.platform.nthwan;

import android.app.Application;
import android.util.Log;

import com.kyzh.sdk2.init.KyzhSdk;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class ChannelApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        //KYZH初始化
        KyzhSdk.init(this);
        Log.d(LaowangheziSdkImpl.TAG, LaowangheziSdkImpl.TAG + "游戏的application");
        // Runs only after KyzhSdk.init has returned.
        DaldaRaApplicationUtils.onCreate(this);
    }
}
