/*
 * Fills a spinner with the local users by name and, on Entrar, logs the chosen one in through
 * ControleAcesso and checks the module permission. Any refusal shows an error and builds a fresh
 * dialog, so the prompt only goes away for good once a permitted user is logged in.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.model.geral.Usuario;

/**
 * Asks for a local user (`sys_usuario`) and password; asks again until a user allowed to use the module logs in.
 */
public class LoginDialog {

    /** The login on screen: a screen asks for one at a time. */
    private static AlertDialog sAberto;

    public void ShowLogin(final Activity activity, final int layoutRes, final int itemLayoutRes, final ModuloAcesso modulo) {
        // Skips a second dialog for the same screen while one is showing; another activity still
        // gets its own.
        if (sAberto != null && sAberto.isShowing() && sAberto.getOwnerActivity() == activity) return;
        final View view = activity.getLayoutInflater().inflate(layoutRes, null);
        final Spinner spUsuario = view.findViewById(R.id.Login_spUsuario);
        final ArrayList<Usuario> usuarios = new ArrayList<>();
        try (Cursor c = BaseDados.getInstance().select("sys_usuario", new String[]{"_id", "nome"}, null, null,
                null, null, "nome")) {
            while (c.moveToNext()) {
                usuarios.add(new Usuario(c.getInt(0), c.getString(1)));
            }
        }
        spUsuario.setAdapter(new ArrayAdapter<>(activity, itemLayoutRes, usuarios));
        // Not cancellable, so back press cannot close the prompt without a login.
        sAberto = new AlertDialog.Builder(activity)
                .setTitle(R.string.login_entrar)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.login_entrar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cleared first so that the retry call below is not stopped by the guard
                        // while this dialog is still closing.
                        sAberto = null;
                        Usuario usuario = (Usuario) spUsuario.getSelectedItem();
                        String senha = ((EditText) view.findViewById(R.id.Login_edSenha)).getText().toString();
                        ControleAcesso acesso = ControleAcesso.getInstance();
                        // usuario is null when sys_usuario has no rows, which is refused like a
                        // wrong password.
                        if (usuario != null && acesso.login(usuario.getId(), senha)) {
                            if (acesso.permicao(modulo)) {
                                return;
                            }
                            // A user who logs in but lacks the module is logged out again, so
                            // ControleAcesso does not keep a user this screen refused.
                            acesso.logout();
                        }
                        MensagemView.show(activity, R.string.login_recusado, MensagemView.MensageTipo.ERRO);
                        ShowLogin(activity, layoutRes, itemLayoutRes, modulo);
                    }
                })
                .create();
        // The owner is what the guard above compares against.
        sAberto.setOwnerActivity(activity);
        sAberto.show();
    }
}
