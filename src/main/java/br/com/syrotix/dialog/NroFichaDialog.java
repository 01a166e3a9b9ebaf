/*
 * Builds an alert dialog over the dialog_nro_ficha layout, prefilled with the company from
 * Parametros, and hands the checked company and form number to the caller's listener. The positive
 * button is created with no listener and given its own click handler in the show listener, after
 * the dialog has made its buttons. Because that handler, not the dialog, decides when to dismiss,
 * a failed check leaves the dialog open with an error on the field.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import br.com.syrotix.R;
import genericFutura.model.geral.Parametros;

/**
 * Asks for the company (only when the settings allow several) and the number of the order form
 * ("ficha") to open from the server.
 */
public class NroFichaDialog {

    /**
     * Receives a company greater than zero and a non-empty, trimmed form number.
     */
    public interface NroFichaDialogListener {
        void onAbrirFicha(int pEmpresa, String pFicha);
    }

    public static void show(final Activity activity, final NroFichaDialogListener listener) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_nro_ficha, null);
        final EditText edEmpresa = view.findViewById(R.id.NroFicha_edEmpresa);
        final EditText edFicha = view.findViewById(R.id.NroFicha_edFicha);
        // With no company stored, the field starts blank and the check on OK flags it.
        Integer empresa = Parametros.getInstace().getEmpresaInteger();
        if (empresa != null)
            edEmpresa.setText(String.valueOf(empresa));
        // When multi-company is false or null, the company row is hidden but its prefilled value
        // is still read on OK, so the stored company is the one sent.
        view.findViewById(R.id.NroFicha_lyEmpresa).setVisibility(Boolean.TRUE.equals(Parametros.getInstace().getMultiEmpresa()) ? View.VISIBLE : View.GONE);

        // The positive button gets a null listener here so that the default click, which would
        // close the dialog, is replaced in onShow below.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.NroFichaTitulo)
                .setView(view)
                .setPositiveButton(R.string.NroFichaAbrir, null)
                .setNegativeButton(R.string.util_cancelar, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only 1 to 9 digits are accepted, so parseInt cannot overflow (at most
                        // 999999999); anything else, such as "" or "12a", becomes 0 and fails the
                        // check. Example: " 0042 " is trimmed to "0042" and parsed to 42.
                        int empresa = edEmpresa.getText().toString().trim().matches("\\d{1,9}") ? Integer.parseInt(edEmpresa.getText().toString().trim()) : 0;
                        String ficha = edFicha.getText().toString().trim();
                        // The company is checked first, so with both fields invalid only the
                        // company shows an error.
                        if (empresa <= 0) {
                            edEmpresa.setError(activity.getString(R.string.NroFichaEmpresaObrigatoria));
                        } else if (ficha.isEmpty()) {
                            edFicha.setError(activity.getString(R.string.NroFichaObrigatoria));
                        } else {
                            // The dialog closes before the listener runs, so the listener may open
                            // other screens over the activity.
                            dialog.dismiss();
                            listener.onAbrirFicha(empresa, ficha);
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
