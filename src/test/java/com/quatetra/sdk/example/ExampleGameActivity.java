/*
 * Shows the calls a game makes into QiyuSdk. onCreate forwards to the SDK's onCreate, then calls
 * init with this activity as the SdkCallback. Every lifecycle, result and permission method
 * forwards to the matching QiyuSdk method after the platform's super call. Callbacks are stored as
 * readable strings, so tests can wait for entries such as "onInitResult(true)" or any entry
 * starting with "onLogin(". Back presses go to the SDK only.
 */
package com.quatetra.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.SdkCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part only: it calls QiyuSdk.init and forwards its lifecycle. Each callback is printed
 * and kept in {@link #callbacks}.
 */
public class ExampleGameActivity extends Activity implements SdkCallback {
    /**
     * Public so SdkHarness and the tests can poll it while stepping the looper.
     */
    public final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QiyuSdk.instance().onCreate(this);
        QiyuSdk.instance().init(this, this);
    }

    private void callback(String text) {
        callbacks.add(text);
        System.out.println("[game] " + text);
    }

    @Override
    public void onInitResult(boolean success) {
        callback("onInitResult(" + success + ")");
    }

    @Override
    public void onLogin(Integer userMiniId, String token) {
        callback("onLogin(" + userMiniId + ", " + token + ")");
    }

    @Override
    public void onLogout() {
        callback("onLogout()");
    }

    @Override
    public void onPayResult(PayResult result) {
        // PayResult is reduced to its type and message.
        callback("onPayResult(" + result.getType() + ", " + result.getMessage() + ")");
    }

    @Override
    public void onExit() {
        callback("onExit()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QiyuSdk.instance().onNewIntent(this, intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QiyuSdk.instance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QiyuSdk.instance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QiyuSdk.instance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QiyuSdk.instance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        QiyuSdk.instance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QiyuSdk.instance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QiyuSdk.instance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QiyuSdk.instance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * super.onBackPressed is not called, so back does not finish the activity by itself; what
     * happens is up to QiyuSdk.
     */
    @Override
    public void onBackPressed() {
        QiyuSdk.instance().onBackPressed(this);
    }
}
