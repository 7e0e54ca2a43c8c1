/*
 * Serves as the launch screen: it shows branding, clears Glide's disk cache on a background
 * thread, and either sends a first-run user to language selection or asks for location
 * permissions. Once permissions are granted and the network check reports internet, loadSettings
 * restores the stored service id, ip, company and customer into the shared TaxiService and
 * Customer instances. detectPosition then requests the last location, and completeLoad fetches the
 * service list. That list, live or replayed from cache, picks the next screen: authorization for a
 * single entry or a stored match, or the service picker for several. loadSettings must run before
 * completeLoad because the match uses the id and ip it reads.
 */
package org.ta.easy.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import es.dmoral.toasty.Toasty;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.ta.easy.PermissionApplication;
import org.ta.easy.R;
import org.ta.easy.activity.lng.LangActivity;
import org.ta.easy.activity.menu.ActivityTaxiServiceList;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.queries.api.TaxiServices;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.CheckNetwork;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.view.widget.SnackBarMod;

public class Loader extends BaseAuthorizationActivity {

    /**
     * Index 0 is fine and index 1 is coarse location; detectPosition checks them by these
     * positions, and both the first request and the retry after the network screen ask for this
     * same pair.
     */
    private final String[] mPermissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    PermissionListener permissionlistener;

    /**
     * Zero means no service has been chosen yet; loadSettings fills this and mServiceIp from
     * preferences, and completeLoad only tries to match a stored service when the id is above
     * zero.
     */
    private int mServiceId = 0;
    private String mServiceIp;

    /**
     * Cleared when onCacheRead replays the cached list through onSuccess, so the cache is not
     * rewritten with its own content; once cleared it stays false for the rest of this activity's
     * life.
     */
    boolean saveCache = true;

    /**
     * Set only by the location callback in detectPosition, which can fire after completeLoad has
     * already passed the value on, so the service request and the picker may receive null.
     */
    private LatLng mClientCurrentPosition = null;

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    public void baseAuthorized() {

    }

    @Override
    public void baseRegistrationLoad() {
        // Opens phone authorization in a new task with the stack cleared above it, passing the
        // current TaxiService instance as the NUMBER_PARAMS extra.
        Intent registrationIntent = new Intent(this,AuthPhoneActivity.class);

        registrationIntent.putExtra("NUMBER_PARAMS",TaxiService.getInstance());
        registrationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(registrationIntent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preloader);



        imageView6 = findViewById(R.id.imageView6);
         Glide.with(this).load(R.drawable.brand_background).apply(new RequestOptions()
                 .placeholder(R.drawable.brand_background)).centerCrop().into(imageView6);

         SharedPreferences first = getSharedPreferences("prefs", MODE_PRIVATE);

         // Glide's disk cache clearing must not run on the main thread, so it runs on a separate
         // thread that nothing waits for.
         Thread threadT = new Thread(()->{

                 Glide.get(this).clearDiskCache();

        });

        threadT.start();


        // Language selection is shown only once, and only when the start_lang resource is the
        // string true. The flag is written false with commit, which writes synchronously, so it is
        // stored before this activity finishes.
        if(first.getBoolean("firstrunn",true)&&getString(R.string.start_lang).equals("true")){

            first.edit().putBoolean("firstrunn",false).commit();

            Intent iv = new Intent(Loader.this,LangActivity.class);
            iv.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            iv.putExtra("activity","Loader");
            startActivity(iv);
            finish();

        }else{


            findViewById(R.id.brand_name).setVisibility(View.VISIBLE);

            String package_name = this.getApplicationContext().getPackageName();

            // Two specific application ids change the brand label: one hides it, the other
            // replaces its text.
            if(package_name.equals("taxi.tranzitmk")) {
                findViewById(R.id.brand_name).setVisibility(View.INVISIBLE);
            }

            if(package_name.equals("vaven.taxi")){
                ((TextView)findViewById(R.id.brand_name)).setText("Remises");
            }



            ((TextView)findViewById(R.id.build)).setText(String.format("ver %s", "2.53.1205"));

            // Lets the window extend outside the screen bounds, under the system bars.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // A grant starts the network check; a denial closes the loader on the UI thread.
            permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    CheckNetwork checkNetwork = new CheckNetwork(Loader.this);
                    checkNetwork.isNetworkAvailable(false, new CheckNetwork.OnCheckNetwork() {
                        @Override
                        public void onNetwork(boolean isConnect) {
                            // With no network the NetControl screen is started for result 111, and
                            // onActivityResult continues from there.
                            if(!isConnect) startActivityForResult(new Intent(getBaseContext(), NetControl.class),111);

                        }

                        @Override
                        public void onInternet(boolean isConnect) {

                            // Loading continues only with internet, in this order: settings first,
                            // because completeLoad matches against the id and ip they load, then
                            // the location request, then the service list. Without internet a red
                            // snackbar is shown and nothing here retries.
                            if(isConnect){
                                loadSettings();
                                detectPosition();
                                completeLoad();
                            }else{

                                SnackBarMod snackBarMod = new SnackBarMod(Loader.this);

                                snackBarMod
                                        .setDismissible()
                                        .setBackground(Color.RED)
                                        .setMessage(R.string.no_internet_connection)
                                        .setDuration(5000)
                                        .build()
                                        .show(500);

                            }
                        }
                    });


                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    runOnUiThread(() -> {
                        finish();
                    });

                }
            };

            TedPermission.with(this)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(mPermissions)
                    .check();



        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the network screen means one of two things. With its cancel flag true,
        // every activity of this task is closed and the process ends. Otherwise settings are
        // reloaded and permissions are checked again through getListener, whose grant path runs
        // detectPosition and completeLoad.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("InternetControlActivityCancel") && bundle.getBoolean("InternetControlActivityCancel")) {
                    ActivityCompat.finishAffinity(Loader.this);
                    System.exit(0);
                } else {
                    loadSettings();
                    getQueryPermission(mPermissions).getCheckPermission(this, getListener());
                }
            }
        }
    }

    ImageView imageView6;


    /**
     * Fetches the service list for the current position and chooses the next screen. With a stored
     * id above zero, the entry whose id and ip both match is written to preferences and selected,
     * then authorization starts. For example, a stored id 7 that matches the second of three
     * entries gives selectedPosition 1. Without a stored id, a single entry is selected directly,
     * several open the picker, and an empty list does nothing.
     */
    private void completeLoad() {

        new TaxiServices(this, mClientCurrentPosition, new TaxiServices.OnTaxiServiceTaskListener() {
            @Override
            public void onSuccess(final List<TaxiService> answer) {

                // The live list is saved as JSON for onCacheRead to replay later; a replayed list
                // skips this step.
                if (saveCache) {
                    Gson gson = new Gson();
                    String listObjectJson = gson.toJson(answer);
                    new BaseHelper(getApplicationContext()).SaveServiceListJson(listObjectJson);
                }

                SharedPreferences.Editor preferences = getPreferences().edit();
                // services is true only for two or more entries; phoneFormat is stored only when
                // the list has exactly one.
                preferences.putBoolean("services", answer.size() > 1);

                if (answer.size() == 1) preferences.putString("phoneFormat", answer.get(0).getPhoneFormat());

                if (mServiceId > 0) {
                    int selectedPosition = -1;

                    for (int i = 0; i < answer.size(); i++) {
                        TaxiService taxiService = answer.get(i);

                        // The id alone is not enough; an entry with the right id but another ip
                        // counts as absent.
                        if (taxiService.getId() == mServiceId && taxiService.getIp().equals(mServiceIp)) {
                            preferences.
                                    putString("protocol", taxiService.getProtocol()).
                                    putString("ip", taxiService.getIp());
                            selectedPosition = i;
                            break;
                        }
                    }

                    // commit writes synchronously, so the protocol and ip are stored before
                    // Authorization or the picker starts.
                    preferences.commit();

                    if (selectedPosition >= 0) {
                        TaxiService.getInstance().changeTaxi(answer.get(selectedPosition));
                        Authorization();
                        return;
                    }

                    // A stored id with no match in the list falls back to the picker, if there is one.
                    if (answer.isEmpty()) return;
                    Intent mapIntent = new Intent(Loader.this, ActivityTaxiServiceList.class);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mapIntent.putExtra("initialize_toolbar_back_arrow", false);
                    mapIntent.putExtra("GoogleMapLatLngCoordinates", mClientCurrentPosition);
                    // The list reaches the picker through the shared TaxiService instance rather
                    // than the intent; only the position travels as an extra.
                    TaxiService.getInstance().setServiceList(answer);
                    startActivity(mapIntent);
                } else {
                    preferences.commit();

                    if (answer.size() == 1) {// new-user
                        TaxiService.getInstance().changeTaxi(answer.get(0));

                        Authorization();

                    } else if (answer.size() > 1) {
                        Intent mapIntent = new Intent(Loader.this, ActivityTaxiServiceList.class);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mapIntent.putExtra("initialize_toolbar_back_arrow", false);
                        mapIntent.putExtra("GoogleMapLatLngCoordinates", mClientCurrentPosition);
                        TaxiService.getInstance().setServiceList(answer);
                        startActivity(mapIntent);
                    }
                }

            }

            @Override
            public void onError(ServerFails serverFails) {
                // A failed request only shows a toast; the loader stays on screen and nothing
                // retries.
                Toasty.error(getBaseContext(), R.string.plz_go_admin, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCacheRead() {
                // The TypeToken keeps the generic List<TaxiService> type, so Gson builds
                // TaxiService elements rather than maps.
                Type myBaseType = new TypeToken<List<TaxiService>>() {
                }.getType();

                String responseJson = new BaseHelper(Loader.this).OpenServiceListJson();
                // The helper returns -1 when nothing is cached, and an empty cached list is also
                // ignored, so onSuccess only replays a non-empty list.
                if (!responseJson.equals("-1")) {
                    List<TaxiService> cachedServiceList = new ArrayList<>();
                    Gson gson = new Gson();
                    cachedServiceList.addAll(gson.fromJson(responseJson, myBaseType));
                    if (!cachedServiceList.isEmpty()) {
                        saveCache = false;
                        onSuccess(cachedServiceList);
                    }
                }
            }
        });
    }

    private void detectPosition() {

        // Returns only when both permissions are denied; either one is enough to ask for the
        // location.
        if (ActivityCompat.checkSelfPermission(this, mPermissions[0]) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, mPermissions[1]) != PackageManager.PERMISSION_GRANTED)
            return;


        FusedLocationProviderClient client =
                LocationServices.getFusedLocationProviderClient(this);

        // The last known location may be null when no fix exists, and then the stored position is
        // left as it was.
        client.getLastLocation()
                .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location appLocation) {

                        if (appLocation != null) {

                            mClientCurrentPosition = new LatLng(appLocation.getLatitude(), appLocation.getLongitude());
                        }
                    }
                });

    }

    /**
     * Used after returning from the network screen. A grant repeats the location and list steps,
     * since the caller has already reloaded settings.
     */
    private PermissionApplication.OnPermissionListener getListener() {
        return new PermissionApplication.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {

                detectPosition();
                completeLoad();
            }

            @Override
            public void onPermissionDenied(String[] permissions) {
                getQueryPermission(mPermissions);
            }
        };
    }

    /**
     * Restores the stored service and customer into the shared instances. The id defaults to 0 and
     * the ip to an empty string when nothing is stored. The helper is asked for the company and
     * the customer with that id. A customer it does not know is rebuilt from the preferences
     * through addExistUser before being made current.
     */
    private void loadSettings() {

        BaseHelper dh = new BaseHelper(getApplicationContext());

        SharedPreferences preferences = getPreferences();
        mServiceId = preferences.getInt("id", 0);
        mServiceIp = preferences.getString("ip", "");

        TaxiService taxiService = dh.getCompanies(mServiceId);
        TaxiService.getInstance().changeTaxi(taxiService);

        Customer customer = dh.getCustomer(mServiceId);
        if (!customer.isCustomerKnown()) {
            customer = dh.addExistUser(preferences);
        }
        Customer.getInstance().changeClient(customer);
    }

}
