/*
 * Puts a stored username and token in place before each login, then checks the auto-login dialog
 * three ways: rejected by the stub server, accepted after its delay, and interrupted by switching
 * account. The game's callbacks are counted to tell whether a login reached the game.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Auto-login with the stored username and token. A run that ended while logged in leaves both
 * stored; the test puts them back after each logout, which clears the token.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

    @Test
    public void autoLoginSwitchAccountAndRejectedToken() throws Exception {
        SdkServerStub server = startServer();
        int id = server.addAccount("player01", "pass1234", "13800138000");
        server.setAge("player01", "18");
        ExampleGameActivity game = initGame();

        // A token the server does not know: the auto-login dialog falls back to the login dialog.
        QiyuPrefs.setLoggedInUsername(game, "player01");
        QiyuPrefs.setLoggedInToken(game, "token-of-a-lost-session");
        QiyuSdk.instance().login(game);
        // The auto-login dialog shows first, with the stored username, before the server's refusal
        // arrives.
        View auto = await("qy2_fragment_auto_login");
        assertEquals("player01", ((TextView) view(auto, "tv_username")).getText().toString());
        View login = await("qy2_fragment_login");
        assertNull(find("qy2_fragment_auto_login"));
        // The refusal also clears the stored token.
        assertNull(QiyuPrefs.getLoggedInToken(game));
        click(login, "account_login");
        type(login, "et_account", "player01");
        type(login, "et_password", "pass1234");
        click(login, "btn_submit");
        until(() -> game.callbacks.size() == 2);
        String onLogin = game.callbacks.get(1);
        // The token sits between ", " and the closing parenthesis: from "onLogin(10001, abc)" it
        // takes "abc".
        String token = onLogin.substring(onLogin.indexOf(", ") + 2, onLogin.length() - 1);
        assertEquals("onLogin(" + id + ", " + token + ")", onLogin);

        // The stored username and token: the auto-login dialog logs in (after its 3 s).
        QiyuSdk.instance().logout(game);
        // Logout cleared the token, so the one just issued is stored again.
        QiyuPrefs.setLoggedInToken(game, token);
        QiyuSdk.instance().login(game);
        await("qy2_fragment_auto_login");
        until(() -> game.callbacks.size() == 3);
        // The auto-login answers with the same id and token as the manual login.
        assertEquals(onLogin, game.callbacks.get(2));
        run(1000);
        assertEquals("[]", dialogs().toString());

        // "Switch account" returns to the login dialog, and the auto-login does not go on.
        QiyuSdk.instance().logout(game);
        QiyuPrefs.setLoggedInToken(game, token);
        QiyuSdk.instance().login(game);
        click(await("qy2_fragment_auto_login"), "btn_switch_account");
        await("qy2_fragment_login");
        // This wait is longer than the auto-login's 3 s, so a login that went on anyway would have
        // added a fourth callback.
        run(4000);
        assertNull(find("qy2_fragment_auto_login"));
        assertEquals(3, game.callbacks.size());
        server.stop();
    }
}
