package genericFutura.geral;

import android.app.Activity;
import android.database.Cursor;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.geral.Tipos;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;

/**
 * The cash register of this terminal (local tables TERMINAL and CAIXA): whether sales need an open
 * register, and the sending of the register's pending records.
 */
public class ControleCaixa {

    public interface Listener {
        void onSucesso();

        void onErro(Exception pException);
    }

    /** This device's register settings. */
    public static class Config {
        /** The terminal (TERMINAL._ID): the register number of the settings. */
        public Integer getTerminalId() {
            return Parametros.getInstace().getPedidoBaixaNroCaixa();
        }
    }

    private static final String FILTRO_PENDENTES = "UPPER(table_name) LIKE 'CAIXA%'";

    /** True when orders are written off here with register control. */
    public static boolean isControlaCaixa() {
        Parametros vParametros = Parametros.getInstace();
        return Boolean.TRUE.equals(vParametros.getPedidoBaixaUtiliza()) && Boolean.TRUE.equals(vParametros.getControleCaixa());
    }

    public static Config getConfig() {
        return new Config();
    }

    /** True while records of the register tables wait to be sent. */
    public static boolean existeRegistrosPendentes() {
        return existe("SELECT 1 FROM change WHERE " + FILTRO_PENDENTES);
    }

    public static void enviarRegistrosPendentes(Activity pActivity, ReplicadorSincronoRunnable.ReplicacaoFinalizada pFinalizada) {
        ControleReplicacaoEnvioRegistro vEnvio = new ControleReplicacaoEnvioRegistro();
        vEnvio.BuscaRegistroPendente(FILTRO_PENDENTES);
        vEnvio.setOnFinalizada(pFinalizada);
        vEnvio.execute(pActivity);
    }

    /** Lets a sale go on (onSucesso) when there is no register control or the register is open; else onErro. */
    public static void execute(Activity pActivity, Listener pListener) {
        if (!isControlaCaixa() || caixaAberto()) pListener.onSucesso();
        else pListener.onErro(new ExceptionRes(R.string.caixa_fechado));
    }

    /** Refuses a change of operator while the register is open, when the settings ask so. */
    public static void validarTrocaOperador() throws Exception {
        if (isControlaCaixa() && Boolean.TRUE.equals(Parametros.getInstace().getControleTrocaOperador()) && caixaAberto()) {
            throw new ExceptionRes(R.string.caixa_troca_operador);
        }
    }

    /** An open register of this terminal (opened today unless the register may span several days). */
    private static boolean caixaAberto() {
        boolean vDoDia = Parametros.getInstace().getTipoPedidoBaixa() != Tipos.PedidoBaixaTipo.PDV_CONTROLE_CAIXA_MULTIDIAS;
        return existe("SELECT 1 FROM CAIXA WHERE FK_TERMINAL = ? AND FECHAMENTO_DATA_HORA IS NULL"
                + (vDoDia ? " AND date(ABERTURA_DATA_HORA) = date('now', 'localtime')" : ""), String.valueOf(getConfig().getTerminalId()));
    }

    private static boolean existe(String pSQL, String... pArgs) {
        Cursor vCursor = BaseDados.getInstance().rawQuery(pSQL, pArgs);
        try {
            return vCursor.moveToFirst();
        } finally {
            vCursor.close();
        }
    }
}
