package br.com.syrotix.bd.produto;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;
import futura.android.basedados.br.sistema.BaseCadastro.BaseCadastroState;
import futura.android.util.br.Formatadores;

/** Reads and writes the product lists of the device (tables produto_lista and produto_lista_item). */
public class ProdutoListaDB extends CabecalhoItensDB {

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
        ContentValues v = ler(id, R.string.lista_nao_encontrada);
        lista.setState(BaseCadastroState.LOADING);
        try {
            lista.setId(v.getAsInteger("_id"));
            lista.setTipo(ProdutoLista.ProdutoListaTipo.values()[v.getAsInteger("tipo")]);
            lista.setDescricao(v.getAsString("descricao"));
            lista.setDataHora(Formatadores.getInstance().sqliteStringToDate(v.getAsString("data_hora")));
            lista.setEmpresaInteger(v.getAsInteger("fk_empresa"));
            lista.setUsuarioInteger(v.getAsInteger("fk_usuario"));
            lista.setTabelaPrecoInteger(v.getAsInteger("fk_tabela_preco"));
            lista.getProdutoListaItens().clear();
            for (ContentValues iv : lerItens(id)) {
                ProdutoListaItem item = new ProdutoListaItem();
                item.setState(BaseCadastroState.LOADING);
                item.setId(iv.getAsInteger("_id"));
                item.setProdutoInteger(iv.getAsInteger("fk_produto"));
                item.setQuantidade(iv.getAsFloat("quantidade"));
                item.setEstoque(iv.getAsFloat("estoque"));
                item.setFornecedor(iv.getAsString("fornecedor"));
                item.setState(BaseCadastroState.BROWSING);
                lista.getProdutoListaItens().add(item);
            }
        } finally {
            lista.setState(BaseCadastroState.BROWSING);
        }
        lista.setListItens();
    }

    /** Writes the list (a new one gets its id) and its items, recorded for the server. */
    public void Save(ProdutoLista lista) throws Exception {
        ContentValues v = new ContentValues();
        v.put("tipo", lista.getTipo().ordinal());
        v.put("descricao", lista.getDescricao());
        v.put("data_hora", Formatadores.getInstance().formataDateToSqliteString(lista.getDataHora()));
        v.put("fk_empresa", lista.getEmpresaInteger());
        v.put("fk_usuario", lista.getUsuarioInteger());
        v.put("fk_tabela_preco", lista.getTabelaPrecoInteger());
        List<ContentValues> itens = new ArrayList<>();
        for (ProdutoListaItem item : lista.getProdutoListaItens()) {
            ContentValues iv = new ContentValues();
            iv.put("_id", item.getId());
            iv.put("fk_produto", item.getProdutoInteger());
            iv.put("quantidade", item.getQuantidade());
            iv.put("estoque", item.getEstoque());
            iv.put("fornecedor", item.getFornecedor());
            itens.add(iv);
        }
        lista.setId(gravar(lista.getId(), v, itens));
        for (int i = 0; i < itens.size(); i++) {
            lista.getProdutoListaItens().get(i).setId(itens.get(i).getAsInteger("_id"));
        }
    }

    /** Deletes the list and its items; with registrar the delete is sent to the server, else it only leaves the device. */
    public void Delete(int id, boolean registrar) throws Exception {
        excluir(id, registrar);
    }
}
