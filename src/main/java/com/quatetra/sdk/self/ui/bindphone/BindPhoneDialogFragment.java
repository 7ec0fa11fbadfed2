/*
 * Shows a dialog that binds a phone number to the user passed in through newInstance, and
 * implements the View side of the contract for BindPhonePresenter. Clicks are checked locally
 * first: the phone number and code are validated, and the send-rate limit is checked. Only then
 * does the fragment call the presenter, which reports back through the four callbacks. A
 * successful send starts a countdown timer shared by all instances and records the send time. Bind
 * results close the loading dialog that the bind click opened and then either notify the host
 * listener or show a toast.
 */
package com.quatetra.sdk.self.ui.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.BaseDialogFragment;
import com.quatetra.sdk.self.ui.LoadingDialog;
import com.quatetra.sdk.self.util.CaptchaRestrict;

import java.util.Locale;

public class BindPhoneDialogFragment extends BaseDialogFragment implements BindPhoneContract.View {

    public interface Listener {
        void onSuccess();

        void onCancel();
    }

    private static final String ARG_USER = "user";

    /**
     * Static, so every instance of this dialog shares one timer; each onViewCreated points it at
     * that instance's send button.
     */
    private static final CaptchaCountdownTimer CAPTCHA_TIMER = new CaptchaCountdownTimer(60L);

    private Button mBtnCancel;
    private EditText mEtPhone;
    private EditText mEtCaptcha;
    private Button mBtnSendCaptcha;
    private Button mBtnBind;

    private BindPhonePresenter mPresenter;

    private Listener mListener;

    public static BindPhoneDialogFragment newInstance(User user) {
        BindPhoneDialogFragment fragment = new BindPhoneDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_bind_phone";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the back icon and the cancel button only report onCancel; what happens next is left
        // to the host.
        mListener = getListener(Listener.class);
        // The user is read once here and captured by the bind click handler below, so it must be
        // supplied through newInstance before the view is created.
        final User user = getArguments().getParcelable(ARG_USER);
        mPresenter = new BindPhonePresenter(this);

        final Context context = getView().getContext();
        FrameLayout flTitle = findViewById("fl_title");
        ImageView ivBack = findViewById(flTitle, "iv_back");
        TextView tvTitle = findViewById(flTitle, "tv_title");
        mEtPhone = findViewById("et_phone");
        mEtCaptcha = findViewById("et_captcha");
        mBtnSendCaptcha = findViewById("btn_send_captcha");
        mBtnBind = findViewById("btn_bind");
        mBtnCancel = findViewById("btn_cancel");

        tvTitle.setText("绑定手机");
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCancel();
            }
        });
        // 设置倒计时
        CAPTCHA_TIMER.setTextView(mBtnSendCaptcha);
        CAPTCHA_TIMER.setCountdownTextSize(context.getResources().getDimension(ResourceUtils.getDimen(context, "qy2_sp_16")));

        mBtnSendCaptcha.setOnClickListener(new OnFilteredClickListener(3000) {
            @Override
            public void onFilteredClick(View v) {
                // The rate-limit check runs before validating the input. For example, a
                // restriction of 5 shows "操作频繁5分钟后再试试" and no request is made.
                int restrictMinute = CaptchaRestrict.restrictMinute(context);
                if (restrictMinute > 0) {
                    String message = String.format(Locale.CHINA, "操作频繁%d分钟后再试试", restrictMinute);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The error is the message of the first failing check, in the order written. An
                // empty field gives the input hint, and a 7-digit number gives the illegal-length
                // message.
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

        // The bind button uses a different click-filter argument (2000) from the send button
        // (3000).
        mBtnBind.setOnClickListener(new OnFilteredClickListener(2000) {
            @Override
            public void onFilteredClick(View v) {
                // Both fields are validated in turn, the phone number against 11 characters and
                // the captcha against 6, and only the first error is shown.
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
                // The loading dialog opened here is closed by both bindSuccess and bindFailed.
                LoadingDialog.show(context);
                mPresenter.bind(mEtPhone.getText().toString(), mEtCaptcha.getText().toString(), user);
            }
        });
    }

    @Override
    public void sendCaptchaSuccess() {
        Context context = mEtPhone.getContext();
        // The countdown and recordSend run only after the server accepts the send, so failed sends
        // do not count toward the restriction.
        CAPTCHA_TIMER.start();
        CaptchaRestrict.recordSend(context);
        Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendCaptchaFailed(String message) {
        Context context = mEtPhone.getContext();
        // A null, empty or whitespace-only message, such as "  ", which matches \s*, is replaced
        // with a fixed fallback text.
        if (TextUtils.isEmpty(message) || message.matches("\\s*")) {
            message = "发送失败";
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void bindSuccess() {
        LoadingDialog.close();
        mListener.onSuccess();
    }

    @Override
    public void bindFailed(String message) {
        LoadingDialog.close();
        if (TextUtils.isEmpty(message) || message.matches("\\s*")) {
            message = "绑定失败";
        }
        Context context = mEtPhone.getContext();
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
