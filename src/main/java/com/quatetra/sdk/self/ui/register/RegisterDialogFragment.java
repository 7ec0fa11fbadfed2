/*
 * Runs the account sign-up dialog. The form validates the account and both passwords locally, then
 * shows a loading dialog and hands the input to a RegisterPresenter. The presenter answers through
 * registerSuccess or registerFailed, and both answers close the loading dialog. Success stores the
 * account name and swaps the form for a success panel; failure prints the server or network
 * message in the error text. Closing, back navigation and the customer service icon are all passed
 * to the host through Listener.
 */
package com.quatetra.sdk.self.ui.register;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetra.common.util.EditTextPwdVisibilityMediator;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.ui.LoadingDialog;

public class RegisterDialogFragment extends BaseDialogFragment implements RegisterContract.View {
    private RelativeLayout mRlRegister;
    private LinearLayout mLlRegisterSuccess;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private EditText mEtPasswordConfirm;
    private CheckBox mCbPwdVisibility;
    private CheckBox mCbPwdCfmVisibility;
    private TextView mTvError;
    private Button mBtnRegister;
    private Button mBtnShowLogin;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvCustomerService;

    public interface Listener {
        void onCustomerServiceClick();
        void onClose();
    }

    private RegisterPresenter mPresenter;
    private Listener mListener;

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_register";
    }

    /**
     * Closes through the listener only, without calling the base class handler.
     */
    @Override
    protected void onBackPressed() {
        mListener.onClose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);
        mPresenter = new RegisterPresenter(this);

        FrameLayout flTitle = findViewById("fl_title");

        mIvBack = findViewById(flTitle, "iv_back");
        mTvTitle = findViewById(flTitle, "tv_title");
        mIvCustomerService = findViewById(flTitle, "iv_customer_service");

        mRlRegister = findViewById("rl_register");

        mEtAccount = findViewById("et_account");
        mEtPassword = findViewById("et_password");
        mEtPasswordConfirm = findViewById("et_password_confirm");
        mCbPwdVisibility = findViewById("cb_pwd_visibility");
        mCbPwdCfmVisibility = findViewById("cb_pwd_cfm_visibility");
        mTvError = findViewById("tv_error");
        mBtnRegister = findViewById(mRlRegister, "btn_submit");

        mLlRegisterSuccess = findViewById("ll_register_success");
        mBtnShowLogin = findViewById(mLlRegisterSuccess, "btn_show_login");

        initView();

        initEvent();
    }

    private void initView() {
        mTvTitle.setText("账号注册");
        mIvCustomerService.setVisibility(View.VISIBLE);
    }

    private void initEvent() {
        EditTextPwdVisibilityMediator.mediate(mEtPassword, mCbPwdVisibility);
        EditTextPwdVisibilityMediator.mediate(mEtPasswordConfirm, mCbPwdCfmVisibility);

        // The context is taken once from the back icon so that the register click handler can show
        // the loading dialog.
        Context context = mIvBack.getContext();
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClose();
            }
        });
        // After a successful sign-up, the login button only closes this dialog and leaves the next
        // screen to the host.
        mBtnShowLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClose();
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入检查，如果错误，提示错误
                mTvError.setText("");
                // The checks run in this order, and getFirstError gives the message of the first
                // rule that fails, or null when all pass. All three fields must be non-empty. The
                // account must be 6 to 16 characters long and contain at least one digit and one
                // letter. The password must be 6 to 16 characters long and equal the confirmation.
                // For example, an account of seven letters passes the length rule but fails on the
                // missing digit.
                String firstError = TextUtils.check(mEtAccount).isEmpty(getString("qy2_edit_text_register_empty"))
                        .check(mEtPassword).isEmpty(getString("qy2_edit_text_register_empty"))
                        .check(mEtPasswordConfirm).isEmpty(getString("qy2_edit_text_register_empty"))
                        .check(mEtAccount).isShort(6, getString("qy2_et_hint_input_account_limits")).isLong(16, getString("qy2_et_hint_input_account_limits"))
                        .isNotMatch(".*[0-9].*", getString("qy2_edit_text_account_illegal"))
                        .isNotMatch(".*[a-zA-Z].*", getString("qy2_edit_text_account_illegal"))
                        .check(mEtPassword).isShort(6, getString("qy2_et_hint_input_password_limits")).isLong(16, getString("qy2_et_hint_input_password_limits"))
                        .isNotEquals(mEtPasswordConfirm.getText(), getString("qy2_edit_text_password_confirm_not_equals"))
                        .getFirstError();
                if (firstError != null) {
                    mTvError.setText(firstError);
                    return;
                }

                LoadingDialog.show(context);
                // Both passwords are sent, so the server receives the confirmation as well.
                mPresenter.register(mEtAccount.getText().toString(), mEtPassword.getText().toString(), mEtPasswordConfirm.getText().toString());
            }
        });

        mIvCustomerService.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onCustomerServiceClick();
            }
        });
    }

    @Override
    public void registerSuccess() {
        // Only the account name is remembered; the password slot is stored as an empty string.
        QiyuPrefs.setLoggedInAccountPwd(mEtAccount.getContext(), mEtAccount.getText().toString(), "");
        LoadingDialog.close();

        mRlRegister.setVisibility(View.GONE);
        mLlRegisterSuccess.setVisibility(View.VISIBLE);
    }

    @Override
    public void registerFailed(String error) {
        LoadingDialog.close();
        mTvError.setText(error);
    }
}
