package genericFutura.controleacesso;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.Usuario;

/**
 * The logged-in user and what the user may use. With user control off every module is allowed; with it on, a user
 * logs in with the password stored in `sys_usuario` and may use the modules listed for the user in `sys_permissao`.
 */
public class ControleAcesso {

    public interface OnLoginListener {
        void Onlogin(Usuario pUser);
    }

    private static final ControleAcesso instance = new ControleAcesso();
    private Usuario mUserCurrent;
    private OnLoginListener mOnLogin;

    public static ControleAcesso getInstance() {
        return instance;
    }

    public void setOnLogin(OnLoginListener listener) {
        mOnLogin = listener;
    }

    public boolean isControla_user() {
        return Parametros.getInstace().getControla_usuario();
    }

    /** The logged-in user; with user control off and nobody logged in, the user of id 0 (no name, no employee). */
    public Usuario getUser_current() {
        return mUserCurrent == null && !isControla_user() ? new Usuario(0, null, null) : mUserCurrent;
    }

    /** Logs the user in when the password matches; tells the login listener. */
    public boolean login(int usuarioId, String senha) {
        try (Cursor c = BaseDados.getInstance().select("sys_usuario", new String[]{"_id", "nome", "senha", "fk_funcionario"},
                "_id = ?", new String[]{String.valueOf(usuarioId)}, null, null, null)) {
            if (!c.moveToFirst() || senha == null || senha.isEmpty() || !senha.equals(c.getString(2))) {
                return false;
            }
            mUserCurrent = new Usuario(c.getInt(0), c.getString(1), c.isNull(3) ? null : c.getInt(3));
        }
        if (mOnLogin != null) {
            mOnLogin.Onlogin(mUserCurrent);
        }
        return true;
    }

    public void logout() {
        mUserCurrent = null;
    }

    public boolean permicao(ModuloAcesso modulo) {
        if (modulo == null || !isControla_user()) {
            return true;
        }
        if (mUserCurrent == null) {
            return false;
        }
        try (Cursor c = BaseDados.getInstance().select("sys_permissao", new String[]{"fk_usuario"},
                "fk_usuario = ? AND modulo = ?", new String[]{String.valueOf(mUserCurrent.getId()),
                        String.valueOf(modulo.getId())}, null, null, null)) {
            return c.moveToFirst();
        }
    }
}
