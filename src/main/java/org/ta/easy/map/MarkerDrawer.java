/*
 * Both queries go to the current service's URI with the camera target as lat and lng. Each answer
 * replaces its previous set of markers only on HTTP 200, so a failed refresh leaves the old
 * markers in place. The caller's callback runs at the end of onParse, whatever the code, and in
 * onError. startTimer and stopTimer manage a single repeating Runnable on the main looper.
 * getPoint checks the camera against the place list that PlacesQuery stored last.
 */
package org.ta.easy.map;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.ta.easy.instances.ModelPoint;
import org.ta.easy.instances.TaxiService;
import org.ta.easy.utils.net.OkAsyncQuery;

/**
 * Draws the service's cars near the camera, refreshed on a timer, and the places around it, which
 * are kept in TaxiService's place list.
 */
public class MarkerDrawer {

    /**
     * In milliseconds for postDelayed, i.e. ten seconds between car queries.
     */
    private static final long CARS_PERIOD = 10000;
    /**
     * Sent as the radius query parameter of get_places.
     */
    private static final int PLACES_RADIUS = 1000;

    private final GoogleMap mGoogleMap;
    private final boolean mShowCars;
    private final Handler mHandler;
    /**
     * Markers from the last car answer, all removed before the next answer is drawn.
     */
    private final List<Marker> mCars = new ArrayList<>();
    /**
     * Markers from the last places answer, rebuilt together with TaxiService's place list.
     */
    private final List<Marker> mPlaces = new ArrayList<>();
    /**
     * The scheduled Runnable, or null while stopped; removeCallbacks needs this same instance.
     */
    private Runnable mTimer;

    public MarkerDrawer(Context context, GoogleMap googleMap, boolean showCars) {
        mGoogleMap = googleMap;
        mShowCars = showCars;
        // Uses the main looper, so timer runs and marker changes happen on the UI thread, where
        // GoogleMap calls are made.
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * Refreshes the cars every CARS_PERIOD, the first time at once unless delayed; does nothing
     * when the service does not show cars.
     */
    public void startTimer(boolean delayed, final OkAsyncQuery.OnFinallyQuery finallyQuery) {
        // Stopping first means at most one timer is scheduled, even if startTimer is called twice.
        stopTimer();
        if (!mShowCars) {
            return;
        }
        mTimer = new Runnable() {
            @Override
            public void run() {
                // The camera target is read on each run, so the car query follows the map as it
                // moves.
                new CarsQuery(mGoogleMap.getCameraPosition().target, finallyQuery);
                // The next run is scheduled as soon as the query is sent, not when its answer
                // arrives.
                mHandler.postDelayed(this, CARS_PERIOD);
            }
        };
        // With delayed set, the first query waits a full 10 s; otherwise it runs at once.
        mHandler.postDelayed(mTimer, delayed ? CARS_PERIOD : 0);
    }

    public void stopTimer() {
        if (mTimer != null) {
            mHandler.removeCallbacks(mTimer);
            mTimer = null;
        }
    }

    /**
     * When allowed is false, nothing is sent and finallyQuery is not called.
     */
    public void showMapPointsInRadius(boolean allowed, OkAsyncQuery.OnFinallyQuery finallyQuery) {
        if (allowed) {
            new PlacesQuery(mGoogleMap.getCameraPosition().target, finallyQuery);
        }
    }

    public boolean hasPoint() {
        return getPoint() != null;
    }

    /**
     * The place under the camera, within the 0.0004 degree window GoogleMaps titles with, else
     * null.
     */
    public ModelPoint getPoint() {
        LatLng target = mGoogleMap.getCameraPosition().target;
        for (ModelPoint point : TaxiService.getInstance().getListPlace_yandex()) {
            // Both differences must be below 0.0004 degrees, and the first match in list order
            // wins. E.g. a target latitude of 55.75000 matches 55.75030 but not 55.75050.
            if (Math.abs(target.latitude - point.getLatLng().latitude) < 0.0004
                    && Math.abs(target.longitude - point.getLatLng().longitude) < 0.0004) {
                return point;
            }
        }
        return null;
    }

    private static Uri.Builder getUri(String command, LatLng target) {
        // Appends to the service root, giving e.g. /?command=get_cars&id_taxi=…&lat=…&lng=….
        return TaxiService.getInstance().getServiceUri()
                .appendQueryParameter("command", command)
                .appendQueryParameter("id_taxi", String.valueOf(TaxiService.getInstance().getId()))
                .appendQueryParameter("lat", String.valueOf(target.latitude))
                .appendQueryParameter("lng", String.valueOf(target.longitude));
    }

    /**
     * Accepts null, so callers may pass no callback.
     */
    private static void finish(OkAsyncQuery.OnFinallyQuery finallyQuery) {
        if (finallyQuery != null) {
            finallyQuery.onFinish();
        }
    }

    private static LatLng getLatLng(JsonObject item) {
        // If lat or lng is missing, get returns null and getAsDouble throws NullPointerException.
        return new LatLng(item.get("lat").getAsDouble(), item.get("lng").getAsDouble());
    }

    private class CarsQuery extends OkAsyncQuery {

        private final OnFinallyQuery mFinallyQuery;

        CarsQuery(LatLng target, OnFinallyQuery finallyQuery) {
            mFinallyQuery = finallyQuery;
            // The request is sent from the constructor; creating the object is the whole call.
            getQuery(getUri("get_cars", target).build().toString());
        }

        @Override
        protected void onParse(ResponseBody json, String http, String http_response, int code) {
            // Only a 200 answer replaces the markers; any other code keeps the old ones.
            if (code == 200) {
                for (Marker car : mCars) {
                    car.remove();
                }
                mCars.clear();
                // http holds the body text, which must be an object with a cars array of lat/lng
                // objects.
                for (JsonElement car : new Gson().fromJson(http, JsonObject.class).getAsJsonArray("cars")) {
                    mCars.add(mGoogleMap.addMarker(new MarkerOptions().position(getLatLng(car.getAsJsonObject()))));
                }
            }
            finish(mFinallyQuery);
        }

        @Override
        public void onError(IOException e, int isTrue) {
            finish(mFinallyQuery);
        }
    }

    private class PlacesQuery extends OkAsyncQuery {

        private final OnFinallyQuery mFinallyQuery;

        PlacesQuery(LatLng target, OnFinallyQuery finallyQuery) {
            mFinallyQuery = finallyQuery;
            getQuery(getUri("get_places", target)
                    .appendQueryParameter("radius", String.valueOf(PLACES_RADIUS)).build().toString());
        }

        @Override
        protected void onParse(ResponseBody json, String http, String http_response, int code) {
            if (code == 200) {
                for (Marker place : mPlaces) {
                    place.remove();
                }
                mPlaces.clear();
                List<ModelPoint> list = TaxiService.getInstance().getListPlace_yandex();
                // Clears the shared list in place, so getPoint afterwards sees only this answer's
                // places.
                list.clear();
                // Each place must carry name, lat and lng.
                for (JsonElement element : new Gson().fromJson(http, JsonObject.class).getAsJsonArray("places")) {
                    JsonObject place = element.getAsJsonObject();
                    ModelPoint point = new ModelPoint(place.get("name").getAsString(), getLatLng(place));
                    list.add(point);
                    mPlaces.add(mGoogleMap.addMarker(new MarkerOptions().position(point.getLatLng()).title(point.getName())));
                }
            }
            finish(mFinallyQuery);
        }

        @Override
        public void onError(IOException e, int isTrue) {
            // An IO failure draws nothing and only signals the end.
            finish(mFinallyQuery);
        }
    }
}
