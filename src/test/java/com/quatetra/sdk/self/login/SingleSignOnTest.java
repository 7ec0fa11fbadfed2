/*
 * Checks what the SDK does when the server reports the account as logged in elsewhere. It expects
 * a logout callback, a single notice dialog and a cleared stored token. A login started while the
 * notice is open has to wait until the notice closes, and the notice always opens on the game's
 * newest activity. setWaitSeconds(1) makes the periodic check come round every second, so each
 * kick-out is seen within the harness's waits.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The periodic single sign-on check after login: code 101 closes the SDK's dialogs and logs out. */
@RunWith(RobolectricTestRunner.class)
public class SingleSignOnTest {

    @Test
    public void loggedInElsewhereClosesDialogsAndLogsOut() throws Exception {
        SdkServerStub server = startServer();
        server.setWaitSeconds(1);
        int id = server.addAccount("player01", "pass1234", null);
        server.setAge("player01", "18");
        ExampleGameActivity game = initGame();
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        click(login, "account_login");
        type(login, "et_account", "player01");
        type(login, "et_password", "pass1234");
        click(login, "btn_submit");

        // Logged in (the check runs each second from now), the bind-phone dialog up; another
        // device logs in as the same user.
        await("qy2_fragment_bind_phone");
        // Makes the server's next check report this account as logged in on another device.
        server.kickOut(id);
        View notice = await("qy2_dialog_single_sign");
        // There is no onLogin yet, because the bind-phone step had not been closed; the game hears
        // only init and logout.
        assertEquals(Arrays.asList("onInitResult(true)", "onLogout()"), game.callbacks);
        // The bind-phone dialog has been closed, so the notice is the only dialog left.
        assertEquals(1, dialogs().size());
        // With the token gone, the next login cannot sign in automatically.
        assertNull(QiyuPrefs.getLoggedInToken(game));

        // A login meanwhile waits for the notice to close; then the login dialog, not auto-login.
        QiyuSdk.instance().login(game);
        run(500);
        assertEquals(1, dialogs().size());
        click(notice, "btn_ok");
        View again = await("qy2_fragment_login");
        assertNull(find("qy2_dialog_single_sign"));

        // Logged in again, then the game's activity replaced by a new one: the next kick-out shows
        // the notice on the new activity, not on the destroyed one.
        click(again, "account_login");
        type(again, "et_password", "pass1234");
        click(again, "btn_submit");
        click(await("qy2_fragment_bind_phone"), "btn_cancel");
        // Closing the bind-phone dialog lets the third callback, the login, reach the game.
        until(() -> game.callbacks.size() == 3);
        run(1000);
        gameController().pause().stop().destroy();
        ExampleGameActivity next = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        server.kickOut(id);
        Context owner = await("qy2_dialog_single_sign").getContext();
        // A dialog's context can be a wrapper around the activity, so base contexts are unwrapped
        // until the Activity itself is reached.
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(next, owner);
        server.stop();
    }
}
