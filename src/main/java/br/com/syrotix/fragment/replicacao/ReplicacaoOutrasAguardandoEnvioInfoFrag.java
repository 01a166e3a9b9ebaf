/*
 * Lists every row of the change table (operation type, primary key value and table name) and swaps
 * to a half-transparent "no information" label when there are none. onActivityCreated finds the
 * list view and then loads it through atualizarDados. atualizarDados is public and can be called
 * again to reload. Each reload closes the cursor of the adapter it replaces. The cursor of the
 * last adapter is closed in onDestroyView, so this fragment owns every cursor it hands to the
 * list.
 */
package br.com.syrotix.fragment.replicacao;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.basedados.br.BaseDados;

public class ReplicacaoOutrasAguardandoEnvioInfoFrag extends Fragment {

    /**
     * Stays null until IniciaComponentes runs; atualizarDados and cursorAtual both return early
     * while it is null.
     */
    private ListView mListAguardandoEnvio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        return inflater.inflate(R.layout.fragment_replicacao_outrasinfo_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup must come first, or atualizarDados would see a null list and load nothing.
        IniciaComponentes();
        atualizarDados();
    }

    private void IniciaComponentes() {
        // getView() is already set here because onActivityCreated runs after onCreateView has
        // returned the view.
        mListAguardandoEnvio = (ListView) getView().findViewById(R.id.ReplicacaoOutrasInfoFrag_lsAguardandoEnvio);
    }

    private void verificarInformacoesAguardandoEnvio(){
        if (getView() == null) return;

        TextView lbSemInformacao = ((TextView)getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio));
        // The label is dimmed to half opacity whether or not it ends up visible.
        lbSemInformacao.setAlpha((float) 0.5);
        // The adapter's row count picks the state: one or more rows shows the list and hides the
        // label, zero does the reverse.
        if (mListAguardandoEnvio.getAdapter().getCount() > 0) {
            getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio).setVisibility(View.GONE);
            mListAguardandoEnvio.setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.ReplicacaoItem_tvSemInforacaoAguardandoEnvio).setVisibility(View.VISIBLE);
            mListAguardandoEnvio.setVisibility(View.GONE);
        }
    }

    public void atualizarDados() {
        if (getActivity() == null) return;
        if (mListAguardandoEnvio == null) return;
        try {
            // No selection, grouping or ordering, so every row comes back in the database's order;
            // _id is selected because CursorAdapter requires a column with that name.
            Cursor c = BaseDados.getInstance().select("change", new String[]{"_id", "type_operation", "pk_value", "table_name"}, null, null, null, null, null);
            // The columns map to the views by position: type_operation to tvID, pk_value to
            // tvDescricao and table_name to tvDescricaoAlternativa.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    getActivity(),                                              // Context.
                    R.layout.dinamica_consulta_linha_padrao_tres_item,           // Layout.
                    c,                                                          // Cursor.
                    new String[] {                                              // Nomes dos campos.
                            "type_operation",
                            "pk_value",
                            "table_name"
                    },
                    new int[] {                                                 // Widgets no layout de apresentação.
                            R.id.LinhaPadraoTres_tvID,
                            R.id.LinhaPadraoTres_tvDescricao,
                            R.id.LinhaPadraoTres_tvDescricaoAlternativa,
                    });
            // The old cursor is read before setAdapter replaces it and closed only afterwards, so
            // the list never reads a closed cursor; the identity check keeps the new cursor open.
            Cursor anterior = cursorAtual();
            mListAguardandoEnvio.setAdapter(adapter);
            if (anterior != null && anterior != c) anterior.close();
        } catch (Exception e) {
            // A failed query leaves the previous adapter in place and shows the exception message
            // as a long toast.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Also runs after a failure when an older adapter is still set, so the label matches
        // whatever the list shows.
        if (mListAguardandoEnvio.getAdapter() != null) verificarInformacoesAguardandoEnvio();
    }

    private Cursor cursorAtual() {
        if (mListAguardandoEnvio == null) return null;
        if (!(mListAguardandoEnvio.getAdapter() instanceof SimpleCursorAdapter)) return null;
        // Null when there is no adapter or it is not a SimpleCursorAdapter.
        return ((SimpleCursorAdapter) mListAguardandoEnvio.getAdapter()).getCursor();
    }

    @Override
    public void onDestroyView() {
        // Only the current cursor needs closing here; the cursors it replaced were closed in
        // atualizarDados.
        Cursor atual = cursorAtual();
        if (atual != null) atual.close();
        super.onDestroyView();
    }

}
