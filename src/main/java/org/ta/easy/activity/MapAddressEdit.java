/*
 * Lets the user move a map to pick one route point, then returns the updated order. onCreate
 * chooses the Yandex or Google layout from the service's map type. getInitializeView wires the
 * buttons and requests the Google map, whose onMapReady centres the camera on the point being
 * edited and routes touches on the map wrapper to gesture detectors. When a touch ends with the
 * Google camera target moved, the presenter is asked to detect the address, and its answer arrives
 * through setPlaceMapTitlePoint, which stores it and enables saving. Saving writes the point into
 * the shared Order's road at the index from getAutoC_roads and returns the order as JSON under
 * BUNDLE_RESULT.
 */
package org.ta.easy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.GestureListener;
import org.ta.easy.map.PinchListener;
import org.ta.easy.map.iMap;

public class MapAddressEdit  extends BaseMapActivity  implements OnMapReadyCallback {



    private Button mAction;

    /**
     * Found only in the Yandex layout; it stays null for the Google map type.
     */
    MapView mapview;

    /**
     * The last address reported through setPlaceMapTitlePoint; saving does nothing while it is
     * null or its latitude is NaN.
     */
    AddressPush address;

    private FusedLocationProviderClient fusedLocationClient;

    public static final int REQUEST_CODE_OK = 888;
    private iMap.Presenter presenterMaps;


    /**
     * Key of the result extra that holds the Order serialized by Gson.
     */
    public static final String BUNDLE_RESULT = "MapsActivityEditableResult";

    ImageView img_my_loc2;

    @Override
    protected int getActivityIndex() {
        return -1;
    }
    @Override
    protected int getActivityToolbarMenu() {
        return R.menu.menu_search;
    }


    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }



    String Map_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map type is read once here and compared by enum name in every later branch, so the
        // lifecycle and touch code follow the layout chosen now.
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();

        if(Map_name.equals("YANDEX")) {

            setContentView(R.layout.activity_edit_new_yandex);

            mapview = findViewById(R.id.mapview);

            final TaxiService taxiService = TaxiService.getInstance();

            // The Yandex camera starts at the service's stored position at zoom 15; onMapReady
            // later moves it to the point being edited.
            mapview.getMap().move(
                    new CameraPosition(new Point(taxiService.getLatLng().latitude,
                                    taxiService.getLatLng().longitude),
                            15.0f, 0, 0));

        }else{


            setContentView(R.layout.activity_edit_new);

        }
        presenterMaps = getPresenterMaps();
    }


    TextView textstart;

    private ImageView  gpsButton;

    @Override
    public void getInitializeView(final Order order) {

        TaxiService.getInstance().setUpdateMap(true);

        textstart = findViewById(R.id.textstart);
        set_text(getString(R.string.map_point));



        mAction = findViewById(R.id.btnAction);

        set_buttons(mAction, TaxiService.getInstance().getBrandColor());


        mAction.setText(R.string.save);
        // Saving stays off until setPlaceMapTitlePoint receives an address with a real latitude.
        // useConfirmButton can toggle it later, but it sets only the enabled state.
        mAction.setClickable(false);
        mAction.setEnabled(false);

        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( address == null)
                    return;

                if(!Double.isNaN(address.getLatitude())) {


                    // The point goes at index getAutoC_roads() when the road already reaches that
                    // index; otherwise it is appended at the end. For example, with index 1, a
                    // road of three points has its second point replaced, while a road of one
                    // point grows to two.
                    List<AddressPush> road = Order.getInstance().getRoad();

                    if(road.size()>=TaxiService.getInstance().getAutoC_roads()+1) {
                        road.set(TaxiService.getInstance().getAutoC_roads(), address);
                        Order.getInstance().setRoad(road);
                    }else{
                        road.add(address);
                        Order.getInstance().setRoad(road);
                    }

                    Gson gson = new Gson();
                    // The whole shared Order is returned as JSON, not just the picked point.
                    setResult(RESULT_OK,new Intent().putExtra(BUNDLE_RESULT, gson.toJson(Order.getInstance())));
                    finish();

                }

            }
        });

        gpsButton = findViewById(R.id.gpsButton);
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterMaps.doDetectPosition();
            }
        });


        // The Google map is requested for both map types, and onMapReady and the touch handler
        // read its camera target even when the Yandex view is shown.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


        img_my_loc2 = findViewById(R.id.img_my_loc2);

        mAction.setText(getString(R.string.ready));

        // The pin is drawn from a vector tinted with the second brand colour.
        Bitmap bitmap = MapAddressPickUp.bitmapDescriptorFromVector_color(
                this, R.drawable.ic_mdi_location_on, TaxiService.getInstance().getBrandColor2());


        AppCompatImageView location_pin_point = findViewById(R.id.location);

        location_pin_point.setImageBitmap(bitmap);

    }


    private  void set_text(String text){

        textstart.setText(text);

    }

    /**
     * Shows the result of address detection. A null address leaves the stored address and the
     * button unchanged and only shows the not-detected text. A NaN latitude marks an undetected
     * point: the button keeps its previous state, and the not-detected text stays unless a geocode
     * title or place name replaces it.
     */
    @Override
    public void setPlaceMapTitlePoint(String placeName, AddressPush addressPush) {


        Gson gson = new Gson();

        Log.e("MapAddressEdit",gson.toJson(addressPush));

        if(placeName == null || placeName.trim().equals("null")|| placeName.trim().equals("")){

            placeName = getString(R.string.map_point);

        }

        TextView startrcity = findViewById(R.id.startrcity);

        if(addressPush != null) {
            address = addressPush;

            if(!Double.isNaN(address.getLatitude())) {
                mAction.setClickable(true);
                mAction.setEnabled(true);
            }else{

                set_text(getString(R.string.address_not_detect));
                startrcity.setVisibility(View.GONE);

            }

            // The place name wins over the reverse geocode title because it is applied later. The
            // generic label is used only when neither one is present and the point was detected.
            boolean error = true;

            if (addressPush.getAddressNew() != null && addressPush.getAddressNew().getMapReverseGeocodeV2() != null) {

                set_text(addressPush.getAddressNew().getMapReverseGeocodeV2().getMain());

                error = false;

            }

            // This runs after the NaN branch, so a non-blank city shows the city line again even
            // for an undetected point.
            if(addressPush.getCity().trim().equals("")) {
                startrcity.setVisibility(View.GONE);
            }else {
                startrcity.setVisibility(View.VISIBLE);
                startrcity.setText(addressPush.getCity());
            }

            if (addressPush.get_PlaceName() != null && !addressPush.get_PlaceName().trim().equals("")) {
                set_text(addressPush.get_PlaceName());
                error = false;
            }

            if(error && !Double.isNaN(address.getLatitude())) set_text(getString(R.string.map_point));



        }else{

            set_text(getString(R.string.address_not_detect));

        }

    }

    @Override
    public void useConfirmButton(boolean accept) {

        mAction.setEnabled(accept);

    }

    @Override
    public void showGpsButton(boolean show) {
        if(show){
            gpsButton.setVisibility(View.VISIBLE);
        } else {
            gpsButton.setVisibility(View.GONE);
        }
    }

    /**
     * When any confirmArgs are given, there must be at least four, in the order housing, entrance,
     * room and comment, because all four indexes are read. The address becomes the order's
     * temporary point before getButtonAction runs.
     */
    private void setConfirmedOrder(Order order, int activityIndex, boolean isActing, String... confirmArgs) {
        if(address != null) {

            if(confirmArgs != null && confirmArgs.length>0) {

                address.setHousing(confirmArgs[0]);
                address.setEntrance(confirmArgs[1]);
                address.setRoom(confirmArgs[2]);
                order.setComment(confirmArgs[3]);

            }

            order.setTemp(address);
            getButtonAction(order, activityIndex, isActing);

        }
    }


    protected void onStart() {
        super.onStart();

        // The MapKit view and factory must be started before they render, and again after onStop.
        if(Map_name.equals("YANDEX")) {
            mapview.onStart();
            com.yandex.mapkit.MapKitFactory.getInstance().onStart();
        }

    }


    @Override
    protected void onStop() {
        super.onStop();

        if(Map_name.equals("YANDEX")) {
            mapview.onStop();
            com.yandex.mapkit.MapKitFactory.getInstance().onStop();
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Starts at 0,0, so the first touch that ends on any other target triggers address detection.
     * Targets are compared through their Gson JSON, which matches only exactly equal coordinates.
     */
    LatLng previousTarget = new LatLng(0.0,0.0);

    /**
     * 0 while one finger drags, 1 once a second finger lands and the gesture becomes a pinch, 2
     * after any finger lifts. In mode 2 further moves are ignored until the next first touch
     * resets the mode to 0.
     */
    int moveMode = 0;


    @Override
    public void onMapReady(final GoogleMap googleMap) {

        try {

            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // The camera centres on the road point at index getAutoC_roads() when the road reaches
            // that far, otherwise on the first point. Any exception, such as an empty road,
            // finishes the activity, but the method still goes on to attach the listeners below.
            if(Order.getInstance().getRoad().size()>=TaxiService.getInstance().getAutoC_roads()+1) {

                LatLng latLng = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(), Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());

                com.google.android.gms.maps.model.CameraPosition mCameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder().target(latLng).zoom(15).bearing(0).tilt(0).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));

                // The Yandex view is moved to the same point at the same zoom, so both maps start
                // aligned.
                if(Map_name.equals("YANDEX")) {

                    mapview.getMap().move(
                            new CameraPosition(new Point(latLng.latitude,
                                    latLng.longitude),
                                    15.0f, 0, 0));

                }

            }else{

                LatLng latLng = new LatLng(Order.getInstance().getRoad().get(0).getLatitude(), Order.getInstance().getRoad().get(0).getLongitude());

                com.google.android.gms.maps.model.CameraPosition mCameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder().target(latLng).zoom(15).bearing(0).tilt(0).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));



                if(Map_name.equals("YANDEX")) {

                    mapview.getMap().move(
                            new CameraPosition(new Point(latLng.latitude,
                                    latLng.longitude),
                                    15.0f, 0, 0));

                }

            }



        }catch (Exception e){

            finish();

        }


        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres both maps on the last location known to the passive provider. It
                // returns early when neither location permission is granted, and does nothing when
                // no location is known. Only the Yandex branch stores the point back into
                // TaxiService.
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (ActivityCompat.checkSelfPermission(MapAddressEdit.this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MapAddressEdit.this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                Location crtLocation = locationManager.
                        getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                if (crtLocation != null) {

                    LatLng coordinates = new LatLng(crtLocation.getLatitude(),
                            crtLocation.getLongitude());
                    com.google.android.gms.maps.model.CameraPosition mCameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder().target(coordinates).zoom(15).bearing(0).tilt(0).build();

                    if(Map_name!=null&&Map_name.equals("YANDEX")) {
                        mapview.getMap().move(
                                new CameraPosition(new Point(mCameraPosition.target.latitude, mCameraPosition.target.longitude),
                                        15.0f, 0, 0));
                        TaxiService.getInstance().setLatLng(new LatLng(mCameraPosition.target.latitude,
                                mCameraPosition.target.longitude));
                    }

                    if(googleMap!=null) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
                    }

                }

            }
        });


        ScaleGestureDetector mScaleGestureDetector;
        GestureDetector mGestureDetector;

        // Both detectors receive the Google map and the Yandex view; the boolean passed to them is
        // true only for the Yandex type.
        if(Map_name.equals("YANDEX")) {

            mScaleGestureDetector = new ScaleGestureDetector(
                    this, new PinchListener(googleMap, true, mapview));

            mGestureDetector = new GestureDetector(this,
                    new GestureListener(googleMap, true, mapview));

        }else{

            mScaleGestureDetector = new ScaleGestureDetector(
                    this, new PinchListener(googleMap, false,mapview));


            mGestureDetector = new GestureDetector(this,
                    new GestureListener(googleMap, false,mapview));

        }

        findViewById(R.id.mapWrapper).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The masked action separates the first pointer from extra pointers. Every case
                // returns true, so the wrapper keeps receiving the rest of the gesture after
                // ACTION_DOWN.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        moveMode = 0;
                        mGestureDetector.onTouchEvent(event);
                        mScaleGestureDetector.onTouchEvent(event);
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        moveMode = 1;
                        mScaleGestureDetector.onTouchEvent(event);
                        return true;

                    case MotionEvent.ACTION_UP:

                        Gson gson = new Gson();

                        // re-detect the address only when the camera target has moved
                        if(!gson.toJson(previousTarget).equals(gson.toJson(googleMap.getCameraPosition().target))){

                            // previousTarget is updated before detectAddress, so a later lift at
                            // the same target does not ask again.
                            previousTarget = googleMap.getCameraPosition().target;

                            presenterMaps.detectAddress(googleMap.getCameraPosition().target);

                        }

                        moveMode = 2;
                        mGestureDetector.onTouchEvent(event);
                        return true;

                    case MotionEvent.ACTION_POINTER_UP:
                        moveMode = 2;
                        mGestureDetector.onTouchEvent(event);
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Moves feed only the detector of the current mode: the drag detector for
                        // 0, the pinch detector for 1, and neither for 2.
                        if (moveMode == 0) {
                            mGestureDetector.onTouchEvent(event);

                        } else if (moveMode == 1) {
                            mScaleGestureDetector.onTouchEvent(event);

                        }

                        return true;
                }
                return true;
            }

        });
    }

}
