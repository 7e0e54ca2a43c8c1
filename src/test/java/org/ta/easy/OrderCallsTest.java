/*
 * Calls Get_OrderUpdateOptions and Get_Order on the server address of the first configured
 * service, and checks that options and a cost sent by the first come back in the order fetched by
 * the second. A second test serves a truncated reply from a local HttpServer and expects only the
 * failure callback of each client to run. Each call is awaited before the next starts, which fixes
 * the order of the recorded results.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.utils.net.Get_Order;
import org.ta.easy.utils.net.Get_OrderUpdateOptions;

@RunWith(RobolectricTestRunner.class)
public class OrderCallsTest {

    @Test
    public void updatedOptionsAndCostAreInTheFetchedOrder() {
        // The host comes from the "ip" field of the first service in the server's list.
        String domain = "http://" + TestUtil.server().services.get(0).get("ip").getAsString() + "/";
        // AtomicReference makes the callback's result visible to the test thread, whichever thread
        // runs the callback.
        AtomicReference<String> updated = new AtomicReference<>();
        AtomicReference<String> fetched = new AtomicReference<>();
        new Get_OrderUpdateOptions(domain, 1, "380501234567", "1234", 1, Arrays.asList(3, 7), 15)
                .setUpdate(new Get_OrderUpdateOptions.CustomCallback() {
                    @Override
                    public void onSucess(String response) {
                        updated.set(response);
                    }

                    @Override
                    public void onFailure(String failure) {
                        updated.set(failure);
                    }
                });
        // Get_Order starts only after the update has answered, so the fetch sees the new options.
        TestUtil.waitUntil(() -> updated.get() != null);
        new Get_Order(domain, 1, "380501234567", "1234", 1).getOrders(new Get_Order.CustomCallback() {
            @Override
            public void onSucess(String response) {
                fetched.set(response);
            }

            @Override
            public void onFailure(String failure) {
                fetched.set(failure);
            }
        });
        TestUtil.waitUntil(() -> fetched.get() != null);
        JsonObject order = JsonParser.parseString(fetched.get()).getAsJsonObject();
        // Compared as JSON text, so the options must come back as a number array in the order
        // sent.
        assertEquals("[3,7]", order.get("additionalOptions").toString());
        assertEquals(15.0, order.get("additionalCost").getAsDouble(), 0);
    }

    @Test
    public void replyCutOffReachesTheFailureCallbacks() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the domain.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The header promises 100 bytes but only the 10 bytes of {"orderId" are written before
            // closing, so the reply ends early and is not complete JSON.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("{\"orderId\"".getBytes());
            exchange.close();
        });
        server.start();
        String domain = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // A thread-safe list, because each callback appends from whatever thread delivers it.
        List<String> calls = new CopyOnWriteArrayList<>();
        new Get_Order(domain, 1, "380501234567", "1234", 1).getOrders(new Get_Order.CustomCallback() {
            @Override
            public void onSucess(String response) {
                calls.add("order " + response);
            }

            @Override
            public void onFailure(String failure) {
                calls.add("order failed");
            }
        });
        // Waiting for each answer before the next request fixes the order the expected list relies
        // on.
        TestUtil.waitUntil(() -> calls.size() == 1);
        new Get_OrderUpdateOptions(domain, 1, "380501234567", "1234", 1, Arrays.asList(3), 0)
                .setUpdate(new Get_OrderUpdateOptions.CustomCallback() {
                    @Override
                    public void onSucess(String response) {
                        calls.add("update " + response);
                    }

                    @Override
                    public void onFailure(String failure) {
                        calls.add("update failed");
                    }
                });
        TestUtil.waitUntil(() -> calls.size() == 2);
        // stop(0) closes at once without waiting for open exchanges.
        server.stop(0);
        assertEquals(Arrays.asList("order failed", "update failed"), calls);
    }
}
