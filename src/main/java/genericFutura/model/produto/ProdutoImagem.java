package genericFutura.model.produto;

import android.database.Cursor;

import java.util.ArrayList;

import futura.android.basedados.br.BaseDados;

/** A photo of a product (produto_imagem); foto_low is the small picture. An id of 0 or less is not on the server yet. */
public class ProdutoImagem {

    private final int mId;
    private final String mFotoLow;

    public ProdutoImagem(int id, String fotoLow) {
        mId = id;
        mFotoLow = fotoLow;
    }

    public int getId() {
        return mId;
    }

    public String getFotoLow() {
        return mFotoLow;
    }

    static ArrayList<ProdutoImagem> carregar(Integer produtoId) {
        ArrayList<ProdutoImagem> imagens = new ArrayList<>();
        try (Cursor c = BaseDados.getInstance().rawQuery("select _id, foto_low from produto_imagem where fk_produto = ? order by _id",
                new String[]{String.valueOf(produtoId)})) {
            while (c.moveToNext()) {
                imagens.add(new ProdutoImagem(c.getInt(0), c.getString(1)));
            }
        }
        return imagens;
    }
}
