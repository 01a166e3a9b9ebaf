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
import futura.android.util.br.FuncoesUteis;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.utils.GenericUtils;

/**
 * A product list of the device (table produto_lista): shelf labels to print, a stock count or a purchase list, with
 * its company, user, price table and items.
 */
public class ProdutoLista extends BaseCadastro {

    /** The kind of list; its ordinal is produto_lista.tipo, its text the list's name. */
    public enum ProdutoListaTipo {
        ETIQUETA(R.string.Etiqueta),
        BALANCO(R.string.Balanco),
        LISTACOMPRAMOBILE(R.string.Compra_Inteligente);

        private final int mNome;

        ProdutoListaTipo(int nome) {
            mNome = nome;
        }

        @Override
        public String toString() {
            return FuncoesUteis.getString(mNome);
        }
    }

    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<ProdutoListaTipo> Tipo = new TrackableField<>(ProdutoListaTipo.ETIQUETA);
    private final TrackableField<String> Descricao = new TrackableField<>();
    private final TrackableField<Date> DataHora = new TrackableField<>();
    private final TrackableField<Integer> Empresa = new TrackableField<>();
    private final TrackableField<String> EmpresaFantasia = new TrackableField<>();
    private final TrackableField<Integer> Usuario = new TrackableField<>();
    private final TrackableField<String> UsuarioNome = new TrackableField<>();
    private final TrackableField<Integer> TabelaPreco = new TrackableField<>();
    private final TrackableField<String> TabelaPrecoDescricao = new TrackableField<>();
    private final TrackableField<List<Map<String, Object>>> ListItens = new TrackableField<>(new ArrayList<>());
    private final ArrayList<ProdutoListaItem> mItens = new ArrayList<>();

    /** The text of a looked-up id (null for null); an id the query does not find is refused with erro. */
    static String lookup(String sql, Integer id, int erro) throws ExceptionRes {
        if (id == null) {
            return null;
        }
        String texto = BaseConsulta.valor(sql, String.valueOf(id));
        if (texto == null) {
            throw new ExceptionRes(erro);
        }
        return texto;
    }

    static final String SQL_EMPRESA = "select coalesce(fantasia, razao_social, '') from cadastro where _id = ?"
            + " and chk_empresa = 'S' and coalesce(status, 0) = 0";
    static final String SQL_USUARIO = "select coalesce(nome, '') from sys_usuario where _id = ?";

    /** The logged user's id, or null. */
    static Integer usuarioLogado() {
        return ControleAcesso.getInstance().getUser_current() == null ? null : ControleAcesso.getInstance().getUser_current().getId();
    }

    /** A new list: now, the company and price table of the settings, the logged user, no items (kind and description stay). */
    public void Novo() throws Exception {
        setState(BaseCadastroState.LOADING);
        try {
            Id.set(0);
            DataHora.set(new Date());
            setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            setUsuarioInteger(usuarioLogado());
            setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            mItens.clear();
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
        setListItens();
    }

    /** Refuses a list without company or without items. */
    public void Validar() throws Exception {
        if (getEmpresaInteger() == null) {
            throw new ExceptionRes(R.string.digite_a_empresa);
        }
        if (mItens.isEmpty()) {
            throw new ExceptionRes(R.string.lista_sem_itens);
        }
    }

    public void AddItem(ProdutoListaItem item) throws Exception {
        mItens.add(item);
        setListItens();
    }

    public void RemoveItem(ProdutoListaItem item) throws Exception {
        mItens.remove(item);
        setListItens();
    }

    public ArrayList<ProdutoListaItem> getProdutoListaItens() {
        return mItens;
    }

    /** The rows the items list shows ("descricao", "quantidade"), in the order of the items. */
    public void setListItens() {
        List<Map<String, Object>> linhas = new ArrayList<>();
        for (ProdutoListaItem item : mItens) {
            Map<String, Object> linha = new HashMap<>();
            linha.put("descricao", item.getProdutoDescricao());
            linha.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade()));
            linhas.add(linha);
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

    public ProdutoListaTipo getTipo() {
        return Tipo.get();
    }

    public void setTipo(ProdutoListaTipo tipo) {
        Tipo.set(tipo);
    }

    public String getDescricao() {
        return Descricao.get();
    }

    public void setDescricao(String descricao) {
        Descricao.set(descricao);
        fieldOnChange("descricao", descricao);
    }

    public Date getDataHora() {
        return DataHora.get();
    }

    public void setDataHora(Date dataHora) {
        DataHora.set(dataHora);
    }

    public Integer getEmpresaInteger() {
        return Empresa.get();
    }

    public void setEmpresaInteger(Integer id) throws Exception {
        EmpresaFantasia.set(lookup(SQL_EMPRESA, id, R.string.empresa_nao_encontrada));
        Empresa.set(id);
        fieldOnChange("fk_empresa", id);
    }

    public String getEmpresaFantasia() {
        return EmpresaFantasia.get();
    }

    public Integer getUsuarioInteger() {
        return Usuario.get();
    }

    public void setUsuarioInteger(Integer id) throws Exception {
        UsuarioNome.set(lookup(SQL_USUARIO, id, R.string.usuario_nao_encontrado));
        Usuario.set(id);
        fieldOnChange("fk_usuario", id);
    }

    public String getUsuarioNome() {
        return UsuarioNome.get();
    }

    public Integer getTabelaPrecoInteger() {
        return TabelaPreco.get();
    }

    public void setTabelaPrecoInteger(Integer id) throws Exception {
        TabelaPrecoDescricao.set(lookup("select coalesce(descricao, '') from tabela_preco where _id = ?", id,
                R.string.tabela_preco_nao_encontrada));
        TabelaPreco.set(id);
        fieldOnChange("fk_tabela_preco", id);
    }

    public String getTabelaPrecoDescricao() {
        return TabelaPrecoDescricao.get();
    }
}
