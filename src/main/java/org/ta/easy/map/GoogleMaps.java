/*
 * Drives a map screen for picking and showing trip addresses, on a Google map with an optional
 * Yandex MapKit view when the service's map type is YANDEX. onMapReady applies the map settings,
 * sets up a fallback city, looks up the last known device position and places the camera. Camera
 * events, list selections and chosen addresses all end in detectAddress. It builds a title and an
 * AddressPush from the order's route, from the selected map point or from a reverse geocoding
 * query, sends both to the activity and stores the address as the order's temporary address. The
 * flags accessTitleEdit and doGeoCoding sit between camera moves made in code and camera moves
 * made by the user. doAcceptUpdatedOrder must supply mOrder before any address path that
 * dereferences it runs.
 */
package org.ta.easy.map;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.location.GnssStatusCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.yandex.mapkit.MapKit;
import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.mapkit.user_location.UserLocationLayer;

import java.util.List;
import java.util.Locale;

import org.ta.easy.R;
import org.ta.easy.activity.BaseMapActivity;
import org.ta.easy.instances.AddressPush;
import org.ta.easy.instances.Customer;
import org.ta.easy.instances.ModelPoint;
import org.ta.easy.instances.Order;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.instances.TaxiServiceSettings;
import org.ta.easy.queries.GeoCoding;
import org.ta.easy.queries.api.utils.ServerFails;
import org.ta.easy.utils.base.BaseHelper;
import org.ta.easy.utils.net.OkAsyncQuery;

public class GoogleMaps extends CompatMapViewSetting implements iMap.Presenter {

    /**
     * Activity that hosts the map; it receives GPS and confirm button visibility, title updates
     * and the current service settings.
     */
    private final BaseMapActivity mMapsActivityView;
    /**
     * Fused location client; doDetectPosition uses it only to read the last known location.
     */
    private final FusedLocationProviderClient mFusedLocationClient;
    /**
     * Index of the route point being edited, or -1 for none; settingCamera and detectAddress use
     * it to choose which route point to show.
     */
    private int editableActivity = -1;
    /**
     * Index of the route address picked from the address list, or -1 for none;
     * doAcceptUpdatedOrder sets it.
     */
    private int mActIndex = -1;
    /**
     * Camera target when no device position is known yet.
     */
    private LatLng currentCity;
    private UserLocationLayer userLocationLayer;
    /**
     * Last known device position, from the fused client or onLocationChanged; it stays null until
     * a fix arrives.
     */
    private LatLng myPosition;
    /**
     * Reference to the reverse geocoding query; detectAddress checks it before starting a new one.
     */
    private GeoCoding geoCoding;
    /**
     * Draws cars and places; it is replaced on every Google API connection.
     */
    private MarkerDrawer mMarkerDrawer;
    /**
     * Order whose route supplies the stored addresses and receives the temporary address.
     */
    private Order mOrder;
    protected GoogleMap mGoogleMap;
    /**
     * The Yandex view is looked up only when Map_name is YANDEX, so it stays null for other map
     * types; Map_name holds the enum name of the service's map type.
     */
    MapView mapview;
    String Map_name;

    Context context;
    /**
     * Stays false until the first connection, so that connection does not re-centre the camera.
     */
    private boolean isInit = false;

    /**
     * When false, the next detectAddress call shows a stored route address instead of querying,
     * and then sets this back to true; settingCamera and updateCameraPosition clear it.
     */
    public boolean doGeoCoding = true;
    /**
     * doChooseAddress clears it so the camera move it makes neither disables the confirm button
     * nor triggers detection; the next onCameraIdle restores it.
     */
    private boolean accessTitleEdit = true;
    /**
     * Title and address most recently prepared for setPlaceMapTitlePoint; detectAddress resets
     * both at its start.
     */
    String PlaceMapTitlePoint = "";
    AddressPush adressPUT = null;

    /**
     * Creates the fused location client from the given context; the map itself arrives later in
     * onMapReady.
     */
    public GoogleMaps(Context context, BaseMapActivity mapsActivityView) {
        super(context);
        mMapsActivityView = mapsActivityView;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        this.context = context;
    }

    /**
     * Same as the basic constructor, plus the route index the screen is editing.
     */
    public GoogleMaps(Context context, BaseMapActivity mapsActivityView, int editableActivity) {
        this(context, mapsActivityView);
        this.editableActivity = editableActivity;
        this.context = context;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i("GoogleMaps", "onMapReady -> GoogleMap COMPLETE");
        // The parent class applies map settings and registers the connection callbacks; it returns
        // the map that every later camera call uses.
        mGoogleMap = super.setSettingsMap(googleMap, getConnectionCallbacks(mMapsActivityView.getCurrentSettings()));
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        // For Yandex, a user location layer with heading replaces the GPS button, and rotation is
        // turned off.
        if (Map_name.equals("YANDEX")) {
            MapKit mapKit = MapKitFactory.getInstance();
            mapview = mMapsActivityView.findViewById(R.id.mapview);
            if (mapview != null) {
                userLocationLayer = mapKit.createUserLocationLayer(mapview.getMapWindow());
                userLocationLayer.setVisible(true);
                userLocationLayer.setHeadingEnabled(true);
                mMapsActivityView.showGpsButton(false);
                mapview.getMap().setRotateGesturesEnabled(false);

            }
        }

        // Order matters here: initializeVars sets currentCity and Map_name is already set, and
        // settingCamera reads both.
        initializeVars();
        doDetectPosition();
        settingCamera();
        overrideTiles();
    }

    /**
     * Builds callbacks that run on each Google API connection, including a reconnect after
     * doStartCars.
     */
    private GoogleApiClient.ConnectionCallbacks getConnectionCallbacks(final TaxiServiceSettings settings) {
        return new GoogleApiClient.ConnectionCallbacks() {
            public void onConnected(Bundle bundle) {
                // Reconnects re-centre on the list-selected address unless a chosen address is
                // being shown; the first connection only marks the presenter initialised.
                if (isInit && accessTitleEdit)
                    updateCameraPosition(mActIndex);
                isInit = true;
                // A new MarkerDrawer is made on every connection, so car and place markers are
                // rebuilt after each reconnect; the previous drawer's timer is stopped first.
                if (mMarkerDrawer != null)
                    mMarkerDrawer.stopTimer();
                mMarkerDrawer = new MarkerDrawer(mMapsActivityView, mGoogleMap, settings.isShowCarsOnMap());
                // Starts car updates and loads places in radius if the service allows them;
                // neither call passes a finish listener.
                mMarkerDrawer.startTimer(false, null);
                mMarkerDrawer.showMapPointsInRadius(settings.isServiceAllowPlacesOnMap(), null);
            }

            // A suspended connection changes nothing; markers stay until the next onConnected.
            public void onConnectionSuspended(int i) {

            }
        };
    }

    /**
     * Protected so a subclass can replace the tile source; here the standard Google tiles are
     * used.
     */
    protected void overrideTiles() {
        mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    private void initializeVars() {
        // The service's stored location is used when present; otherwise fixed fallback coordinates
        // are used.
        if (TaxiService.getInstance().getLatLng() != null) {
            currentCity = TaxiService.getInstance().getLatLng();
        } else
            currentCity = new LatLng(39.8265, 46.7656);

        // GPS manager
        LocationManager mLocMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without fine location permission it returns before the GNSS callback is registered, but
        // currentCity is already set.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Both GNSS start and stop hide the GPS button; the main-looper handler runs the callbacks
        // on the UI thread.
        if (mLocMgr != null)
            LocationManagerCompat.registerGnssStatusCallback(mLocMgr, new GnssStatusCompat.Callback() {
                public void onStarted() {
                    mMapsActivityView.showGpsButton(false);
                }

                public void onStopped() {
                    mMapsActivityView.showGpsButton(false);
                }
            }, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void doDetectPosition() {
        // Position detection is skipped while a chosen address is being shown, so it cannot
        // override that camera move.
        if (!accessTitleEdit) {
            return;
        }
        // Either fine or coarse permission is enough to continue.
        if (ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getBaseContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Map_name = TaxiService.getInstance().getSettings().getMapType().name();
        if (mGoogleMap != null)
            mGoogleMap.setMyLocationEnabled(true);

        // The last location arrives asynchronously; the listener is bound to the activity's
        // lifecycle. A null location, for example with no fix yet, changes nothing.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(mMapsActivityView, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                if (location != null) {
                    myPosition = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(myPosition)      // Sets the center of the map to location user
                            .zoom(MapConstant.ZoomMapBase) // Sets the zoom
                            .bearing(0)                // Sets the orientation of the camera to north
                            .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    // The Google camera jumps at once; the Yandex camera is then moved to the same
                    // point at its own zoom.
                    mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    if (Map_name.equals("YANDEX")) {
                        mapview = mMapsActivityView.findViewById(R.id.mapview);
                        if (mapview != null) {
                            mapview.getMap().move(
                                    new com.yandex.mapkit.map.CameraPosition(new Point(myPosition.latitude, myPosition.longitude), MapConstant.ZoomMapBaseYandex, 0, 0)
                            );
                        }
                    }
                    // Starts address detection for the device position, which is now the camera
                    // centre.
                    detectAddress(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
                }
            }
        });
    }

    @Override
    public void doLoadPreferences(BaseMapActivity activity) {
        // Loads the company and customer from local storage by the activity's current taxi id, and
        // only when the service singleton is empty.
        if (TaxiService.getInstance().isEmpty()) {
            int id = activity.getCurrentIdTaxi();
            TaxiService taxi_service = new BaseHelper(getApplicationContext()).getCompanies(id);
            TaxiService.getInstance().changeTaxi(taxi_service);
            Customer tempCustomer = new BaseHelper(getApplicationContext()).getCustomer(id);
            Customer.getInstance().changeClient(tempCustomer);
        }
    }

    @Override
    public GoogleMap getMap() {
        return mGoogleMap;
    }

    @Override
    public AddressPush doGetAddress() {
        // Returns the order's temporary address, so doAcceptUpdatedOrder must have run first.
        return mOrder.getTemp();
    }

    @Override
    public LatLng getPositionOnMap() {
        // Falls back to (0, 0) before onMapReady has supplied the map.
        return mGoogleMap != null ? mGoogleMap.getCameraPosition().target : new LatLng(0, 0);
    }

    @Override
    public LatLng getPosition() {
        return myPosition;
    }

    @Override
    public void onCameraMove() {
        if (!accessTitleEdit) {
            return;
        }
        // The confirm button stays off while the camera moves; onCameraIdle turns it back on.
        mMapsActivityView.useConfirmButton(false);
    }

    @Override
    public void onCameraIdle() {
        // The first idle after doChooseAddress only restores the flag and returns, so the chosen
        // address keeps its title and the confirm button stays as it was.
        if (!accessTitleEdit) {
            accessTitleEdit = true;

            return;
        }
        Log.e("GoogleMaps", "----  onCameraIdle");
        TaxiServiceSettings settings = mMapsActivityView.getCurrentSettings();
        LatLng mapCenter = mGoogleMap.getCameraPosition().target;
        if (Map_name.equals("YANDEX")) {
            LatLng mapCentery = new LatLng(mapview.getMap().getCameraPosition().getTarget().getLatitude()
                    , mapview.getMap().getCameraPosition().getTarget().getLongitude());

        }

        // Refreshes places around the new centre; when that query finishes, timed records the
        // time.
        if (null != mMarkerDrawer) {
            mMarkerDrawer.showMapPointsInRadius(settings.isServiceAllowPlacesOnMap(), new OkAsyncQuery.OnFinallyQuery() {
                @Override
                public void onFinish() {
                    timed = System.currentTimeMillis();
                }
            });
        }
        mMapsActivityView.useConfirmButton(true);
    }

    /**
     * Time of the last finished places refresh, first set when the object is created.
     */
    long timed = System.currentTimeMillis();

    @Override
    public void onLocationChanged(Location location) {

        // Only the stored position is updated; the camera does not follow the device.
        if (location != null) {
            myPosition = new LatLng(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void doAcceptUpdatedOrder(Order order, int activitySelectedAddress) {
        // Stores the order and selected index that detectAddress, settingCamera and
        // updateCameraPosition read later.
        mOrder = order;
        mActIndex = activitySelectedAddress;
    }

    @Override
    public void doChooseAddress(AddressPush push) {
        // Clearing the flag makes the next camera move and idle skip their usual work (see
        // onCameraMove and onCameraIdle).
        accessTitleEdit = false;
        // The title prefers the reverse geocoded main line when present, and otherwise uses the
        // point text built by placeConstructor.
        if (TaxiService.getInstance().getUpdateMap())
            mMapsActivityView.setPlaceMapTitlePoint(push.getAddressNew() != null && push.getAddressNew().getMapReverseGeocodeV2() != null
                    ? push.getAddressNew().getMapReverseGeocodeV2().getMain() : push.placeConstructor(AddressPush.Place.POINT), push);
        // The autocomplete text is city, " , ", then street and house with no space between them:
        // city "A", street "B", house "5" gives "A , B5".
        TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(push.getLatitudeLongitude())      // Sets the center of the map to location user
                .zoom(MapConstant.ZoomMapBase) // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .build();

        // Map_name is set only in onMapReady and doDetectPosition, so it can be null here; only
        // the Yandex branch stores the target in the service.
        if (Map_name != null && Map_name.equals("YANDEX")) {
            mapview.getMap().move(
                    new com.yandex.mapkit.map.CameraPosition(new Point(cameraPosition.target.latitude, cameraPosition.target.longitude), MapConstant.ZoomMapBaseYandex, 0, 0)
            );
            TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));
        }
        if (mGoogleMap != null)
            mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Makes the chosen address the order's temporary address; mOrder must already be set.
        mOrder.setTemp(push);
    }

    @Override
    public void doStopCars() {
        // Stopping the timer and disconnecting go together; doStartCars reconnects, and
        // onConnected then builds a fresh drawer.
        if (null != mMarkerDrawer) {
            mMarkerDrawer.stopTimer();
            setGoogleApiDisconnect();
        }
    }

    @Override
    public void doStartCars() {
        setGoogleApiConnect();
    }

    @Override
    public void detectAddress(final LatLng position) {
        // Clears the previous title and address so a path that sets neither sends empty values.
        PlaceMapTitlePoint = "";
        adressPUT = null;
        Log.e("GoogleMaps", "1");
        if (position == null) {
            return;
        }
        Log.e("GoogleMaps", "2");
        // если уже выполняется запрос строки на поисковой системе отмена
        if (null != geoCoding) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, getString(R.string.searching_for_address));
            return;
        }
        Log.e("GoogleMaps", "3");
        // если выполняется редактирование маркера на карте или передвижение камеры при выборе адреса
        // в информационом окне прорисовать данные, а не выполнять запрос
        if (!doGeoCoding) {
            // Resetting at once means only this one call shows a stored address; the next camera
            // idle queries normally.
            doGeoCoding = true;
            // если мы редактируем адреса выбранные ранее
            if (mActIndex == -1) {
                // The bound check keeps get(editableActivity) inside the road; without an editable
                // index the first road point, where settingCamera put the camera, is shown.
                if (mOrder != null && editableActivity <= mOrder.getRoad().size() - 1) {
                    try {
                        // Math.max maps an index of -1 to the first point. With editableActivity
                        // -1 and a route of 3 the check -1 <= 2 passes, so point 0 is shown; with
                        // 5 and a route of 3 the check fails and the title stays "".
                        AddressPush push = mOrder.getRoad().get(Math.max(editableActivity, 0));
                        String point = push.placeConstructor(AddressPush.Place.POINT);
                        // A non-empty point text selects the reverse geocoded main line; otherwise
                        // the generic map point string is shown. Any exception leaves the values
                        // set so far.
                        if (point != null && !point.isEmpty())
                        {
                            PlaceMapTitlePoint = push.getAddressNew().getMapReverseGeocodeV2().getMain();
                            adressPUT = push;
                        }
                        else {
                            PlaceMapTitlePoint = getString(R.string.map_point);
                            adressPUT = push;
                        }

                        TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
                        mOrder.setTemp(push);
                    } catch (Exception ignored) {
                    }
                }
            }
            // если мы редактируем адреса после выбора адреса в листе адресов
            else if (mActIndex > -1 && mOrder.getRoad().size() > mActIndex) {
                Log.e("GoogleMaps", "3-1");
                AddressPush push = mOrder.getRoad().get(mActIndex);
                Log.e("GoogleMaps", "3-2");
                if (push.getAddressNew() != null) {
                    if (push.getAddressNew().getMapReverseGeocodeV2() != null) {
                        PlaceMapTitlePoint = push.getAddressNew().getMapReverseGeocodeV2().getMain();
                        adressPUT = push;
                        Log.e("GoogleMaps", "3-3");
                    }
                    else
                    {
                        PlaceMapTitlePoint = getString(R.string.map_point);
                        adressPUT = push;
                    }
                } else {
                    PlaceMapTitlePoint = getString(R.string.map_point);
                    adressPUT = push;
                }
                Log.e("GoogleMaps", "3-4");

                TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
                mOrder.setTemp(push);
            }
            // Both stored-address paths end here, so the activity gets the title even when it is
            // empty.
            mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint, adressPUT);
            return;
        }
        Log.e("GoogleMaps", "4");
        // When a place marker is selected, its name and coordinates become the address (data type
        // 4) with no geocoding query.
        if (mMarkerDrawer != null && mMarkerDrawer.hasPoint()) {
            AddressPush push = new AddressPush();
            push.setDataType(4);
            push.setOneStr("");
            push.setPoint(mMarkerDrawer.getPoint().getName());
            push.setLongitude(mMarkerDrawer.getPoint().getLatLng().longitude);
            push.setLatitude(mMarkerDrawer.getPoint().getLatLng().latitude);
            push.set_PlaceName(mMarkerDrawer.getPoint().getName());
            PlaceMapTitlePoint = push.placeConstructor(AddressPush.Place.POINT);
            adressPUT = push;

            TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
            mOrder.setTemp(push);
            List<ModelPoint> listPlace_yandex = TaxiService.getInstance().getListPlace_yandex();
            // A place within 0.0004 degrees in both latitude and longitude names the title, and a
            // later match overwrites an earlier one. Position (10.0000, 20.0000) against place
            // (10.0003, 19.9998) gives differences of 0.0003 and 0.0002, so it matches.
            for (ModelPoint point : listPlace_yandex) {
                if (Math.abs(position.latitude - point.getLatLng().latitude) < 0.0004) {
                    if (Math.abs(position.longitude - point.getLatLng().longitude) < 0.0004) {
                        PlaceMapTitlePoint = point.getName();
                        adressPUT = push;
                    }
                }

            }
            // On this path the title is sent only when the service's update-map flag is on.
            if (TaxiService.getInstance().getUpdateMap())
                mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint, adressPUT);
        } else {

            // Otherwise a reverse geocoding query runs, and its callbacks set the title and the
            // temporary address.
            geoCoding = new GeoCoding(position, new GeoCoding.GeoCodingListener() {
                @Override
                public void onSuccess(AddressPush push) {
                    if (push.getAddressNew() != null) {
                        if (push.getAddressNew().getMapReverseGeocodeV2() != null) {
                            PlaceMapTitlePoint = push.getAddressNew().getMapReverseGeocodeV2().getMain();
                            adressPUT = push;
                        } else {
                            PlaceMapTitlePoint = push.placeConstructor(AddressPush.Place.POINT);
                            adressPUT = push;
                        }
                    } else {
                        PlaceMapTitlePoint = push.placeConstructor(AddressPush.Place.POINT);
                        adressPUT = push;
                    }
                    TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
                    mOrder.setTemp(push);
                    List<ModelPoint> listPlace_yandex = TaxiService.getInstance().getListPlace_yandex();
                    // This match uses a tighter 0.0001 degree tolerance, so the earlier example
                    // pair (differences 0.0003 and 0.0002) would not rename the title here.
                    for (ModelPoint point : listPlace_yandex) {
                        if (Math.abs(position.latitude - point.getLatLng().latitude) < 0.0001) {
                            if (Math.abs(position.longitude - point.getLatLng().longitude) < 0.0001) {
                                PlaceMapTitlePoint = point.getName();
                                adressPUT = push;
                            }
                        }

                    }
                    mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint, adressPUT);
                }

                @Override
                public void onEmpty(AddressPush push) {
                    // With no geocoded result, any point name is cleared and the generic map point
                    // title is used; the temporary address is stored only if an order exists.
                    if (push.isPointExist())
                        push.setPoint("");
                    PlaceMapTitlePoint = getString(R.string.map_point);
                    adressPUT = push;
                    TaxiService.getInstance().setCur_aucomp_text(push.getCity() + " , " + push.getStreet() + push.getHouse());
                    if (mOrder != null)
                        mOrder.setTemp(push);
                    List<ModelPoint> listPlace_yandex = TaxiService.getInstance().getListPlace_yandex();
                    for (ModelPoint point : listPlace_yandex) {
                        if (Math.abs(position.latitude - point.getLatLng().latitude) < 0.0004) {
                            if (Math.abs(position.longitude - point.getLatLng().longitude) < 0.0004) {
                                PlaceMapTitlePoint = point.getName();
                                adressPUT = push;
                            }
                        }

                    }
                    mMapsActivityView.setPlaceMapTitlePoint(PlaceMapTitlePoint, adressPUT);
                }

                @Override
                public void onError(ServerFails serverFails) {
                    // On failure the title says the address was not found, the address is null,
                    // and the autocomplete text is cleared; the temporary address is left
                    // unchanged.
                    mMapsActivityView.setPlaceMapTitlePoint(getString(R.string.address_not_detect), null);
                    TaxiService.getInstance().setCur_aucomp_text("");
                }
            });
        }
        geoCoding = null;
    }

    /**
     * установить начальную позицию камеры
     */
    private void settingCamera() {
        // The order of precedence is the device position or fallback city, then the first route
        // point if its latitude is non-zero (which also clears doGeoCoding), then the edited
        // point. With editableActivity 1 and a route of 3, point 1 is used; with 4, point 0 is
        // used.
        LatLng latLng = (myPosition == null) ? currentCity : myPosition;
        /** при создании маршрута установить за place кадра в зависимости на какую точку нажали
         * */
        if (mOrder != null && mOrder.getRoad() != null && mOrder.getRoad().size() != 0) {
            if (mOrder.getRoad().get(0) != null && mOrder.getRoad().get(0).getLatitude() != 0) {
                latLng = new LatLng(
                        mOrder.getRoad().get(0).getLatitude(),
                        mOrder.getRoad().get(0).getLongitude());
                doGeoCoding = false;
            }
        }
        //--- редактирование активити ---//
        if (editableActivity > -1 && mOrder != null && mOrder.getRoad().size() > 1) {
            if (mOrder.getRoad().size() - 1 >= editableActivity)
                latLng = new LatLng(
                        mOrder.getRoad().get(editableActivity).getLatitude(),
                        mOrder.getRoad().get(editableActivity).getLongitude());
            else
                latLng = new LatLng(
                        mOrder.getRoad().get(0).getLatitude(),
                        mOrder.getRoad().get(0).getLongitude());
        } else if (editableActivity > -1 && mOrder != null && mOrder.getRoad().size() == 1) {
            latLng = new LatLng(
                    mOrder.getRoad().get(0).getLatitude(),
                    mOrder.getRoad().get(0).getLongitude());
        }

        // For Yandex only the MapKit camera moves here; otherwise the parent's setSettingsCamera
        // places the Google camera.
        if (Map_name.equals("YANDEX")) {
            mapview.getMap().move(
                    new com.yandex.mapkit.map.CameraPosition(new Point(latLng.latitude, latLng.longitude), MapConstant.ZoomMapBaseYandex, 0, 0)
            );
        } else {
            setSettingsCamera(mGoogleMap, latLng, MapConstant.ZoomMapBase);
        }
    }

    /**
     * устанавливает настройки текущего места карте
     *
     * @param place index
     */
    private void updateCameraPosition(int place) {
        LatLng latLng = null;
        // doGeoCoding is cleared whenever the route is non-empty, even for an out-of-range index.
        // A stored address with both coordinates 0 falls back to the service city.
        if (mOrder != null && mOrder.getRoad().size() > 0) {
            if (place > -1 && mOrder.getRoad().size() > place) {
                AddressPush temp = mOrder.getRoad().get(place);
                if (temp != null) {
                    mMapsActivityView.setPlaceMapTitlePoint(temp.placeConstructor(AddressPush.Place.POINT), temp);
                    TaxiService.getInstance().setCur_aucomp_text(temp.getCity() + " , " + temp.getStreet() + temp.getHouse());
                    latLng = (temp.getLatitude() == 0 && temp.getLongitude() == 0) ?
                            new LatLng(
                                    TaxiService.getInstance().getCity_srvice().latitude,
                                    TaxiService.getInstance().getCity_srvice().longitude) :
                            new LatLng(
                                    temp.getLatitude(),
                                    temp.getLongitude());
                    mOrder.setTemp(temp);
                }
            }
            doGeoCoding = false;
        }
        // When no valid route point was chosen, the camera stays where it is.
        if (latLng == null) {
            return;
        }
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)      // Sets the center of the map to location user
                .zoom(MapConstant.ZoomMapBase) // Sets the zoom
                .bearing(0)                // Sets the orientation of the camera to north
                .tilt(0)                   // Sets the tilt of the camera to 0 degrees
                .build();
        // Stores the new target as the service's location, which initializeVars reads on a later
        // map start.
        TaxiService.getInstance().setLatLng(new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude));

        if (Map_name.equals("YANDEX")) {
            mapview.getMap().move(
                    new com.yandex.mapkit.map.CameraPosition(new Point(cameraPosition.target.latitude, cameraPosition.target.longitude), MapConstant.ZoomMapBaseYandex, 0, 0)
            );
        }
        // The Google camera always moves, and for Yandex both views end at the same point.
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }
}
