/*
 * Binds the client form two-way to the Cadastro from the host activity. The first five fields map
 * to the client's own properties, and the rest map through nested "EnderecoFatura." paths to its
 * billing address. On each onResume, the delivery-address list is rebuilt, so changes made on the
 * address screen show up on return. A row click or the add button hands the client and address to
 * ClientesCadastroEnderecoEntregaView through its static Inicializar, then starts that screen with
 * the mode and action as enum ordinals.
 */
package br.com.syrotix.fragment.clientes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;
import br.com.syrotix.R;
import br.com.syrotix.interfaces.ClientesCadastroListener;
import br.com.syrotix.view.ClientesCadastroEnderecoEntregaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

/**
 * Main data of the client: names, CPF/CNPJ, e-mail, notes, billing address, and the list of its delivery addresses
 * (each opens the delivery address screen; "add" opens it for a new one). setEnabled may come before the view exists.
 */
public class ClientesCadastroGeralFrag extends Fragment implements View.OnClickListener {

    /**
     * These arrays are parallel by index. For example, index 5 binds edCep to
     * "EnderecoFatura.Cep", the Cep of the client's billing address.
     */
    private static final int[] CAMPOS = {R.id.ClientesCadastroGeral_edRazaoSocial, R.id.ClientesCadastroGeral_edFantasia,
            R.id.ClientesCadastroGeral_edCnpjCpf, R.id.ClientesCadastroGeral_edEmail, R.id.ClientesCadastroGeral_edObservacao,
            R.id.ClientesCadastroGeral_edCep, R.id.ClientesCadastroGeral_edEndereco, R.id.ClientesCadastroGeral_edNumero,
            R.id.ClientesCadastroGeral_edBairro, R.id.ClientesCadastroGeral_edCidade, R.id.ClientesCadastroGeral_edUf,
            R.id.ClientesCadastroGeral_edFone, R.id.ClientesCadastroGeral_edCelular, R.id.ClientesCadastroGeral_edWhatsApp};
    private static final String[] PROPRIEDADES = {"Razao_social", "Fantasia", "Cnpj_cpf", "E_mail", "Observacao",
            "EnderecoFatura.Cep", "EnderecoFatura.Endereco", "EnderecoFatura.Numero", "EnderecoFatura.Bairro",
            "EnderecoFatura.Cidade", "EnderecoFatura.Uf", "EnderecoFatura.Fone", "EnderecoFatura.Celular",
            "EnderecoFatura.WhatsApp"};

    private Cadastro mCadastro;
    private boolean mEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clientes_cadastro_geral_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCadastro = ((ClientesCadastroListener) getActivity()).onGetCadastro();
        for (int i = 0; i < CAMPOS.length; i++) {
            UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(CAMPOS[i]), Property.OnBlinding.FOCUS),
                    mCadastro, PROPRIEDADES[i], BindingMode.TWO_WAY);
        }
        // The fragment listens only to this button, so onClick always opens the address screen for
        // a new address.
        getView().findViewById(R.id.ClientesCadastroGeral_btnAddEntrega).setOnClickListener(this);
        setEnabled(mEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up addresses added or changed on the address screen
        // while this one was paused.
        listarEntregas();
    }

    /** One row per delivery address of the client. */
    public void listarEntregas() {
        LinearLayout lista = getView().findViewById(R.id.ClientesCadastroGeral_lyEntregas);
        // Clearing the list first keeps repeated resumes from stacking duplicate rows.
        lista.removeAllViews();
        for (final CadastroEndereco endereco : mCadastro.getEnderecoEntregaItens()) {
            TextView linha = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, lista, false);
            linha.setText(FuncoesUteis.coalesce(endereco.getDescricao()) + "\n" + endereco.getEnderecoCompleto());
            // The mode is read from mEnabled at click time, not at list time: EDITAR when enabled,
            // VISUALIZAR otherwise. Each lambda keeps its own row's address.
            linha.setOnClickListener(v -> abrirEntrega(endereco, mEnabled ? SubMenuDialog.SubMenuTipo.EDITAR : SubMenuDialog.SubMenuTipo.VISUALIZAR));
            lista.addView(linha);
        }
    }

    @Override
    public void onClick(View v) {
        abrirEntrega(null, SubMenuDialog.SubMenuTipo.NOVO);
    }

    private void abrirEntrega(CadastroEndereco endereco, SubMenuDialog.SubMenuTipo operacao) {
        // Inicializar must run before startActivity, because the address screen gets the client
        // and address from it and not from the intent. The extras carry ordinals, so the receiver
        // must decode them against the same enum order.
        ClientesCadastroEnderecoEntregaView.Inicializar(mCadastro, endereco);
        startActivity(new Intent(getActivity(), ClientesCadastroEnderecoEntregaView.class)
                .putExtra("operacao", operacao.ordinal())
                .putExtra("acao_tipo", ClientesCadastroEnderecoEntregaView.AcaoTipo.CADASTRO_CLIENTE.ordinal()));
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
            // The whole view is disabled first and then the delivery list alone is re-enabled, so
            // its rows stay clickable in read-only mode and open addresses for viewing.
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ClientesCadastroGeral_lyEntregas), true);
        }
    }
}
