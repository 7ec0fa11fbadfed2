/*
 * Drives the SDK's password-recovery screen end to end against an in-process server: it opens the
 * login dialog, moves to recovery, checks each refusal toast for sending a captcha and for
 * submitting, then submits a valid captcha with a new password and logs in with it. The account
 * and its bound phone are created in the server before the SDK starts, and each step needs the
 * screen the previous click opened, so the order of clicks matters. The test also checks that the
 * old password stops working once the new one is set.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Retrieve password with phone and captcha; the account then logs in with the new password. */
@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordTest {

    @Test
    public void newPasswordBySmsThenLogin() throws Exception {
        SdkServerStub server = startServer();
        int id = server.addAccount("player01", "oldpass1", "13800138000");
        server.setAge("player01", "18");
        ExampleGameActivity game = initGame();
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        click(login, "account_login");
        click(login, "tv_retrieve_password");
        View retrieve = await("qy2_fragment_retrieve_password");

        click(retrieve, "btn_send_captcha");
        // With no phone typed, the send button is refused at once with "please enter the phone
        // number".
        assertTrue("请输入手机号".equals(toast()));
        type(retrieve, "et_phone", "13700137000");
        run(3000);
        click(retrieve, "btn_send_captcha");
        // A phone that no account is bound to is refused with "this phone number is not bound to
        // an account"; only the number given to addAccount gets a captcha.
        until(() -> "该手机号未绑定账号".equals(toast()));
        type(retrieve, "et_phone", "13800138000");
        run(3000);
        click(retrieve, "btn_send_captcha");
        until(() -> "验证码发送成功".equals(toast()));
        // The captcha is read from the server rather than from the screen, so the test can type
        // the real code.
        String captcha = server.captchaFor("13800138000");

        // Each row holds captcha, password, confirmation and expected toast. The last row picks a
        // code that differs from the real one, for example "111111" when the real captcha is
        // "000000".
        String[][] refused = {
                {"", "newpass1", "newpass1", "请输入验证码"},
                {captcha, "", "", "请输入密码"},
                {captcha, "new1", "new1", "密码为6-16位字符"},
                {captcha, "newpass1", "newpass2", "两次输入的密码不一致"},
                {captcha.equals("000000") ? "111111" : "000000", "newpass1", "newpass1", "验证码错误"}};
        for (String[] r : refused) {
            type(retrieve, "et_captcha", r[0]);
            type(retrieve, "et_password", r[1]);
            type(retrieve, "et_password_confirm", r[2]);
            run(2000);
            click(retrieve, "btn_submit");
            until(() -> r[3].equals(toast()));
        }
        // Only the captcha changes here: the fields still hold "newpass1" twice, typed for the
        // wrong-captcha row.
        type(retrieve, "et_captcha", captcha);
        run(2000);
        click(retrieve, "btn_submit");
        // A successful submit removes the recovery screen and returns to the same login view
        // instance rather than building a new one.
        assertSame(login, await("qy2_fragment_login"));
        assertNull(find("qy2_fragment_retrieve_password"));

        type(login, "et_account", "player01");
        type(login, "et_password", "oldpass1");
        click(login, "btn_submit");
        until(() -> "账号或密码错误".equals(toast()));
        type(login, "et_password", "newpass1");
        run(2000);
        click(login, "btn_submit");
        until(() -> game.callbacks.size() == 2);
        // The second callback is the login, and it carries the id that addAccount returned.
        assertTrue(game.callbacks.get(1).startsWith("onLogin(" + id + ", "));
        server.stop();
    }
}
