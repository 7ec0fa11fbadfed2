/*
 * Acts as the single process-wide SDK entry point: it routes init, login, role upload, payment,
 * logout and activity lifecycle events to a built-in SelfImpl and, when qy2_channel.json names a
 * class, to a Channel created by reflection. Init has three steps: initSdkConfig reads the asset
 * files into an SdkConfig, the splash is shown, and an init request fetches InitInfo.
 * checkAndInitChannel goes on only once the splash has finished and the request has succeeded,
 * whichever arrives last. InitInfo then decides, through getChannelOrSelf and
 * getChannelOrSelfForPay, whether login and pay go to the channel or to SelfImpl. Results from
 * either implementation return through the shared mChannelListener and are forwarded to the game's
 * SdkCallback.
 */
package com.quatetra.sdk.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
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
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.FlowManager;
import com.quatetra.sdk.self.SelfImpl;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QiyuSdkImpl implements SdkLifecycle, ActivityLifecycle {

    private static final String TAG = "QiyuSdkImpl";

    /**
     * Lazy holder idiom: INSTANCE is built when Holder is first loaded, on the first instance()
     * call, and class initialization makes that happen once. Every caller therefore shares one
     * config, user and channel.
     */
    private static class Holder {
        public static final QiyuSdkImpl INSTANCE = new QiyuSdkImpl();
    }

    public static QiyuSdkImpl instance() {
        return Holder.INSTANCE;
    }

    /**
     * Set by init; every ChannelCallback event and every init or pay result is forwarded here, so
     * init must run before any of them can fire.
     */
    private SdkCallback mSdkListener;

    /**
     * The splash flag and the request flag are the two preconditions checkAndInitChannel waits
     * for. mIsInitialized is set only by the initSuccess callback and stops a second
     * implementation init.
     */
    private boolean mIsSplashFinished, mIsInitRequestSuccess, mIsInitialized;
    private SdkConfig mConfig;
    /**
     * Server answer to the init request; while it is null, both routing methods fall back to
     * SelfImpl.
     */
    private InitInfo mInitInfo;
    /**
     * Filled by SelfImpl's login or by the channel login exchange; cleared on logout.
     */
    private User mUser;

    /**
     * Uses weak reference to store the parent activity when {@link #login(Activity)}.
     */
    private WeakReference<Activity> mActivityRef = null;

    /**
     * Created in initSdkConfig and never replaced; it is null before that runs, which is why the
     * lifecycle forwards check it.
     */
    private SelfImpl mSelf;
    /**
     * Stays null when qy2_channel.json is missing or unreadable, or names a class that cannot be
     * built as a Channel.
     */
    private Channel mChannel;

    /**
     * Runs once: any later call returns at once because mConfig is already set. Each optional flag
     * is read in its own try, so a missing key only skips that flag. A failure reading the
     * required keys only logs an error and setup continues.
     */
    public void initSdkConfig(Activity activity) {
        if (mConfig != null) {
            Log.d(TAG, "initSdkConfig: SdkConfig 已创建，不执行操作。");
            return;
        }

        MyVolley.init(activity);

        mConfig = new SdkConfig();
        JSONObject config = null;
        try {
            // A missing file or key jumps to the catch; values set before the failing key keep
            // their values and the rest stay unset.
            config = FileUtils.readAssetAsJson(activity, "qy2_config.json");
            mConfig.setAppId(config.getString("app_id"));
            mConfig.setAppKey(config.getString("app_key"));
            mConfig.setServerKey(config.getString("server_key"));
            mConfig.setVersionCode(config.getInt("version_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getBoolean throws when the key is absent, so an absent key behaves like false.
            if (config != null && config.getBoolean("wmfv")) {
                mConfig.setUseWindowManagerFloatingView(true);
                Log.w(TAG, "使用 WindowManager 悬浮球");
            }
        } catch (Exception ignored) {
        }
        try {
            if (config != null && config.getBoolean("disable_bugly")) {
                mConfig.setQiyuSdkBuglyEnabled(false);
                Log.w(TAG, "禁用奇遇 SDK 中包含的 Bugly 库");
            }
        } catch (Exception ignored) {
        }
        try { // 推迟奇遇SDK的首次申请权限时间到 8 小时后。
            if (config != null && config.getBoolean("delay_request_permissions")) {
                mConfig.setDelayRequestPermissions(true);
                Log.w(TAG, "推迟奇遇SDK的首次申请权限时间到 8 小时后");
            }
        } catch (Exception ignored) {
        }
        try {
            // An absent policy_mode makes getInt throw and skips the setter, leaving SdkConfig's
            // own default. An unreadable file gives mode 0.
            int policyMode = config != null ? config.getInt("policy_mode") : 0;
            mConfig.setPolicyMode(policyMode);
            Log.w(TAG, "用户与隐私协议模式：" + policyMode);
        } catch (Exception ignored) {
        }

        // Missing credentials only log; setup goes on with whatever values were set.
        if (TextUtils.isEmpty(mConfig.getAppId())
                || TextUtils.isEmpty(mConfig.getAppKey())
                || TextUtils.isEmpty(mConfig.getServerKey())) {
            Log.e(TAG, "初始化失败：在 assets 中未找到或无法解析 qy2_config.json 文件。");
        }

        // A missing or non-positive version code becomes 1; for example 0 or -3 both become 1.
        if (mConfig.getVersionCode() == null || mConfig.getVersionCode() < 1) {
            mConfig.setVersionCode(1);
            Log.w(TAG, "在 qy2_config.json 文件中未读取到 version_code 字段，使用默认值 1。");
        }
        Log.d(TAG, "version_code: " + mConfig.getVersionCode());

        // SelfImpl gets the same mChannelListener as the channel, so both report through one
        // callback.
        mSelf = new SelfImpl(mConfig, mChannelListener);
        mSelf.setQy2Params(
                mConfig.getAppId(),
                mConfig.getAppKey(),
                mConfig.getServerKey()
        );

        try {
            // config is reassigned here, so channel_id below comes from qy2_channel.json. If this
            // read throws, config still holds the qy2_config.json object and channel_id is looked
            // up there instead.
            config = FileUtils.readAssetAsJson(activity, "qy2_channel.json");
            // impl must name a Channel class with an accessible no-arg constructor; a missing
            // class, a failed construction or a failed cast ends in the catch with mChannel left
            // null.
            Class<?> channelClass = Class.forName(config.getString("impl"));
            mChannel = (Channel) channelClass.getDeclaredConstructor().newInstance();
            mChannel.setQy2Params(
                    mConfig.getAppId(),
                    mConfig.getAppKey(),
                    mConfig.getServerKey()
            );
        } catch (Exception e) {
            Log.d(TAG, "Use SelfImpl only");
        }

        // The active implementation must report a non-empty symbol, or setup stops with
        // IllegalStateException.
        Channel channel = mChannel != null ? mChannel : mSelf;
        String channelSymbol = channel.getSymbol();
        if (channelSymbol == null || channelSymbol.isEmpty()) {
            throw new IllegalStateException(
                    channel.getClass().getCanonicalName() + "#getSymbol() return null or empty."
            );
        }
        String channelId;
        try {
            channelId = config != null ? config.getString("channel_id") : null;
            Log.d(TAG, "ChannelId from config file: " + channelId);
        } catch (Exception ignored) {
            channelId = null;
        }
        ParamsUtils.initExtInfo(activity, mConfig, channelSymbol, channelId);

        // Without a channel, Bugly starts now with SelfImpl's symbol. With a channel, it starts
        // later in checkAndInitChannel, and only if InitInfo keeps login on SelfImpl.
        if (mChannel == null)
            initTencentBugly(activity, mSelf.getSymbol());
    }

    /**
     * 显示闪屏，如果没有配置闪屏，直接调用<code>onFinish</code>回调方法。
     */
    public void init_ShowSplash(Activity activity, Channel.OnSplashFinishListener listener) {
        // The splash runs once per process; a later call reports finish synchronously without
        // showing anything.
        if (mIsSplashFinished) {
            Log.d(TAG, "init_ShowSplash: 已显示闪屏，不执行操作");
            listener.onFinish();
            return;
        }

        Channel channel = mChannel != null ? mChannel : mSelf;

        // Both wrappers mark the splash finished before forwarding, so checkAndInitChannel sees
        // the flag already set.
        Channel.OnSplashFinishListener l = new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                mIsSplashFinished = true;
                listener.onFinish();
            }
        };

        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsSplashFinished = true;
                listener.onFinish();
            }
        };

        // Precedence is activity class, then layout name, then drawable name, and only the first
        // non-null one is used. The activity gets l so it can report completion itself, because
        // startActivity returns before the splash ends.
        Class<?> activityClass = channel.getSplashActivity(l);
        String splashLayout = channel.getSplashLayout();
        String splashDrawable = channel.getSplashDrawable();

        if (activityClass != null) {
            activity.startActivity(new Intent(activity, activityClass));
        } else if (splashLayout != null) {
            // type 0: layout splash
            Dialog splash = new SplashDialog(activity, SplashDialog.TYPE_LAYOUT, splashLayout);
            splash.setOnDismissListener(onDismissListener);
            splash.show();
        } else if (splashDrawable != null) {
            // type 1: drawable splash
            Dialog splash = new SplashDialog(activity, SplashDialog.TYPE_DRAWABLE, splashDrawable);
            splash.setOnDismissListener(onDismissListener);
            splash.show();
        } else {
            // With no splash configured, finish is reported immediately, before init goes on to
            // send its request.
            mIsSplashFinished = true;
            listener.onFinish();
        }
    }

    @Override
    public void init(final Activity activity, SdkCallback listener) {
        mSdkListener = listener;
        // Reset so a repeated init waits for a fresh server answer; mIsSplashFinished is not
        // reset, so the splash is not shown again.
        mIsInitRequestSuccess = false;
        initSdkConfig(activity);
        init_ShowSplash(activity, new Channel.OnSplashFinishListener() {
            @Override
            public void onFinish() {
                checkAndInitChannel(activity);
            }
        });
        ParamsUtils.initExtInfoDeviceId(activity);
        Map<String, String> params = new HashMap<>();
        params.put("app_id", mConfig.getAppId());
        params.put("app_key", mConfig.getAppKey());
        ParamsUtils.addCommonParams(params);
        MyVolley.newGsonRequest(Result.class, InitInfo.class)
                .method(Request.Method.POST)
                .url("https://sdk-game-android.platform.example/v1/game/game/init")
                .params(params)
                .setListener(new InitRequestListener(activity))
                .request();
        Log.d(TAG, "init: https://sdk-game-android.platform.example/v1/game/game/init");
    }

    private void checkAndInitChannel(Activity activity) {
        // activity comes from InitRequestListener's weak reference and may already have been
        // collected.
        if (activity == null) return;
        // Returns until both preconditions hold, and returns again once initSuccess has set
        // mIsInitialized.
        if (!mIsSplashFinished || !mIsInitRequestSuccess || mIsInitialized) return;

        Log.d(TAG, "初始化成功");

        // With a channel present, Bugly was skipped in initSdkConfig; it starts here only when
        // login stays on SelfImpl.
        if (mChannel != null && mSelf == getChannelOrSelf())
            initTencentBugly(activity, mSelf.getSymbol());

        // The policy flow runs only when the channel handles login and policy_mode is non-zero.
        // Mode 2 passes true, mode 1 passes false, and the channel init waits for the flow's
        // finish callback.
        if (mConfig.getPolicyMode() != 0 && getChannelOrSelf() == mChannel) {
            FlowManager.instance().startFlowForInit(activity, mConfig.getPolicyMode() == 2, new FlowManager.Flow.OnFinishListener() {
                @Override
                public void OnFinish() {
                    getChannelOrSelf().init(activity, mChannelListener);
                }
            });
        } else {
            getChannelOrSelf().init(activity, mChannelListener);
        }
    }

    private final ChannelCallback mChannelListener = new ChannelCallback() {

        @Override
        public void initSuccess() {
            // The flag is set before the game hears the result, so isInitialized is already true
            // inside onInitResult.
            mIsInitialized = true;
            mSdkListener.onInitResult(true);
        }

        @Override
        public void initFailed() {
            mSdkListener.onInitResult(false);
            mIsInitialized = false;
        }

        @Override
        public void loginSuccess(Object user) {
            // A null user is dropped without telling the game.
            if (user == null) return;

            // The branch depends on the login mode: when SelfImpl logs in (no channel, or the init
            // answer keeps login on SelfImpl) a User is expected; with the channel's login, the
            // channel's open id String is expected.
            if (getChannelOrSelf() == mSelf) {
                if (user instanceof User) {
                    mUser = (User) user;
                    mSelf.setQy2UserInfo(mUser.getUserMiniId(), mUser.getToken());
                    mSdkListener.onLogin(mUser.getUserMiniId(), mUser.getToken());
                } else {
                    Log.e(TAG, "loginSuccess: ", new IllegalArgumentException("param is not a User."));
                }
            } else {
                if (user instanceof String) {

                    // The channel's open id is exchanged for a platform User, and only that User's
                    // id and token reach the game.
                    Map<String, String> params = new HashMap<>();
                    params.put("platform_open_id", (String) user);
                    ParamsUtils.addCommonParams(params);

                    // 在奇遇SDK登录渠道账号后，使用奇遇SDK的子渠道登录渠道账号
                    MyVolley.newGsonRequest(Result.class, User.class)
                            .method(Request.Method.POST)
                            .url("https://sdk-user-android.platform.example/v1/user/user/sdkChannelLogin")
                            .params(params)
                            .setListener(new RequestListener<Object>() {
                                @Override
                                public void onSuccess(Object response) {
                                    super.onSuccess(response);
                                    Result result = (Result) response;

                                    // Null data means the server refused the login. Its message is
                                    // shown only if the activity saved by login is still alive,
                                    // and the game gets no login callback.
                                    mUser = (User) result.getData();

                                    if (mUser != null) {
                                        mSelf.setQy2UserInfo(mUser.getUserMiniId(), mUser.getToken());
                                        // Both implementations get the same id and token, so later
                                        // requests from either carry the platform identity.
                                        mChannel.setQy2UserInfo(mUser.getUserMiniId(), mUser.getToken());
                                        mSdkListener.onLogin(mUser.getUserMiniId(), mUser.getToken());
                                    } else if (mActivityRef != null && mActivityRef.get() != null) {
                                        Toast.makeText(mActivityRef.get(), result.getMsg(), Toast.LENGTH_SHORT).show();
                                    }
                                    Log.d(TAG, "onSuccess: " + result.getMsg());
                                }

                                @Override
                                public void onFailed(VolleyError e) {
                                    super.onFailed(e);
                                    Log.d(TAG, "onFailed: sdk_channel_login failed: " + e.getMessage());
                                    if (mActivityRef != null && mActivityRef.get() != null) {
                                        // On a network failure the game gets no callback either;
                                        // only this toast and a log line report it.
                                        Toast.makeText(mActivityRef.get(), "登录失败", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            })
                            .request();
                } else {
                    Log.e(TAG, "loginSuccess: ", new IllegalArgumentException("param is not a uid String."));
                }
            }
        }

        @Override
        public void paySuccess() {
            // Each pay outcome is wrapped in a PayResult whose type tells the game success,
            // failure or cancel.
            PayResult result = new PayResult();
            result.setType(PayResult.Type.SUCCESS);
            mSdkListener.onPayResult(result);
        }

        @Override
        public void payFailed(String message) {
            PayResult result = new PayResult();
            result.setType(PayResult.Type.FAILED);
            result.setMessage(message);
            mSdkListener.onPayResult(result);
        }

        @Override
        public void payCancel() {
            PayResult result = new PayResult();
            result.setType(PayResult.Type.CANCEL);
            // Cancel always carries this fixed message, whatever the implementation reported.
            result.setMessage("取消支付");
            mSdkListener.onPayResult(result);
        }

        @Override
        public void logout() {
            // The user is cleared before the game is told, so getUser inside onLogout already
            // returns an empty User.
            clearUser();
            mSdkListener.onLogout();
        }

        @Override
        public void exit() {
            mSdkListener.onExit();
        }

    };

    /**
     * True only between initSuccess and a later initFailed.
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    private void initTencentBugly(Activity activity, String channelSymbol) {
        // Skipped when qy2_config.json sets disable_bugly to true; the given symbol is reported to
        // Bugly as the app channel.
        if (mConfig.isQiyuSdkBuglyEnabled()) {
            Log.d(TAG, "初始化 Bugly 库");
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(activity.getApplication());
            // 设置 App 渠道和版本
            strategy.setAppChannel(channelSymbol);
            strategy.setAppVersion("20220816_1503");
            // 初始化 Bugly
            CrashReport.initCrashReport(activity.getApplication(), "YOUR_BUGLY_APP_ID", false, strategy);
        }
    }

    @Override
    public void login(Activity activity) {
        // The saved activity is replaced only when there is none or it has been collected or
        // destroyed, so an older live one is kept. The channel login callbacks use it for their
        // toasts.
        if (mActivityRef == null || mActivityRef.get() == null || mActivityRef.get().isDestroyed()) {
            mActivityRef = new WeakReference<>(activity);
        }
        getChannelOrSelf().login(activity);
    }

    @Override
    public void uploadRole(Activity activity, QiyuRole role) {
        Log.d(TAG, "uploadRole: " + role);
        // Role data always goes to SelfImpl, and also to the channel when one exists, whatever the
        // login mode.
        mSelf.uploadRole(activity, role);
        if (mChannel != null)
            mChannel.uploadRole(activity, role);
    }

    @Override
    public void pay(Activity activity, QiyuOrder order) {
        Log.d(TAG, "pay: " + order);

        // Pay routing is separate from login routing: isChannelPayMode decides it, not
        // isChannelLoginMode.
        Channel channel = getChannelOrSelfForPay();

        if (channel == mSelf) {
            mSelf.pay(activity, order);
        } else {
            // instance() is this same object, so these read the current config and user. getUser
            // returns an empty User when nobody is logged in.
            Map<String, String> params = ParamsUtils.genPayParams(instance().getConfig(), instance().getUser(), order);

            MyVolley.newGsonRequest(Result.class, OrderInfo.class)
                    .method(Request.Method.POST)
                    .url("https://sdk-pay-android.platform.example/v1/order/game_recharge_info/gameInit")
                    .params(params)
                    .setListener(new RequestListener<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                            Result result = (Result) response;
                            OrderInfo o = (OrderInfo) result.getData();
                            // Null data means the server refused to create the order; its message
                            // is passed to the game as a failed result.
                            if (o == null) {
                                Log.d(TAG, "创建订单失败：" + result.getMsg());
                                PayResult payResult = new PayResult(PayResult.Type.FAILED, result.getMsg());
                                mSdkListener.onPayResult(payResult);
                            } else {
                                // The server's order id and number are written into the caller's
                                // order before either implementation pays with it.
                                order.setOrderId(o.getOrderId());
                                order.setOrderNum(o.getOrderNumber());
                                // pay mode 2 uses the channel's payment
                                if (!Integer.valueOf(2).equals(o.getPayMode())) {
                                    mSelf.pay(activity, order);
                                } else {
                                    channel.pay(activity, order);
                                }
                            }
                        }

                        @Override
                        public void onFailed(VolleyError e) {
                            // A network failure is reported as failed with no message.
                            PayResult payResult = new PayResult(PayResult.Type.FAILED);
                            mSdkListener.onPayResult(payResult);
                        }
                    }).request();
        }
    }

    @Override
    public void logout() {
        // Logout goes to whichever implementation handles login. The user is cleared here, and
        // again if that implementation calls back logout.
        getChannelOrSelf().logout();
        clearUser();
    }

    private void clearUser() {
        mUser = null;
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Each lifecycle event goes to SelfImpl first and then to the channel; the null checks
        // cover calls made before initSdkConfig.
        if (mSelf != null) mSelf.onNewIntent(activity, intent);
        if (mChannel != null) mChannel.onNewIntent(activity, intent);
    }

    @Override
    public void onCreate(Activity activity) {
        if (mSelf != null) mSelf.onCreate(activity);
        if (mChannel != null) mChannel.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (mSelf != null) mSelf.onStart(activity);
        if (mChannel != null) mChannel.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (mSelf != null) mSelf.onResume(activity);
        if (mChannel != null) mChannel.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mSelf != null) mSelf.onPause(activity);
        if (mChannel != null) mChannel.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mSelf != null) mSelf.onStop(activity);
        if (mChannel != null) mChannel.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mSelf != null) mSelf.onDestroy(activity);
        if (mChannel != null) mChannel.onDestroy(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (mSelf != null) mSelf.onRestart(activity);
        if (mChannel != null) mChannel.onRestart(activity);
    }

    @Override
    public void onBackPressed(Activity activity) {
        // Unlike the other events, back press goes to only one receiver: the channel when one
        // exists, otherwise SelfImpl.
        if (mChannel != null) mChannel.onBackPressed(activity);
        else if (mSelf != null) mSelf.onBackPressed(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mSelf != null)
            mSelf.onActivityResult(activity, requestCode, resultCode, data);
        if (mChannel != null)
            mChannel.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (mSelf != null)
            mSelf.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        if (mChannel != null)
            mChannel.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    private Channel getChannelOrSelf() {
        // Returns the channel only when it exists and InitInfo asks for channel login, so before
        // the init answer arrives this is always SelfImpl.
        if (mChannel != null && mInitInfo != null && mInitInfo.isChannelLoginMode())
            return mChannel;
        else
            return mSelf;
    }

    private Channel getChannelOrSelfForPay() {
        if (mChannel != null && mInitInfo != null && mInitInfo.isChannelPayMode())
            return mChannel;
        else
            return mSelf;
    }

    /**
     * True whenever a channel was built, even if InitInfo keeps login on SelfImpl;
     * hasEnabledChannel also checks the login mode.
     */
    public boolean hasChannel() {
        return mChannel != null;
    }

    public boolean hasEnabledChannel() {
        return mChannel != null && mInitInfo != null && mInitInfo.isChannelLoginMode();
    }

    public SdkConfig getConfig() {
        return mConfig;
    }

    public InitInfo getInitInfo() {
        return mInitInfo;
    }

    public User getUser() {
        // Never returns null: with nobody logged in, a fresh empty User is returned each time.
        return mUser != null ? mUser : new User();
    }

    public SelfImpl getSelf() {
        return mSelf;
    }

    /**
     * Keeps its own weak reference to the init activity, separate from the one login saves, so it
     * does not keep that activity alive.
     */
    private class InitRequestListener extends RequestListener<Object> {

        private final WeakReference<Activity> mActivityRef;

        public InitRequestListener(Activity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(Object response) {
            Result result = (Result) response;

            InitInfo info = (InitInfo) result.getData();
            if (info == null) {
                String msg = result.getMsg();
                // The hint about game parameters goes only into the log; the toast shows the
                // server's message unchanged.
                if ("操作失败".equals(msg)) {
                    msg += "，请检查游戏参数";
                }
                Log.e(TAG, "初始化失败：" + msg);
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    Toast.makeText(activity, "初始化失败：" + result.getMsg(), Toast.LENGTH_SHORT).show();
                }
                mSdkListener.onInitResult(false);
                return;
            }

            // Both the flag and mInitInfo are set before checkAndInitChannel, since the routing it
            // calls reads mInitInfo.
            mIsInitRequestSuccess = true;

            mInitInfo = info;

            checkAndInitChannel(mActivityRef.get());
        }

        @Override
        public void onFailed(VolleyError error) {
            // The error's class name is shown with its message, because a Volley error's message
            // alone can be empty or null.
            String errorType = error.getClass().getSimpleName(),
                    errorMessage = error.getMessage();

            Log.d(TAG, "初始化失败：" + errorType + " - " + errorMessage);

            Activity activity = mActivityRef.get();
            if (activity != null) {
                Toast.makeText(activity, "初始化失败：" + errorType + " - " + errorMessage, Toast.LENGTH_SHORT).show();
            }

            mSdkListener.onInitResult(false);
        }
    }

}
