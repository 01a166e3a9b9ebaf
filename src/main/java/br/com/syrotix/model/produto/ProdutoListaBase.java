package br.com.syrotix.model.produto;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.utils.GenericUtils;

/** The header of a product list or replenishment request: id, date, company and the items typed. */
public abstract class ProdutoListaBase<I extends ProdutoItemBase<I>> extends BaseCadastro {

    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<Date> DataHora = new TrackableField<>();
    private final TrackableField<Integer> Empresa = new TrackableField<>();
    private final TrackableField<String> EmpresaFantasia = new TrackableField<>();
    private final TrackableField<List<Map<String, Object>>> ListItens = new TrackableField<>(new ArrayList<>());
    private final ArrayList<I> mItens = new ArrayList<>();

    /**
     * Sets a looked-up id and its text (the query's, null for null; an id it does not find is refused with erro) and
     * tells the listeners of the column.
     */
    protected void setLookup(TrackableField<Integer> campo, TrackableField<String> texto, String coluna, String sql, int erro,
                             Integer id) throws ExceptionRes {
        String valor = id == null ? null : BaseConsulta.valor(sql, String.valueOf(id));
        if (id != null && valor == null) {
            throw new ExceptionRes(erro);
        }
        texto.set(valor);
        campo.set(id);
        fieldOnChange(coluna, id);
    }

    static final String SQL_USUARIO = "select coalesce(nome, '') from sys_usuario where _id = ?";

    /** The logged user's id, or null (nobody: no user or the user of id 0). */
    static Integer usuarioLogado() {
        Integer id = ControleAcesso.getInstance().getUser_current() == null ? null : ControleAcesso.getInstance().getUser_current().getId();
        return Integer.valueOf(0).equals(id) ? null : id;
    }

    /** Fills a new header's own values (user, ...) while LOADING. */
    protected abstract void novo() throws Exception;

    /** True when the items list shows the last item typed first. */
    protected boolean isUltimoPrimeiro() {
        return false;
    }

    /** A new header: now, the company of the settings, its own values, no items. */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            Id.set(0);
            DataHora.set(new Date());
            setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            novo();
            mItens.clear();
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
        setListItens();
    }

    /** Refuses a header without company or without items. */
    public void Validar() throws Exception {
        if (getEmpresaInteger() == null) {
            throw new ExceptionRes(R.string.digite_a_empresa);
        }
        if (mItens.isEmpty()) {
            throw new ExceptionRes(R.string.lista_sem_itens);
        }
    }

    public ArrayList<I> getItens() {
        return mItens;
    }

    public void AddItem(I item) throws Exception {
        mItens.add(item);
        setListItens();
    }

    public void RemoveItem(I item) throws Exception {
        mItens.remove(item);
        setListItens();
    }

    /** The rows the items list shows ("descricao", "quantidade"). */
    public void setListItens() {
        List<Map<String, Object>> linhas = new ArrayList<>();
        for (I item : mItens) {
            Map<String, Object> linha = new HashMap<>();
            linha.put("descricao", item.getProdutoDescricao());
            Number quantidade = item.quantidade();
            linha.put("quantidade", GenericUtils.formatarQuantidade(quantidade == null ? 0f : quantidade.floatValue()));
            linhas.add(isUltimoPrimeiro() ? 0 : linhas.size(), linha);
        }
        ListItens.set(linhas);
    }

    public List<Map<String, Object>> getListItens() {
        return ListItens.get();
    }

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public Date getDataHora() {
        return DataHora.get();
    }

    public void setDataHora(Date dataHora) {
        DataHora.set(dataHora);
        fieldOnChange("data_hora", dataHora);
    }

    public Integer getEmpresaInteger() {
        return Empresa.get();
    }

    public void setEmpresaInteger(Integer id) throws Exception {
        setLookup(Empresa, EmpresaFantasia, "fk_empresa", "select coalesce(fantasia, razao_social, '') from cadastro where _id = ?"
                + " and chk_empresa = 'S' and coalesce(status, 0) = 0", R.string.empresa_nao_encontrada, id);
    }

    public String getEmpresaFantasia() {
        return EmpresaFantasia.get();
    }
}
