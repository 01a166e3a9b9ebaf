// Stand-in for the unserved Google Maps SDK (play-services-maps), written from its callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;

/** A placeholder where the map would be: a grey panel with the camera's target. */
public class MapView extends TextView {

    private final GoogleMap mMapa = new GoogleMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setGravity(Gravity.CENTER);
        setText("Mapa");
    }

    void mostrar(CameraPosition camera) {
        setText(camera.target.latitude + ", " + camera.target.longitude);
    }

    /** The map is ready at once, on the next turn of the main thread (as the real one, later). */
    public void getMapAsync(final OnMapReadyCallback callback) {
        post(() -> callback.onMapReady(mMapa));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }
}
