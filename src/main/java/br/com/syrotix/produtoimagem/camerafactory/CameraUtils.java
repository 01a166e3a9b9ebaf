package br.com.syrotix.produtoimagem.camerafactory;

import android.graphics.Bitmap;

import br.com.syrotix.R;

import futura.android.application.br.ExceptionRes;

import java.io.FileOutputStream;

/** Photo file helpers. */
public final class CameraUtils {

    private CameraUtils() {
    }

    /** Writes the image to the file as JPEG, replacing it. A missing image (nothing cropped) is refused. */
    public static void saveBitmap(Bitmap bitmap, String path) throws Exception {
        if (bitmap == null)
            throw new ExceptionRes(R.string.imagem_nao_obtida);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
