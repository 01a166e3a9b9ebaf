package genericFutura.controle;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;

/**
 * Licence check of the companies' CNPJs. No licence server answers for this app, so the check
 * refuses and says so.
 */
public class ControleCNPJsLiberados {

    private final Context mContext;

    public ControleCNPJsLiberados(Context pContext) {
        mContext = pContext;
    }

    public void execute() {
        if (mContext instanceof Activity) {
            MensagemView.show((Activity) mContext, R.string.cnpj_nao_liberado, MensagemView.MensageTipo.AVISO);
        } else {
            Toast.makeText(mContext, R.string.cnpj_nao_liberado, Toast.LENGTH_LONG).show();
        }
    }
}
