/*
 * Pairs the phone login presenter, which sends a captcha and logs in with a phone number and code,
 * with the view callbacks that receive each outcome.
 */
package com.quatetra.sdk.self.ui.login;

import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;

public interface PhoneLoginContract {
    interface Presenter {
        void sendCaptcha(String phone);

        void login(String phone, String code);
    }

    interface View {
        void sendCaptchaSuccess();

        void sendCaptchaFailed(String msg);

        void loginSuccess(User user, UserInfo userInfo);

        void loginFailed(String msg);
    }
}
