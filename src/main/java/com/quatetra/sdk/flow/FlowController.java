/*
 * Runs the SDK's dialog-driven flows (init with policy and permissions, version update, login,
 * floating-view content, notice, pay) through a single controller held in InstanceHolder.
 * startFlowWithOrder keeps the activity through a weak reference. For each flow type it builds a
 * listener, stores it in listeners under its interface type (where BaseDialog3.getCached reads
 * it), and shows a dialog through showDialogFragment. That method tracks one currentDialog, and on
 * request it pushes the previous dialog onto dialogStack and hides it; dismissCurrent closes the
 * current dialog and shows the top of the stack again. Listener callbacks chain the next step and
 * end by reporting to the channel callback.
 */
package com.quatetra.sdk.flow;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.self.ui.policysimple.PolicySimpleDialogFragment;
import com.quatetra.sdk.self.ui.realnameauth.RealNameAuthDialogFragment;
import com.quatetra.sdk.bindphone.BindPhoneFragment;
import com.quatetra.sdk.policy.PolicyFragment;
import com.quatetra.sdk.pay.PayFragment;
import com.quatetra.sdk.impl.QiyuSdkImpl2;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.autologin.AutoLoginFragment;
import com.quatetra.sdk.self.ui.retrievepassword.RetrievePasswordDialogFragment;
import com.quatetra.sdk.self.ui.floatingviewcontent.FvContentDialogFragment;
import com.quatetra.sdk.self.ui.register.RegisterDialogFragment;
import com.quatetra.sdk.self.ui.permission.SinglePermissionDialogFragment;
import com.quatetra.sdk.self.ui.customerservice.CustomerServiceDialogFragment;
import com.quatetra.sdk.self.ui.login.LoginDialogFragment;
import com.quatetra.sdk.self.ui.notice.NoticeDialogFragment;
import com.quatetra.sdk.self.ui.update.UpdateDialogFragment;
import com.quatetra.sdk.self.FlowManager;
import com.quatetra.sdk.self.SelfData;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

public class FlowController {

    /**
     * Reads the self channel's shared state and SDK callback once. InstanceHolder builds the
     * controller on first access to its instance, so QiyuSdkImpl2 must already provide its self
     * channel at that point.
     */
    public FlowController() {
        var channel = QiyuSdkImpl2.getInstance().getSelfChannel();
        userRepo = channel.getSharedState();
        callback = channel.getSdkCallback();
    }

    // =================================================================================================================

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final SelfData userRepo;
    public final SelfChannel.ChannelListener callback;

    /**
     * Holds one listener per interface type. Each put replaces the earlier entry for that type, so
     * a dialog only ever sees the listener of the most recent step that registered one.
     */
    public final Map<Class<?>, Object> listeners = new ArrayMap<>();

    /**
     * activityRef is set only in startFlowWithOrder, so a flow has to start before this is called.
     * Once the activity is collected or destroyed, every later step that needs it throws
     * IllegalStateException.
     */
    public Activity getActivity() {
        var activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            throw new IllegalStateException("Activity has been destroyed! Activity: " + activityName);

        return activity;
    }

    /**
     * Holds the dialogs hidden by keepPrevious, newest on top. currentDialog is the visible dialog
     * and is not on the stack.
     */
    public final Stack<DialogFragment> dialogStack = new Stack<>();
    public DialogFragment currentDialog;
    public WeakReference<Activity> activityRef;
    public String activityName;

    // =================================================================================================================

    public void startFlow(Activity activity, int type) {
        startFlowWithOrder(activity, type, null);
    }

    /**
     * A null activity is ignored. Every call replaces the stored activity, and an unhandled type
     * only does that. FLOW_INIT leads into FLOW_UPDATE, and FLOW_PAY needs a non-null info.
     */
    public final void startFlowWithOrder(Activity activity, int type, OrderInfo info) {
        // Returns before the stored activity is touched, so a null call keeps the previous
        // activity.
        if (activity == null) return;

        activityRef = new WeakReference<>(activity);
        activityName = activity.getClass().getCanonicalName();

        switch (type) {
            case FlowManager.FLOW_INIT -> {
                var permissionFlow = new PermissionFlow(getActivity());
                // When permissions finish, the policy or permission dialog still showing is closed
                // and the update check starts with the same activity.
                permissionFlow.finishCallback = new BaseFlow.FinishCallback() {
                    @Override
                    public void OnFinish() {
                        dismissCurrent(FlowController.this);
                        FlowController.this.startFlow(activity, FlowManager.FLOW_UPDATE);
                    }
                };
                permissionFlow.showPolicy(1);
            }

            case FlowManager.FLOW_UPDATE -> {
                var versionCheckFlow = new VersionCheckFlow(getActivity());
                versionCheckFlow.finishCallback = new BaseFlow.FinishCallback() {
                    @Override
                    public void OnFinish() {
                        dismissCurrent(FlowController.this);
                        callback.initSuccess();
                    }
                };

                var initInfo = QiyuSdkImpl2.SingletonHolder.instance.initInfo;
                VersionInfo versionInfo = initInfo.getVersionInfo();
                // Without version info the update step finishes at once: dismissCurrent closes
                // whatever is current, and initSuccess is reported.
                if (versionInfo == null) {
                    versionCheckFlow.finishCallback.OnFinish();
                } else {
                    var updateCallback = new VersionUpdateHandler(versionCheckFlow, versionInfo);
                    // Registered before the dialog is shown, because the dialog looks its listener
                    // up by this interface type.
                    listeners.put(UpdateDialogFragment.Listener.class, updateCallback);

                    var dialog = new UpdateDialogFragment();
                    var bundle = new Bundle();
                    bundle.putParcelable("version_info", versionInfo);
                    dialog.setArguments(bundle);
                    showDialog(FlowController.this, dialog);
                }
            }

            case FlowManager.FLOW_LOGIN -> {
                var loginFlow = new LoginFlow(getActivity());
                loginFlow.loginCallback = new BaseFlow.LoginCallback() {};

                var username = QiyuPrefs.getLoggedInUsername(getActivity());
                var token = QiyuPrefs.getLoggedInToken(getActivity());
                // Auto-login runs only when both values are non-empty. For example, username "a"
                // with token "" leads to the manual login dialog.
                if (username != null && !username.isEmpty() && token != null && !token.isEmpty()) {
                    var autoLoginCallback = new UserLoginHandler(loginFlow);
                    listeners.put(AutoLoginFragment.AutoLoginCallback.class, autoLoginCallback);

                    var dialog = new AutoLoginFragment();
                    var bundle = new Bundle();
                    bundle.putString("username", username);
                    bundle.putString("token", token);
                    dialog.setArguments(bundle);
                    showDialog(FlowController.this, dialog);
                } else {
                    loginFlow.showLoginDialog();
                }
            }

            case FlowManager.FLOW_FLOATING_VIEW_CONTENT -> {
                // Each of the three callbacks starts with dismissCurrent, so the content dialog is
                // the one that closes.
                var listener = new FvContentDialogFragment.Listener() {

                    @Override
                    public void onShowNotice() {
                        var user = QiyuSdkImpl2.SingletonHolder.instance.getUser();
                        var noticeListener = new NoticeDialogFragment.Listener() {
                            @Override
                            public void onClose() {
                                dismissCurrent(FlowController.this);
                            }
                        };
                        // Shown without keepPrevious, so the content dialog is dismissed on the
                        // next main-loop turn. When the notice closes, dismissCurrent restores
                        // only what was already on the stack, or leaves no current dialog.
                        listeners.put(NoticeDialogFragment.Listener.class, noticeListener);

                        var dialog = new NoticeDialogFragment();
                        var bundle = new Bundle();
                        bundle.putParcelable("user", user);
                        dialog.setArguments(bundle);
                        showDialog(FlowController.this, dialog);
                    }

                    @Override
                    public void onLogout() {
                        dismissCurrent(FlowController.this);

                        // Clearing the token makes the next FLOW_LOGIN take the manual login path,
                        // because the token check then fails.
                        QiyuPrefs.setLoggedInTokenSync(getActivity(), null);
                        callback.logout();
                    }

                    @Override
                    public void onClose() {
                        dismissCurrent(FlowController.this);

                        // The self channel is the one the SDK instance holds.
                        var sdk = QiyuSdkImpl2.getInstance();
                        SelfChannel.requestGiftOverview(sdk.getSelfChannel(), false, false);

                        var redDot = sdk.getSelfChannel().strategyRedDot;
                        // The strategy red dot may be absent; strategies are fetched only when it
                        // exists.
                        if (redDot != null) {
                            var user = QiyuSdkImpl2.SingletonHolder.instance.getUser();
                            redDot.fetchStrategies(user);
                        }
                    }
                };
                listeners.put(FvContentDialogFragment.Listener.class, listener);

                showDialogFragment(new FvContentDialogFragment(), false, false);
            }

            case FlowManager.FLOW_NOTICE -> {
                var noticeListener = new NoticeDialogFragment.Listener() {
                    @Override
                    public void onClose() {
                        dismissCurrent(FlowController.this);
                    }
                };
                listeners.put(NoticeDialogFragment.Listener.class, noticeListener);

                var user = QiyuSdkImpl2.SingletonHolder.instance.getUser();
                var dialog = new NoticeDialogFragment();
                var bundle = new Bundle();
                bundle.putParcelable("user", user);
                dialog.setArguments(bundle);
                // Shown like the other flows without keepPrevious, so any dialog that was current
                // is dismissed.
                showDialogFragment(dialog, false, false);
            }

            case FlowManager.FLOW_PAY -> {
                // Checked before anything is registered or shown, so a bad call leaves listeners
                // and dialogs as they were.
                if (info == null) {
                    throw new IllegalArgumentException("Please use 'startFlowForPay()' to display pay view, and parameter 'orderInfo' cannot be null.");
                }
                // The result callbacks only report to the channel callback. The pay dialog is
                // closed only through onClose.
                var payCallback = new PayFragment.PayCallback() {

                    @Override
                    public void onPayResult(String message) {
                        callback.paySuccess();
                    }

                    @Override
                    public void onPayError(String error) {
                        callback.payFailed(error);
                    }

                    @Override
                    public void onPayCancel(String message) {
                        callback.payCancel();
                    }

                    @Override
                    public void onClose() {
                        dismissCurrent(FlowController.this);
                    }
                };
                listeners.put(PayFragment.PayCallback.class, payCallback);

                var orderId = info.getOrderId();
                var isGs = info.isGs();
                var dialog = new PayFragment();
                var bundle = new Bundle();
                bundle.putString("order_id", orderId);
                bundle.putBoolean("is_gs", isGs);
                dialog.setArguments(bundle);
                showDialogFragment(dialog, false, false);
            }
        }
    }

    /**
     * Carries only the finish callback that the update dialog's handler ends with.
     */
    public class VersionCheckFlow extends BaseFlow {

        public FinishCallback finishCallback;

        public VersionCheckFlow(Context context) {
            super(context);
        }
    }

    public class PermissionFlow extends BaseFlow {

        public final String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        };

        public PermissionFlow(Context context) {
            super(context);
        }

        public FinishCallback finishCallback;

        /**
         * Before acceptance, the policy dialog appears twice: type 1, then type 2 once type 1
         * completes. Only completing type 2 stores acceptance, so leaving after the first pass
         * shows both again next time. With replace true, each policy dialog dismisses the dialog
         * before it after 500 ms.
         */
        public final void showPolicy(int type) {
            if (QiyuPrefs.isPolicyAccepted(context)) {
                requestPermissionsIfNeeded();
            } else {
                var listener = new PolicyFragment.Listener() {
                    @Override
                    public void onPolicyComplete() {
                        if (type == 1) {
                            // 第一次看完政策
                            showPolicy(2);
                        } else {
                            // 第二次看完，记录阅读过了隐私政策。对于已经同意的用户，以后不弹出《政策更新》
                            QiyuPrefs.setPolicyAccepted(context, true);

                            requestPermissionsIfNeeded();
                        }
                    }
                };
                // The type 2 call registers a new listener over the type 1 one, and the captured
                // type decides which branch runs.
                listeners.put(PolicyFragment.Listener.class, listener);

                var dialog = new PolicyFragment();
                var bundle = new Bundle();
                bundle.putInt("type", type);
                bundle.putBoolean("forced_reading", true);
                dialog.setArguments(bundle);
                showDialogFragment(dialog, true, false);
            }
        }

        public final void requestPermissionsIfNeeded() {
            long requestTime = QiyuPrefs.getPermissionRequestTime(context);
            long currentTime = System.currentTimeMillis();

            // 8 * 3600 * 1000 = 28,800,000 ms, which is eight hours, and the L suffix keeps the
            // product long. A request nine hours ago gives 32,400,000 > 28,800,000, so asking is
            // allowed. A clock set backwards gives a negative difference, which blocks asking.
            boolean canRequestPermission = (currentTime - requestTime) > (8 * 3600 * 1000L); // 距离上次询问超过8个小时
            Log.d("Quatetra", "canRequestPermission=" + canRequestPermission);
            if (canRequestPermission && !PermissionUtils.isGranted(context, permissions)) {
                // The time is saved before any dialog appears, so another init within eight hours
                // goes straight to finishCallback even if the user closed the permission dialogs
                // unanswered.
                QiyuPrefs.setPermissionRequestTime(context, currentTime);

                checkPermissions(permissions, 0);
            } else {
                finishCallback.OnFinish();
            }
        }

        /**
         * Walks perms one index at a time and shows a dialog only for permissions not granted.
         * Past the end, finishCallback runs once. Each step replaces the previous
         * SinglePermissionDialogFragment listener.
         */
        public final void checkPermissions(String[] perms, int index) {
            // Granted permissions are skipped by direct recursion, and denied ones wait for the
            // dialog's onResult. For example, with two permissions where only the second is
            // missing, index 0 skips to 1, the dialog's result moves to 2, and finishCallback
            // runs.
            if (index >= perms.length) {
                finishCallback.OnFinish();
                return;
            }

            if (PermissionUtils.isGranted(context, perms[index])) {
                checkPermissions(perms, index + 1);
            } else {
                var listener = new SinglePermissionDialogFragment.Listener() {
                    @Override
                    public void onResult() {
                        checkPermissions(perms, index + 1);
                    }
                };
                listeners.put(SinglePermissionDialogFragment.Listener.class, listener);

                var permission = perms[index];
                var dialog = new SinglePermissionDialogFragment();
                var bundle = new Bundle();
                bundle.putString("permission", permission);
                dialog.setArguments(bundle);
                // replace true dismisses the previous policy or permission dialog 500 ms after
                // this one appears.
                showDialogFragment(dialog, true, false);
            }
        }
    }

    public class LoginFlow extends BaseFlow {

        public LoginFlow(Context context) {
            super(context);
        }

        public LoginCallback loginCallback;
        public User user;

        public static void showCustomerServiceDialog(LoginFlow flow) {
            var controller = flow.outer();
            var listener = new CustomerServiceDialogListener(flow);
            controller.listeners.put(CustomerServiceDialogFragment.Listener.class, listener);
            // The login dialog is pushed and hidden right away, with no delay, so dismissCurrent
            // can show it again once this dialog is closed.
            flow.outer().showDialogFragment(new CustomerServiceDialogFragment(), false, true);
        }

        /**
         * policyType is passed through unchanged as the "type" argument, 1 or 2 from the login
         * dialog.
         */
        public static void showPolicySimpleDialog(LoginFlow flow, int policyType) {
            var controller = flow.outer();
            var listener = new DismissAdapter(flow);
            // DismissAdapter.onClose calls dismissCurrent, which dismisses the policy text and
            // pops the kept login dialog back into view.
            controller.listeners.put(PolicySimpleDialogFragment.Listener.class, listener);

            var dialog = new PolicySimpleDialogFragment();
            var bundle = new Bundle();
            bundle.putInt("type", policyType);
            dialog.setArguments(bundle);
            // replace and keepPrevious are both true, so the login dialog is hidden after 500 ms
            // unless it has become current again by then.
            flow.outer().showDialogFragment(dialog, true, true);
        }

        /**
         * Skips binding when the stored user info already has a phone. replace is passed on to
         * showDialogFragment: 500 ms after the login dialog, 0 after auto-login.
         */
        public static void bindPhone(LoginFlow flow, boolean replace) {
            var userRepo = flow.outer().userRepo;
            // Reads the user info that onLoginSuccess stored, so it has to run after that store. A
            // non-empty phone skips the bind dialog and goes straight to the age check.
            if (TextUtils.isNotEmpty(userRepo.getUserInfo().getPhone())) {
                flow.checkAgeAndLogin();
            } else {
                var controller = flow.outer();
                var listener = new BindPhoneNavigator(flow);
                controller.listeners.put(BindPhoneFragment.Navigator.class, listener);

                var dialog = new BindPhoneFragment();
                var bundle = new Bundle();
                // The user set in onLoginSuccess travels to the bind dialog.
                bundle.putParcelable("user", flow.user);
                dialog.setArguments(bundle);
                flow.outer().showDialogFragment(dialog, replace, false);
            }
        }

        public final void showLoginDialog() {
            var listener = new LoginDialogFragment.Listener() {
                @Override
                public void onServiceAgreementClick() {
                    showPolicySimpleDialog(LoginFlow.this, PolicySimpleDialogFragment.TYPE_USER);
                }

                @Override
                public void onPrivacyPolicyClick() {
                    showPolicySimpleDialog(LoginFlow.this, PolicySimpleDialogFragment.TYPE_PRIVACY);
                }

                @Override
                public void onCustomerServiceClick() {
                    showCustomerServiceDialog(LoginFlow.this);
                }

                @Override
                public void onRegisterAccountClick() {
                    var controller = outerFlowAccess();
                    var registerListener = new RegisterDialogListener(LoginFlow.this);
                    controller.listeners.put(RegisterDialogFragment.Listener.class, registerListener);
                    // Kept on the stack and hidden after 500 ms. Retrieve password below does the
                    // same, so closing either one through dismissCurrent brings the login dialog
                    // back.
                    outerFlowAccess().showDialogFragment(new RegisterDialogFragment(), true, true);
                }

                @Override
                public void onRetrievePasswordClick() {
                    var controller = outerFlowAccess();
                    var retrievePasswordListener = new RetrievePasswordDialogListener(LoginFlow.this);
                    controller.listeners.put(RetrievePasswordDialogFragment.Listener.class, retrievePasswordListener);
                    outerFlowAccess().showDialogFragment(new RetrievePasswordDialogFragment(), true, true);
                }

                @Override
                public void onLoginSuccess(boolean isPhoneLogin, String username, User user, UserInfo userInfo) {
                    // 登录成功，记住当前登录的用户名，方便下次登录时使用
                    QiyuPrefs.setLoggedInUsername(getActivity(), username);

                    LoginFlow.this.user = user;
                    var controller = outerFlowAccess();
                    controller.userRepo.setUserInfo(userInfo);
                    controller.callback.startLoginCheck(user);

                    // Phone login implies a phone is present, so binding is skipped. Account login
                    // goes through bindPhone with replace true, so the login dialog is dismissed
                    // after 500 ms.
                    if (isPhoneLogin) {
                        checkAgeAndLogin();
                    } else {
                        bindPhone(LoginFlow.this, true);
                    }
                }
            };
            listeners.put(LoginDialogFragment.Listener.class, listener);

            var dialog = new LoginDialogFragment();
            var bundle = new Bundle();
            bundle.putInt("initial_ui", LoginDialogFragment.UI_PHONE_LOGIN);
            dialog.setArguments(bundle);
            // Shown without keepPrevious, so any dialog that was current is dismissed on the next
            // main-loop turn.
            showDialog(FlowController.this, dialog);
        }

        public final void checkAgeAndLogin() {
            var listener = new RealNameAuthDialogFragment.Listener() {
                @Override
                public void onEnterGame() {
                    var u = LoginFlow.this.user;
                    var controller = LoginFlow.this.outerFlowAccess();
                    dismissCurrent(controller);
                    controller.callback.loginSuccess(u);
                }

                @Override
                public void onExitGame() {
                    // Reports exit without dismissing the real-name dialog.
                    callback.exit();
                }
            };
            listeners.put(RealNameAuthDialogFragment.Listener.class, listener);

            var userInfo = userRepo.getUserInfo();
            var age = userInfo.getAge();
            // Empty or "0" counts as unknown age and shows the real-name dialog with the user.
            // Otherwise the age must parse as an integer: "17" shows the minor dialog, "18"
            // finishes login, and a non-numeric value such as "x" makes parseInt throw
            // NumberFormatException.
            if (TextUtils.isNotEmpty(age) && !age.equals("0")) {
                if (Integer.parseInt(age) < 18) {
                    var dialog = new RealNameAuthDialogFragment();
                    var bundle = new Bundle();
                    bundle.putBoolean("minor", true);
                    dialog.setArguments(bundle);
                    showDialogFragment(dialog, true, false);
                } else {
                    var u = LoginFlow.this.user;
                    var controller = LoginFlow.this.outerFlowAccess();
                    // Adults skip the dialog. The current dialog is closed before loginSuccess is
                    // reported.
                    dismissCurrent(controller);
                    controller.callback.loginSuccess(u);
                }
            } else {
                var dialog = new RealNameAuthDialogFragment();
                var bundle = new Bundle();
                bundle.putParcelable("user", this.user);
                dialog.setArguments(bundle);
                showDialogFragment(dialog, true, false);
            }
        }

        /**
         * Both this and outerFlowAccess return the enclosing controller. This one is private and
         * used by the static helpers above, while outerFlowAccess is also reachable from
         * DismissAdapter in the same package.
         */
        private FlowController outer() {
            return FlowController.this;
        }

        final FlowController outerFlowAccess() {
            return FlowController.this;
        }
    }

    /**
     * Holds the context that the flows pass to prefs and permission checks.
     */
    public abstract static class BaseFlow {

        public final Context context;

        public BaseFlow(Context context) {
            this.context = context;
        }

        public interface LoginCallback {}

        public interface FinishCallback {
            void OnFinish();
        }
    }

    // =================================================================================================================

    public final void showDialogFragment(DialogFragment dialog,
                                         boolean replace,
                                         boolean keepPrevious) {
        // The old current dialog is captured before being replaced, and the new one is shown first
        // so there is no moment without a dialog. replace delays removal of the previous dialog by
        // 500 ms instead of 0. For example, opening register over login with (true, true) leaves
        // login on the stack and hides it after 500 ms, and closing register through
        // dismissCurrent shows login again.
        var previous = currentDialog;
        currentDialog = dialog;
        dialog.show(getActivity().getFragmentManager(), null);

        if (previous != null) {
            long delay = replace ? 500L : 0L;

            if (keepPrevious) {
                dialogStack.add(previous);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the hide if dismissCurrent popped this dialog back to current
                        // during the delay, so a restored dialog is not hidden.
                        if (previous != currentDialog) {
                            getActivity().getFragmentManager()
                                .beginTransaction()
                                .hide(previous)
                                .commitAllowingStateLoss();
                        }
                    }
                }, delay);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A dismissed previous dialog is never pushed, so dismissCurrent cannot
                        // bring it back. Entries already on the stack stay there.
                        previous.dismissAllowingStateLoss();
                    }
                }, delay);
            }
        }
    }

    /**
     * Replaces the current dialog outright: neither kept nor delayed beyond the next main-loop
     * turn.
     */
    public static void showDialog(FlowController flow, DialogFragment dialog) {
        flow.showDialogFragment(dialog, false, false);
    }

    /**
     * Dismisses the current dialog, then makes the stack top current and shows it, or sets current
     * to null when the stack is empty. The activity is needed only when something was popped, so
     * closing the last dialog works after the stack is empty.
     */
    public static void dismissCurrent(FlowController flow) {
        if (flow.currentDialog != null) {
            flow.currentDialog.dismissAllowingStateLoss();
        }

        flow.currentDialog = flow.dialogStack.empty() ? null : flow.dialogStack.pop();
        var c = flow.currentDialog;
        if (c != null) {
            flow.getActivity().getFragmentManager().beginTransaction().show(c).commitAllowingStateLoss();
        }
    }

    // =================================================================================================================

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder.instance is first accessed, and shared by every flow and by
         * BaseDialog3.getCached.
         */
        public static final FlowController instance = new FlowController();
    }
}
