/*
 * Lists suggested products in the product catalog layout inherited from CatalogoProdutoFrag,
 * driven by a server query result. atualizarConsultaSugestao takes the query's rows, converts each
 * "ID" value to an integer product code, passes the codes to the host activity through
 * Listener.onConsultar, and then rebuilds the list adapter so the list shows the new result.
 */
package br.com.syrotix.fragment.catalogo.catalogovenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.fragment.catalogo.CatalogoProdutoFrag;
import br.com.syrotix.replicador.consulta.VendaCatalogoItensConsultaServidor;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogoVendaSugestaoProdutosFrag extends CatalogoProdutoFrag {
    private CatalogoAdapter mProdutoAdapter;
    private ArrayList<HashMap<String, String>> mResultadoConsulta;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_catalogo_produto, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // atualiza_sugestoes
    public void atualizarConsultaSugestao(VendaCatalogoItensConsultaServidor consulta)
    {
        try {
            // A null result ends the method with the list untouched, though the field is still
            // overwritten with null.
            mResultadoConsulta = consulta.getResultado();

            if (mResultadoConsulta == null)
                return;

            ArrayList<Integer> codigosProduto = new ArrayList<>();
            // An ID that is missing or not a whole number makes Integer.valueOf throw
            // NumberFormatException, which the catch rethrows as RuntimeException.
            for (int i = 0; i < mResultadoConsulta.size(); i++)
                codigosProduto.add(Integer.valueOf(mResultadoConsulta.get(i).get("ID")));

            // The activity is cast to Listener, so a host that does not implement it throws
            // ClassCastException, also wrapped below.
            if ((Listener) getActivity() != null)
                ((Listener) getActivity()).onConsultar(codigosProduto);

            // The list is emptied right after the call, so onConsultar must copy the codes if it
            // needs them later.
            codigosProduto.clear();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Without a view the host has already been notified, but the list refresh is skipped.
        if (getView() == null)
            return;

        RecyclerView rwProdutos = (RecyclerView) getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
        rwProdutos.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Detaching the old adapter before attaching a new CatalogoAdapter makes the list rebuild
        // every row from scratch.
        rwProdutos.setAdapter(null);
        rwProdutos.setAdapter(mProdutoAdapter = new CatalogoAdapter());
        mProdutoAdapter.notifyDataSetChanged();
    }
}
