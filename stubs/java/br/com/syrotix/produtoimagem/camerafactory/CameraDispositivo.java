// Stand-in for the device camera, which the JVM host has not: it hands over an image file named to it.
package br.com.syrotix.produtoimagem.camerafactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The camera: a photo taken is a copy of the image file named by the system property "camera.imagem". */
public final class CameraDispositivo {

    public static final String PROPRIEDADE = "camera.imagem";

    private CameraDispositivo() {
    }

    /** Takes a photo into the file given. */
    public static void fotografar(File destino) throws IOException {
        String origem = System.getProperty(PROPRIEDADE);
        if (origem == null)
            throw new IOException("Câmera indisponível");
        try (InputStream in = new FileInputStream(origem); OutputStream out = new FileOutputStream(destino)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
