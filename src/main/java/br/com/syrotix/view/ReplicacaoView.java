/*
 * Screen for data replication with two panels: records awaiting send and records to receive. It
 * works with either tabbed pages or two fixed frames, depending on whether the layout has the
 * pager container. Three buttons refresh both panels, wipe local data and restart the app after
 * confirmation, or send all pending records. A send runs through ControleReplicacaoEnvioRegistro,
 * and its completion callback refreshes the panels. As a Runnable, the activity can refresh itself
 * repeatedly through its own Handler.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.fragment.replicacao.ReplicacaoOutrasAguardandoEnvioInfoFrag;
import br.com.syrotix.fragment.replicacao.ReplicacaoReceberFrag;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import com.google.android.material.tabs.TabLayout;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import java.util.ArrayList;

/**
 * Classe que implementa visualização de replicação de dados.
 */
public class ReplicacaoView extends NavigationDrawerView implements View.OnClickListener, Runnable {

    private static final String FRAGMENT_OUTRAS_INFO_NOTIFICACAO = "fragment_outras_info_notificacao";
    private static final String FRAGMENT_OUTRAS_INFO = "fragment_outras_info";
    private static final String FRAGMENT_RECEBER = "fragment_receber";
    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds the
     * activity. Runnables posted by atualizarDados run back on that thread.
     */
    private Handler HandlerInterface;
    private ReplicacaoOutrasAguardandoEnvioInfoFrag aguardandoEnvioOutrasInfo;
    private ReplicacaoReceberFrag receberFrag;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private SectionsPagerAdapter notificacaoOutrasInfomSectionsPagerAdapter;
    private ViewPager mViewPager;

    public ReplicacaoView()
    {
        this.HandlerInterface = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Fragments must exist before IniciaComponents and before the pager adapter is built,
        // because the adapter constructor copies these two fields.
        IniciaFragments();
        IniciaComponents();
    }

    private void IniciaFragments()
    {
        // The pager container exists only in the tabbed layout. Otherwise both fragments are
        // already declared in frames and are only looked up.
        if(findViewById(R.id.replicadados_container) != null) {

            // Fragments are restored under the same keys onSaveObjects stores them with. Whatever
            // is still null afterwards is created fresh below.
            if(hasSavedInstance()) {
                aguardandoEnvioOutrasInfo = (ReplicacaoOutrasAguardandoEnvioInfoFrag) popFragment(FRAGMENT_OUTRAS_INFO);
                receberFrag               = (ReplicacaoReceberFrag) popFragment(FRAGMENT_RECEBER);
            }

            if (aguardandoEnvioOutrasInfo == null)
                aguardandoEnvioOutrasInfo = new ReplicacaoOutrasAguardandoEnvioInfoFrag();

            if (receberFrag == null)
                receberFrag = new ReplicacaoReceberFrag();

            // Create the adapter that will return a fragment for each
            // section of the activity.
            mSectionsPagerAdapter = new SectionsPagerAdapter(this.getSupportFragmentManager());
            // Set up the ViewPager with the sections adapter.
            mViewPager = (ViewPager) findViewById(R.id.replicadados_container);
            ((TabLayout) findViewById(R.id.replicadados_tabs)).setupWithViewPager(mViewPager);
            ((TabLayout) findViewById(R.id.replicadados_tabs)).setTabMode(TabLayout.MODE_FIXED);
            mViewPager.setAdapter(mSectionsPagerAdapter);

        }else{

            FragmentManager fm = this.getSupportFragmentManager();
            aguardandoEnvioOutrasInfo = (ReplicacaoOutrasAguardandoEnvioInfoFrag) fm.findFragmentById(R.id.frame_outras_informacoes);
            receberFrag = (ReplicacaoReceberFrag) fm.findFragmentById(R.id.frame_pedidos_receber);
        }
    }

    /**
     * Saves the fragments only in the tabbed layout, which mirrors where IniciaFragments restores
     * them. It runs before the base class saves its own objects.
     */
    @Override
    protected void onSaveObjects() {

        if(findViewById(R.id.replicadados_container) != null) {

            putFragment(FRAGMENT_OUTRAS_INFO, aguardandoEnvioOutrasInfo);
            putFragment(FRAGMENT_RECEBER, receberFrag);
        }

        super.onSaveObjects();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    public void IniciaComponents()
    {
        findViewById(R.id.fab_replicacao_zerar).setOnClickListener(this);
        findViewById(R.id.fab_replicacao_atualizar).setOnClickListener(this);
        findViewById(R.id.fab_replicacao_enviar).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_replicacao;
    }

    /**
     * Returns true without adding any items, so this screen adds no options of its own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);

    }

    /**
     * The three checks are independent. Wiping data goes through a confirmation dialog, and the
     * null negative listener means cancelling does nothing.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.fab_replicacao_atualizar)
            atualizarDados(false);

        if(view.getId() == R.id.fab_replicacao_zerar )
            FuncoesUteis.Confirmacao(R.string.Atencao, R.string.msgDeseja, this, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    zerarDados();
                }

            }, null);

        if(view.getId() == R.id.fab_replicacao_enviar)
            sendAll();
    }

    /**
     * A new controller is made for each send, and its registro lists are cleared before the
     * pending search. Only when BuscaRegistroPendente finds something are the callback set and
     * execute run; otherwise a warning is shown.
     */
    private void sendAll()
    {
        ControleReplicacaoEnvioRegistro controleReplicacaoEnvioRegistro;

        controleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        controleReplicacaoEnvioRegistro.clearRegistros();
        controleReplicacaoEnvioRegistro.clearRegistrosRecalculo();

        if (controleReplicacaoEnvioRegistro.BuscaRegistroPendente())
        {
            controleReplicacaoEnvioRegistro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

                @Override
                public void OnSucesso() {

                    try
                    {
                        // After a successful send both panels are refreshed once, with no refresh
                        // scheduled. An exception from the refresh or the message is shown as an
                        // error instead.
                        atualizarDados(false);
                        MensagemView.show(ReplicacaoView.this, R.string.Msg_ProcessadoComSucesso, MensagemView.MensageTipo.AVISO);

                    } catch (Exception e) {

                        MensagemView.show(ReplicacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                    }

                }

                @Override
                public void OnErro(String cause) {

                    // The cause string is not shown; the user always sees the fixed
                    // pending-records message.
                    MensagemView.show(ReplicacaoView.this, R.string.MsgRegistrosPendentesEnvio, MensagemView.MensageTipo.ERRO);

                }
            });

            controleReplicacaoEnvioRegistro.execute(this);

        } else {

            MensagemView.show(this, R.string.FaltamRegistroOuRegistrosExcluidos, MensagemView.MensageTipo.AVISO);
        }
    }

    /**
     * Each run refreshes the panels and schedules the next run, so once started it repeats every
     * 15 seconds.
     */
    @Override
    public void run() {

        atualizarDados(true);
    }

    private void zerarDados()
    {
        try {

            // The app is restarted only if clearing the data did not throw. Any failure is shown
            // as an error message and the screen stays as it was.
            FuncoesUteis.limparDadosApp();
            FuncoesUteis.reiniciarApp(this);

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Either fragment may be null, so each is checked before it is refreshed. When agendar is
     * true, 15 * 1000 = 15000 ms later run() is posted again.
     */
    private void atualizarDados(boolean agendar)
    {
        if(receberFrag != null)
            receberFrag.atualizarDados();

        if(aguardandoEnvioOutrasInfo != null)
            aguardandoEnvioOutrasInfo.atualizarDados();

        if(agendar)
            HandlerInterface.postDelayed(this, 15 * 1000);
    }

    /**
     * Pages are fixed at two in this order: index 0 is awaiting send and index 1 is receive.
     * Titles are upper-cased with the app's locale from FuncoesUteis.getLocale().
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private final ArrayList<FragmentItem> mFragments = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            mFragments.add(new FragmentItem(aguardandoEnvioOutrasInfo, getString(R.string.AguardandoEnvio).toUpperCase(FuncoesUteis.getLocale())));
            mFragments.add(new FragmentItem(receberFrag, getString(R.string.Receb).toUpperCase(FuncoesUteis.getLocale())));
        }

        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position).getFragment();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return mFragments.get(position).getTitle();
        }

    }

    /**
     * Pairs a fragment with its tab title, for the pager adapter's lists.
     */
    private class FragmentItem {

        private final Fragment mFragment;
        private final String mTitle;

        public FragmentItem(Fragment fragment, String title) {
            mFragment = fragment;
            mTitle = title;
        }

        public Fragment getFragment() {
            return mFragment;
        }

        public String getTitle() {
            return mTitle;
        }
    }
}
