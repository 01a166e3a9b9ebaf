/*
 * Edits one delivery address in a single-tab ViewPager and either keeps the change in memory on a
 * client record or saves it straight to the database for an order. Callers pass the client and the
 * address through the static fields set by Inicializar. The operation and the action type come
 * from intent extras as enum ordinals, or from saved state after recreation. The operation decides
 * whether the save menu appears. Back asks for confirmation, except when only viewing, and runs
 * cancelar to undo in-memory edits.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.fragment.clientes.ClientesCadastroEnderecoEntregaCadastroFrag;
import br.com.syrotix.interfaces.ClientesCadastroEnderecoEntregaListener;

import com.google.android.material.tabs.TabLayout;

import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.CadastroEnderecoDB;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

public class ClientesCadastroEnderecoEntregaView extends NavigationDrawerView implements MenuItem.OnMenuItemClickListener, ClientesCadastroEnderecoEntregaListener {

    /**
     * CADASTRO_CLIENTE keeps edits on the in-memory Cadastro; DIGITACAO_PEDIDO saves to the
     * database and returns the address id to the caller.
     */
    public static enum AcaoTipo {
        CADASTRO_CLIENTE,
        DIGITACAO_PEDIDO
    }

    /**
     * Key under which the saved address id is put on the result intent.
     */
    public static String CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME = "cadastro_endereco_view";

    private ViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Read by onCreateOptionsMenu; false hides the save menu.
     */
    private boolean mEnabled;

    private static final String OBJECT_OPERACAO = "object_operacao";
    private static final String OBJECT_ACAO_TIPO = "object_acao_tipo";
    private static final String FRAGMENT_ENDERECO = "fragment_endereco";

    private SubMenuDialog.SubMenuTipo operacao;
    private AcaoTipo acaoTipo;
    /**
     * Static, so they outlive recreation of this activity. salvar and cancelar use them without
     * null checks, so Inicializar is expected before launch for any operation that saves or
     * cancels.
     */
    private static Cadastro sCadastro;
    private static CadastroEndereco sCadastroEndereco;
    private ClientesCadastroEnderecoEntregaCadastroFrag cadastroEnderecoFrag;

    public static void Inicializar(Cadastro cadastro, CadastroEndereco cadastroEndereco) {
        sCadastro = cadastro;
        sCadastroEndereco = cadastroEndereco;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restored values take precedence; the intent is consulted only for fields still null.
        if (hasSavedInstance()) {
            this.operacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
            this.acaoTipo = (AcaoTipo) popObject(OBJECT_ACAO_TIPO);
            this.cadastroEnderecoFrag = (ClientesCadastroEnderecoEntregaCadastroFrag) popFragment(FRAGMENT_ENDERECO);
        }

        if (this.operacao == null) {
            // The extra holds an ordinal that indexes values(); when the extra is missing, the
            // operation defaults to VISUALIZAR and the action type to CADASTRO_CLIENTE.
            this.operacao = SubMenuDialog.SubMenuTipo.values()[getIntent().getIntExtra("operacao", SubMenuDialog.SubMenuTipo.VISUALIZAR.ordinal())];
        }

        if (this.acaoTipo == null) {
            this.acaoTipo = AcaoTipo.values()[getIntent().getIntExtra("acao_tipo", AcaoTipo.CADASTRO_CLIENTE.ordinal())];
        }

        // Reusing the restored fragment keeps the pager and setEnabled pointing at the same
        // instance.
        if (this.cadastroEnderecoFrag == null) {
            this.cadastroEnderecoFrag = new ClientesCadastroEnderecoEntregaCadastroFrag();
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.ViewPagerPadraoCadastroView_vpPrincipal);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.ViewPagerPadraoCadastroView_tabLayout);
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Sets mEnabled, which the options menu later reads, and the fragment's editable state.
        carregarOperacao();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_ACAO_TIPO, this.acaoTipo);
        putObject(OBJECT_OPERACAO, this.operacao);
        putFragment(FRAGMENT_ENDERECO, this.cadastroEnderecoFrag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu, so there is no save action in VISUALIZAR or an unknown
        // operation.
        if (!mEnabled) {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_cadastro, menu);

        MenuItem menuItem;

        menuItem = menu.findItem(R.id.menu_cadastro_salvar);
        menuItem.setOnMenuItemClickListener(this);

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_cadastro_salvar) {
            salvar();
        }
        // Returning false leaves the click unconsumed, so normal menu handling still runs after
        // the save.
        return false;
    }

    private void salvar() {
        try {
            clearFocus();

            // Address rules for this screen: the CEP is not checked, the description is; these are
            // set before either branch uses the address.
            sCadastroEndereco.setValidarCEP(false);
            sCadastroEndereco.setValidarDescricao(true);

            if (acaoTipo == AcaoTipo.CADASTRO_CLIENTE) {
                // If Validar throws, the catch below shows the message and the activity stays open
                // because voltar is skipped.
                sCadastroEndereco.Validar();

                // When editing, the address is already in the client's list, so only a new address
                // is appended.
                if (operacao == SubMenuDialog.SubMenuTipo.NOVO) {
                    sCadastro.AddEnderecoEntrega(sCadastroEndereco);
                }
            } else {
                // Tem acesso a tela apartir do pedido.
                CadastroEnderecoDB db;
                // In the order path the address is saved at once, so its id is available to put in
                // the result intent.
                db = new CadastroEnderecoDB();
                db.save(sCadastroEndereco);

                getIntent().putExtra(CLIENTE_CADASTRO_ENTREGA_ID_EXTRA_NAME, sCadastroEndereco.getId().intValue());
                setResult(RESULT_OK, getIntent());
            }

            voltar();
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    private void carregarOperacao() {
        switch (operacao) {
            case NOVO:
                try {
                    // A blank delivery address is created only on a first start with nothing
                    // passed in; after recreation the static one is kept with its edits.
                    if (!hasSavedInstance() && sCadastroEndereco == null) {
                        sCadastroEndereco = new CadastroEndereco();
                        sCadastroEndereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
                    }
                    setEnabled(true);
                } catch (Exception e) {
                    MensagemView.show(this, FuncoesUteis.formatDoisPontos(2131821718, e.getMessage()), MensagemView.MensageTipo.ERRO);
                }
                break;
            case EDITAR:
                setEnabled(true);
                break;
            case VISUALIZAR:
                setEnabled(false);
                break;
            default:
                setEnabled(false);
                MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensagemView.MensageTipo.ERRO);
                break;
        }
    }

    private void setEnabled(boolean enabled) {
        mEnabled = enabled;

        // In the order flow the fragment stays editable even when enabled is false, although
        // mEnabled still hides the save menu.
        this.cadastroEnderecoFrag.setEnabled(acaoTipo == AcaoTipo.DIGITACAO_PEDIDO || enabled);
    }

    /* Métodos de acesso de Cadastros */
    public Cadastro getCadastro() {
        return sCadastro;
    }

    public CadastroEndereco getCadastroEndereco() {
        return sCadastroEndereco;
    }

    @Override
    public void onBackPressed() {
        // Viewing changes nothing, so it leaves without a prompt; other operations confirm, run
        // cancelar, then leave.
        if (operacao == SubMenuDialog.SubMenuTipo.VISUALIZAR) {
            super.onBackPressed();
        } else {
            FuncoesUteis.Confirmacao(R.string.Titulo_Confirmacao_Cancelar, R.string.Mensagem_Confirmacao_Cancelar, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelar();
                            ClientesCadastroEnderecoEntregaView.super.onBackPressed();
                        }
                    }, null);
        }
    }

    private void cancelar() {
        try {
            if (acaoTipo == AcaoTipo.CADASTRO_CLIENTE) {
                if (operacao == SubMenuDialog.SubMenuTipo.EDITAR) {
                    // An id of 0 marks an address never stored, so there is nothing in the
                    // database to reload from.
                    if (sCadastroEndereco.getId() != 0) {
                        // Recarregar o Cadastro.
                        sCadastroEndereco.LoadDB(sCadastroEndereco.getId());
                    } else {
                        // Removemos da lista.
                        sCadastro.RemoveEnderecoEntrega(sCadastroEndereco);
                    }
                }
            } else {
                // The order path still reports RESULT_OK with the launching intent when
                // cancelling.
                setResult(RESULT_OK, getIntent());
            }
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.Cancelar, e.getMessage()), MensagemView.MensageTipo.ERRO);
        }
    }

    /* SectionsPagerAdapter */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only position 0 exists, matching getCount of 1; any other position returns null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = cadastroEnderecoFrag;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence charSequence;
            switch (position) {
                case 0:
                    // The tab title is upper-cased with the app's locale from FuncoesUteis.
                    charSequence = getString(R.string.Endereco_Entrega).toUpperCase(FuncoesUteis.getLocale());
                    break;
                default:
                    charSequence = null;
                    break;
            }
            return charSequence;
        }
    }
}
