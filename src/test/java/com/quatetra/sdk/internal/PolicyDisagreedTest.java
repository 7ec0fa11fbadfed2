/*
 * Covers the policy dialog away from the agree path. Disagreeing opens a second dialog whose close
 * returns to the policy. A long text makes the seek bar scroll in proportion. A stopped server
 * makes the next policy show its load failure. The first policy serves the first two checks and is
 * then agreed to reach the privacy policy.
 */
package com.quatetra.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.self.ui.policy.PolicyContract;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PolicyDisagreedTest {

    @Test
    public void disagreeingSeekBarAndAFailedLoad() throws Exception {
        SdkServerStub server = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.watch(Robolectric.buildActivity(ExampleGameActivity.class).setup().get());
        View policy = SdkHarness.await("qy2_fragment_policy");
        SdkHarness.click(policy, "btn_disagree");
        View disagreed = SdkHarness.await("qy2_dialog_policy_disagreed");
        // Closing it returns to the policy dialog; the game has heard nothing.
        SdkHarness.click(disagreed, "btn_close");
        assertTrue(SdkHarness.find("qy2_dialog_policy_disagreed") == null);
        assertNotNull(SdkHarness.find("qy2_fragment_policy"));
        assertTrue(game.callbacks.isEmpty());

        // A text longer than the dialog: dragging the seek bar halfway scrolls half the range.
        SdkHarness.until(() -> !SdkHarness.view(policy, "iv_loading").isShown());
        // The fragment is found by comparing its view with the shown policy view. Its showPolicy
        // then replaces the text with 200 copies joined by blank lines, long enough to need
        // scrolling.
        for (Fragment f : game.getFragmentManager().getFragments()) {
            if (f.getView() == policy) {
                ((PolicyContract.View) f).showPolicy(String.join("\n\n", Collections.nCopies(200, "条款")));
            }
        }
        SdkHarness.run(500);
        ScrollView text = SdkHarness.view(policy, "sv_policy");
        View bar = SdkHarness.view(policy, "seek_bar");
        // The scroll range is content height minus viewport height; a positive value proves the
        // text overflows the dialog.
        int range = text.getChildAt(0).getHeight() - text.getHeight();
        assertTrue(range > 0);
        // Drags from the top of the bar to its middle. The scroll must land within 1 pixel of half
        // the range; for example, a range of 1000 gives 500.
        SdkHarness.gesture(bar, 1, 1, 0, 1, bar.getHeight() / 2f, 50, 1, bar.getHeight() / 2f, 100);
        assertEquals(range / 2, text.getScrollY(), 1);
        // A second drag, down to the bottom of the bar; nothing is asserted about it.
        SdkHarness.gesture(bar, 1, bar.getHeight() / 2f, 0, 1, bar.getHeight(), 50, 1, bar.getHeight(), 100);

        // The server gone from its port: the privacy policy says it failed to load.
        String base = server.baseUrl();
        server.stop();
        // The dead base URL is set in the qy2.server property so requests go to the stopped port;
        // the property is cleared at the end so later tests do not inherit it.
        System.setProperty("qy2.server", base);
        assertEquals("用户服务协议", SdkHarness.agreePolicy());
        View privacy = SdkHarness.await("qy2_fragment_policy");
        SdkHarness.until(() -> !SdkHarness.view(privacy, "iv_loading").isShown());
        // The text is trimmed before comparing, so surrounding whitespace in the view does not
        // matter.
        assertEquals("协议加载失败，请稍后重试", ((TextView) SdkHarness.view(privacy, "tv_policy")).getText().toString().trim());
        System.clearProperty("qy2.server");
    }
}
