package br.com.syrotix.view;

import android.app.Activity;

import java.util.ArrayList;

import br.com.syrotix.parcelable.ListaProdutosParcelable;
import futura.android.geral.Tipos;

/** Picks a sales list of the company, with its discount. */
public class ListaDeVendasView extends ListaProdutosView {

    public interface IOnListaVenda {
        void onFinish(ArrayList<ListaProdutosParcelable> pArrayList, float pPercentualDesconto);
    }

    private static IOnListaVenda listener;

    public static void execute(Activity activity, Integer empresa, IOnListaVenda pListener) {
        listener = pListener;
        abrir(activity, ListaDeVendasView.class, empresa);
    }

    @Override
    protected Tipos.TipoLista getTipo() {
        return Tipos.TipoLista.LISTA_VENDA;
    }

    @Override
    protected void onListaEscolhida(ArrayList<ListaProdutosParcelable> produtos, float percentualDesconto) {
        listener.onFinish(produtos, percentualDesconto);
    }
}
