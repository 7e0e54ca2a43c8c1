// Stand-in for Google Maps' OnMapReadyCallback (the Maps SDK talks to the Google Play services
// app, absent here): receives the map from SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
