package br.com.syrotix.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import br.com.syrotix.R;

/**
 * The actions on an order's picking: continue an open one, start a new one or view one. The
 * chosen action goes to the listener; its ordinal travels to the picking screen in the
 * "operacao" extra, so the order of the constants must not change.
 */
public class PedidoSeparacaoSubmenuDialog {

    public enum PedidoSeparacaoSubmenuSubMenuTipo {
        EDITAR(R.string.util_submenu_editar),
        INICIAR(R.string.separacao_iniciar),
        VISUALIZAR(R.string.util_submenu_visualizar);

        private final int mTextoRes;

        PedidoSeparacaoSubmenuSubMenuTipo(int textoRes) {
            mTextoRes = textoRes;
        }
    }

    public interface OnSubMenuClick {
        void SubMenuClick(PedidoSeparacaoSubmenuSubMenuTipo tipo);
    }

    /** Lists the options; with none, nothing opens. */
    public static void show(Activity activity, EnumSet<PedidoSeparacaoSubmenuSubMenuTipo> opcoes, final OnSubMenuClick listener) {
        final List<PedidoSeparacaoSubmenuSubMenuTipo> lista = new ArrayList<>(opcoes);
        if (lista.isEmpty())
            return;
        CharSequence[] itens = new CharSequence[lista.size()];
        for (int i = 0; i < itens.length; i++)
            itens[i] = activity.getString(lista.get(i).mTextoRes);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.separacao_titulo)
                .setItems(itens, (dialog, which) -> listener.SubMenuClick(lista.get(which)))
                .show();
    }
}
