/*
 * Holds the twelve text columns of an address in a list of trackable fields indexed like CAMPOS,
 * with one getter and setter pair per column mapped to its index. The id, client key and type are
 * plain fields. Validar checks the description and CEP only after the owner has switched those
 * checks on, and getEnderecoCompleto builds one display line from the parts.
 */
package genericFutura.model.geral;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import bindroid.trackable.TrackableField;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.cadastro.CadastroEnderecoDB;

/** An address of a `cadastro` (table cadastro_endereco): billing, collection or one of its delivery addresses. */
public class CadastroEndereco {

    /** Stored by ordinal in cadastro_endereco.tipo_endereco. */
    public enum CadastroEnderecoTipo {
        FATURA,
        COBRANCA,
        ENTREGA
    }

    /** The text columns of cadastro_endereco, in the order of the fields below. */
    public static final String[] CAMPOS = {"descricao", "cep", "endereco", "numero", "complemento", "bairro", "cidade",
            "uf", "fone", "fone_outro", "celular", "whatsapp"};

    /**
     * The no-arg constructor adds one entry per CAMPOS name, so index i is column CAMPOS[i].
     * Inserting a column into CAMPOS shifts every numbered accessor below.
     */
    private final List<TrackableField<String>> mCampos = new ArrayList<>();
    private Integer mId = 0;
    private Integer mFk_cadastro;
    /**
     * Defaults to FATURA. The no-arg constructor keeps this, and Cadastro.AddEnderecoEntrega
     * changes it to ENTREGA.
     */
    private CadastroEnderecoTipo mTipo_endereco = CadastroEnderecoTipo.FATURA;
    /**
     * Both checks start off, so Validar accepts any address until setValidarCEP or
     * setValidarDescricao turns one on.
     */
    private boolean mValidarCEP;
    private boolean mValidarDescricao;

    public CadastroEndereco() {
        for (String ignored : CAMPOS) {
            mCampos.add(new TrackableField<String>());
        }
    }

    public CadastroEndereco(CadastroEnderecoTipo tipo) {
        // Calls the no-arg constructor first, so mCampos is filled before the type is set.
        this();
        mTipo_endereco = tipo;
    }

    /** Reloads the stored address (dropping unsaved edits). */
    public void LoadDB(Integer id) throws Exception {
        new CadastroEnderecoDB().carregar(id, this);
    }

    public void Validar() throws Exception {
        if (mValidarDescricao && TextUtils.isEmpty(getDescricao())) {
            throw new ExceptionRes(R.string.endereco_descricao_obrigatoria);
        }
        // The CEP passes only when SomenteNumeros leaves exactly 8 characters of it; a missing CEP
        // goes through coalesce before the count.
        if (mValidarCEP && FuncoesUteis.SomenteNumeros(FuncoesUteis.coalesce(getCep())).length() != 8) {
            throw new ExceptionRes(R.string.endereco_cep_invalido);
        }
    }

    /** "Endereco, Numero - Bairro - Cidade/UF", leaving out what is empty. */
    public String getEnderecoCompleto() {
        // For example, endereco "Rua A", numero "10", cidade "X", uf "SP" and no bairro give "Rua
        // A, 10 - X/SP". With no street, the result starts with the separator, as in ", 10".
        StringBuilder sb = new StringBuilder(FuncoesUteis.coalesce(getEndereco()));
        if (!TextUtils.isEmpty(getNumero())) sb.append(", ").append(getNumero());
        if (!TextUtils.isEmpty(getBairro())) sb.append(" - ").append(getBairro());
        if (!TextUtils.isEmpty(getCidade())) sb.append(" - ").append(getCidade());
        if (!TextUtils.isEmpty(getUf())) sb.append("/").append(getUf());
        return sb.toString();
    }

    /**
     * i indexes CAMPOS. Any value outside 0..11 throws IndexOutOfBoundsException from the list.
     */
    public String getCampo(int i) { return mCampos.get(i).get(); }
    public void setCampo(int i, String valor) { mCampos.get(i).set(valor); }

    public Integer getId() { return mId; }
    /**
     * null becomes 0, the same "no id" value the field starts with.
     */
    public void setId(Integer id) { mId = id == null ? 0 : id; }
    public Integer getFk_cadastro() { return mFk_cadastro; }
    public void setFk_cadastro(Integer fk) { mFk_cadastro = fk; }
    public CadastroEnderecoTipo getTipo_endereco() { return mTipo_endereco; }
    public void setTipo_endereco(CadastroEnderecoTipo tipo) { mTipo_endereco = tipo; }
    public void setValidarCEP(boolean validar) { mValidarCEP = validar; }
    public void setValidarDescricao(boolean validar) { mValidarDescricao = validar; }

    public String getDescricao() { return getCampo(0); }
    public void setDescricao(String v) { setCampo(0, v); }
    public String getCep() { return getCampo(1); }
    public void setCep(String v) { setCampo(1, v); }
    public String getEndereco() { return getCampo(2); }
    public void setEndereco(String v) { setCampo(2, v); }
    public String getNumero() { return getCampo(3); }
    public void setNumero(String v) { setCampo(3, v); }
    public String getComplemento() { return getCampo(4); }
    public void setComplemento(String v) { setCampo(4, v); }
    public String getBairro() { return getCampo(5); }
    public void setBairro(String v) { setCampo(5, v); }
    public String getCidade() { return getCampo(6); }
    public void setCidade(String v) { setCampo(6, v); }
    public String getUf() { return getCampo(7); }
    public void setUf(String v) { setCampo(7, v); }
    public String getFone() { return getCampo(8); }
    public void setFone(String v) { setCampo(8, v); }
    public String getFone_outro() { return getCampo(9); }
    public void setFone_outro(String v) { setCampo(9, v); }
    public String getCelular() { return getCampo(10); }
    public void setCelular(String v) { setCampo(10, v); }
    public String getWhatsApp() { return getCampo(11); }
    public void setWhatsApp(String v) { setCampo(11, v); }
}
