// Stand-in for the KYZH channel SDK's process set-up (com.kyzh.sdk2.init.KyzhSdk):
// KyzhLib only initialises for the application set up here, and each set-up starts a fresh session.
package com.kyzh.sdk2.init;

import android.app.Application;
import android.util.Log;

public class KyzhSdk {
    static Application application;

    public static void init(Application app) {
        application = app;
        KyzhLib.reset();
        Log.d(KyzhLib.TAG, "KyzhSdk.init " + app.getClass().getName());
    }
}
