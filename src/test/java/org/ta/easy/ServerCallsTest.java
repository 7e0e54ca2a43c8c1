/*
 * Checks the error paths of two server calls. TaxiServices is run with the server stopped, and
 * CodeAuthorization is asked for a code with the malformed phone "12ab". Each listener records its
 * callbacks in the shared list, and the test waits for the expected count before comparing the
 * whole sequence.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.CodeAuthorization;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Test
    public void directoryDownReportsTheFailureThenAsksForTheCache() {
        // The server is stopped before the call, so the request to the directory cannot succeed.
        TestUtil.stopServer();
        new TaxiServices(RuntimeEnvironment.getApplication(), null, new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(List<TaxiService> answer) {
                calls.add("success");
            }

            @Override
            public void onError(ServerFails serverFails) {
                calls.add("error " + serverFails);
            }

            @Override
            public void onCacheRead() {
                calls.add("cache");
            }
        });
        TestUtil.waitUntil(() -> calls.size() == 2);
        // onError must come first and onCacheRead second, and onSuccess must not run at all.
        assertEquals(Arrays.asList("error SERVER_ERROR", "cache"), calls);
    }

    @Test
    public void malformedPhoneGetsTheServerMessage() {
        TaxiService service = new Gson().fromJson(TestUtil.server().services.get(0), TaxiService.class);
        // The false flag is passed unchanged into the Message.
        new CodeAuthorization(new CodeAuthorization.Message(service, "12ab", false), new CodeAuthorization.OnGetSMSTaskListener() {
            @Override
            public void onSuccess(String phone, String code) {
                calls.add("code " + code);
            }

            @Override
            public void onServerException(String message) {
                calls.add(message);
            }

            @Override
            public void onError(ServerFails fail) {
                calls.add("error " + fail);
            }
        });
        TestUtil.waitUntil(() -> calls.size() == 1);
        // Neither onSuccess nor onError may run. The server's text must arrive unchanged through
        // onServerException.
        assertEquals(Collections.singletonList("The phone number 12ab is not valid"), calls);
    }
}
