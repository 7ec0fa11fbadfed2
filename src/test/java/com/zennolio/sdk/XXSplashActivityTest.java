/*
 * Launches XXSplashActivity under Robolectric and follows its start-up. It first asks for the
 * phone-state permission. The logo fade-in starts only once that permission is granted. After two
 * seconds of main-looper time it starts the activity named in the application meta-data and
 * finishes itself.
 */
package com.zennolio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XXSplashActivityTest {
    /**
     * An empty activity that serves only as the forward target; its class name is what goes into
     * the meta-data.
     */
    public static class GameActivity extends Activity {
    }

    @Test
    public void launchAsksPermissionFadesLogoInAndForwards() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString("Qy2SplashForwardActivity", GameActivity.class.getName());
        // The splash takes its target from the application meta-data, so the test writes it into
        // Robolectric's package info before the activity is built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        XXSplashActivity splash = Robolectric.buildActivity(XXSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);

        // After a denial the fade-in never starts.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(splash.logoView.getAnimation());

        // Grants the permission in the shadow application too, so permission checks agree with the
        // granted result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSame(splash.fadeInAnimation, splash.logoView.getAnimation());
        assertFalse(splash.isFinishing());

        // Forwarding waits for the main looper to advance two seconds; before that the splash was
        // not finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
