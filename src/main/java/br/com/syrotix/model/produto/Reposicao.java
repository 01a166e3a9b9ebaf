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
import genericFutura.model.geral.Parametros;
import genericFutura.utils.GenericUtils;

/**
 * A stock replenishment request of the device (table reposicao): the company, the user asking, the date and the
 * products with their quantities.
 */
public class Reposicao extends BaseCadastro {

    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<Date> DataHora = new TrackableField<>(new Date());
    private final TrackableField<Integer> Empresa = new TrackableField<>();
    private final TrackableField<String> EmpresaFantasia = new TrackableField<>();
    private final TrackableField<Integer> Solicitador = new TrackableField<>();
    private final TrackableField<String> SolicitadorNome = new TrackableField<>();
    private final TrackableField<List<Map<String, Object>>> ListItens = new TrackableField<>(new ArrayList<>());
    private final ArrayList<ReposicaoItem> mItens = new ArrayList<>();

    /** A new request: now, the company of the settings, the logged user, no items. */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            Id.set(0);
            DataHora.set(new Date());
            setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            setSolicitadorInteger(ProdutoLista.usuarioLogado());
            mItens.clear();
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
        setListItens();
    }

    /** Refuses a request without company or without items. */
    public void Validar() throws Exception {
        if (getEmpresaInteger() == null) {
            throw new ExceptionRes(R.string.digite_a_empresa);
        }
        if (mItens.isEmpty()) {
            throw new ExceptionRes(R.string.lista_sem_itens);
        }
    }

    public void AddItem(ReposicaoItem item) throws Exception {
        mItens.add(item);
        setListItens();
    }

    public void RemoveItem(ReposicaoItem item) throws Exception {
        mItens.remove(item);
        setListItens();
    }

    public ArrayList<ReposicaoItem> getReposicaoItens() {
        return mItens;
    }

    /** The rows the items list shows ("descricao", "quantidade"): the last item typed first. */
    public void setListItens() {
        List<Map<String, Object>> linhas = new ArrayList<>();
        for (ReposicaoItem item : mItens) {
            Map<String, Object> linha = new HashMap<>();
            linha.put("descricao", item.getProdutoDescricao());
            linha.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade() == null ? 0f : item.getQuantidade()));
            linhas.add(0, linha);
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
        EmpresaFantasia.set(ProdutoLista.lookup(ProdutoLista.SQL_EMPRESA, id, R.string.empresa_nao_encontrada));
        Empresa.set(id);
        fieldOnChange("fk_empresa", id);
    }

    public String getEmpresaFantasia() {
        return EmpresaFantasia.get();
    }

    public Integer getSolicitadorInteger() {
        return Solicitador.get();
    }

    public void setSolicitadorInteger(Integer id) throws Exception {
        SolicitadorNome.set(ProdutoLista.lookup(ProdutoLista.SQL_USUARIO, id, R.string.usuario_nao_encontrado));
        Solicitador.set(id);
        fieldOnChange("fk_solicitador", id);
    }

    public String getSolicitadorNome() {
        return SolicitadorNome.get();
    }
}
