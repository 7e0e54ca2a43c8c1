/*
 * Lets the user pick a point on a map and returns its reverse-geocoded address to the caller as
 * JSON. It uses Google Maps or Yandex MapKit, depending on the map type in the TaxiService
 * settings. onCreate picks the layout and getInitializeView wires the buttons and requests the
 * Google map. onMapReady then centres on a route point from the Order singleton and routes touches
 * on an overlay through gesture detectors. When a drag ends, the presenter is asked to resolve the
 * new centre, and its answer comes back through setPlaceMapTitlePoint. That call stores the
 * AddressPush that the confirm button later serialises.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.favaddclass.Coords;
import org.ta.easy.favaddclass.Geocode;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.GestureListener;
import org.ta.easy.map.PinchListener;
import org.ta.easy.map.iMap;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;

public class EditFavActivity extends BaseMapActivity implements OnMapReadyCallback {

    public static final String BUNDLE_RESULT = "MapsActivityEditableResult";
    public static final int REQUEST_CODE_OK = 888;
    private Button mAction;
    AddressPush address;
    TextView startrcity, textstart;
    /**
     * Touch state for the overlay: 0 means a one-finger drag goes to the gesture detector, 1 means
     * a second finger is down and moves go to the scale detector, 2 means moves are ignored until
     * the next ACTION_DOWN.
     */
    int moveMode=0;
   /**
    * Name of the map type enum constant, set in onCreate and compared with "YANDEX". onStart,
    * onStop and onMapReady all read it, so they depend on onCreate having run first.
    */
   String Map_name;
    private iMap.Presenter presenterMaps;
    private ImageView gpsButton;
    ImageView img_my_loc2;
    MapView mapview;
    /**
     * Last camera target that triggered a lookup. It starts at (0,0), so the first ACTION_UP after
     * onMapReady centres the map elsewhere triggers detectAddress even without a drag.
     */
    LatLng previousTarget=new LatLng(0,0);

    @Override
    protected void getInitializeView(Order order) {
        // Sets the TaxiService update-map flag to true before the views are wired.
        TaxiService.getInstance().setUpdateMap(true);
        textstart = findViewById(R.id.textstart);
        startrcity = findViewById(R.id.startrcity);
        mAction = findViewById(R.id.btnAction);
        set_buttons(mAction, TaxiService.getInstance().getBrandColor());
        mAction.setText(R.string.save);
        mAction.setText(getString(R.string.ready));
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            // обрабатываем нажатие на кнопку подтверждения выбора точки на карте
            public void onClick(View view) {
                // If no address has arrived yet, or it has no new-address part, dereferencing it
                // throws. The catch then shows a toast and keeps the screen open instead of
                // returning a result.
                try {
                    Intent intent = new Intent();
                    // The caller receives only the MapReverseGeocodeV2 part, as JSON under the
                    // "EDITMAP" extra, not the whole AddressPush.
                    intent.putExtra("EDITMAP",new    Gson().toJson(address.getAddressNew().getMapReverseGeocodeV2()));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(EditFavActivity.this, "null adress!Repeat!", Toast.LENGTH_LONG).show();
                }
            }
        });
        gpsButton=findViewById(R.id.gpsButton);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position detection is delegated to the presenter. Its result is expected to come
                // back through setPlaceMapTitlePoint like any other lookup.
                presenterMaps.doDetectPosition();
            }
        });
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs asynchronously once the Google map is ready. Camera positioning and
        // touch handling are not wired until then.
        mapFragment.getMapAsync(this);
        img_my_loc2 = findViewById(R.id.img_my_loc2);
        // The centre pin is drawn from a vector drawable tinted with the service's second brand
        // colour.
        Bitmap bitmap = MapAddressPickUp.bitmapDescriptorFromVector_color(EditFavActivity.this, R.drawable.ic_mdi_location_on,TaxiService.getInstance().getBrandColor2());
        AppCompatImageView imageview = findViewById(R.id.location);
        imageview.setImageBitmap(bitmap);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be chosen here, before any findViewById call in this class. Only the
        // Yandex layout has the mapview, so mapview stays null otherwise.
        Map_name=TaxiService.getInstance().getSettings().getMapType().name();
        if (Map_name.equals("YANDEX")) {
            setContentView(R.layout.activity_edit_new_yandex);

            mapview = findViewById(R.id.mapview);
            TaxiService taxiService = TaxiService.getInstance();
            // Starts the Yandex camera at the position stored in TaxiService, at zoom 15 with no
            // bearing or tilt.
            mapview.getMap().move(new CameraPosition(new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude), 15 , 0.0f, 0.0f));


        } else
            setContentView(R.layout.activity_edit_new);

        // The presenter drives address detection. Both the GPS button and the map callbacks call
        // into it.
        presenterMaps = getPresenterMaps();


    }

    @Override
//обновляем адрес при выборе на карте
    public void setPlaceMapTitlePoint(String addressText, AddressPush address) {
        // The address is stored before anything else, so the confirm button serialises whatever
        // arrived last, even a null.
        this.address = address;
        boolean moveMapNeeded = false;
        TextView tvCity = findViewById(R.id.startrcity);
        if (address != null) {
            this.address = address;
            // NaN latitude marks an undetected point. The confirm button is enabled only for a
            // real latitude, and otherwise the "not detected" text replaces the title.
            if (!Double.isNaN(address.getLatitude())) {
                mAction.setClickable(true);
                mAction.setEnabled(true);
            } else {
                textstart.setText(getString(R.string.address_not_detect));
                tvCity.setVisibility(View.GONE);
            }
            // Title choice starts here: the geocode main text if present, otherwise the map-point
            // label. A non-blank place name checked below overrides both.
            if (address.getAddressNew() != null) {
                if (address.getAddressNew().getMapReverseGeocodeV2() != null) {
                    MapReverseGeocodeV2 reverseGeocode = address.getAddressNew().getMapReverseGeocodeV2();

                    if (reverseGeocode.getMain() != null) {
                        textstart.setText(address.getAddressNew().getMapReverseGeocodeV2().getMain());
                        moveMapNeeded = false;
                    } else {
                        moveMapNeeded = true;
                    }
                } else {
                    // When the new-address part has no reverse geocode, a placeholder is built
                    // from the raw coordinates. Its main text is the map-point label, its other
                    // fields are empty strings and precision is 5. This gives the confirm button
                    // something to serialise.
                    MapReverseGeocodeV2 geo = new MapReverseGeocodeV2();
                    geo.setMain(getString(R.string.map_point));
                    geo.setSecondary("");
                    Geocode Mgeo = new Geocode();
                    Mgeo.setType("");
                    Mgeo.setHome("");
                    Mgeo.setStreet("");
                    Mgeo.setEntrance("");
                    Mgeo.setCity("");
                    Mgeo.setPrecision(5);

                    Coords mcoords = new Coords();
                    mcoords.setLng(address.getLongitude());
                    mcoords.setLat(address.getLatitude());
                    Mgeo.setCoords(mcoords);
                    geo.setGeocode(Mgeo);

                    this.address.getAddressNew().setMapReverseGeocodeV2(geo);
                    moveMapNeeded = true;
                }
            } else {
                moveMapNeeded = true;
            }
            // The city line shows only for a non-blank city.
            if (address.getCity().trim().equals("")) {
                tvCity.setVisibility(View.GONE);
            } else {
                tvCity.setVisibility(View.VISIBLE);
                tvCity.setText(address.getCity());
            }
            // Place name wins over geocode text. For example, main "Lenina 1" plus place name
            // "Airport" leaves "Airport" shown and moveMapNeeded false.
            if (address.get_PlaceName() != null)
                if (!address.get_PlaceName().trim().equals("")) {
                    textstart.setText(address.get_PlaceName());
                    moveMapNeeded = false;

                }
            // Reached when neither a geocode main text nor a place name was available, unless the
            // point was not detected.
            if (moveMapNeeded && !Double.isNaN(address.getLatitude())) {

                textstart.setText(getString(R.string.map_point));
            }


        } else {

            // With a null address, the city line is hidden and the title keeps its previous text.
            tvCity.setVisibility(View.GONE);
            if (address != null && address.getAddressNew() != null) {
                if (address.getAddressNew().getMapReverseGeocodeV2() == null) {

                    MapReverseGeocodeV2 geo = new MapReverseGeocodeV2();
                    geo.setMain(getString(R.string.map_point));
                    geo.setSecondary("");
                    Geocode Mgeo = new Geocode();
                    Mgeo.setType("");
                    Mgeo.setHome("");
                    Mgeo.setStreet("");
                    Mgeo.setEntrance("");
                    Mgeo.setCity("");
                    Mgeo.setPrecision(5);

                    Coords mcoords = new Coords();
                    mcoords.setLng(address.getLongitude());
                    mcoords.setLat(address.getLatitude());
                    Mgeo.setCoords(mcoords);
                    geo.setGeocode(Mgeo);

                    this.address.getAddressNew().setMapReverseGeocodeV2(geo);
                }


                if (address.getAddressNew() != null) {
                    if (address.getAddressNew().getMapReverseGeocodeV2() != null) {
                        textstart.setText(address.getAddressNew().getMapReverseGeocodeV2().getMain());
                    }
                }

                if (address.getCity().trim().equals("")) {
                    tvCity.setVisibility(View.GONE);
                } else {
                    tvCity.setVisibility(View.VISIBLE);
                    tvCity.setText(address.getCity());
                }
                if (address.get_PlaceName() != null)
                    if (!address.get_PlaceName().trim().equals("")) {
                        textstart.setText(address.get_PlaceName());

                    }

            }

        }
    }

    @Override
    public void useConfirmButton(boolean mayUse) {
        // Lets the presenter enable or disable confirming independently of the NaN check in
        // setPlaceMapTitlePoint.
        mAction.setEnabled(mayUse);
    }

    @Override
    public void showGpsButton(boolean visible) {
        gpsButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getActivityToolbarMenu() {
        // Supplies the toolbar menu resource to the base activity.
        return R.menu.menu_search;
    }

    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Yandex MapKit must get lifecycle calls forwarded to both the MapView and MapKitFactory.
        // The camera is also re-centred on the TaxiService position, which the my-location button
        // may have updated.
        if (Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);
            TaxiService taxiService = TaxiService.getInstance();
            mapview.getMap().move(new CameraPosition(new Point(taxiService.getLatLng().latitude, taxiService.getLatLng().longitude), 15 , 0.0f, 0.0f));
            mapview.onStart();

            MapKitFactory.getInstance().onStart();


        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: the view is stopped before MapKitFactory, the reverse of the start
        // order.
        if (Map_name.equals("YANDEX")) {

            mapview.onStop();
            MapKitFactory.getInstance().onStop();

       }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int getActivityIndex() {
        // The base activity receives -1 here.
        return -1;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // With an empty route there is no point to centre on, so the screen closes at once. The
        // location button and touch overlay are then never wired.
        if (Order.getInstance().getRoad().size() == 0) { // back
            super.onBackPressed();
            return;
        }

        // start
        LatLng latLng;
        // The point at index getAutoC_roads is used only if the route is long enough to contain
        // it. For example, with getAutoC_roads 2, a 3-point route centres on index 2, while a
        // 2-point route falls back to index 0.
        if (Order.getInstance().getRoad().size() >= TaxiService.getInstance().getAutoC_roads() + 1) {
            latLng = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(), Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build()


            ));
            // moveCamera is applied immediately, so the target passed here is the chosen route
            // point and the presenter resolves its address.
            presenterMaps.detectAddress(googleMap.getCameraPosition().target);
            // The Yandex map is kept in sync with the Google camera, so both start on the same
            // point.
            if (Map_name.equals("YANDEX")) {
                mapview.getMap().move(new CameraPosition(new Point(latLng.latitude, latLng.longitude), 15, 0.0f, 0.0f));
            }

        } else {
            latLng = new LatLng(Order.getInstance().getRoad().get(0).getLatitude(), Order.getInstance().getRoad().get(0).getLongitude());
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                    new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(latLng)
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build()


            ));
            if (Map_name.equals("YANDEX")) {
                mapview.getMap().move(new CameraPosition(new Point(latLng.latitude, latLng.longitude), 15, 0.0f, 0.0f));
            }

            presenterMaps.detectAddress(googleMap.getCameraPosition().target);
        }


        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // Without fine or coarse location permission, the tap does nothing; no permission
                // request is made here.
                if (ActivityCompat.checkSelfPermission(EditFavActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(EditFavActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                // Only the cached passive location is read, so if no location is cached, the tap
                // does nothing.
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {


                    LatLng  ourLatLng = new LatLng(location.getLatitude(), location.getLongitude());




                    final com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(ourLatLng)                   // Sets the center of the map to the location
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build();

                    if (Map_name!=null){
                        if (Map_name.equals("YANDEX")) {
                            // The Yandex camera takes the same target, zoom, bearing and tilt as
                            // the Google one.
                            mapview.getMap().move(new CameraPosition(new Point(cameraPosition.target.latitude, cameraPosition.target.longitude), cameraPosition.zoom, cameraPosition.bearing, cameraPosition.tilt));
                            // Storing the position means the next onStart re-centres the Yandex
                            // map here instead of the older stored point.
                            TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude));

                        }}
                    if (googleMap!=null) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }



                }


            }
        });
        final ScaleGestureDetector mScaleGestureDetector;
        final GestureDetector mGestureDetector;

        // Both detectors get the Google map, a flag for Yandex mode and the map view. Only the
        // flag differs between the two branches.
        if (Map_name.equals("YANDEX")) {
            mScaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(googleMap,true,mapview));
            mGestureDetector = new GestureDetector(this, new GestureListener(googleMap,true,mapview));


        }else{
            mScaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(googleMap,false,mapview));
            mGestureDetector = new GestureDetector(this, new GestureListener(googleMap,false,mapview));
        }



        // The image view overlays the map and takes its touches, so map movement comes only from
        // these detectors.
        ImageView mapWrapper = findViewById(R.id.mapWrapper);

        mapWrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking the action strips the pointer index, so second-finger events match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers switches to mode 2, so the remaining finger's
                        // moves do not turn into a drag mid-pinch.
                        moveMode = 2;

                        mGestureDetector.onTouchEvent(event);

                        break;

                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture resets to drag mode and primes both detectors with the
                        // down event.
                        moveMode = 0;

                        mGestureDetector.onTouchEvent(event);

                        mScaleGestureDetector.onTouchEvent(event);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger switches to pinch mode, and later moves go only to the
                        // scale detector.
                        moveMode = 1;
                        mScaleGestureDetector.onTouchEvent(event);
                        break;

                    case MotionEvent.ACTION_MOVE:

                        if (moveMode == 0) {
                            mGestureDetector.onTouchEvent(event);
                        } else if (moveMode == 1) {
                            mScaleGestureDetector.onTouchEvent(event);

                            //Let the pinch listener deal with this.
                        }


                        break;
                    case MotionEvent.ACTION_UP:
                        // The old and new targets are compared as Gson JSON strings, so any change
                        // in serialised latitude or longitude counts as a move. Without this
                        // check, every tap would start another address lookup.
                        Gson gson = new Gson();

                        if (!gson.toJson(previousTarget).equals(gson.toJson(googleMap.getCameraPosition().target))) {
                            //Update map if only user moves map
                            previousTarget = googleMap.getCameraPosition().target;
                            presenterMaps.detectAddress(googleMap.getCameraPosition().target);
                        }

                        // Back to the idle mode after the gesture ends; the up event still reaches
                        // the gesture detector.
                        moveMode = 2;

                        mGestureDetector.onTouchEvent(event);
                        break;

                }
                // Every event is reported as consumed, so nothing under the overlay receives it.
                return true;
            }

        });


    }


}
