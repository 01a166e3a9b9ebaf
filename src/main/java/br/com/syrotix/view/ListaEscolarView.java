package br.com.syrotix.view;

import android.app.Activity;

import java.util.ArrayList;

import br.com.syrotix.parcelable.ListaProdutosParcelable;
import futura.android.geral.Tipos;

/** Picks a school list of the company. */
public class ListaEscolarView extends ListaProdutosView {

    public interface IOnListaEscolar {
        void onFinish(ArrayList<ListaProdutosParcelable> pArrayList);
    }

    private static IOnListaEscolar listener;

    public static void execute(Activity activity, Integer empresa, IOnListaEscolar pListener) {
        listener = pListener;
        abrir(activity, ListaEscolarView.class, empresa);
    }

    @Override
    protected Tipos.TipoLista getTipo() {
        return Tipos.TipoLista.LISTA_ESCOLAR;
    }

    @Override
    protected void onListaEscolhida(ArrayList<ListaProdutosParcelable> produtos, float percentualDesconto) {
        listener.onFinish(produtos);
    }
}
