/*
 * One grade dialog entry, carried in a Parcel between the dialog and its caller. writeToParcel and
 * the Parcel constructor handle the five fields in the same order. Quantity and stock start at 0,
 * and their setters turn null into 0, so instances built here never hold null in those two fields.
 */
package br.com.syrotix.produtograde;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the grade dialog: the grade item's product, the quantity chosen and its stock. Quantity and stock start
 * at 0. Equality stays by identity (the dialog finds its entries by the object).
 */
public class ProdutoGradeItemParcelable implements Parcelable {

    private Integer mId;
    private Float mQuantidade = 0f;
    private Float mEstoque = 0f;
    /**
     * Price and barcode have setters only, so within this class they are used only when the object
     * is written to a Parcel.
     */
    private Float mPrecoVenda;
    private String mCodigoBarras;

    public ProdutoGradeItemParcelable() {
    }

    /**
     * This read order must match writeToParcel: id, quantity, stock, price, barcode.
     */
    protected ProdutoGradeItemParcelable(Parcel in) {
        mId = (Integer) in.readValue(null);
        mQuantidade = (Float) in.readValue(null);
        mEstoque = (Float) in.readValue(null);
        mPrecoVenda = (Float) in.readValue(null);
        mCodigoBarras = in.readString();
    }

    public static final Creator<ProdutoGradeItemParcelable> CREATOR = new Creator<ProdutoGradeItemParcelable>() {
        @Override
        public ProdutoGradeItemParcelable createFromParcel(Parcel in) {
            return new ProdutoGradeItemParcelable(in);
        }

        @Override
        public ProdutoGradeItemParcelable[] newArray(int size) {
            return new ProdutoGradeItemParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mId);
        dest.writeValue(mQuantidade);
        dest.writeValue(mEstoque);
        dest.writeValue(mPrecoVenda);
        dest.writeString(mCodigoBarras);
    }

    /** The product id of the grade entry. */
    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public Float getQuantidade() {
        return mQuantidade;
    }

    public void setQuantidade(Float quantidade) {
        // Null becomes 0: calling setQuantidade(null) makes getQuantidade() return 0.
        mQuantidade = quantidade == null ? 0f : quantidade;
    }

    public Float getEstoque() {
        return mEstoque;
    }

    public void setEstoque(Float estoque) {
        mEstoque = estoque == null ? 0f : estoque;
    }

    public void setPrecoVenda(Float precoVenda) {
        mPrecoVenda = precoVenda;
    }

    public void setCodigoBarras(String codigoBarras) {
        mCodigoBarras = codigoBarras;
    }
}
