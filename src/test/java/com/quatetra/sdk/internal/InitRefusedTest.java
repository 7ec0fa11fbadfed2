/*
 * When the server refuses init, the example game gets onInitResult(false) and a toast that joins a
 * fixed prefix to the server's message. Five more seconds of scheduler time must pass with no
 * dialog appearing.
 */
package com.quatetra.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InitRefusedTest {

    @Test
    public void refusedInitToastsAndReportsFalse() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        server.setInitRefused(true);
        ExampleGameActivity game = SdkHarness.watch(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
        SdkHarness.until(() -> !game.callbacks.isEmpty());
        assertEquals(Arrays.asList("onInitResult(false)"), game.callbacks);
        // The part after the colon is the message from the server's refusal.
        assertEquals("初始化失败：操作失败", SdkHarness.toast());
        SdkHarness.run(5000);
        assertTrue(SdkHarness.dialogs().isEmpty());
        server.stop();
    }
}
