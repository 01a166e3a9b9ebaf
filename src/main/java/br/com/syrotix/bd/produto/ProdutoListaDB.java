package br.com.syrotix.bd.produto;

import android.content.ContentValues;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;

/** Reads and writes the product lists of the device (tables produto_lista and produto_lista_item). */
public class ProdutoListaDB extends CabecalhoItensDB<ProdutoLista, ProdutoListaItem> {

    private static ProdutoListaDB sInstance;

    private ProdutoListaDB() {
        super("produto_lista", "produto_lista_item", "fk_produto_lista");
    }

    public static synchronized ProdutoListaDB getInstance() {
        if (sInstance == null) {
            sInstance = new ProdutoListaDB();
        }
        return sInstance;
    }

    /** Loads the list and its items into the given ProdutoLista; an unknown id is refused. */
    public void getProdutoLista(Integer id, ProdutoLista lista) throws Exception {
        carregar(id, R.string.lista_nao_encontrada, lista);
    }

    /** Writes the list (a new one gets its id) and its items, recorded for the server. */
    public void Save(ProdutoLista lista) throws Exception {
        salvar(lista);
    }

    @Override
    ProdutoListaItem novoItem() {
        return new ProdutoListaItem();
    }

    @Override
    void lerCabecalho(ContentValues v, ProdutoLista lista) throws Exception {
        lista.setTipo(ProdutoLista.ProdutoListaTipo.values()[v.getAsInteger("tipo")]);
        lista.setDescricao(v.getAsString("descricao"));
        lista.setUsuarioInteger(v.getAsInteger("fk_usuario"));
        lista.setTabelaPrecoInteger(v.getAsInteger("fk_tabela_preco"));
    }

    @Override
    void gravarCabecalho(ProdutoLista lista, ContentValues v) {
        v.put("tipo", lista.getTipo().ordinal());
        v.put("descricao", lista.getDescricao());
        v.put("fk_usuario", lista.getUsuarioInteger());
        v.put("fk_tabela_preco", lista.getTabelaPrecoInteger());
    }

    @Override
    void lerItem(ContentValues iv, ProdutoListaItem item) {
        item.setQuantidade(iv.getAsFloat("quantidade"));
        item.setEstoque(iv.getAsFloat("estoque"));
        item.setFornecedor(iv.getAsString("fornecedor"));
    }

    @Override
    void gravarItem(ProdutoListaItem item, ContentValues iv) {
        iv.put("quantidade", item.getQuantidade());
        iv.put("estoque", item.getEstoque());
        iv.put("fornecedor", item.getFornecedor());
    }
}
