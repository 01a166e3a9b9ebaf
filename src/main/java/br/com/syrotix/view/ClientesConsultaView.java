package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.viewpager.widget.ViewPager;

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

    private static final String[] FRAGMENTOS = {"fragment_filtros", "fragment_resultado"};
    private static final int[] TITULOS = {R.string.filtros, R.string.resultado};

    private ViewPager mViewPager;
    private ClientesConsultaFiltrosFrag mFiltros;
    private ClientesConsultaResultadoFrag mResultado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_clientes);
        if (hasSavedInstance()) {
            mFiltros = (ClientesConsultaFiltrosFrag) popFragment(FRAGMENTOS[0]);
            mResultado = (ClientesConsultaResultadoFrag) popFragment(FRAGMENTOS[1]);
        }
        if (mFiltros == null) {
            mFiltros = new ClientesConsultaFiltrosFrag();
            mResultado = new ClientesConsultaResultadoFrag();
        }
        mViewPager = criarAbas(TITULOS, mFiltros, mResultado);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENTOS[0], mFiltros);
        putFragment(FRAGMENTOS[1], mResultado);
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
            ClienteConsultaDB consulta = new ClienteConsultaDB();
            mFiltros.filtrar(consulta);
            mResultado.consultar(consulta);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    @Override
    public void onConsultaCompleta() {
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        startActivity(new Intent(this, ClientesCadastroView.class).putExtra("cliente_id_open", (int) id));
    }
}
