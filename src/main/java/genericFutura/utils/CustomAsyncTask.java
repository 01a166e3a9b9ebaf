package genericFutura.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import futura.android.util.br.FuncoesUteis;

/**
 * Runs work off the main thread behind a progress dialog.
 * <ol>
 * <li>Main thread: {@code onPreExecute()}, then the (non-cancelable) progress dialog opens with the message.</li>
 * <li>Background thread: {@code doInBackground()}.</li>
 * <li>Main thread: the dialog closes; {@code onPostExecute()} runs (also after a failure), then
 * {@code onSucesso()} when neither step threw, or {@code onErro(e)} with the first exception.</li>
 * </ol>
 * {@code execute} may be called from any thread. Tasks run one at a time, in the order they were
 * started, on a single background thread.
 */
public final class CustomAsyncTask {

    private static final String TAG = "CustomAsyncTask";

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CustomAsyncTask");
        t.setDaemon(true);
        return t;
    });

    public interface CustomAsyncTaskListener {
        /** Main thread, before the background work. */
        void onPreExecute();

        /** Background thread. */
        void doInBackground() throws Exception;

        /** Main thread, after the background work (whether or not it failed). */
        void onPostExecute() throws Exception;

        /** Main thread, last, when nothing threw. */
        void onSucesso();

        /** Main thread, last, with the first exception thrown. */
        void onErro(Exception e);
    }

    private CustomAsyncTask() {
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    /** Runs the task with a progress message taken from a string resource. */
    public static void execute(Activity activity, int mensagemRes, CustomAsyncTaskListener listener) {
        String mensagem = activity != null ? activity.getString(mensagemRes) : FuncoesUteis.getString(mensagemRes);
        execute(activity, mensagem, listener);
    }

    /**
     * Runs the task with the given progress message. A null activity runs it without a dialog.
     */
    public static void execute(final Activity activity, final String mensagem, final CustomAsyncTaskListener listener) {
        if (listener == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper())
            iniciar(activity, mensagem, listener);
        else
            main().post(() -> iniciar(activity, mensagem, listener));
    }

    private static void iniciar(Activity activity, String mensagem, final CustomAsyncTaskListener listener) {
        try {
            listener.onPreExecute();
        } catch (Exception e) {
            listener.onErro(e);
            return;
        }

        final ProgressDialog dialog = abrirDialogo(activity, mensagem);

        EXECUTOR.execute(() -> {
            Exception erro = null;
            try {
                listener.doInBackground();
            } catch (Exception e) {
                erro = e;
            } catch (Throwable t) {
                erro = new RuntimeException(t);
            }
            final Exception erroBackground = erro;
            main().post(() -> finalizar(dialog, erroBackground, listener));
        });
    }

    private static void finalizar(ProgressDialog dialog, Exception erroBackground, CustomAsyncTaskListener listener) {
        fecharDialogo(dialog);
        Exception erro = erroBackground;
        try {
            listener.onPostExecute();
        } catch (Exception e) {
            if (erro == null)
                erro = e;
        }
        if (erro == null)
            listener.onSucesso();
        else
            listener.onErro(erro);
    }

    private static ProgressDialog abrirDialogo(Activity activity, String mensagem) {
        if (activity == null || activity.isFinishing())
            return null;
        try {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(mensagem);
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            Log.w(TAG, "progress dialog not shown: " + e.getMessage());
            return null;
        }
    }

    private static void fecharDialogo(ProgressDialog dialog) {
        if (dialog == null)
            return;
        try {
            if (dialog.isShowing())
                dialog.dismiss();
        } catch (RuntimeException e) {
            // The activity went away while the task ran.
        }
    }
}
