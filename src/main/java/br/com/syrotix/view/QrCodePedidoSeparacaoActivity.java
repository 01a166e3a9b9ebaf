/*
 * Opens a barcode reader for order picking and returns the first code read to the calling screen.
 * The layout and view ids are supplied to the BarcodeCaptureActivity base through the get*Id
 * overrides, and the reader setting chooses the camera view. Unlike the checking screen, it also
 * keeps the display awake while scanning.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

public class QrCodePedidoSeparacaoActivity extends BarcodeCaptureActivity {

    // constants used to pass extra data in the intent
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.animation_view));
        // The keep-screen-on flag lasts only while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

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
     * For GOOGLE the first camera view is shown and the second hidden; for BARCODE the reverse.
     * Any other reader type returns the first view and leaves visibility unchanged.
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
     * The first code read ends the screen, so later codes are not handled.
     */
    @Override
    protected void onSelectCodBarra(String codigo)
    {
        Log.d("QRCODE", "QRCode - Codigo: " + codigo);
        finishAndReturn(codigo);

    }

    /**
     * The code is returned as a String extra under QR_CODE_VALUE_RETURN with RESULT_OK.
     */
    public void finishAndReturn(String codigo) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, codigo);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
