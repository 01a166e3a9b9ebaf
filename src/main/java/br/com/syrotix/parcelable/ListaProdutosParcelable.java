/*
 * Immutable value passed between screens in a Parcel. writeToParcel writes the five fields in a
 * fixed order, and the Parcel constructor reads them back in that same order through the public
 * constructor. CREATOR is what Android uses to rebuild the object.
 */
package br.com.syrotix.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/** A product of a sales or school list as it goes into an order: quantity, unit value and discount percentage. */
public class ListaProdutosParcelable implements Parcelable {

    /**
     * The id is boxed and may be null, so it goes through writeValue and readValue, which keep the
     * null; the three float fields use writeFloat and cannot be null.
     */
    private final Integer mProdutoId;
    private final String mDescricao;
    private final float mQuantidade;
    private final float mValor;
    private final float mDescontoPercentual;

    public ListaProdutosParcelable(Integer produtoId, String descricao, float quantidade, float valor, float descontoPercentual) {
        mProdutoId = produtoId;
        mDescricao = descricao;
        mQuantidade = quantidade;
        mValor = valor;
        mDescontoPercentual = descontoPercentual;
    }

    protected ListaProdutosParcelable(Parcel in) {
        // A Parcel carries no field names, so this read order must match writeToParcel exactly.
        // Swapping two of the floats would silently exchange their values.
        this((Integer) in.readValue(null), in.readString(), in.readFloat(), in.readFloat(), in.readFloat());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mProdutoId);
        dest.writeString(mDescricao);
        dest.writeFloat(mQuantidade);
        dest.writeFloat(mValor);
        dest.writeFloat(mDescontoPercentual);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ListaProdutosParcelable> CREATOR = new Creator<ListaProdutosParcelable>() {
        @Override
        public ListaProdutosParcelable createFromParcel(Parcel in) {
            return new ListaProdutosParcelable(in);
        }

        @Override
        public ListaProdutosParcelable[] newArray(int size) {
            return new ListaProdutosParcelable[size];
        }
    };

    public Integer getProdutoId() {
        return mProdutoId;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public float getQuantidade() {
        return mQuantidade;
    }

    public float getValor() {
        return mValor;
    }

    public float getDescontoPercentual() {
        return mDescontoPercentual;
    }
}
