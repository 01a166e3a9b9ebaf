/*
 * Binds each edit field of the address form two-way to the CadastroEndereco the host activity
 * holds, so typing edits that object directly. Each field writes its text back to the object when
 * it loses focus. Before binding, the address gets the host client's id as its client key when it
 * has none. mEnabled carries an enable request made before the view existed, and it is re-applied
 * once the fields are bound.
 */
package br.com.syrotix.fragment.clientes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;
import br.com.syrotix.R;
import br.com.syrotix.interfaces.ClientesCadastroEnderecoEntregaListener;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.CadastroEndereco;

/** Form of one delivery address, bound to the host's address; setEnabled may come before the view exists. */
public class ClientesCadastroEnderecoEntregaCadastroFrag extends Fragment {

    /**
     * CAMPOS and PROPRIEDADES are parallel arrays: the field at index i binds to the property
     * named at index i, so both need the same length and order. For example, index 1 pairs edCep
     * with "Cep".
     */
    private static final int[] CAMPOS = {R.id.ClientesCadastroEnderecoEntrega_edDescricao, R.id.ClientesCadastroEnderecoEntrega_edCep,
            R.id.ClientesCadastroEnderecoEntrega_edEndereco, R.id.ClientesCadastroEnderecoEntrega_edNumero,
            R.id.ClientesCadastroEnderecoEntrega_edComplemento, R.id.ClientesCadastroEnderecoEntrega_edBairro,
            R.id.ClientesCadastroEnderecoEntrega_edCidade, R.id.ClientesCadastroEnderecoEntrega_edUf,
            R.id.ClientesCadastroEnderecoEntrega_edFone, R.id.ClientesCadastroEnderecoEntrega_edFoneOutro,
            R.id.ClientesCadastroEnderecoEntrega_edCelular, R.id.ClientesCadastroEnderecoEntrega_edWhatsApp};
    private static final String[] PROPRIEDADES = {"Descricao", "Cep", "Endereco", "Numero", "Complemento", "Bairro",
            "Cidade", "Uf", "Fone", "Fone_outro", "Celular", "WhatsApp"};

    private boolean mEnabled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clientes_cadastro_endereco_entrega, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // ClientesCadastroEnderecoEntregaListener.
        ClientesCadastroEnderecoEntregaListener host = (ClientesCadastroEnderecoEntregaListener) getActivity();
        CadastroEndereco endereco = host.getCadastroEndereco();
        // The client key is filled only when the address has none and the host has a client. For
        // example, an address with a null key under a client with id 7 ends up with key 7, while
        // an address that already has a key keeps it.
        if (endereco.getFk_cadastro() == null && host.getCadastro() != null) {
            endereco.setFk_cadastro(host.getCadastro().getId());
        }
        for (int i = 0; i < CAMPOS.length; i++) {
            // Property.OnBlinding.FOCUS makes the field write back on focus change, so a value
            // still being typed reaches the address only after focus leaves its field.
            UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(CAMPOS[i]), Property.OnBlinding.FOCUS),
                    endereco, PROPRIEDADES[i], BindingMode.TWO_WAY);
        }
        // Applies the state stored by any setEnabled call made before the view existed, now that
        // the fields are there.
        setEnabled(mEnabled);
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        // Before onCreateView has returned, there is no view, so the call only records the state
        // for onActivityCreated to apply.
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
        }
    }
}
