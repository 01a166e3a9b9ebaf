package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoProdutoFrag;

/** Settings: products and barcodes. */
public class ConfiguracaoProdutoView extends ConfiguracaoBaseView implements ConfiguracaoProdutoFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoProdutoFrag();
    }
}
