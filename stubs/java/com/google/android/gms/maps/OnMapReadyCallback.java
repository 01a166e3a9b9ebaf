// Stand-in for the unserved Google Maps SDK (play-services-maps), written from its callers.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
