/*
 * Checks that the customer-service page opens from the login, register and retrieve-password
 * dialogs and that leaving it restores the very dialog view it came from. Also checks that the two
 * policy links show their titled texts. Views are compared with assertSame, so a dialog rebuilt
 * instead of restored would fail.
 */
package com.quatetra.sdk.self.login;

import static com.quatetra.sdk.example.SdkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Customer service from the login, register and retrieve-password dialogs; the policy texts from the login links. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceAndPolicyTextTest {
    private ExampleGameActivity mGame;

    @Test
    public void customerServiceReturnsAndPolicyLinksShowTheTexts() throws Exception {
        startServer();
        mGame = initGame();
        QiyuSdk.instance().login(mGame);
        View login = await("qy2_fragment_login");
        customerServiceAndBack(login, "qy2_fragment_login");

        // The register and retrieve-password links are on the account tab.
        click(login, "account_login");
        click(login, "tv_register");
        View register = await("qy2_fragment_register");
        customerServiceAndBack(register, "qy2_fragment_register");
        click(register, "iv_back");
        assertSame(login, await("qy2_fragment_login"));

        click(login, "tv_retrieve_password");
        View retrieve = await("qy2_fragment_retrieve_password");
        customerServiceAndBack(retrieve, "qy2_fragment_retrieve_password");
        click(retrieve, "iv_back");
        assertSame(login, await("qy2_fragment_login"));

        // The two links: the user agreement from the asset, the privacy policy from the server.
        policy(login, 0, "用户服务协议", "用户服务协议\n\n欢迎使用本游戏。注册或登录即表示您已阅读并同意本协议。");
        policy(login, 1, "隐私政策", "隐私政策\n\n我们仅收集提供服务所必需的信息。");
    }

    private void customerServiceAndBack(View from, String layout) {
        click(from, "iv_customer_service");
        View service = await("qy2_fragment_customer_service");
        assertEquals("https://float-cdn.example/#/contactindex",
                shadowOf((WebView) view(service, "webview")).getLastLoadedUrl());
        run(1000);
        // While the service page is shown, the dialog that opened it is gone from view.
        assertNull(find(layout));
        // The back key, as the system sends it: the up event only while the dialog is still there.
        for (Fragment f : mGame.getFragmentManager().getFragments()) {
            if (f.getView() == service) {
                DialogFragment d = (DialogFragment) f;
                // The down event comes first, and a short run lets the dialog react before the
                // matching up event.
                d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                run(100);
                if (d.getDialog() != null && d.getDialog().isShowing()) {
                    d.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
        }
        assertSame(from, await(layout));
        assertNull(find("qy2_fragment_customer_service"));
    }

    private void policy(View login, int link, String title, String text) {
        // The policy text carries one ClickableSpan per link. The calls here use index 0 for the
        // user agreement and index 1 for the privacy policy.
        Spanned policy = (Spanned) ((TextView) view(login, "tv_policy")).getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        links[link].onClick(view(login, "tv_policy"));
        View simple = await("qy2_fragment_policy_simple");
        assertEquals(title, ((TextView) view(simple, "tv_title")).getText().toString());
        TextView content = view(simple, "tv_content");
        // The content arrives after the page opens, so the test waits for any text before
        // comparing.
        until(() -> content.getText().length() > 0);
        // Surrounding whitespace is ignored; only the title line, blank line and body are
        // compared.
        assertEquals(text, content.getText().toString().trim());
        click(simple, "iv_back");
        assertSame(login, await("qy2_fragment_login"));
        // After going back, the policy page is closed, not just hidden.
        assertNull(find("qy2_fragment_policy_simple"));
    }
}
