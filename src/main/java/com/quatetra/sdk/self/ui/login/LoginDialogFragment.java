/*
 * Shows a login dialog with two tabs, phone number plus SMS captcha and account plus password, and
 * reports results to a host Listener. Two inner layout objects each own one tab's views and act as
 * the View of their own presenter. The fragment's radio group decides which tab is visible, and
 * mIsPhoneLogin decides which layout's login() the single submit button calls. Every input change
 * in either tab calls updateSubmitBtn, which only dims or brightens the button; the real checks
 * run inside each login(). When the dialog starts or is shown again, empty fields are pre-filled
 * with values saved in QiyuPrefs after an earlier successful login.
 */
package com.quatetra.sdk.self.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.EditTextPwdVisibilityMediator;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.common.util.TextWatcherAdapter;
import com.quatetra.common.util.TouchUtils;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.self.ui.LoadingDialog;
import com.quatetra.sdk.self.util.CaptchaRestrict;

import java.util.Locale;

public class LoginDialogFragment extends BaseDialogFragment {
    /**
     * Static, so all instances share one timer. Each PhoneLoginLayout.onCreate points it at that
     * instance's send button, and it is started only after a captcha has been sent successfully.
     */
    private static final CaptchaCountdownTimer CAPTCHA_TIMER = new CaptchaCountdownTimer(60);

    private static final String ARG_INITIAL_UI = "initial_ui";

    public static final int UI_PHONE_LOGIN = 0;
    public static final int UI_ACCOUNT_LOGIN = 1;

    /**
     * The fragment must be created through this method, because onViewCreated reads the initial
     * tab from its arguments. Pass UI_PHONE_LOGIN or UI_ACCOUNT_LOGIN; any other value leaves
     * mIsPhoneLogin true and does not position the indicator.
     */
    public static LoginDialogFragment newInstance(int initialUi) {
        LoginDialogFragment fragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_INITIAL_UI, initialUi);
        fragment.setArguments(args);
        return fragment;
    }


    private RadioGroup mRg;
    private RadioButton mRbPhoneLogin;
    private RadioButton mRbAccountLogin;
    private ViewGroup mRlPhoneLogin;
    private ViewGroup mRlAccountLogin;

    private PhoneLoginLayout mPhoneLoginLayout;
    private AccountLoginLayout mAccountLoginLayout;
    private Button mBtnSubmit;
    private View mIndicator;

    private ImageView mIvCustomerService;

    /**
     * True while the phone tab is selected. It starts true and only the radio group listener
     * changes it; it decides which layout the submit button and updateSubmitBtn use.
     */
    private boolean mIsPhoneLogin = true;

    public interface Listener {
        void onLoginSuccess(boolean isPhoneLogin, String account, User user, UserInfo userInfo);

        void onRegisterAccountClick();

        void onRetrievePasswordClick();

        void onServiceAgreementClick();

        void onPrivacyPolicyClick();

        void onCustomerServiceClick();
    }

    /**
     * Obtained in onViewCreated. Clicks and login results call it directly, so the host must
     * supply one.
     */
    private Listener mListener;

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_login";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListener = getListener(Listener.class);

        Bundle args = getArguments();
        int initialUi = args.getInt(ARG_INITIAL_UI);

        // initView must run first because initListener wires the fields it fills. The listener
        // must also be registered before setChecked below, so that choosing the account tab runs
        // onCheckedChanged and updates visibility, text sizes and mIsPhoneLogin.
        initView();
        initListener();

        // For the phone tab only the indicator is placed and the radio group is left as inflated.
        // The account tab is checked explicitly, which also fires the radio listener and its own
        // updateIndicator call.
        if (initialUi == UI_PHONE_LOGIN) {
            updateIndicator(mRbPhoneLogin);

        } else if (initialUi == UI_ACCOUNT_LOGIN) {
            updateIndicator(mRbAccountLogin);
            mRbAccountLogin.setChecked(true);
        }
    }

    private void initView() {
        mRg = findViewById("rg");
        mRbPhoneLogin = findViewById("phone_login");
        mRbAccountLogin = findViewById("account_login");
        mRlPhoneLogin = findViewById("layout_phone_login");
        mRlAccountLogin = findViewById("layout_account_login");
        mBtnSubmit = findViewById("btn_submit");
        mIndicator = findViewById("indicator_active");

        mIvCustomerService = findViewById("iv_customer_service");

        // Each layout's onCreate finds its views and registers watchers that call updateSubmitBtn,
        // so both layouts must exist before onStart sets any text.
        mPhoneLoginLayout = new PhoneLoginLayout(mRlPhoneLogin);
        mPhoneLoginLayout.onCreate();

        mAccountLoginLayout = new AccountLoginLayout(mRlAccountLogin);
        mAccountLoginLayout.onCreate();
    }

    private void initListener() {
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Swaps the two tabs' pixel text sizes so the size of the selected tab follows the
                // selection. This relies on there being exactly two radio buttons and on every
                // change moving the check from one to the other.
                float textSize = mRbPhoneLogin.getTextSize();
                mRbPhoneLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRbAccountLogin.getTextSize());
                mRbAccountLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                if (checkedId == mRbPhoneLogin.getId()) {
                    mRlPhoneLogin.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the hidden tab's space in the layout.
                    mRlAccountLogin.setVisibility(View.INVISIBLE);
                    updateIndicator(mRbPhoneLogin);
                    mIsPhoneLogin = true;
                } else {
                    mRlPhoneLogin.setVisibility(View.INVISIBLE);
                    mRlAccountLogin.setVisibility(View.VISIBLE);
                    updateIndicator(mRbAccountLogin);
                    mIsPhoneLogin = false;
                }

                // Re-evaluated because the two tabs have different rules. For example, switching
                // to an account tab with both fields filled makes the button fully opaque even if
                // the phone policy box is unchecked.
                updateSubmitBtn();
            }
        });


        // One submit button serves both tabs. Clicks pass through OnFilteredClickListener with
        // 2000 and are routed by mIsPhoneLogin to the visible tab's login().
        mBtnSubmit.setOnClickListener(new OnFilteredClickListener(2000) {
            @Override
            public void onFilteredClick(View v) {
                if (mIsPhoneLogin) {
                    mPhoneLoginLayout.login();

                } else {
                    mAccountLoginLayout.login();
                }
            }
        });

        mIvCustomerService.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onCustomerServiceClick();
            }
        });
    }

    // 更新指示线指向的位置
    private void updateIndicator(final View targetView) {
        // Deferred with post so the target's width and left are read after the views have been
        // laid out; when called from onViewCreated they would still be 0.
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = mIndicator.getLayoutParams();
                int targetWidth = targetView.getWidth();
                // The indicator takes the tab's width, and its x is set to the tab's left. getLeft
                // is relative to the tab's parent and setX to the indicator's parent, so the two
                // must share a coordinate frame for the line to sit under the tab.
                layoutParams.width = targetWidth;
                mIndicator.setLayoutParams(layoutParams);

                // 设置选中线的x轴偏移值
                float translationX = targetView.getLeft();
                mIndicator.setX(translationX);
            }
        });
    }

    /**
     * Only switches alpha between 1.0 and 0.5 as a hint; the button stays clickable and login()
     * repeats the full validation. The phone tab needs the policy box checked and both fields
     * non-empty; the account tab needs both fields non-empty.
     */
    private void updateSubmitBtn() {
        boolean inputValid;
        if (mIsPhoneLogin) {
            inputValid = mPhoneLoginLayout.mCbPhoneLoginPolicy.isChecked()
                    && mPhoneLoginLayout.mEtPhone.getText().length() > 0
                    && mPhoneLoginLayout.mEtCaptcha.getText().length() > 0;

        } else {
            inputValid = mAccountLoginLayout.mEtAccount.length() > 0
                    && mAccountLoginLayout.mEtPassword.length() > 0;
        }

        mBtnSubmit.setAlpha(inputValid ? 1.0F : 0.5F);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPhoneLoginLayout.onStart();
        mAccountLoginLayout.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment through hide/show does not call onStart again, so the pre-fill is
        // repeated here when the fragment becomes visible.
        if (!hidden) {
            mPhoneLoginLayout.onStart();
            mAccountLoginLayout.onStart();
        }
    }

    /**
     * Owns the phone tab. It builds the PhoneLoginPresenter, validates input and receives the
     * presenter's results through the PhoneLoginContract.View callbacks.
     */
    private class PhoneLoginLayout implements PhoneLoginContract.View {
        private final ViewGroup mRlPhoneLogin;

        private PhoneLoginPresenter mPresenter;

        private EditText mEtPhone;
        private EditText mEtCaptcha;
        private Button mBtnSendCaptcha;

        private CheckBox mCbPhoneLoginPolicy;
        private TextView mTvPhoneLoginPolicy;

        /**
         * The phone number captured when login is submitted, so loginSuccess stores and reports
         * that number even if the field is edited while the request runs.
         */
        private String mPhone;

        public PhoneLoginLayout(ViewGroup rlPhoneLogin) {
            mRlPhoneLogin = rlPhoneLogin;
        }

        void onCreate() {
            mPresenter = new PhoneLoginPresenter(this);

            mEtPhone = findViewById(mRlPhoneLogin, "et_phone");
            final CheckBox cbPhoneClear = findViewById(mRlPhoneLogin, "cb_phone_clear");
            mEtCaptcha = findViewById(mRlPhoneLogin, "et_captcha");
            mBtnSendCaptcha = findViewById(mRlPhoneLogin, "btn_send_captcha");
            mCbPhoneLoginPolicy = findViewById(mRlPhoneLogin, "cb_policy");
            mTvPhoneLoginPolicy = findViewById(mRlPhoneLogin, "tv_policy");

            initPolicy();

            // The clear box is shown only while the field has text. Clearing the field with
            // setText fires this watcher again, which hides the box and updates the button.
            mEtPhone.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cbPhoneClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    updateSubmitBtn();
                }
            });

            mEtCaptcha.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitBtn();
                }
            });

            cbPhoneClear.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View v) {
                    mEtPhone.setText("");
                }
            });


            mCbPhoneLoginPolicy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateSubmitBtn();
                }
            });

            final Context context = mRlPhoneLogin.getContext();

            // Rebinds the shared timer to this instance's send button each time the layout is
            // created.
            CAPTCHA_TIMER.setTextView(mBtnSendCaptcha);
            CAPTCHA_TIMER.setCountdownTextSize(context.getResources()
                    .getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));

            mBtnSendCaptcha.setOnClickListener(new OnFilteredClickListener(3000) {
                @Override
                public void onFilteredClick(View v) {
                    // Sending is blocked, with a toast showing the minutes, while CaptchaRestrict
                    // reports a positive number. Successful sends are recorded in
                    // sendCaptchaSuccess, which feeds this check.
                    int minute = CaptchaRestrict.restrictMinute(context);
                    if (minute > 0) {
                        String text = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", minute);
                        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // getFirstError returns the message of the first failing check, or null. An
                    // empty field gives the input hint, and any length other than 11 gives the
                    // illegal-length message; for example, a 10-digit number stops here and no
                    // request is sent.
                    String error = TextUtils.check(mEtPhone)
                            .isEmpty(getString("qy2_et_hint_input_phone"))
                            .isNotLength(11, getString("qy2_edit_text_phone_illegal_length"))
                            .getFirstError();

                    if (error != null) {
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mPresenter.sendCaptcha(mEtPhone.getText().toString());
                }
            });


            TouchUtils.expandTouchableArea(mCbPhoneLoginPolicy, new TouchUtils.SimpleTouchableAreaCallback());
        }

        private void initPolicy() {
            // Overrides updateDrawState without calling super, so the linked segments get only
            // this fixed color and no default link color or underline.
            abstract class MyClickableSpan extends ClickableSpan {
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(0xff4aa3f1);
                }
            }

            Context context = mRlPhoneLogin.getContext();

            String seg1 = context.getString(ResourceUtils.getString(context,
                    "qy2_policy_login_phone_clickable_seg1"));
            String seg2 = context.getString(ResourceUtils.getString(context,
                    "qy2_policy_login_phone_clickable_seg2"));
            String policy = context.getString(ResourceUtils.getString(context,
                    "qy2_policy_login_phone"));

            // indexOf finds the first occurrence of each clickable segment in the full policy
            // text. Both segments must appear in it, because a start of -1 would give setSpan an
            // invalid range.
            final int seg1Start = policy.indexOf(seg1);
            final int seg2Start = policy.indexOf(seg2);

            SpannableString spannableString = new SpannableString(policy);
            spannableString.setSpan(new MyClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            mListener.onServiceAgreementClick();
                        }
                    },
                    seg1Start,
                    seg1Start + seg1.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            spannableString.setSpan(new MyClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            mListener.onPrivacyPolicyClick();
                        }
                    },
                    seg2Start,
                    seg2Start + seg2.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            // LinkMovementMethod routes taps on the TextView to the spans' onClick; without it the
            // spans are drawn but do not respond.
            mTvPhoneLoginPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            mTvPhoneLoginPolicy.setText(spannableString);
        }

        public void onStart() {
            Context context = mRlPhoneLogin.getContext();

            // Only fills an empty field, so a number the user already typed is never overwritten
            // by the saved one.
            if (TextUtils.isEmpty(mEtPhone.getText())) {
                String phone = QiyuPrefs.getLoggedInPhone(context);
                mEtPhone.setText(phone);
            }
        }


        void login() {
            final Context context = mRlPhoneLogin.getContext();

            // Checked first, so an unchecked policy box shows the reading tip even when the inputs
            // are also invalid.
            if (!mCbPhoneLoginPolicy.isChecked()) {
                Toast.makeText(context,
                        getString("qy2_policy_login_phone_forced_reading_tips"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Stops at the first failure, in this order: phone empty, phone not 11 characters,
            // captcha empty, captcha not 6 characters.
            String error = TextUtils.check(mEtPhone)
                    .isEmpty(getString("qy2_et_hint_input_phone"))
                    .isNotLength(11, getString("qy2_edit_text_phone_illegal_length"))
                    .check(mEtCaptcha)
                    .isEmpty(getString("qy2_et_hint_input_captcha"))
                    .isNotLength(6, getString("qy2_edit_text_captcha_illegal_length"))
                    .getFirstError();

            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                return;
            }

            mPhone = mEtPhone.getText().toString();
            // loginSuccess and loginFailed both close this loading dialog, and every outcome of
            // PhoneLoginPresenter.login ends in one of them.
            LoadingDialog.show(context);
            mPresenter.login(mPhone, mEtCaptcha.getText().toString());
        }

        @Override
        public void sendCaptchaSuccess() {
            Context context = mEtPhone.getContext();
            // The countdown and the send record start only after the server accepts the request,
            // so a failed send neither starts the countdown nor counts toward CaptchaRestrict.
            CAPTCHA_TIMER.start();
            CaptchaRestrict.recordSend(context);
            Toast.makeText(mRlPhoneLogin.getContext(), "验证码发送成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void sendCaptchaFailed(String msg) {
            // An empty or whitespace-only error message is replaced with a fixed fallback text
            // before the toast.
            if (TextUtils.isEmpty(msg) || msg.matches("\\s*")) msg = "发送失败";
            Toast.makeText(mEtPhone.getContext(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void loginSuccess(User user, UserInfo userInfo) {
            final Context context = mRlPhoneLogin.getContext();
            LoadingDialog.close();
            // Saves the submitted phone, for pre-fill in onStart, and the user's token, then
            // reports the result with isPhoneLogin true.
            QiyuPrefs.setLoggedInPhone(context, mPhone);
            QiyuPrefs.setLoggedInToken(context, user.getToken());
            mListener.onLoginSuccess(true, mPhone, user, userInfo);
        }

        @Override
        public void loginFailed(String msg) {
            final Context context = mRlPhoneLogin.getContext();
            LoadingDialog.close();

            if (TextUtils.isEmpty(msg) || msg.matches("\\s*")) msg = "登录失败";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Owns the account tab the same way PhoneLoginLayout owns the phone tab, using
     * AccountLoginPresenter and the AccountLoginContract.View callbacks. It also forwards register
     * and retrieve-password taps to the Listener.
     */
    private class AccountLoginLayout implements AccountLoginContract.View {
        private final ViewGroup mRlAccountLogin;

        private AccountLoginPresenter mPresenter;

        private EditText mEtAccount;
        private EditText mEtPassword;
        private TextView mTvRegister;
        private TextView mTvRetrievePwd;

        /**
         * Captured when login is submitted, so loginSuccess saves exactly the credentials that
         * were sent.
         */
        private String mAccount;
        private String mPassword;

        public AccountLoginLayout(ViewGroup rlAccountLogin) {
            this.mRlAccountLogin = rlAccountLogin;
        }

        void onCreate() {
            mPresenter = new AccountLoginPresenter(this);

            mEtAccount = findViewById(mRlAccountLogin, "et_account");
            final CheckBox cbAccountClear = findViewById(mRlAccountLogin, "cb_account_clear");
            mEtPassword = findViewById(mRlAccountLogin, "et_password");
            CheckBox cbPwdVisibility = findViewById(mRlAccountLogin, "cb_pwd_visibility");
            mTvRegister = findViewById(mRlAccountLogin, "tv_register");
            mTvRetrievePwd = findViewById(mRlAccountLogin, "tv_retrieve_password");

            EditTextPwdVisibilityMediator.mediate(mEtPassword, cbPwdVisibility);

            mEtAccount.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    cbAccountClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
                    updateSubmitBtn();
                }
            });

            mEtPassword.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitBtn();
                }
            });

            cbAccountClear.setOnClickListener(new OnFilteredClickListener() {
                @Override
                public void onFilteredClick(View v) {
                    mEtAccount.setText("");
                }
            });

            mTvRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRegisterAccountClick();
                }
            });

            mTvRetrievePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onRetrievePasswordClick();
                }
            });
        }

        public void onStart() {
            Context context = mRlAccountLogin.getContext();

            String[] accountPwd = QiyuPrefs.getLoggedInAccountPwd(context);
            // Fills only when the stored array holds at least an account at index 0 and a password
            // at index 1, and both fields are still empty, so partial user input is left alone.
            if (accountPwd != null && accountPwd.length >= 2
                    && TextUtils.isEmpty(mEtAccount.getText())
                    && TextUtils.isEmpty(mEtPassword.getText())) {

                mEtAccount.setText(accountPwd[0]);
                mEtPassword.setText(accountPwd[1]);
            }
        }

        void login() {
            Context context = mRlAccountLogin.getContext();

            // The same first-failure order as the phone tab: account empty, account rejected by
            // isShort with 6, password empty, password rejected by isShort with 6.
            String error = TextUtils.check(mEtAccount)
                    .isEmpty(getString("qy2_et_hint_input_phone_or_account"))
                    .isShort(6, getString("qy2_et_hint_input_account_limits"))
                    .check(mEtPassword)
                    .isEmpty(getString("qy2_et_hint_input_password"))
                    .isShort(6, getString("qy2_et_hint_input_password_limits"))
                    .getFirstError();

            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                return;
            }

            mAccount = mEtAccount.getText().toString();
            mPassword = mEtPassword.getText().toString();
            // As on the phone tab, loginSuccess and loginFailed each close this loading dialog.
            LoadingDialog.show(context);
            mPresenter.login(mAccount, mPassword);
        }

        @Override
        public void loginSuccess(User user, UserInfo userInfo) {
            Context context = mRlAccountLogin.getContext();
            LoadingDialog.close();
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            // Stores the account and password for pre-fill in onStart, plus the token, before
            // reporting the result with isPhoneLogin false.
            QiyuPrefs.setLoggedInAccountPwd(context, mAccount, mPassword);
            QiyuPrefs.setLoggedInToken(context, user.getToken());
            mListener.onLoginSuccess(false, mAccount, user, userInfo);
        }

        @Override
        public void loginFailed(String msg) {
            Context context = mRlAccountLogin.getContext();
            LoadingDialog.close();

            if (TextUtils.isEmpty(msg) || msg.matches("\\s*")) msg = "登录失败";
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
