/*
 * Runs the example game in channel mode. TestChannel is declared through ChannelAssets, the init
 * answer carries modes "2" and "2", and the policy dialogs must be agreed before the channel's
 * init. The test then logs in through the channel and pays twice: once through the channel (order
 * pay mode 2) and once through the SDK's pay page (mode 1). Finally it checks the exact lifecycle
 * forwards the channel receives. TestChannel.instance and its calls list are shared state, so
 * start's checks and the final list depend on the order of these steps.
 */
package com.quatetra.sdk.ingame.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quatetra.common.QiyuOrder;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Channel mode: a channel named in qy2_channel.json, channel login and pay modes from the init answer. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.quatetra.common.util", shadows = ChannelAssets.class)
public class ChannelModeTest {
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * A minimal order with money 6; server name, order time and ext info are left unset.
     */
    static QiyuOrder order() {
        QiyuOrder order = new QiyuOrder();
        order.setServerId("s1");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        order.setProductId("gem60");
        order.setProductName("60 宝石");
        order.setOrderMoney(6);
        return order;
    }

    /** The example game up to onInitResult, with the channel and policy mode given. */
    static ActivityController<ExampleGameActivity> start(SdkServerStub server, int policyMode, List<String> policies) {
        ChannelAssets.channelJson = "{\"impl\":\"" + TestChannel.class.getName() + "\",\"channel_id\":\"77\"}";
        ChannelAssets.policyMode = policyMode;
        // Set before the activity is built, so the init answer already carries the channel modes
        // when init runs.
        server.setInitModes("2", "2");
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = SdkHarness.watch(controller.get());
        // The policy titles must be agreed in the order given, and the channel must stay
        // uninitialised while any of them is still open.
        for (String policy : policies) {
            assertEquals(policy, SdkHarness.agreePolicy());
            assertFalse(TestChannel.instance.calls.contains("init"));
        }
        // Permissions are answered as granted on every poll, because the permission dialog may
        // appear after the first check; polling stops once onInitResult(true) arrives.
        SdkHarness.until(() -> {
            SdkHarness.answerPermissions(game, true);
            return game.callbacks.contains("onInitResult(true)");
        });
        return controller;
    }

    @Test
    public void channelInitLoginPayAndForwards() throws Exception {
        mServer = SdkHarness.startServer();
        ActivityController<ExampleGameActivity> controller = start(mServer, 1, Arrays.asList("用户服务协议", "隐私政策"));
        ExampleGameActivity game = controller.get();
        TestChannel channel = TestChannel.instance;
        // The SDK called the channel's init during start, after the last policy was agreed.
        assertTrue(channel.calls.contains("init"));

        // Login: the channel's open id is exchanged for the SDK's user.
        QiyuSdk.instance().login(game);
        SdkHarness.until(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("onLogin(")));
        assertTrue(mServer.paths().contains("/v1/user/user/sdkChannelLogin"));
        String login = game.callbacks.get(game.callbacks.size() - 1);
        // The newest callback is expected to read "onLogin(" followed by the user id and a comma.
        // substring(8, ...) skips those eight characters, so "onLogin(123, ..." yields "123",
        // which must match the id the channel got through setQy2UserInfo.
        assertTrue(channel.calls.contains("user " + login.substring(8, login.indexOf(','))));

        // Order pay mode 2: the gameInit order is paid through the channel.
        mServer.setOrderPayMode(2);
        // With order pay mode 2, the order is still created on the server first. The channel then
        // receives it carrying the server's order_id and order_number, and no pay page opens.
        QiyuSdk.instance().pay(game, order());
        SdkHarness.until(() -> channel.order != null);
        Map<String, String> made = mServer.orders().get(0);
        assertEquals("gem60", made.get("cp_goods_id"));
        assertEquals(made.get("order_id"), channel.order.getOrderId());
        assertEquals(made.get("order_number"), channel.order.getOrderNum());
        assertNull(SdkHarness.find("qy2_fragment_pay"));
        // The callback the channel kept from init reports success straight to the game's
        // callbacks.
        channel.callback.paySuccess();
        assertEquals("onPayResult(SUCCESS, null)", game.callbacks.get(game.callbacks.size() - 1));

        // Any other order pay mode: the SDK's pay dialog.
        mServer.setOrderPayMode(1);
        // With mode 1, the SDK creates the order through gameCreateOrder and shows its own pay
        // page instead of calling the channel.
        QiyuSdk.instance().pay(game, order());
        View pay = SdkHarness.await("qy2_fragment_pay");
        assertTrue(mServer.paths().contains("/v1/order/game_recharge_info/gameCreateOrder"));
        SdkHarness.js(pay, "payCallBack", 501, "");
        assertEquals("onPayResult(CANCEL, 取消支付)", game.callbacks.get(game.callbacks.size() - 1));
        SdkHarness.js(pay, "closeActivity");
        SdkHarness.run(500);

        // The lifecycle forwards reach the channel; back press reaches only the channel.
        channel.calls.clear();
        // restart() produces both onRestart and onStart, which is why the expected list holds
        // onStart without a start() call. onCreate is absent because the list was cleared after
        // creation.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        shadowOf(game).callOnActivityResult(5, Activity.RESULT_OK, null);
        game.onRequestPermissionsResult(6, new String[0], new int[0]);
        // In channel mode the back press is forwarded to the channel only, so no exit confirmation
        // dialog is ever built.
        game.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The final list must match exactly, so any extra SDK call to the channel during these
        // steps, such as login or pay, would fail the test.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult 5", "onRequestPermissionsResult 6", "onBackPressed", "onPause", "onStop", "onDestroy"),
                channel.calls);
    }
}
