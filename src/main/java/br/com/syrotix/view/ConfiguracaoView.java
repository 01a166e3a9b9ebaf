package br.com.syrotix.view;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.fragment.configuracoes.ConfiguracaoFrag;
import futura.android.application.br.MobileApp;
import genericFutura.model.geral.Parametros;

/**
 * Settings menu: the sections, the search and the "use server configuration" switch (ConfiguracaoFrag), and in the
 * action bar the server connection and the appearance screens.
 */
public class ConfiguracaoView extends ConfiguracaoBaseView implements ConfiguracaoFrag.Listener {

    private int mTema;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTema = MobileApp.getInstance().getThemes();
    }

    /** The theme chosen, with the action bar that holds the server and appearance items. */
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        super.onApplyThemeResource(theme, resid, first);
        theme.applyStyle(R.style.BarraDeAcao, true);
    }

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoFrag();
    }

    /** The fragment saves before it opens a section; here only on leaving. */
    @Override
    protected void salvar() {
        if (isFinishing() && mParametros != null) {
            ((ConfiguracaoFrag) getFragment()).SalvarParametros();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back on the screen: a new theme re-creates it; settings saved (and so reloaded) elsewhere rebuild the menu
        // on them.
        if (mTema != MobileApp.getInstance().getThemes()) {
            recreate();
        } else if (mParametros != Parametros.getInstace()) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, criarFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_config_servidor, Menu.NONE, R.string.cfg_servidor);
        menu.add(Menu.NONE, R.id.menu_config_aparencia, Menu.NONE, R.string.cfg_aparencia);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.menu_config_servidor && item.getItemId() != R.id.menu_config_aparencia) {
            return super.onOptionsItemSelected(item);
        }
        ((ConfiguracaoFrag) getFragment()).SalvarParametros();
        startActivity(new Intent(this, item.getItemId() == R.id.menu_config_servidor ? ServidorView.class : AparenciaView.class));
        return true;
    }
}
