package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoOutrosFrag;

/** Settings: other options (decimals, device, barcode reader, offline notice). */
public class ConfiguracaoOutrosView extends ConfiguracaoBaseView implements ConfiguracaoOutrosFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoOutrosFrag();
    }
}
