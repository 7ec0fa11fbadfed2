/*
 * Drives a cold start of the SDK under Robolectric: it starts the local server, builds the splash
 * activity one lifecycle step at a time, then advances the main looper in 100 ms steps and prints
 * the screen after each. It stops when the screen stays unchanged for 50 steps or the splash
 * starts another activity. An activity started that way is built from the same intent and watched
 * in the same way, with its callback count added to the screen hash, before the server stops.
 */
package com.quatetra.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quatetra.sdk.QiyuSplashActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches QiyuSplashActivity as a game's launcher would, with the server stand-in, and
 * prints each dialog the SDK shows and each callback the game gets, until the SDK waits for the user.
 * Not a test: run it with
 * {@code mvn -q test -Dtest=SdkStartExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkStartExample {

    @Test
    public void start() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        SdkHarness.forwardTo(ExampleGameActivity.class);
        SdkHarness printer = SdkHarness.printer();

        // Calling create() alone and printing right after it shows what the SDK puts up during
        // onCreate, before the rest of the lifecycle runs.
        ActivityController<QiyuSplashActivity> launch = Robolectric.buildActivity(QiyuSplashActivity.class).create();
        printer.print();
        QiyuSplashActivity splash = SdkHarness.watch(launch.start().postCreate(null).resume().visible().get());
        // Until the SDK waits for the user: nothing new on screen for 5 s of the main looper's clock.
        Intent forward = null;
        // quiet is reset to 0 and then incremented, so after any change it takes 49 more unchanged
        // steps to end the loop.
        for (int quiet = 0; quiet < 50 && forward == null; quiet++) {
            int before = printer.hashCodeOfScreen();
            SdkHarness.run(100);
            printer.print();
            if (printer.hashCodeOfScreen() != before) {
                quiet = 0;
            }
            // Robolectric takes this intent off the shadow's queue, so a later call returns null
            // unless the splash starts another activity.
            forward = shadowOf(splash).getNextStartedActivity();
        }
        if (forward != null) {
            System.out.println("[splash] forwards to " + forward.getComponent().getClassName());
            ExampleGameActivity game = SdkHarness.watch(Robolectric.buildActivity(ExampleGameActivity.class, forward).setup().get());
            for (int quiet = 0; quiet < 50; quiet++) {
                // Adding the callback count makes a new game callback count as a change even when
                // the screen stays the same.
                int before = printer.hashCodeOfScreen() + game.callbacks.size();
                SdkHarness.run(100);
                printer.print();
                if (printer.hashCodeOfScreen() + game.callbacks.size() != before) {
                    quiet = 0;
                }
            }
        }
        System.out.println("[start] the SDK waits for the user");
        server.stop();
    }
}
