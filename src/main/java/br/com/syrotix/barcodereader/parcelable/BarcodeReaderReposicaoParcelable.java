/*
 * Carries a replenishment request's header and its item lines between activities as a Parcelable.
 * The items are written as a typed list of BarcodeReaderProdutoParcelable, so each line goes
 * through that class's own Parcel format. The getter returns the held list itself rather than a
 * copy, so changes made through it alter this object.
 */
package br.com.syrotix.barcodereader.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

/** A replenishment request as its batch reader shows it: header and items. */
public class BarcodeReaderReposicaoParcelable implements Parcelable {

    private String mEmpresaFantasia;
    private String mSolicitadorNome;
    private Date mDataHora;
    /**
     * Starts as an empty list so the Parcel constructor can fill it with readTypedList, which adds
     * into an existing list instead of creating one.
     */
    private ArrayList<BarcodeReaderProdutoParcelable> mReposicaoItens = new ArrayList<>();

    public BarcodeReaderReposicaoParcelable() {
    }

    protected BarcodeReaderReposicaoParcelable(Parcel in) {
        mEmpresaFantasia = in.readString();
        mSolicitadorNome = in.readString();
        // A null date travels as -1 and comes back as null; any value of 0 or more becomes a Date
        // of that many milliseconds.
        long data = in.readLong();
        mDataHora = data < 0 ? null : new Date(data);
        in.readTypedList(mReposicaoItens, BarcodeReaderProdutoParcelable.CREATOR);
    }

    public static final Creator<BarcodeReaderReposicaoParcelable> CREATOR = new Creator<BarcodeReaderReposicaoParcelable>() {
        @Override
        public BarcodeReaderReposicaoParcelable createFromParcel(Parcel in) {
            return new BarcodeReaderReposicaoParcelable(in);
        }

        @Override
        public BarcodeReaderReposicaoParcelable[] newArray(int size) {
            return new BarcodeReaderReposicaoParcelable[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mEmpresaFantasia);
        dest.writeString(mSolicitadorNome);
        // Mirrors the reading order in the Parcel constructor: two strings, the time as a long,
        // then the item list.
        dest.writeLong(mDataHora == null ? -1 : mDataHora.getTime());
        dest.writeTypedList(mReposicaoItens);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEmpresaFantasia() {
        return mEmpresaFantasia;
    }

    public void setEmpresaFantasia(String empresaFantasia) {
        mEmpresaFantasia = empresaFantasia;
    }

    public String getSolicitadorNome() {
        return mSolicitadorNome;
    }

    public void setSolicitadorNome(String solicitadorNome) {
        mSolicitadorNome = solicitadorNome;
    }

    public Date getDataHora() {
        return mDataHora;
    }

    public void setDataHora(Date dataHora) {
        mDataHora = dataHora;
    }

    public ArrayList<BarcodeReaderProdutoParcelable> getReposicaoItens() {
        return mReposicaoItens;
    }

    public void setReposicaoItens(ArrayList<BarcodeReaderProdutoParcelable> reposicaoItens) {
        mReposicaoItens = reposicaoItens;
    }
}
