/*
 * Opens the register dialog from the login dialog's account tab and checks each refusal through
 * the text of its error view. It then registers and returns to the same login view with the new
 * account filled in. The stub server holds one account so the name-taken refusal can be made.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register from the login dialog's account tab, and back to login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerChecksThenSucceedsAndReturnsToLogin() throws Exception {
        SdkServerStub server = startServer();
        server.addAccount("taken001", "pass1234", null);
        ExampleGameActivity game = initGame();
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        click(login, "account_login");
        click(login, "tv_register");
        View register = await("qy2_fragment_register");
        run(1000);
        // The login dialog is hidden while the register dialog is open.
        assertNull(find("qy2_fragment_login"));
        TextView error = view(register, "tv_error");

        // Rows are account, password, confirmation and expected error. The cases run from empty
        // fields, through names of 5 and 17 characters, letters only and digits only, to a short
        // password, a mismatch and the taken name.
        String[][] refused = {
                {"", "pass1234", "pass1234", "账号、密码和确认密码不能为空"},
                {"abc12", "pass1234", "pass1234", "账号为6-16位字母和数字"},
                {"abcdefghij1234567", "pass1234", "pass1234", "账号为6-16位字母和数字"},
                {"abcdefg", "pass1234", "pass1234", "账号须同时包含字母和数字"},
                {"1234567", "pass1234", "pass1234", "账号须同时包含字母和数字"},
                {"newuser1", "pass1", "pass1", "密码为6-16位字符"},
                {"newuser1", "pass1234", "pass4321", "两次输入的密码不一致"},
                {"taken001", "pass1234", "pass1234", "该账号已被注册"}};
        for (String[] r : refused) {
            type(register, "et_account", r[0]);
            type(register, "et_password", r[1]);
            type(register, "et_password_confirm", r[2]);
            click(register, "btn_submit");
            until(() -> r[3].equals(error.getText().toString()));
        }
        // The last row left both passwords as pass1234, so only the account changes.
        type(register, "et_account", "newuser1");
        click(register, "btn_submit");
        until(() -> view(register, "ll_register_success").isShown());
        // On success the form is hidden and the success panel is shown in its place.
        assertEquals(View.GONE, view(register, "rl_register").getVisibility());

        click(register, "btn_show_login");
        assertSame(login, await("qy2_fragment_login"));
        assertNull(find("qy2_fragment_register"));
        // The registered name is carried into the login dialog's account field.
        assertEquals("newuser1", ((TextView) view(login, "et_account")).getText().toString());
        server.stop();
    }
}
