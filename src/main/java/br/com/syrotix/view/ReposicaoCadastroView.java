/*
 * An Android screen for creating, editing or viewing a replenishment record and its items, shown
 * as two tabs in a view pager. onCreate restores or creates the record, the current item, the
 * operation and both tab fragments, then verificaParametrosInicializacao loads or initialises the
 * record and enables or disables the screen according to the operation. Items enter through typed
 * entry, the product grid dialog (mIProdutoGradeResult) and barcode capture (onCapture). The save
 * menu validates the record, writes it through ReposicaoDB in a background task, returns the saved
 * ids as result extras and leaves the screen.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.bd.produto.ReposicaoDB;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.movimentacao.ReposicaoCadastroGeralFrag;
import br.com.syrotix.fragment.movimentacao.ReposicaoCadastroItensFrag;
import br.com.syrotix.interfaces.ReposicaoCadastroListener;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;

import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.utils.CustomAsyncTask;

import java.util.ArrayList;

/**
 * Besides being the screen, it is the item factory for the items fragment, the menu click handler,
 * the barcode capture receiver and the product lookup callback for each item it creates.
 */
public class ReposicaoCadastroView extends NavigationDrawerView implements ReposicaoCadastroListener, MenuItem.OnMenuItemClickListener, VendaBarcodeCaptureActivity.OnArrayCaptureListener, ReposicaoItem.onNewProduto {
    /**
     * These keys pair the values stored in onSaveObjects with the values read back in onCreate, so
     * a key added to one must be added to the other.
     */
    private static final String OBJECT_REPOSICAO = "object_reposicao";
    private static final String OBJECT_REPOSICAO_ITEM = "object_reposicao_item";
    private static final String OBJECT_OPERACAO = "object_operacao";
    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITENS = "fragment_itens";

    /**
     * It is taken from the intent's "operacao" ordinal on first creation and from saved state
     * afterwards, and it decides loading, enabling and the back-press confirmation.
     */
    private SubMenuDialog.SubMenuTipo mOperacao;
    private ReposicaoCadastroGeralFrag mGeralFrag;
    private ReposicaoCadastroItensFrag mItensFrag;
    /**
     * It is set only through setEnabled and is read by onCreateOptionsMenu to hide the save menu
     * in read-only mode.
     */
    private boolean mEnabled;
    private Reposicao mReposicao;
    /**
     * This is the item currently being typed; onNovoItemDigitacao replaces it, and the grid result
     * handler also replaces it for each selected row.
     */
    private ReposicaoItem mReposicaoItem;

    private IProdutoGradeResult mIProdutoGradeResult;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation, every field kept across a restart is restored first, so the null checks
        // below only create what was not saved.
        if (hasSavedInstance()) {
            mReposicao = (Reposicao) popObject(OBJECT_REPOSICAO);
            mReposicaoItem = (ReposicaoItem) popObject(OBJECT_REPOSICAO_ITEM);
            mOperacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
            mGeralFrag = (ReposicaoCadastroGeralFrag) popFragment(FRAGMENT_GERAL);
            mItensFrag = (ReposicaoCadastroItensFrag) popFragment(FRAGMENT_ITENS);
        }

        if (mReposicao == null) {
            mReposicao = new Reposicao();
        }

        // Each selected grid row becomes a fresh item with the row's product id and its quantity
        // rounded to an integer, so 2.5 becomes 3. A failing row shows an error, and the loop goes
        // on with the next row.
        this.mIProdutoGradeResult = new IProdutoGradeResult() {
            @Override
            public void addVenda(ArrayList<ProdutoGradeItemParcelable> itens) {
                for (ProdutoGradeItemParcelable item : itens) {
                    mReposicaoItem = onNovoItemDigitacao();
                    try {
                        mReposicaoItem.setProdutoInteger(item.getId());
                        mReposicaoItem.setQuantidade(Math.round(item.getQuantidade().floatValue()));
                        mReposicao.AddItem(mReposicaoItem);
                        mItensFrag.DataBinding();
                        mItensFrag.setVisibleCardViewItens();
                    } catch (Exception e) {
                        MensagemView.show(ReposicaoCadastroView.this, e.getMessage(), MensageTipo.ERRO);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        // The grid-dialog listener is attached to a new item and to one that came back from saved state.
        if (mReposicaoItem == null) {
            mReposicaoItem = new ReposicaoItem();
        }
        mReposicaoItem.setProdutoGradeDialogListener(criaProdutoGradeListener());

        //Operação
        if (mOperacao == null) {
            // The intent carries the enum ordinal; with no extra, the ordinal of VISUALIZAR is
            // used, so the screen opens read-only.
            mOperacao = SubMenuDialog.SubMenuTipo.values()[getIntent().getIntExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())];
        }

        //Fragments
        if (mGeralFrag == null) {
            mGeralFrag = new ReposicaoCadastroGeralFrag();
        }

        if (mItensFrag == null) {
            mItensFrag = new ReposicaoCadastroItensFrag();
        }

        // The adapter hands out the two fragment instances held above rather than creating its
        // own, so restored fragments are the ones shown.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);
        TabLayout tabLayout = findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // This must run after both fragments exist, because setEnabled calls into each of them.
        verificaParametrosInicializacao();
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_REPOSICAO, mReposicao);
        putObject(OBJECT_REPOSICAO_ITEM, mReposicaoItem);
        putObject(OBJECT_OPERACAO, mOperacao);
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITENS, mItensFrag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so read-only screens have no save action.
        if (!mEnabled) {
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_cadastro_salvar) {
            gravarReposicao();
        }
        // Returning false leaves the click unconsumed, so the normal menu handling still runs
        // after the save starts.
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open drawer, or a read-only screen, goes straight to the base back behaviour; while
        // editing or creating, the user must confirm discarding the data before voltar is called.
        if (isDrawerOpen()) {
            super.onBackPressed();
        } else {
            if (mOperacao == SubMenuDialog.SubMenuTipo.VISUALIZAR)
                super.onBackPressed();
            else {
                FuncoesUteis.Confirmacao(R.string.Atencao, R.string.Cancelar_Dados, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        voltar();
                    }
                }, null);
            }
        }
    }

    public void verificaParametrosInicializacao() {
        // The id defaults to 0 when the intent has none; it is only used to load an existing
        // record.
        Integer id = getIntent().getIntExtra("id", 0);
        switch (mOperacao) {
            case EDITAR:
                // Loading and setting the edit status happen only on first creation, because after
                // a restart the record comes back with its unsaved changes from saved state.
                if (!hasSavedInstance()) {
                    carregarPedido(id);
                    this.getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                }
                setEnabled(true);
                break;
            case VISUALIZAR:
                if (!hasSavedInstance()) {
                    carregarPedido(id);
                }
                setEnabled(false);
                break;
            case NOVO:
                try {
                    if (!hasSavedInstance()) {
                        // Novo prepares the empty record created in onCreate. If it throws, the
                        // error is shown and the screen is never enabled.
                        mReposicao.Novo();
                        this.getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                    }
                    setEnabled(true);
                } catch (Exception e) {
                    MensagemView.show(this,
                            FuncoesUteis.formatErro(R.string.Falha_Nova_Entidade, e),
                            MensageTipo.ERRO);
                }
                break;
            // Any operation other than edit, view or new leaves the screen disabled and reports
            // that the operation is not handled.
            default:
                setEnabled(false);
                MensagemView.show(this,
                        R.string.Operacao_Nao_Prevista,
                        MensageTipo.ERRO);
                break;
        }
    }

    /**
     * The flag and both fragments are updated together, so the menu and the tabs always agree on
     * whether editing is allowed.
     */
    private void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mGeralFrag.setEnabled(enabled);
        mItensFrag.setEnabled(enabled);
    }

    private void carregarPedido(Integer id) {
        try {
            // The record is filled in place, so the fragments keep pointing at the same instance.
            // On failure the error is logged and shown, and the screen stays on the empty record.
            ReposicaoDB.getInstance().getReposicao(id, mReposicao);
        } catch (Exception e) {
            Log.e("[PedidoVendaViewOld]", "[CarregaPedido]", e);
            MensagemView.show(this,
                    FuncoesUteis.formatErro(R.string.Falha_Carregar_Dados, e),
                    MensageTipo.ERRO);
        }
    }

    private void gravarReposicao() {
        try {
            //Remove o foco do campo em edição antes de validar
            if (this.getCurrentFocus() != null) {
                this.getCurrentFocus().clearFocus();
            }

            // Validar throws on invalid data; the outer catch shows the message and the background
            // save is never started.
            mReposicao.Validar();

            // Only the database write runs in the background. Success and error are reported
            // through the listener, and a save failure shows its message while the screen stays
            // open.
            CustomAsyncTask.execute(this, R.string.Salvando_Aguarde, new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public void doInBackground() throws Exception {
                    ReposicaoDB.getInstance().Save(mReposicao);
                }

                @Override
                public void onSucesso() {
                    // The extras are cleared first so no value from an earlier result remains; the
                    // caller then receives the company id, the record id and, when it was given
                    // one, the maintenance flag.
                    clearOnResultExtras();
                    getOnResultExtras().putInt("empresa_id", mReposicao.getEmpresaInteger());
                    getOnResultExtras().putInt("id", mReposicao.getId());
                    if (getIntent().hasExtra("manutencao_cadastro"))
                        getOnResultExtras().putBoolean("manutencao_cadastro", true);
                    voltar();
                }

                @Override
                public void onErro(Exception e) {
                    MensagemView.show(ReposicaoCadastroView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
                }

                @Override
                public void onPostExecute() throws Exception {

                }
            });

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
        }
    }

    @Override
    public void onCapture(ArrayList<BarcodeReaderProdutoParcelable> barcodeArrays) {
        try {
            for (int i = 0; i < barcodeArrays.size(); i++) {
                BarcodeReaderProdutoParcelable barcodeArray = barcodeArrays.get(i);
                ReposicaoItem item = new ReposicaoItem();
                if (!barcodeArray.isPedido()) {
                    item.Novo();
                    item.setProdutoInteger(barcodeArray.getIdProduto());
                    item.setQuantidade((int) barcodeArray.getQuantidade());
                    atualizaCodigoCaixa(item);
                    mReposicao.AddItem(item);
                }
            }
            mItensFrag.setVisibleCardViewItens();
        } catch (Exception e) {
            MensagemView.show(ReposicaoCadastroView.this, FuncoesUteis.formatErro(R.string.Nova_Captura_Produto, e), MensageTipo.ERRO);
        }
    }

    /**
     * When the parameter is on and the item's barcode is a box code, the barcode becomes the unit
     * product's code and the quantity is converted by the box factor. MULTIPLICACAO with factor 12
     * turns 2 into 24, and DIVISAO with factor 2 turns 5 into 2.5, which rounds to 3. Any other
     * operation keeps the quantity.
     */
    private void atualizaCodigoCaixa(ReposicaoItem item) throws Exception {
        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
            if (item.getProduto().isCodigoCaixas(item.getProduto().getCodigoBarra())) {
                ProdutoCodigoCaixa produtoCodigoCaixa = item.getProduto().getCodigoCaixa(item.getProduto().getCodigoBarra());
                item.getProduto().setCodigoBarra(produtoCodigoCaixa.getCodigoBarraProduto().getCodigoBarra());

                switch (produtoCodigoCaixa.getOperacao()) {
                    case MULTIPLICACAO:
                        item.setQuantidade(Math.round(item.getQuantidade().intValue() * produtoCodigoCaixa.getFatorConversao().floatValue()));
                        break;
                    case DIVISAO:
                        item.setQuantidade(Math.round(item.getQuantidade().intValue() / produtoCodigoCaixa.getFatorConversao().floatValue()));
                        break;
                }
            }
        }
    }

    public SubMenuDialog.SubMenuTipo getOperacao() {
        return mOperacao;
    }

    public Reposicao getReposicao() {
        return mReposicao;
    }

    public ReposicaoItem getReposicaoItem() {
        return mReposicaoItem;
    }

    @Override
    public ReposicaoItem onNovoItemDigitacao() {
        mReposicaoItem = new ReposicaoItem();
        try {
            mReposicaoItem.Novo();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.Falha_Nova_Entidade, e), MensageTipo.ERRO);
        }
        mReposicaoItem.setOnNewProduto(this);
        mReposicaoItem.setProdutoGradeDialogListener(criaProdutoGradeListener());
        return mReposicaoItem;
    }

    /**
     * The dialog opens for typed-item search with the default price table, and its selections go
     * to mIProdutoGradeResult, which adds them as new items.
     */
    private IProdutoGradeListener criaProdutoGradeListener() {
        return new IProdutoGradeListener() {
            @Override
            public boolean showDialogProdutoGrade(String search) {
                return ProdutoGradeDialog.show(ReposicaoCadastroView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, search,
                        Parametros.getInstace().getTabelaPrecoPadraoInteger(),
                        mIProdutoGradeResult);
            }
        };
    }

    @Override
    public void ReferenciaNaoEncontrada(String referencia, ReposicaoItem item) throws Exception {
        throw new ExceptionRes(R.string.Produto_Nao_Encontrado);
    }

    @Override
    public void NovoProduto(ReposicaoItem item) throws Exception {

    }

    @Override
    public void CodBarrasNaoEncontrado(String codigoBarras, ReposicaoItem item) throws Exception {
        throw new ExceptionRes(R.string.CodigoBarras_Nao_Encontrado);
    }

    /**
     * Position 0 is the general tab and position 1 is the items tab; titles are upper-cased with
     * the application's locale.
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
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.Geral).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // The count must match the cases in getItem and getPageTitle, which return null for
            // any other position.
            return 2;
        }
    }
}
