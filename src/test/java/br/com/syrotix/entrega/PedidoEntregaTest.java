/*
 * Drives the delivery screens against server rows seeded for each test. The tests cover confirming
 * a delivery found by a scanned order code, and dispatching waiting orders by own vehicle or by
 * carrier, from the selection list to the dispatch screen. Screens hand off through started
 * intents, so a test takes the next started intent, builds the following activity from it and
 * feeds results back by hand. The GPS position is faked through the shadow LocationManager, and
 * idle drains the main looper after clicks whose effects are posted. Each test ends by reading
 * PEDIDO_ENTREGA and PEDIDO on the server and, where nothing may be saved, by checking that the
 * change table is empty.
 */
package br.com.syrotix.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import br.com.syrotix.R;
import br.com.syrotix.teste.TesteBase;
import br.com.syrotix.view.AssinaturaDigitalView;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioView;
import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;
import br.com.syrotix.view.PedidoEntregaTranspEnvioView;
import br.com.syrotix.view.PedidoEntregaView;
import br.com.syrotix.view.QrCodePedidoActivity;
import br.com.syrotix.view.QrCodePedidoListaActivity;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.util.br.customizacoes.Getlookup;
import genericFutura.barcodereader.CameraDispositivo;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

/**
 * Deliveries: the confirmation of an own-vehicle delivery (signature, position, recipient) and its refusal without a
 * position; the own-vehicle and carrier dispatches, from the list of waiting orders to the rows on the server.
 * Orders 14010..14013 on the server: own vehicle on its way, own vehicle waiting (urgent), own vehicle waiting,
 * carrier waiting; 14014 waits for its carrier to collect it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PedidoEntregaTest extends TesteBase {

    @Before
    public void dados() throws Exception {
        // Deliveries and items are deleted before their orders, so no delivery or item is left
        // pointing at a deleted order in the 14000..14999 range. Deliveries with an ID below 100
        // are cleared as well.
        sql("delete from PEDIDO_ENTREGA where FK_PEDIDO between 14000 and 14999 or ID < 100");
        sql("delete from PEDIDO_ITEM where FK_PEDIDO between 14000 and 14999");
        sql("delete from PEDIDO where ID between 14000 and 14999");
        sql("update or insert into EMPRESA (ID, FANTASIA) values (14000, 'Matriz') matching (ID)");
        sql("update or insert into CADASTRO (ID, FANTASIA) values (14001, 'Mercado Sol') matching (ID)");
        sql("update or insert into PRODUTO (ID, DESCRICAO) values (14002, 'Cimento') matching (ID)");
        // CONTROLE_ENTREGA 0 makes type 14003 an own-vehicle delivery and 1 makes 14004 a carrier
        // delivery, matching the own-vehicle and carrier orders described above.
        sql("update or insert into TIPO_ENTREGA (ID, DESCRICAO, CONTROLE_ENTREGA) values (14003, 'Caminhão', 0) matching (ID)");
        sql("update or insert into TIPO_ENTREGA (ID, DESCRICAO, CONTROLE_ENTREGA) values (14004, 'Correio', 1) matching (ID)");
        // Each entry is {order id, delivery type, priority, delivery status}, and the order number
        // becomes "E" plus the id. For example, {14011, 14003, 3, 0} is the urgent own-vehicle
        // order still waiting, which the dispatch list shows first.
        Object[][] pedidos = {{14010, 14003, 0, 1}, {14011, 14003, 3, 0}, {14012, 14003, 0, 0}, {14013, 14004, 0, 0}, {14014, 14004, 1, 3}};
        for (Object[] p : pedidos) {
            sql("insert into PEDIDO (ID, FK_EMPRESA, NRO_PEDIDO, FK_CADASTRO, STATUS, FK_TIPO_ENTREGA, PRIORIDADE, STATUS_ENTREGA,"
                    + " TOTAL_PEDIDO, QTD_VOLUME) values (?, 14000, ?, 14001, 1, ?, ?, ?, 150, 3)", p[0], "E" + p[0], p[1], p[2], p[3]);
        }
        sql("insert into PEDIDO_ITEM (ID, FK_PEDIDO, SEQUENCIA, FK_PRODUTO, QUANTIDADE, VALOR_UNITARIO, VALOR_TOTAL)"
                + " values (14010, 14010, 1, 14002, 2, 75, 150)");
        // Delivery 14020 takes order 14010 on its way in vehicle 7 with status 2. These are the
        // same values the own-vehicle dispatch test later expects for a new delivery, and the
        // confirmation test moves this one to status 3.
        sql("insert into PEDIDO_ENTREGA (ID, FK_PEDIDO, TIPO_CONTROLE_ENTREGA, STATUS, FK_VEICULO) values (14020, 14010, 0, 2, 7)");
        // Order 14014 has two carrier deliveries: 14021 with status 3 and number R1, and 14022
        // with status 2 and no number. Only 14022 is editable in the carrier test and confirmed in
        // the position test.
        sql("insert into PEDIDO_ENTREGA (ID, FK_PEDIDO, TIPO_CONTROLE_ENTREGA, STATUS, FK_TRANSPORTADORA, NRO_ENTREGA)"
                + " values (14021, 14014, 1, 3, 14006, 'R1')");
        sql("insert into PEDIDO_ENTREGA (ID, FK_PEDIDO, TIPO_CONTROLE_ENTREGA, STATUS, FK_TRANSPORTADORA, DATA_PREVISAO)"
                + " values (14022, 14014, 1, 2, 14006, '2030-01-10')");
        // The local cadastro rows are flagged as company, client or carrier for the lookups. 14007
        // is the carrier typed in the carrier dispatch test.
        local("INSERT INTO cadastro (_id, fantasia, chk_empresa) VALUES (14000, 'Matriz', 'S')");
        local("INSERT INTO cadastro (_id, fantasia, chk_cliente) VALUES (14001, 'Mercado Sol', 'S')");
        local("INSERT INTO cadastro (_id, fantasia, chk_transportadora) VALUES (14006, 'Rápido Sul', 'S')");
        local("INSERT INTO cadastro (_id, fantasia, chk_transportadora) VALUES (14007, 'Leva e Traz', 'S')");
        // Vehicle 7 exists locally, so typing "7" in the vehicle lookup resolves to it.
        local("INSERT INTO veiculo (_id, descricao) VALUES (7, 'Caminhão ABC-1234')");
    }

    private static void idle() {
        // Runs every task posted to the main looper, since clicks and results only post some of
        // their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The network provider is turned off, so GPS is the only source. When GPS is on, one fix at
     * -23.55, -46.63 is simulated and stamped with the current time.
     */
    private static void gps(boolean ligado) {
        ShadowLocationManager lm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, ligado);
        if (ligado) {
            Location posicao = new Location(LocationManager.GPS_PROVIDER);
            posicao.setLatitude(-23.55);
            posicao.setLongitude(-46.63);
            posicao.setTime(System.currentTimeMillis());
            lm.simulateLocation(posicao);
        }
    }

    /** Message of the dialog on top, or null. */
    private static String mensagem() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog without a message view also gives null, so the check works for dialogs such as
        // the date picker.
        TextView texto = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return texto == null ? null : texto.getText().toString();
    }

    private static void digitar(EditText campo, String texto) {
        // Focus is gained before setText and lost after it, so code that reacts when the field
        // loses focus runs as after real typing.
        campo.requestFocus();
        campo.setText(texto);
        campo.clearFocus();
    }

    private static RecyclerView lista(Activity tela, int id) {
        RecyclerView rv = tela.findViewById(id);
        // A RecyclerView lays out no children until it is measured and laid out. The 1000 x 4000
        // box makes its rows exist for getChildAt, and callers call this again after each change
        // to refresh them.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /**
     * The last delivery screen opened, kept as a controller so a test can drive its lifecycle with
     * pause and resume.
     */
    private ActivityController<PedidoEntregaView> entrega;

    /** The home card opens the scanner; the code read is the order, which comes from the server with its delivery. */
    private PedidoEntregaView abrirEntrega(String codigo) throws Exception {
        // Setup starts the screen, which starts the scanner at once. The result handed back
        // carries the order id as the code read.
        entrega = Robolectric.buildActivity(PedidoEntregaView.class).setup();
        PedidoEntregaView tela = entrega.get();
        Intent leitor = shadowOf(tela).getNextStartedActivity();
        assertEquals(QrCodePedidoActivity.class.getName(), leitor.getComponent().getClassName());
        shadowOf(tela).receiveResult(leitor, Activity.RESULT_OK, new Intent().putExtra(QrCodePedidoActivity.QR_CODE_VALUE_RETURN, codigo));
        // The wait ends once the order has come from the server and its fragment is inflated.
        // Posted UI updates are then drained.
        aguardar(() -> tela.getPedidoEntrega() != null && tela.findViewById(R.id.PedidoEntregaPedidoFrag_tvCliente) != null);
        idle();
        return tela;
    }

    @Test
    public void confirmaEntregaComAssinaturaEPosicao() throws Exception {
        // GPS is on before opening, so the screen gets the simulated fix.
        gps(true);
        PedidoEntregaView tela = abrirEntrega("14010");
        assertEquals("E14010", ((TextView) tela.findViewById(R.id.PedidoEntregaPedidoFrag_tvNroPedido)).getText().toString());
        assertEquals("Mercado Sol", ((TextView) tela.findViewById(R.id.PedidoEntregaPedidoFrag_tvCliente)).getText().toString());
        assertEquals(1, lista(tela, R.id.PedidoEntregaPedidoFrag_rvItens).getAdapter().getItemCount());
        assertEquals("-23.55, -46.63", ((MapView) tela.findViewById(R.id.mapView)).getText().toString());

        // Sign opens the signature screen. Its intent is kept so the result can be delivered back
        // for the same request.
        tela.findViewById(R.id.PedidoEntrega_Geral_Assinar).performClick();
        Intent pedido = shadowOf(tela).getNextStartedActivity();
        AssinaturaDigitalView assinatura = Robolectric.buildActivity(AssinaturaDigitalView.class, pedido).setup().get();
        View quadro = ((ViewGroup) assinatura.findViewById(R.id.AssinaturaDigital_lyQuadro)).getChildAt(0);
        // The drawing view has no size until it is laid out at 200 x 100. The stroke from (10,10)
        // to (190,90) passes through (100, 10 + 90 * 80 / 180) = (100, 50), the pixel checked in
        // the stored image.
        quadro.layout(0, 0, 200, 100);
        for (int[] p : new int[][]{{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 190, 90}, {MotionEvent.ACTION_UP, 190, 90}}) {
            // The arguments are downTime, eventTime, action, x, y and metaState.
            quadro.dispatchTouchEvent(MotionEvent.obtain(0, 0, p[0], p[1], p[2], 0));
        }
        assinatura.findViewById(R.id.AssinaturaDigital_btnConfirmar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(assinatura).getResultCode());
        // The signature screen's own result is handed back by hand. Once it arrives, the signature
        // preview must be visible.
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, shadowOf(assinatura).getResultIntent());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.PedidoEntrega_Geral_ImgAssinatura).getVisibility());

        // With the recipient typed, menu item 1 saves. The screen finishes with RESULT_OK only
        // after the save.
        digitar(tela.findViewById(R.id.PedidoEntrega_Geral_EdEntreguePara), "Ana");
        shadowOf(tela).clickMenuItem(1);
        aguardar(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The delivery row must now hold status 3, the recipient, the latitude of the simulated
        // fix, the unchanged vehicle and a delivery date.
        com.embarcadero.javaandroid.TJSONObject entrega = linha("select * from PEDIDO_ENTREGA where ID = 14020");
        assertEquals(3, (int) entrega.getInt("STATUS"));
        assertEquals("Ana", entrega.getString("ENTREGUE_PARA"));
        assertEquals("-23.55", entrega.getString("LATITUDE"));
        assertEquals(7, (int) entrega.getInt("FK_VEICULO"));
        assertNotNull(entrega.getString("DATA_ENTREGA"));
        // ASSINATURA holds a Base64 PNG. Black at (100,50), on the drawn stroke, shows the drawing
        // itself was stored and not a blank image.
        byte[] png = Base64.decode(entrega.getString("ASSINATURA"), Base64.DEFAULT);
        Bitmap imagem = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.BLACK, imagem.getPixel(100, 50));
        // The order's STATUS_ENTREGA becomes 5, and the change table has no row.
        assertEquals(5, (int) linha("select STATUS_ENTREGA from PEDIDO where ID = 14010").getInt("STATUS_ENTREGA"));
        assertEquals(null, BaseConsulta.valor("select _id from change"));
    }

    /** Back on the delivery from another screen, one tracker follows the position. */
    @Test
    public void posicaoSeguidaUmaVezAoVoltar() throws Exception {
        gps(true);
        abrirEntrega("14010");
        // After two pause/resume cycles exactly one location listener must be registered, so
        // tracking restarted on resume does not pile up.
        for (int i = 0; i < 2; i++)
            entrega.pause().resume();
        idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).getLocationUpdateListeners().size());
    }

    /** Without the device's position an own delivery is refused; a carrier's needs neither position nor signature. */
    @Test
    public void posicaoExigidaSoNaEntregaPropria() throws Exception {
        // With GPS off, opening the delivery warns at once that GPS is disabled.
        gps(false);
        PedidoEntregaView tela = abrirEntrega("14010");
        assertEquals(tela.getString(R.string.gps_desativado_mensagem), mensagem());
        digitar(tela.findViewById(R.id.PedidoEntrega_Geral_EdEntreguePara), "Ana");
        // A signature is set directly on the model, so the position is the only thing missing for
        // the save.
        tela.getPedidoEntrega().setImagem("assinatura.png");
        shadowOf(tela).clickMenuItem(1);
        idle();
        // The save is refused with the location error. The screen stays open, the change table
        // stays empty and delivery 14020 keeps status 2.
        assertEquals(tela.getString(R.string.erro_localizacao), mensagem());
        assertFalse(tela.isFinishing());
        assertEquals(null, BaseConsulta.valor("select _id from change"));
        assertEquals(2, (int) linha("select STATUS from PEDIDO_ENTREGA where ID = 14020").getInt("STATUS"));

        // A carrier order is opened in the same state, still without GPS. Its signature and map
        // cards are hidden, and saving confirms the open delivery 14022 while 14021 is already at
        // status 3.
        PedidoEntregaView transportadora = abrirEntrega("14014");
        assertEquals(View.GONE, transportadora.findViewById(R.id.cv_Assinar).getVisibility());
        assertEquals(View.GONE, transportadora.findViewById(R.id.PedidoEntrega_Geral_cvmaps).getVisibility());
        digitar(transportadora.findViewById(R.id.PedidoEntrega_Geral_EdEntreguePara), "Portaria");
        shadowOf(transportadora).clickMenuItem(1);
        aguardar(transportadora::isFinishing);
        assertEquals(3, (int) linha("select STATUS from PEDIDO_ENTREGA where ID = 14022").getInt("STATUS"));
    }

    @Test
    public void despachoPorVeiculoProprio() throws Exception {
        PedidoEntregaPropriaEnvioConsultaView consulta = Robolectric.buildActivity(PedidoEntregaPropriaEnvioConsultaView.class).setup().get();
        // The list loads asynchronously. It holds two rows, the waiting own-vehicle orders 14011
        // and 14012, because 14010 is already on its way. 14011 comes first as the urgent one.
        aguardar(() -> lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros).getChildCount() == 2);
        RecyclerView pedidos = lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros);
        assertEquals("14011", ((TextView) pedidos.getChildAt(0).findViewById(R.id.PedidoEntregaPropriaEnvioConsulta_Pedido_tvID)).getText().toString());
        // Row 0 is clicked once and row 1 twice, and a second click removes the pick. Only 14011
        // ends checked, and the list of picked orders holds one entry.
        for (int i : new int[]{0, 1, 1}) {
            lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros).getChildAt(i)
                    .findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
            idle();
        }
        pedidos = lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros);
        assertTrue(((CheckBox) pedidos.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) pedidos.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals(1, lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros).getAdapter().getItemCount());

        // Menu item 1 opens the dispatch screen for the picked orders.
        shadowOf(consulta).clickMenuItem(1);
        Intent pedidoEnvio = shadowOf(consulta).getNextStartedActivity();
        PedidoEntregaPropriaEnvioView envio = Robolectric.buildActivity(PedidoEntregaPropriaEnvioView.class, pedidoEnvio).setup().get();
        idle();
        digitar(((Getlookup) envio.findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getLookupVeiculo)).getEditText(), "7");
        envio.findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getlookupDateDataPrevisao).performClick();
        // The date field opens a DatePickerDialog. Its month is zero-based, so month 0 with day 15
        // is the 15th of January.
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        data.updateDate(2030, 0, 15);
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(((TextView) envio.findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_getlookupDateDataPrevisao)).getText().toString().contains("15"));
        digitar(envio.findViewById(R.id.PedidoEntregaPropriaEnvioGeralFrag_EdNroEnvio), "ROTA-9");
        shadowOf(envio).clickMenuItem(1);
        aguardar(envio::isFinishing);

        // The new delivery for 14011 carries the vehicle, the number, the forecast date and status
        // 2. The order's STATUS_ENTREGA becomes 1, the same pair of values as the seeded order
        // 14010 that is on its way.
        com.embarcadero.javaandroid.TJSONObject entrega = linha("select * from PEDIDO_ENTREGA where FK_PEDIDO = 14011");
        assertEquals(7, (int) entrega.getInt("FK_VEICULO"));
        assertEquals("ROTA-9", entrega.getString("NRO_ENTREGA"));
        assertTrue(entrega.getString("DATA_PREVISAO").startsWith("2030-01-15"));
        assertEquals(2, (int) entrega.getInt("STATUS"));
        assertEquals(1, (int) linha("select STATUS_ENTREGA from PEDIDO where ID = 14011").getInt("STATUS_ENTREGA"));
        // RESULT_OK makes the list reload, so 14011 drops out, one waiting order is left and the
        // picks are cleared.
        shadowOf(consulta).receiveResult(pedidoEnvio, Activity.RESULT_OK, null);
        aguardar(() -> lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros).getAdapter().getItemCount() == 1);
        assertEquals(0, lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros).getAdapter().getItemCount());
    }

    /** Turned while the waiting orders are read, the screen shown gets the answer (here the server's failure). */
    @Test
    public void despachoRecriadoDuranteAConsulta() throws Exception {
        // A socket on a free local port stands in for the server. It accepts the query's
        // connection and closes it without answering, so the query fails.
        ServerSocket servidor = new ServerSocket(0);
        apontarServidor(servidor.getLocalPort());
        // The parameters are saved again, so the screen built next uses the port set just above.
        ParametrosDB.getInstance().save(RuntimeEnvironment.getApplication(), Parametros.getInstace());
        ActivityController<PedidoEntregaPropriaEnvioConsultaView> c = Robolectric.buildActivity(PedidoEntregaPropriaEnvioConsultaView.class).setup();
        // accept blocks until the screen has connected, so recreate happens while the query is
        // still pending.
        Socket consulta = servidor.accept();
        c.recreate();
        consulta.close();
        servidor.close();
        // The failure dialog's context is unwrapped through ContextWrapper layers down to its
        // Activity. That Activity must be the recreated instance, not the one destroyed mid-query.
        aguardar(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Context dono = ShadowDialog.getLatestDialog().getContext();
        while (!(dono instanceof Activity))
            dono = ((ContextWrapper) dono).getBaseContext();
        assertSame(c.get(), dono);
    }

    /** The menu's reader of several QR codes picks the waiting orders read; the one picked before stays picked. */
    @Test
    public void pedidosEscolhidosPeloQrCode() throws Exception {
        PedidoEntregaPropriaEnvioConsultaView consulta = Robolectric.buildActivity(PedidoEntregaPropriaEnvioConsultaView.class).setup().get();
        aguardar(() -> lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros).getChildCount() == 2);
        // 14011 is picked by hand before the reader opens.
        lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros).getChildAt(0)
                .findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
        // Menu item 2 opens the reader for several QR codes.
        shadowOf(consulta).clickMenuItem(2);
        Intent pedido = shadowOf(consulta).getNextStartedActivity();
        ActivityController<QrCodePedidoListaActivity> leitor = Robolectric.buildActivity(QrCodePedidoListaActivity.class, pedido).setup();
        RecyclerView lidos = leitor.get().findViewById(R.id.qrcode_lista_itens);
        try {
            // Each QR image encodes an order id and is 200 x 200. The read list must grow by one
            // after each image.
            mostrar(new QRCodeWriter().encode("14011", BarcodeFormat.QR_CODE, 200, 200));
            aguardar(() -> lidos.getAdapter().getItemCount() == 1);
            mostrar(new QRCodeWriter().encode("14012", BarcodeFormat.QR_CODE, 200, 200));
            aguardar(() -> lidos.getAdapter().getItemCount() == 2);
            leitor.get().findViewById(R.id.qrcode_lista_botao_concluir).performClick();
        } finally {
            // Pausing the reader and clearing the CameraDispositivo.IMAGEM property run even on
            // failure, so the image set for the camera does not carry into later tests.
            leitor.pause();
            System.clearProperty(CameraDispositivo.IMAGEM);
        }
        // The reader's own result code and intent go back to the list. 14011, picked before and
        // read again, stays checked, and 14012 is added, so two orders are picked.
        shadowOf(consulta).receiveResult(pedido, shadowOf(leitor.get()).getResultCode(), shadowOf(leitor.get()).getResultIntent());
        RecyclerView pedidos = lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPrincipalFrag_rvRegistros);
        assertTrue(((CheckBox) pedidos.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) pedidos.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        assertEquals(2, lista(consulta, R.id.PedidoEntregaPropriaEnvioConsultaPedidoFrag_rvRegistros).getAdapter().getItemCount());
    }

    @Test
    public void despachoPorTransportadora() throws Exception {
        PedidoEntregaTranspEnvioConsultaView consulta = Robolectric.buildActivity(PedidoEntregaTranspEnvioConsultaView.class).setup().get();
        // The carrier list shows two rows: 14014, waiting for collection, and 14013, still
        // waiting.
        aguardar(() -> lista(consulta, R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros).getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            lista(consulta, R.id.PedidoEntregaTranspEnvioConsultaPrincipalFrag_rvRegistros).getChildAt(i)
                    .findViewById(R.id.lyPedidoEntregaPropriaEnvioConsultaItemLayout).performClick();
        }
        // Both rows are picked, and menu item 1 opens the carrier dispatch screen.
        shadowOf(consulta).clickMenuItem(1);
        PedidoEntregaTranspEnvioView envio = Robolectric.buildActivity(PedidoEntregaTranspEnvioView.class,
                shadowOf(consulta).getNextStartedActivity()).setup().get();
        aguardar(() -> envio.findViewById(R.id.PedidoEntregaTranspEnvioPedidosFrag_rvItens) != null);
        idle();
        RecyclerView pedidos = lista(envio, R.id.PedidoEntregaTranspEnvioPedidosFrag_rvItens);
        assertEquals(2, pedidos.getChildCount());

        // Saving while 14013 has no carrier is refused with a message naming order E14013, and
        // nothing reaches the change table.
        shadowOf(envio).clickMenuItem(1);
        idle();
        assertEquals(envio.getString(R.string.entrega_pedido, "E14013") + ": " + envio.getString(R.string.entrega_informe_transportadora), mensagem());
        assertEquals(null, BaseConsulta.valor("select _id from change"));
        ShadowDialog.getLatestDialog().dismiss();

        // Order row 0 is 14014 with its two deliveries. 14021, already at status 3, has its number
        // field disabled, and 14022 gets BR456.
        pedidos.getChildAt(0).findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).performClick();
        idle();
        RecyclerView entregas = lista(envio, R.id.PedidoEntregaTranspEnvioItensFrag_rvItens);
        assertEquals(2, entregas.getChildCount());
        assertFalse(entregas.getChildAt(0).findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio).isEnabled());
        digitar(entregas.getChildAt(1).findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio), "BR456");
        // Order row 1 is 14013, whose single delivery card gets carrier 14007 and number BR123
        // before the second save.
        pedidos.getChildAt(1).findViewById(R.id.lyPedidoEntregaPropriaEnvioItemLayout).performClick();
        idle();
        View cartao = lista(envio, R.id.PedidoEntregaTranspEnvioItensFrag_rvItens).getChildAt(0);
        digitar(((Getlookup) cartao.findViewById(R.id.PedidoEntregaTranspEnvioView_getLookupVeiculo)).getEditText(), "14007");
        digitar(cartao.findViewById(R.id.PedidoEntregaTranspEnvioView_EdNroEnvio), "BR123");
        shadowOf(envio).clickMenuItem(1);
        aguardar(envio::isFinishing);

        // A carrier delivery (TIPO_CONTROLE_ENTREGA 1) is created for 14013. 14022 takes BR456,
        // 14021 keeps R1, and 14013's STATUS_ENTREGA becomes 3.
        com.embarcadero.javaandroid.TJSONObject nova = linha("select * from PEDIDO_ENTREGA where FK_PEDIDO = 14013");
        assertEquals(14007, (int) nova.getInt("FK_TRANSPORTADORA"));
        assertEquals("BR123", nova.getString("NRO_ENTREGA"));
        assertEquals(1, (int) nova.getInt("TIPO_CONTROLE_ENTREGA"));
        assertEquals("BR456", linha("select NRO_ENTREGA from PEDIDO_ENTREGA where ID = 14022").getString("NRO_ENTREGA"));
        assertEquals("R1", linha("select NRO_ENTREGA from PEDIDO_ENTREGA where ID = 14021").getString("NRO_ENTREGA"));
        assertEquals(3, (int) linha("select STATUS_ENTREGA from PEDIDO where ID = 14013").getInt("STATUS_ENTREGA"));
    }
}
