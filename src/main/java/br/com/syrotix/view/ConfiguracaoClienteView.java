/*
 * Hosts the client settings fragment; ConfiguracaoBaseView saves and reloads the settings whenever
 * the screen is left.
 */
package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoClienteFrag;

/** Settings: clients. */
public class ConfiguracaoClienteView extends ConfiguracaoBaseView implements ConfiguracaoClienteFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoClienteFrag();
    }
}
