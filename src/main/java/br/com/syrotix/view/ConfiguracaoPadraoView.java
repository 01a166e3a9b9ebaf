package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoPadraoFrag;

/** Settings: default data (company, client, order type, price table, sellers, user). */
public class ConfiguracaoPadraoView extends ConfiguracaoBaseView implements ConfiguracaoPadraoFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoPadraoFrag();
    }
}
