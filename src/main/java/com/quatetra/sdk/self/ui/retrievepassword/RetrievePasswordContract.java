/*
 * Pairs the password-recovery view and presenter: the presenter sends a captcha or resets the
 * password and reports each outcome back through the View callbacks.
 */
package com.quatetra.sdk.self.ui.retrievepassword;

public interface RetrievePasswordContract {

    interface View {

        void sendCaptchaSuccess();

        void sendCaptchaFailed(String error);

        void retrieveSuccess();

        void retrieveFailed(String error);
    }

    interface Presenter {

        void sendCaptcha(String phone);

        void retrievePwd(String phone, String captcha, String newPwd, String newPwdCfm);
    }
}
