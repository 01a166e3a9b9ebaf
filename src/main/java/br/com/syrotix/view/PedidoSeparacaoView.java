/*
 * Loads one order picking record (separação) by the id passed in the intent, shows it in two tabs
 * (order data and items) and lets the user save or finalize it. The "operacao" extra decides
 * whether the screen is editable, and in view-only mode the action menu and the finalize button
 * are hidden. Saving first asks the server whether the same order still has other started
 * pickings, then saves locally in a background task, and finally sends the changed records to the
 * server. The two fragments survive recreation through onSaveObjects and onCreate, while the
 * picking itself is reloaded from the database every time.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog;
import br.com.syrotix.fragment.movimentacao.PedidoSeparacaoGeralFrag;
import br.com.syrotix.fragment.movimentacao.PedidoSeparacaoItensFrag;
import br.com.syrotix.interfaces.PedidoSeparacaoListener;
import br.com.syrotix.lib.tipo.TiposComum;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.pedido.PedidoSeparacaoDB;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoSeparacao;
import genericFutura.model.pedido.PedidoSeparacaoItem;
import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class PedidoSeparacaoView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, PedidoSeparacaoListener{
    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITEM = "fragment_item";

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private PedidoSeparacao mSeparacao;
    private PedidoSeparacaoGeralFrag mGeralFrag;
    private PedidoSeparacaoItensFrag mItensFrag;
    private PedidoSeparacaoItem mSeparacaoItem;
    private PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo mOperacao;
    /**
     * Editable flag derived from mOperacao; onCreateOptionsMenu reads it, and it is passed to the
     * items fragment.
     */
    private boolean mEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation, the fragments stored by onSaveObjects are reused so the pager does not
        // get fresh, empty instances; the null checks further down only create new ones when
        // nothing was stored.
        if (hasSavedInstance()) {
            mGeralFrag = (PedidoSeparacaoGeralFrag) popFragment(FRAGMENT_GERAL);
            mItensFrag = (PedidoSeparacaoItensFrag) popFragment(FRAGMENT_ITEM);
        }
        FloatingActionButton fab = findViewById(R.id.fab_pedido_separacao);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finalizing: Validar throws when the picking is not ready, and then only the
                // message is shown and nothing is saved. Otherwise the end time is stamped with
                // the current time and the status set to FINALIZADO before salvar(false, true),
                // which also updates the parent order. The finalize menu item follows the same
                // steps.
                try{
                    mSeparacao.Validar();
                    mSeparacao.setDataHoraFim(new Date(System.currentTimeMillis()));
                    mSeparacao.setStatus(TiposComum.PedidoSeparacaoStatus.FINALIZADO);
                    salvar(false, true);
                }catch(Exception e){
                    MensagemView.show(PedidoSeparacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
            }
        });
        Integer id = getIntent().getIntExtra("id", 0);
        // The extra holds the enum's ordinal, so it must be a valid index into values(); when the
        // extra is absent, 0 selects the first constant.
        mOperacao = PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.values()[getIntent().getIntExtra("operacao", 0)];
        // inicia ou edita habilita a tela; visualizar apenas exibe
        switch (mOperacao) {
            case EDITAR:
            case INICIAR:
                mEnabled = true;
                break;
            case VISUALIZAR:
                mEnabled = false;
                fab.setVisibility(View.GONE);
                break;
        }

        // Runs on every creation, restored or not, so mSeparacao always comes from the database
        // and not from saved state.
        carregarPedidoSeparacao(id);

        if(mGeralFrag == null)
            mGeralFrag   = new PedidoSeparacaoGeralFrag();
        if(mItensFrag == null)
            mItensFrag   = new PedidoSeparacaoItensFrag();
        // The items fragment receives the editable flag before it is attached to the pager.
        mItensFrag.setEnabled(mEnabled);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);
        // A limit above the page count keeps both tabs' fragments alive, so switching tabs never
        // destroys the one not shown.
        mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

        // A fresh start opens on the items tab (position 1); a restored instance keeps the pager's
        // own saved position.
        if(!hasSavedInstance())
            mViewPager.setCurrentItem(1);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so in view-only mode neither save nor finalize can be
        // reached from the action bar.
        if(!mEnabled)
            return false;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_separacao, menu);
        //Você precisa usar setOnMenuItemClickListener() para cada item do seu código que será usado.
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        menu.findItem(R.id.menu_cadastro_finalizar).setOnMenuItemClickListener(this);
        return true;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cadastro_salvar: {
                // A plain save keeps the current status and does not touch the parent order.
                salvar(false, false);
                break;
            }
            case R.id.menu_cadastro_finalizar:
                try{
                    mSeparacao.Validar();
                    mSeparacao.setDataHoraFim(new Date(System.currentTimeMillis()));
                    mSeparacao.setStatus(TiposComum.PedidoSeparacaoStatus.FINALIZADO);
                    salvar(false, true);
                }catch(Exception e){
                    MensagemView.show(PedidoSeparacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                }
                break;
        }
        //Para liberar o evento de item é necessário retornar false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first and the screen stays as it is.
        if(isDrawerOpen()) {
            super.onBackPressed();
            return;
        }
        // View-only mode has nothing unsaved, so it leaves at once with RESULT_CANCELED. Other
        // modes ask for confirmation and leave without saving only if the user confirms.
        if(mOperacao == PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
            return;
        }
        FuncoesUteis.Confirmacao(R.string.cancelar_separacao, R.string.cancelar, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        PedidoSeparacaoView.super.onBackPressed();
                    }
                }, null);
    }
    /**
     * Saves mSeparacao in three chained asynchronous steps: a server query, a local background
     * save, then replication of the changed records. Each step starts only from the previous
     * step's success callback. An error in the query or in the local save shows a message and
     * stops there, while replication calls voltar on success and on error alike. pValidar is
     * passed on to PedidoSeparacaoDB.Save, and pFinalizar adds the parent order update and its
     * replication.
     */
    private void salvar(final boolean pValidar, final boolean pFinalizar){
        try {
            final BaseConsultaServidor consulta = new BaseConsultaServidor(
            ) {
                // Finds other pickings of the same order that are still INICIADO, excluding this
                // one. For order 15 and picking 7 it reads "fk_pedido =15 and id <> 7  and
                // status=" followed by INICIADO's ordinal.
                protected String getFiltro(){
                    return "fk_pedido ="+String.valueOf(mSeparacao.getPedidoInteger())+" and id <> "+String.valueOf(mSeparacao.getId())+"  and status="+String.valueOf(TiposComum.PedidoSeparacaoStatus.INICIADO.ordinal());
                }
                protected String getOrdem(){ return null;}
                protected String getSQL(){
                    addCampo("id", ReplicadorBaseCmd.FormatTipo.INTEGER);
                    // Only one matching id is needed, so the result is either empty or holds a
                    // single row.
                    return "select first 1 id from pedido_separacao";
                }
                protected String getGroupBy(){return null;}
                protected String getHaving(){ return null;}
                public void limparFiltro(){ }
            };
            consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    // Taken before the background task starts, so the task can use it to decide
                    // the order status.
                    final ArrayList<HashMap<String, String>> resultado = consulta.getResultado();
                    CustomAsyncTask.execute(PedidoSeparacaoView.this, R.string.salvando_alteracoes, new CustomAsyncTask.CustomAsyncTaskListener() {
                        @Override
                        public void doInBackground() throws Exception {
                            PedidoSeparacaoDB.getInstance().Save(mSeparacao, pValidar);
                            if(pFinalizar) {
                                // When finalizing, the order is read into a new Pedido and saved
                                // again. Its process status becomes FINALIZADO only when the
                                // server query found no other started picking for it.
                                Pedido pedido = new Pedido();
                                PedidoDB.getInstance().getPedido(mSeparacao.getPedidoInteger(), pedido);
                                if(resultado.size() == 0)//significa que não tem mais separacoes abertas
                                    pedido.setProcessoStatusInteger(TiposComum.PedidoSeparacaoStatus.FINALIZADO.ordinal());
                                PedidoDB.getInstance().Save(pedido);
                            }
                        }
                        @Override
                        public void onSucesso() {
                            // After a successful local save, the records to send are gathered: the
                            // pickings, plus the order itself when finalizing. voltar runs whether
                            // sending succeeds or fails, so a send error is shown but does not
                            // keep the user on the screen.
                            PedidoSeparacaoView.this.clearOnResultExtras();
                            ControleReplicacaoEnvioRegistro registro = new ControleReplicacaoEnvioRegistro();
                            registro.BuscaPedidoSeparacao();
                            if(pFinalizar)
                                registro.BuscaPedidos(mSeparacao.getPedidoInteger());
                            registro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                @Override
                                public void OnSucesso() {voltar();}
                                @Override
                                public void OnErro(String mensagem) {
                                    MensagemView.show(PedidoSeparacaoView.this, mensagem, MensagemView.MensageTipo.ERRO);
                                    voltar();
                                }
                            });
                            registro.execute(PedidoSeparacaoView.this);
                        }
                        @Override
                        public void onErro(Exception pException) {
                            // A local save failure leaves the screen open with the message, so the
                            // user can try again.
                            MensagemView.show(PedidoSeparacaoView.this, "Erro: "+ pException.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                        @Override
                        public void onPreExecute() { }
                        @Override
                        public void onPostExecute() throws Exception { }
                    });
                }
                @Override
                public void OnErro(String mensagem) {MensagemView.show(PedidoSeparacaoView.this, "Erro: "+mensagem, MensagemView.MensageTipo.ERRO);}
            });
            // The query gets the activity before consultar starts it.
            consulta.setActivity(this);
            consulta.consultar();
        }catch (Exception e){
            // Catches failures thrown while building or starting the query, not the ones reported
            // later through OnErro.
            MensagemView.show(PedidoSeparacaoView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    protected void onSaveObjects() {
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITEM, mItensFrag);
    }

    /**
     * Page 0 is the order data fragment and page 1 the items fragment. Any other position gets
     * null, and getCount limits the pager to those two.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return mGeralFrag;
                case 1:
                    return mItensFrag;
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
                    // Tab titles are upper-cased with the locale from FuncoesUteis.
                    return getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
            }
            return null;
        }
    }
    /**
     * Fills a new PedidoSeparacao from the database. On failure the error is logged and shown, and
     * mSeparacao stays as the object created here, filled only as far as the load got.
     */
    private void carregarPedidoSeparacao(Integer aId){
        try {
            mSeparacao = new PedidoSeparacao();
            PedidoSeparacaoDB.getInstance().getPedidoSeparacao(aId, mSeparacao);
        }catch (Exception ex) {
            Log.e("[PedidoSeparacaoView]", "[carregarPedidoSeparacao]", ex);
            MensagemView.show(PedidoSeparacaoView.this, FuncoesUteis.formatErro(R.string.erro_ao_carregar_pedido_separacao, ex), MensagemView.MensageTipo.ERRO);
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_separacao;
    }
    /**
     * Returns the same instance that salvar persists, so changes made to it are what gets saved.
     */
    public PedidoSeparacao getPedidoSeparacao() {
        return mSeparacao;
    }
}
