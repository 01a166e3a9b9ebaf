package genericFutura.controleterminal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import futura.android.br.R;
import futura.android.application.br.MobileApp;

/**
 * Licence check of the use of this terminal by the server's client. No licence server answers for
 * this app, so the check refuses the use and says so in a dialog.
 */
public class ControleUsoTerminal {

    private static final String TAG = "uso_terminal";

    private final FragmentManager mFragmentManager;
    private final int mIdCliente;

    /** pMostrarLiberado: also tell the user when the use is allowed (it never is here). */
    public ControleUsoTerminal(FragmentManager pFragmentManager, int pIdCliente, boolean pMostrarLiberado) {
        mFragmentManager = pFragmentManager;
        mIdCliente = pIdCliente;
    }

    public void validaUsoTerminal() {
        if (mFragmentManager.findFragmentByTag(TAG) != null || mFragmentManager.isStateSaved()) return;
        RecusaDialog vDialog = new RecusaDialog();
        Bundle vArgs = new Bundle();
        vArgs.putString("mensagem", MobileApp.getInstance().getString(R.string.terminal_nao_liberado, mIdCliente));
        vDialog.setArguments(vArgs);
        vDialog.show(mFragmentManager, TAG);
    }

    /** The refusal. */
    public static class RecusaDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle pSavedInstanceState) {
            return new AlertDialog.Builder(requireActivity()).setTitle(R.string.Atencao)
                    .setMessage(requireArguments().getString("mensagem")).setPositiveButton(android.R.string.ok, null).create();
        }
    }
}
