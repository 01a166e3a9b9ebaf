/*
 * Looks up an order by number, typed in the field (confirmed by the search button or the
 * keyboard's action) or returned by the QR code screen. The number is parsed and handed to a
 * ControleReplicacaoPedido. On success the order id and the stage the control reports go to the
 * subclass's onPedido, and an error is shown as a message. The layout's list is set up here with a
 * linear layout manager and left in mRegistros for the subclass to fill.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;

/**
 * Finds an order for a step of the sales process, by its number typed or read from its QR code
 * (which holds the number). The order is brought from the server to the device and handed, with
 * its process stage, to {@link #onPedido}. The list below is the subclass's.
 */
public abstract class PedidoProcessoConsultaView extends NavigationDrawerView {

    /**
     * Request code that onActivityResult checks to know the result came from the QR code screen.
     */
    private static final int REQUEST_QR_CODE = 1;

    protected RecyclerView mRegistros;

    /**
     * Screen started for the scan; it must return the number in the QR_CODE_VALUE_RETURN extra
     * with RESULT_OK.
     */
    protected abstract Class<? extends Activity> getQrCodeActivity();

    protected abstract void onPedido(int pedidoId, TiposComum.ProcessoPedidoStatus processo);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText edPedido = findViewById(R.id.PedidoProcessoConsulta_edPedido);
        edPedido.setOnEditorActionListener((campo, acao, evento) -> {
            // The soft keyboard's action comes with a null event, while a hardware Enter comes as
            // both a key down and a key up; searching only on null or ACTION_DOWN keeps one press
            // from searching twice. Returning true consumes every action.
            if (evento == null || evento.getAction() == KeyEvent.ACTION_DOWN)
                buscar(campo.getText().toString());
            return true;
        });
        findViewById(R.id.PedidoProcessoConsulta_btnBuscar).setOnClickListener(v -> buscar(edPedido.getText().toString()));
        findViewById(R.id.PedidoProcessoConsulta_btnQrCode).setOnClickListener(
                v -> startActivityForResult(new Intent(this, getQrCodeActivity()), REQUEST_QR_CODE));
        mRegistros = findViewById(R.id.PedidoProcessoConsulta_lsRegistros);
        mRegistros.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a result with no data does nothing.
        if (requestCode == REQUEST_QR_CODE && resultCode == RESULT_OK && data != null)
            buscar(data.getStringExtra(QrCodePedidoActivity.QR_CODE_VALUE_RETURN));
    }

    /**
     * The text is trimmed and parsed, so " 123 " searches order 123. "12a" throws
     * NumberFormatException, and a null from a missing QR extra throws NullPointerException at
     * trim; both are RuntimeExceptions, so both show the invalid number warning and nothing is
     * searched.
     */
    private void buscar(String numero) {
        int id;
        try {
            id = Integer.parseInt(numero.trim());
        } catch (RuntimeException e) {
            MensagemView.show(this, R.string.pedido_numero_invalido, MensagemView.MensageTipo.AVISO);
            return;
        }
        final ControleReplicacaoPedido controle = new ControleReplicacaoPedido();
        controle.setPedidoID(id);
        controle.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                onPedido(controle.getPedidoID(), controle.getProcessoAtual());
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoProcessoConsultaView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        // Runs the control with this activity; the outcome arrives only through the callbacks set
        // above.
        controle.execute(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_processo_consulta;
    }
}
