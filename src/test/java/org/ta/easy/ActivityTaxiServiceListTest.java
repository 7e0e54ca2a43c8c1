/*
 * Robolectric test of the service picker. It fills the TaxiService singleton with the test
 * server's directory and opens the picker at a point in Kyiv. It then checks the list labels, what
 * a pick stores in shared preferences and the helper database, and which screen follows. A
 * customer without phone and code is sent on to the phone sign-in screen with the chosen service;
 * once the Customer singleton holds a phone and code, a pick only finishes the picker.
 */
package org.ta.easy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivityTaxiServiceListTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the picker as Loader does, with the directory's services and the client in Kyiv. */
    private ActivityTaxiServiceList open() {
        List<TaxiService> services = new ArrayList<>();
        // Each JSON entry the test server serves is parsed with Gson into a TaxiService.
        for (JsonObject service : TestUtil.server().services) services.add(new Gson().fromJson(service, TaxiService.class));
        TaxiService.getInstance().setServiceList(services);
        // The false back-arrow extra must leave DISPLAY_HOME_AS_UP unset, which the test checks
        // first. The LatLng is the client position that the distances in the labels are measured
        // from.
        Intent intent = new Intent(app, ActivityTaxiServiceList.class)
                .putExtra("initialize_toolbar_back_arrow", false)
                .putExtra("GoogleMapLatLngCoordinates", new LatLng(50.45, 30.52));
        return Robolectric.buildActivity(ActivityTaxiServiceList.class, intent).setup().get();
    }

    @Test
    public void aPickStoresTheServiceAndGoesOnToSignIn() {
        // The singleton is reset so that no customer left by another test counts as signed in.
        Customer.getInstance().changeClient(new Customer());
        ActivityTaxiServiceList activity = open();
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ListView list = activity.findViewById(R.id.list);
        // Each label is the service name plus its distance from the client. Odesa Taxi's distance
        // is only matched from 440.0 to 449.9 km with one decimal, which leaves room for rounding
        // in the distance calculation.
        assertEquals("Kyiv Taxi, 0.2 km", list.getAdapter().getItem(0));
        assertTrue(((String) list.getAdapter().getItem(1)).matches("Odesa Taxi, 44\\d\\.\\d km"));

        // The second row is the service with id 2.
        shadowOf(list).performItemClick(1);

        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals(2, prefs.getInt("id", 0));
        // The pick copies the service's address, protocol and phone format into the prefs.
        assertEquals("127.0.0.1:18080", prefs.getString("ip", ""));
        assertEquals("http", prefs.getString("protocol", ""));
        assertEquals("0", prefs.getString("phoneFormat", ""));
        // The choice is also saved as a company row in the helper database and made the current
        // TaxiService.
        assertEquals("Odesa Taxi", new BaseHelper(app).getCompanies(2).getName());
        assertEquals("Odesa Taxi", TaxiService.getInstance().getName());
        Intent phone = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthPhoneActivity.class.getName(), phone.getComponent().getClassName());
        assertEquals(2, ((TaxiService) phone.getParcelableExtra("NUMBER_PARAMS")).getId());

        // a customer already signed in needs no sign-in: the picker just closes
        Customer.getInstance().setPhone("+380501234567");
        Customer.getInstance().setCode("1234");
        // open() rebuilds the service list and a new activity, so this pick runs against the
        // customer that now has a phone and code.
        activity = open();
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(0);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
