/*
 * Drives the example game against a local server from SdkHarness. A player with two notices logs
 * in, the notice page opens and is closed, and then a back press must show the exit confirmation.
 * Its negative button must leave the game running. The server is kept in a field so tearDown can
 * stop it after the test, whether it passed or failed.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The notice dialog after login when a notice is unread; the back press exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndExitTest {
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void unreadNoticeOpensAfterLoginAndBackPressAsksToExit() throws Exception {
        mServer = SdkHarness.startServer();
        int user = SdkHarness.addPlayer(mServer);
        mServer.addNotice(user, true);
        mServer.addNotice(user, false);
        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        View notice = SdkHarness.await("qy2_fragment_notice");
        // The page's JavaScript bridge must report the logged-in player's id as a string, which
        // ties the notice page to that player.
        assertEquals(String.valueOf(user), SdkHarness.js(notice, "getUserId"));
        SdkHarness.click(notice, "iv_close");
        // Half a second of scheduler time lets the close finish, so no SDK dialog is still open
        // when the back press comes.
        SdkHarness.run(500);
        assertTrue(SdkHarness.dialogs().isEmpty());

        // Back press: the exit confirmation; cancel keeps the game.
        game.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("您确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
        // The negative button is the cancel choice. It must dismiss the dialog without finishing
        // the activity and without reporting onExit() to the game.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SdkHarness.run(100);
        assertFalse(exit.isShowing());
        assertFalse(game.isFinishing());
        assertFalse(game.callbacks.contains("onExit()"));
    }
}
