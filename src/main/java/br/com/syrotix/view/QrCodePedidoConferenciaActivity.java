/*
 * Shows a camera barcode reader for order checking and hands the first code read back to the
 * calling screen as the activity result. The layout and view ids are supplied to the
 * BarcodeCaptureActivity base through the get*Id overrides. The reader setting decides which of
 * two camera views is shown. onSelectCodBarra closes the screen through finishAndReturn as soon as
 * one code arrives.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

public class QrCodePedidoConferenciaActivity extends BarcodeCaptureActivity {

    // constants used to pass extra data in the intent
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.animation_view));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_barcodecapture;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.barcodecapture_main_layout;
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.barcodecapture_capture_region_layout;
    }

    /**
     * Picks the camera view from the configured reader type and hides the other one. For GOOGLE
     * the first view is shown and the second hidden; for BARCODE the reverse. Any other value
     * returns the first view without changing visibility.
     */
    @Override
    public int getCameraSourceId() {

        switch (Parametros.getInstace().getTipoLeitorCodigoBarras())
        {
            case GOOGLE:
                findViewById(R.id.barcodecapture_cameraSource).setVisibility(View.VISIBLE);
                findViewById(R.id.barcodecapture_cameraSource2).setVisibility(View.GONE);
                return R.id.barcodecapture_cameraSource;
            case BARCODE:
                findViewById(R.id.barcodecapture_cameraSource).setVisibility(View.GONE);
                findViewById(R.id.barcodecapture_cameraSource2).setVisibility(View.VISIBLE);
                return R.id.barcodecapture_cameraSource2;

            default:
                return R.id.barcodecapture_cameraSource;
        }

    }

    /**
     * A single code is enough here: it is logged and the activity ends at once.
     */
    @Override
    protected void onSelectCodBarra(String codigo)
    {

        Log.d("QRCODE", "QRCode - Codigo: " + codigo);
        finishAndReturn(codigo);

    }

    /**
     * The parameter carries the scanned code, despite its name. It goes under QR_CODE_VALUE_RETURN
     * with RESULT_OK, so the caller reads it as a String extra.
     */
    public void finishAndReturn(String status) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, status);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
