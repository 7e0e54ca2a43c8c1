// Stand-in for Google Maps' SupportMapFragment (the real one renders inside the Google Play
// services app, absent here): a fragment with a plain view and one GoogleMap, handed over on the
// main thread; after the first hand-over the map reports its camera idle once, as a loaded map does.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(this);
    private boolean handedOver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }

    /**
     * Accepts any thread; the Maps SDK requires this to be called on the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            callback.onMapReady(map);
            if (!handedOver) {
                handedOver = true;
                map.settle();
            }
        });
    }
}
