/*
 * Splash screen that goes fullscreen, loads the SDK config and shows the channel splash. When the
 * splash finishes and a channel exists, it launches the game's activity straight away. Otherwise
 * it first runs the init flow and launches the game once that flow ends, whatever the user did.
 * The game activity class is read from the application meta-data key Qy2SplashForwardActivity. In
 * every path the splash calls finish, even when the launch fails and only a toast appears.
 */
package com.quatetra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.quatetra.common.internal.Channel;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.self.FlowManager;

public class QiyuSplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before any content is added to the window, so this
        // comes right after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The config is loaded first, ahead of the splash and flow that follow.
        QiyuSdkImpl.instance().initSdkConfig(this);

        QiyuSdkImpl.instance().init_ShowSplash(this, new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                if(QiyuSdkImpl.instance().hasChannel()) {
                    startGameActivity();
                    // finish removes the splash, so pressing back from the game does not return to
                    // it.
                    finish();
                } else {
                    // 启动强制Flow
                    FlowManager.instance().startFlowForInit(QiyuSplashActivity.this, false, new FlowManager.Flow.OnFinishListener() {
                        @Override
                        public void OnFinish() {
                            // 强制Flow无论是否操作，都继续启动游戏
                            startGameActivity();
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void startGameActivity() {
        try {
            // A missing key, or no meta-data at all, becomes the text "null", which passes the
            // empty check, fails in Class.forName, and ends at the toast.
            Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            String qy2SplashForwardActivity = String.valueOf(metaData != null ? metaData.get("Qy2SplashForwardActivity") : null);
            if(!TextUtils.isEmpty(qy2SplashForwardActivity)) {
                // The meta-data value must be a fully qualified class name for Class.forName to
                // resolve it.
                Class clazz = Class.forName(qy2SplashForwardActivity);
                startActivity(new Intent(QiyuSplashActivity.this, clazz));
                return;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Reached whenever no activity was started, and the splash still finishes afterwards.
        Toast.makeText(this, "未配置 Qy2SplashForwardActivity", Toast.LENGTH_LONG).show();
    }
}
