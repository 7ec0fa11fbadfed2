/*
 * Splash screen built in code: the app icon centred in a FrameLayout, a one-second alpha animation
 * with a listener, and a phone-state permission request through
 * XXSplashActivityPermissionCallback. Permission results are passed to that callback, and
 * onSplashFinished starts the configured activity and then finishes this one.
 */
package com.zennolio.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Splash: asks for the permissions it needs, fades the logo in once they are granted, then starts
 * the activity named in the Qy2SplashForwardActivity meta-data and finishes itself.
 */
public class XXSplashActivity extends Activity {
    private static final int PERMISSION_REQUEST_CODE = 1;

    View logoView;
    Animation fadeInAnimation;
    /**
     * Created along with the activity, so the request in onCreate and the results passed in
     * onRequestPermissionsResult reach the same callback.
     */
    private final XXSplashActivityPermissionCallback permissionCallback = new XXSplashActivityPermissionCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView logo = new ImageView(this);
        logo.setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        FrameLayout root = new FrameLayout(this);
        root.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        logoView = logo;

        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(1000);
        fadeInAnimation.setAnimationListener(new XXSplashActivityAnimationListener(this));

        permissionCallback.request(this, PERMISSION_REQUEST_CODE, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for this screen's request code reach the callback.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            permissionCallback.onRequestPermissionsResult(grantResults);
        }
    }

    void onSplashFinished() {
        startGameActivity();
        // finish runs even when no activity could be started, leaving only the toast.
        finish();
    }

    private void startGameActivity() {
        try {
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares no meta-data.
            String qy2SplashForwardActivity = metaData == null ? null : metaData.getString("Qy2SplashForwardActivity");
            // isEmpty covers both a missing and an empty value.
            if (!TextUtils.isEmpty(qy2SplashForwardActivity)) {
                startActivity(new Intent(this, Class.forName(qy2SplashForwardActivity)));
                // The return skips the toast below; every failure path, including a class name
                // that does not load, reaches it.
                return;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "未配置 Qy2SplashForwardActivity", Toast.LENGTH_LONG).show();
    }
}
