/*
 * Builds the example game step by step and follows init from the splash to onInitResult(true).
 * Along the way come both policy dialogs, one permission dialog per missing permission, and an
 * update offer taken from the server's init answer. A second init on the same game must then
 * answer at once. The server starts before each test and stops after it.
 */
package com.quatetra.sdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/** The init job, from the example game's QiyuSdk.init to onInitResult(true). */
@RunWith(RobolectricTestRunner.class)
public class InitJobTest {
    private SdkServerStub mServer;

    @Before
    public void setUp() throws Exception {
        mServer = SdkHarness.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void initShowsSplashPolicyPermissionsAndUpdateThenSucceeds() {
        // The init answer will carry this newer version; the test checks only that the update
        // notes reach the update dialog.
        mServer.setNewVersion(2, "1.1.0", "修复问题", "https://example.com/game.apk", "20M", false);
        // Only create() runs here, so the splash can be checked before the activity starts.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).create();
        ExampleGameActivity game = SdkHarness.watch(controller.get());
        assertNotNull(SdkHarness.find("qy2_layout_splash"));
        controller.start().resume().visible();

        // Policy: the user agreement (type 1), then the privacy policy (type 2).
        assertEquals("用户服务协议", SdkHarness.agreePolicy());
        assertEquals("隐私政策", SdkHarness.agreePolicy());

        // One single-permission dialog per missing permission, each asking the system once.
        SdkHarness.await("qy2_fragment_permission_single");
        // answerPermissions returns what the system was asked for. Denying storage still moves on
        // to the phone state request, so one refusal does not stop init.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SdkHarness.answerPermissions(game, false));
        SdkHarness.run(1000);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, SdkHarness.answerPermissions(game, true));
        SdkHarness.run(1000);

        // The init answer carries a newer version: update dialog, then the no-Wi-Fi one (off Wi-Fi).
        View update = SdkHarness.await("qy2_fragment_update");
        assertTrue(SdkHarness.dialogs().toString().contains("修复问题"));
        // No init result reaches the game while the update flow is still open.
        assertEquals(Collections.emptyList(), game.callbacks);
        SdkHarness.click(update, "btn_update");
        View noWifi = SdkHarness.await("qy2_fragment_update_no_wifi");
        // Choosing exit in the no-Wi-Fi dialog still ends init with success and leaves no dialog
        // behind.
        SdkHarness.click(noWifi, "btn_exit");
        SdkHarness.until(() -> !game.callbacks.isEmpty());
        assertEquals(Arrays.asList("onInitResult(true)"), game.callbacks);
        assertTrue(SdkHarness.dialogs().isEmpty());

        // A repeat init answers true at once, with no request and no dialog.
        com.quatetra.sdk.QiyuSdk.instance().init(game, game);
        // The repeat call passes game as both arguments and adds a second success without any
        // request.
        assertEquals(Arrays.asList("onInitResult(true)", "onInitResult(true)"), game.callbacks);
        assertTrue(SdkHarness.dialogs().isEmpty());
    }
}
