/*
 * Client record screen whose three tab fragments read and edit one shared Cadastro through
 * onGetCadastro and onGetCadastroDB. mOperacao sets the mode. VISUALIZAR disables the tabs and
 * hides the save menu, while NOVO and EDITAR enable both. The record and the mode survive
 * re-creation through putObject and popObject; otherwise the record is loaded from the intent's
 * id.
 */
package br.com.syrotix.view;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.clientes.ClientesCadastroGeralFrag;
import br.com.syrotix.fragment.clientes.ClientesCadastroOutrasInfoFrag;
import br.com.syrotix.fragment.clientes.ClientesCadastroResumoFrag;
import br.com.syrotix.interfaces.ClientesCadastroListener;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.model.geral.Cadastro;

/**
 * The client screen: summary, main data and commercial data tabs. Opens the client of the int extra
 * "cliente_id_open" for viewing, or a new client for editing when there is none. Editing ends with the save menu
 * (the record is validated, written and recorded for sending) or with Back after confirmation.
 */
public class ClientesCadastroView extends NavigationDrawerView implements ClientesCadastroListener,
        MenuItem.OnMenuItemClickListener {

    private static final String OBJECT_CADASTRO = "object_cadastro";
    private static final String OBJECT_OPERACAO = "object_operacao";
    /**
     * Tab titles in order: summary, main data, commercial. Their positions match the fragment
     * array passed to montarAbas.
     */
    private static final int[] TITULOS = {R.string.cliente_resumo, R.string.cliente_dados, R.string.cliente_comercial};

    private final CadastroDB mCadastroDB = new CadastroDB();
    private Cadastro mCadastro;
    private SubMenuDialog.SubMenuTipo mOperacao;
    private ClientesCadastroResumoFrag mResumo;
    private ClientesCadastroGeralFrag mGeral;
    private ClientesCadastroOutrasInfoFrag mOutrasInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_clientes);
        // After re-creation, the saved record and mode are restored, so unsaved edits are not
        // replaced from the database.
        if (hasSavedInstance()) {
            mCadastro = (Cadastro) popObject(OBJECT_CADASTRO);
            mOperacao = (SubMenuDialog.SubMenuTipo) popObject(OBJECT_OPERACAO);
        }
        // This branch also runs when a saved state holds no record.
        if (mCadastro == null) {
            mCadastro = new Cadastro();
            int id = getIntent().getIntExtra("cliente_id_open", 0);
            try {
                // An id of 0, or a missing extra, leaves an empty Cadastro for a new client.
                if (id > 0) {
                    mCadastroDB.getCadastro(id, mCadastro);
                }
            } catch (Exception e) {
                // A load failure closes the screen, and the return skips building the tabs.
                MensagemView.showErrorAndFinish(this, e);
                return;
            }
            // For example, an extra of 15 loads client 15 in VISUALIZAR, while no extra gives
            // NOVO.
            mOperacao = id > 0 ? SubMenuDialog.SubMenuTipo.VISUALIZAR : SubMenuDialog.SubMenuTipo.NOVO;
        }
        Fragment[] abas = montarAbas(new Fragment[]{new ClientesCadastroResumoFrag(), new ClientesCadastroGeralFrag(),
                new ClientesCadastroOutrasInfoFrag()}, TITULOS);
        // The fields take the fragments that montarAbas returns, indexed in the same order they
        // were passed.
        mResumo = (ClientesCadastroResumoFrag) abas[0];
        mGeral = (ClientesCadastroGeralFrag) abas[1];
        mOutrasInfo = (ClientesCadastroOutrasInfoFrag) abas[2];
        // Must run after the three fields are assigned, since it calls setEnabled on each of them.
        carregarOperacao();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CADASTRO, mCadastro);
        putObject(OBJECT_OPERACAO, mOperacao);
    }

    @Override
    public Cadastro onGetCadastro() {
        return mCadastro;
    }

    @Override
    public CadastroDB onGetCadastroDB() {
        return mCadastroDB;
    }

    public SubMenuDialog.SubMenuTipo getOperacao() {
        return mOperacao;
    }

    public void setOperacao(SubMenuDialog.SubMenuTipo operacao) {
        mOperacao = operacao;
    }

    /** The tabs are read-only when viewing and editable otherwise; the save menu follows. */
    public void carregarOperacao() {
        // NOVO and EDITAR both count as editing.
        boolean editando = mOperacao != SubMenuDialog.SubMenuTipo.VISUALIZAR;
        mResumo.setEnabled(editando);
        mGeral.setEnabled(editando);
        mOutrasInfo.setEnabled(editando);
        // Rebuilds the options menu so that onCreateOptionsMenu adds or drops the save item for
        // the new mode.
        invalidateOptionsMenu();
    }

    /** Shows the stored client id instead (the one found with the same CPF/CNPJ), still editing. */
    public void CarregaCadastro(Integer id) {
        try {
            // Loads into the same Cadastro object that the tabs already hold.
            mCadastroDB.getCadastro(id, mCadastro);
            // A new client becomes EDITAR because it now shows a stored record. VISUALIZAR stays
            // as it is.
            if (mOperacao == SubMenuDialog.SubMenuTipo.NOVO) {
                mOperacao = SubMenuDialog.SubMenuTipo.EDITAR;
            }
            carregarOperacao();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mOperacao == SubMenuDialog.SubMenuTipo.VISUALIZAR) {
            // Returning false shows no options menu while viewing.
            return false;
        }
        getMenuInflater().inflate(R.menu.menu_cadastro, menu);
        menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        clearFocus();
        try {
            // Success switches the screen to viewing. On an exception the mode stays unchanged, so
            // the user can correct the data and save again.
            mCadastroDB.Save(mCadastro);
            Toast.makeText(this, R.string.cliente_salvo, Toast.LENGTH_SHORT).show();
            mOperacao = SubMenuDialog.SubMenuTipo.VISUALIZAR;
            carregarOperacao();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back leaves at once while viewing or while the drawer is open; otherwise it first asks
        // for confirmation.
        if (mOperacao == SubMenuDialog.SubMenuTipo.VISUALIZAR || isDrawerOpen()) {
            super.onBackPressed();
        } else {
            // Only the positive answer leaves the screen. Calling super directly avoids this
            // override's check running again.
            FuncoesUteis.Confirmacao(R.string.Titulo_Confirmacao_Cancelar, R.string.Mensagem_Confirmacao_Cancelar, this,
                    (dialog, which) -> ClientesCadastroView.super.onBackPressed(), null);
        }
    }
}
