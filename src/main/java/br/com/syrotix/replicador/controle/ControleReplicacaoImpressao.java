/*
 * Holds what a server print needs: the order id, the printer name, the number of copies and the
 * kind of printing. Subclasses keep these same fields under another operation through the
 * protected constructor.
 */
package br.com.syrotix.replicador.controle;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.replicador.br.controle.ReplicadorConfig;

/** Prints the order on a server printer (at least one copy). */
public class ControleReplicacaoImpressao extends ControleReplicacaoSincrono {

    private int mPedido;
    private String mImpressora;
    private Integer mNroVias;
    /**
     * Defaults to SERVIDOR, so a caller that never sets the type prints on the server.
     */
    private ReplicadorConfig.ReplicadorTipoImpressao mImpressaoTipo = ReplicadorConfig.ReplicadorTipoImpressao.SERVIDOR;

    public ControleReplicacaoImpressao() {
        this(ReplicadorSincronoRunnable.OperacaoTipo.IMPRIMIR);
    }

    /**
     * Lets a subclass, such as the auxiliary document print, reuse these fields under its own
     * operation type.
     */
    protected ControleReplicacaoImpressao(ReplicadorSincronoRunnable.OperacaoTipo pTipo) {
        super(pTipo);
    }

    public int getPedido() {
        return mPedido;
    }

    public void setPedido(int pPedido) {
        mPedido = pPedido;
    }

    public String getImpressora() {
        return mImpressora;
    }

    public void setImpressora(String pImpressora) {
        mImpressora = pImpressora;
    }

    public Integer getNroVias() {
        return mNroVias;
    }

    public void setNroVias(Integer pNroVias) {
        mNroVias = pNroVias;
    }

    public ReplicadorConfig.ReplicadorTipoImpressao getImpressaoTipo() {
        return mImpressaoTipo;
    }

    public void setImpressaoTipo(ReplicadorConfig.ReplicadorTipoImpressao pImpressaoTipo) {
        mImpressaoTipo = pImpressaoTipo;
    }
}
