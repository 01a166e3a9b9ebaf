// Stand-in for the unserved Google Maps SDK (play-services-maps), written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** The map of a {@link MapView}: it draws nothing, it keeps the camera it is given and shows its target. */
public final class GoogleMap {

    private final MapView mView;
    private CameraPosition mCamera;

    GoogleMap(MapView view) {
        mView = view;
    }

    /** The device's position is not drawn here. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void animateCamera(CameraUpdate update) {
        mCamera = update.posicao;
        mView.mostrar(mCamera);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }
}
