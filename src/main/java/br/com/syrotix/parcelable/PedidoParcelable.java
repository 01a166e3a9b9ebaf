/*
 * Wraps an order's item list so that the whole order travels as one Parcelable. The list is
 * written as a typed list and rebuilt with the item CREATOR.
 */
package br.com.syrotix.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** An order passed between screens: its products with quantities. */
public class PedidoParcelable implements Parcelable {

    private ArrayList<PedidoItemParcelable> mPedidoItens = new ArrayList<>();

    public PedidoParcelable() {
    }

    protected PedidoParcelable(Parcel in) {
        // The receiver gets new item objects, not the sender's instances, so identity lookups
        // against the old items find nothing.
        mPedidoItens = in.createTypedArrayList(PedidoItemParcelable.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mPedidoItens);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PedidoParcelable> CREATOR = new Creator<PedidoParcelable>() {
        @Override
        public PedidoParcelable createFromParcel(Parcel in) {
            return new PedidoParcelable(in);
        }

        @Override
        public PedidoParcelable[] newArray(int size) {
            return new PedidoParcelable[size];
        }
    };

    /**
     * Returns the live list, so items added or removed through it change this order.
     */
    public ArrayList<PedidoItemParcelable> getPedidoItens() {
        return mPedidoItens;
    }
}
