/*
 * Fetches a device configuration kept on the server and applies it to a Parametros.Dispositivo.
 * execute either downloads again the configuration the device already uses or, when selection is
 * asked, lists the server's configurations in a dialog and downloads the one tapped; both paths
 * end in baixar. baixar reads the description and the key/value rows on the server inside a
 * ControleReplicacaoBase, stores them through ParametrosDB, and updates the device object's id and
 * description only after that succeeds. Every step is asynchronous, so results reach the caller
 * only through the Listener.
 */
package genericFutura.geral;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.embarcadero.javaandroid.TJSONArray;

import java.util.HashMap;
import java.util.Map;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoBase;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * The settings the server keeps for groups of devices (its tables CONFIGURACAO_MOBILE and
 * CONFIGURACAO_MOBILE_PARAMETRO, keys as in {@link Parametros}), stored on the device with
 * {@link ParametrosDB#SaveConfiguracaoServidor}.
 */
public class ControleConfiguracaoServidor {

    public interface Listener {
        void onSucesso();

        void onCancel();

        void onErro(Exception pException);
    }

    /**
     * With pSelecionar the user picks one of the server's configurations, which the device then
     * uses (onCancel when the choice is dismissed); otherwise the configuration the device uses is
     * downloaded again (no call back when it uses none: nothing changed). The device settings are changed, not saved.
     */
    public static void execute(final Activity pActivity, final Parametros.Dispositivo pDispositivo, boolean pSelecionar,
                               final Listener pListener) {
        // Both conditions must hold: a stored id with the flag off is ignored as well, and the
        // listener is then not called at all, so a caller must not wait for it.
        if (!pSelecionar) {
            if (Boolean.TRUE.equals(pDispositivo.getUsaConfigServidor()) && pDispositivo.getConfiguracaoMobileInteger() != null) {
                baixar(pActivity, pDispositivo, pDispositivo.getConfiguracaoMobileInteger(), pListener);
            }
            return;
        }
        final ControleReplicacaoGetRegistros vLista = new ControleReplicacaoGetRegistros();
        vLista.setSQL("select ID, DESCRICAO from CONFIGURACAO_MOBILE order by DESCRICAO");
        vLista.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                final TJSONArray vConfiguracoes = vLista.getResult();
                // An empty server list ends in onErro, so the dialog is never shown without items.
                if (vConfiguracoes.size() == 0) {
                    pListener.onErro(new ExceptionRes(R.string.replicador_config_nenhuma));
                    return;
                }
                // The dialog items keep the query's order (by DESCRICAO), so the tapped index
                // pItem maps straight back to the same row of vConfiguracoes to read its ID;
                // tapping the third name, for example, reads row 2.
                String[] vDescricoes = new String[vConfiguracoes.size()];
                for (int i = 0; i < vDescricoes.length; i++) vDescricoes[i] = vConfiguracoes.getJSONObject(i).getString("DESCRICAO");
                new AlertDialog.Builder(pActivity).setTitle(R.string.replicador_config_servidor)
                        .setItems(vDescricoes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface pDialog, int pItem) {
                                baixar(pActivity, pDispositivo, vConfiguracoes.getJSONObject(pItem).getInt("ID"), pListener);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface pDialog) {
                                // Picking an item dismisses the dialog rather than cancelling it,
                                // so this fires only when the user backs out without choosing.
                                pListener.onCancel();
                            }
                        }).show();
            }

            @Override
            public void OnErro(String pMensagem) {
                pListener.onErro(new Exception(pMensagem));
            }
        });
        vLista.execute(pActivity);
    }

    /** Stores the configuration's settings and makes the device use it. */
    private static void baixar(Activity pActivity, final Parametros.Dispositivo pDispositivo, final Integer pId,
                               final Listener pListener) {
        // A one-element array lets executar, which finishes before OnSucesso runs, hand the
        // description out, since captured locals must be effectively final.
        final String[] vDescricao = new String[1];
        ControleReplicacaoBase vBaixar = new ControleReplicacaoBase() {
            @Override
            public void executar(ReplicadorEnvio pReplicador) throws Exception {
                TJSONArray vConfiguracao = pReplicador.GetSQL("select DESCRICAO from CONFIGURACAO_MOBILE where ID = ?", pId);
                // An id the server no longer has fails here, before anything is saved, so the
                // device keeps its previous configuration.
                if (vConfiguracao.size() == 0) throw new ExceptionRes(R.string.replicador_config_nao_encontrada);
                vDescricao[0] = vConfiguracao.getJSONObject(0).getString("DESCRICAO");
                TJSONArray vLinhas = pReplicador.GetSQL("select CHAVE, VALOR from CONFIGURACAO_MOBILE_PARAMETRO"
                        + " where FK_CONFIGURACAO_MOBILE = ?", pId);
                Map<String, String> vValores = new HashMap<>();
                for (int i = 0; i < vLinhas.size(); i++) {
                    // Keys are trimmed, values kept as sent; a key that repeats in the rows keeps
                    // the last value read.
                    vValores.put(vLinhas.getJSONObject(i).getString("CHAVE").trim(), vLinhas.getJSONObject(i).getString("VALOR"));
                }
                ParametrosDB.getInstance().SaveConfiguracaoServidor(pId, vValores);
            }
        };
        vBaixar.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The device object changes only after the save succeeded, so on error it still
                // points to its previous configuration; saving the device settings is left to the
                // caller.
                pDispositivo.setConfiguracaoMobileInteger(pId);
                pDispositivo.setConfiguracaoMobileDescricao(vDescricao[0]);
                pListener.onSucesso();
            }

            @Override
            public void OnErro(String pMensagem) {
                pListener.onErro(new Exception(pMensagem));
            }
        });
        vBaixar.execute(pActivity);
    }
}
