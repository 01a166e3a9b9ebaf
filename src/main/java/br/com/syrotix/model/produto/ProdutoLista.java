package br.com.syrotix.model.produto;

import java.util.ArrayList;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;

/**
 * A product list of the device (table produto_lista): shelf labels to print, a stock count or a purchase list, with
 * its company, user, price table and items.
 */
public class ProdutoLista extends ProdutoListaBase<ProdutoListaItem> {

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

    private final TrackableField<ProdutoListaTipo> Tipo = new TrackableField<>(ProdutoListaTipo.ETIQUETA);
    private final TrackableField<String> Descricao = new TrackableField<>();
    private final TrackableField<Integer> Usuario = new TrackableField<>();
    private final TrackableField<String> UsuarioNome = new TrackableField<>();
    private final TrackableField<Integer> TabelaPreco = new TrackableField<>();
    private final TrackableField<String> TabelaPrecoDescricao = new TrackableField<>();

    public ArrayList<ProdutoListaItem> getProdutoListaItens() {
        return getItens();
    }

    /** A new list: the price table of the settings, the logged user (kind and description stay). */
    @Override
    protected void novo() throws Exception {
        setUsuarioInteger(usuarioLogado());
        setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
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

    public Integer getUsuarioInteger() {
        return Usuario.get();
    }

    public void setUsuarioInteger(Integer id) throws Exception {
        setLookup(Usuario, UsuarioNome, "fk_usuario", SQL_USUARIO, R.string.usuario_nao_encontrado, id);
    }

    public String getUsuarioNome() {
        return UsuarioNome.get();
    }

    public Integer getTabelaPrecoInteger() {
        return TabelaPreco.get();
    }

    public void setTabelaPrecoInteger(Integer id) throws Exception {
        setLookup(TabelaPreco, TabelaPrecoDescricao, "fk_tabela_preco", "select coalesce(descricao, '') from tabela_preco where _id = ?",
                R.string.tabela_preco_nao_encontrada, id);
    }

    public String getTabelaPrecoDescricao() {
        return TabelaPrecoDescricao.get();
    }
}
