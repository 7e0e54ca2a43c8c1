// Stand-in for Play services' FusedLocationProviderClient (the real fused location provider lives
// in the Google Play services app, absent here): hands on the LocationManager's newest last known
// fix among the providers the app may read, or null.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        // The task here always succeeds, with null when no fix is known; the real one can fail.
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(lastKnownLocation()));
        return source.getTask();
    }

    private Location lastKnownLocation() {
        boolean fine = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!fine && !coarse || manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException ignored) {
                // a provider this app may not read, or one this device lacks
            }
        }
        return best;
    }
}
