/*
 * Shows a dialog that binds a phone number to the user passed in the "user" argument.
 * onViewCreated takes the Navigator from getCached, finds every view by resource name and wires
 * the back, cancel, send-captcha and bind buttons. Sending a captcha first checks the send
 * restriction and the phone field, then calls CommonRequests.sendCaptcha with a
 * SendCaptchaListener, which starts the static countdown. Binding checks the phone and captcha
 * fields, shows LoadingDialog and POSTs the parameters with a BindPhoneListener. That listener or
 * bindFailed closes the dialog, and a code of 200 leads to navigator.onBindSuccess. The
 * view-contract callbacks reuse the same listeners, so both paths give the same feedback.
 */
package com.quatetra.sdk.bindphone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.util.CaptchaCountdownTimer;
import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.flow.BaseDialog3;
import com.quatetra.sdk.self.util.CaptchaRestrict;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.ui.LoadingDialog;
import com.quatetra.sdk.self.ui.bindphone.BindPhoneContract;
import com.quatetra.sdk.self.ui.bindphone.BindPhonePresenter;
import com.quatetra.sdk.self.util.ParamsUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * <p>文件描述：绑定手机界面<p>
 */

public class BindPhoneFragment extends BaseDialog3 implements BindPhoneContract.View {

    /**
     * Callbacks into the host: onBack serves both the back icon and the cancel button, and
     * onBindSuccess runs only after the bind succeeds.
     */
    public interface Navigator {
        void onBack();

        void onBindSuccess();
    }

    @Override
    public String getLayoutName() {
        // The layout is named by a resource name string rather than a generated id, in line with
        // the ResourceUtils name lookups below.
        return "qy2_fragment_bind_phone";
    }

    @Override
    public void sendCaptchaSuccess() {
        // Delegates to SendCaptchaListener, so this path also starts the countdown, records the
        // send for CaptchaRestrict and shows the success toast. That listener ignores its data
        // argument, so null is passed.
        new SendCaptchaListener(this).onSuccess(null);
    }

    @Override
    public void sendCaptchaFailed(String message) {
        // Wraps the message in a VolleyError so that SendCaptchaListener.onFailed applies its own
        // fallback text when the message is empty or whitespace.
        new SendCaptchaListener(this).onFailed(new VolleyError(message));
    }

    @Override
    public void bindSuccess() {
        // Closes the loading dialog that the bind click opened before control passes to the host.
        LoadingDialog.close();
        navigator.onBindSuccess();
    }

    @Override
    public void bindFailed(String errorMsg) {
        LoadingDialog.close();
        // An empty or whitespace-only message falls back to "绑定失败". For example, "  " matches \s*,
        // so the default text is shown.
        String finalErrorMsg = !TextUtils.isEmpty(errorMsg) && !errorMsg.matches("\\s*") ? errorMsg : "绑定失败";
        // Takes its context from phoneInput, so this only works after onViewCreated has bound the
        // views.
        Toast.makeText(phoneInput.getContext(), finalErrorMsg, Toast.LENGTH_SHORT).show();
    }

    public BindPhonePresenter presenter;
    public EditText phoneInput;//手机号编辑框
    public EditText captchaInput;//验证码编辑框
    public Button sendCaptchaButton;//发送验证码按钮
    public Button bindButton;//绑定按钮
    public Button cancelButton;//取消按钮
    /**
     * Because this is static, one countdown is shared by every instance. Each onViewCreated
     * attaches it to the new send button, and SendCaptchaListener starts it through the class.
     */
    public static final CaptchaCountdownTimer countdownTimer = new CaptchaCountdownTimer(60L);
    /**
     * 外部导航接口
     */
    public Navigator navigator;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 1. 获取外部导航接口
        navigator = getCached(Navigator.class);

        //获取用户信息
        final User user = getArguments().getParcelable("user");

        //初始化 BindPhonePresenter
        presenter = new BindPhonePresenter(BindPhoneFragment.this);

        // 2. 获取视图引用
        View rootView = getView();
        // Captured as final so that the click listeners below can use it for toasts and for the
        // send restriction.
        final Context context = rootView.getContext();
        // Each view is found by resolving its id name at runtime through ResourceUtils. The back
        // icon and the title come from inside the title frame.
        FrameLayout titleLayout = (FrameLayout) rootView.findViewById(ResourceUtils.getId(rootView.getContext(), "fl_title"));
        ImageView backButton = (ImageView) titleLayout.findViewById(ResourceUtils.getId(titleLayout.getContext(), "iv_back"));
        TextView titleView = (TextView) titleLayout.findViewById(ResourceUtils.getId(titleLayout.getContext(), "tv_title"));
        phoneInput = (EditText) getView().findViewById(ResourceUtils.getId(getView().getContext(), "et_phone"));
        captchaInput = (EditText) getView().findViewById(ResourceUtils.getId(getView().getContext(), "et_captcha"));
        sendCaptchaButton = (Button) getView().findViewById(ResourceUtils.getId(getView().getContext(), "btn_send_captcha"));
        bindButton = (Button) getView().findViewById(ResourceUtils.getId(getView().getContext(), "btn_bind"));
        cancelButton = (Button) getView().findViewById(ResourceUtils.getId(getView().getContext(), "btn_cancel"));
        titleView.setText("绑定手机");

        // 3. 返回按钮点击事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.onBack();
            }
        });
        //4.关闭按钮事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.onBack();
            }
        });

        //5.添加验证码计时器
        countdownTimer.setTextView(sendCaptchaButton);
        // Sizes the countdown text from the "qy2_sp_16" dimension resource, read in pixels through
        // getDimension.
        countdownTimer.setCountdownTextSize(context.getResources().getDimension(ResourceUtils.getDimen(context,"qy2_sp_16")));

        //6.点击发送验证码
        sendCaptchaButton.setOnClickListener(new OnFilteredClickListener(3000L) {
            @Override
            public void onFilteredClick(View v) {
                // 操作过于频繁时提示剩余等待分钟数
                final int remainingMin = CaptchaRestrict.restrictMinute(context);
                // A positive result blocks sending. For example, 2 shows "操作频繁2分钟后再试试" and returns
                // without making a request.
                if (remainingMin > 0) {
                    Toast.makeText(context, String.format(Locale.CHINA, "操作频繁%d分钟后再试试", remainingMin), Toast.LENGTH_SHORT).show();
                    return;
                }

                //校验手机号
                final String invalid = TextUtils.check(phoneInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_edit_text_phone_illegal_length")))
                        .getFirstError();
                // getFirstError gives the message of the first failing check, so an empty field
                // reports the input hint and never the length message.
                if (invalid != null) {
                    Toast.makeText(context, invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The purpose string "app_bindPhone" goes with the number. SendCaptchaListener
                // handles both the success and the failure.
                CommonRequests.sendCaptcha(phoneInput.getText().toString(), "app_bindPhone", new SendCaptchaListener(BindPhoneFragment.this));
            }
        });
        //7.点击绑定按钮
        bindButton.setOnClickListener(new OnFilteredClickListener(2000L) {
            @Override
            public void onFilteredClick(View v) {
                //手机号校验
                final String invalid = TextUtils.check(phoneInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_et_hint_input_phone")))
                        .isNotLength(11, getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_edit_text_phone_illegal_length")))
                        //验证码校验
                        .check(captchaInput)
                        .isEmpty(getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_et_hint_input_captcha")))
                        .isNotLength(6, getView().getContext().getString(ResourceUtils.getString(getView().getContext(),"qy2_edit_text_captcha_illegal_length")))
                        .getFirstError();
                // The checks run in order: phone empty, phone length 11, captcha empty, captcha
                // length 6. An empty phone is therefore reported even when the captcha is also
                // wrong.
                if (invalid != null) {
                    Toast.makeText(context, invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Shown before the request. BindPhoneListener dismisses it on code 200, and
                // bindFailed dismisses it on a non-200 code or a network failure.
                LoadingDialog.show(context);
                // The values are read only after validation has passed.
                final String phone = phoneInput.getText().toString();
                final String captcha = captchaInput.getText().toString();
                // 组装绑定手机请求参数
                HashMap<String, String> params = new HashMap<>();
                // The user id and token come from the Parcelable argument read in onViewCreated
                // and identify the account being bound.
                params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
                params.put("token", user.getToken());
                params.put("phone", phone);
                params.put("code", captcha);
                // Adds the shared request fields into the same map before it is sent.
                ParamsUtils.addCommonParams(params);
                // The response is parsed as a Result carrying User data. BindPhoneListener treats
                // any code other than 200, and any network error, as a failure.
                MyVolley.newGsonRequest(Result.class, User.class).method(Request.Method.POST)
                        .url("https://sdk-user-android.example/v1/user/user/sdkBindPhone").params(params)
                        .setListener(new BindPhoneListener(BindPhoneFragment.this)).request();
            }
        });
    }
}
