/*
 * Finds one order and its delivery still on its way, lets the tabs edit it, then confirms it.
 * onCreate picks a source: saved data goes straight to montar, an "id" above 0 goes to carregar,
 * and otherwise the QR screen opens and onActivityResult turns its text into an id. carregar
 * replicates the order and its deliveries, then loads mPedido and mPedidoEntrega from the local
 * database before montar keeps the first tab as mGeral. The tabs read both records through
 * getPedido and getPedidoEntrega. onAcao confirms the delivery and calls enviarEntregas.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Date;

import br.com.syrotix.fragment.movimentacao.PedidoEntregaGeralFrag;
import br.com.syrotix.fragment.movimentacao.PedidoEntregaPedidoFrag;
import br.com.syrotix.interfaces.PedidoEntregaListener;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEntrega;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.br.R;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoEntrega;

/**
 * Confirms the delivery of an order: the order of the int extra "id" (else the one whose QR code is read) comes from
 * the server with its deliveries, and its delivery on its way gets the date and time, the recipient, the signature
 * and, on the company's own vehicle, the device's position. Confirming saves and sends it.
 */
public class PedidoEntregaView extends PedidoEntregaBaseView implements PedidoEntregaListener {

    /**
     * Lets onActivityResult ignore results that belong to other requests.
     */
    private static final int REQUEST_QRCODE = 1;

    private Pedido mPedido;
    /**
     * Null until carregar succeeds or saved data is restored; onAcao and getDados check for it.
     */
    private PedidoEntrega mPedidoEntrega;
    private PedidoEntregaGeralFrag mGeral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.entrega_confirmar_titulo);
        // The array getDados builds: [0] the Pedido, [1] the PedidoEntrega.
        Object[] dados = (Object[]) getDadosSalvos();
        // Defaults to 0 when the extra is absent, so any id not above 0 falls through to the QR
        // reader.
        int id = getIntent().getIntExtra("id", 0);
        if (dados != null) {
            mPedido = (Pedido) dados[0];
            mPedidoEntrega = (PedidoEntrega) dados[1];
            montar();
        } else if (id > 0) {
            carregar(id);
        } else {
            startActivityForResult(new Intent(this, QrCodePedidoActivity.class), REQUEST_QRCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_QRCODE) {
            return;
        }
        // Null when the reader was cancelled or returned no text, and then the screen closes with
        // no message.
        String codigo = resultCode == RESULT_OK && data != null ? data.getStringExtra(QrCodePedidoActivity.QR_CODE_VALUE_RETURN) : null;
        if (codigo == null) {
            finish();
        } else if (!codigo.trim().matches("\\d{1,9}")) {
            MensagemView.showErrorAndFinish(this, R.string.entrega_qrcode_invalido);
        } else {
            carregar(Integer.parseInt(codigo.trim()));
        }
    }

    /** Receives the order and its deliveries, then shows the one on its way. */
    private void carregar(final int id) {
        ControleReplicacaoEntrega controle = new ControleReplicacaoEntrega();
        // The same id asks the server for both the order and its deliveries.
        controle.setPedidoID(id);
        controle.addPedidoEntregas(id);
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    mPedido = new Pedido();
                    mPedido.LoadDB(id);
                    // Takes the newest delivery of any type whose status ordinal is below
                    // ENTREGUE's. With delivery 5 delivered and delivery 8 not, delivery 8 is
                    // chosen.
                    String entrega = BaseConsulta.valor("select _id from pedido_entrega where fk_pedido = ? and status < ?"
                            + " order by _id desc", String.valueOf(id), String.valueOf(PedidoVendaLogConsultaServidor.PedidoEntregaStatus.ENTREGUE.ordinal()));
                    if (entrega == null) {
                        // Caught below, so an order with no open delivery ends the screen with
                        // this resource's text.
                        throw new ExceptionRes(R.string.entrega_pedido_sem_envio);
                    }
                    mPedidoEntrega = new PedidoEntrega();
                    mPedidoEntrega.LoadDB(Integer.parseInt(entrega));
                    // A date already set is kept; only an empty one is set to now.
                    if (mPedidoEntrega.getDataEntrega() == null) {
                        mPedidoEntrega.setDataEntrega(new Date());
                    }
                    montar();
                } catch (Exception e) {
                    MensagemView.showErrorAndFinish(PedidoEntregaView.this, e);
                }
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.showErrorAndFinish(PedidoEntregaView.this, mensagem);
            }
        });
        controle.execute(this);
    }

    private void montar() {
        // Index 0 is the general tab, which onAcao needs for the position check.
        mGeral = (PedidoEntregaGeralFrag) montarAbas(new Fragment[]{new PedidoEntregaGeralFrag(), new PedidoEntregaPedidoFrag()},
                R.string.entrega_aba_entrega, R.string.entrega_aba_pedido)[0];
    }

    @Override
    protected int getTituloAcao() {
        return R.string.entrega_confirmar;
    }

    /** An own delivery needs the device's position (the tab tells when there is none), then the delivery is checked, saved and sent. */
    @Override
    protected void onAcao() {
        if (mPedidoEntrega == null) {
            return;
        }
        if (mPedidoEntrega.getTipoControleEntrega() == Tipos.ControleEntrega.VEICULO_PROPRIO) {
            // If latitude is still null after the check, onAcao returns with nothing saved and the
            // screen stays open.
            mGeral.verificarLocalizacao();
            if (mPedidoEntrega.getLatitude() == null) {
                return;
            }
        }
        try {
            // A failed confirmation shows its message and keeps the screen open for changes.
            mPedidoEntrega.ConfirmarEntrega();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        enviarEntregas(R.string.entrega_confirmada);
    }

    @Override
    protected Object getDados() {
        // Returns null before loading, so nothing half-loaded is handed back; the array order
        // matches how onCreate reads it.
        return mPedidoEntrega == null ? null : new Object[]{mPedido, mPedidoEntrega};
    }

    @Override
    public PedidoEntrega getPedidoEntrega() {
        return mPedidoEntrega;
    }

    @Override
    public Pedido getPedido() {
        return mPedido;
    }
}
