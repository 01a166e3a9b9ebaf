/*
 * Searches the settings catalogue returned by ConfiguracaoInfo.getParametrosTypes and opens the
 * screen that owns a chosen setting. Each edit of the search box rebuilds mLista with the entries
 * whose title or subtitle contains the lowercased, trimmed query, and then tells the RecyclerView
 * adapter to redraw from that list. Tapping a row matches its shown title and subtitle back to a
 * catalogue entry and starts the class given by that entry's type, passing the entry's component
 * id in the "Component" extra. The settings screens in this package read that extra to focus the
 * control. The implemented interface methods have empty bodies.
 */
package br.com.syrotix.fragment.configuracoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.controle.ConfiguracaoInfo;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;

import genericFutura.model.geral.Parametros;

import java.util.ArrayList;

public class ConfiguracaoConsultaFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {
    public interface Listener{
    }

    /**
     * Shared by the text watcher, which fills it, and the adapter, which reads it; created empty,
     * so the list starts blank.
     */
    private ArrayList<ConfiguracaoInfo.ParametrosEntry> mLista;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_configuracao_view_consulta, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLista = new ArrayList<>();

        // Fixed size and disabled nested scrolling suit a list shown inside a scrolling parent
        // whose size does not depend on its contents.
        RecyclerView rvItens = (RecyclerView) getView().findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
        rvItens.setHasFixedSize(true);
        rvItens.setNestedScrollingEnabled(false);
        rvItens.setFocusable(false);
        rvItens.setLayoutManager(new LinearLayoutManager(getActivity()));

        RegistrosAdapter adapter = new RegistrosAdapter();
        rvItens.setAdapter(adapter);

        ((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Stops if the fragment is no longer attached, since the catalogue lookup needs a
                // context.
                Context context = getContext();
                if(context == null) return;

                // Lowercased and trimmed; for example, "  Caixa " becomes "caixa", and because
                // titles are lowercased too, matching ignores case.
                String query = ((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).getText().toString().toLowerCase().trim();

                mLista.clear();
                // An empty query leaves the list empty rather than listing every setting.
                if(!query.isEmpty()) {
                    for(ConfiguracaoInfo.ParametrosType type : ConfiguracaoInfo.getParametrosTypes(context))
                        for(ConfiguracaoInfo.ParametrosEntry entry : type.getEntries())
                            if(entry.getTitulo().toLowerCase().contains(query) || entry.getSubTitulo().toLowerCase().contains(query))
                                mLista.add(entry);
                }

                RecyclerView rv = (RecyclerView) getView().findViewById(R.id.ConfiguracaoConsultaFrag_rvItens);
                // A full refresh is needed because the whole list was rebuilt.
                if(rv.getAdapter() != null) rv.getAdapter().notifyDataSetChanged();
            }
        });

        ((TextView) getView().findViewById(R.id.ConfiguracaoFrag_edPesquisa)).setFocusable(true);
    }

    /**
     * Empty; this screen has no controls to lock.
     */
    public void HabilitaCampos(boolean habilita){
    }

    // ****************************************************** Listas ********************************************** //
    private static class RegistrosViewHolder extends RecyclerView.ViewHolder {

        private RegistrosViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class RegistrosAdapter extends RecyclerView.Adapter<RegistrosViewHolder>{

        @Override
        public RegistrosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return new RegistrosViewHolder(inflater.inflate(R.layout.item_consulta_configuracao, parent, false));
        }

        @Override
        public void onBindViewHolder(RegistrosViewHolder holder, int position) {
            // The position indexes mLista directly, so the list must not change without a notify
            // call.
            ConfiguracaoInfo.ParametrosEntry entry = mLista.get(position);

            ((TextView) holder.itemView.findViewById(R.id.ConfigConsultaItem_tvTitulo)).setText(entry.getTitulo());
            ((TextView) holder.itemView.findViewById(R.id.ConfigConsultaItem_tvSubtitulo)).setText(entry.getSubTitulo());

            // The handler reads the title and subtitle back from inside the clicked content view,
            // so both text views must be its descendants.
            holder.itemView.findViewById(R.id.ConfItem_lyContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Pega os dados do item
                    TextView tv = (TextView) view.findViewById(R.id.ConfigConsultaItem_tvTitulo);
                    TextView tvs = (TextView) view.findViewById(R.id.ConfigConsultaItem_tvSubtitulo);

                    String titulo = tv.getText().toString();
                    String subtitulo = tvs.getText().toString();

                    //Encontra o item selecionado e abre a tela da aba a que ele pertence, informando o componente desse item
                    for(ConfiguracaoInfo.ParametrosType type : ConfiguracaoInfo.getParametrosTypes(view.getContext()))
                        for(ConfiguracaoInfo.ParametrosEntry entry : type.getEntries())
                            if(titulo.equals(entry.getTitulo()) && subtitulo.equals(entry.getSubTitulo())) {
                                // The target screen reads this extra in iniciaComponentes and
                                // focuses the view with that id.
                                Intent it = new Intent(view.getContext(), type.getFragment());
                                it.putExtra("Component", entry.getComponent());
                                view.getContext().startActivity(it);
                                return;
                            }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reports zero while mLista has not been created.
            return mLista != null ? mLista.size() : 0;
        }
    }


    // ********************************** Void's não utilizados ************************** //
    public void onChange(String propertyName, Object ovalue) {

    }

    public void OnResult(Object oObjeto, Integer iTarget) {

    }

    @Override
    public void onClick(View v) {

    }

}
