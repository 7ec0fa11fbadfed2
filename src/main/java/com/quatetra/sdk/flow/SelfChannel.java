/*
 * Implements the SDK's own login channel. Host calls such as init, login, pay and uploadRole start
 * FlowController flows or send network requests, and flow outcomes come back through sdkCallback,
 * which updates channel state before forwarding to the host ChannelCallback. State shared across
 * these paths includes loggedIn, lastRole, the throttling fields, and two timers: the login
 * checker and the red-dot checker. resetState clears all of this state. init must run before
 * anything else, because it stores the callback that sdkCallback and pay forward to. After a
 * successful login the floating ball is attached on each onResume and detached on each onPause.
 */
package com.quatetra.sdk.flow;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.QiyuRole;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.internal.ChannelCallback;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.self.ui.singlesign.SingleSignDialog;
import com.quatetra.sdk.floating.FloatingBallView;
import com.quatetra.sdk.floating.FloatingViewHelper;
import com.quatetra.sdk.floating.ViewAddTask;
import com.quatetra.sdk.impl.QiyuSdkImpl2;
import com.quatetra.sdk.internal.data.InitInfo;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.FlowManager;
import com.quatetra.sdk.self.SelfData;
import com.quatetra.sdk.self.SelfImpl;
import com.quatetra.sdk.self.data.GiftOverview;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SelfChannel extends Channel {
    /**
     * Static, so every SelfChannel instance shares one SelfData holding the cached UserInfo;
     * resetState nulls that user info.
     */
    public static final SelfData sharedState = new SelfData();
    public final SdkConfig config;
    /**
     * Owns the periodic login-check Timer; startLoginCheck creates it and resetState cancels it.
     */
    public final LoginChecker loginChecker = new LoginChecker();
    /**
     * Assigned in init; sdkCallback and the pay listener dereference it, so init must come first.
     */
    public ChannelCallback callback;
    /**
     * A private copy of the last uploaded role, filled through set(); it is used to skip unchanged
     * uploads and to supply the server and role ids for gift requests.
     */
    public QiyuRole lastRole;
    public FloatingBallView floatingView;
    public FloatingViewHelper windowFloatingView;
    public StrategyRedDot strategyRedDot;
    /**
     * Set by loginSuccess and cleared by resetState; onResume re-adds the floating ball only while
     * this is true.
     */
    public boolean loggedIn;
    /**
     * Time in milliseconds of the last role upload that was sent or scheduled, used by the 10 s
     * level-up throttle; null until the first upload.
     */
    public Long lastUploadTime;
    /**
     * Non-null while a delayed level-up submit is posted and waiting; later level-ups overwrite it
     * so the delayed run sends the newest one.
     */
    public QiyuRole pendingRole;
    public SingleSignDialog singleSignDialog;
    public int unreceivedGiftCount = 0;
    /**
     * Listener handed to flows; each event forwards to the host callback, and some first change
     * channel state.
     */
    public final ChannelListener sdkCallback = new ChannelListener() {
        @Override
        public void exit() {
            // The host is notified before the process is killed, since nothing runs after
            // killProcess.
            callback.exit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Only one timer exists at a time: further calls are ignored while checker.timer is set,
        // until resetState cancels and nulls it. Example: with waitMillis 60000 the first check
        // runs 60 s after the call and then every 60 s.
        public void startLoginCheck(User user) {
            LoginChecker checker = loginChecker;
            // initInfo on the SDK singleton is dereferenced here, so it must already be loaded.
            long waitMillis = QiyuSdkImpl2.SingletonHolder.instance.initInfo.getWaitMillis();
            if (checker.timer == null) {
                LoginCheckTask task = new LoginCheckTask(checker, user);
                checker.timer = new Timer();
                checker.timer.scheduleAtFixedRate(task, waitMillis, waitMillis);
            }
        }

        @Override
        public void initFailed() {
            callback.initFailed();
        }

        @Override
        public void initSuccess() {
            callback.initSuccess();
        }

        @Override
        public void loginSuccess(Object o) {
            // Payloads that are not a User are dropped entirely: the host gets no callback and no
            // floating ball appears.
            if (!(o instanceof User)) return;
            User user = (User) o;
            callback.loginSuccess(user);

            // The flag is set before adding the ball so later onResume calls keep re-adding it.
            loggedIn = true;
            addFloatingView();

            CommonRequests.notice(user, new RequestListener() {
                @Override
                public void onSuccess(Object o) {
                    List<Notice> data = (List<Notice>) ((Result) o).getData();
                    if (data != null) {
                        // The loop stops at the first unread notice, so the notice flow starts at
                        // most once per login however many are unread.
                        for (Notice notice : data) {
                            // The flow is started once when any notice is unread.
                            if (!notice.isRead()) {
                                Activity activity = activityOf(SelfChannel.this);
                                FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_NOTICE, null);
                                break;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void logout() {
            // State is reset before the host hears of the logout; unlike the channel's own
            // logout(), the stored token in QiyuPrefs is not cleared here.
            resetState();
            callback.logout();
        }

        @Override
        public void payCancel() {
            callback.payCancel();
        }

        @Override
        public void payFailed(String msg) {
            callback.payFailed(msg);
        }

        @Override
        public void paySuccess() {
            callback.paySuccess();
        }
    };

    /**
     * The config chooses whether the floating ball lives in its own WindowManager window or inside
     * the activity's content view.
     */
    public SelfChannel(SdkConfig config) {
        this.config = config;
    }

    /**
     * This and the next four static helpers all return getActivity(); inner classes use them to
     * fetch the current activity at call time.
     */
    public static Activity activityOf(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityOfFloating(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityOfCallback(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityFor(SelfChannel channel) {
        return channel.getActivity();
    }

    public static Activity activityOfChannel(SelfChannel channel) {
        return channel.getActivity();
    }

    /**
     * Does nothing in channel login mode, or without both a last uploaded role and a logged-in
     * user. resetUnreceivedCount zeroes unreceivedGiftCount before the request. showResult is only
     * passed on to the listener.
     */
    public static void requestGiftOverview(SelfChannel channel, boolean showResult, boolean resetUnreceivedCount) {
        QiyuSdkImpl2 impl = QiyuSdkImpl2.SingletonHolder.instance;
        InitInfo initInfo = impl.initInfo;
        // Channel login mode needs both a custom channel and loaded init info that reports that
        // mode; if initInfo is null the request goes ahead.
        boolean channelLoginMode = impl.customChannel != null && initInfo != null && initInfo.isChannelLoginMode();
        if (channelLoginMode) {
            return;
        }
        User user = QiyuSdkImpl2.SingletonHolder.instance.getUser();
        if (channel.lastRole == null || user == null) {
            return;
        }
        if (resetUnreceivedCount) {
            channel.unreceivedGiftCount = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("cp_server_id", channel.lastRole.getServerId());
        params.put("cp_role_id", channel.lastRole.getRoleId());
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", String.valueOf(user.getToken()));
        // The shared SDK parameters are added after the request-specific ones.
        ParamsUtils.addCommonParams(params);

        String url = "https://sdk-game-android.gamevendor.example/v1/game/game_gift/giftInit";

        // The response is parsed as a Result wrapping a GiftOverview; GiftOverviewListener gets
        // the channel and the showResult flag.
        MyVolley.newGsonRequest(Result.class, GiftOverview.class)
                .method(Request.Method.POST)
                .url(url)
                .params(params)
                .setListener(new GiftOverviewListener(channel, showResult))
                .request();
    }

    /**
     * Clears everything tied to a logged-in session. It is called from sdkCallback.logout and from
     * logout(), and repeated calls are harmless because each step checks or overwrites.
     */
    public final void resetState() {
        loggedIn = false;
        removeFloatingView();
        sharedState.setUserInfo(null);

        LoginChecker checker = loginChecker;
        Timer timer = checker.timer;
        // A cancelled java.util.Timer cannot be scheduled again, so the field is nulled to let
        // startLoginCheck build a fresh one.
        if (timer != null) {
            timer.cancel();
            checker.timer = null;
        }
        lastRole = null;
        unreceivedGiftCount = 0;
    }

    @Override
    public void init(final Activity activity, ChannelCallback callback) {
        super.init(activity, callback);
        // The base class receives the callback too, but this field is what the rest of this class
        // forwards to.
        this.callback = callback;

        PermissionUtils.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionUtils.isGranted(activity, Manifest.permission.READ_PHONE_STATE);

        // The init flow starts right away with no order payload.
        FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_INIT, null);
    }

    @Override
    public void login(final Activity activity) {
        super.login(activity);
        boolean policyAccepted = QiyuPrefs.isPolicyAccepted(activity);
        // Without the accepted policy, login only logs an error; the exception is passed for its
        // stack trace, and no host callback fires.
        if (!policyAccepted) {
            Log.e("SelfImpl", "\u7528\u6237\u534f\u8bae\u672a\u63a5\u53d7\uff0c\u65e0\u6cd5\u767b\u5f55", new IllegalStateException());
            return;
        }

        // If the single sign-on dialog is still open, login waits for it to close.
        // setOnDismissListener replaces any earlier listener, so repeated calls start the flow
        // only once.
        if (singleSignDialog != null && singleSignDialog.isShowing()) {
            singleSignDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_LOGIN, null);
                }
            });
        } else {
            FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_LOGIN, null);
        }
    }

    @Override
    public void logout() {
        super.logout();
        Activity activity = getActivity();
        if (activity != null) {
            QiyuPrefs.setLoggedInToken(activity, null);
        }
        resetState();
    }

    @Override
    public void pay(final Activity activity, QiyuOrder order) {
        super.pay(activity, order);
        QiyuSdkImpl2 impl = QiyuSdkImpl2.SingletonHolder.instance;
        Map<String, String> params = ParamsUtils.genPayParams(impl.config, impl.getUser(), order);

        String url = "https://sdk-pay-android.gamevendor.example/v1/order/game_recharge_info/gameCreateOrder";

        MyVolley.newGsonRequest(Result.class, OrderInfo.class)
                .method(Request.Method.POST)
                .url(url)
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onFailed(VolleyError e) {
                        // A network failure is reported with an empty message.
                        callback.payFailed("");
                    }

                    @Override
                    public void onSuccess(Object o) {
                        Result result = (Result) o;
                        OrderInfo data = (OrderInfo) result.getData();
                        if (data == null) {
                            // A reply without order data passes the server's message to the host.
                            callback.payFailed(result.getMsg());
                            return;
                        }
                        FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_PAY, data);
                    }
                })
                .request();
    }

    @Override
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        // Only the SDK's own permission request code triggers a re-check of the same two
        // permissions checked in init.
        if (requestCode == SelfImpl.CODE_REQUEST_PERMISSIONS) {
            PermissionUtils.isGranted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            PermissionUtils.isGranted(activity, Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void uploadRole(final Activity activity, final QiyuRole role) {
        super.uploadRole(activity, role);
        // lastRole is a separate copy, so changing the caller's role object afterwards does not
        // affect this comparison.
        if (role.equals(lastRole)) {
            Log.d("SelfImpl", "uploadRole: \u89d2\u8272\u4fe1\u606f\u65e0\u53d8\u5316");
            return;
        }
        Log.d("SelfImpl", "uploadRole: type=" + role.getUploadTypeString());
        // lastRole is allocated once and then overwritten through set() rather than keeping the
        // caller's reference.
        if (lastRole == null) {
            lastRole = new QiyuRole();
        }
        lastRole.set(role);

        final long now = System.currentTimeMillis();
        // Only TYPE_LEVEL_UP is throttled: within 10 s of the last upload it is deferred. Every
        // other type is sent at once and restarts the 10 s window.
        if (role.getUploadType() == QiyuRole.TYPE_LEVEL_UP) {
            // Example: last upload at 100000 and a level-up at 104000 gives delay 6000;
            // lastUploadTime becomes 110000 and the send runs at 110000. A second level-up at
            // 106000 gives a negative difference, still at most 10000, so it only replaces
            // pendingRole. A level-up at 115000 is deferred by 5000.
            if (lastUploadTime != null && now - lastUploadTime <= 10 * 1000L) {
                long delay;
                if (pendingRole == null) {
                    delay = 10 * 1000L - (now - lastUploadTime);
                    // 使得下次提交的间隔加10000ms
                    lastUploadTime += 10 * 1000L;

                    // Posted on the calling activity's decor view, so the delayed submit runs on
                    // the main thread.
                    activity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // pendingRole is read when the Runnable runs, not when it was posted,
                            // so the newest deferred role is the one sent.
                            submitRole(pendingRole);
                            pendingRole = null;
                        }
                    }, delay);
                    Log.d("SelfImpl", "uploadRole: \u5ef6\u8fdf" + ((int) (delay / 1000L)) + "\u79d2");
                }
                // Set whether or not this call posted the Runnable, so the latest level-up always
                // wins.
                pendingRole = role;
                return;
            }
        }

        // Non-level-up uploads, and level-ups outside the window, are sent at once and start a new
        // 10 s window from now.
        lastUploadTime = now;
        submitRole(role);
    }

    /**
     * Builds and sends a signed role submission. A logged-in user is required, since getUser()'s
     * result is dereferenced.
     */
    public final void submitRole(QiyuRole role) {
        QiyuSdkImpl2 impl = QiyuSdkImpl2.SingletonHolder.instance;
        User user = impl.getUser();
        HashMap<String, String> params = new HashMap<>();
        params.put("cp_server_id", role.getServerId());
        params.put("cp_server_name", role.getServerName());
        params.put("cp_role_id", role.getRoleId());
        params.put("cp_role_name", role.getRoleName());
        params.put("cp_role_level", role.getRoleLevel());
        params.put("cp_role_balance", role.getRoleBalance());
        params.put("cp_role_vip", role.getRoleVip());
        params.put("cp_role_party", role.getRoleParty());
        params.put("reincarnation", role.getReincarnation());
        params.put("fighting_capacity", role.getFightingCapacity());
        params.put("profession", role.getProfession());
        params.put("sex", role.getSex());

        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", String.valueOf(user.getToken()));
        params.put("app_id", QiyuSdkImpl2.SingletonHolder.instance.config.getAppId());
        // submit_time is in seconds, not milliseconds.
        params.put("submit_time", String.valueOf(System.currentTimeMillis() / 1000L));
        // The signature covers only the values present at this point, using the server key; the
        // common params added after it are not signed.
        String sign = ParamsUtils.genQyhjSignByValues(params, QiyuSdkImpl2.SingletonHolder.instance.config.getServerKey());
        params.put("qyhj_sign", sign);
        ParamsUtils.addCommonParams(params);

        String url = "https://sdk-game-android.gamevendor.example/v1/game/game_user_role/roleSubmit";

        // No data payload is expected; RoleSubmitListener only logs the reply.
        MyVolley.newGsonRequest(Result.class, Void.class)
                .method(Request.Method.POST)
                .url(url)
                .params(params)
                .setListener(new RoleSubmitListener(role))
                .request();
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        if (loggedIn) {
            addFloatingView();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Runs even when logged out; removeFloatingView returns early if no ball exists.
        removeFloatingView();
    }

    @Override
    public String getSymbol() {
        return "qyhj";
    }

    @Override
    public String getSplashLayout() {
        return "qy2_layout_splash";
    }

    public SelfData getSharedState() {
        return sharedState;
    }

    public ChannelListener getSdkCallback() {
        return sdkCallback;
    }

    /**
     * Creates the floating ball once per channel and attaches it to the current activity, either
     * as a WindowManager window or inside the content view, then starts the red-dot timer.
     */
    public final void addFloatingView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The ball is reused across activities, so the click handler looks up the current activity
        // at click time instead of capturing this one.
        if (floatingView == null) {
            floatingView = new FloatingBallView(activity);
            floatingView.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View view) {
                    Activity activity = activityOfFloating(SelfChannel.this);
                    FlowController.InstanceHolder.instance.startFlowWithOrder(activity, FlowManager.FLOW_FLOATING_VIEW_CONTENT, null);
                }
            });
            // Hidden until the first post runs so it is not seen at its default spot.
            floatingView.setVisibility(View.INVISIBLE);
            // Once laid out, place the ball at the middle of the left edge (portrait) or of the top edge (landscape)
            floatingView.post(new Runnable() {
                @Override
                public void run() {
                    floatingView.setVisibility(View.VISIBLE);
                    int orientation = activity.getResources().getConfiguration().orientation;
                    boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
                    int uiWidth = activity.getWindow().getDecorView().getWidth();
                    int uiHeight = activity.getWindow().getDecorView().getHeight();
                    // Example: a portrait decor of 1080x2340 gives (0, 1170); a landscape decor of
                    // 2340x1080 gives (1170, 0).
                    int x = portrait ? 0 : uiWidth / 2;
                    int y = portrait ? uiHeight / 2 : 0;
                    floatingView.getViewPropertyListener().setPosition(x, y);
                }
            });
            // The red-dot controller is bound to this ball and created together with it.
            strategyRedDot = new StrategyRedDot(floatingView);
        }

        // The window helper is created lazily and only in WindowManager mode.
        if (windowFloatingView == null && config.isUseWindowManagerFloatingView()) {
            windowFloatingView = new FloatingViewHelper(activity, floatingView);
        }
        Log.d("SelfImpl", "addFloatingView: " + activity);
        if (config.isUseWindowManagerFloatingView()) {
            FloatingViewHelper helper = windowFloatingView;
            String label = activity.toString();
            // The activity's toString serves as an identity. Calls for the same activity change
            // nothing in window mode; removeFloatingView nulls the label so the next add
            // re-attaches.
            if (!label.equals(helper.label)) {
                helper.label = label;
                // The container is detached from the previous activity's window manager before
                // switching to the new one.
                if (helper.windowManager != null && helper.container.isAttachedToWindow()) {
                    helper.windowManager.removeViewImmediate(helper.container);
                }
                helper.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                int x = 0;
                int y = 0;
                // The ball keeps its previous x/y when moving to a new activity.
                if (helper.layoutParams != null) {
                    x = helper.layoutParams.x;
                    y = helper.layoutParams.y;
                }
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                helper.layoutParams = layoutParams;
                layoutParams.x = x;
                layoutParams.y = y;
                layoutParams.width = helper.viewSize[0];
                layoutParams.height = helper.viewSize[1];
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.gravity = Gravity.TOP | Gravity.START;
                // Touches outside the ball reach the window beneath it, and the ball's window
                // never takes input focus away from the activity.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                // On API 28 and later the window may extend into a display cutout on the short
                // edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                View decorView = activity.getWindow().getDecorView();
                // The actual addView is done later by ViewAddTask, posted on the decor view.
                decorView.post(new ViewAddTask(helper, decorView));
            }
        } else {
            // A View can have only one parent, so it is detached before being added again.
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            if (parent != null) {
                parent.removeView(floatingView);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            floatingView.setLayoutParams(params);

            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            // The target container is found by position: the second child of the decor's first
            // child.
            ViewGroup content = (ViewGroup) decor.getChildAt(0);
            ViewGroup location = (ViewGroup) content.getChildAt(1);
            location.addView(floatingView);
        }

        // The red dot starts hidden on every add; the check task decides whether to show it.
        floatingView.setRedDotVisible(false);
        StrategyRedDot redDot = strategyRedDot;
        User user = QiyuSdkImpl2.SingletonHolder.instance.getUser();
        UserInfo userInfo = sharedState.getUserInfo();
        // Without both a user and cached UserInfo, neither the red-dot flags nor the timer are
        // set.
        if (user == null || userInfo == null) {
            return;
        }

        redDot.phoneBound = TextUtils.isNotEmpty(userInfo.getPhone());
        redDot.passwordSet = userInfo.isSetPassword();
        // The first check runs immediately (delay 0) and then every waitMillis. Because
        // removeFloatingView cancels the timer, each pause/resume cycle starts a new one with an
        // immediate check.
        if (redDot.timer == null) {
            RedDotCheckTask task = new RedDotCheckTask(redDot, user);
            long waitMillis = QiyuSdkImpl2.SingletonHolder.instance.initInfo.getWaitMillis();
            redDot.timer = new Timer();
            redDot.timer.scheduleAtFixedRate(task, 0L, waitMillis);
        }
    }

    /**
     * Detaches the ball and stops the red-dot timer; it does nothing when there is no activity or
     * no ball.
     */
    public final void removeFloatingView() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (floatingView == null) {
            return;
        }
        Log.d("SelfImpl", "removeFloatingView: " + activity);
        if (config.isUseWindowManagerFloatingView()) {
            FloatingViewHelper helper = windowFloatingView;
            // The label is cleared only when the container was really attached, which forces the
            // next add to re-attach it.
            if (helper.windowManager != null && helper.container.isAttachedToWindow()) {
                helper.label = null;
                helper.windowManager.removeView(helper.container);
            }
        } else {
            ViewGroup parent = (ViewGroup) floatingView.getParent();
            if (parent != null) {
                parent.removeView(floatingView);
            }
        }
        // strategyRedDot is non-null here because it is created together with floatingView.
        StrategyRedDot redDot = strategyRedDot;
        Timer timer = redDot.timer;
        if (timer != null) {
            timer.cancel();
            redDot.timer = null;
        }
    }

    /**
     * Adds startLoginCheck to the host callback contract so flows can start the periodic session
     * check.
     */
    public interface ChannelListener extends ChannelCallback {
        void startLoginCheck(User user);
    }

    /**
     * Inner class, so its listener can reach the channel's dialog, callbacks and logout.
     */
    public class LoginChecker {
        public final RequestListener<Object> checkListener = new RequestListener<Object>() {
            @Override
            public void onSuccess(Object o) {
                Result result = (Result) o;
                Integer code = result.getCode();
                // 200 means the session is still valid; any other code is treated as a forced
                // sign-out.
                if (code == 200) {
                    return;
                }

                FlowController controller = FlowController.InstanceHolder.instance;
                DialogFragment currentDialog = controller.currentDialog;
                if (currentDialog != null) {
                    // dismissAllowingStateLoss avoids the exception dismiss() throws after the
                    // activity has saved its state. All SDK dialogs are closed before the single
                    // sign-on dialog is shown.
                    currentDialog.dismissAllowingStateLoss();
                }
                // Every dialog left on the controller's stack is dismissed, leaving the stack
                // empty and currentDialog null.
                while (!controller.dialogStack.empty()) {
                    DialogFragment dialog = controller.dialogStack.pop();
                    dialog.dismissAllowingStateLoss();
                }
                controller.currentDialog = null;

                Activity activity = activityOfCallback(SelfChannel.this);
                if (activity != null) {
                    // The stored token is cleared first so the next launch does not reuse it.
                    QiyuPrefs.setLoggedInToken(activity, null);
                    if (singleSignDialog == null || singleSignDialog.getOwnerActivity() != activity) {
                        // Built again for each new activity, so it is never shown on a destroyed
                        // one's window.
                        singleSignDialog = new SingleSignDialog(activity);
                        singleSignDialog.setOwnerActivity(activity);
                    }
                    singleSignDialog.show();
                }
                // sdkCallback.logout resets state and tells the host; logout() then runs the base
                // logout, clears the token again and resets once more, which also cancels this
                // checker's timer.
                sdkCallback.logout();
                logout();
            }
        };
        public Timer timer;

        public LoginChecker() {
        }
    }

    /**
     * Only logs the reply; code 429 is logged as an error, and everything else logs the server
     * message.
     */
    public class RoleSubmitListener<T> extends RequestListener<T> {
        private final QiyuRole role;

        public RoleSubmitListener(QiyuRole role) {
            this.role = role;
        }

        @Override
        public void onSuccess(T result) {
            Result r = (Result) result;
            Integer code = r.getCode();
            if (code == 429) {
                Log.e("SelfImpl", "提交角色信息: 访问太频繁");
            } else {
                Log.d("SelfImpl", "提交角色信息: " + r.getMsg());
            }
        }
    }
}
