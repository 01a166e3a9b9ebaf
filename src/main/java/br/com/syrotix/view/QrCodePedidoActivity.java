/*
 * Scans an order's QR code on the camera screen provided by BarcodeCaptureActivity and returns the
 * value it reads to the caller. The overrides supply the layout and view ids the base class uses.
 * A code delivered to onSelectCodBarra ends the activity with RESULT_OK and puts the value in the
 * QR_CODE_VALUE_RETURN extra.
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

public class QrCodePedidoActivity extends BarcodeCaptureActivity {

    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //adiciona a animacao
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.barcode_linha));

        //nao desligar a tela quando em uso
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_pedido;
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.captura_area_include;
    }

    @Override
    public int getCameraSourceId() {
        // Picks the camera container by the configured reader type, showing it and hiding the
        // other. An unknown type returns the Google container without changing visibility.
        switch (Parametros.getInstace().getTipoLeitorCodigoBarras()) {
            case GOOGLE:
                findViewById(R.id.ll_google_camera_source).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_barcode_camera_source).setVisibility(View.GONE);
                return R.id.ll_google_camera_source;
            case BARCODE:
                findViewById(R.id.ll_google_camera_source).setVisibility(View.GONE);
                findViewById(R.id.ll_barcode_camera_source).setVisibility(View.VISIBLE);
                return R.id.ll_barcode_camera_source;
            default:
                return R.id.ll_google_camera_source;

        }
    }

    @Override
    public int getMainLayoutId() {
        return R.id.rl_qr_code;
    }


    @Override
    protected void onSelectCodBarra(String pCod) {
        Log.d("QRCODE", "QRCode - Codigo: " + pCod);
        finishAndReturn(pCod);
    }

    /**
     * The caller reads the scanned text from the QR_CODE_VALUE_RETURN extra of the result.
     */
    public void finishAndReturn(String pValueCodeScan) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, pValueCodeScan);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
