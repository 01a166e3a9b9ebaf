/*
 * Edits the general delivery data of an order: the delivery date and time, the recipient's name, a
 * captured signature image and, for own-vehicle deliveries, the device location shown on a Google
 * map. onActivityCreated takes the PedidoEntrega from a host that implements
 * PedidoEntregaListener, shows or hides the map and signature cards by delivery control type, then
 * wires the clicks and bindings. A separate activity captures the signature and returns the image
 * name through onActivityResult. The fragment's lifecycle callbacks forward to the MapView; once
 * the map is ready and permission is granted, a GPSTracker updates lat and lng, and
 * verificarLocalizacao copies those values into the delivery.
 */
package br.com.syrotix.fragment.movimentacao;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.GetLookupDateTextViewTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.MapsAPI.GPSTracker;
import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoEntregaListener;
import br.com.syrotix.view.AssinaturaDigitalView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.HoraConsultaView;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.customizacoes.GetlookupDate;

import genericFutura.model.pedido.PedidoEntrega;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class PedidoEntregaGeralFrag extends Fragment implements OnMapReadyCallback {

    /**
     * Request code for the signature activity, matched in onActivityResult.
     */
    public static final int REQUEST_IMAGE = 0;

    private PedidoEntrega mPedidoEntrega;

    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private GPSTracker mGps;
    /**
     * Last position reported by the GPS tracker; both at 0 means no fix yet, which
     * verificarLocalizacao treats as an error.
     */
    double lat = 0;
    double lng = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ped_entrega_geral, null);
    }

    /**
     * Restores the map state that onSaveInstanceState stored under the same key, then asks for the
     * map asynchronously; onMapReady receives it.
     */
    private void initGoogleMap(Bundle savedInstanceState) {
        Bundle mapViewBundle = null;

        if (savedInstanceState != null)
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey");

        mMapView.onCreate(mapViewBundle);
        mMapView.getMapAsync(this);
    }

    /**
     * Stores the image name in the delivery, makes the signature view visible and shows the bitmap
     * the delivery returns for that image.
     */
    public void setImagem(String nome_imagem) {

        mPedidoEntrega.setImagem(nome_imagem);

        getView().findViewById(R.id.PedidoEntrega_Geral_ImgAssinatura).setVisibility(View.VISIBLE);

        ((ImageView) getView().findViewById(R.id.PedidoEntrega_Geral_ImgAssinatura)).setImageBitmap(mPedidoEntrega.getImagemBitmap());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful capture is handled, so a cancelled capture keeps the current
        // signature; the name comes from the result_image extra.
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {

            setImagem(data.getExtras().getString("result_image"));

        }

    }

    private void iniciaComponentes() {
        // With no stored signature the image view is hidden until setImagem shows it.
        if (mPedidoEntrega.getImagem() == null) {
            ((ImageView) getView().findViewById(R.id.PedidoEntrega_Geral_ImgAssinatura)).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.PedidoEntrega_Geral_Assinar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    Intent intent = new Intent(getActivity(), AssinaturaDigitalView.class);
                    // Clears any flags on the intent; the result returns here because
                    // startActivityForResult is called on the fragment itself.
                    intent.setFlags(0);


                    startActivityForResult(intent, REQUEST_IMAGE);

                } catch (Exception ex) {
                    MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }
        });

        getView().findViewById(R.id.PedidoEntrega_Geral_getlookupDateDataEntrega).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setData(mPedidoEntrega.getDataEntrega());
            }
        });
    }

    /**
     * Picks a new delivery date, then a time, in two dialogs, and needs a non-null current date.
     * Date.getYear counts from 1900 (124 becomes 2024) and getMonth starts at 0, matching what the
     * date picker receives.
     */
    private void setData(Date dataMostrar) {
        new DataConsultaView().Show(getActivity(), dataMostrar.getYear() + 1900, dataMostrar.getMonth(),
                dataMostrar.getDate(),
                new DataConsultaView.onResultDate() {
                    @Override
                    public void OnSetDate(Date data) {
                        // The old hour and minute are kept, so a change of day alone keeps the
                        // time: an old time of 14:30 on a new day gives 14:30 on that day, saved
                        // at once before the time dialog opens.
                        final DateTime dataDT = new DateTime(dataMostrar);
                        final Date newDate = new DateTime(data).withHourOfDay(dataDT.getHourOfDay())
                                .withMinuteOfHour(dataDT.getMinuteOfHour()).toDate();
                        mPedidoEntrega.setDataEntrega(newDate);

                        new HoraConsultaView().Show(getActivity(), dataDT.getHourOfDay(),
                                dataDT.getMinuteOfHour(), new HoraConsultaView.OnResultHora() {
                            @Override
                            public void onSetHora(int hour, int minute) {

                                // Applies the chosen hour and minute to the date already saved
                                // above.
                                Date data = new DateTime(newDate).withHourOfDay(hour)
                                        .withMinuteOfHour(minute).toDate();

                                mPedidoEntrega.setDataEntrega(data);
                            }
                        });
                    }
                });
    }


    private void dataBinding() {

        SimpleDateFormat dateFormatter = Formatadores.getInstance().formatadorDataHora();
        // DataEntrega is bound one way, so setData writes the model and the field follows. The
        // recipient's name is two-way and is written to the model when focus changes.
        UiBinder.bind(new GetLookupDateTextViewTextPropertyString((GetlookupDate) getView().
                findViewById(R.id.PedidoEntrega_Geral_getlookupDateDataEntrega), Property.OnBlinding.FOCUS), mPedidoEntrega, "DataEntrega",
                BindingMode.ONE_WAY, new ToStringConverter(dateFormatter));
        UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedidoEntrega_Geral_EdEntreguePara), Property.OnBlinding.FOCUS),
                mPedidoEntrega, "EntreguePara", BindingMode.TWO_WAY);

        if (mPedidoEntrega.getImagem() != null)
            ((ImageView) getView().findViewById(R.id.PedidoEntrega_Geral_ImgAssinatura)).setImageBitmap(mPedidoEntrega.getImagemBitmap());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the host lacks PedidoEntregaListener, nothing below runs and the layout stays
        // without data or handlers.
        if (getActivity() instanceof PedidoEntregaListener) {

            this.mPedidoEntrega = ((PedidoEntregaListener) getActivity()).getPedidoEntrega();

            // Only own-vehicle deliveries get the map; for any other type mMapView stays null,
            // which every lifecycle forwarder checks for.
            if (this.mPedidoEntrega.getTipoControleEntrega() == Tipos.ControleEntrega.VEICULO_PROPRIO) {

                mMapView = (MapView) getView().findViewById(R.id.mapView);

                initGoogleMap(savedInstanceState);

            } else {
                getView().findViewById(R.id.PedidoEntrega_Geral_cvmaps).setVisibility(View.GONE);
            }

            // Carrier deliveries hide the signature card.
            if (mPedidoEntrega.getTipoControleEntrega() == Tipos.ControleEntrega.TRANSPORTADORA) {
                getView().findViewById(R.id.cv_Assinar).setVisibility(View.GONE);
            }


            iniciaComponentes();
            dataBinding();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();

        // Each resume with a map already loaded runs onMapReady again, which starts a new
        // GPSTracker in place of the one stopped on pause.
        if (this.mGoogleMap != null) {
            mMapView.invalidate();
            onMapReady(mGoogleMap);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null)
            mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null)
            mMapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state is saved in a nested bundle under MapViewBundleKey, reused if it already
        // exists, and initGoogleMap reads it back.
        if (mMapView != null) {
            Bundle mapViewBundle = outState.getBundle("MapViewBundleKey");
            if (mapViewBundle == null) {
                mapViewBundle = new Bundle();
                outState.putBundle("MapViewBundleKey", mapViewBundle);
            }
            mMapView.onSaveInstanceState(mapViewBundle);
        }
    }


    public void verificarLocalizacao() {
        // A position of exactly 0,0 counts as no fix: an error is shown and the delivery keeps its
        // previous coordinates.
        if (lat == 0 && lng == 0) {
            MensagemView.show(getActivity(), getString(R.string.erro_localizacao), MensagemView.MensageTipo.ERRO);
            return;
        }

        // Coordinates are stored as decimal strings produced by Double.toString.
        mPedidoEntrega.setLongitude(Double.toString(lng));
        mPedidoEntrega.setLatitude(Double.toString(lat));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;

        // Without fine or coarse location permission the method returns early: the location layer
        // stays off, no tracker starts, and lat and lng keep their last values.
        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mGoogleMap.setMyLocationEnabled(true);

        // Each report with a usable location updates lat and lng and animates the camera there.
        // Without one, the tracker's settings alert is shown.
        mGps = new GPSTracker(getActivity(),new GPSTracker.GPSListener() {
            @Override
            public void onSucess(GPSTracker gps) {
                if (gps.canGetLocation()) {
                    lat = gps.getLatitude();
                    lng = gps.getLongitude();
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lng)) // Sets the center of the map
                            .zoom(17)                   // Sets the zoom
                            .bearing(90)                // Sets the orientation of the camera to east
                            .tilt(40)                   // Sets the tilt of the camera to 40 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                } else {
                    // can't get location
                    // GPS or Network is not enabled
                    // Ask user to enable GPS/network in settings
                    gps.showSettingsAlert();
                }
            }
        });

    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        // Stops the tracker created by the most recent onMapReady call.
        if (mGps != null)
            mGps.parar();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The MapView releases its resources before the fragment finishes its own destruction.
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }
}
