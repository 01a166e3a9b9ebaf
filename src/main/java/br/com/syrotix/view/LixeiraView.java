/*
 * Activity screen that lists records in a RecyclerView and lets the user mark them, filter them
 * through a dialog, reset the filters and delete the marked ones. All query, filter and selection
 * state lives in a LixeiraControle, which is stored with putObject when the activity saves and
 * taken back with popObject on recreation, so the list survives configuration changes. Each
 * onCreate binds the controller to the current instance as activity and listener before onStart
 * either runs the query (fresh start) or reopens a filter dialog that was open (restore). The
 * marked count decides the owner status and when the navigation menu is rebuilt.
 */
package br.com.syrotix.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.dialog.LixeiraFiltrosDialog;
import br.com.syrotix.fragment.LixeiraConsultaFiltroFrag;
import br.com.syrotix.lixeira.controle.LixeiraControle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;
import genericFutura.utils.CustomAsyncTask;

public class LixeiraView extends NavigationDrawerView implements LixeiraConsultaFiltroFrag.OnConsultaLixeiraFiltroFrag, FiltrosDialog.FiltrosDialogListener, LixeiraControle.Listener {

    /**
     * Key used by both onSaveObjects and onCreate, so the two must stay in step.
     */
    private static final String OBJECT_CONTROLE = "object_controle";

    /**
     * Created once per logical screen and carried across recreation; every other method reads it,
     * so it must be set before iniciaComponentesTelaPrincipal and onStart run.
     */
    protected LixeiraControle mLixeiraControle = null;
    /**
     * Previous result of "any record marked", kept so the navigation menu is rebuilt only when
     * that answer changes.
     */
    private boolean mExisteRegistro;
    /**
     * Current state of the mark-all toggle; each menu press flips it.
     */
    private boolean mMarcadoDesmarcado = false;

    private FloatingActionButton mFloatActDeletar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_lixeira_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String LOG = this.getClass().getSimpleName();

        if(hasSavedInstance()){
            mLixeiraControle = (LixeiraControle) popObject(OBJECT_CONTROLE);
        }

        // Null both on a first start and when nothing was stored, so defaults are applied only
        // then and a restored query keeps its filters.
        if(mLixeiraControle == null) {
            mLixeiraControle = new LixeiraControle();
            mExisteRegistro  = false;
            setConsultaDefault();
            try {
                setFiltrosPadrao();
            } catch (Exception e) {
                Log.e(LOG, "onCreate", e);
                MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        }

        // Runs on both paths so that callbacks from a restored controller reach this new instance
        // rather than the destroyed one.
        mLixeiraControle.setActivity(this);
        mLixeiraControle.setListener(this);

        iniciaComponentesTelaPrincipal();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONTROLE, mLixeiraControle);
        super.onSaveObjects();
    }

    @Override
    protected void onStart() {
        super.onStart();

        String LOG = this.getClass().getSimpleName();

        // On restore, a non-null filter field set means the filter dialog was showing when the
        // activity was saved, because the dialog's dismiss listener clears it.
        if(hasSavedInstance()){
            mLixeiraControle.setConsulta(false);
            if(mLixeiraControle.getFiltroCampos() != null)
                abrirFiltros(false);
        }else {
            try {
                // Fresh start only; after a restore the controller already holds its results, so
                // no query is run here.
                mLixeiraControle.consultar();
            } catch (Exception e) {
                Log.e(LOG, "onStart", e);
                MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    private void abrirFiltros(){
        abrirFiltros(true);
    }

    /**
     * With postar true the show is posted to the filter action view, deferring it until that view
     * has handled its pending work; the restore path shows at once and without animation.
     */
    private void abrirFiltros(boolean postar){
        final LixeiraFiltrosDialog dialog = new LixeiraFiltrosDialog(this, this, mLixeiraControle.getLixeiraConsulta(), findViewById(R.id.action_filtro));
        if(mLixeiraControle.getFiltroCampos() != null)
            dialog.setCampos(mLixeiraControle.getFiltroCampos());
        // Storing the dialog's fields here marks the dialog as open; onDismiss sets them back to
        // null, which is what onStart checks.
        mLixeiraControle.setFiltroCampos(dialog.getCampos());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mLixeiraControle.setFiltroCampos(null);
            }
        });
        if(postar){
            findViewById(R.id.action_filtro).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        }else{
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    public void iniciaComponentesTelaPrincipal() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_view_lista);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mFloatActDeletar = (FloatingActionButton) findViewById(R.id.frag_excluir);
        mFloatActDeletar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                excluir();
            }
        });
    }

    private void setFiltrosPadrao() throws Exception {
        if (Parametros.getInstace().getEmpresaInteger() != null)
            mLixeiraControle.getLixeiraConsulta().setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        mLixeiraControle.getLixeiraConsulta().setStatusEnvio(LixeiraControle.StatusEnvioFiltro.TODOS);
        mLixeiraControle.getLixeiraConsulta().setCadastroInteger(null);
        mLixeiraControle.getLixeiraConsulta().setDataIni(null);
        mLixeiraControle.getLixeiraConsulta().setDataFim(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_consultas, menu);
        return true;
    }

    /**
     * Animação para saida do View.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anima_abrir, R.anim.anim_fechar);
    }

    /**
     * Faz a exclusão dos itens selecionados.
     */
    private void excluir() {
        // With no record marked the button does nothing, so no confirmation appears.
        if (mLixeiraControle.getQuantMarcados() > 0) {

            FuncoesUteis.Confirmacao(R.string.Atencao, R.string.msg_excluir_selecionados, LixeiraView.this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CustomAsyncTask.execute(LixeiraView.this, R.string.ExcluindoRegistros, new CustomAsyncTask.CustomAsyncTaskListener() {

                        @Override
                        public void doInBackground() throws Exception {
                            // The deletion runs off the UI thread under a progress message;
                            // onPostExecute then recomputes the status and reloads the list.
                            mLixeiraControle.excluir();
                        }

                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void onPostExecute() throws Exception {
                            atualizarStatusActivity();
                            mLixeiraControle.consultar();
                        }

                        @Override
                        public void onSucesso() {
                            Toast.makeText(LixeiraView.this, R.string.msg_confir_excluir, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onErro(Exception e) {
                            MensagemView.show(LixeiraView.this, FuncoesUteis.formatErro(R.string.msg_erro_excluir, e), MensagemView.MensageTipo.ERRO);
                        }
                    });
                }
            }, null);
        }
    }

    private void setConsultaDefault() {
        try{
            // Any failure while reading the company is only logged at debug level, so onCreate
            // continues with the company left unset.
            mLixeiraControle.getLixeiraConsulta().setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        }catch(Exception e){
            Log.d("LixeiraView", "setConsultaDefault");
        }
    }

    public void scrollRecyclerView() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_view_lista);
        // Returns quietly if the layout has no list view.
        if (recyclerView == null)
            return;
        // Posting lets the scroll happen after pending layout, for example after the adapter
        // refresh done by limpar.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    public void onConsulta(){
        try {
            mLixeiraControle.consultar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.msg_erro_pesquisa, e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_marcar:
                // The assignment inside the call flips the field before passing it: false becomes
                // true and every record is marked, and the next press passes false and clears
                // them.
                mLixeiraControle.marcarTodos(mMarcadoDesmarcado = !mMarcadoDesmarcado);
                atualizarStatusActivity();
                break;
            case R.id.action_filtro:
                abrirFiltros();
                break;
            case R.id.action_limpar:
                limpar();
                break;
        }

        // Returns true for every item, including ids not handled by the switch.
        return true;
    }

    /**
     * Order matters: filters are reset before the query, the status is recomputed from the new
     * marks, and only then is the list scrolled to the top.
     */
    private void limpar() {
        try {
            setFiltrosPadrao();
            consultar();
            atualizarStatusActivity();
            scrollRecyclerView();
            Toast.makeText(LixeiraView.this, R.string.LimpandoPesquisa, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("[LixeiraView]", "[createItemList]", e);
            MensagemView.show(LixeiraView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Atualiza o status da tela.
     */
    @SuppressLint("RestrictedApi")
    private void atualizarStatusActivity() {
        // For example, 3 marked records give EDICAO and 0 give NORMAL.
        boolean existe = mLixeiraControle.getQuantMarcados() > 0;
        if (existe) {
            getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
        } else {
            getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
        }
        // The menu is rebuilt only on a change, e.g. going from 0 to 2 marked rebuilds it, but
        // going from 2 to 3 does not.
        if (existe != mExisteRegistro)
            atualizarOpcoesNavigationMenu();
        mExisteRegistro = existe;
    }

    @Override
    public void onSetFiltro() {
        // Called when the filter dialog applies new filters; uses consultar so the adapter is
        // refreshed.
        consultar();
    }

    /**
     * Unlike onConsulta, this also notifies the adapter, and it skips that step when no adapter
     * has been attached yet.
     */
    private void consultar() {

        try {
            mLixeiraControle.consultar();
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rlv_view_lista);
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.e("[LixeiraView]", "[createItemList]", e);
            MensagemView.show(LixeiraView.this, FuncoesUteis.formatErro(R.string.msg_erro_consulta, e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onSelectRegistro() {
        atualizarStatusActivity();
    }
}
