package br.com.syrotix.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;

/**
 * Host of a settings fragment: the fragment fills the screen and edits the app's settings in place
 * (through {@link #onGetParametros()}); they are saved, then reloaded, whenever the screen is left.
 */
public abstract class ConfiguracaoBaseView extends BaseActivityFuturaMobile {

    /** The settings handed to the fragment; null until it asks. */
    protected Parametros mParametros;

    protected abstract Fragment criarFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A re-created screen gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, criarFragment()).commit();
        }
    }

    protected Fragment getFragment() {
        return getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The fragment's Listener call (each settings fragment declares the same one). */
    public Parametros onGetParametros() {
        return mParametros = Parametros.getInstace();
    }

    @Override
    protected void onPause() {
        super.onPause();
        salvar();
    }

    /** Stores the edited settings, then reloads them as the app's settings. */
    protected void salvar() {
        if (mParametros == null) {
            return;
        }
        try {
            ParametrosDB.getInstance().save(this, mParametros);
            ParametrosDB.getInstance().LoadParametros(this);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
