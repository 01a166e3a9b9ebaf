package br.com.syrotix.bd.produto;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;
import futura.android.basedados.br.sistema.BaseCadastro.BaseCadastroState;
import futura.android.util.br.Formatadores;

/** Reads and writes the replenishment requests of the device (tables reposicao and reposicao_item). */
public class ReposicaoDB extends CabecalhoItensDB {

    private static ReposicaoDB sInstance;

    private ReposicaoDB() {
        super("reposicao", "reposicao_item", "fk_reposicao");
    }

    public static synchronized ReposicaoDB getInstance() {
        if (sInstance == null) {
            sInstance = new ReposicaoDB();
        }
        return sInstance;
    }

    /** Loads the request and its items into the given Reposicao; an unknown id is refused. */
    public void getReposicao(Integer id, Reposicao reposicao) throws Exception {
        ContentValues v = ler(id, R.string.reposicao_nao_encontrada);
        reposicao.setState(BaseCadastroState.LOADING);
        try {
            reposicao.setId(v.getAsInteger("_id"));
            reposicao.setDataHora(Formatadores.getInstance().sqliteStringToDate(v.getAsString("data_hora")));
            reposicao.setEmpresaInteger(v.getAsInteger("fk_empresa"));
            reposicao.setSolicitadorInteger(v.getAsInteger("fk_solicitador"));
            reposicao.getReposicaoItens().clear();
            for (ContentValues iv : lerItens(id)) {
                ReposicaoItem item = new ReposicaoItem();
                item.setState(BaseCadastroState.LOADING);
                item.setId(iv.getAsInteger("_id"));
                item.setProdutoInteger(iv.getAsInteger("fk_produto"));
                item.setQuantidade(iv.getAsInteger("quantidade"));
                item.setState(BaseCadastroState.BROWSING);
                reposicao.getReposicaoItens().add(item);
            }
        } finally {
            reposicao.setState(BaseCadastroState.BROWSING);
        }
        reposicao.setListItens();
    }

    /** Writes the request (a new one gets its id) and its items, recorded for the server. */
    public void Save(Reposicao reposicao) throws Exception {
        ContentValues v = new ContentValues();
        v.put("data_hora", Formatadores.getInstance().formataDateToSqliteString(reposicao.getDataHora()));
        v.put("fk_empresa", reposicao.getEmpresaInteger());
        v.put("fk_solicitador", reposicao.getSolicitadorInteger());
        List<ContentValues> itens = new ArrayList<>();
        for (ReposicaoItem item : reposicao.getReposicaoItens()) {
            ContentValues iv = new ContentValues();
            iv.put("_id", item.getId());
            iv.put("fk_produto", item.getProdutoInteger());
            iv.put("quantidade", item.getQuantidade());
            itens.add(iv);
        }
        reposicao.setId(gravar(reposicao.getId(), v, itens));
        for (int i = 0; i < itens.size(); i++) {
            reposicao.getReposicaoItens().get(i).setId(itens.get(i).getAsInteger("_id"));
        }
    }

    /** Deletes the request and its items; with registrar the delete is sent to the server, else it only leaves the device. */
    public void Delete(int id, boolean registrar) throws Exception {
        excluir(id, registrar);
    }
}
