/*
 * Settings screen whose content is a ServidorFrag supplied to the base view through criarFragment;
 * it also implements the fragment's listener.
 */
package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ServidorFrag;

/** Settings: the connection to the server. */
public class ServidorView extends ConfiguracaoBaseView implements ServidorFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ServidorFrag();
    }
}
