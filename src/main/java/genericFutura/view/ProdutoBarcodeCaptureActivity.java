/*
 * Opens a product barcode screen for a caller and passes the code chosen by the base capture
 * screen to a callback held in a static field. execute must run first, because it stores the
 * listener before it starts the screen. The subclass only supplies layout and view ids to its
 * base. It clears the listener once the screen really finishes.
 */
package genericFutura.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;
import genericFutura.barcodereader.BarcodeCaptureActivity;

/** Reads one product code with the camera and hands it to the caller's listener; back hands nothing. */
public class ProdutoBarcodeCaptureActivity extends BarcodeCaptureActivity {

    public interface OnCaptureListener {
        void onCapture(String codigo);
    }

    /**
     * Static so it reaches the new screen instance without going through the Intent. It holds one
     * listener at a time, and a second execute replaces the first.
     */
    private static OnCaptureListener sListener;

    public static void execute(Activity activity, OnCaptureListener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, ProdutoBarcodeCaptureActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public int getCameraSourceId() {
        return getCameraSourceId(R.id.barcodecapture_cameraSource, R.id.barcodecapture_cameraSource2);
    }

    @Override
    protected void onSelectCodBarra(String codigo) {
        // Read into a local first so the callback below does not depend on the field after finish.
        // finish comes before the callback, so the screen is already closing when the caller's
        // code runs.
        OnCaptureListener listener = sListener;
        finish();
        if (listener != null)
            listener.onCapture(codigo);
    }

    @Override
    protected void onDestroy() {
        // Cleared only on a real finish; a recreation such as a rotation keeps the listener for
        // the new instance.
        if (isFinishing())
            sListener = null;
        super.onDestroy();
    }
}
