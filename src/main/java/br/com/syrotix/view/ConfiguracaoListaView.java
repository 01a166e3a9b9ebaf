package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoListaFrag;

/** Settings: product lists. */
public class ConfiguracaoListaView extends ConfiguracaoBaseView implements ConfiguracaoListaFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoListaFrag();
    }
}
