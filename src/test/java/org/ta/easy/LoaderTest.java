/*
 * Robolectric tests of how Loader routes at start-up, run against the local test server with an
 * empty Customer singleton before each test. They follow the first run through the language
 * picker. They show the red no-connection bar when the server is down and the NetControl screen
 * when there is no network. They also check which screen Loader opens next, from the number of
 * services and the stored service id and ip. start() marks the first run done and grants location
 * before building Loader, next() waits for the screen Loader starts, and bar() searches the view
 * tree for the text view showing a message.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.Loader;
import org.ta.easy.activity.NetControl;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Makes sure the test server is up for each test.
        TestUtil.server();
        // Resets the customer so that no test starts out signed in.
        Customer.getInstance().changeClient(new Customer());
    }

    /** Starts Loader as the launcher does, past the first run, with location allowed. */
    private Loader start() {
        prefs.edit().putBoolean("firstrunn", false).commit();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        return Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Polls until Loader has started an activity, then takes it off the queue, so the next call
     * only sees starts that come later.
     */
    private static Intent next(Activity activity) {
        TestUtil.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksTheLanguageOnce() {
        // Built without start(), so firstrunn is not set and Loader treats this as the first run.
        Loader loader = Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent lang = shadowOf(loader).getNextStartedActivity();
        assertEquals(LangActivity.class.getName(), screen(lang));
        assertEquals("Loader", lang.getStringExtra("activity"));
        assertTrue(loader.isFinishing());

        LangActivity langActivity = Robolectric.buildActivity(LangActivity.class, lang).setup().get();
        ListView list = langActivity.findViewById(R.id.list);
        // Row 1 is Russian, and picking it switches the app's strings, which the second Loader
        // confirms.
        assertEquals("Русский", list.getAdapter().getItem(1));
        shadowOf(list).performItemClick(1);

        Intent again = shadowOf(langActivity).getNextStartedActivity();
        assertEquals(Loader.class.getName(), screen(again));
        Loader second = Robolectric.buildActivity(Loader.class, again).setup().get();
        assertFalse(second.isFinishing());
        // The second Loader stays open and shows its build label, and its strings now resolve in
        // Russian.
        assertEquals("ver 2.53.1205", ((TextView) second.findViewById(R.id.build)).getText().toString());
        assertEquals("Нет подключения к интернету", second.getString(R.string.no_internet_connection));
    }

    @Test
    public void withoutNetworkOrServerTheUserIsToldAndCanTryAgain() {
        // The directory is cached in the helper database first, so Loader has a list to fall back
        // on while the server is down.
        new BaseHelper(app).SaveServiceListJson(TestUtil.server().services.toString());
        TestUtil.stopServer();
        try {
            // a network but no server: the red bar
            Loader loader = start();
            String message = loader.getString(R.string.no_internet_connection);
            TestUtil.waitUntil(() -> {
                // Each poll advances the main looper by 100 ms so that delayed posts get to run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return bar(loader.findViewById(android.R.id.content), message) != null;
            });
            View bar = bar(loader.findViewById(android.R.id.content), message);
            // The bar is red, and tapping it removes it, so it can be dismissed.
            assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
            bar.performClick();
            assertEquals(null, bar(loader.findViewById(android.R.id.content), message));

            // no network: NetControl, and "try again" loads the list, from the cache while the
            // server stays down
            ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, Loader opens NetControl for a result with request code 111.
            shadowOf(manager).setActiveNetworkInfo(null);
            Loader offline = start();
            ShadowActivity.IntentForResult netControl = shadowOf(offline).getNextStartedActivityForResult();
            assertEquals(111, netControl.requestCode);
            assertEquals(NetControl.class.getName(), screen(netControl.intent));

            NetControl control = Robolectric.buildActivity(NetControl.class, netControl.intent).setup().get();
            control.findViewById(R.id.try_again).performClick();
            assertTrue(control.isFinishing());
            // Robolectric does not pass results between separately built activities on its own, so
            // NetControl's result is delivered to Loader here.
            shadowOf(offline).receiveResult(netControl.intent, shadowOf(control).getResultCode(), shadowOf(control).getResultIntent());

            Intent list = next(offline);
            // With the server still down, Loader takes the cached list, shows the plz_go_admin
            // toast and opens the picker with both cached services.
            assertEquals(app.getString(R.string.plz_go_admin), ShadowToast.getTextOfLatestToast());
            assertEquals(ActivityTaxiServiceList.class.getName(), screen(list));
            assertEquals(2, TaxiService.getInstance().getServiceList().size());
        } finally {
            // Restarts the server, which this test stopped, so later tests find it up.
            TestUtil.server();
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals message. It returns null if
     * there is none, which is how a dismissed bar shows up.
     */
    private static View bar(View view, String message) {
        if (view instanceof TextView && message.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = bar(((ViewGroup) view).getChildAt(i), message);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void goesOnWithTheServiceListOrTheStoredService() {
        // two services: the picker, without a back arrow
        Intent picker = next(start());
        // With two services and no stored id, the picker opens with its back arrow off, and the
        // services flag is set to true.
        assertEquals(ActivityTaxiServiceList.class.getName(), screen(picker));
        assertFalse(picker.getBooleanExtra("initialize_toolbar_back_arrow", true));
        assertEquals(2, TaxiService.getInstance().getServiceList().size());
        assertTrue(prefs.getBoolean("services", false));

        // a stored id and ip that match a service: sign-in with it; a stored id on another ip
        // matches nothing and opens the picker
        prefs.edit().putInt("id", 2).putString("ip", "127.0.0.1:18080").commit();
        Intent phone = next(start());
        assertEquals(AuthPhoneActivity.class.getName(), screen(phone));
        assertEquals(2, ((TaxiService) phone.getParcelableExtra("NUMBER_PARAMS")).getId());
        prefs.edit().putString("ip", "127.0.0.2:18080").commit();
        assertEquals(ActivityTaxiServiceList.class.getName(), screen(next(start())));

        // one service: straight to sign-in with it
        prefs.edit().remove("id").remove("ip").commit();
        List<JsonObject> services = TestUtil.server().services;
        List<JsonObject> all = new ArrayList<>(services);
        // Removing the second directory entry leaves one service; the finally restores the full
        // list for later tests.
        services.remove(1);
        try {
            phone = next(start());
        } finally {
            services.clear();
            services.addAll(all);
        }
        assertEquals(AuthPhoneActivity.class.getName(), screen(phone));
        assertEquals("Kyiv Taxi", ((TaxiService) phone.getParcelableExtra("NUMBER_PARAMS")).getName());
        // With a single service the services flag becomes false and that service's phone format,
        // +380 for Kyiv Taxi, is stored.
        assertFalse(prefs.getBoolean("services", true));
        assertEquals("+380", prefs.getString("phoneFormat", ""));
    }
}
