package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoConsultaFrag;

/** Settings search; it edits nothing, so nothing is saved here. */
public class ConfiguracaoConsultaView extends ConfiguracaoBaseView implements ConfiguracaoConsultaFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoConsultaFrag();
    }
}
