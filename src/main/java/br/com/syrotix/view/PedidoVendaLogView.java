/*
 * Shows a sales order's history log and delivery data in two tabs, each fetched from the server.
 * The log fragment triggers onActivityExecutarServidor, which runs the log query. Its success
 * stores the rows, refreshes the log tab and only then starts the delivery query, whose success
 * refreshes the delivery tab. Results and query objects live in a Controle instance that is saved
 * with the fragments in onSaveObjects and restored in createFragments, so a recreated screen still
 * has the fetched rows. The order id comes from the PEDIDO_ID extra.
 */
package br.com.syrotix.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.fragment.consultaservidor.PedidoVendaEntregaFrag;
import br.com.syrotix.fragment.consultaservidor.PedidoVendaLogFrag;
import br.com.syrotix.fragment.movimentacao.interfaces.IPedidoVendaLogs;
import br.com.syrotix.replicador.consulta.PedidoVendaEntregaConsultaServidor;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor;

import com.google.android.material.tabs.TabLayout;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.replicador.core.ReplicadorSincronoRunnable;

import java.util.ArrayList;
import java.util.HashMap;

public class PedidoVendaLogView extends NavigationDrawerView implements IPedidoVendaLogs {

    public static final String PEDIDO_ID = "pedido_id_log";

    public static final String FRAGMENT_ENTREGA = "fragment_entrega";
    public static final String FRAGMENT_LOG = "fragment_log";

    /**
     * Key under which mControle is stored across recreation.
     */
    private static final String CONTROLE_CONSULTA = "controle_consulta";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private PedidoVendaLogFrag mLog;
    private PedidoVendaEntregaFrag mEntrega;
    private Controle mControle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //recupera a consulta e os fragments salvos
        createFragments();
        createViewPager();

    }
    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENT_LOG, mLog);
        putFragment(FRAGMENT_ENTREGA, mEntrega);
        putObject(CONTROLE_CONSULTA, mControle);
    }
    /**
     * Each call builds a new log query and replaces any earlier one in mControle, so
     * getConsultaLog always returns the latest.
     */
    private void executeConsulta(){
        mControle.mConsultaLog = new PedidoVendaLogConsultaServidor();
        mControle.mConsultaLog.setId(getPedidoId());
        mControle.mConsultaLog.setActivity(this);
        mControle.mConsultaLog.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                mControle.setLog(mControle.mConsultaLog.getResultado());
                mLog.atualizarFragment(mControle.getLog());
                executeConsultaEntrega();
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoVendaLogView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        mControle.mConsultaLog.consultar();
    }
    private void executeConsultaEntrega(){
        mControle.mConsultaEntrega = new PedidoVendaEntregaConsultaServidor();
        mControle.mConsultaEntrega.setId(getPedidoId());
        mControle.mConsultaEntrega.setActivity(this);
        mControle.mConsultaEntrega.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // Last step of the chain. The rows are kept in mControle before the fragment is
                // refreshed, so they also survive recreation.
                mControle.setEntrega(mControle.mConsultaEntrega.getResultado());
                mEntrega.atualizarFragment(mControle.getEntrega());
            }

            @Override
            public void OnErro(String mensagem) {
                MensagemView.show(PedidoVendaLogView.this, mensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        mControle.mConsultaEntrega.consultar();
    }

    private void createViewPager() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container_pedido_venda_log);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs_pedido_venda_log);
        tabLayout.setupWithViewPager(mViewPager);
        // Fixed mode gives both tabs equal width instead of a scrolling strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    private void createFragments() {
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(CONTROLE_CONSULTA);
            mEntrega = (PedidoVendaEntregaFrag) popFragment(FRAGMENT_ENTREGA);
            mLog = (PedidoVendaLogFrag) popFragment(FRAGMENT_LOG);
        }
        // Anything not restored is created fresh. Only a new entrega fragment gets the order id,
        // and only a new log fragment gets this activity as listener.
        if(mControle == null)
            mControle = new Controle();
        if (mEntrega == null){
            mEntrega = new PedidoVendaEntregaFrag();
            mEntrega.setPedidoId(getPedidoId());
        }
        if (mLog == null){
            mLog = new PedidoVendaLogFrag();
            mLog.setPedidoVendaListener(this);
        }

    }
    /**
     * Returns null when the extra is missing, so callers must allow for a missing id; when
     * present, the extra is read as an int.
     */
    public Integer getPedidoId() {
        if (!getIntent().hasExtra(PEDIDO_ID))
            return null;
        return getIntent().getExtras().getInt(PEDIDO_ID);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_venda_log;
    }

    @Override
    public void onActivityExecutarServidor() {
        executeConsulta();
    }

    @Override
    public void saveLog(ArrayList<HashMap<String, String>> pLog) {
        mControle.setLog(pLog);
    }

    @Override
    public void saveEntrega(ArrayList<HashMap<String, String>> pEntrega) {
        mControle.setEntrega(pEntrega);
    }

    @Override
    public ArrayList<HashMap<String, String>> getLog() {
        return mControle.getLog();
    }

    @Override
    public ArrayList<HashMap<String, String>> getEntrega() {
        return mControle.getEntrega();
    }

    @Override
    public PedidoVendaLogConsultaServidor getConsultaLog() {
        return mControle.mConsultaLog;
    }

    @Override
    public PedidoVendaEntregaConsultaServidor getConsultaEntrega() {
        return mControle.mConsultaEntrega;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mLog;
                case 1:
                    return mEntrega;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.LogPedido).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.EntregaPedido).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }
    }

    /**
     * Holds the two result lists and their query objects in one object, so a single putObject
     * keeps them all across recreation.
     */
    public class Controle{
        ArrayList<HashMap<String, String>> mLog;
        public PedidoVendaLogConsultaServidor mConsultaLog;
        ArrayList<HashMap<String, String>> mEntrega;
        public PedidoVendaEntregaConsultaServidor mConsultaEntrega;

        public ArrayList<HashMap<String, String>> getLog() {
            return mLog;
        }

        public void setLog(ArrayList<HashMap<String, String>> pLog) {
            mLog = pLog;
        }

        public ArrayList<HashMap<String, String>> getEntrega() {
            return mEntrega;
        }

        public void setEntrega(ArrayList<HashMap<String, String>> pEntrega) {
            mEntrega = pEntrega;
        }
    }
}
