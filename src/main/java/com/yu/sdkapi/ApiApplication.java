/*
 * Runs the channel base class setup first, then passes this application to the shared utility's
 * onCreate for further initialization.
 */
package com.yu.sdkapi;

import com.daldara.game.sdk.platform.nthwan.ChannelApplication;
import com.daldara.game.sdk.util.DaldaRaApplicationUtils;

public class ApiApplication extends ChannelApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        //init application
        DaldaRaApplicationUtils.onCreate(this);
    }
}
