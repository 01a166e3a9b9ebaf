/*
 * Collects phone entries as maps through addWhats. show then builds a list dialog from them,
 * labelling WhatsApp numbers, and passes the tapped entry's own map to the listener. Entries must
 * be added before show, since the labels are built at that moment. dismiss closes the last dialog
 * shown, if any.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import br.com.syrotix.R;

/** Lets the user pick one of the client's phone numbers; those known to have WhatsApp are marked. */
public class DialogTelefones {

    public interface OnSelectNumber {
        /** item: "telefone" (String) and "whatsapp" (true, or absent when the number has no WhatsApp). */
        void onSelect(HashMap<String, Object> item);
    }

    private final Activity mActivity;
    private final List<HashMap<String, Object>> mItens = new ArrayList<>();
    private OnSelectNumber mListener;
    private AlertDialog mDialog;

    public DialogTelefones(Activity activity) {
        mActivity = activity;
    }

    public void addWhats(String telefone, boolean whatsApp) {
        HashMap<String, Object> item = new HashMap<>();
        item.put("telefone", telefone);
        // The key is left out rather than set to false, so readers test for its presence.
        if (whatsApp) {
            item.put("whatsapp", true);
        }
        mItens.add(item);
    }

    public void setListener(OnSelectNumber listener) {
        mListener = listener;
    }

    public void show() {
        String[] textos = new String[mItens.size()];
        for (int i = 0; i < textos.length; i++) {
            // A WhatsApp number shows as the number followed by the WhatsApp string in
            // parentheses; other numbers show alone.
            textos[i] = mItens.get(i).get("telefone")
                    + (mItens.get(i).get("whatsapp") != null ? " (" + mActivity.getString(R.string.whatsapp) + ")" : "");
        }
        mDialog = new AlertDialog.Builder(mActivity).setTitle(R.string.telefones_cliente)
                .setItems(textos, (d, i) -> {
                    // The listener is read at tap time, so setListener may also be called after
                    // show.
                    if (mListener != null) {
                        mListener.onSelect(mItens.get(i));
                    }
                })
                .setNegativeButton(R.string.util_cancelar, null).show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
