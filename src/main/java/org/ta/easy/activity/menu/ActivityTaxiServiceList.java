/*
 * Builds one label per service and keeps the labels in the same order as the service list, so a
 * click position indexes both. A pick runs in this order: commit four preferences, store the
 * service through BaseHelper, copy it into the TaxiService singleton, then call Authorization. If
 * the customer is already known, the list simply closes. Otherwise the phone sign-in screen opens,
 * carrying the current service.
 */
package org.ta.easy.activity.menu;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.AuthPhoneActivity;
import org.ta.easy.activity.BaseAuthorizationActivity;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.base.BaseHelper;

/**
 * The taxi-service picker: lists the services Loader put into TaxiService (with the distance to
 * each service's city when the caller gave the client's position). A pick stores the service
 * where Loader reads it on the next start, makes it current and goes on to authorization.
 */
public class ActivityTaxiServiceList extends BaseAuthorizationActivity {

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        // The back arrow shows only when the caller passes initialize_toolbar_back_arrow=true.
        return getIntent().getBooleanExtra("initialize_toolbar_back_arrow", false);
    }

    @Override
    public void baseAuthorized() {
        finish();
    }

    @Override
    public void baseRegistrationLoad() {
        Intent registrationIntent = new Intent(this, AuthPhoneActivity.class);
        // TaxiService is Parcelable, so the whole current service travels in the extra as one JSON
        // string.
        registrationIntent.putExtra("NUMBER_PARAMS", TaxiService.getInstance());
        // With CLEAR_TOP, an AuthPhoneActivity already in the task has the activities above it
        // closed, instead of a second copy being stacked on top.
        registrationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(registrationIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taxi_service_list);
        setTitle(R.string.service_list_title);

        // This is the singleton's own list, not a copy. The click handler indexes it by position,
        // so it must not change while the screen is open.
        final List<TaxiService> services = TaxiService.getInstance().getServiceList();
        LatLng clientPosition = getIntent().getParcelableExtra("GoogleMapLatLngCoordinates");

        List<String> names = new ArrayList<>();
        for (TaxiService service : services) {
            LatLng city = service.getCity_srvice();
            // If either the client's position or the service's city is missing, the label is just
            // the name.
            if (clientPosition == null || city == null) {
                names.add(service.getName());
            } else {
                float[] meters = new float[1];
                Location.distanceBetween(clientPosition.latitude, clientPosition.longitude,
                        city.latitude, city.longitude, meters);
                // distanceBetween writes metres into meters[0]. Dividing by 1000 gives kilometres,
                // e.g. 2350 m is passed to service_distance as 2.35.
                names.add(getString(R.string.service_distance, service.getName(), meters[0] / 1000));
            }
        }

        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            TaxiService service = services.get(position);

            // commit writes these synchronously, before Authorization runs.
            getPreferences().edit()
                    .putInt("id", service.getId())
                    .putString("ip", service.getIp())
                    .putString("protocol", service.getProtocol())
                    .putString("phoneFormat", service.getPhoneFormat())
                    .commit();
            new BaseHelper(this).addCompany(service);
            // changeTaxi copies the pick's fields into the singleton, so later code sees it
            // through TaxiService.getInstance().
            TaxiService.getInstance().changeTaxi(service);

            Authorization();
        });
    }
}
