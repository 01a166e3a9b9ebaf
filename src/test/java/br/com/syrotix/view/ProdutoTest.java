/*
 * Robolectric tests for three features: the product details screen, the grade dialog that a sales
 * order opens, and the product photo flow from camera through crop editor to storage and upload.
 * Every test starts from the order data built by PedidoVendaViewTest.dados, plus product 100 on
 * the server. The @After hook clears the system property that hands the camera a picture file, so
 * one test's photo never reaches the next. Grade tests open a new order, type a grade reference
 * and lay out the dialog's list at a fixed size so its rows exist as children. Photo tests pass
 * activity results between screens by hand with receiveResult.
 */
package br.com.syrotix.view;

import static br.com.syrotix.view.PedidoVendaViewTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;

import br.com.syrotix.teste.TesteBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import br.com.syrotix.R;
import br.com.syrotix.produtoimagem.ProdutoImagemActivity;
import br.com.syrotix.produtoimagem.camerafactory.CameraActivity;
import br.com.syrotix.produtoimagem.camerafactory.CameraDispositivo;
import br.com.syrotix.produtoimagem.cropper.CameraCropperEditor;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;

/** Product details, the grade dialog and product photos (the order's data, PedidoVendaViewTest.dados). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProdutoTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Builds the order test's data first, so that shared values such as EAN and the order
        // helpers line up. The upsert after it then makes sure product 100 is named 'Caneta';
        // "matching (ID)" lets it run again on each test without duplicating the row.
        new PedidoVendaViewTest().dados();
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (100, 'Caneta') matching (ID)");
    }

    @After
    public void foto() {
        System.clearProperty(CameraDispositivo.PROPRIEDADE);
    }

    @Test
    public void detalhesDoProduto() throws Exception {
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (2, 'Filial', 'S')");
        // Sets the stock saldo to 10 - 4 * e for each company: company 1 gets 6 and company 2 gets
        // 2. The expected text pairs 6 with "Loja" and 2 with the local 'Filial' row.
        for (int e = 1; e <= 2; e++)
            sql("update or insert into PRODUTO_ESTOQUE (FK_EMPRESA, FK_PRODUTO, SALDO) values (?, 100, ?) matching (FK_EMPRESA, FK_PRODUTO)", e, 10 - 4 * e);
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProdutoMaisInfoView.class).putExtra("produto_id", 100);
        Activity v = Robolectric.buildActivity(ProdutoMaisInfoView.class, it).setup().get();
        // The price is shown with a comma as the decimal separator, so 5 appears as "5,00".
        assertEquals("Caneta|100|" + EAN + "|5,00", texto(v, R.id.ProdutoMaisInfo_tvDescricao) + "|" + texto(v, R.id.ProdutoMaisInfo_tvId)
                + "|" + texto(v, R.id.ProdutoMaisInfo_tvCodigoBarra) + "|" + texto(v, R.id.ProdutoMaisInfo_tvPreco));
        // The stock lines fill in after the screen is built, so the test polls for them instead of
        // asserting once.
        aguardar(() -> texto(v, R.id.ProdutoMaisInfo_tvEstoque).equals("Filial: 2\nLoja: 6"));
        // Product id 999 has no row, so opening it ends in the not-found message instead of a
        // details screen.
        Robolectric.buildActivity(ProdutoMaisInfoView.class, it.putExtra("produto_id", 999)).setup();
        assertEquals(v.getString(R.string.nenhum_produto_encontrado), mensagem());
    }

    /** Left while the stock of each company is read, the details screen ends quietly. */
    @Test
    public void detalhesFechadosDuranteAConsultaDoEstoque() throws Exception {
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (2, 'Filial', 'S')");
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProdutoMaisInfoView.class).putExtra("produto_id", 100);
        // Drives the screen straight from setup to destroy while the stock of each company is
        // still being read.
        Robolectric.buildActivity(ProdutoMaisInfoView.class, it).setup().pause().stop().destroy();
        // Waits until the "ReplicadorSincrono" thread is gone, then drains the main looper. If a
        // late callback touches the destroyed screen, it throws here.
        aguardar(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("ReplicadorSincrono")));
        idle();
    }

    @Test
    public void gradeEscolhidaVoltaComoItens() throws Exception {
        // Local data: grade 1 'CAM' holds products 301 and 302, each priced 30 in price table 1,
        // while grade 2 'VAZIA' has no items.
        local("INSERT INTO produto (_id, descricao) VALUES (301, 'Camiseta P'), (302, 'Camiseta M')");
        local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (31, 301, 1, 30), (32, 302, 1, 30)");
        local("INSERT INTO produto_grade (_id, referencia, descricao) VALUES (1, 'CAM', 'Camiseta'), (2, 'VAZIA', 'Sem itens')");
        local("INSERT INTO produto_grade_item (_id, fk_produto_grade, fk_produto) VALUES (1, 1, 301), (2, 1, 302)");
        PedidoVendaView v = abrir(SubMenuTipo.NOVO, "id", 0);
        RecyclerView rv = grade(v, "CAM");
        assertEquals("Camiseta M", ((TextView) rv.getChildAt(1).findViewById(R.id.DialogProdutoGradeItem_tvDescricao)).getText());
        // Clicks add twice on row 0 (Camiseta P) and once on row 1 (Camiseta M). That gives two
        // order items, and at 30 each a total of 3 × 30 = "90,00".
        for (int linha : new int[]{0, 0, 1})
            rv.getChildAt(linha).findViewById(R.id.DialogProdutoGradeItem_btnAdd).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ProdutoGradeDialog_Ok).performClick();
        idle();
        assertEquals(2, v.getPedido().getPedidoItens().size());
        assertEquals(Integer.valueOf(301), v.getPedido().getPedidoItem(0).getProdutoInteger());
        assertEquals("90,00", texto(v, TOTAL));
        // A grade without products says so.
        digitar(v, COD, "VAZIA");
        // Confirming an empty quantity after a reference starts the grade lookup; here it finds no
        // products and raises the toast.
        digitar(v, QTD, null);
        assertEquals(v.getString(R.string.produto_grade_sem_itens), ShadowToast.getTextOfLatestToast());
    }

    /** The grade dialog that a reference typed in the order opens, its list laid out on an 800x1200 screen. */
    private static RecyclerView grade(PedidoVendaView v, String referencia) throws Exception {
        // Typing the reference in the code field and confirming an empty quantity opens the grade
        // dialog instead of adding a product.
        digitar(v, COD, referencia);
        digitar(v, QTD, null);
        RecyclerView rv = ShadowDialog.getLatestDialog().findViewById(R.id.ProdutoGradeDialog_rvRegistros);
        // Measures and lays out the list at 800x1200 so the adapter binds its rows and getChildAt
        // can return them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 1200);
        return rv;
    }

    /** The quantity given on a row of a long grade stays with its product while the list scrolls. */
    @Test
    public void gradeLongaRoladaDevolveOProdutoDaLinha() throws Exception {
        local("INSERT INTO produto_grade (_id, referencia, descricao) VALUES (1, 'MEIA', 'Meia')");
        // Makes 30 products, ids 401 to 430, each priced 10, all in grade 'MEIA'. That is far more
        // rows than fit in 1200 pixels.
        for (int i = 1; i <= 30; i++) {
            local("INSERT INTO produto (_id, descricao) VALUES (" + (400 + i) + ", 'Meia " + i + "')");
            local("INSERT INTO produto_preco (_id, fk_produto, fk_tabela_preco, valor) VALUES (" + (400 + i) + ", " + (400 + i) + ", 1, 10)");
            local("INSERT INTO produto_grade_item (_id, fk_produto_grade, fk_produto) VALUES (" + i + ", 1, " + (400 + i) + ")");
        }
        PedidoVendaView v = abrir(SubMenuTipo.NOVO, "id", 0);
        RecyclerView rv = grade(v, "MEIA");
        rv.getChildAt(0).findViewById(R.id.DialogProdutoGradeItem_btnAdd).performClick();
        // Scrolling 2000 pixels recycles the row views for later products. The quantity added
        // before the scroll must still go to product 401.
        rv.scrollBy(0, 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.ProdutoGradeDialog_Ok).performClick();
        idle();
        assertEquals(1, v.getPedido().getPedidoItens().size());
        assertEquals(Integer.valueOf(401), v.getPedido().getPedidoItem(0).getProdutoInteger());
    }

    /** A row's quantity dialog shows the product's stock. */
    @Test
    public void quantidadeDaGradeMostraOEstoque() throws Exception {
        local("INSERT INTO produto (_id, descricao) VALUES (301, 'Camiseta P'), (302, 'Camiseta M')");
        local("INSERT INTO produto_grade (_id, referencia, descricao) VALUES (1, 'CAM', 'Camiseta')");
        local("INSERT INTO produto_grade_item (_id, fk_produto_grade, fk_produto) VALUES (1, 1, 301), (2, 1, 302)");
        // Only product 302 (row 1) has stock: 7 in company 1. The dialog shows it with three
        // decimals, as "7,000".
        local("INSERT INTO produto_estoque (_id, fk_empresa, fk_produto, saldo) VALUES (1, 1, 302, 7)");
        RecyclerView rv = grade(abrir(SubMenuTipo.NOVO, "id", 0), "CAM");
        rv.getChildAt(1).findViewById(R.id.DialogProdutoGradeItem_lyQuantidade).performClick();
        assertEquals("7,000", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogProdutoGradeQuantidade_tvEstoque)).getText().toString());
    }

    /** Hands the camera stand-in a picture of this size. */
    private static void fotoNaCamera(int largura, int altura) throws Exception {
        File arquivo = File.createTempFile("foto", ".jpg");
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            // Writes a blank ARGB bitmap of the given size as a JPEG at quality 90, so the camera
            // has a real image file to decode.
            Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, saida);
        }
        System.setProperty(CameraDispositivo.PROPRIEDADE, arquivo.getPath());
    }

    /** Turned while the editor is open, the camera takes no second photo, and a cancelled edit leaves none behind. */
    @Test
    public void cameraRecriadaNaoFotografaDeNovo() throws Exception {
        // The photo is 20x10 and its size plays no part in what this test checks.
        fotoNaCamera(20, 10);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("produto_id", 100)).setup();
        // Setup already took the photo and started the crop editor for a result; that intent is
        // kept so its result can be delivered after the recreate.
        Intent paraEditor = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        camera.recreate();
        // After the recreate, no new editor start is expected, meaning no second photo was taken.
        assertNull(shadowOf(camera.get()).getNextStartedActivityForResult());
        File pasta = new File(RuntimeEnvironment.getApplication().getFilesDir(), "produto_imagem");
        // The one file in "produto_imagem" is the photo taken before the recreate.
        assertEquals(1, pasta.list().length);
        // A cancelled edit deletes that file and finishes the camera.
        shadowOf(camera.get()).receiveResult(paraEditor, Activity.RESULT_CANCELED, null);
        assertEquals(0, pasta.list().length);
        assertTrue(camera.get().isFinishing());
    }

    @Test
    public void fotoRecortadaGuardadaEEnviada() throws Exception {
        // The screen is on the main menu.
        MainView main = Robolectric.buildActivity(MainView.class).setup().get();
        // The options menu is built by hand and passed to onCreateOptionsMenu, so its photo item
        // can be selected without a toolbar.
        MenuBuilder menu = new MenuBuilder(main);
        main.onCreateOptionsMenu(menu);
        main.onOptionsItemSelected(menu.findItem(R.id.menu_produto_imagem));
        ProdutoImagemActivity tela = Robolectric.buildActivity(ProdutoImagemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        digitar(tela, R.id.ProdutoImagemCamera_edCodigoBarra, EAN);
        // Clearing focus after typing the EAN starts the product lookup that fills the
        // description.
        tela.findViewById(R.id.ProdutoImagemCamera_edCodigoBarra).clearFocus();
        assertEquals("Caneta", texto(tela, R.id.ProdutoImagemCamera_Descricao));
        // The camera hands over a 200x100 picture; the user narrows the crop window and turns it.
        fotoNaCamera(200, 100);
        tela.findViewById(R.id.ProdutoImagemCamera_fabNovo).performClick();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(tela).getNextStartedActivity()).setup().get();
        Intent paraEditor = shadowOf(camera).getNextStartedActivityForResult().intent;
        CameraCropperEditor editor = Robolectric.buildActivity(CameraCropperEditor.class, paraEditor).setup().get();
        CropImageView corte = editor.findViewById(R.id.CameraCropper_ImgView);
        // The crop rectangle can only be set once the image has loaded, which is when
        // getWholeImageRect stops returning null.
        aguardar(() -> corte.getWholeImageRect() != null);
        // A crop of 150x100 from the 200x100 photo, turned right by 90 degrees, becomes 100x150,
        // the size asserted below.
        corte.setCropRect(new Rect(0, 0, 150, 100));
        editor.findViewById(R.id.CameraCropper_RotateRight).performClick();
        editor.findViewById(R.id.CameraCropper_Confirmar).performClick();
        // The editor's result code and intent are handed to the camera by hand, since Robolectric
        // does not route them itself.
        shadowOf(camera).receiveResult(paraEditor, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Kept on the device, sent, and the server's id replaces the local one.
        Bitmap guardada = BitmapFactory.decodeFile(valor("select foto from produto_imagem where fk_produto = 100 and foto_low is not null"));
        assertEquals("100x150", guardada.getWidth() + "x" + guardada.getHeight());
        // A positive local _id shows that the server's id has replaced the local one after upload.
        aguardar(() -> Integer.parseInt(valor("select _id from produto_imagem")) > 0);
        String id = valor("select _id from produto_imagem");
        assertEquals("100", linha("select FK_PRODUTO from PRODUTO_IMAGEM where ID = ? and FOTO is not null", Integer.valueOf(id)).getString("FK_PRODUTO"));
        // An empty change table means nothing is left waiting to be sent.
        assertEquals("0", valor("select count(*) from change"));
    }
}
