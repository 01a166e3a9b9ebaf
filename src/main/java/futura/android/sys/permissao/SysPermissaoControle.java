/*
 * Checks runtime permissions and reports through a listener. SolicitarPermissao keeps the listener
 * and asks the system only for the missing permissions. The activity must then hand its permission
 * result to SetResult, which reports the outcome to that listener.
 */
package futura.android.sys.permissao;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions a screen needs and tells whether all were granted.
 */
public class SysPermissaoControle {

    public interface OnPermissaoFinish {
        void OnSucesso();

        void OnErro();
    }

    private static final int REQUEST_CODE = 1001;
    /**
     * A later request replaces this, so only the latest caller hears the answer.
     */
    private OnPermissaoFinish mListener;

    public void SolicitarPermissao(Activity activity, String permissao, OnPermissaoFinish listener) {
        ArrayList<String> permissoes = new ArrayList<>();
        permissoes.add(permissao);
        SolicitarPermissao(activity, permissoes, listener);
    }

    public void SolicitarPermissao(Activity activity, ArrayList<String> permissoes, OnPermissaoFinish listener) {
        mListener = listener;
        ArrayList<String> faltando = new ArrayList<>();
        for (String permissao : permissoes) {
            if (ContextCompat.checkSelfPermission(activity, permissao) != PackageManager.PERMISSION_GRANTED) {
                faltando.add(permissao);
            }
        }
        // When all are already granted, no dialog is shown and success is reported before the
        // method returns.
        if (faltando.isEmpty()) {
            listener.OnSucesso();
        } else {
            ActivityCompat.requestPermissions(activity, faltando.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /**
     * Answers carrying another request code are ignored.
     */
    public void SetResult(int requestCode, String[] permissoes, int[] resultados) {
        // Empty results mean the request was cancelled, not answered: neither granted nor denied.
        if (requestCode != REQUEST_CODE || mListener == null || resultados.length == 0) {
            return;
        }
        for (int resultado : resultados) {
            // One denial among, say, three answers gives OnErro; success needs every answer
            // granted.
            if (resultado != PackageManager.PERMISSION_GRANTED) {
                mListener.OnErro();
                return;
            }
        }
        mListener.OnSucesso();
    }
}
