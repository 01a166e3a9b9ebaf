/*
 * Client search screen with two tabs: filters and results. The search menu item builds a
 * ClienteConsultaDB, lets the filters fragment fill it, and passes it to the results fragment. The
 * results tab is shown once onConsultaCompleta is called. Picking a result opens
 * ClientesCadastroView with that row's id.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.clientes.ClientesConsultaFiltrosFrag;
import br.com.syrotix.fragment.clientes.ClientesConsultaResultadoFrag;
import br.com.syrotix.interfaces.ClientesConsultaListener;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.cadastro.ClienteConsultaDB;

/** Client search: the filters tab, the "search" menu, the results tab; a result opens the client screen. */
public class ClientesConsultaView extends NavigationDrawerView implements ClientesConsultaListener,
        MenuItem.OnMenuItemClickListener {

    /**
     * Tab titles in order; index 0 is the filters tab and index 1 the results tab.
     */
    private static final int[] TITULOS = {R.string.filtros, R.string.resultado};

    private ClientesConsultaFiltrosFrag mFiltros;
    private ClientesConsultaResultadoFrag mResultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_clientes);
        Fragment[] abas = montarAbas(new Fragment[]{new ClientesConsultaFiltrosFrag(), new ClientesConsultaResultadoFrag()}, TITULOS);
        mFiltros = (ClientesConsultaFiltrosFrag) abas[0];
        mResultado = (ClientesConsultaResultadoFrag) abas[1];
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clientes_consulta, menu);
        menu.findItem(R.id.menu_clientes_consulta_consultar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        clearFocus();
        try {
            // Each search starts from a new query object, so filters from an earlier search do not
            // carry over.
            ClienteConsultaDB consulta = new ClienteConsultaDB();
            mFiltros.filtrar(consulta);
            mResultado.consultar(consulta);
        } catch (Exception e) {
            // Failures from filtering or from the query are shown as an error, and the current tab
            // stays.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    @Override
    public void onConsultaCompleta() {
        // Index 1 is the results tab, matching the order of TITULOS.
        mostrarAba(1);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The row id is narrowed to int for the extra that ClientesCadastroView reads; with no id
        // there, that screen treats the client as new.
        startActivity(new Intent(this, ClientesCadastroView.class).putExtra("cliente_id_open", (int) id));
    }
}
