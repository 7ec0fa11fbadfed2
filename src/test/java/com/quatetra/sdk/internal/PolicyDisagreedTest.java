package com.quatetra.sdk.internal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyDisagreedTest {

    @Test
    public void disagreeingShowsThePolicyDisagreedDialog() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.watch(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
        View policy = SdkHarness.await("qy2_fragment_policy");
        SdkHarness.click(policy, "btn_disagree");
        View disagreed = SdkHarness.await("qy2_dialog_policy_disagreed");
        // Closing it returns to the policy dialog; the game has heard nothing.
        SdkHarness.click(disagreed, "btn_close");
        assertTrue(SdkHarness.find("qy2_dialog_policy_disagreed") == null);
        assertNotNull(SdkHarness.find("qy2_fragment_policy"));
        assertTrue(game.callbacks.isEmpty());
        server.stop();
    }
}
