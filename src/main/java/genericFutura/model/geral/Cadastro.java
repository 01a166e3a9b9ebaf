/*
 * Holds a client record's fields in trackable fields so bound screens follow edits, together with
 * its billing and collection addresses and a list of delivery addresses. Setters of the commercial
 * ids go through lookup, and each description getter queries its table through descricao on every
 * call. setCnpj_cpf trims the input, skips unchanged values, validates outside LOADING, stores the
 * value and then notifies the listener. Validar repeats the name and CPF/CNPJ checks before
 * saving.
 */
package genericFutura.model.geral;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import bindroid.trackable.TrackableField;
import br.com.syrotix.lib.tipo.TiposCadastro;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.br.R;
import futura.android.util.br.Formatadores;
import futura.android.util.br.validador.CNPJCPFValidator;

/**
 * A client record (table cadastro) with its addresses. The commercial data are ids of other rows (sellers, carrier,
 * region, price table, payment term): outside LOADING an id that is not there is refused, and the description of
 * each is read from its table. An invalid CPF/CNPJ is refused the same way; a valid new one is told to the
 * OnChangeCpfCnpj listener (the duplicate check).
 */
public class Cadastro extends BaseCadastro {

    /**
     * setCnpj_cpf calls this only after a changed, non-empty value has passed validation and been
     * stored, outside LOADING.
     */
    public interface OnChangeCpfCnpj {
        void onChange();
    }

    /**
     * Starts at 0, and setId maps null to 0, so no null is stored through setId.
     */
    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<String> Razao_social = new TrackableField<>();
    private final TrackableField<String> Fantasia = new TrackableField<>();
    /**
     * Starts as "", so setCnpj_cpf(null), which becomes "", counts as no change on a fresh record.
     */
    private final TrackableField<String> Cnpj_cpf = new TrackableField<>("");
    private final TrackableField<String> E_mail = new TrackableField<>();
    private final TrackableField<String> Observacao = new TrackableField<>();
    /**
     * The ids from here to FaturaPrazo use null for "none", because lookup stores null when given
     * 0.
     */
    private final TrackableField<Integer> Vendedor = new TrackableField<>();
    private final TrackableField<Integer> Representante = new TrackableField<>();
    private final TrackableField<Integer> Transportadora = new TrackableField<>();
    private final TrackableField<Integer> Regiao = new TrackableField<>();
    private final TrackableField<Integer> TabelaPreco = new TrackableField<>();
    private final TrackableField<Integer> FaturaPrazo = new TrackableField<>();
    /**
     * These plain integers are stored without any table check, unlike the ids above.
     */
    private final TrackableField<Integer> Tipo_cobranca = new TrackableField<>();
    private final TrackableField<Integer> Frete_por_conta = new TrackableField<>();
    /**
     * Holds the ordinal of TiposCadastro.CadastroStatusAprovacao. getStatusAprovacao indexes
     * values() with it, so a number outside the constants' range makes that getter throw.
     */
    private final TrackableField<Integer> StatusAprovacao = new TrackableField<>();
    private final TrackableField<String> Usuario_aprovacao = new TrackableField<>();
    private final TrackableField<Date> Data_hora_aprovacao = new TrackableField<>();
    /**
     * Each record starts with its own billing and collection address objects, so these getters
     * return null only after a setter puts null in.
     */
    private final TrackableField<CadastroEndereco> EnderecoFatura =
            new TrackableField<>(new CadastroEndereco(CadastroEndereco.CadastroEnderecoTipo.FATURA));
    private final TrackableField<CadastroEndereco> EnderecoCobranca =
            new TrackableField<>(new CadastroEndereco(CadastroEndereco.CadastroEnderecoTipo.COBRANCA));
    /**
     * Delivery addresses live only in this list. AddEnderecoEntrega forces each one's type to
     * ENTREGA.
     */
    private final List<CadastroEndereco> mEnderecoEntrega = new ArrayList<>();
    private int mContatoId;
    private OnChangeCpfCnpj mOnChange;

    /** Before saving: a name is required and a CPF/CNPJ, when given, must be valid. */
    public void Validar() throws Exception {
        // Either name is enough: a record with only a fantasia passes.
        if (TextUtils.isEmpty(getRazao_social()) && TextUtils.isEmpty(getFantasia())) {
            throw new ExceptionRes(R.string.cadastro_nome_obrigatorio);
        }
        // A value for which Formatadores.CampoSemMascaraValido is false passes without the
        // CPF/CNPJ check. Only values it accepts go on to CNPJCPFValidator.
        if (!cnpjCpfValido(getCnpj_cpf())) {
            throw new ExceptionRes(R.string.cnpj_cpf_invalido);
        }
    }

    private static boolean cnpjCpfValido(String valor) {
        return !Formatadores.getInstance().CampoSemMascaraValido(valor) || CNPJCPFValidator.getInstance().validaCnpjCpf(valor);
    }

    /**
     * In LOADING, lookup skips the table query and setCnpj_cpf skips both validation and the
     * listener.
     */
    private boolean carregando() {
        return getState() == BaseCadastroState.LOADING;
    }

    /** Sets the id after checking (outside LOADING) that table has it, with filtro when given; 0 counts as none. */
    private void lookup(TrackableField<Integer> campo, Integer id, String tabela, String filtro, int erro) throws Exception {
        // 0 and null both become null, so passing 0 clears the field instead of failing the
        // lookup.
        Integer valor = id == null || id == 0 ? null : id;
        // A null from getLoockup counts as "not found". During LOADING, stored ids are taken as
        // they are, with no query.
        if (valor != null && !carregando()
                && BaseDados.getInstance().getLoockup(valor.toString(), tabela, "_id", "_id", filtro) == null) {
            throw new ExceptionRes(erro);
        }
        // This is reached only when the id passed its check or was not checked. A refused id
        // throws first and leaves the old value in place.
        campo.set(valor);
    }

    /**
     * Each call runs a database query, so bindings that show a description reach the database on
     * every read. A null id returns null without a query.
     */
    private static String descricao(String tabela, String coluna, Integer id) {
        return id == null ? null : BaseDados.getInstance().getLoockup(id.toString(), tabela, "_id", coluna, null);
    }

    public void setOnChange(OnChangeCpfCnpj listener) {
        mOnChange = listener;
    }

    public Integer getId() { return Id.get(); }
    public void setId(Integer id) { Id.set(id == null ? 0 : id); }

    public String getRazao_social() { return Razao_social.get(); }
    public void setRazao_social(String v) { Razao_social.set(v); }

    public String getFantasia() { return Fantasia.get(); }
    public void setFantasia(String v) { Fantasia.set(v); }

    public String getCnpj_cpf() { return Cnpj_cpf.get(); }

    public void setCnpj_cpf(String valor) throws Exception {
        // Trimming before the comparison means " 123" after "123" is no change, and the listener
        // is not called.
        String novo = valor == null ? "" : valor.trim();
        if (novo.equals(Cnpj_cpf.get())) {
            return;
        }
        // Validation happens before the set, so a refused value leaves the old one in place and no
        // listener runs.
        if (!carregando() && !cnpjCpfValido(novo)) {
            throw new ExceptionRes(R.string.cnpj_cpf_invalido);
        }
        Cnpj_cpf.set(novo);
        // Empty values and loads from storage do not notify, so restoring a record does not
        // trigger the listener.
        if (mOnChange != null && !carregando() && !novo.isEmpty()) {
            mOnChange.onChange();
        }
    }

    public String getE_mail() { return E_mail.get(); }
    public void setE_mail(String v) { E_mail.set(v); }

    public String getObservacao() { return Observacao.get(); }
    public void setObservacao(String v) { Observacao.set(v); }

    public Integer getVendedorInteger() { return Vendedor.get(); }
    public void setVendedorInteger(Integer id) throws Exception {
        lookup(Vendedor, id, "cadastro", "chk_vendedor = 'S'", R.string.vendedor_nao_encontrado);
    }
    public String getVendedorFantasia() { return descricao("cadastro", "fantasia", Vendedor.get()); }

    public Integer getRepresentanteInteger() { return Representante.get(); }
    /**
     * Uses the same table and error message as the seller, but filters on chk_vendedor_externo
     * instead of chk_vendedor.
     */
    public void setRepresentanteInteger(Integer id) throws Exception {
        lookup(Representante, id, "cadastro", "chk_vendedor_externo = 'S'", R.string.vendedor_nao_encontrado);
    }
    public String getRepresentanteFantasia() { return descricao("cadastro", "fantasia", Representante.get()); }

    public Integer getTransportadoraInteger() { return Transportadora.get(); }
    public void setTransportadoraInteger(Integer id) throws Exception {
        lookup(Transportadora, id, "cadastro", "chk_transportadora = 'S'", R.string.transportadora_nao_encontrada);
    }
    public String getTransportadoraFantasia() { return descricao("cadastro", "fantasia", Transportadora.get()); }
    public Integer getTransportadora() { return Transportadora.get(); }

    public Integer getRegiaoInteger() { return Regiao.get(); }
    public void setRegiaoInteger(Integer id) throws Exception {
        lookup(Regiao, id, "regiao", null, R.string.regiao_nao_encontrada);
    }
    public String getRegiaoDescricao() { return descricao("regiao", "descricao", Regiao.get()); }

    public Integer getTabelaPrecoInteger() { return TabelaPreco.get(); }
    public void setTabelaPrecoInteger(Integer id) throws Exception {
        lookup(TabelaPreco, id, "tabela_preco", null, R.string.tabela_preco_nao_encontrada);
    }
    public String getTabelaPrecoDescricao() { return descricao("tabela_preco", "descricao", TabelaPreco.get()); }
    public Integer getTabelaPreco() { return TabelaPreco.get(); }

    public Integer getFaturaPrazoInteger() { return FaturaPrazo.get(); }
    public void setFaturaPrazoInteger(Integer id) throws Exception {
        lookup(FaturaPrazo, id, "fatura_prazo", null, R.string.fatura_prazo_nao_encontrada);
    }
    public String getFaturaPrazoDescricao() { return descricao("fatura_prazo", "descricao", FaturaPrazo.get()); }

    public Integer getTipo_cobrancaInteger() { return Tipo_cobranca.get(); }
    public void setTipo_cobrancaInteger(Integer v) { Tipo_cobranca.set(v); }

    public Integer getFrete_por_contaInteger() { return Frete_por_conta.get(); }
    public void setFrete_por_contaInteger(Integer v) { Frete_por_conta.set(v); }

    public TiposCadastro.CadastroStatusAprovacao getStatusAprovacao() {
        return StatusAprovacao.get() == null ? null : TiposCadastro.CadastroStatusAprovacao.values()[StatusAprovacao.get()];
    }
    public void setStatusAprovacaoInteger(Integer v) { StatusAprovacao.set(v); }

    public String getUsuario_aprovacaoReprovacao() { return Usuario_aprovacao.get(); }
    public void setUsuario_aprovacaoReprovacao(String v) { Usuario_aprovacao.set(v); }

    public Date getData_hora_aprovacao() { return Data_hora_aprovacao.get(); }
    public void setData_hora_aprovacao(Date v) { Data_hora_aprovacao.set(v); }

    /** Id of the device contact made from this client (0: none yet). Kept in memory only. */
    public int getContatoId() { return mContatoId; }
    public void setContatoId(int id) { mContatoId = id; }

    public CadastroEndereco getEnderecoFatura() { return EnderecoFatura.get(); }
    public void setEnderecoFatura(CadastroEndereco e) { EnderecoFatura.set(e); }

    public CadastroEndereco getEnderecoCobranca() { return EnderecoCobranca.get(); }
    public void setEnderecoCobranca(CadastroEndereco e) { EnderecoCobranca.set(e); }

    public List<CadastroEndereco> getEnderecoEntregaItens() { return mEnderecoEntrega; }

    public void AddEnderecoEntrega(CadastroEndereco endereco) {
        // The type is overwritten, so an address built as FATURA becomes ENTREGA once it is added.
        endereco.setTipo_endereco(CadastroEndereco.CadastroEnderecoTipo.ENTREGA);
        mEnderecoEntrega.add(endereco);
    }

    public void RemoveEnderecoEntrega(CadastroEndereco endereco) {
        // Matches by equals, which CadastroEndereco leaves as Object identity, so only the same
        // instance is removed.
        mEnderecoEntrega.remove(endereco);
    }
}
