/*
 * Drives the capture screens end to end under Robolectric. Each test sets the image the camera
 * reads through mostrar and opens a screen with abrir. It then polls with esperar, or waits a
 * fixed time with aguardarQuadros, until a result, callback or list shows the read. Screens opened
 * through abrir are kept in telas so that fechar can pause each one after the test and clear the
 * image property.
 */
package br.com.syrotix.barcodereader;

import br.com.syrotix.teste.TesteBase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderReposicaoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.ReposicaoBarcodeCaptureActivity;
import br.com.syrotix.view.QrCodePedidoActivity;
import br.com.syrotix.view.QrCodePedidoListaActivity;
import futura.android.br.R;
import futura.android.geral.Tipos;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * Codes made here are shown to the camera stand-in as image files and read back through the capture screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeCaptureTest extends TesteBase {

    /**
     * Controllers opened by abrir, paused in fechar after each test; screens built directly with
     * Robolectric are not added.
     */
    private final List<ActivityController<?>> telas = new ArrayList<>();

    @After
    public void fechar() {
        for (ActivityController<?> tela : telas)
            tela.pause();
        // Cleared so that a later test starts with no image left over from this one.
        System.clearProperty(CameraDispositivo.IMAGEM);
    }

    @Test
    public void qrCodeVoltaAoChamador() throws Exception {
        Parametros.getInstace().setTipoLeitorCodigoBarras(Tipos.TipoLeitorCodigoBarras.GOOGLE);
        // A 200x200 QR holding PEDIDO-1234; the screen must finish with RESULT_OK and that same
        // text under QR_CODE_VALUE_RETURN.
        mostrar(new QRCodeWriter().encode("PEDIDO-1234", BarcodeFormat.QR_CODE, 200, 200));
        Activity tela = abrir(QrCodePedidoActivity.class, null);
        esperar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("PEDIDO-1234", shadowOf(tela).getResultIntent().getStringExtra(QrCodePedidoActivity.QR_CODE_VALUE_RETURN));
    }

    @Test
    public void ean13PeloLeitorBarcode() throws Exception {
        Parametros.getInstace().setTipoLeitorCodigoBarras(Tipos.TipoLeitorCodigoBarras.BARCODE);
        mostrar(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 300, 100));
        // A one-element array, because the lambda can only capture effectively final locals but
        // must still store the code it receives.
        String[] lido = new String[1];
        Activity chamador = Robolectric.buildActivity(Activity.class).setup().get();
        ProdutoBarcodeCaptureActivity.execute(chamador, codigo -> lido[0] = codigo);
        // The intent that execute started is taken from the caller's shadow and built into the
        // capture screen, since Robolectric does not start it on its own.
        Activity tela = abrir(ProdutoBarcodeCaptureActivity.class, shadowOf(chamador).getNextStartedActivity());
        // Under the BARCODE reader type, the second camera view is the one shown.
        assertEquals(View.VISIBLE, tela.findViewById(R.id.barcodecapture_cameraSource2).getVisibility());
        esperar(() -> lido[0] != null);
        assertEquals("4006381333931", lido[0]);
        assertTrue(tela.isFinishing());
    }

    @Test
    public void quadroSemCodigoNaoDevolveNada() throws Exception {
        // An all-blank 200x200 matrix holds no code, so after a second of frames the screen must
        // still be open with no result intent.
        mostrar(new BitMatrix(200, 200));
        Activity tela = abrir(QrCodePedidoActivity.class, null);
        aguardarQuadros();
        assertFalse(tela.isFinishing());
        assertNull(shadowOf(tela).getResultIntent());
    }

    @Test
    public void listaRecusaCodigoRepetido() throws Exception {
        BitMatrix codigo = new QRCodeWriter().encode("PEDIDO-7", BarcodeFormat.QR_CODE, 200, 200);
        mostrar(codigo);
        Activity tela = abrir(QrCodePedidoListaActivity.class, null);
        RecyclerView lista = tela.findViewById(R.id.qrcode_lista_itens);
        // The first read adds one row; after blank frames the same code is shown again and must
        // raise the "Pedido já inserido" dialog while the count stays at 1.
        esperar(() -> lista.getAdapter().getItemCount() == 1);
        mostrar(new BitMatrix(200, 200));
        aguardarQuadros();
        mostrar(codigo);
        esperar(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Pedido j\u00e1 inserido", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, lista.getAdapter().getItemCount());
    }

    @Test
    public void leitorEmLoteSomaLeiturasDoProduto() throws Exception {
        local("INSERT INTO produto (_id, descricao) VALUES (7, 'Caneta azul')");
        local("INSERT INTO produto_codigo_barra (_id, fk_produto, codigo_barra) VALUES (70, 7, '4006381333931')");
        BarcodeReaderReposicaoParcelable reposicao = new BarcodeReaderReposicaoParcelable();
        // The item already in the reposição; it comes back first in lidos, flagged as an order.
        reposicao.getReposicaoItens().add(new BarcodeReaderProdutoParcelable(5, "123", "Lápis", 2, 0, true));
        List<BarcodeReaderProdutoParcelable> lidos = new ArrayList<>();
        Activity chamador = Robolectric.buildActivity(Activity.class).setup().get();
        ReposicaoBarcodeCaptureActivity.execute(chamador, lidos::addAll, reposicao);
        Activity tela = abrir(ReposicaoBarcodeCaptureActivity.class, shadowOf(chamador).getNextStartedActivity());
        RecyclerView lista = tela.findViewById(R.id.qrcode_lista_itens);
        BitMatrix ean = new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 300, 100);
        mostrar(ean);
        // Two rows: the existing item plus product 7, found through its code 4006381333931 in
        // produto_codigo_barra.
        esperar(() -> lista.getAdapter().getItemCount() == 2);
        mostrar(new BitMatrix(200, 200));
        aguardarQuadros();
        // The same EAN read again after blank frames adds to product 7's row rather than making a
        // third, which the quantity 2 asserted below shows.
        mostrar(ean);
        aguardarQuadros();
        // Concluir hands the whole list to lidos::addAll, which is why the asserts can follow
        // without waiting.
        tela.findViewById(R.id.qrcode_lista_botao_concluir).performClick();
        assertEquals(2, lidos.size());
        assertTrue(lidos.get(0).isPedido());
        assertEquals(7, lidos.get(1).getIdProduto());
        assertEquals(70, lidos.get(1).getIdCodBarra());
        assertEquals("Caneta azul", lidos.get(1).getDescricao());
        assertEquals(2f, lidos.get(1).getQuantidade(), 0f);
    }

    private Activity abrir(Class<? extends Activity> tipo, Intent intent) {
        // setup runs create, start and resume; the controller is kept so that fechar can pause it.
        ActivityController<? extends Activity> tela = Robolectric.buildActivity(tipo, intent).setup();
        telas.add(tela);
        return tela.get();
    }

    private static void esperar(BooleanSupplier condicao) throws InterruptedException {
        // Polls at most 100 times at 50 ms, about 5 seconds, and idles the main looper each time
        // so posted results run. The final assertTrue fails the test if the condition is still
        // false.
        for (int i = 0; i < 100 && !condicao.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condicao.getAsBoolean());
    }

    /** Lets the camera hand over a few frames. */
    private static void aguardarQuadros() throws InterruptedException {
        // A fixed one-second wait for checks that nothing happens, where there is no condition to
        // poll.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
