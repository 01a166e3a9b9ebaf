package br.com.syrotix.replicador.controle;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.basedados.br.BaseDados;

/**
 * Sends the product's camera photos still pending (rows of produto_imagem with a change row; only
 * one when an image id is set) to the server, which gives each its own id.
 */
public class ControleReplicacaoProdutoCameraImagem extends ControleReplicacaoSincrono {

    /** A pending photo: its local id and the path of its file. */
    public static class Foto {
        private final int mId;
        private final String mPath;

        public Foto(int pId, String pPath) {
            mId = pId;
            mPath = pPath;
        }

        public int getId() {
            return mId;
        }

        public String getPath() {
            return mPath;
        }
    }

    private Integer mProdutoId;
    private Integer mImagemId;
    private final List<Foto> mFotos = new ArrayList<>();

    public ControleReplicacaoProdutoCameraImagem() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_FOTOS);
    }

    public Integer getProdutoId() {
        return mProdutoId;
    }

    public void setProdutoId(Integer pProdutoId) {
        mProdutoId = pProdutoId;
    }

    public void setImagemId(int pImagemId) {
        mImagemId = pImagemId;
    }

    public List<Foto> getFotos() {
        return mFotos;
    }

    /** Reads the pending photos from the local database. */
    public void carregarFotos() {
        mFotos.clear();
        Cursor vCursor = BaseDados.getInstance().rawQuery("SELECT i._id, i.foto FROM produto_imagem i WHERE i.fk_produto = ?"
                + (mImagemId == null ? "" : " AND i._id = " + mImagemId)
                + " AND EXISTS (SELECT 1 FROM change c WHERE c.table_name = 'produto_imagem' AND c.pk_value = i._id)"
                + " ORDER BY i._id", new String[]{String.valueOf(mProdutoId)});
        try {
            while (vCursor.moveToNext()) mFotos.add(new Foto(vCursor.getInt(0), vCursor.getString(1)));
        } finally {
            vCursor.close();
        }
    }
}
