/*
 * A channel is declared, but the server's init answer is left as startServer sets it. The SDK's
 * own login must then reach the game without calling the channel's login or requesting the channel
 * login endpoint.
 */
package com.quatetra.sdk.ingame.channel;

import static org.junit.Assert.assertFalse;

import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A channel named in qy2_channel.json while the init answer keeps login on the SDK (login_mode 1). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatetra.common.util", shadows = ChannelAssets.class)
public class ChannelLoginOnSdkTest {

    @Test
    public void theSdksLoginReachesTheGame() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        ChannelAssets.channelJson = "{\"impl\":\"" + TestChannel.class.getName() + "\",\"channel_id\":\"77\"}";
        // Unlike ChannelModeTest.start, setInitModes is not called here, so the init answer keeps
        // the server's default modes.
        ChannelAssets.policyMode = 0;
        SdkHarness.loginGame(server);
        assertFalse(TestChannel.instance.calls.contains("login"));
        assertFalse(server.paths().contains("/v1/user/user/sdkChannelLogin"));
        server.stop();
    }
}
