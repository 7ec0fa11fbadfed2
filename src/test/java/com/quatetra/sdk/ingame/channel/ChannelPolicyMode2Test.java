/*
 * Reuses ChannelModeTest.start with policy_mode 2 and one expected policy, the privacy policy.
 * start itself checks that the channel is not initialised while that dialog is open. The assertion
 * here shows that init did happen once it was agreed.
 */
package com.quatetra.sdk.ingame.channel;

import static org.junit.Assert.assertTrue;

import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Channel mode with policy_mode 2: only the privacy policy comes before the channel's init. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatetra.common.util", shadows = ChannelAssets.class)
public class ChannelPolicyMode2Test {
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void privacyPolicyThenChannelInit() throws Exception {
        mServer = SdkHarness.startServer();
        ChannelModeTest.start(mServer, 2, Collections.singletonList("隐私政策"));
        assertTrue(TestChannel.instance.calls.contains("init"));
    }
}
