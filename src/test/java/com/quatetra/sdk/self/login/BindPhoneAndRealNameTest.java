/*
 * Walks accounts through the steps that follow a successful login: the bind-phone dialog when the
 * account has no phone, then the real-name page when it has no age. onLogin reaches the game only
 * at the end. Four stub accounts cover the cases: one whose phone is already taken, one with
 * neither phone nor age, an adult and a minor. The accountLogin helper logs in through the login
 * dialog and hands back whatever bind-phone dialog follows.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** After a login: bind phone (bind or cancel), then real-name by age, then onLogin. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneAndRealNameTest {
    private ExampleGameActivity mGame;

    @Test
    public void bindPhoneThenRealNameByAge() throws Exception {
        SdkServerStub server = startServer();
        // This account only holds the phone number that the first send attempt must be refused
        // for.
        server.addAccount("owner001", "pass1234", "13900139000");
        int unverified = server.addAccount("player01", "pass1234", null);
        int adult = server.addAccount("player02", "pass1234", null);
        server.setAge("player02", "18");
        server.addAccount("player03", "pass1234", null);
        server.setAge("player03", "15");
        mGame = initGame();

        // No phone: the bind-phone dialog, with the code's checks and the server's refusals.
        View bind = accountLogin("player01");
        click(bind, "btn_bind");
        assertEquals("请输入手机号", toast());
        type(bind, "et_phone", "13900139000");
        click(bind, "btn_send_captcha");
        until(() -> "该手机号已绑定其他账号".equals(toast()));
        type(bind, "et_phone", "13700137000");
        run(3000);
        click(bind, "btn_send_captcha");
        until(() -> "验证码发送成功".equals(toast()));
        run(2000);
        click(bind, "btn_bind");
        assertEquals("请输入验证码", toast());
        // This is the stub's issued captcha. The wrong one typed next is chosen so that it can
        // never equal it.
        String captcha = server.captchaFor("13700137000");
        type(bind, "et_captcha", captcha.equals("000000") ? "111111" : "000000");
        run(2000);
        click(bind, "btn_bind");
        until(() -> "验证码错误".equals(toast()));
        type(bind, "et_captcha", captcha);
        run(2000);
        click(bind, "btn_bind");

        // No age: the real-name page; the page's verified adult identity enters the game.
        View realName = await("qy2_fragment_real_name_auth");
        WebView page = view(realName, "webview");
        assertEquals("https://sdk-float.example/#/realname", shadowOf(page).getLastLoadedUrl());
        // There is still only the first callback, because onLogin waits for the real-name step.
        assertEquals(1, mGame.callbacks.size());
        // The page's JavaScript interface is reached by reflection and called as the page would
        // call it, with the identity the test supplies.
        Object js = shadowOf(page).getJavascriptInterface("android");
        Method callBack = js.getClass().getMethod("realNameCallBack", int.class, String.class, String.class);
        callBack.setAccessible(true);
        callBack.invoke(js, 400, "110101199001011234", "认证通过");
        until(() -> mGame.callbacks.size() == 2);
        assertEquals("实名认证成功", toast());
        // The login answered belongs to the account that just bound its phone and passed
        // real-name.
        assertTrue(mGame.callbacks.get(1).startsWith("onLogin(" + unverified + ", "));
        run(1000);
        assertNull(find("qy2_fragment_real_name_auth"));
        // The phone is bound now.
        QiyuSdk.instance().logout(mGame);
        accountLogin("player01");
        // No bind-phone dialog appears now and no callback is added. The real-name page still has
        // to be passed again before onLogin.
        assertTrue(mGame.callbacks.size() == 2 && find("qy2_fragment_bind_phone") == null);
        await("qy2_fragment_real_name_auth");
        callBack.invoke(shadowOf((WebView) view(find("qy2_fragment_real_name_auth"), "webview")).getJavascriptInterface("android"),
                400, "110101199001011234", "认证通过");
        until(() -> mGame.callbacks.size() == 3);

        // Cancel binding; 18 goes on with no dialog.
        QiyuSdk.instance().logout(mGame);
        // Cancelling the bind lets the adult account go straight to onLogin.
        click(accountLogin("player02"), "btn_cancel");
        until(() -> mGame.callbacks.size() == 4);
        assertTrue(mGame.callbacks.get(3).startsWith("onLogin(" + adult + ", "));
        run(1000);
        assertEquals("[]", dialogs().toString());

        // Cancel binding; a minor gets the minor dialog and no login.
        QiyuSdk.instance().logout(mGame);
        click(accountLogin("player03"), "btn_cancel");
        View minor = await("qy2_fragment_real_name_auth");
        assertEquals("https://sdk-float.example/#/underage", shadowOf((WebView) view(minor, "webview")).getLastLoadedUrl());
        // After waiting, the count is unchanged: the minor never reaches onLogin.
        run(3000);
        assertEquals(4, mGame.callbacks.size());
        server.stop();
    }

    /** Logs in from the login dialog's account tab; returns the bind-phone dialog that follows, if any. */
    private View accountLogin(String username) {
        QiyuSdk.instance().login(mGame);
        View login = await("qy2_fragment_login");
        click(login, "account_login");
        type(login, "et_account", username);
        type(login, "et_password", "pass1234");
        click(login, "btn_submit");
        // Both conditions are needed: the toast shows success and the login dialog is gone, so
        // whatever dialog appears next is the one that follows login.
        until(() -> "登录成功".equals(toast()) && find("qy2_fragment_login") == null);
        run(1000);
        // This is null when no bind-phone dialog follows, as for an account that already has a
        // phone.
        return find("qy2_fragment_bind_phone");
    }
}
