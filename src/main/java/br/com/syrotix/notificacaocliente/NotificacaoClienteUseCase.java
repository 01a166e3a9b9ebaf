/*
 * Shows the client's new server notices as notifications, off the main thread. execute starts a
 * named thread. It checks the server connection, then asks for the client's notices with an ID
 * above the last one remembered in shared preferences, or above 0 when mTodas is set. Each notice
 * is posted on one channel under its own ID, and that ID is then saved, so the next run starts
 * after it. Any exception ends the run and is only logged as a warning.
 */
package br.com.syrotix.notificacaocliente;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * Shows as Android notifications (API 26 and up) the server's notices to the client
 * (NOTIFICACAO_CLIENTE) not shown yet, in the background.
 */
public class NotificacaoClienteUseCase {

    /**
     * One string serves three roles: the channel id, the tag of every notification and the name of
     * the preferences file that holds ULTIMO_ID.
     */
    private static final String CANAL = "notificacao_cliente";
    private static final String ULTIMO_ID = "ultimo_id";

    private final Context mContext;
    private final int mIdCliente;
    private final boolean mTodas;

    /** pTodas: show again the notices already shown. */
    public NotificacaoClienteUseCase(Context pContext, int pIdCliente, boolean pTodas) {
        // The application context is kept instead of the one passed in, so the thread does not
        // keep the caller's Activity alive.
        mContext = pContext.getApplicationContext();
        mIdCliente = pIdCliente;
        mTodas = pTodas;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    notificar();
                } catch (Exception e) {
                    Log.w("NotificacaoCliente", e);
                }
            }
        }, "NotificacaoCliente").start();
    }

    private void notificar() throws Exception {
        ReplicadorEnvio vReplicador = new ReplicadorEnvio(null);
        vReplicador.verificarConexao();
        SharedPreferences vPreferencias = mContext.getSharedPreferences(CANAL, Context.MODE_PRIVATE);
        // Rows come back in ID order. If the stored ID is 12, only notices 13 and up are read;
        // with mTodas the bound is 0, so every notice of the client is read again.
        TJSONArray vAvisos = vReplicador.GetSQL("select ID, TITULO, MENSAGEM from NOTIFICACAO_CLIENTE where FK_CLIENTE = ?"
                + " and ID > ? order by ID", mIdCliente, mTodas ? 0 : vPreferencias.getLong(ULTIMO_ID, 0));
        NotificationManager vManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on every run causes no harm, because Android keeps an existing
        // channel with the same id.
        vManager.createNotificationChannel(new NotificationChannel(CANAL, mContext.getString(R.string.replicador_notificacoes),
                NotificationManager.IMPORTANCE_DEFAULT));
        for (int i = 0; i < vAvisos.size(); i++) {
            TJSONObject vAviso = vAvisos.getJSONObject(i);
            // The tag CANAL together with the notice ID identifies the notification, so posting
            // the same ID again replaces it instead of adding a second one.
            vManager.notify(CANAL, vAviso.getInt("ID"), new Notification.Builder(mContext, CANAL)
                    .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(vAviso.getString("TITULO"))
                    .setContentText(vAviso.getString("MENSAGEM")).setStyle(new Notification.BigTextStyle().bigText(vAviso.getString("MENSAGEM")))
                    .setAutoCancel(true).build());
            // The ID is saved after each notice rather than once at the end, so if a later notice
            // fails, the ones already shown are skipped on the next run.
            vPreferencias.edit().putLong(ULTIMO_ID, vAviso.getLong("ID")).apply();
        }
    }
}
