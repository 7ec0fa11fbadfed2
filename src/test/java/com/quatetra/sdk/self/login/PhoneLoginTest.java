/*
 * Drives the phone tab of the login dialog: the policy box, the phone checks, the send-captcha
 * countdown and its limit, the captcha checks, and finally onLogin. The seconds helper moves the
 * main looper on in 100 ms steps, so the countdown label can be read at exact seconds.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

/** Phone login with the SMS captcha, from the game's QiyuSdk.login to onLogin. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void phoneLoginWithTheIssuedCaptcha() throws Exception {
        SdkServerStub server = startServer();
        int id = server.addAccount("player01", "pass1234", "13800138000");
        server.setAge("player01", "18");
        ExampleGameActivity game = initGame();
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        // This button is kept so the countdown label and its enabled state can be read after each
        // send.
        Button send = view(login, "btn_send_captcha");

        // The policy box starts unchecked.
        click(login, "btn_submit");
        assertEquals("请先阅读并勾选同意《用户服务协议》和《隐私政策》", toast());
        click(login, "cb_policy");
        run(2000);

        click(login, "btn_send_captcha");
        assertEquals("请输入手机号", toast());
        // Ten digits, one short, trigger the length check.
        type(login, "et_phone", "1380013800");
        run(3000);
        click(login, "btn_send_captcha");
        assertEquals("请输入11位手机号", toast());
        type(login, "et_phone", "13800138000");

        // Five sends go out, each after the 60 s countdown; the sixth is held back with its wait.
        for (int i = 0; i < 5; i++) {
            run(3000);
            click(login, "btn_send_captcha");
            // The button disables when the countdown starts, which is when the send has gone out.
            until(() -> !send.isEnabled());
            assertEquals("60s", send.getText().toString());
            assertEquals("验证码发送成功", toast());
            // After 1 s the label reads 59s. After 59 more the countdown has ended, which restores
            // the label and enables the button.
            seconds(1);
            assertEquals("59s", send.getText().toString());
            seconds(59);
            assertEquals("获取验证码", send.getText().toString());
            assertTrue(send.isEnabled());
        }
        // This is the captcha from the fifth send. The sixth send must leave it unchanged, so it
        // is the one to log in with.
        String captcha = server.captchaFor("13800138000");
        click(login, "btn_send_captcha");
        assertEquals("操作频繁5分钟后再试试", toast());
        assertEquals(captcha, server.captchaFor("13800138000"));

        click(login, "btn_submit");
        assertEquals("请输入验证码", toast());
        type(login, "et_captcha", "123");
        run(2000);
        click(login, "btn_submit");
        assertEquals("请输入6位验证码", toast());
        // A six-digit code chosen to differ from the issued one.
        type(login, "et_captcha", captcha.equals("000000") ? "111111" : "000000");
        run(2000);
        click(login, "btn_submit");
        until(() -> "验证码错误".equals(toast()));

        type(login, "et_captcha", captcha);
        run(2000);
        click(login, "btn_submit");
        // Only the newest callback is checked, not the count.
        until(() -> !game.callbacks.isEmpty() && game.callbacks.get(game.callbacks.size() - 1).startsWith("onLogin"));
        String onLogin = game.callbacks.get(game.callbacks.size() - 1);
        assertTrue(onLogin, onLogin.startsWith("onLogin(" + id + ", "));
        run(1000);
        assertEquals("[]", dialogs().toString());

        // A repeat login answers the same id and token at once.
        QiyuSdk.instance().login(game);
        // The repeat login appends the same callback at once, with no wait, so the last two
        // entries are equal.
        assertEquals(Arrays.asList(onLogin, onLogin), game.callbacks.subList(game.callbacks.size() - 2, game.callbacks.size()));
        server.stop();
    }

    /** The looper clock on by whole seconds, in frame-sized steps (no network waited for). */
    private static void seconds(int n) {
        // Ten 100 ms steps make one second: seconds(59) runs 590 steps, or 59 s of looper time.
        for (int i = 0; i < n * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
