/*
 * Runs the SDK's dialog sequences (init, update, login, floating-panel content, pay and notice) on
 * the fragment manager of the activity passed to startFlow or startFlowForInit. Each step
 * registers one listener per listener interface in mListenerMap, which getListener serves, and
 * then shows its dialog through replace. The dialog callbacks choose the next step, and the final
 * outcome goes to the SelfImpl BusinessCallback. mCurrentDialogFragment and mBackStack are shared
 * by all flows: replace swaps or stacks dialogs, dismiss returns to the last stacked one, and
 * dismissAll clears both. Only startFlow and startFlowForInit set the activity reference, so one
 * of them must run before getActivity, replace or dismiss.
 */
package com.quatetra.sdk.self;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;
import android.util.Log;

import com.quatetra.common.util.NetworkUtils;
import com.quatetra.common.util.PermissionUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.internal.data.VersionInfo;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.self.ui.autologin.AutoLoginDialogFragment;
import com.quatetra.sdk.self.ui.bindphone.BindPhoneDialogFragment;
import com.quatetra.sdk.self.ui.customerservice.CustomerServiceDialogFragment;
import com.quatetra.sdk.self.ui.floatingviewcontent.FvContentDialogFragment;
import com.quatetra.sdk.self.ui.login.LoginDialogFragment;
import com.quatetra.sdk.self.ui.notice.NoticeDialogFragment;
import com.quatetra.sdk.self.ui.pay.PayDialogFragment;
import com.quatetra.sdk.self.ui.permission.SinglePermissionDialogFragment;
import com.quatetra.sdk.self.ui.policy.PolicyDialogFragment;
import com.quatetra.sdk.self.ui.policysimple.PolicySimpleDialogFragment;
import com.quatetra.sdk.self.ui.realnameauth.RealNameAuthDialogFragment;
import com.quatetra.sdk.self.ui.register.RegisterDialogFragment;
import com.quatetra.sdk.self.ui.retrievepassword.RetrievePasswordDialogFragment;
import com.quatetra.sdk.self.ui.update.UpdateDialogFragment;
import com.quatetra.sdk.self.ui.update.UpdateNoWifiDialogFragment;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Stack;

public class FlowManager {
    /**
     * Declared volatile so that the double-checked locking in instance() never hands another
     * thread a partly constructed manager.
     */
    private static volatile FlowManager sInstance;
    /**
     * Flow ids read by the switch in startFlow. Any other value only records the activity and
     * shows nothing.
     */
    public static final int FLOW_INIT = 0;
    public static final int FLOW_UPDATE = 1;
    public static final int FLOW_LOGIN = 2;
    public static final int FLOW_FLOATING_VIEW_CONTENT = 3;
    public static final int FLOW_PAY = 4;
    public static final int FLOW_NOTICE = 5;
    /**
     * Bound to the main looper so the delayed hide or dismiss of the previous dialog in replace
     * runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by listener interface class, so there is one entry per type. A later putListener for
     * the same type overwrites the earlier one, for example each permission dialog's listener
     * replaces the previous one.
     */
    private final Map<Class<?>, Object> mListenerMap = new ArrayMap<>();
    /**
     * Holds dialogs that replace hid rather than dismissed because addStack was true. dismiss pops
     * and shows them again, and dismissAll dismisses them all.
     */
    private final Stack<BaseDialogFragment> mBackStack = new Stack<>();
    private final SelfData mSelfData;
    private final SelfImpl.BusinessCallback mBusinessCallback;
    /**
     * Held weakly so the manager does not keep the activity alive. The class name is kept
     * separately so getActivity can still name the activity in its log message after it is
     * destroyed.
     */
    private WeakReference<Activity> mActivityRef;
    private String mActivityClassName;
    /**
     * The dialog most recently shown by replace or restored by dismiss. It is null when no dialog
     * is showing.
     */
    private BaseDialogFragment mCurrentDialogFragment;

    /**
     * The first call builds the manager, and the constructor reads QiyuSdkImpl's SelfImpl. That
     * object must already exist when this is first called.
     */
    public static FlowManager instance() {
        if (sInstance == null) {
            synchronized (FlowManager.class) {
                if (sInstance == null) {
                    sInstance = new FlowManager();
                }
            }
        }
        return sInstance;
    }

    public FlowManager() {
        // The data and callback references are captured once here, and every flow and listener
        // later uses these same references.
        SelfImpl self = QiyuSdkImpl.instance().getSelf();
        mSelfData = self.getSelfData();
        mBusinessCallback = self.getBusinessCallback();
    }

    /**
     * Unlike startFlow with FLOW_INIT, this can begin at the privacy dialog, and it hands
     * completion to the caller instead of chaining into the update flow. The last dialog is
     * dismissed before the caller's listener runs.
     */
    public void startFlowForInit(final Activity activity, boolean privacyOnly, final Flow.OnFinishListener listener) {
        mActivityRef = new WeakReference<>(activity);
        mActivityClassName = activity.getClass().getCanonicalName();
        new InitFlow(activity).start(privacyOnly, new Flow.OnFinishListener() {
            @Override
            public void OnFinish() {
                dismiss();
                listener.OnFinish();
            }
        });
    }

    /**
     * This is the only public path that supplies an order. startFlow(activity, FLOW_PAY) passes
     * null and reaches the IllegalArgumentException below.
     */
    public void startFlowForPay(Activity activity, OrderInfo orderInfo) {
        startFlow(activity, FLOW_PAY, orderInfo);
    }

    public void startFlow(Activity activity, int flow) {
        startFlow(activity, flow, null);
    }

    /**
     * A null activity returns before any state changes. Otherwise the activity is recorded first,
     * because every branch below reaches it through getActivity.
     */
    private void startFlow(final Activity activity, int flow, OrderInfo orderInfo) {
        if (activity == null) {
            return;
        }
        mActivityRef = new WeakReference<>(activity);
        mActivityClassName = activity.getClass().getCanonicalName();
        switch (flow) {
            // Chains the flows: when policy and permissions finish, the dialog is dismissed and
            // the update flow starts. The end of the update flow then reports initSuccess, so the
            // order is FLOW_INIT, then FLOW_UPDATE, then initSuccess.
            case FLOW_INIT:
                new InitFlow(getActivity()).start(false, new Flow.OnFinishListener() {
                    @Override
                    public void OnFinish() {
                        dismiss();
                        startFlow(activity, FLOW_UPDATE);
                    }
                });
                break;
            case FLOW_UPDATE:
                new UpdateFlow(getActivity()).start(new Flow.OnFinishListener() {
                    @Override
                    public void OnFinish() {
                        dismiss();
                        mBusinessCallback.initSuccess();
                    }
                });
                break;
            case FLOW_LOGIN:
                // LoginFlow finishes with its User object, which is passed through as an Object to
                // loginSuccess.
                new LoginFlow(getActivity()).start(new Flow.OnFinishWithObjListener() {
                    @Override
                    public void OnFinish(Object o) {
                        dismiss();
                        mBusinessCallback.loginSuccess(o);
                    }
                });
                break;
            case FLOW_FLOATING_VIEW_CONTENT:
                // The listener is registered before the panel is shown so its callbacks are in
                // place. The notice opened from the panel replaces it without stacking, so the
                // panel is dismissed and is not returned to when the notice closes.
                putListener(FvContentDialogFragment.Listener.class, new FvContentDialogFragment.Listener() {
                    @Override
                    public void onShowNotice() {
                        User user = QiyuSdkImpl.instance().getUser();
                        putListener(NoticeDialogFragment.Listener.class, new NoticeDialogFragment.Listener() {
                            @Override
                            public void onClose() {
                                dismiss();
                            }
                        });
                        replace(NoticeDialogFragment.newInstance(user));
                    }

                    @Override
                    public void onLogout() {
                        dismiss();
                        // The saved token is cleared before logout is reported. A later LoginFlow
                        // then finds no token and shows the login dialog instead of auto-login.
                        QiyuPrefs.setLoggedInTokenSync(getActivity(), null);
                        mBusinessCallback.logout();
                    }

                    @Override
                    public void onClose() {
                        dismiss();
                        mBusinessCallback.onFloatingViewContentClosed();
                    }
                });
                replace(new FvContentDialogFragment());
                break;
            case FLOW_PAY:
                if (orderInfo == null) {
                    throw new IllegalArgumentException("Please use 'startFlowForPay()' to display pay view, and parameter 'orderInfo' cannot be null.");
                }
                // The pay result callbacks only report to the business callback and leave the
                // dialog open. Only onClose removes it.
                putListener(PayDialogFragment.Listener.class, new PayDialogFragment.Listener() {
                    @Override
                    public void onPaySuccess(String extra) {
                        mBusinessCallback.paySuccess();
                    }

                    @Override
                    public void onPayFailed(String extra) {
                        mBusinessCallback.payFailed(extra);
                    }

                    @Override
                    public void onPayCancel(String extra) {
                        mBusinessCallback.payCancel();
                    }

                    @Override
                    public void onClose() {
                        dismiss();
                    }
                });
                replace(PayDialogFragment.newInstance(orderInfo.getOrderId(), orderInfo.isGs()));
                break;
            case FLOW_NOTICE:
                putListener(NoticeDialogFragment.Listener.class, new NoticeDialogFragment.Listener() {
                    @Override
                    public void onClose() {
                        dismiss();
                    }
                });
                replace(NoticeDialogFragment.newInstance(QiyuSdkImpl.instance().getUser()));
                break;
        }
    }

    /**
     * Throws IllegalStateException once the weak reference is cleared. An activity that is
     * destroyed but still referenced is only logged and is still returned.
     */
    public Activity getActivity() {
        Activity activity = mActivityRef.get();
        if (activity == null) {
            throw new IllegalStateException("Activity is null.");
        } else if (activity.isDestroyed()) {
            Log.e("QiyuSdk", "getActivity: " + mActivityClassName + " is destroyed.");
        }

        return activity;

    }

    /**
     * Returns null when nothing is registered for the class or when the stored object is not an
     * instance of it. isInstance is false for null.
     */
    public <T> T getListener(Class<T> listenerClass) {
        Object obj = mListenerMap.get(listenerClass);
        if (listenerClass.isInstance(obj)) {
            return listenerClass.cast(obj);
        }
        return null;
    }

    private <T> void putListener(Class<T> listenerClass, T listener) {
        mListenerMap.put(listenerClass, listener);
    }

    private void replace(BaseDialogFragment fragment) {
        replace(fragment, false, false);
    }

    /**
     * The new dialog is shown before the old one is removed, so the screen never goes without a
     * dialog. With addStack the old dialog is pushed and hidden, and otherwise it is dismissed.
     * delayed waits 500 ms, while false still posts the work with 0 ms, so it runs on a later pass
     * of the main loop.
     */
    private void replace(final BaseDialogFragment dialogFragment, boolean delayed, boolean addStack) {
        final BaseDialogFragment lastDialogFragment = mCurrentDialogFragment;
        mCurrentDialogFragment = dialogFragment;
        mCurrentDialogFragment.show(getActivity().getFragmentManager(), null);
        if (lastDialogFragment != null) {
            long delay;
            if (delayed) {
                delay = 500;
            } else {
                delay = 0;
            }
            if (addStack) {
                mBackStack.add(lastDialogFragment);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If dismiss popped this dialog back to current during the delay, hiding
                        // it would hide the visible dialog, so the hide is skipped.
                        if (lastDialogFragment != mCurrentDialogFragment) {
                            getActivity().getFragmentManager().beginTransaction().hide(lastDialogFragment).commitAllowingStateLoss();
                        }
                    }
                }, delay);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastDialogFragment.dismissAllowingStateLoss();
                    }
                }, delay);
            }
        }
    }

    /**
     * Closes the current dialog and shows the most recently stacked one again. With an empty
     * stack, current becomes null. Example: login, then register (login stacked), then customer
     * service (register stacked) gives the stack [login, register]. Closing customer service shows
     * register, and closing register shows login.
     */
    private void dismiss() {
        if (mCurrentDialogFragment != null) {
            mCurrentDialogFragment.dismissAllowingStateLoss();
        }
        mCurrentDialogFragment = !mBackStack.empty() ? mBackStack.pop() : null;
        if (mCurrentDialogFragment != null) {
            getActivity().getFragmentManager().beginTransaction().show(mCurrentDialogFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Dismisses the current dialog and every stacked dialog and leaves nothing current. Registered
     * listeners stay in mListenerMap.
     */
    public void dismissAll() {
        if (mCurrentDialogFragment != null) {
            mCurrentDialogFragment.dismissAllowingStateLoss();
        }
        while (!mBackStack.empty()) {
            mBackStack.pop().dismissAllowingStateLoss();
        }
        mCurrentDialogFragment = null;
    }

    /**
     * Base for the flows: it holds the context the flow reads preferences through and declares the
     * two completion callbacks.
     */
    public static abstract class Flow {
        private final Context mContext;

        public Flow(Context context) {
            mContext = context;
        }

        public Context getContext() {
            return mContext;
        }

        public interface OnFinishListener {
            void OnFinish();
        }

        public interface OnFinishWithObjListener {
            void OnFinish(Object o);
        }
    }

    /**
     * Asks for policy acceptance and then steps through the permission prompts. It calls mListener
     * once the last step is done or skipped.
     */
    private class InitFlow extends Flow {
        private Flow.OnFinishListener mListener;
        /**
         * Checked and prompted one at a time, in array order, by requestPermissions.
         */
        public final String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };

        public InitFlow(Context context) {
            super(context);
        }

        public void start(boolean privacyOnly, final Flow.OnFinishListener listener) {
            mListener = listener;
            // privacyOnly = true starts at the type 2 dialog, skipping type 1.
            showPolicyFragment(privacyOnly ? PolicyDialogFragment.TYPE_PRIVACY : PolicyDialogFragment.TYPE_USER);
        }

        /**
         * If the policy was already accepted, this goes straight to permissions. Otherwise it
         * shows the user agreement and then the privacy dialog, each swapped in after 500 ms
         * without stacking. Acceptance is stored only when the privacy dialog is agreed to.
         */
        private void showPolicyFragment(final int type) {
            if (QiyuPrefs.isPolicyAccepted(getContext())) {
                showPermissionFragment();
            } else {
                putListener(PolicyDialogFragment.Listener.class, new PolicyDialogFragment.Listener() {
                    @Override
                    public void onPolicyAgreed() {
                        if (type == PolicyDialogFragment.TYPE_USER) {
                            showPolicyFragment(PolicyDialogFragment.TYPE_PRIVACY);
                        } else {
                            // With delayed permission requests configured and the policy not yet
                            // accepted, this stores now as the last request time.
                            // showPermissionFragment, called just below, then sees less than 8
                            // hours elapsed and skips the prompts, which can come in a later init
                            // at least 8 hours on.
                            if (!QiyuPrefs.isPolicyAccepted(getContext()) && QiyuSdkImpl.instance().getConfig().isDelayRequestPermissions()) {
                                QiyuPrefs.setPermissionRequestTime(getContext(), System.currentTimeMillis());
                            }
                            QiyuPrefs.setPolicyAccepted(getContext(), true);
                            showPermissionFragment();
                        }
                    }
                });
                replace(PolicyDialogFragment.newInstance(type, true), true, false);
            }
        }

        private void showPermissionFragment() {
            long prePermRequestTime = QiyuPrefs.getPermissionRequestTime(getContext());
            long currentTimeMillis = System.currentTimeMillis();

            // Permissions are asked again at most once every 8 hours
            boolean canRequestPermission = false;
            // The window is 8 * 60 * 60 * 1000 = 28,800,000 ms, and the test is strictly greater
            // than. Example: a last request at T and a check at T + 7 h gives false, so the flow
            // finishes without prompting.
            if ((currentTimeMillis - prePermRequestTime) > 8 * 60 * 60 * 1000) canRequestPermission = true;
            Log.d("Quatetra", "canRequestPermission=" + canRequestPermission);
            // The time is stored before prompting, so declining and restarting within 8 hours does
            // not prompt again. When all permissions are already granted, the stored time is left
            // unchanged.
            if (canRequestPermission && !PermissionUtils.isGranted(getContext(), PERMISSIONS)) {
                QiyuPrefs.setPermissionRequestTime(getContext(), currentTimeMillis);
                requestPermissions(PERMISSIONS, 0);
            } else {
                mListener.OnFinish();
            }
        }

        /**
         * Walks the array by index. Granted entries are skipped with no dialog, and each missing
         * one shows a single-permission dialog whose onResult moves on whatever the answer.
         * Example with both missing: index 0 dialog, then index 1 dialog, then index 2 is at least
         * the length of 2, so the flow finishes.
         */
        private void requestPermissions(final String[] pms, final int index) {
            if (index >= pms.length) {
                mListener.OnFinish();
                return;
            }
            if (PermissionUtils.isGranted(getContext(), pms[index])) {
                requestPermissions(pms, index + 1);
            } else {
                putListener(SinglePermissionDialogFragment.Listener.class, new SinglePermissionDialogFragment.Listener() {
                    @Override
                    public void onResult() {
                        requestPermissions(pms, index + 1);
                    }
                });
                replace(SinglePermissionDialogFragment.newInstance(pms[index]), true, false);
            }
        }
    }

    /**
     * Offers an app update when the init info carries version info and finishes straight away when
     * it does not.
     */
    private class UpdateFlow extends Flow {
        private Flow.OnFinishListener mListener;

        public UpdateFlow(Context context) {
            super(context);
        }

        public void start(final Flow.OnFinishListener listener) {
            mListener = listener;
            showUpdateFragment();
        }

        private void showUpdateFragment() {
            final VersionInfo versionInfo = QiyuSdkImpl.instance().getInitInfo().getVersionInfo();
            if (versionInfo == null) {
                mListener.OnFinish();
                return;
            }
            putListener(UpdateDialogFragment.Listener.class, new UpdateDialogFragment.Listener() {
                @Override
                public void onUpdate() {
                    // On Wi-Fi the download URL opens in an ACTION_VIEW intent and the update
                    // dialog stays up. Off Wi-Fi a confirmation dialog replaces it without
                    // stacking. Only onClose ends the flow.
                    if (NetworkUtils.isConnectedWifi(getContext())) {
                        Uri uri = Uri.parse(versionInfo.getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getActivity().startActivity(intent);
                    } else {
                        showUpdateNoWifiFragment();
                    }
                }

                @Override
                public void onClose() {
                    mListener.OnFinish();
                }
            });
            replace(UpdateDialogFragment.newInstance(versionInfo));
        }

        /**
         * Reads the version info from the init info again. onUpdate opens the URL regardless of
         * network type. onCancel exits the game for a forced update and otherwise finishes the
         * flow.
         */
        private void showUpdateNoWifiFragment() {
            final VersionInfo versionInfo = QiyuSdkImpl.instance().getInitInfo().getVersionInfo();
            putListener(UpdateNoWifiDialogFragment.Listener.class, new UpdateNoWifiDialogFragment.Listener() {
                @Override
                public void onUpdate() {
                    Uri uri = Uri.parse(versionInfo.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    getActivity().startActivity(intent);
                }

                @Override
                public void onCancel() {
                    if (versionInfo.isForcedUpdate()) {
                        mBusinessCallback.exit();
                    } else {
                        mListener.OnFinish();
                    }
                }
            });
            replace(UpdateNoWifiDialogFragment.newInstance(versionInfo));
        }
    }

    /**
     * Re-confirms the policies if the privacy policy was canceled, logs in automatically or by
     * form, offers phone binding and checks real-name age. It finishes with mUser.
     */
    private class LoginFlow extends Flow {
        private Flow.OnFinishWithObjListener mListener;
        /**
         * Set by whichever login path succeeds, then passed to the bind-phone dialog, the
         * real-name dialog and the finish callback.
         */
        private User mUser;

        public LoginFlow(Context context) {
            super(context);
        }

        public void start(final Flow.OnFinishWithObjListener listener) {
            mListener = listener;
            showPolicyFragment(PolicyDialogFragment.TYPE_USER, new PolicyDialogFragment.Listener() {
                @Override
                public void onPolicyAgreed() {
                    String username = QiyuPrefs.getLoggedInUsername(getActivity());
                    String token = QiyuPrefs.getLoggedInToken(getActivity());
                    // Auto-login is chosen only when both the saved username and the saved token
                    // are non-null and non-empty.
                    if (username == null || username.isEmpty() || token == null || token.isEmpty()) {
                        showLoginFragment();
                    } else {
                        showAutoLoginFragment(username, token);
                    }
                }
            });
        }

        /**
         * Unlike InitFlow, this shows dialogs only when the privacy-canceled flag is set. Agreeing
         * to both dialogs clears the flag and then continues. Without the flag, the given listener
         * runs at once.
         */
        private void showPolicyFragment(final int type, final PolicyDialogFragment.Listener listener) {
            if (QiyuPrefs.isPrivacyPolicyCanceled(getContext())) {
                putListener(PolicyDialogFragment.Listener.class, new PolicyDialogFragment.Listener() {
                    @Override
                    public void onPolicyAgreed() {
                        if (type == PolicyDialogFragment.TYPE_USER) {
                            showPolicyFragment(PolicyDialogFragment.TYPE_PRIVACY, listener);
                        } else {
                            QiyuPrefs.setPrivacyPolicyCanceled(getContext(), false);
                            listener.onPolicyAgreed();
                        }
                    }
                });
                replace(PolicyDialogFragment.newInstance(type, true), true, false);
            } else {
                listener.onPolicyAgreed();
            }
        }

        private void showAutoLoginFragment(String username, String token) {
            // userInfo is stored before showBindPhoneFragment because that method reads the phone
            // number from it. The bind dialog replaces auto-login without the 500 ms delay.
            putListener(AutoLoginDialogFragment.Listener.class, new AutoLoginDialogFragment.Listener() {
                @Override
                public void onLoggedIn(User user, UserInfo userInfo) {
                    mUser = user;
                    mSelfData.setUserInfo(userInfo);
                    mBusinessCallback.onLoggedIn(user);
                    showBindPhoneFragment(false);
                }

                @Override
                public void onSwitchAccount() {
                    showLoginFragment();
                }
            });
            replace(AutoLoginDialogFragment.newInstance(username, token));
        }

        private void showLoginFragment() {
            putListener(LoginDialogFragment.Listener.class, new LoginDialogFragment.Listener() {
                @Override
                public void onLoginSuccess(boolean isMinor, String username, User user, UserInfo userInfo) {
                    // Only the username is saved here, and the token is left as it is. A minor
                    // skips phone binding and goes straight to the real-name step.
                    QiyuPrefs.setLoggedInUsername(getActivity(), username);
                    mUser = user;
                    mSelfData.setUserInfo(userInfo);
                    mBusinessCallback.onLoggedIn(user);
                    if (isMinor) {
                        showRealNameAuthFragment();
                    } else {
                        showBindPhoneFragment(true);
                    }
                }

                @Override
                public void onServiceAgreementClick() {
                    showPolicySimpleFragment(PolicySimpleDialogFragment.TYPE_USER);
                }

                @Override
                public void onPrivacyPolicyClick() {
                    showPolicySimpleFragment(PolicySimpleDialogFragment.TYPE_PRIVACY);
                }

                @Override
                public void onRegisterAccountClick() {
                    showRegisterFragment();
                }

                @Override
                public void onRetrievePasswordClick() {
                    showRetrievePasswordFragment();
                }

                @Override
                public void onCustomerServiceClick() {
                    showCustomerServiceFragment();
                }
            });
            // Always opens on the phone-login layout.
            replace(LoginDialogFragment.newInstance(LoginDialogFragment.UI_PHONE_LOGIN));
        }

        /**
         * Policy text dialogs are stacked after 500 ms, so closing one returns to the login dialog
         * beneath it.
         */
        private void showPolicySimpleFragment(int type) {
            putListener(PolicySimpleDialogFragment.Listener.class, new PolicySimpleDialogFragment.Listener() {
                @Override
                public void onClose() {
                    dismiss();
                }
            });
            replace(PolicySimpleDialogFragment.newInstance(type), true, true);
        }

        private void showRegisterFragment() {
            putListener(RegisterDialogFragment.Listener.class, new RegisterDialogFragment.Listener() {
                @Override
                public void onCustomerServiceClick() {
                    showCustomerServiceFragment();
                }

                @Override
                public void onClose() {
                    dismiss();
                }
            });
            replace(new RegisterDialogFragment(), true, true);
        }

        private void showRetrievePasswordFragment() {
            putListener(RetrievePasswordDialogFragment.Listener.class, new RetrievePasswordDialogFragment.Listener() {
                @Override
                public void onCustomerServiceClick() {
                    showCustomerServiceFragment();
                }

                @Override
                public void onClose() {
                    dismiss();
                }
            });
            replace(new RetrievePasswordDialogFragment(), true, true);
        }

        /**
         * delayed is passed on to replace(). true closes the previous dialog after 500 ms, false
         * at once. Neither choice keeps it on the back stack.
         */
        private void showBindPhoneFragment(boolean delayed) {
            // A bound phone skips the binding dialog. Success and cancel both continue to the
            // real-name step, so binding never blocks login.
            String phoneNumber = mSelfData.getUserInfo().getPhone();
            if (TextUtils.isNotEmpty(phoneNumber)) {
                showRealNameAuthFragment();
            } else {
                putListener(BindPhoneDialogFragment.Listener.class, new BindPhoneDialogFragment.Listener() {
                    @Override
                    public void onSuccess() {
                        showRealNameAuthFragment();
                    }

                    @Override
                    public void onCancel() {
                        showRealNameAuthFragment();
                    }
                });
                replace(BindPhoneDialogFragment.newInstance(mUser), delayed, false);
            }
        }

        private void showRealNameAuthFragment() {
            // The listener is registered before the age check, even when no dialog is then shown.
            putListener(RealNameAuthDialogFragment.Listener.class, new RealNameAuthDialogFragment.Listener() {
                @Override
                public void onEnterGame() {
                    mListener.OnFinish(mUser);
                }

                @Override
                public void onExitGame() {
                    mBusinessCallback.exit();
                }
            });
            // An empty age or "0" shows the real-name dialog. Otherwise the age is parsed: 18 or
            // more finishes at once, and less shows the minor dialog. Example: "17" gives the
            // minor dialog and "18" finishes. A non-numeric age makes Integer.parseInt throw
            // NumberFormatException.
            String age = mSelfData.getUserInfo().getAge();
            if (TextUtils.isNotEmpty(age) && !age.equals("0")) {
                if (Integer.parseInt(age) >= 18) {
                    mListener.OnFinish(mUser);
                } else {
                    replace(RealNameAuthDialogFragment.newInstanceForMinor(), true, false);
                }
            } else {
                replace(RealNameAuthDialogFragment.newInstance(mUser), true, false);
            }
        }

        /**
         * Reachable from login, register and retrieve password. It is stacked with no delay, so
         * closing it returns to whichever of those opened it.
         */
        private void showCustomerServiceFragment() {
            putListener(CustomerServiceDialogFragment.Listener.class, new CustomerServiceDialogFragment.Listener() {
                @Override
                public void onClose() {
                    dismiss();
                }
            });
            replace(new CustomerServiceDialogFragment(), false, true);
        }
    }
}
