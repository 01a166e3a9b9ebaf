/*
 * Runs an order or settlement cancellation as a chain of asynchronous steps held in one instance
 * made by Builder. execute asks for confirmation; once the order's pending data is sent through
 * PedidoBaixa.enviarPendente, lerStatus reads the server status and validar checks it against the
 * permissions. From there each Listener answer, given through its own small callback interface,
 * moves to the next step: the reason, then for an invoiced order the printer, paper and config id,
 * and finally cancelar. The answers are kept in fields that cancelar reads, and
 * PedidoBaixa.receberPedido refreshes the device copy before onSucesso.
 */
package genericFutura.geral;

import android.app.Activity;
import android.text.TextUtils;

import com.embarcadero.javaandroid.TJSONArray;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamento;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamentoEstreito;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.replicador.controle.ControleReplicacaoCancelamentoPedido;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

/**
 * Cancels an order, or only its settlement, on the server. The user confirms; what of the order
 * still waits on the device is sent; the order's status on the server decides whether it may be
 * cancelled and which permission it takes (in progress, concluded, settlement, invoice). The user
 * gives the reason; an invoiced order also needs where to print the cancellation receipt and the
 * fiscal queue that handles it. The cancelled order is then received back onto the device.
 */
public class PedidoCancelamento {

    public enum Operacao {
        CANCELAR_PEDIDO, CANCELAR_BAIXA
    }

    /** Where the receipt of a cancelled fiscal document is printed. */
    public enum TipoImpressora {
        /**
         * toString returns the label text instead of the constant name.
         */
        NAO_IMPRIMIR("Não imprimir"), BLUETOOTH("Impressora Bluetooth"), SERVIDOR("Impressora do servidor");

        private final String mDescricao;

        TipoImpressora(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * Answer to onGetConfirmacao: allow starts the cancellation, deny ends it with no further
     * callback.
     */
    public interface DecisionHandler {
        void allow();

        void deny();
    }

    /**
     * Each of these answer interfaces moves the chain on when called; if the Listener never calls
     * one, the cancellation just stops without onErro.
     */
    public interface JustificativaListener {
        void onSetJustificativa(String pJustificativa);
    }

    public interface TipoImpressoraListener {
        void onSetTipoImpressora(TipoImpressora pTipoImpressora);
    }

    public interface TipoPapelListener {
        void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel);
    }

    public interface ConfigListener {
        void onSetConfigId(int pConfigId);
    }

    public interface Listener {
        /** pMensagem: the server's note on the cancellation, may be empty. */
        void onSucesso(String pMensagem);

        void onErro(Exception pErro);

        void onGetConfirmacao(String pMensagem, DecisionHandler pDecisionHandler);

        void onGetJustificativa(JustificativaListener pListener);

        void onGetTipoImpressora(TipoImpressoraListener pListener);

        void onGetTipoPapel(TipoPapelListener pListener);

        void onGetConfigId(ConfigListener pListener);
    }

    /**
     * Setters write straight into the single instance that create returns and check nothing, so
     * the activity, order id and listener must be set before execute, while any permission module
     * may stay null, meaning no permission is required for that case.
     */
    public static class Builder {
        private final PedidoCancelamento mCancelamento = new PedidoCancelamento();

        public Builder setActivity(Activity activity) { mCancelamento.mActivity = activity; return this; }
        public Builder setPedidoId(int pedidoId) { mCancelamento.mPedidoId = pedidoId; return this; }
        public Builder setOperacao(Operacao operacao) { mCancelamento.mOperacao = operacao; return this; }
        public Builder setModuloCancelarVendaConcluida(ModuloAcesso modulo) { mCancelamento.mModuloVendaConcluida = modulo; return this; }
        public Builder setModuloCancelarVendaAndamento(ModuloAcesso modulo) { mCancelamento.mModuloVendaAndamento = modulo; return this; }
        public Builder setModuloCancelarBaixa(ModuloAcesso modulo) { mCancelamento.mModuloBaixa = modulo; return this; }
        public Builder setModuloCancelarNotaFiscal(ModuloAcesso modulo) { mCancelamento.mModuloNotaFiscal = modulo; return this; }
        public Builder setListener(Listener listener) { mCancelamento.mListener = listener; return this; }

        public PedidoCancelamento create() {
            return mCancelamento;
        }
    }

    private Activity mActivity;
    private int mPedidoId;
    /**
     * Cancelling the whole order is the default when setOperacao is not called.
     */
    private Operacao mOperacao = Operacao.CANCELAR_PEDIDO;
    private ModuloAcesso mModuloVendaConcluida;
    private ModuloAcesso mModuloVendaAndamento;
    private ModuloAcesso mModuloBaixa;
    private ModuloAcesso mModuloNotaFiscal;
    private Listener mListener;

    /**
     * Filled during the flow, mStatus by lerStatus and the rest from the Listener's answers;
     * cancelar sends them as they stand at that point.
     */
    private TiposComum.PedidoStatus mStatus;
    private String mJustificativa;
    /**
     * Stays NAO_IMPRIMIR unless the fiscal branch asks, so a non-fiscal cancellation prints
     * neither on the server nor over Bluetooth.
     */
    private TipoImpressora mTipoImpressora = TipoImpressora.NAO_IMPRIMIR;
    private ReplicadorConfig.ReplicadorTipoPapel mTipoPapel;
    /**
     * Integer so it can stay null for non-fiscal cancellations, which never ask for it.
     */
    private Integer mConfigId;

    private PedidoCancelamento() {
    }

    /** Asks the confirmation first (at once, before any server call), then goes on as the class describes. */
    public void execute() {
        // The order id fills the placeholder of whichever confirmation string the operation
        // selects.
        String mensagem = mActivity.getString(mOperacao == Operacao.CANCELAR_BAIXA ? R.string.CancelamentoConfirmaBaixa : R.string.CancelamentoConfirmaPedido, mPedidoId);
        mListener.onGetConfirmacao(mensagem, new DecisionHandler() {
            @Override
            public void allow() {
                // Confirmation comes before the send, so a denied request makes no server call;
                // the status is read only after the order's pending data reached the server, and a
                // failed send goes to onErro.
                PedidoBaixa.enviarPendente(mActivity, mPedidoId, new Runnable() {
                    @Override
                    public void run() {
                        lerStatus();
                    }
                }, mListener::onErro);
            }

            @Override
            public void deny() {
            }
        });
    }

    private void lerStatus() {
        final ControleReplicacaoGetRegistros registros = new ControleReplicacaoGetRegistros();
        registros.setSQL("select STATUS from PEDIDO where ID = " + mPedidoId);
        registros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                TJSONArray resultado = registros.getResult();
                try {
                    // No row means the server does not know the order; this exception, like any
                    // thrown by validar, is caught below and reported through onErro.
                    if (resultado == null || resultado.size() == 0)
                        throw new ExceptionRes(R.string.PedidoNaoEncontradoServidor);
                    // STATUS is read as an ordinal of PedidoStatus, so 0 maps to the first
                    // constant; a value outside the range throws ArrayIndexOutOfBoundsException,
                    // which also ends in onErro.
                    mStatus = TiposComum.PedidoStatus.values()[resultado.getJSONObject(0).getInt("STATUS")];
                    validar();
                } catch (Exception e) {
                    mListener.onErro(e);
                }
            }

            @Override
            public void OnErro(String erro) {
                mListener.onErro(new Exception(erro));
            }
        });
        registros.execute(mActivity);
    }

    private static void permissao(ModuloAcesso modulo) throws ExceptionRes {
        if (modulo != null && !ControleAcesso.getInstance().permicao(modulo))
            throw new ExceptionRes(R.string.CancelamentoSemPermissao);
    }

    private boolean isFiscal() {
        // Only a full cancellation of an invoiced (FATURADO) order counts as fiscal; cancelling a
        // settlement never does.
        return mOperacao == Operacao.CANCELAR_PEDIDO && mStatus == TiposComum.PedidoStatus.FATURADO;
    }

    private void validar() throws Exception {
        // An already cancelled order is refused before the operation is looked at; cancelling a
        // settlement then requires status BAIXADO and checks only the settlement module.
        if (mStatus == TiposComum.PedidoStatus.CANCELADO)
            throw new ExceptionRes(R.string.CancelamentoJaCancelado);
        if (mOperacao == Operacao.CANCELAR_BAIXA) {
            if (mStatus != TiposComum.PedidoStatus.BAIXADO)
                throw new ExceptionRes(R.string.CancelamentoBaixaNaoBaixado);
            permissao(mModuloBaixa);
        } else if (mStatus == TiposComum.PedidoStatus.DIGITACAO || mStatus == TiposComum.PedidoStatus.ABERTO) {
            permissao(mModuloVendaAndamento);
        } else {
            permissao(mModuloVendaConcluida);
            if (isFiscal())
                permissao(mModuloNotaFiscal);
        }
        // The reason is asked only after every permission check passed, so a user without
        // permission is never prompted.
        mListener.onGetJustificativa(new JustificativaListener() {
            @Override
            public void onSetJustificativa(String pJustificativa) {
                mJustificativa = pJustificativa;
                // With the reason in hand, fiscal cancellations go on to the printer questions,
                // others straight to the server.
                if (isFiscal())
                    pedirImpressora();
                else
                    cancelar();
            }
        });
    }

    private void pedirImpressora() {
        mListener.onGetTipoImpressora(new TipoImpressoraListener() {
            @Override
            public void onSetTipoImpressora(TipoImpressora pTipoImpressora) {
                mTipoImpressora = pTipoImpressora;
                // Paper is asked only for Bluetooth, since only local printing uses it; with
                // server or no printing mTipoPapel stays null.
                if (pTipoImpressora == TipoImpressora.BLUETOOTH)
                    mListener.onGetTipoPapel(new TipoPapelListener() {
                        @Override
                        public void onSetTipoPapel(ReplicadorConfig.ReplicadorTipoPapel pTipoPapel) {
                            mTipoPapel = pTipoPapel;
                            pedirConfig();
                        }
                    });
                else
                    pedirConfig();
            }
        });
    }

    /**
     * Every fiscal path ends here, so mConfigId is set for each invoiced cancellation before
     * cancelar runs.
     */
    private void pedirConfig() {
        mListener.onGetConfigId(new ConfigListener() {
            @Override
            public void onSetConfigId(int pConfigId) {
                mConfigId = pConfigId;
                cancelar();
            }
        });
    }

    private void cancelar() {
        final ControleReplicacaoCancelamentoPedido cancelamento = new ControleReplicacaoCancelamentoPedido();
        cancelamento.setPedidoID(mPedidoId);
        // For non-fiscal runs the config id is still null and the printer NAO_IMPRIMIR; both are
        // passed on as they are.
        cancelamento.setCancelarBaixa(mOperacao == Operacao.CANCELAR_BAIXA);
        cancelamento.setJustificativa(mJustificativa);
        cancelamento.setConfigId(mConfigId);
        cancelamento.setImprimirServidor(mTipoImpressora == TipoImpressora.SERVIDOR);
        cancelamento.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                // The device copy is refreshed first; receberPedido runs the next step even when
                // that refresh fails, so onSucesso still follows a successful cancellation on the
                // server.
                PedidoBaixa.receberPedido(mActivity, mPedidoId, new Runnable() {
                    @Override
                    public void run() {
                        // onSucesso comes before printing starts; Bluetooth printing runs only
                        // when the server returned a cancellation XML, and a print failure is
                        // shown to the user rather than sent to the listener.
                        mListener.onSucesso(cancelamento.getMensagem());
                        if (mTipoImpressora == TipoImpressora.BLUETOOTH && !TextUtils.isEmpty(cancelamento.getXmlCancelamento()))
                            imprimir(cancelamento.getXmlCancelamento());
                    }
                });
            }

            @Override
            public void OnErro(String erro) {
                mListener.onErro(new Exception(erro));
            }
        });
        cancelamento.execute(mActivity);
    }

    /** The SAT cancellation receipt on the Bluetooth printer, on the chosen paper. */
    private void imprimir(final String xml) {
        // CustomAsyncTask runs the printing in the background under a progress message; of its
        // callbacks only onErro does anything.
        CustomAsyncTask.execute(mActivity, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() throws Exception {
                // The printer's name and type are read from the device settings at print time.
                BluetoothPrinter printer = BluetoothPrinterBuilder.getInstance()
                        .setActivity(mActivity)
                        .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                        .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                        .build();
                // Narrow paper gets the narrow layout; any other paper value, null included, uses
                // the standard one.
                if (mTipoPapel == ReplicadorConfig.ReplicadorTipoPapel.ESTREITO)
                    new BluetoothPrinterLayoutSATCancelamentoEstreito(printer, xml).print();
                else
                    new BluetoothPrinterLayoutSATCancelamento(printer, xml).print();
            }

            @Override
            public void onPostExecute() {
            }

            @Override
            public void onSucesso() {
            }

            @Override
            public void onErro(Exception e) {
                MensagemView.show(mActivity, mActivity.getString(R.string.BluetoothErroPrinter) + "\n" + e.getMessage(), MensagemView.MensageTipo.ERRO);
            }
        });
    }
}
