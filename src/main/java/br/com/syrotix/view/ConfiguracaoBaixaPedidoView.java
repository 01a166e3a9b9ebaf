/*
 * Hosts the order write-off settings fragment; ConfiguracaoBaseView saves and reloads the settings
 * when the screen is left.
 */
package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoBaixaPedidoFrag;

/** Settings: order write-off and cash control. */
public class ConfiguracaoBaixaPedidoView extends ConfiguracaoBaseView implements ConfiguracaoBaixaPedidoFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoBaixaPedidoFrag();
    }
}
