/*
 * Shows the password-recovery form and drives it through RetrievePasswordPresenter, which calls
 * back into the four View methods. onViewCreated binds the widgets by name and wires the title
 * bar, the two password visibility toggles and a shared captcha countdown. Input is checked
 * locally before any request is made. A captcha send is blocked while CaptchaRestrict reports
 * minutes remaining, and a successful send starts the countdown and records the send. Submitting
 * opens a LoadingDialog that both retrieve callbacks close, and a successful reset, the back icon
 * and back press all hand control to the Listener's onClose.
 */
package com.quatetra.sdk.self.ui.retrievepassword;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.EditTextPwdVisibilityMediator;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.ui.LoadingDialog;
import com.quatetra.sdk.self.util.CaptchaRestrict;

import java.util.Locale;

public class RetrievePasswordDialogFragment extends BaseDialogFragment implements RetrievePasswordContract.View {

    /**
     * Static, so one timer constructed with 60 is shared by every instance of this dialog; each
     * onViewCreated rebinds it to that view's own send button through setTextView.
     */
    private static final CaptchaCountdownTimer CAPTCHA_TIMER = new CaptchaCountdownTimer(60);

    /**
     * Kept as a field because the View callbacks below take their Context from it.
     */
    private EditText mEtPhone;
    /**
     * Set in onViewCreated, so nothing that calls it may run before the view exists.
     */
    private Listener mListener;

    private RetrievePasswordPresenter mPresenter;

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_retrieve_password";
    }

    /**
     * Back press closes the same way as the back icon, through the Listener.
     */
    @Override
    protected void onBackPressed() {
        mListener.onClose();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListener = getListener(Listener.class);
        // A new presenter is created with each view and holds this fragment as its View.
        mPresenter = new RetrievePasswordPresenter(this);


        final Context context = getView().getContext();
        FrameLayout flTitle = findViewById("fl_title");
        final ImageView ivBack = findViewById(flTitle, "iv_back");
        TextView tvTitle = findViewById(flTitle, "tv_title");
        final ImageView ivCustomerService = findViewById(flTitle, "iv_customer_service");
        mEtPhone = findViewById("et_phone");
        final EditText etCaptcha = findViewById("et_captcha");
        final EditText etPassword = findViewById("et_password");
        final EditText etPasswordCfm = findViewById("et_password_confirm");
        CheckBox cbPwdVisibility = findViewById("cb_pwd_visibility");
        CheckBox cbPwdCfmVisibility = findViewById("cb_pwd_cfm_visibility");
        Button btnSendCaptcha = findViewById("btn_send_captcha");
        Button btnSubmit = findViewById("btn_submit");

        tvTitle.setText("找回密码");
        ivCustomerService.setVisibility(View.VISIBLE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClose();
            }
        });
        EditTextPwdVisibilityMediator.mediate(etPassword, cbPwdVisibility);
        EditTextPwdVisibilityMediator.mediate(etPasswordCfm, cbPwdCfmVisibility);
        // Attach the shared countdown to this view's send button and size its countdown text from
        // the qy2_sp_16 dimension, looked up by name through ResourceUtils.
        CAPTCHA_TIMER.setTextView(btnSendCaptcha);
        CAPTCHA_TIMER.setCountdownTextSize(context.getResources().getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));
        btnSendCaptcha.setOnClickListener(new OnFilteredClickListener(3000) {
            @Override
            public void onFilteredClick(View v) {
                // A positive minute count means the send limit is active: a toast shows the
                // minutes left and no request is made, while zero or less falls through to
                // validation.
                int minute = CaptchaRestrict.restrictMinute(context);
                if (minute > 0) {
                    String text = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", minute);
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                } else {
                    // The phone must be non-empty and pass the length-11 check; a non-null
                    // getFirstError result is shown as a toast and stops the send.
                    String errMsg = TextUtils.check(mEtPhone)
                            .isEmpty(getString("qy2_et_hint_input_phone"))
                            .isNotLength(11, getString("qy2_edit_text_phone_illegal_length"))
                            .getFirstError();
                    if (errMsg != null) {
                        Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 发送验证码
                    mPresenter.sendCaptcha(mEtPhone.getText().toString());
                }
            }
        });
        btnSubmit.setOnClickListener(new OnFilteredClickListener(2000) {
            @Override
            public void onFilteredClick(View v) {
                // Chained rules cover the phone (11), the captcha (6), the password (bounds 6 and
                // 16) and the confirmation matching the password. Any non-null result aborts
                // before the loading dialog appears, so no request is sent for invalid input.
                String errMsg = TextUtils.check(mEtPhone)
                        .isEmpty(getString("qy2_et_hint_input_phone"))
                        .isNotLength(11, getString("qy2_edit_text_phone_illegal_length"))
                        .check(etCaptcha)
                        .isEmpty(getString("qy2_et_hint_input_captcha"))
                        .isNotLength(6, getString("qy2_edit_text_captcha_illegal_length"))
                        .check(etPassword)
                        .isEmpty(getString("qy2_et_hint_input_password"))
                        .isShort(6, getString("qy2_et_hint_input_password_limits"))
                        .isLong(16, getString("qy2_et_hint_input_password_limits"))
                        .isNotEquals(etPasswordCfm.getText(), getString("qy2_edit_text_password_confirm_not_equals"))
                        .getFirstError();
                if (errMsg != null) {
                    Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Opened before the request; retrieveSuccess and retrieveFailed both close it, so
                // every presenter outcome must reach one of them.
                LoadingDialog.show(context);
                mPresenter.retrievePwd(mEtPhone.getText().toString(), etCaptcha.getText().toString(),
                        etPassword.getText().toString(), etPasswordCfm.getText().toString());
            }
        });
        ivCustomerService.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                mListener.onCustomerServiceClick();
            }
        });
    }


    /**
     * Runs only after the presenter reports a successful request, so the countdown starts and
     * CaptchaRestrict records a send only then; failed sends leave the limit untouched.
     */
    @Override
    public void sendCaptchaSuccess() {
        Context context = mEtPhone.getContext();
        CAPTCHA_TIMER.start();
        CaptchaRestrict.recordSend(context);
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendCaptchaFailed(String error) {
        // An empty or whitespace-only message, such as two spaces, is replaced by a fixed fallback
        // text before the toast.
        String msg = TextUtils.isEmpty(error) || error.matches("\\s*") ? "发送失败" : error;
        Toast.makeText(mEtPhone.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void retrieveSuccess() {
        // Close the loading dialog opened on submit, then leave through the Listener.
        LoadingDialog.close();
        mListener.onClose();
    }

    @Override
    public void retrieveFailed(String error) {
        LoadingDialog.close();
        // Same fallback rule as sendCaptchaFailed, applied after the loading dialog is closed so
        // the toast is not hidden behind it.
        String msg = TextUtils.isEmpty(error) || error.matches("\\s*") ? "修改失败" : error;
        Toast.makeText(mEtPhone.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Implemented by the host: onClose comes from back press, the back icon and a successful
     * reset, and onCustomerServiceClick comes from the title bar icon.
     */
    public interface Listener {

        void onCustomerServiceClick();

        void onClose();
    }
}
