/*
 * Shows the results of a product-list query in a ListView, and the columns it shows depend on the
 * list type the host activity reports. A caller passes a ProdutoListaConsultaDB to consultar,
 * which sets the type, closes the previous cursor, runs the query and hands the new cursor to
 * setCnsCursor. setCnsCursor builds an adapter whose binder turns the send-status column into text
 * and formats the date-time column, notifies the activity, and attaches the adapter. An empty or
 * null result only shows a toast. Item clicks are forwarded to the activity.
 */
package br.com.syrotix.fragment.produtolista;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;
import br.com.syrotix.bd.produto.ProdutoListaConsultaDB;
import br.com.syrotix.interfaces.ListaEtiquetaConsultaListener;
import br.com.syrotix.model.produto.ProdutoLista;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.ViewBinderZebrado;

public class ProdutoListaConsultaResultadosFrag extends Fragment implements AdapterView.OnItemClickListener {

    private SimpleCursorAdapter listAdapter = null;
    /**
     * Cursor owned by this fragment; it is closed before the next query replaces it.
     */
    private Cursor mCursor = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_produto_lista_consulta_resultados, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getActivity() instanceof ListaEtiquetaConsultaListener) {
                iniciaComponentes();
            } else {
                throw new Exception("Interface ListaEtiquetaConsultaListener não implementada!");
            }
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {
        ((ListView) getView().findViewById(R.id.ProdutoListaConsultaResultadoFrag_listaProduto)).setOnItemClickListener(this);
    }

    /**
     * Any focused field is cleared first. Query errors are shown with the erro_consulta message
     * and leave mCursor unchanged.
     */
    public void consultar(ProdutoListaConsultaDB consulta) {
        if (getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }
        try {
            consulta.setTipo(((ListaEtiquetaConsultaListener) getActivity()).onGetTipo());
            if (mCursor != null) {
                mCursor.close();
            }
            setCnsCursor(consulta.Consulta());
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.formatErro(R.string.erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * moveToFirst returns false for an empty cursor, so both the null case and the empty case skip
     * to the toast and leave the current adapter in place. mCursor still takes the new value in
     * both cases.
     */
    public void setCnsCursor(Cursor cursor) {
        mCursor = cursor;

        if (mCursor != null && mCursor.moveToFirst()) {

            if (((ListaEtiquetaConsultaListener) getActivity()).onGetTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA) {
                // The from and to arrays pair up by position, so produtolistaenvio fills the ID
                // view, descricao fills the description and tabela_preco fills the price table.
                // SimpleCursorAdapter also needs an _id column, which the ENVIADO branch reads.
                listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.lista_produto_lista_etiqueta, mCursor,
                        new String[]{"produtolistaenvio", "descricao", "tabela_preco"},
                        new int[]{R.id.ListaProdutoLista_tvID, R.id.ListaProdutoListaEtiqueta_tvDescricao, R.id.ListaProdutoListaEtiqueta_tvTabelaPreco});
            } else {
                listAdapter = new SimpleCursorAdapter(getActivity(), R.layout.lista_produto_lista_balanco, mCursor,
                        new String[]{"produtolistaenvio", "empresa_fantasia", "data_hora"},
                        new int[]{R.id.ListaProdutoLista_tvID, R.id.ListaProdutoListaBalanco_tvEmpresa, R.id.ListaProdutoListaBalanco_tvDataHora});
            }

            // The binder returns true for the two views it fills itself and false for every other
            // view.
            listAdapter.setViewBinder(new ViewBinderZebrado() {
                @Override
                public boolean onSetZebrado(View view, Cursor cursor, int columnIndex) {

                    // Formata o campo do ID conforme a situação de envio (pendente, itens pendentes, dados pendentes ou enviado)
                    if (view.getId() == R.id.ListaProdutoLista_tvID) {
                        // The stored produtolistaenvio number is used as an ordinal into
                        // ProdutoListaEnvio.values(), so 0 selects the first constant. Any
                        // out-of-range value throws ArrayIndexOutOfBoundsException.
                        switch (ProdutoListaConsultaDB.ProdutoListaEnvio.values()[cursor.getInt(columnIndex)]) {
                            case PRODUTO_LISTA_PENDENTE:
                                ((TextView) view).setText(R.string.AguardandoEnvio);
                                break;
                            case PRODUTO_LISTA_ITEM_PENDENTE:
                                ((TextView) view).setText(R.string.itens_pendente_envio);
                                break;
                            case DADOS_PENDENTE:
                                ((TextView) view).setText(R.string.dados_pendente_envio);
                                break;
                            // A list that has been sent shows its row _id in place of a status
                            // text.
                            case ENVIADO:
                                ((TextView) view).setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                                break;
                        }

                        return true;
                    }

                    // data_hora comes from SQLite as a string, and the formatter converts it for
                    // display.
                    if (view.getId() == R.id.ListaProdutoListaBalanco_tvDataHora) {
                        ((TextView) view).setText(Formatadores.getInstance().formataDataHoraSqliteStringToDate(
                                cursor.getString(columnIndex)));
                        return true;
                    }
                    return false;
                }
            });

            ((ListaEtiquetaConsultaListener) getActivity()).onConsultaCompleta();
            ((ListView) getView().findViewById(R.id.ProdutoListaConsultaResultadoFrag_listaProduto)).setAdapter(listAdapter);
        } else {
            Toast.makeText(getActivity(), R.string.ConsultaSemResultado, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemclicado, int position, long id) {
        // Clicks are forwarded only while a cursor is held. The id passed on is the row's _id
        // supplied by the adapter.
        if(mCursor != null){
            ((ListaEtiquetaConsultaListener) getActivity()).onItemClick(parent, itemclicado, position, id);
        }
    }
}
