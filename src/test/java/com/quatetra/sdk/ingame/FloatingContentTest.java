/*
 * Logs a game in, uploads a role, then opens the floating content three times by tapping the ball.
 * The first time it reads the page, calls its script bridge and follows the notice link. The
 * second time it closes the content by its background and watches the server requests that follow.
 * The third time it logs out from the page. Each step waits on the screen, on the server's request
 * paths or on the game's callbacks, not on fixed delays alone.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The floating content a click on the ball opens: user centre page, notices, close, logout. */
@RunWith(RobolectricTestRunner.class)
public class FloatingContentTest {
    /**
     * Layout name of the floating content, passed to SdkHarness.await and SdkHarness.find.
     */
    private static final String CONTENT = "qy2_fragment_floating_view_content";
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** A tap on the floating ball, up to the floating content on screen. */
    static View openContent(ExampleGameActivity game) {
        // The ball appears some time after login, so this waits for it, then lets it settle for
        // 500 ms before touching it.
        SdkHarness.until(() -> SdkHarness.ball(game) != null);
        SdkHarness.run(500);
        // Points are (x, y, time) triples: down and up at (10, 10) 50 ms apart, which is a tap
        // with no movement.
        SdkHarness.gesture(SdkHarness.ball(game), 10, 10, 0, 10, 10, 50);
        return SdkHarness.await(CONTENT);
    }

    /**
     * Counts the request paths that end in end; for example, two "/giftInit" calls give 2.
     */
    private static long count(List<String> paths, String end) {
        return paths.stream().filter(p -> p.endsWith(end)).count();
    }

    @Test
    public void ballOpensContentWithNoticeCloseAndLogout() throws Exception {
        mServer = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        QiyuRole role = new QiyuRole();
        role.setUploadType(2);
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        QiyuSdk.instance().uploadRole(game, role);
        // Waits for the single gift request that follows the role upload, so the counts compared
        // later start from a settled total.
        SdkHarness.until(() -> count(mServer.paths(), "/giftInit") == 1);

        // The user centre page, with the user and role for its bridge.
        View content = openContent(game);
        assertEquals("https://float-cdn.game-sdk.example",
                shadowOf((WebView) SdkHarness.view(content, "webview")).getLastLoadedUrl());
        assertEquals(String.valueOf(SdkHarness.userId()), SdkHarness.js(content, "getUserId"));
        assertTrue(((String) SdkHarness.js(content, "getRoleInfo")).contains("\"rolename\":\"勇者\""));

        // The page's notice link: the notice dialog replaces the content; its close button closes it.
        SdkHarness.js(content, "showNotice");
        View notice = SdkHarness.await("qy2_fragment_notice");
        SdkHarness.run(500);
        assertNull(SdkHarness.find(CONTENT));
        assertEquals("https://sdk-float.example/#/notice",
                shadowOf((WebView) SdkHarness.view(notice, "webview")).getLastLoadedUrl());
        SdkHarness.click(notice, "iv_close");
        SdkHarness.run(500);
        assertTrue(SdkHarness.dialogs().isEmpty());

        // Closing the content by its background re-checks gifts and strategies.
        content = openContent(game);
        // Snapshot of the request paths taken before the close, so only requests that follow the
        // close raise the counts.
        List<String> before = mServer.paths();
        SdkHarness.click(content, "iv_close_bg");
        SdkHarness.until(() -> count(mServer.paths(), "/giftInit") > count(before, "/giftInit")
                && count(mServer.paths(), "/gameStrategyList") > count(before, "/gameStrategyList"));
        assertNull(SdkHarness.find(CONTENT));

        // The page's logout: the game gets onLogout, the ball and the saved token go.
        content = openContent(game);
        SdkHarness.js(content, "logout");
        SdkHarness.until(() -> game.callbacks.contains("onLogout()"));
        // Lets the dismissal run before checking that both the content and the ball are gone.
        SdkHarness.run(500);
        assertNull(SdkHarness.find(CONTENT));
        assertNull(SdkHarness.ball(game));
        // The saved token counts as gone whether it was cleared to null or to an empty string.
        assertTrue(QiyuPrefs.getLoggedInToken(game) == null || QiyuPrefs.getLoggedInToken(game).isEmpty());
    }
}
