/*
 * Shows receive-status entries stored in private SharedPreferences as a JSON array of
 * ReplicadorStatus under the key "status". onActivityCreated finds the list and then loads it.
 * atualizarDados can be called again to rebuild the list from whatever JSON is stored at that
 * moment.
 */
package br.com.syrotix.fragment.replicacao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import futura.android.replicador.br.controle.ReplicadorStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReplicacaoReceberFrag extends Fragment {

    private ListView mListRecebimento;

    /**
     * Name of the preferences file; package-private, so other classes in this package can open the
     * same file.
     */
    static final String RECEBER_STATUS_PREFERENCES = "receber_status_preferences";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_replicacao_receber_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IniciaComponentes();
        atualizarDados();
    }

    private void IniciaComponentes() {
        mListRecebimento = (ListView) getView().findViewById(R.id.ReplicacaoReceberFrag_lsRecebimento);
    }

    public void atualizarDados() {
        // Does nothing while detached or before IniciaComponentes has found the list.
        if (getActivity() == null) return;
        if (mListRecebimento == null) return;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(RECEBER_STATUS_PREFERENCES, Context.MODE_PRIVATE);
        String jsonLista = sharedPreferences.getString("status", null);
        // With nothing stored, the list keeps whatever adapter it already had.
        if (jsonLista != null) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // ReplicadorStatus objects rather than generic maps.
            Type type = new TypeToken<ArrayList<ReplicadorStatus>>(){}.getType();
            ArrayList<ReplicadorStatus> lista = gson.fromJson(jsonLista, type);
            // ReplicadorStatus.getLista turns the objects into the key/value rows SimpleAdapter
            // needs; DataHora, Status and Mensagem fill the three text views in that order.
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), ReplicadorStatus.getLista(lista),
                    R.layout.replicacao_item,
                    new String[] {"DataHora", "Status", "Mensagem"},
                    new int[] {R.id.ReplicacaoItem_tvDataHora, R.id.ReplicacaoItem_tvStatus, R.id.ReplicacaoItem_tvMensagem});
            mListRecebimento.setAdapter(adapter);
        }
    }

}
