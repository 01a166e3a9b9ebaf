package genericFutura.barcodereader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import futura.android.geral.Tipos;
import genericFutura.model.geral.Parametros;

/**
 * Camera code reader: shows the camera's frames in the container the subclass names, decodes the barcode or QR code
 * seen inside the capture region and hands each code read to {@link #onSelectCodBarra(String)}. A code is handed
 * once while it stays in front of the camera; it is handed again after a frame without it.
 */
public abstract class BarcodeCaptureActivity extends AppCompatActivity {

    private static final long INTERVALO_QUADRO_MS = 200;

    private ImageView mPreview;
    private View mPrincipal;
    private View mRegiao;
    private Thread mLeitura;
    private volatile boolean mLendo;

    public abstract int getLayoutId();

    /** The area the camera's picture covers. */
    public abstract int getMainLayoutId();

    /** The part of the main layout where codes are read. */
    public abstract int getCaptureRegionLayoutId();

    /** The container the camera's frames show in; called after the layout is set. */
    public abstract int getCameraSourceId();

    /** A code read, on the UI thread. */
    protected abstract void onSelectCodBarra(String codigo);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mPreview = new ImageView(this);
        mPreview.setScaleType(ImageView.ScaleType.FIT_XY);
        ((ViewGroup) findViewById(getCameraSourceId())).addView(mPreview,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPrincipal = findViewById(getMainLayoutId());
        mRegiao = findViewById(getCaptureRegionLayoutId());
    }

    /**
     * Shows the container of the reader the settings choose ({@link Parametros#getTipoLeitorCodigoBarras()}), hides
     * the other, and returns the id of the one shown.
     */
    protected int getCameraSourceId(int google, int barcode) {
        boolean isGoogle = Parametros.getInstace().getTipoLeitorCodigoBarras() != Tipos.TipoLeitorCodigoBarras.BARCODE;
        findViewById(google).setVisibility(isGoogle ? View.VISIBLE : View.GONE);
        findViewById(barcode).setVisibility(isGoogle ? View.GONE : View.VISIBLE);
        return isGoogle ? google : barcode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLendo = true;
        mLeitura = new Thread(this::ler, "leitura-codigo");
        mLeitura.start();
    }

    @Override
    protected void onPause() {
        mLendo = false;
        mLeitura.interrupt();
        super.onPause();
    }

    private void ler() {
        String ultimo = null;
        try {
            while (mLendo) {
                Bitmap quadro = CameraDispositivo.capturar();
                String codigo = null;
                if (quadro != null) {
                    runOnUiThread(() -> mPreview.setImageBitmap(quadro));
                    codigo = decodificar(quadro);
                }
                if (codigo != null && !codigo.equals(ultimo)) {
                    final String lido = codigo;
                    runOnUiThread(() -> {
                        if (mLendo && !isFinishing())
                            onSelectCodBarra(lido);
                    });
                }
                ultimo = codigo;
                Thread.sleep(INTERVALO_QUADRO_MS);
            }
        } catch (InterruptedException e) {
            // reading stopped
        }
    }

    /** The code in the part of the frame under the capture region (the whole frame before the layout is measured), or null. */
    private String decodificar(Bitmap quadro) {
        int w = quadro.getWidth(), h = quadro.getHeight();
        int[] pixels = new int[w * h];
        quadro.getPixels(pixels, 0, w, 0, 0, w, h);
        LuminanceSource fonte = new RGBLuminanceSource(w, h, pixels);
        if (mPrincipal.getWidth() > 0 && mPrincipal.getHeight() > 0 && mRegiao.getWidth() > 0 && mRegiao.getHeight() > 0) {
            int[] p = new int[2], r = new int[2];
            mPrincipal.getLocationInWindow(p);
            mRegiao.getLocationInWindow(r);
            float sx = (float) w / mPrincipal.getWidth(), sy = (float) h / mPrincipal.getHeight();
            int x = Math.max(0, (int) ((r[0] - p[0]) * sx)), y = Math.max(0, (int) ((r[1] - p[1]) * sy));
            fonte = fonte.crop(x, y, Math.min(w - x, (int) (mRegiao.getWidth() * sx)), Math.min(h - y, (int) (mRegiao.getHeight() * sy)));
        }
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(fonte))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
