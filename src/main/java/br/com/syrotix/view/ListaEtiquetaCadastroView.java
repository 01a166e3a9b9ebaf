/*
 * Drives the create, view and edit screen for a product list (label, stock-count or shopping type)
 * as an activity with two tabs, a general-data fragment and an items fragment. onCreate restores
 * the list, current item, operation, fragments and enable flag from saved objects, or builds new
 * ones and reads the operation and id from the starting intent. Items arrive three ways: the grade
 * dialog result, typed entry through onNovoItemDigitacao, and batches from the barcode camera in
 * onCapture, which merges repeated products. The save menu validates the list, writes it through
 * ProdutoListaDB on a background task and returns the new id to the caller.
 */
package br.com.syrotix.view;

import android.app.Activity;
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
import br.com.syrotix.bd.produto.ProdutoListaDB;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.produtolista.ProdutoListaCadastroGeralFrag;
import br.com.syrotix.fragment.produtolista.ProdutoListaCadastroItensFrag;
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;

import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.utils.CustomAsyncTask;

import java.util.ArrayList;

/**
 * The fields below are the screen state; onSaveObjects stores each of them under the matching key
 * constant and onCreate reads them back, so a new field that must survive recreation needs a key
 * in both places.
 */
public class ListaEtiquetaCadastroView extends NavigationDrawerView implements ListaEtiquetaCadastroListener, MenuItem.OnMenuItemClickListener, VendaBarcodeCaptureActivity.OnArrayCaptureListener, ProdutoListaItem.onNewProduto {
    private static final String OBJECT_LISTA = "object_lista";
    private static final String OBJECT_LISTA_ITEM = "object_lista_item";
    private static final String OBJECT_OPERACAO = "object_operacao";
    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITENS = "fragment_itens";
    private static final String ENABLED_CONTROL = "enabled_control";
    private boolean mEnabled;
    private ProdutoLista mLista;
    private ProdutoListaItem mListaItem;
    private SubMenuTipo mOperacao;
    private ProdutoListaCadastroGeralFrag mGeralFrag;
    private ProdutoListaCadastroItensFrag mItensFrag;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Controle mControle;
    private IProdutoGradeResult mIProdutoGradeResult;

    /**
     * Holds the fragment enable flag as an object so it can be saved and restored with the other
     * objects; getEnabledFrag and setEnabledFrag read and write it.
     */
    public class Controle {
        public boolean mEnabled;
    }

    /**
     * Serves the two fragment instances held by the activity instead of creating new ones, so the
     * pager always shows the same objects that the activity enables, refreshes and saves.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the general tab and 1 the items tab; any other position has no page,
            // which getCount keeps from being asked.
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
                    // Titles are upper-cased with the app's locale from FuncoesUteis rather than
                    // the device default.
                    return getString(R.string.Geral).toUpperCase(FuncoesUteis.getLocale());
                case 1:
                    return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());

            }
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* ADICIONA OS OBJETOS PROVENIENTES DA MEMORIA */
        if (hasSavedInstance()) {
            mLista = (ProdutoLista) popObject(OBJECT_LISTA);
            mListaItem = (ProdutoListaItem) popObject(OBJECT_LISTA_ITEM);
            mOperacao = (SubMenuTipo) popObject(OBJECT_OPERACAO);
            mGeralFrag = (ProdutoListaCadastroGeralFrag) popFragment(FRAGMENT_GERAL);
            mItensFrag = (ProdutoListaCadastroItensFrag) popFragment(FRAGMENT_ITENS);
            mControle = (Controle) popObject(ENABLED_CONTROL);
        }

        // Receives the products picked in the grade dialog: each one becomes a new typed-entry
        // item with its id and quantity, is added to the list and refreshes the items tab. The try
        // is inside the loop, so one failing product shows an error and the rest are still added.
        mIProdutoGradeResult = new IProdutoGradeResult() {
            @Override
            public void addVenda(ArrayList<ProdutoGradeItemParcelable> itens) {
                for (ProdutoGradeItemParcelable item : itens) {
                    mListaItem = onNovoItemDigitacao();
                    try {
                        mListaItem.setProdutoInteger(item.getId());
                        mListaItem.setQuantidade(item.getQuantidade());
                        mLista.AddItem(mListaItem);
                        mItensFrag.atualizarDataBindingProduto();
                        mItensFrag.setVisibleCardViewItens();
                    } catch (Exception e) {
                        MensagemView.show(ListaEtiquetaCadastroView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        };

        if (mControle == null)
            mControle = new Controle();

        if (mLista == null)
            mLista = new ProdutoLista();

        // A fresh item gets callbacks that hand back this activity and the current list; reading
        // mLista at call time keeps the callback pointed at whatever list the field holds later.
        if (mListaItem == null) {
            mListaItem = new ProdutoListaItem();
            mListaItem.setActivity(new ProdutoListaItem.IActivityListener() {
                @Override
                public Activity ongetActivity() {
                    return ListaEtiquetaCadastroView.this;
                }
            });
            mListaItem.setProdutoLista(new ProdutoListaItem.IProdutoListaListener() {
                @Override
                public ProdutoLista ongetProdutoLista() {
                    return mLista;
                }
            });
        }
        // Set on restored items too, since the listener closes over this activity instance and the
        // grade result of the new one.
        mListaItem.setProdutoGradeDialogListener(criaProdutoGradeListener());

        if (mOperacao == null)
            mOperacao = SubMenuTipo.values()[getStartingIntent().getIntExtra("operacao", SubMenuTipo.VISUALIZAR.ordinal())];

        if (mGeralFrag == null)
            mGeralFrag = new ProdutoListaCadastroGeralFrag();

        if (mItensFrag == null)
            mItensFrag = new ProdutoListaCadastroItensFrag();

        iniciacomponents();

        /* DEFINE OS PARAMETROS DA ACTIVITY CASO NAO EXISTAM OS OBJETOS NA MEMORIA */
        if (!hasSavedInstance()) {
            setProdutoListaTipo();
            VerificaParametrosInicializacao();
        }

        // Applied last, so the general fragment ends up with the saved Controle flag even after
        // VerificaParametrosInicializacao enabled it by operation.
        mGeralFrag.setEnabled(mControle.mEnabled);
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_LISTA, mLista);
        putObject(OBJECT_LISTA_ITEM, mListaItem);
        putObject(OBJECT_OPERACAO, mOperacao);
        putFragment(FRAGMENT_GERAL, mGeralFrag);
        putFragment(FRAGMENT_ITENS, mItensFrag);
        putObject(ENABLED_CONTROL, mControle);
    }

    private void iniciacomponents() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);
        TabLayout tabLayout = ((TabLayout) findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout));
        // The tabs are bound to the pager before the adapter is set on it.
        tabLayout.setupWithViewPager(mViewPager);
        ((TabLayout) findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout)).setTabMode(TabLayout.MODE_FIXED);
        mViewPager.setAdapter(mSectionsPagerAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu, and so the save action, hidden while the screen
        // is read-only.
        if (!mEnabled)
            return false;

        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_cadastro_salvar)
            gravarProdutoLista();

        // Returns false, so the click is reported as not consumed after the save runs.
        return false;
    }

    /**
     * Chooses load, create or edit from mOperacao and sets the fragments' enabled state to match:
     * VISUALIZAR loads the list read-only, NOVO starts a new list in edit status, EDITAR loads it
     * in edit status. The id extra defaults to 0 when absent.
     */
    public void VerificaParametrosInicializacao() {
        Integer id = getStartingIntent().getIntExtra("id", 0);
        switch (mOperacao) {
            case VISUALIZAR:
                if (!hasSavedInstance())
                    CarregaProdutoLista(id);

                setEnabled(false);
                break;
            case NOVO:
                try {
                    if (!hasSavedInstance()) {
                        mLista.Novo();
                        getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                        mLista.setTipo(getTipo());
                    }
                    setEnabled(true);
                } catch (Exception e) {
                    // The error text is a fixed string resource joined to the exception message.
                    MensagemView.show(this, FuncoesUteis.formatDoisPontos(2131821718, e.getMessage()), MensagemView.MensageTipo.ERRO);
                }
                break;
            case EDITAR:
                if (!hasSavedInstance()) {
                    CarregaProdutoLista(id);
                    getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
                }
                setEnabled(true);
                break;
            default:
                setEnabled(false);
                MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
                break;
        }
    }

    /**
     * Keeps the menu flag and both fragments in step; the menu reads mEnabled when it is built.
     */
    private void setEnabled(boolean enabled) {
        mEnabled = enabled;
        mGeralFrag.setEnabled(mEnabled);
        mItensFrag.setEnabled(mEnabled);
    }

    public boolean getEnabledFrag() {
        return mControle.mEnabled;
    }

    public void setEnabledFrag(boolean enabled) {
        mControle.mEnabled = enabled;
    }

    /**
     * Recomputes the flag from the operation instead of returning the stored value: true only for
     * NOVO and EDITAR.
     */
    public boolean getEnabled() {
        mEnabled = mOperacao == SubMenuTipo.NOVO || mOperacao == SubMenuTipo.EDITAR;
        return mEnabled;
    }

    private void CarregaProdutoLista(Integer id) {
        try {
            // Fills the existing mLista in place rather than replacing it, so callbacks holding
            // the field still see the loaded data; a failure is logged and shown, leaving the list
            // as it was.
            ProdutoListaDB.getInstance().getProdutoLista(id, mLista);
        } catch (Exception e) {
            Log.e("ProdutoListaView", "CarregaProdutoLista", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_Carregar_Lista, e), MensagemView.MensageTipo.ERRO);
        }
    }

    public ProdutoLista.ProdutoListaTipo getTipo() {
        return null;
    }

    private void setProdutoListaTipo() {
        // Reads the operation ordinal again from the extras, without a default, to decide whether
        // the type defaults apply.
        SubMenuTipo operacao = SubMenuTipo.values()[getStartingIntent().getExtras().getInt("operacao")];
        ProdutoLista.ProdutoListaTipo tipo = getTipo();
        setTitle(tipo.toString());

        // Defaults are only filled for NOVO; viewing or editing keeps the loaded values.
        switch (tipo) {
            case ETIQUETA:
                if (operacao == SubMenuTipo.NOVO)
                    setDefaultEtiqueta();
                break;
            case BALANCO:
                if (operacao == SubMenuTipo.NOVO)
                    setDefaultBalanco();
                break;
            case LISTACOMPRAMOBILE:
                if (operacao == SubMenuTipo.NOVO)
                    setDefaultCompraInteligente();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (isDrawerOpen())
            super.onBackPressed();
        else {
            // Viewing can leave at once with a cancelled result; other operations ask for
            // confirmation because unsaved changes would be lost, and choosing to stay does
            // nothing.
            if (mOperacao == SubMenuTipo.VISUALIZAR) {
                setResult(RESULT_CANCELED);
                super.onBackPressed();
            } else {
                FuncoesUteis.Confirmacao(R.string.Confirmacao_Nao_Salvo, R.string.Deseja_Sair, this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                setResult(RESULT_CANCELED);
                                voltar();
                            }
                        },
                        null);
            }
        }
    }

    private void setDefaultEtiqueta() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.ETIQUETA);
    }

    private void setDefaultBalanco() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.BALANCO);
        mLista.setDescricao("EXEMPLO APP - " + getString(R.string.Balanco));
    }

    private void setDefaultCompraInteligente() {
        mLista.setTipo(ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE);
        mLista.setDescricao("EXEMPLO APP - " + getString(R.string.Compra_Inteligente));
    }

    public ProdutoLista getProdutoLista() {
        return mLista;
    }

    public ProdutoListaItem getProdutoListaItem() {
        return mListaItem;
    }

    public SubMenuTipo getOperacao() {
        return mOperacao;
    }

    /**
     * Replaces the current item with a new one ready for typing, linked back to this activity for
     * product-not-found callbacks and the grade dialog. If Novo fails the error is shown but the
     * item is still returned and used.
     */
    public ProdutoListaItem onNovoItemDigitacao() {
        mListaItem = new ProdutoListaItem();
        try {
            mListaItem.Novo();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(2131821718, e), MensagemView.MensageTipo.ERRO);
        }
        mListaItem.setOnNewProduto(this);
        mListaItem.setProdutoGradeDialogListener(criaProdutoGradeListener());
        return mListaItem;
    }

    private IProdutoGradeListener criaProdutoGradeListener() {
        return new IProdutoGradeListener() {
            @Override
            public boolean showDialogProdutoGrade(String pesquisar) {
                return ProdutoGradeDialog.show(ListaEtiquetaCadastroView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, pesquisar, mLista.getTabelaPrecoInteger(), mIProdutoGradeResult);
            }
        };
    }

    public void gravarProdutoLista() {
        try {
            // Clearing focus first lets any focus-loss handling in the open field run before
            // Validar reads the list.
            if (getCurrentFocus() != null)
                getCurrentFocus().clearFocus();

            // A validation failure throws here, skipping the save and reaching the outer catch,
            // which shows the message.
            mLista.Validar();

            CustomAsyncTask.execute(ListaEtiquetaCadastroView.this, R.string.Salvando_Lista,
                    new CustomAsyncTask.CustomAsyncTaskListener() {
                        @Override
                        public void onPreExecute() {

                        }

                        @Override
                        public void doInBackground() throws Exception {
                            ProdutoListaDB.getInstance().Save(mLista);
                        }

                        @Override
                        public void onPostExecute() throws Exception {

                        }

                        // On success the result extras carry only the saved id, plus the
                        // maintenance flag when the caller passed it, before the screen closes.
                        @Override
                        public void onSucesso() {
                            clearOnResultExtras();
                            getOnResultExtras().putInt("id", mLista.getId());

                            if (getStartingIntent().hasExtra("manutencao_cadastro"))
                                getOnResultExtras().putBoolean("manutencao_cadastro", true);

                            voltar();
                        }

                        @Override
                        public void onErro(Exception e) {
                            MensagemView.show(ListaEtiquetaCadastroView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
                        }
                    });
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void onCapture(ArrayList<BarcodeReaderProdutoParcelable> produtos) {
        ProdutoListaItem item;
        BarcodeReaderProdutoParcelable produto;
        int i;
        try {
            for (i = 0; i < produtos.size(); i++) {
                produto = produtos.get(i);
                item = new ProdutoListaItem();

                if (!produto.isPedido()) {
                    item.Novo();
                    item.setProdutoInteger(produto.getIdProduto());
                    item.getProduto().setCodigoBarra(produto.getCodBarra());
                    item.setQuantidade(produto.getQuantidade());

                    // Box conversion runs before the duplicate check, so merged quantities are
                    // already in units.
                    atualizaCodigoCaixa(item);

                    ProdutoListaItem itemExistente = existeItem(item);
                    if (itemExistente != null) {
                        itemExistente.setQuantidade(itemExistente.getQuantidade() + item.getQuantidade());
                        // Called after changing an existing item's quantity in place, where
                        // AddItem is not used.
                        mLista.setListItens();
                    } else {
                        mLista.AddItem(item);
                    }
                }
            }
            mItensFrag.setVisibleCardViewItens();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.Adicionar_Varios, e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Finds the first list item with the same product id, by equals on the boxed value; returns
     * null when none matches or the list is empty.
     */
    private ProdutoListaItem existeItem(ProdutoListaItem item) {
        ArrayList<ProdutoListaItem> itens;

        itens = mLista.getProdutoListaItens();
        ProdutoListaItem produtoExistente;

        for (int i = 0; i < itens.size(); i++) {
            produtoExistente = itens.get(i);
            if (produtoExistente.getProdutoInteger().equals(item.getProdutoInteger()))
                return produtoExistente;
        }

        return null;
    }

    /**
     * When box codes are enabled and the scanned barcode is a box code, swaps in the product's own
     * barcode and converts the quantity by the box factor: with factor 12, multiplication turns 2
     * into 24 and division turns 24 into 2. Other operations leave the quantity unchanged.
     */
    private void atualizaCodigoCaixa(ProdutoListaItem item) throws Exception {
        ProdutoCodigoCaixa codCaixa;

        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa() && item.getProduto().isCodigoCaixas(item.getProduto().getCodigoBarra())) {
            codCaixa = item.getProduto().getCodigoCaixa(item.getProduto().getCodigoBarra());
            item.getProduto().setCodigoBarra(codCaixa.getCodigoBarraProduto().getCodigoBarra());

            switch (codCaixa.getOperacao()) {
                case MULTIPLICACAO:
                    item.setQuantidade(item.getQuantidade() * codCaixa.getFatorConversao());
                    break;
                case DIVISAO:
                    item.setQuantidade(item.getQuantidade() / codCaixa.getFatorConversao());
                    break;
            }
        }
    }

    @Override
    public void ReferenciaNaoEncontrada(String referencia, ProdutoListaItem listaItem) throws Exception {
        throw new ExceptionRes(R.string.Referencia_Nao_Encontrado);
    }

    @Override
    public void CodBarrasNaoEncontrado(String codBarras, ProdutoListaItem listaItem) throws Exception {
        throw new ExceptionRes(R.string.CodBarras_Nao_Encontrado);
    }

    @Override
    public void NovoProduto(ProdutoListaItem listaItem) throws Exception {

    }
}
