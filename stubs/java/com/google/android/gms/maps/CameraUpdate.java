// Stand-in for the unserved Google Maps SDK (play-services-maps), written from its callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: here only the position it goes to. */
public final class CameraUpdate {

    final CameraPosition posicao;

    CameraUpdate(CameraPosition posicao) {
        this.posicao = posicao;
    }
}
