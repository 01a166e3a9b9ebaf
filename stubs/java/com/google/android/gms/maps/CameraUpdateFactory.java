// Stand-in for the unserved Google Maps SDK (play-services-maps), written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition posicao) {
        return new CameraUpdate(posicao);
    }
}
