package genericFutura.replicador.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;
import genericFutura.replicador.controle.ControleReplicacaoBase;

/**
 * Runs a controller's server job in a background thread behind a progress dialog, then tells the
 * controller's {@link ReplicacaoFinalizada} on the main thread: OnErro with the recorded errors,
 * else OnSucesso.
 */
public class ReplicadorSincronoRunnable implements Runnable {

    public interface ReplicacaoFinalizada {
        void OnSucesso();

        void OnErro(String pMensagem);
    }

    /** The server job of a controller. */
    public enum OperacaoTipo {
        GENERICO,
        ENVIAR_REGISTROS,
        RECEBER_FICHA,
        RECEBER_PEDIDO,
        CONSULTAR_ESTOQUE,
        CONSULTAR_FORNECEDOR,
        AJUSTAR_ESTOQUE,
        AJUSTAR_LOCAL_ESTOQUE,
        AJUSTAR_PRECO,
        IMPRIMIR,
        IMPRIMIR_DOC_AUXILIAR,
        IMPRIMIR_TEXTO,
        ENVIAR_FOTOS
    }

    protected final ControleReplicacaoBase mControle;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;

    public ReplicadorSincronoRunnable(ControleReplicacaoBase pControle) {
        mControle = pControle;
    }

    /** Shows the progress dialog on the activity (when it is given and the controller asks) and starts. */
    public void iniciar(final Activity pActivity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pActivity != null && mControle.isShowDialog() && !pActivity.isFinishing()) {
                    mDialog = ProgressDialog.show(pActivity, null, pActivity.getString(R.string.replicador_processando), true, false);
                }
                new Thread(ReplicadorSincronoRunnable.this, "ReplicadorSincrono").start();
            }
        });
    }

    @Override
    public void run() {
        final String vErro = processar();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                ReplicacaoFinalizada vFinalizada = mControle.getOnFinalizada();
                if (vFinalizada == null) return;
                if (vErro == null) vFinalizada.OnSucesso();
                else vFinalizada.OnErro(vErro);
            }
        });
    }

    /** Does the job on the calling thread; answers the error message, or null when it went well. */
    public String processar() {
        ReplicadorEnvio vReplicador = criarReplicador(new Handler(Looper.getMainLooper(), msg -> {
            if (mDialog != null && msg.obj != null) mDialog.setMessage(msg.obj.toString());
            return true;
        }));
        try {
            executar(vReplicador);
        } catch (Exception e) {
            vReplicador.Desconectar();
            vReplicador.SetErro(0, FuncoesUteis.getExceptionMessage(e), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
        return vReplicador.getMensagemErro();
    }

    protected ReplicadorEnvio criarReplicador(Handler pProgressHandler) {
        return new ReplicadorEnvio(pProgressHandler);
    }

    protected void executar(ReplicadorEnvio pReplicador) throws Exception {
        pReplicador.verificarConexao();
        mControle.executar(pReplicador);
    }
}
