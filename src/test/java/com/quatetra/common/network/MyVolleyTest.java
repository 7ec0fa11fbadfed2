/*
 * Tests MyVolley requests end to end against a local JDK HttpServer on a free port. Each test
 * calls MyVolley.init, registers paths with serve, then points the qy2.server property at the
 * server. The requests still name other hosts, and the assertions expect only the path and query
 * to reach the local server. request blocks, stepping the main looper through SdkHarness.until,
 * until the listener records a response or an error. tearDown clears the property and stops the
 * server so tests don't affect each other.
 */
package com.quatetra.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.data.Notice;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyVolleyTest {
    /**
     * Created by the first serve call and shared by every path registered after it.
     */
    private HttpServer mServer;
    /**
     * Filled on the server's handler threads and read on the test thread, hence the synchronized
     * add.
     */
    private final List<String> mRequests = new ArrayList<>();

    @After
    public void tearDown() {
        System.clearProperty("qy2.server");
        if (mServer != null) {
            mServer.stop(0);
        }
    }

    /** A local server answering each path with a fixed body and recording "path?query body". */
    private void serve(String path, String body) throws Exception {
        if (mServer == null) {
            // Port 0 lets the system pick a free port, which the tests read back from getAddress.
            mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            mServer.start();
        }
        // Each path gets its own context, and the request is recorded before the reply, so it is
        // in the list once the response arrives.
        mServer.createContext(path, exchange -> {
            String request = exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (mRequests) {
                mRequests.add(request);
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The byte length, not the character count, is sent as the content length, so
            // multi-byte UTF-8 bodies are not cut short.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static Object[] request(MyVolley.Builder builder, Map<String, String> params) {
        // A one-element array lets the anonymous listener write the outcome; an onSuccess(null)
        // would leave it null, and the wait would time out after 20 seconds.
        Object[] outcome = new Object[1];
        builder.method(Request.Method.POST).params(params).setListener(new RequestListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                outcome[0] = response;
            }

            @Override
            public void onFailed(VolleyError error) {
                outcome[0] = error;
            }
        }).request();
        // Volley delivers results through the main looper, so the wait must step Robolectric's
        // looper rather than only sleep.
        SdkHarness.until(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void serverSettingReplacesSchemeAndHostAndResultsParse() throws Exception {
        MyVolley.init(RuntimeEnvironment.getApplication());
        serve("/v1/order/create", "{\"code\":200,\"msg\":\"ok\",\"data\":{\"order_id\":\"QY1\",\"pay_mode\":2}}");
        serve("/v1/notice", "{\"code\":200,\"msg\":\"ok\",\"data\":[{\"is_read\":false},{\"is_read\":true}]}");
        serve("/v1/refused", "{\"code\":400,\"msg\":\"refused\"}");
        // Set after the server is up, since the port is known only then.
        System.setProperty("qy2.server", "http://127.0.0.1:" + mServer.getAddress().getPort());

        Map<String, String> params = new HashMap<>();
        // A space and an ampersand show the form encoding: "a b" becomes "a+b" and "1&2" becomes
        // "1%262".
        params.put("a b", "1&2");
        params.put("skipped", null);
        Result<?> order = (Result<?>) request(MyVolley.newGsonRequest(Result.class, OrderInfo.class)
                .url("https://pay.vendor.example/v1/order/create?x=1"), params)[0];
        // Volley's form encoding ends each pair with '&'; null values are not sent.
        assertEquals("/v1/order/create?x=1 a+b=1%262&", mRequests.get(0));
        // code, order_id and pay_mode in the JSON map to getCode, getOrderId and getPayMode.
        assertEquals(Integer.valueOf(200), order.getCode());
        assertEquals("QY1", ((OrderInfo) order.getData()).getOrderId());
        assertEquals(Integer.valueOf(2), ((OrderInfo) order.getData()).getPayMode());

        Result<?> notices = (Result<?>) request(MyVolley.newGsonListRequest(Result.class, Notice.class)
                .url("https://game.example/v1/notice"), new HashMap<>())[0];
        // newGsonListRequest parses the data array into a list of Notice.
        List<?> list = (List<?>) notices.getData();
        assertEquals(2, list.size());
        assertTrue(((Notice) list.get(1)).isRead());

        // A refusal still reaches onSuccess, with no data.
        Result<?> refused = (Result<?>) request(MyVolley.newGsonRequest(Result.class, Void.class)
                .url("https://x.example/v1/refused"), new HashMap<>())[0];
        assertEquals(Integer.valueOf(400), refused.getCode());
        assertEquals("refused", refused.getMsg());
        assertNull(refused.getData());
    }

    @Test
    public void networkFailureReachesOnFailed() throws Exception {
        MyVolley.init(RuntimeEnvironment.getApplication());
        serve("/unused", "{}");
        int port = mServer.getAddress().getPort();
        // Stopped and set to null so nothing listens on the port and tearDown does not stop it a
        // second time.
        mServer.stop(0);
        mServer = null;
        System.setProperty("qy2.server", "http://127.0.0.1:" + port);
        Object outcome = request(MyVolley.newGsonRequest(Result.class, Void.class).url("https://x.example/v1/a"), new HashMap<>())[0];
        // A refused connection comes back through onFailed as a VolleyError, unlike a code 400
        // reply.
        assertTrue(outcome instanceof VolleyError);
    }
}
