package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.AparenciaFrag;
import genericFutura.model.geral.ParametrosTipos;

/** Settings: the app's theme, chosen among the previews; screens opened afterwards take it. */
public class AparenciaView extends ConfiguracaoBaseView implements AparenciaFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new AparenciaFrag();
    }

    @Override
    protected void salvar() {
        if (mParametros != null) {
            // The preview page shown is the theme's ordinal.
            mParametros.setTema(ParametrosTipos.TemaTipo.values()[((AparenciaFrag) getFragment()).getThemeId()]);
        }
        super.salvar();
    }
}
