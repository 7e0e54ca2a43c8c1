package org.ta.easy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import taxiserver.TaxiServer;

/** The taxi server stand-in the tests share, and waiting for the app's asynchronous answers. */
public final class TestUtil {

    /**
     * One server for every test in the process, started on first use and kept running until
     * stopServer().
     */
    private static TaxiServer server;

    public static synchronized TaxiServer server() {
        if (server == null) {
            try {
                // An IOException from start becomes unchecked, so tests need not declare it.
                server = TaxiServer.start(18080);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Stops the server, for tests of an unreachable server; the next server() starts it again. */
    public static synchronized void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Robolectric holds main-thread posts until the looper idles, so answers posted there
            // are run before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Checked after the condition, so a condition met on the last pass still passes.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
