package genericFutura.barcodereader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's camera, which this host does not have: each frame it hands over is the picture in the
 * image file named by the system property {@value #IMAGEM} (tests set it). With no file named there is no frame.
 */
public final class CameraDispositivo {

    public static final String IMAGEM = "camera.imagem";

    private CameraDispositivo() {
    }

    /** The current frame, or null. */
    public static Bitmap capturar() {
        String arquivo = System.getProperty(IMAGEM);
        if (arquivo == null)
            return null;
        try (InputStream imagem = new FileInputStream(arquivo)) {
            return BitmapFactory.decodeStream(imagem);
        } catch (IOException e) {
            return null;
        }
    }
}
