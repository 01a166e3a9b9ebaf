/*
 * Shared search screen for product lists: the title is the kind's name, the results fragment fills
 * the content area, and each search hands the fragment a new ProdutoListaConsultaDB.
 */
package br.com.syrotix.view;

import android.os.Bundle;

import br.com.syrotix.bd.produto.ProdutoListaConsultaDB;
import br.com.syrotix.fragment.produtolista.ProdutoListaConsultaResultadosFrag;
import br.com.syrotix.interfaces.ListaEtiquetaConsultaListener;
import futura.android.br.R;

/** The search of the product lists of one kind (onGetTipo): its results tab, newest first. */
public abstract class ProdutoListaConsultaView extends CadastroConsultaView implements ListaEtiquetaConsultaListener {

    private ProdutoListaConsultaResultadosFrag mResultados;

    @Override
    protected abstract Class<? extends ListaEtiquetaCadastroView> getCadastroView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(onGetTipo().toString());
        // After the activity is recreated, the fragment manager restores the fragment in the
        // container, so it is looked up first; adding it again would stack a second one. commitNow
        // attaches a new one at once, so mResultados is ready before any search.
        mResultados = (ProdutoListaConsultaResultadosFrag) getSupportFragmentManager().findFragmentById(R.id.CadastroConsulta_lyConteudo);
        if (mResultados == null) {
            mResultados = new ProdutoListaConsultaResultadosFrag();
            getSupportFragmentManager().beginTransaction().add(R.id.CadastroConsulta_lyConteudo, mResultados).commitNow();
        }
    }

    @Override
    protected void consultar() {
        mResultados.consultar(new ProdutoListaConsultaDB());
    }

    /**
     * Nothing further is done when the fragment reports that the search is complete.
     */
    @Override
    public void onConsultaCompleta() {
    }
}
