/*
 * Checks that QiyuSplashActivity shows its splash layout at once, runs the SDK's init flow, and
 * only afterwards starts the game activity named by the Qy2SplashForwardActivity meta-data. The
 * server and the forward meta-data are set up before the activity is created. The activity is
 * watched so that its dialog fragments can be found. SdkHarness steps the main looper through the
 * policy and permission dialogs.
 */
package com.quatetra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QiyuSplashActivityTest {

    @Test
    public void splashThenInitFlowThenForwardActivity() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        SdkHarness.forwardTo(ExampleGameActivity.class);
        // Only created here, so the splash layout is checked before start and resume.
        ActivityController<QiyuSplashActivity> controller = Robolectric.buildActivity(QiyuSplashActivity.class).create();
        QiyuSplashActivity splash = SdkHarness.watch(controller.get());
        assertNotNull(SdkHarness.find("qy2_layout_splash"));
        controller.start().resume().visible();

        // The init flow comes before the game: both policy dialogs, then the permission dialogs.
        SdkHarness.await("qy2_fragment_policy");
        // No activity has been started while the policy dialog waits.
        assertNull(shadowOf(splash).getNextStartedActivity());
        SdkHarness.agreePolicy();
        SdkHarness.agreePolicy();
        SdkHarness.await("qy2_fragment_permission_single");
        SdkHarness.answerPermissions(splash, true);
        // Gives the flow a second of looper time before the second permission request is answered.
        SdkHarness.run(1000);
        SdkHarness.answerPermissions(splash, true);
        SdkHarness.until(splash::isFinishing);

        Intent forward = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExampleGameActivity.class.getName(), forward.getComponent().getClassName());
        // No dialog may be left on screen once the game is started.
        assertTrue(SdkHarness.dialogs().isEmpty());
        server.stop();
    }
}
