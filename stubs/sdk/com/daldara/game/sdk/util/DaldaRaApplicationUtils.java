// Stand-in for the DaldaRa host SDK's Application set-up (com.daldara.game.sdk.util.DaldaRaApplicationUtils):
// its set-up here is only a log line naming the application.
package com.daldara.game.sdk.util;

import android.app.Application;
import android.util.Log;

public class DaldaRaApplicationUtils {
    public static void onCreate(Application application) {
        Log.d("DaldaRa", "onCreate " + application.getClass().getName());
    }
}
