package br.com.syrotix.view;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;


import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;

/**
 * Base of the delivery screens: tabs whose fragments, with the screen's data, are kept when the screen is re-created,
 * one action in the menu, and the sending of the deliveries saved on the device.
 */
public abstract class PedidoEntregaBaseView extends NavigationDrawerView {

    public static final String EXTRA_PEDIDOS = "pedidos";
    protected static final int MENU_ACAO = 1;
    private static final String DADOS = "entrega_dados";

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    /** Title of the menu action. */
    protected abstract int getTituloAcao();

    protected abstract void onAcao();

    /** The screen's data, kept when it is re-created. */
    protected abstract Object getDados();

    /** The data kept before the screen was re-created, or null. */
    protected Object getDadosSalvos() {
        return hasSavedInstance() ? popObject(DADOS) : null;
    }

    @Override
    protected void onSaveObjects() {
        putObject(DADOS, getDados());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ACAO, Menu.NONE, getTituloAcao()).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_ACAO) {
            return super.onOptionsItemSelected(item);
        }
        clearFocus();
        onAcao();
        return true;
    }

    /**
     * Sends the deliveries waiting on the device; when they are on the server the screen closes with RESULT_OK,
     * otherwise the error is shown and they wait for the next sending.
     */
    protected void enviarEntregas(final int mensagemOk) {
        ControleReplicacaoEnvioRegistro envio = new ControleReplicacaoEnvioRegistro();
        envio.BuscaRegistroPendente("table_name = 'pedido_entrega'");
        envio.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                Toast.makeText(PedidoEntregaBaseView.this, mensagemOk, Toast.LENGTH_LONG).show();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoEntregaBaseView.this, getString(R.string.entrega_nao_enviada) + "\n" + mensagem,
                        MensagemView.MensageTipo.ERRO);
            }
        });
        envio.execute(this);
    }
}
