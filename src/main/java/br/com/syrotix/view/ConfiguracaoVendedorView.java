package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoVendedorFrag;
import br.com.syrotix.fragment.configuracoes.ConfiguracaoVendedorVendasExternasFrag;

/**
 * Settings: sellers. Its fragment is ConfiguracaoVendedorFrag; the reduced ConfiguracaoVendedorVendasExternasFrag
 * (same layout) may be hosted here too.
 */
public class ConfiguracaoVendedorView extends ConfiguracaoBaseView implements ConfiguracaoVendedorFrag.Listener, ConfiguracaoVendedorVendasExternasFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoVendedorFrag();
    }
}
