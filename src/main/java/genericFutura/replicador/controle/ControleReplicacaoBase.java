package genericFutura.replicador.controle;

import android.app.Activity;

import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * A server job: set its data, {@link #setOnFinalizada} and {@link #execute(Activity)}; the results
 * are read from the controller in OnSucesso.
 */
public abstract class ControleReplicacaoBase {

    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnFinalizada;
    private ReplicadorSincronoRunnable.OperacaoTipo mTipo = ReplicadorSincronoRunnable.OperacaoTipo.GENERICO;
    private boolean mShowDialog = true;

    public void setOnFinalizada(ReplicadorSincronoRunnable.ReplicacaoFinalizada pOnFinalizada) {
        mOnFinalizada = pOnFinalizada;
    }

    public ReplicadorSincronoRunnable.ReplicacaoFinalizada getOnFinalizada() {
        return mOnFinalizada;
    }

    public void setTipo(ReplicadorSincronoRunnable.OperacaoTipo pTipo) {
        mTipo = pTipo;
    }

    public ReplicadorSincronoRunnable.OperacaoTipo getTipo() {
        return mTipo;
    }

    /** Whether a progress dialog is shown while the job runs (default true). */
    public void setShowDialog(boolean pShowDialog) {
        mShowDialog = pShowDialog;
    }

    public boolean isShowDialog() {
        return mShowDialog;
    }

    /** Runs the job in the background; the activity (may be null) shows the progress dialog. */
    public void execute(Activity pActivity) {
        criarRunnable().iniciar(pActivity);
    }

    /** Runs the job on the calling thread, without dialog or callback; the error message, or null. */
    public String executarSincrono() {
        return criarRunnable().processar();
    }

    protected ReplicadorSincronoRunnable criarRunnable() {
        return new ReplicadorSincronoRunnable(this);
    }

    /** The job, in the background once connected (the app's runnable does the jobs it knows by type). */
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
    }
}
