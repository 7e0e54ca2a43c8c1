/*
 * Lets the user pin a place, named by the "puter" extra, on either a Yandex MapKit view or a
 * Google map, chosen by the map type in the service settings, and sends it to the server through
 * GetAddNewAdress. A camera listener on the active map keeps the shared address field at the
 * camera target, clearing street, house, entrance and city and attaching a fresh empty geocode.
 * The two buttons send the place, one with zero coordinates and one with the address coordinates.
 * On success they either write the address into the order's route slot and return the whole order
 * as JSON, or, when an "isfav" extra was given, return only the server's geocode. onMapReady sets
 * up the Google map, the my-location button and a touch overlay that forwards gestures to
 * PinchListener and GestureListener.
 */
package org.ta.easy.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.map.CameraListener;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.CameraUpdateReason;
import com.yandex.mapkit.map.Map;
import com.yandex.mapkit.mapview.MapView;

import java.util.List;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

import org.ta.easy.R;
import org.ta.easy.activity.map_adress_pick_up.MapAddressPickUp;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.map.GestureListener;
import org.ta.easy.map.PinchListener;
import org.ta.easy.queries.api.GetAddNewAdress;
import org.ta.easy.queries.newgeo.MapReverseGeocodeV2;
import org.ta.easy.queries.newgeo.NewGeocode;

/**
 * Map_name is assigned in onCreate and read by onStart, onStop and the map callbacks, which the
 * lifecycle runs only after onCreate.
 */
public  class  AddFindNewActivity extends BaseActivity  implements OnMapReadyCallback {
    MapView mapview;
    GoogleMap mGoogleMap;
    /**
     * Gesture state for the touch overlay: 0 after the first finger goes down, 1 once a second
     * pointer joins, 2 after any finger lifts. ACTION_MOVE forwards events only in states 0 and 1.
     */
    int moveMode = 0;
    /**
     * Last Google camera target recorded at ACTION_UP; it starts at 0,0.
     */
    LatLng previousTarget = new LatLng(0, 0);
    Button butt1,butt2;
    TextView product_details_title;
    /**
     * Place name from the "puter" extra, which may be null; it is sent to the server and written
     * as the place name.
     */
    String put;
    private Toolbar mToolbar;
    ImageView img_my_loc2;
    private TextView placeMapTitlePoint;
    /**
     * Enum name of the configured map type. "YANDEX" selects the MapKit layout and code paths; any
     * other value uses the Google layout.
     */
    String Map_name;
    /**
     * One AddressPush shared by the camera listeners and both button callbacks. The route stores
     * this same reference rather than a copy, so writes after it is stored also show in the route
     * entry.
     */
    AddressPush address = new AddressPush();
    @Override
    protected void onStart() {
        super.onStart();
        if(Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);

            TaxiService taxiService = TaxiService.getInstance();

            mapview.getMap().move(new CameraPosition(
                    new Point(
                            taxiService.getLatLng().latitude,
                            taxiService.getLatLng().longitude
                    ),
                    15,
                    0,
                    0)
            );
            mapview.onStart();
            MapKitFactory.getInstance().onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(Map_name.equals("YANDEX")) {
            mapview.onStop();
            MapKitFactory.getInstance().onStop();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         Map_name =  TaxiService.getInstance().getSettings().getMapType().name();

        if(Map_name.equals("YANDEX")) {
            setContentView(R.layout.activity_add_find_new_yandex);
        } else setContentView(R.layout.activity_add_find_new);
        product_details_title = findViewById(R.id.product_details_title);
        mToolbar = findViewById(R.id.toolbar);
        butt1 = findViewById(R.id.butt1);
        butt2 = findViewById(R.id.butt2);
        placeMapTitlePoint = findViewById(R.id.PlaceMapTitlePoint);
        set_buttons(butt1, TaxiService.getInstance().getBrandColor());
        set_buttons(butt2, TaxiService.getInstance().getBrandColor());
        if(Map_name.equals("YANDEX")) {
            mapview = findViewById(R.id.mapview);

            TaxiService taxiService = TaxiService.getInstance();

            mapview.getMap().move(new CameraPosition(
                    new Point(
                            taxiService.getLatLng().latitude,
                            taxiService.getLatLng().longitude
                    ),
                    15,
                    0,
                    0)
            );
            mapview.onStart();
            // MapKit is stopped and then started again here, after the view's own onStart.
            MapKitFactory.getInstance().onStop();
            MapKitFactory.getInstance().onStart();

        }
        Intent intent  = getIntent();
        put = intent.getStringExtra("puter");
        String isfav = intent.getStringExtra("isfav");
        // The title is set only when a name was passed; the name is wrapped in bold tags and
        // inserted into the add_act string.
        if(put != null) {
            product_details_title.setText(Html.fromHtml(getString(R.string.add_act,"<b>"+put+"</b>")));
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady runs later, so mGoogleMap stays null until then. Code that checks it for null
        // relies on this.
        mapFragment.getMapAsync(this);
        img_my_loc2 = findViewById(R.id.img_my_loc2);
        // The location marker image is tinted with the second brand colour.
        Bitmap b = MapAddressPickUp.bitmapDescriptorFromVector_color(this, R.drawable.ic_mdi_location_on,TaxiService.getInstance().getBrandColor2());
        AppCompatImageView location = findViewById(R.id.location);
        location.setImageBitmap(b);

        Gson gson = new Gson();
        // Sends the name with coordinates 0,0, whatever the camera shows, so the server resolves
        // the place by name only.
        butt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetAddNewAdress  addNewAdress = new GetAddNewAdress(AddFindNewActivity.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString(),put,0,0);
                addNewAdress.getAddNew(new GetAddNewAdress.CustomCallback() {
                    @Override
                    public void onSucess(String result) {
                        Gson gson  = new Gson();
                        NewAddressAnswer answer = gson.fromJson(result,NewAddressAnswer.class);
                        // If no geocode has been attached, which normally happens in a camera
                        // callback, getAddressNew may be null. In that case the response is
                        // dropped and the activity stays open.
                        if(address != null && address.getAddressNew() != null) {
                            if(isfav == null) {
                                // Stores the server's geocode on the address, then zeroes its
                                // coordinates. City, street, place name, entrance and house are
                                // then copied onto the address's own fields, so this entry carries
                                // no position.
                                address.getAddressNew().setMapReverseGeocodeV2(answer.getUndefinedAddress());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().getCoords().setLat(0d);
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().getCoords().setLng(0d);
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setCity(answer.getUndefinedAddress().getGeocode().getCity());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setStreet(answer.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(answer.getUndefinedAddress().getGeocode().getPlaceName());
                                address.set_PlaceName(answer.getUndefinedAddress().getGeocode().getPlaceName());
                                address.setCity(answer.getUndefinedAddress().getGeocode().getCity());
                                address.setEntrance(answer.getUndefinedAddress().getGeocode().getEntrance());
                                address.setHouse(answer.getUndefinedAddress().getGeocode().getHome());
                                address.setStreet(answer.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setStreet(answer.getUndefinedAddress().getGeocode().getStreet());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(answer.getUndefinedAddress().getGeocode().getPlaceName());
                                // The slot index is getAutoC_roads(). For example, with
                                // autoC_roads 2 and a route of size 3, index 2 is replaced. With
                                // size 2, the address is appended and lands at index 2; with size
                                // 1 it lands at index 1. The stored entry's latitude and longitude
                                // are then forced to 0.
                                if(Order.getInstance().getRoad().size()>=TaxiService.getInstance().getAutoC_roads()+1) {
                                    Order.getInstance().getRoad().set(TaxiService.getInstance().getAutoC_roads(), address);
                                    Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).setLatitude(0d);
                                    Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).setLongitude(0d);

                                } else {
                                    Order.getInstance().getRoad().add(address);
                                    Order.getInstance().getRoad().get(Order.getInstance().getRoad().size()-1).setLatitude(0d);
                                    Order.getInstance().getRoad().get(Order.getInstance().getRoad().size()-1).setLongitude(0d);
                                }
                                // The caller receives the entire Order singleton as JSON under
                                // "MapsActivityEditableResult".
                                setResult(RESULT_OK, new Intent().putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                                AddFindNewActivity.this.finish();
                            } else {
                                // Favourite path: only the server's undefined_address goes back,
                                // under "NEWADD", and the order is not touched.
                                setResult(RESULT_OK, new Intent().putExtra("NEWADD",gson.toJson(answer.getUndefinedAddress())));
                                AddFindNewActivity.this.finish();
                            }
                        }
                    }

                    // A failed request sets no result; the activity stays open and asks to try again.
                    @Override
                    public void onFailure(String errorValue) {
                        Toasty.info(getBaseContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });



        // Sends the name together with the coordinates last written into address by a camera
        // listener.
        butt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetAddNewAdress  addNewAdress;
                if(address != null) {
                    addNewAdress = new GetAddNewAdress(AddFindNewActivity.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString(), put, address.getLatitude(), address.getLongitude());
                } else {
                    addNewAdress = new GetAddNewAdress(AddFindNewActivity.this, TaxiService.getInstance().getId(), Customer.getInstance().getPhone(), Customer.getInstance().getCode(), Locale.getDefault().toString(), put, 0, 0);
                }
                addNewAdress.getAddNew(new GetAddNewAdress.CustomCallback() {
                    @Override
                    public void onSucess(String result) {
                        Gson gson  = new Gson();
                        NewAddressAnswer answer = gson.fromJson(result,NewAddressAnswer.class);
                        if(isfav == null) {
                            // Unlike the first button, this keeps the camera coordinates and
                            // replaces the geocode's place name with put. The route slot rule is
                            // the same: replace index autoC_roads if the route is long enough,
                            // otherwise append.
                            if (address.getAddressNew() != null) {
                                address.getAddressNew().setMapReverseGeocodeV2(answer.getUndefinedAddress());
                                address.getAddressNew().getMapReverseGeocodeV2().getGeocode().setPlaceName(put);
                                List<AddressPush> mylist = Order.getInstance().getRoad();
                                if (mylist.size() >= TaxiService.getInstance().getAutoC_roads() + 1) {
                                    mylist.set(TaxiService.getInstance().getAutoC_roads(), address);
                                    // The list is the one returned by getRoad and has already been
                                    // changed in place; setRoad hands the same list back.
                                    Order.getInstance().setRoad(mylist);
                                } else {
                                    mylist.add(address);
                                    Order.getInstance().setRoad(mylist);
                                }
                                setResult(RESULT_OK, new Intent().putExtra("MapsActivityEditableResult", gson.toJson(Order.getInstance())));
                                AddFindNewActivity.this.finish();
                            }
                        } else {
                            // As with the first button, the favourite path returns only the
                            // geocode under "NEWADD".
                            setResult(RESULT_OK, new Intent().putExtra("NEWADD", gson.toJson(answer.getUndefinedAddress())));
                            AddFindNewActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(String errorValue) {
                        Toasty.info(getBaseContext(), R.string.try_again, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        if(Map_name.equals("YANDEX")) {
            // Fires on every Yandex camera position change, including intermediate ones while
            // moving. Each call rewrites address: data type 4, place name put, empty street,
            // house, entrance and city, the camera target as coordinates, and a new NewGeocode
            // with an empty api and an empty MapReverseGeocodeV2.
            mapview.getMap().addCameraListener(new CameraListener() {
                @Override
                public void onCameraPositionChanged(Map map, CameraPosition cameraPosition, CameraUpdateReason cameraUpdateReason, boolean b) {
                    address.setDataType(4);
                    address.setStreet("");
                    address.setHouse("");
                    address.setEntrance("");
                    address.set_PlaceName(put);
                    address.setLongitude(map.getCameraPosition().getTarget().getLongitude());
                    address.setLatitude(map.getCameraPosition().getTarget().getLatitude());
                    NewGeocode geocode = new NewGeocode();
                    geocode.setApi("");
                    geocode.setMapReverseGeocodeV2(new MapReverseGeocodeV2());
                    address.setAddressNew(geocode);
                    address.setCity("");
                }
            });
        }


    }


    /**
     * Gson model of the server reply: "api" and "undefined_address" map onto the two fields. Only
     * undefinedAddress is read by the buttons.
     */
    public class NewAddressAnswer  {
        @Expose
        @SerializedName("api")
        private String api;
        @Expose
        @SerializedName("undefined_address")
        private MapReverseGeocodeV2 undefinedAddress;

        public MapReverseGeocodeV2 getUndefinedAddress() {
            return undefinedAddress;
        }

        public void setUndefinedAddress(MapReverseGeocodeV2 undefinedAddress) {
            this.undefinedAddress = undefinedAddress;
        }

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }
    }
    @Override
    public boolean setDisplayHomeAsUpEnabled() {
        return true;
    }
 


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // This uses the same size test as the buttons: the slot exists only when the size is
        // greater than autoC_roads.
        if (Order.getInstance().getRoad().size()>=TaxiService.getInstance().getAutoC_roads()+1) {
            final LatLng ltln = new LatLng(Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLatitude(), Order.getInstance().getRoad().get(TaxiService.getInstance().getAutoC_roads()).getLongitude());
            com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                    .target(ltln)      //Устанавливаем новую позицию
                    .zoom(15)
                    .bearing(0)
                    .tilt(0)
                    .build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // The same camera position is animated twice, with a 500 ms pause on the calling
            // thread between the two calls.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }

        img_my_loc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LocationManager locationManager;

                locationManager = (LocationManager) AddFindNewActivity.this.getSystemService(Context.LOCATION_SERVICE);

                // If neither fine nor coarse location permission is granted, the click does
                // nothing and no permission is requested.
                if (ActivityCompat.checkSelfPermission(AddFindNewActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddFindNewActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                } else {

                    // Uses the passive provider's last known fix. When there is none, the click
                    // returns without moving any map.
                    Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (location == null) {
                        return;
                    }
                    LatLng ourLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                    // Both maps go to the device location, so the slot need not exist yet.
                    com.google.android.gms.maps.model.CameraPosition cameraPosition = new com.google.android.gms.maps.model.CameraPosition.Builder()
                            .target(ourLatLng)      //Устанавливаем новую позицию
                            .zoom(15)
                            .bearing(0)
                            .tilt(0)
                            .build();

                    if (Map_name != null && Map_name.equals("YANDEX")) {
                        mapview.getMap().move(new CameraPosition(
                                new Point(
                                        cameraPosition.target.latitude,
                                        cameraPosition.target.longitude
                                ),
                                15,
                                0,
                                0)
                        );

                        // In Yandex mode the location is also written into TaxiService's LatLng,
                        // which onStart reads when centring the Yandex camera.
                        TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude,cameraPosition.target.longitude));
                    }
                    if (mGoogleMap != null) {
                        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                    // This last move goes to the device location as well.
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(ourLatLng, 15);
                    googleMap.moveCamera(zoom);
                }
            }
        });

        // This is the Google map counterpart of the Yandex camera listener. It runs only once the
        // camera stops, and it reads the target from the stored mGoogleMap.
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {

                if (mGoogleMap != null) {
                    address.setDataType(4);
                    address.setStreet("");
                    address.setHouse("");
                    address.setEntrance("");
                    address.set_PlaceName(put);
                    address.setLongitude(mGoogleMap.getCameraPosition().target.longitude);
                    address.setLatitude(mGoogleMap.getCameraPosition().target.latitude);
                    NewGeocode geocode = new NewGeocode();
                    geocode.setApi("");
                    geocode.setMapReverseGeocodeV2(new MapReverseGeocodeV2());
                    address.setAddressNew(geocode);
                    address.setCity("");
                }
            }
        });


        // Both detectors receive the Google map and mapview, plus a flag for Yandex mode. mapview
        // is assigned only on the Yandex paths, so it is null in Google mode.
        ScaleGestureDetector mScaleGestureDetector;
        GestureDetector mGestureDetector;

        if(Map_name.equals("YANDEX")) {
            mScaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(googleMap,true, mapview));
            mGestureDetector = new GestureDetector(this, new GestureListener(googleMap,true, mapview));
        }
        else {
            mScaleGestureDetector = new ScaleGestureDetector(this, new PinchListener(googleMap,false, mapview));
            mGestureDetector = new GestureDetector(this, new GestureListener(googleMap,false, mapview));
        }


        // The mapWrapper image takes every touch, because onTouch always returns true. Map
        // gestures therefore arrive only through the two detectors.
        ImageView img = findViewById(R.id.mapWrapper);

        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Masking removes the pointer-index bits, so secondary pointers match
                // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        moveMode = 0;
                        mGestureDetector.onTouchEvent(event);
                        mScaleGestureDetector.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        moveMode = 1;
                        mScaleGestureDetector.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_UP:

                        Gson gson = new Gson();
                        // Targets are compared through their Gson JSON text, and previousTarget is
                        // updated only when that text differs. This reads the Google map's camera
                        // in both modes.
                        if (!gson.toJson(previousTarget).equals(gson.toJson(googleMap.getCameraPosition().target))) {
                            previousTarget = googleMap.getCameraPosition().target;
                        }
                        moveMode = 2;
                        mGestureDetector.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        moveMode = 2;
                        mGestureDetector.onTouchEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:


                        // Moves go to the gesture detector during a one-finger drag and to the
                        // scale detector during a pinch. After a finger lifts (state 2), moves are
                        // ignored until the next ACTION_DOWN.
                        if (moveMode == 0) {
                            mGestureDetector.onTouchEvent(event);
                        } else if (moveMode == 1) {
                            mScaleGestureDetector.onTouchEvent(event);
                        }
                        break;
                }

                return true;
            }
        });


    }


}
