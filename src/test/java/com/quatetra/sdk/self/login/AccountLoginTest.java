/*
 * Drives the account tab of the login dialog through the harness, against a stub server that holds
 * one adult account. The harness finds dialogs by layout name and views by id name. Each refused
 * input is checked by its toast before the right password logs in, and a second login then checks
 * what was saved.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Account login with username and password, from the game's QiyuSdk.login to onLogin. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    @Test
    public void accountLoginAndTheSavedAccountNextTime() throws Exception {
        SdkServerStub server = startServer();
        int id = server.addAccount("player01", "pass1234", "13800138000");
        server.setAge("player01", "18");
        ExampleGameActivity game = initGame();
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        click(login, "account_login");

        String[][] refused = {
                {"", "", "请输入手机号或账号"}, {"play1", "", "账号为6-16位字母和数字"},
                {"player01", "", "请输入密码"}, {"player01", "pass1", "密码为6-16位字符"},
                {"player01", "wrong123", "账号或密码错误"}};
        // Each row is account, password and expected toast. The last row leaves the right account
        // typed, so only the password changes afterward.
        for (String[] r : refused) {
            type(login, "et_account", r[0]);
            type(login, "et_password", r[1]);
            click(login, "btn_submit");
            until(() -> r[2].equals(toast()));
            run(2000);
        }
        type(login, "et_password", "pass1234");
        click(login, "btn_submit");
        // Index 0 holds a callback from before this login, so a second entry means the login has
        // answered.
        until(() -> game.callbacks.size() == 2);
        // The 15 characters are "onLogin(" (8), a five-digit id and ", " (2). The token after them
        // is not compared.
        assertEquals("onLogin(" + id + ", ", game.callbacks.get(1).substring(0, 15));

        // Next time (logged out, so no auto-login) the saved account fills its field; the password
        // is kept neither there nor in the preferences file.
        QiyuSdk.instance().logout(game);
        QiyuSdk.instance().login(game);
        View again = await("qy2_fragment_login");
        assertEquals("player01", ((TextView) view(again, "et_account")).getText().toString());
        assertEquals("", ((TextView) view(again, "et_password")).getText().toString());
        assertFalse(game.getSharedPreferences("com.qiyu.sdk.self.qiyuprefs", Context.MODE_PRIVATE)
                .getAll().toString().contains("pass1234"));
        // The dialog opens on another tab again, so the account tab is chosen before typing. The
        // account field is already filled in.
        click(again, "account_login");
        type(again, "et_password", "pass1234");
        click(again, "btn_submit");
        until(() -> game.callbacks.size() == 3);
        assertEquals("onLogin(" + id + ", ", game.callbacks.get(2).substring(0, 15));
        server.stop();
    }
}
