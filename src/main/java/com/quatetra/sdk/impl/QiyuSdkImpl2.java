/*
 * Holds the process-wide SDK state in one lazily created instance and drives startup.
 * initSdkConfig reads credentials from assets, builds the default SelfChannel, optionally loads a
 * custom Channel by class name, and sets up shared request parameters. showSplash and InitCallback
 * each set a flag, and initChannel continues only once both are set, then initializes whichever
 * channel getActiveChannel picks. channelCallback turns channel events into SdkCallback calls, and
 * every activity lifecycle event is forwarded to both channels.
 */
package com.quatetra.sdk.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.internal.ActivityLifecycle;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.FileUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.SdkCallback;
import com.quatetra.sdk.SdkConfig;
import com.meituan.android.walle.WalleChannelReader;
import com.quatetra.sdk.channel.ChannelInfo;
import com.quatetra.sdk.flow.SelfChannel;
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QiyuSdkImpl2 implements ActivityLifecycle {
    static final String TAG = "QiyuSdkImpl";

    /**
     * The JVM initializes this holder class on the first getInstance call, so the instance is
     * created once, then.
     */
    public static class SingletonHolder {
        public static final QiyuSdkImpl2 instance = new QiyuSdkImpl2();
    }

    public static QiyuSdkImpl2 getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null until initSdkConfig runs; initSdkConfig also uses it as its "already initialized"
     * marker.
     */
    public SdkConfig config;
    public SelfChannel defaultChannel;
    /**
     * Stays null unless qy2_channel.json names a class that can be loaded and cast to Channel.
     */
    public Channel customChannel;
    /**
     * Read only by the channel-login request, to show a toast; the null checks cover an unset
     * reference or a collected activity.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Set on a successful login and cleared on logout; getUser returns an empty User in place of
     * null.
     */
    public User user;

    /**
     * 平台初始化
     */
    public void initSdkConfig(Activity activity) {
        // A second call returns here, so the asset files are read only once per process.
        if (config != null) {
            Log.d(TAG, "initSdkConfig: SdkConfig 已创建，不执行操作。");
            return;
        }
        // Volley must be ready before any channel or request code below can issue network calls.
        MyVolley.init(activity);
        config = new SdkConfig();
        JSONObject qySdkConfigJson = null;
        // Reads stop at the first missing field or unreadable asset, and the fields already read
        // keep their values. For example, if server_key is missing, versionCode is never set and
        // falls to the default below.
        try {
            qySdkConfigJson = FileUtils.readAssetAsJson(activity, "qy2_config.json");
            config.setAppId(qySdkConfigJson.getString("app_id"));
            config.setAppKey(qySdkConfigJson.getString("app_key"));
            config.setServerKey(qySdkConfigJson.getString("server_key"));
            config.setVersionCode(qySdkConfigJson.getInt("version_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Each optional flag has its own try block, so a missing key, which throws
            // JSONException, just leaves that setting at its default without affecting the other
            // flag.
            boolean useWindowManagerFloatingView = qySdkConfigJson != null && qySdkConfigJson.getBoolean("wmfv");
            if (useWindowManagerFloatingView) {
                config.setUseWindowManagerFloatingView(true);
                Log.w(TAG, "使用 WindowManager 悬浮球");
            }
        } catch (Exception ignore) { }
        try {
            boolean disableBugly = qySdkConfigJson != null && qySdkConfigJson.getBoolean("disable_bugly");
            if (disableBugly) {
                config.setQiyuSdkBuglyEnabled(false);
                Log.w(TAG, "禁用奇遇 SDK 中包含的 Bugly 库");
            }
        } catch (Exception ignore) { }
        // Missing credentials are only logged; initialization continues with empty values.
        if (TextUtils.isEmpty(config.getAppId()) || TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getServerKey())) {
            Log.e(TAG, "初始化失败：在 assets 中未找到或无法解析 qy2_config.json 文件。");
        }
        // A missing or non-positive version code is replaced by 1; for example, 0 becomes 1.
        if (config.getVersionCode() == null || config.getVersionCode() < 1) {
            config.setVersionCode(1);
            Log.w(TAG, "在 qy2_config.json 文件中未读取到 version_code 字段，使用默认值 1。");
        }
        Log.d(TAG, "version_code: " + config.getVersionCode());
        // The default channel is always created and gets the same three credentials as any custom
        // channel.
        defaultChannel = new SelfChannel(config);
        defaultChannel.setQy2Params(config.getAppId(), config.getAppKey(), config.getServerKey());
        try {
            JSONObject channelConfig = FileUtils.readAssetAsJson(activity, "qy2_channel.json");
            // The class named by "impl" must have a no-argument constructor and implement Channel.
            // If the asset, class or cast fails, customChannel stays null and only the default
            // channel is used.
            customChannel = (Channel) Class.forName(channelConfig.getString("impl")).getDeclaredConstructor().newInstance();
            customChannel.setQy2Params(config.getAppId(), config.getAppKey(), config.getServerKey());
        } catch (Exception e) {
            Log.d(TAG, "Use SelfImpl only");
        }
        // The platform symbol comes from the custom channel when one was loaded. It must be
        // non-empty, or startup stops with an exception.
        Channel channel = customChannel == null ? defaultChannel : customChannel;
        String sdkPlatform = channel.getSymbol();
        if (sdkPlatform == null || sdkPlatform.isEmpty()) {
            throw new IllegalStateException(channel.getClass().getCanonicalName() + "#getSymbol() return null or empty.");
        }
        // 公共扩展参数只初始化一次
        if (ParamsUtils.getExtInfo() == null) {
            String sdkChannelId;
            // For the "qyhj" platform the channel id is read from Walle channel data embedded in
            // the installed APK; any other platform uses its symbol as the channel id.
            if ("qyhj".equals(sdkPlatform)) {
                String apkPath;
                try {
                    ApplicationInfo applicationInfo = activity.getApplicationInfo();
                    apkPath = applicationInfo != null ? applicationInfo.sourceDir : null;
                } catch (Throwable e) {
                    apkPath = null;
                }
                ChannelInfo channelInfo = null;
                if (!android.text.TextUtils.isEmpty(apkPath)) {
                    File apkFile = new File(apkPath);
                    // 读取
                    HashMap<String, String> map = null;
                    try {
                        String json = WalleChannelReader.readChannelJson(apkFile);
                        if (json != null) {
                            JSONObject jsonObj = new JSONObject(json);
                            // Every JSON key is copied into a string map. The "channel" entry
                            // becomes the channel id and the rest become extras; for example,
                            // {"channel":"a","k":"v"} gives channel id "a" and extras {k=v}.
                            Iterator iterator = jsonObj.keys();
                            map = new HashMap<>();
                            while (iterator.hasNext()) {
                                String key = iterator.next().toString();
                                String value = jsonObj.getString(key);
                                map.put(key, value);
                            }
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        map = null;
                    }
                    if (map != null) {
                        String channelID = map.get("channel");
                        map.remove("channel");
                        channelInfo = new ChannelInfo(channelID, map);
                    }
                }
                if (channelInfo == null) {
                    sdkChannelId = "qyhj";
                } else {
                    sdkChannelId = channelInfo.channelId;
                }
            } else {
                sdkChannelId = sdkPlatform;
            }
            ParamsUtils.initExtInfo(activity, config, sdkPlatform, sdkChannelId);
            Log.d("ParamsUtils", "initExtInfo: sdk_platform=" + sdkPlatform + ", channel_id=" + sdkChannelId);
        }
        // With no custom channel, Bugly is set up now. With a custom channel it waits for
        // initChannel, after the server has decided which channel is active.
        if (customChannel == null) {
            initBugly(activity, "qyhj");
        }
    }

    /**
     * 用户回调
     */
    public SdkCallback callback;

    /**
     * 启动流程状态：闪屏已结束、渠道已初始化、初始化信息已加载
     */
    public boolean splashFinished, channelInitialized, infoLoaded;

    /**
     * If the splash already finished, the listener is called at once. Otherwise the first option
     * the channel offers wins: a splash activity, then a layout name, then a drawable name. If it
     * offers none, the splash counts as finished at once. Every path sets splashFinished before
     * calling the caller's listener, so initChannel sees the flag set.
     */
    public void showSplash(Activity activity, final Channel.OnSplashFinishListener listener) {
        if (splashFinished) {
            Log.d(TAG, "init_ShowSplash: 已显示闪屏，不执行操作");
            listener.onFinish();
            return;
        }
        Channel channel = customChannel == null ? defaultChannel : customChannel;
        Channel.OnSplashFinishListener mListener = new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                splashFinished = true;
                listener.onFinish();
            }
        };
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                splashFinished = true;
                listener.onFinish();
            }
        };
        // The channel receives the wrapping listener so its own splash activity can report
        // completion and set the flag.
        Class clazz = channel.getSplashActivity(mListener);
        String layout = channel.getSplashLayout();
        String drawable = channel.getSplashDrawable();
        if (clazz != null) {
            activity.startActivity(new Intent(activity, clazz));
        } else if (layout != null) {
            // Type 0 inflates the named layout; type 1 shows the named drawable in the default
            // splash layout.
            final SplashDialog dialog = new SplashDialog(activity, 0, layout);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        } else if (drawable != null) {
            final SplashDialog dialog = new SplashDialog(activity, 1, drawable);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
        } else {
            splashFinished = true;
            listener.onFinish();
        }
    }

    /**
     * Does nothing when disable_bugly was set in the config. config must already exist, so
     * initSdkConfig has to run first; sdkPlatform is reported as the app channel.
     */
    public final void initBugly(Activity activity, String sdkPlatform) {
        if (!config.isQiyuSdkBuglyEnabled()) return;
        Log.d(TAG, "初始化 Bugly 库");
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity.getApplication());
        strategy.setAppChannel(sdkPlatform);
        strategy.setAppVersion("20220816_1503");
        CrashReport.initCrashReport(activity.getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
    }

    /**
     * 渠道初始化
     */
    public static void initChannel(QiyuSdkImpl2 sdk, Activity activity) {
        // The activity may be null when InitCallback's weak reference was cleared. The guards make
        // the method do nothing until both the splash and the init info are done, and nothing once
        // the channel is initialized.
        if (activity == null) {
            return;
        }
        if (!sdk.splashFinished || !sdk.infoLoaded) {
            return;
        }
        if (sdk.channelInitialized) {
            return;
        }
        Log.d(TAG, "初始化成功");
        // With a custom channel present but not active, because the server did not enable channel
        // login mode, the default channel is used and Bugly starts here.
        if (sdk.customChannel != null) {
            if (sdk.defaultChannel == sdk.getActiveChannel()) {
                sdk.initBugly(activity, "qyhj");
            }
        }
        // channelInitialized is not set here; it becomes true only when the channel calls
        // initSuccess on channelCallback.
        sdk.getActiveChannel().init(activity, sdk.channelCallback);
    }

    /**
     * Until initInfo arrives this always returns the default channel. The custom channel is chosen
     * only when it exists and the server enabled channel login mode.
     */
    public final Channel getActiveChannel() {
        return (customChannel != null && initInfo != null && initInfo.isChannelLoginMode()) ? customChannel : defaultChannel;
    }

    /**
     * 渠道回调
     */
    public final ChannelCallback channelCallback = new ChannelCallback() {
        @Override
        public void initSuccess() {
            channelInitialized = true;
            QiyuSdkImpl2.this.callback.onInitResult(true);
        }

        @Override
        public void initFailed() {
            QiyuSdkImpl2.this.callback.onInitResult(false);
            channelInitialized = false;
        }

        @Override
        public void loginSuccess(Object data) {
            // A null login payload is ignored, and onLogin is not called.
            if (data == null) {
                return;
            }

            // The branch depends on getActiveChannel(): the default channel reports a User, the
            // custom channel a String uid.
            if (getActiveChannel() == defaultChannel) {
                // 底包登录成功
                if (data instanceof User) {
                    user = (User) data;
                    defaultChannel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                    callback.onLogin(user.getUserMiniId(), user.getToken());
                } else {
                    Log.e(TAG, "loginSuccess: ", new IllegalArgumentException("param is not a User."));
                }
            } else {
                // 自定义登录成功，底包需要更新新用户信息
                if (data instanceof String) {
                    String sdkChannelUserId = (String) data;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("platform_open_id", sdkChannelUserId);
                    ParamsUtils.addCommonParams(params);
                    //执行自定义渠道登录到底包相关请求
                    MyVolley.newGsonRequest(Result.class, User.class)//
                            .method(Request.Method.POST)//
                            .url("https://sdk-user-android.gamesdk.example/v1/user/user/sdkChannelLogin")//
                            .params(params)//
                            .setListener(new RequestListener<Object>() {
                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    Result ret = (Result) data;
                                    // On success both channels get the user's mini id and token
                                    // before the game's onLogin. With no user in the reply, only a
                                    // toast of the server message is shown, and onLogin is not
                                    // called.
                                    user = (User) ret.getData();
                                    if (user != null) {
                                        defaultChannel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                                        customChannel.setQy2UserInfo(user.getUserMiniId(), user.getToken());
                                        callback.onLogin(user.getUserMiniId(), user.getToken());
                                    } else {
                                        if (activityRef != null && activityRef.get() != null) {
                                            Toast.makeText(activityRef.get(), ret.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    Log.d(TAG, "onSuccess: " + ret.getMsg());
                                }

                                @Override
                                public void onFailed(VolleyError error) {
                                    super.onFailed(error);
                                    // A network failure is only logged; the game receives no login
                                    // callback.
                                    Log.d(TAG, "onFailed: sdk_channel_login failed: " + error.getMessage());
                                }
                            }).request();
                } else {
                    Log.e(TAG, "loginSuccess: ", new IllegalArgumentException("param is not a uid String."));
                }
            }
        }

        @Override
        public void logout() {
            // Clearing the user makes getUser return an empty User from now on.
            QiyuSdkImpl2.this.user = null;
            callback.onLogout();
        }

        @Override
        public void exit() {
            callback.onExit();
        }

        @Override
        public void paySuccess() {
            PayResult result = new PayResult();
            result.setType(PayResult.Type.SUCCESS);
            callback.onPayResult(result);
        }

        @Override
        public void payCancel() {
            // Cancel carries a fixed message, success carries none, and failure passes on the
            // channel's message.
            PayResult result = new PayResult();
            result.setType(PayResult.Type.CANCEL);
            result.setMessage("取消支付");
            callback.onPayResult(result);
        }

        @Override
        public void payFailed(String message) {
            PayResult result = new PayResult();
            result.setType(PayResult.Type.FAILED);
            result.setMessage(message);
            callback.onPayResult(result);
        }
    };

    public User getUser() {
        // Never returns null, so callers can read fields without a login check.
        return user == null ? new User() : user;
    }

    public SelfChannel getSelfChannel() {
        return defaultChannel;
    }

    /**
     * Set only from a successful init reply; getActiveChannel reads it to choose the channel.
     */
    public InitInfo initInfo;

    /**
     * Listener for the init-info request. It holds the activity weakly so a pending request does
     * not keep the activity alive.
     */
    public class InitCallback extends RequestListener<Object> {
        public final WeakReference<Activity> activityRef;

        public InitCallback(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Object data) {
            Result result = (Result) data;
            InitInfo info = (InitInfo) result.getData();
            if (info != null) {
                // Both fields are set before initChannel so its guard and getActiveChannel see the
                // new state. If the splash has not finished yet, initChannel returns without
                // effect.
                infoLoaded = true;
                initInfo = info;
                initChannel(QiyuSdkImpl2.this, activityRef.get());
            } else {
                String message = result.getMsg();
                // The hint is added only to the logged message; the toast shows the server's
                // message unchanged.
                if ("操作失败".equals(message)) {
                    message = message + "，请检查游戏参数";
                }
                Log.e(TAG, "初始化失败：" + message);
                showInitError(result.getMsg());
                callback.onInitResult(false);
            }

        }

        public final void showInitError(String errorMsg) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                Toast.makeText(activity, "初始化失败：" + errorMsg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(VolleyError error) {
            // The error class name and message are joined, so an error with no message shows as,
            // for example, "TimeoutError - null".
            String errorTitle = error.getClass().getSimpleName();
            String errorMessage = error.getMessage();
            Log.d(TAG, "初始化失败：" + errorTitle + " - " + errorMessage);
            showInitError(errorTitle + " - " + errorMessage);
            callback.onInitResult(false);
        }
    }

    /**
     * Each lifecycle method forwards to the default channel first, then the custom one. The null
     * checks let events arrive before initSdkConfig has created the channels.
     */
    @Override
    public void onCreate(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onCreate(aty);
        }
        if (customChannel != null) {
            customChannel.onCreate(aty);
        }
    }

    @Override
    public void onNewIntent(Activity aty, Intent intent) {
        if (defaultChannel != null) {
            defaultChannel.onNewIntent(aty, intent);
        }
        if (customChannel != null) {
            customChannel.onNewIntent(aty, intent);
        }
    }

    @Override
    public void onStart(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onStart(aty);
        }
        if (customChannel != null) {
            customChannel.onStart(aty);
        }
    }

    @Override
    public void onResume(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onResume(aty);
        }
        if (customChannel != null) {
            customChannel.onResume(aty);
        }
    }

    @Override
    public void onRestart(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onRestart(aty);
        }
        if (customChannel != null) {
            customChannel.onRestart(aty);
        }
    }

    @Override
    public void onPause(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onPause(aty);
        }
        if (customChannel != null) {
            customChannel.onPause(aty);
        }
    }

    @Override
    public void onStop(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onStop(aty);
        }
        if (customChannel != null) {
            customChannel.onStop(aty);
        }
    }

    @Override
    public void onDestroy(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onDestroy(aty);
        }
        if (customChannel != null) {
            customChannel.onDestroy(aty);
        }
    }

    @Override
    public void onActivityResult(Activity aty, int requestCode, int resultCode, Intent data) {
        if (defaultChannel != null) {
            defaultChannel.onActivityResult(aty, requestCode, resultCode, data);
        }
        if (customChannel != null) {
            customChannel.onActivityResult(aty, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed(Activity aty) {
        if (defaultChannel != null) {
            defaultChannel.onBackPressed(aty);
        }
        if (customChannel != null) {
            customChannel.onBackPressed(aty);
        }
    }

    @Override
    public void onRequestPermissionsResult(Activity aty, int requestCode, String[] permissions, int[] grantResults) {
        if (defaultChannel != null) {
            defaultChannel.onRequestPermissionsResult(aty, requestCode, permissions, grantResults);
        }
        if (customChannel != null) {
            customChannel.onRequestPermissionsResult(aty, requestCode, permissions, grantResults);
        }
    }
}
