package genericFutura.controle;

import android.app.Activity;
import android.content.Intent;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;

/**
 * Opens the screen an intent left pending (its extra {@link #EXTRA_ACTIVITY}, a class name, e.g.
 * from a notification) once a user is logged in, with the intent's other extras.
 */
public class GenericModelPendingActivityController {

    public static final String EXTRA_ACTIVITY = "pending_activity";

    public interface Listener {
        ModuloAcesso onGetModuloAcesso(Class<? extends Activity> pClasse);
    }

    /** Opens the pending screen when the user may use its module; the extra is consumed either way. */
    public static void startPendingActivity(Activity pActivity, Intent pIntent, Listener pListener) throws Exception {
        String vClasse = pIntent == null ? null : pIntent.getStringExtra(EXTRA_ACTIVITY);
        if (vClasse == null) return;
        pIntent.removeExtra(EXTRA_ACTIVITY);
        Class<? extends Activity> vActivity = Class.forName(vClasse).asSubclass(Activity.class);
        ModuloAcesso vModulo = pListener.onGetModuloAcesso(vActivity);
        if (vModulo != null && !ControleAcesso.getInstance().permicao(vModulo)) throw new ExceptionRes(R.string.pendente_sem_permissao);
        Intent vAbrir = new Intent(pActivity, vActivity);
        if (pIntent.getExtras() != null) vAbrir.putExtras(pIntent.getExtras());
        pActivity.startActivity(vAbrir);
    }
}
