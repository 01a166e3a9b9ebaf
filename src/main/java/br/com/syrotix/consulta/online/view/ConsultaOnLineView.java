/*
 * Hosts the online query screens. The base activity only dispatches: it forwards its intent,
 * extras included, to the screen class of the chosen ConsultaOnlineTipo and finishes. Each
 * subclass supplies its filter fragment through criarFiltros and its query through getConsulta;
 * the Consultar button runs that query, and on success mostrarResultado binds the rows to the
 * list, shows or hides the empty notice and shows the total, while an error is shown as a message.
 */
package br.com.syrotix.consulta.online.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import br.com.syrotix.view.NavigationDrawerView;
import futura.android.br.R;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

/**
 * The online queries run on the company's server. Started as itself, it opens the query screen of the type in the
 * extra "consulta_cliente" (each type's filter panel needs its own host); those screens show the filter panel, run
 * the query and list the result with its total. From the client screen, "consulta_tipo" is the client and
 * "consulta_data" the start date.
 */
public class ConsultaOnLineView extends NavigationDrawerView {

    public static final String EXTRA_TIPO = "consulta_cliente";
    public static final String EXTRA_CLIENTE = "consulta_tipo";
    public static final String EXTRA_DATA = "consulta_data";

    /**
     * Both account types open the same screen class, which tells them apart through getTipo.
     */
    public enum ConsultaOnlineTipo {
        CONTAS_PAGAR(ConsultaOnlineContasView.class),
        CONTAS_RECEBER(ConsultaOnlineContasView.class),
        CONTAS_MOV_CAIXA(ConsultaOnlineMovCaixaView.class),
        VENDAS(ConsultaOnlineVendasView.class);

        private final Class<? extends ConsultaOnLineView> mView;

        ConsultaOnlineTipo(Class<? extends ConsultaOnLineView> view) {
            mView = view;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_consulta_online;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the base class dispatches; subclasses go on to build their screen. The return stops
        // before criarFiltros, which the base class doesn't provide.
        if (getClass() == ConsultaOnLineView.class) {
            ConsultaOnlineTipo tipo = getTipo();
            // Copying the intent keeps EXTRA_TIPO and the client and date extras for the target
            // screen.
            startActivity(new Intent(getIntent()).setClass(this, tipo.mView));
            finish();
            return;
        }
        // After a recreation the fragment manager restores the filter fragment itself, so adding
        // it again would put a second one in the frame; commitNow attaches it at once.
        if (!hasSavedInstance()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ConsultaOnline_frmFiltros, criarFiltros()).commitNow();
        }
        findViewById(R.id.ConsultaOnline_btnConsultar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultar();
            }
        });
    }

    public ConsultaOnlineTipo getTipo() {
        ConsultaOnlineTipo tipo = (ConsultaOnlineTipo) getIntent().getSerializableExtra(EXTRA_TIPO);
        // Without the extra, the sales query opens.
        return tipo == null ? ConsultaOnlineTipo.VENDAS : tipo;
    }

    /** The client and start date that the client screen passes. */
    protected Integer getClienteExtra() {
        // The 0 default is never returned, since the extra's presence is checked first; an absent
        // extra gives null.
        return getIntent().hasExtra(EXTRA_CLIENTE) ? getIntent().getIntExtra(EXTRA_CLIENTE, 0) : null;
    }

    protected java.util.Date getDataExtra() {
        // The date travels as epoch milliseconds.
        return getIntent().hasExtra(EXTRA_DATA) ? new java.util.Date(getIntent().getLongExtra(EXTRA_DATA, 0)) : null;
    }

    /**
     * Every screen class must override this and getConsulta.
     */
    protected Fragment criarFiltros() {
        throw new UnsupportedOperationException();
    }

    protected ConsultaOnLineBase getConsulta() {
        throw new UnsupportedOperationException();
    }

    private void consultar() {
        clearFocus();
        final ConsultaOnLineBase consulta = getConsulta();
        consulta.setActivity(this);
        // On success the rows are read as maps from column name to text, the keys that
        // getColunasLista names.
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                mostrarResultado(consulta, consulta.<HashMap<String, String>>getResultado());
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(ConsultaOnLineView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        consulta.consultar();
    }

    private void mostrarResultado(ConsultaOnLineBase consulta, ArrayList<HashMap<String, String>> linhas) {
        // The four text view ids are cut to the column count, so column i fills the i-th text view
        // of the row layout; the three cash movement columns leave the fourth unused.
        String[] colunas = consulta.getColunasLista();
        ((ListView) findViewById(R.id.ConsultaOnline_lsResultado)).setAdapter(new SimpleAdapter(this, linhas,
                R.layout.consulta_online_linha, colunas, java.util.Arrays.copyOf(new int[]{R.id.ConsultaOnlineLinha_tv1,
                R.id.ConsultaOnlineLinha_tv2, R.id.ConsultaOnlineLinha_tv3, R.id.ConsultaOnlineLinha_tv4}, colunas.length)));
        // The empty notice shows only when the query returned no rows.
        findViewById(R.id.ConsultaOnline_tvVazio).setVisibility(linhas.isEmpty() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.ConsultaOnline_tvTotal)).setText(FuncoesUteis.formatDoisPontos(
                R.string.consulta_online_total, GenericUtils.formatarValor(consulta.getTotal(linhas))));
    }
}
