/*
 * Tests reverse geocoding against local servers. The listener turns each callback into one line in
 * results, and every test waits for the expected number of lines before sending the next request,
 * so the lines stay in request order. GeoCoding is checked for a hit, a point with no address and
 * a stopped server, and GetGeoCoding for a hit. A hand-made HttpServer shows that an empty reply
 * or one that is not JSON is reported as empty, not as an error.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.net.GetGeoCoding;

@RunWith(RobolectricTestRunner.class)
public class GeoCodingTest {

    private final List<String> results = new ArrayList<>();
    private final GetGeoCoding.GeoCodingListener listener = new GetGeoCoding.GeoCodingListener() {
        @Override
        public void onSuccess(AddressPush item) {
            // A hit is written as street, house and city, for example Khreshchatyk 22, Kyiv.
            results.add(item.getStreet() + " " + item.getHouse() + ", " + item.getCity());
        }

        @Override
        public void onEmpty(AddressPush item) {
            // The latitude shows which request came back empty.
            results.add("empty at " + item.getLatitude());
        }

        @Override
        public void onError(ServerFails fails) {
            // The ServerFails value is printed through its toString, for example SERVER_ERROR.
            results.add("error " + fails);
        }
    };

    @Test
    public void successEmptyAndErrorReachTheListener() {
        // The current service decides which server is asked; here it is the first directory entry
        // of the test server.
        TaxiService.getInstance().changeTaxi(new Gson().fromJson(TestUtil.server().services.get(0), TaxiService.class));
        // about 25 m from Khreshchatyk 22, then far from every gazetteer entry, then with the server down
        new GeoCoding(new LatLng(50.4480, 30.5228), listener);
        TestUtil.waitUntil(() -> results.size() == 1);
        new GeoCoding(new LatLng(50.0, 30.0), listener);
        TestUtil.waitUntil(() -> results.size() == 2);
        // With the server stopped, the third request fails and reaches onError.
        TestUtil.stopServer();
        new GeoCoding(new LatLng(50.4480, 30.5228), listener);
        TestUtil.waitUntil(() -> results.size() == 3);
        assertEquals(Arrays.asList("Khreshchatyk 22, Kyiv", "empty at 50.0", "error SERVER_ERROR"), results);
    }

    @Test
    public void getGeoCodingAnswersItsListener() {
        TaxiService.getInstance().changeTaxi(new Gson().fromJson(TestUtil.server().services.get(0), TaxiService.class));
        new GetGeoCoding(new LatLng(50.4480, 30.5228), listener);
        TestUtil.waitUntil(() -> results.size() == 1);
        assertEquals("Khreshchatyk 22, Kyiv", results.get(0));
    }

    @Test
    public void emptyOrNonJsonReplyIsReportedEmpty() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build the service's
        // ip.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Requests carrying lat=1.0 get an empty body and all others an HTML page, both with
            // status 200.
            byte[] body = (exchange.getRequestURI().getQuery().contains("lat=1.0") ? "" : "<html>Bad Gateway").getBytes();
            // A length of -1 tells HttpServer there is no body; 0 would mean a chunked body
            // instead.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // A minimal service pointing at this server over http, with a mapKey setting.
        TaxiService.getInstance().changeTaxi(new Gson().fromJson("{\"id\":1,\"protocol\":\"http\",\"ip\":\"127.0.0.1:"
                + server.getAddress().getPort() + "\",\"settings\":{\"mapKey\":\"k\"}}", TaxiService.class));
        new GeoCoding(new LatLng(1.0, 30.0), listener);
        TestUtil.waitUntil(() -> results.size() == 1);
        new GeoCoding(new LatLng(2.0, 30.0), listener);
        TestUtil.waitUntil(() -> results.size() == 2);
        // stop(0) shuts the server down without waiting for open exchanges.
        server.stop(0);
        assertEquals(Arrays.asList("empty at 1.0", "empty at 2.0"), results);
    }
}
