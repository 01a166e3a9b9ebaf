package futura.android.mensage.br;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import futura.android.application.br.MobileApp;
import futura.android.br.R;
import futura.android.util.br.FuncoesUteis;

/**
 * Message dialogs: a title by kind (error or warning), the text and an OK button. They may be called
 * from any thread (the dialog is always built on the main thread). Without an Activity to show a
 * dialog in (a null context, the application context, or an activity that is finishing) the text is
 * shown as a Toast instead and the OK callback runs at once.
 */
public final class MensagemView {

    private static final String TAG = "MensagemView";

    /** The kind of message: it chooses the title and icon. */
    public enum MensageTipo {
        ERRO,
        AVISO
    }

    /** Called when the user dismisses the message with OK. */
    public interface OnMensageClickOK {
        void OnClickOK();
    }

    private MensagemView() {
    }

    public static void show(Context context, String mensagem, MensageTipo tipo) {
        show(context, mensagem, tipo, null);
    }

    public static void show(Context context, int mensagemRes, MensageTipo tipo) {
        show(context, texto(context, mensagemRes), tipo, null);
    }

    public static void show(Context context, int mensagemRes, MensageTipo tipo, OnMensageClickOK onOk) {
        show(context, texto(context, mensagemRes), tipo, onOk);
    }

    /**
     * Shows the message. With a callback the dialog cannot be dismissed other than through OK, so
     * the callback always runs.
     */
    public static void show(final Context context, final String mensagem, final MensageTipo tipo, final OnMensageClickOK onOk) {
        runOnUiThread(() -> {
            Activity activity = context instanceof Activity ? (Activity) context : null;
            if (activity == null || activity.isFinishing()) {
                toast(context, mensagem);
                if (onOk != null)
                    onOk.OnClickOK();
                return;
            }
            boolean erro = tipo == MensageTipo.ERRO;
            new AlertDialog.Builder(activity)
                    .setTitle(erro ? R.string.util_titulo_erro : R.string.util_titulo_aviso)
                    .setIcon(erro ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                    .setMessage(mensagem)
                    .setCancelable(onOk == null)
                    .setPositiveButton(R.string.util_ok, (dialog, which) -> {
                        if (onOk != null)
                            onOk.OnClickOK();
                    })
                    .show();
        });
    }

    /** Shows an error and finishes the activity when it is dismissed. */
    public static void showErrorAndFinish(final Activity activity, String mensagem) {
        show(activity, mensagem, MensageTipo.ERRO, () -> {
            if (activity != null)
                activity.finish();
        });
    }

    public static void showErrorAndFinish(Activity activity, int mensagemRes) {
        showErrorAndFinish(activity, texto(activity, mensagemRes));
    }

    public static void showErrorAndFinish(Activity activity, Exception e) {
        showErrorAndFinish(activity, FuncoesUteis.getExceptionMessage(e));
    }

    private static String texto(Context context, int resId) {
        if (context != null) {
            try {
                return context.getString(resId);
            } catch (Exception e) {
                // resolved below
            }
        }
        return FuncoesUteis.getString(resId);
    }

    private static void toast(Context context, String mensagem) {
        Context c = context != null ? context.getApplicationContext() : MobileApp.getInstance();
        if (c == null) {
            Log.w(TAG, mensagem);
            return;
        }
        Toast.makeText(c, mensagem, Toast.LENGTH_LONG).show();
    }

    private static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }
}
