package br.com.syrotix.MapsAPI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import br.com.syrotix.R;
import futura.android.util.br.FuncoesUteis;

/**
 * The device's position from Android's location service (GPS and network, the newest fix). The listener is told at
 * once when a position is already known or when no provider is on (then {@link #canGetLocation()} is false), and again
 * at each new fix while the activity lives. The caller checks the location permission first.
 */
public class GPSTracker implements LocationListener {

    public interface GPSListener {
        void onSucess(GPSTracker gps);
    }

    private static final long INTERVALO_MS = 5000;
    private static final float DISTANCIA_M = 5;

    private final Activity mActivity;
    private final GPSListener mListener;
    private final LocationManager mLocationManager;
    private Location mLocation;
    private final Application.ActivityLifecycleCallbacks mCallbacks;

    @SuppressLint("MissingPermission")
    public GPSTracker(Activity activity, GPSListener listener) {
        mActivity = activity;
        mListener = listener;
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean ligado = false;
        for (String provedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (mLocationManager.isProviderEnabled(provedor)) {
                ligado = true;
                mLocationManager.requestLocationUpdates(provedor, INTERVALO_MS, DISTANCIA_M, this);
                Location ultima = mLocationManager.getLastKnownLocation(provedor);
                if (ultima != null && (mLocation == null || ultima.getTime() > mLocation.getTime())) {
                    mLocation = ultima;
                }
            }
        }
        mCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == mActivity) {
                    parar();
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        };
        activity.getApplication().registerActivityLifecycleCallbacks(mCallbacks);
        if (!ligado || mLocation != null) {
            listener.onSucess(this);
        }
    }

    /** Stops the updates; the caller starts a new tracker to have them again. */
    public void parar() {
        mLocationManager.removeUpdates(this);
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(mCallbacks);
    }

    /** True when a position is known. */
    public boolean canGetLocation() {
        return mLocation != null;
    }

    public double getLatitude() {
        return mLocation == null ? 0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0 : mLocation.getLongitude();
    }

    /** Asks the user to turn the location on, opening the device's location settings. */
    public void showSettingsAlert() {
        FuncoesUteis.Confirmacao(R.string.gps_desativado_titulo, R.string.gps_desativado_mensagem, mActivity,
                (dialog, which) -> mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)), null);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mActivity.isFinishing() || mActivity.isDestroyed()) {
            mLocationManager.removeUpdates(this);
            return;
        }
        mLocation = location;
        mListener.onSucess(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
