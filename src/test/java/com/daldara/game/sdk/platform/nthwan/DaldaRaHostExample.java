/*
 * Plays the host game's calls into the plug-in in the order a session would make them, and prints
 * every callback and log line instead of asserting. The plug-in is created by class name through
 * reflection. Its lifecycle object comes from getLifecycle, or from the plug-in itself when that
 * returns null. Then lifecycle forwards, init, login, role report, payment, an account switch with
 * a second login, and teardown all run against one Robolectric activity. Nothing fails unless a
 * call throws.
 */
package com.daldara.game.sdk.platform.nthwan;

import android.app.Activity;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.kyzh.sdk2.init.KyzhLib;
import com.yu.sdkapi.ApiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Example, not a test: does the DaldaRa host's part with the plug-in under Robolectric and prints each
 * callback. Run: mvn -q -B test -Dtest=DaldaRaHostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApiApplication.class)
public class DaldaRaHostExample {

    @Test
    public void run() throws Exception {
        // The application's set-up ran before this method: show its log, then print each log line as it comes.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Prints in the logcat "D/tag: message" shape, so lines logged before and after the
            // stream switch look alike.
            System.out.println("D/" + item.tag + ": " + item.msg);
        }
        // From here Robolectric writes each new log line straight to stdout; the loop above covers
        // only what was logged before this point.
        ShadowLog.stream = System.out;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity game = controller.get();
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        PlatformCallBackListener print = (code, msg, flag) -> System.out.println("callBack(" + code + ", " + msg + ", " + flag + ")");

        // The host loads the plug-in by class name and its no-arg constructor.
        IPlatformSdk sdk = (IPlatformSdk) Class.forName("com.daldara.game.sdk.platform.nthwan.LaowangheziSdkImpl").getDeclaredConstructor().newInstance();
        // The fallback cast requires the plug-in class to implement IPlatformSdkLifecycle whenever
        // getLifecycle returns null; otherwise a ClassCastException ends the run.
        IPlatformSdkLifecycle lifecycle = sdk.getLifecycle() != null ? sdk.getLifecycle() : (IPlatformSdkLifecycle) sdk;
        System.out.println("platform " + sdk.getPlatformName(game) + ", pay way " + sdk.getPayWayCode(game));
        // Registered before onLiuLianInitComplete and login, the same order the switchAccount test
        // uses when it expects the 215 event.
        sdk.setOnLogoutListener((code, msg) -> System.out.println("logout listener callBack(" + code + ", " + msg + ")"));

        lifecycle.onCreate(game, game.getIntent());
        lifecycle.onStart(game);
        lifecycle.onResume(game);
        sdk.initPlatformSdk(game, setting, print);
        // onLiuLianInitComplete runs before login; the switchAccount test likewise calls it before
        // signing in and then sees the 215 event.
        sdk.onLiuLianInitComplete(game, setting);
        sdk.loginPlatformSdk(game, setting, print);
        sdk.commitGameRole(new GameRoleInfo("Hero", "r1", "12", "3400", "s1", "Server 1"));
        // PayData takes order id, server id, amount and role id, in that order, as the pay test's
        // logged "startPay order=BR1001 server=s1 money=6 role=r1" line shows.
        sdk.payPlatformSdk(game, new PayData("BR1001", "s1", 6, "r1"), setting, print);

        // The player switches account in the channel's own window; the host hears 215 and signs in again.
        KyzhLib.switchAccountForTest();
        // The second login after the switch is the host's answer to 215, and its result comes back
        // through print like the first.
        sdk.loginPlatformSdk(game, setting, print);

        lifecycle.onPause(game);
        lifecycle.onStop(game);
        lifecycle.onDestroy(game);
        // The plug-in's onPause, onStop and onDestroy run before the Robolectric activity itself
        // is paused, stopped and destroyed.
        controller.pause().stop().destroy();
        // exitGame is left out: once the channel logs out it calls System.exit(0), which would end this run.
    }
}
