/*
 * Pays through QiyuSdk from a logged-in example game and checks three outcomes in order. First, a
 * normal order opens the pay page, whose JavaScript bridge reports each result code to the game.
 * Second, an order of money 0 is refused by the server with its message and no page. Third, a
 * stopped server yields FAILED with an empty message. Every step reads the newest entry of
 * game.callbacks, so the steps depend on running in this order.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.quatetra.common.QiyuOrder;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** QiyuSdk.pay from the example game: order, pay page bridge, refused order, network failure. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Builds an order for server s1, role r1 and product gem60 with the given money; the order
     * time is the current epoch time in seconds.
     */
    static QiyuOrder order(int money) {
        QiyuOrder order = new QiyuOrder();
        order.setServerId("s1");
        order.setServerName("一区");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        order.setProductId("gem60");
        order.setProductName("60 宝石");
        order.setOrderMoney(money);
        order.setOrderTime(System.currentTimeMillis() / 1000);
        order.setExtInfo("cp-order-7");
        return order;
    }

    /**
     * Returns the newest callback; an empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    private static String last(List<String> callbacks) {
        return callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void payOpensPayPageAndReportsEachResult() throws Exception {
        mServer = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        // The callback count after login, used to show that opening the pay page reports nothing
        // to the game by itself.
        int before = game.callbacks.size();

        QiyuSdk.instance().pay(game, order(6));
        View pay = SdkHarness.await("qy2_fragment_pay");
        assertEquals("gem60", mServer.orders().get(0).get("cp_goods_id"));
        assertEquals("https://sdk-float.example/#/payindex",
                shadowOf((WebView) SdkHarness.view(pay, "webview")).getLastLoadedUrl());
        // getPayData gives the page only the order id the server assigned, wrapped in a one-field
        // JSON object.
        assertEquals("{\"order_id\":\"" + mServer.orders().get(0).get("order_id") + "\"}", SdkHarness.js(pay, "getPayData"));
        assertEquals(String.valueOf(SdkHarness.userId()), SdkHarness.js(pay, "getUserId"));
        assertEquals(before, game.callbacks.size());

        // Result codes as traced by these calls: 500 gives SUCCESS with a null message, and 502
        // gives FAILED with the page's message. 501 gives CANCEL with a fixed cancel text, even
        // though the page sent an empty one.
        SdkHarness.js(pay, "payCallBack", 500, "ok");
        assertEquals("onPayResult(SUCCESS, null)", last(game.callbacks));
        SdkHarness.js(pay, "payCallBack", 502, "余额不足");
        assertEquals("onPayResult(FAILED, 余额不足)", last(game.callbacks));
        SdkHarness.js(pay, "payCallBack", 501, "");
        assertEquals("onPayResult(CANCEL, 取消支付)", last(game.callbacks));
        SdkHarness.js(pay, "closeActivity");
        SdkHarness.run(500);
        assertNull(SdkHarness.find("qy2_fragment_pay"));

        // The server refuses an order of no money: FAILED with its message, no pay page.
        QiyuSdk.instance().pay(game, order(0));
        // Matching on the FAILED-with-order-message prefix skips past the earlier FAILED entry
        // from code 502, whose text differs.
        SdkHarness.until(() -> last(game.callbacks).startsWith("onPayResult(FAILED, 订单"));
        assertEquals("onPayResult(FAILED, 订单金额错误)", last(game.callbacks));
        assertNull(SdkHarness.find("qy2_fragment_pay"));

        // The server gone (its port kept, so nothing goes out): FAILED.
        int n = game.callbacks.size();
        // Stopping the server but keeping its base URL in the property makes the next request
        // fail. Afterwards mServer.orders() still holds one entry, so neither the refused order
        // nor this one was recorded.
        mServer.stop();
        System.setProperty(SdkServerStub.SERVER_PROPERTY, mServer.baseUrl());
        QiyuSdk.instance().pay(game, order(6));
        // The wait is on the list growing, not on a prefix, because the newest entry already
        // starts with FAILED.
        SdkHarness.until(() -> game.callbacks.size() > n);
        assertEquals("onPayResult(FAILED, )", last(game.callbacks));
        assertEquals(1, mServer.orders().size());
    }
}
