/*
 * Drives the floating ball through the window it is added to. Its position is read from the
 * WindowManager.LayoutParams of the ball's parent, and SdkHarness.gesture feeds it (x, y, time)
 * touch points. One test follows a logged-in ball through edge docking, a drag, a fling, a pause
 * and resume with unread strategies, and two logouts. The other samples FlingAnimator paths
 * directly to check that they stay inside the area the ball may occupy.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.widget.FlingAnimator;
import com.quatetra.sdk.self.widget.FloatingView;
import com.quatetra.sdk.self.widget.FloatingViewConstraint;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The floating ball in window-manager mode after login, then QiyuSdk.logout. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the fling follows a Path measured with PathMeasure
public class LogoutAndFloatingBallTest {
    /**
     * Stays null in the fling test, which starts no server, so tearDown checks for null first.
     */
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private static WindowManager.LayoutParams window(View ball) {
        // The ball is laid out inside a parent view, and that parent carries the window's layout
        // params.
        return (WindowManager.LayoutParams) ((View) ball.getParent()).getLayoutParams();
    }

    @Test
    public void ballAtEdgeDragsFlingsShowsRedDotFollowsPauseAndGoesWithLogout() throws Exception {
        mServer = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        SdkHarness.until(() -> SdkHarness.ball(game) != null);
        FloatingView ball = SdkHarness.ball(game);
        View decor = game.getWindow().getDecorView();
        // Portrait: the left edge at half height, slid half out (Robolectric runs animations to
        // their end at once); no red dot (phone bound, password set, nothing unread).
        SdkHarness.run(500);
        assertEquals(0, window(ball).x);
        assertEquals(decor.getHeight() / 2, window(ball).y);
        // The window is cut to half the ball's width plus 4 px, so only that part of the ball
        // shows at the edge.
        assertEquals(ball.getWidth() / 2 + 4, window(ball).width);
        assertEquals(View.INVISIBLE, ball.getChildAt(1).getVisibility());

        // Dragged by (150, -100), let go at rest: it follows the finger, then goes to the nearer
        // (right) edge.
        SdkHarness.gesture(ball, 30, 265, 0, 80, 215, 50, 130, 165, 100, 180, 165, 150, 180, 165, 300, 180, 165, 350, 180, 165, 400);
        assertEquals(150, window(ball).x); // the looper has not run the edge animation yet
        assertEquals(decor.getHeight() / 2 - 100, window(ball).y);
        SdkHarness.run(500);
        // The right edge mirrors the left: half the ball plus 4 px stays on screen, giving x =
        // width - ball width / 2 - 4.
        assertEquals(decor.getWidth() - ball.getWidth() / 2 - 4, window(ball).x);
        assertEquals(decor.getHeight() / 2 - 100, window(ball).y);

        // Flung left from there: it flies to the left edge, not back to the nearer right one.
        SdkHarness.gesture(ball, 290, 165, 0, 270, 165, 10, 250, 165, 20, 230, 165, 30, 230, 165, 40);
        SdkHarness.run(500);
        assertEquals(0, window(ball).x);

        // Unread strategies on the stand-in: after pause (ball gone) and resume (back), the red dot.
        mServer.addStrategy(SdkHarness.userId(), 7);
        // Pausing the game removes the ball; resuming adds it back, and the strategy added above
        // then turns the dot visible.
        SdkHarness.gameController().pause();
        assertNull(SdkHarness.ball(game));
        SdkHarness.gameController().resume();
        SdkHarness.until(() -> SdkHarness.ball(game) != null && ball.getChildAt(1).getVisibility() == View.VISIBLE);

        // Logout: the user, the ball and the saved token go; the game is not called back.
        int callbacks = game.callbacks.size();
        assertTrue(QiyuPrefs.getLoggedInToken(game).length() > 0);
        QiyuSdk.instance().logout(game);
        SdkHarness.run(500);
        // A mini id of 0 is what the user reads after logout.
        assertEquals(0, (int) QiyuSdkImpl.instance().getUser().getUserMiniId());
        assertNull(SdkHarness.ball(game));
        assertTrue(QiyuPrefs.getLoggedInToken(game) == null || QiyuPrefs.getLoggedInToken(game).isEmpty());
        // Nobody logged in: ignored.
        QiyuSdk.instance().logout(game);
        SdkHarness.run(500);
        assertEquals(callbacks, game.callbacks.size());
        assertNull(SdkHarness.ball(game));
    }

    @Test
    public void flingPastTheEdgeIsCutWhereTheBallCanGo() {
        // A 100 x 100 ball in 1000 x 2000 can be at 0..900 x 0..1900; flung from (500, 1000) up
        // left or down right past that, its path runs to the edge and along it, never beyond.
        float[][] predicted = {{-500, 500}, {1500, 1500}};
        for (float[] predict : predicted) {
            FlingAnimator fling = new FlingAnimator(FloatingViewConstraint.Type.TRAPEZOID,
                    new float[]{1000, 2000}, new float[]{100, 100}, new float[]{500, 1000}, predict);
            // Takes 21 samples, from fraction 0 to 1 in steps of 0.05; the check allows 1 px of
            // rounding either side of 0..900 and 0..1900.
            for (int i = 0; i <= 20; i++) {
                float[] p = fling.calculatePosition(i / 20f);
                assertTrue(p[0] + ", " + p[1], p[0] > -1 && p[0] < 901 && p[1] > -1 && p[1] < 1901);
            }
        }
    }
}
