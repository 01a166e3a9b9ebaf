package br.com.syrotix.bd.produto;

import android.content.ContentValues;

import br.com.syrotix.R;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;

/** Reads and writes the replenishment requests of the device (tables reposicao and reposicao_item). */
public class ReposicaoDB extends CabecalhoItensDB<Reposicao, ReposicaoItem> {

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
        carregar(id, R.string.reposicao_nao_encontrada, reposicao);
    }

    /** Writes the request (a new one gets its id) and its items, recorded for the server. */
    public void Save(Reposicao reposicao) throws Exception {
        salvar(reposicao);
    }

    @Override
    ReposicaoItem novoItem() {
        return new ReposicaoItem();
    }

    @Override
    void lerCabecalho(ContentValues v, Reposicao reposicao) throws Exception {
        reposicao.setSolicitadorInteger(v.getAsInteger("fk_solicitador"));
    }

    @Override
    void gravarCabecalho(Reposicao reposicao, ContentValues v) {
        v.put("fk_solicitador", reposicao.getSolicitadorInteger());
    }

    @Override
    void lerItem(ContentValues iv, ReposicaoItem item) {
        item.setQuantidade(iv.getAsInteger("quantidade"));
    }

    @Override
    void gravarItem(ReposicaoItem item, ContentValues iv) {
        iv.put("quantidade", item.getQuantidade());
    }
}
