/*
 * Carries one line of a batch reader's list between activities as a Parcelable. The Parcel form
 * writes the six constructor fields in constructor order and then the barcode row id. The Parcel
 * constructor reads them back in that same order through the public constructor. The setters let a
 * line change in place, as the reader does with its quantity.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product on a batch reader's list: a code read (quantity = the times it was read) or an item the document already
 * has ({@link #isPedido()}).
 */
public class BarcodeReaderProdutoParcelable implements Parcelable {

    private int mIdProduto;
    private int mIdCodBarra;
    private String mCodBarra;
    private String mDescricao;
    private float mQuantidade;
    private float mValor;
    private boolean mPedido;

    public BarcodeReaderProdutoParcelable() {
    }

    /**
     * Leaves mIdCodBarra at 0; a caller that knows the barcode row sets it afterwards with
     * setIdCodBarra, as carregarProduto does.
     */
    public BarcodeReaderProdutoParcelable(int idProduto, String codBarra, String descricao, float quantidade, float valor, boolean pedido) {
        mIdProduto = idProduto;
        mCodBarra = codBarra;
        mDescricao = descricao;
        mQuantidade = quantidade;
        mValor = valor;
        mPedido = pedido;
    }

    /**
     * The order must mirror writeToParcel field by field. Java evaluates the constructor arguments
     * left to right, so the first six reads land in id, code, description, quantity, value and
     * flag. The barcode row id, which the constructor does not take, comes last. A new field must
     * be added at the same place in both methods.
     */
    protected BarcodeReaderProdutoParcelable(Parcel in) {
        this(in.readInt(), in.readString(), in.readString(), in.readFloat(), in.readFloat(), in.readInt() == 1);
        mIdCodBarra = in.readInt();
    }

    public static final Creator<BarcodeReaderProdutoParcelable> CREATOR = new Creator<BarcodeReaderProdutoParcelable>() {
        @Override
        public BarcodeReaderProdutoParcelable createFromParcel(Parcel in) {
            return new BarcodeReaderProdutoParcelable(in);
        }

        @Override
        public BarcodeReaderProdutoParcelable[] newArray(int size) {
            return new BarcodeReaderProdutoParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIdProduto);
        dest.writeString(mCodBarra);
        dest.writeString(mDescricao);
        dest.writeFloat(mQuantidade);
        dest.writeFloat(mValor);
        // The flag travels as an int, 1 for true and 0 for false, and the reading side treats only
        // 1 as true.
        dest.writeInt(mPedido ? 1 : 0);
        dest.writeInt(mIdCodBarra);
    }

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    public int getIdProduto() {
        return mIdProduto;
    }

    public void setIdProduto(int idProduto) {
        mIdProduto = idProduto;
    }

    public int getIdCodBarra() {
        return mIdCodBarra;
    }

    public void setIdCodBarra(int idCodBarra) {
        mIdCodBarra = idCodBarra;
    }

    public String getCodBarra() {
        return mCodBarra;
    }

    public void setCodBarra(String codBarra) {
        mCodBarra = codBarra;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String descricao) {
        mDescricao = descricao;
    }

    public float getQuantidade() {
        return mQuantidade;
    }

    public void setQuantidade(float quantidade) {
        mQuantidade = quantidade;
    }

    public float getValor() {
        return mValor;
    }

    public void setValor(float valor) {
        mValor = valor;
    }

    /** True for an item the document already had when the reader opened. */
    public boolean isPedido() {
        return mPedido;
    }

    public void setIsPedido(boolean pedido) {
        mPedido = pedido;
    }
}
