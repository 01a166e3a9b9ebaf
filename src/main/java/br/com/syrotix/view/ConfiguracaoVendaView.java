package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoVendaFrag;

/** Settings: sales. */
public class ConfiguracaoVendaView extends ConfiguracaoBaseView implements ConfiguracaoVendaFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoVendaFrag();
    }
}
