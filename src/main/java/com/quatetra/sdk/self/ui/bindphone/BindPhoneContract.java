package com.quatetra.sdk.self.ui.bindphone;

import com.quatetra.sdk.internal.data.User;

/**
 * Contract between the bind-phone dialog and its presenter; the presenter reports each request
 * outcome back through View rather than returning it.
 */
public interface BindPhoneContract {

    interface View {

        /**
         * 验证码发送成功
         */
        void sendCaptchaSuccess();

        /**
         * 验证码发送失败
         *
         * @param message 错误消息
         */
        void sendCaptchaFailed(String message);

        /**
         * 成功绑定手机
         */
        void bindSuccess();

        /**
         * 绑定手机失败
         *
         * @param message 错误消息
         */
        void bindFailed(String message);
    }

    /**
     * Both methods start asynchronous requests and return at once.
     */
    interface Presenter {

        /**
         * 发送验证码
         *
         * @param phone 要发送验证码的手机号
         */
        void sendCaptcha(String phone);

        /**
         * 绑定手机
         *
         * @param phone   要绑定的手机号
         * @param captcha 验证码
         * @param user    用户
         */
        void bind(String phone, String captcha, User user);
    }
}
