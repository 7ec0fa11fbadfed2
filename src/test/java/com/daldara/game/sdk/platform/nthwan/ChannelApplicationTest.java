/*
 * Checks, under three application classes, what the plug-in's init reports and which host set-ups
 * get logged. Each test sets the Robolectric application through @Config. initAndHostSetUps then
 * runs init on a fresh activity and gathers the callback codes, followed by the messages logged
 * under the "DaldaRa" tag. The expected lists therefore fix both the code and how many times the
 * host set-up ran.
 */
package com.daldara.game.sdk.platform.nthwan;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.yu.sdkapi.ApiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChannelApplicationTest {

    /** Runs the plug-in's init and returns its callback codes, then the host set-ups logged by DaldaRaApplicationUtils. */
    private static List<String> initAndHostSetUps() {
        List<String> seen = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the callback code is kept, so the lists compare codes such as "1" and "2", not
        // messages.
        new LaowangheziSdkImpl().initPlatformSdk(activity, new DaldaRaSdkSetting(), (code, msg, flag) -> seen.add(String.valueOf(code)));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DaldaRa")) {
            seen.add(item.msg);
        }
        return seen;
    }

    @Test
    @Config(application = ChannelApplication.class)
    public void channelApplicationSetsUpChannelAndHost() {
        assertEquals(List.of("1", "onCreate " + ChannelApplication.class.getName()), initAndHostSetUps());
    }

    @Test
    @Config(application = ApiApplication.class)
    public void apiApplicationSetsUpChannelAndHost() {
        String setUp = "onCreate " + ApiApplication.class.getName();
        // With ApiApplication the set-up line is expected twice, so running it once or three times
        // fails this test.
        assertEquals(List.of("1", setUp, setUp), initAndHostSetUps());
    }

    @Test
    @Config(application = Application.class)
    public void withoutChannelApplicationTheChannelInitFails() {
        // A plain Application logs no host set-up, and init reports code 2.
        assertEquals(List.of("2"), initAndHostSetUps());
    }
}
