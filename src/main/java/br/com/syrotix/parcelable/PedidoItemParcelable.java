/*
 * Mutable holder for one cart product, filled through setters and passed between screens in a
 * Parcel. writeToParcel and the Parcel constructor walk the twelve fields in the same order. Boxed
 * numbers go through writeValue and readValue, so a null stays null; strings go through
 * writeString and readString. Since equals is not overridden, a rebuilt copy is a different entry
 * from the one that was written.
 */
package br.com.syrotix.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product in the catalogue's cart: the product (id, description, reference, barcode, units and
 * their conversion, photos), the quantity and unit value chosen and the stock balance. Entries are
 * told apart by identity.
 */
public class PedidoItemParcelable implements Parcelable {

    private Integer mId;
    private String mDescricao;
    private String mReferencia;
    private String mCodBarra;
    private String mUnidade1;
    private String mUnidade2;
    private Float mFatorConversao;
    private String mFoto;
    private String mFotoLow;
    private Float mValor;
    private Float mQuantidade;
    /**
     * Stock is 0 only on a new instance. setEstoque accepts null, and a null written to the parcel
     * comes back as null, so readers may still see null.
     */
    private Float mEstoque = 0f;

    public PedidoItemParcelable() {
    }

    protected PedidoItemParcelable(Parcel in) {
        // Each cast relies on what writeValue stored: an Integer for the id and a Float for the
        // other boxed fields. Any change of type or order here must be made in writeToParcel as
        // well.
        mId = (Integer) in.readValue(null);
        mDescricao = in.readString();
        mReferencia = in.readString();
        mCodBarra = in.readString();
        mUnidade1 = in.readString();
        mUnidade2 = in.readString();
        mFatorConversao = (Float) in.readValue(null);
        mFoto = in.readString();
        mFotoLow = in.readString();
        mValor = (Float) in.readValue(null);
        mQuantidade = (Float) in.readValue(null);
        mEstoque = (Float) in.readValue(null);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor: id, description,
        // reference, barcode, two units, conversion factor, two photos, value, quantity, stock.
        dest.writeValue(mId);
        dest.writeString(mDescricao);
        dest.writeString(mReferencia);
        dest.writeString(mCodBarra);
        dest.writeString(mUnidade1);
        dest.writeString(mUnidade2);
        dest.writeValue(mFatorConversao);
        dest.writeString(mFoto);
        dest.writeString(mFotoLow);
        dest.writeValue(mValor);
        dest.writeValue(mQuantidade);
        dest.writeValue(mEstoque);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PedidoItemParcelable> CREATOR = new Creator<PedidoItemParcelable>() {
        @Override
        public PedidoItemParcelable createFromParcel(Parcel in) {
            return new PedidoItemParcelable(in);
        }

        @Override
        public PedidoItemParcelable[] newArray(int size) {
            return new PedidoItemParcelable[size];
        }
    };

    public Integer getId() {
        return mId;
    }

    public void setId(Integer id) {
        mId = id;
    }

    public String getDescricao() {
        return mDescricao;
    }

    public void setDescricao(String descricao) {
        mDescricao = descricao;
    }

    public String getReferencia() {
        return mReferencia;
    }

    public void setReferencia(String referencia) {
        mReferencia = referencia;
    }

    public String getCodBarra() {
        return mCodBarra;
    }

    public void setCodBarra(String codBarra) {
        mCodBarra = codBarra;
    }

    public String getUnidade1() {
        return mUnidade1;
    }

    public void setUnidade1(String unidade1) {
        mUnidade1 = unidade1;
    }

    public String getUnidade2() {
        return mUnidade2;
    }

    public void setUnidade2(String unidade2) {
        mUnidade2 = unidade2;
    }

    public Float getFatorConversao() {
        return mFatorConversao;
    }

    public void setFatorConversao(Float fatorConversao) {
        mFatorConversao = fatorConversao;
    }

    public String getFoto() {
        return mFoto;
    }

    public void setFoto(String foto) {
        mFoto = foto;
    }

    public String getFotoLow() {
        return mFotoLow;
    }

    public void setFotoLow(String fotoLow) {
        mFotoLow = fotoLow;
    }

    public Float getValor() {
        return mValor;
    }

    public void setValor(Float valor) {
        mValor = valor;
    }

    public Float getQuantidade() {
        return mQuantidade;
    }

    public void setQuantidade(Float quantidade) {
        mQuantidade = quantidade;
    }

    public Float getEstoque() {
        return mEstoque;
    }

    /**
     * Unlike the grade entry, this setter stores null as it is, without turning it into 0.
     */
    public void setEstoque(Float estoque) {
        mEstoque = estoque;
    }
}
