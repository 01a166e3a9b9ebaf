package br.com.syrotix.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.base.ReplicadorRegistro;
import genericFutura.geral.DadosCliente;
import genericFutura.model.geral.Parametros;

/**
 * Opens on the server the order of a ficha number in a company (creating it with the client and
 * the default price table when there is none yet) and downloads it. A new order also takes the
 * order type and the sellers given here, which go back to the server with the next sending.
 */
public class ControleReplicacaoFicha extends ControleReplicacaoPedido {

    private int mEmpresa;
    private Integer mUsuario;
    private Integer mCliente;
    private Integer mTipoPedido;
    private Integer mVendedor;
    private Integer mVendedorExterno;
    private String mFicha;

    public ControleReplicacaoFicha() {
        setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_FICHA);
    }

    public int getEmpresa() {
        return mEmpresa;
    }

    public void setEmpresa(int pEmpresa) {
        mEmpresa = pEmpresa;
    }

    public void setUsuario(Integer pUsuario) {
        mUsuario = pUsuario;
    }

    public Integer getCliente() {
        return mCliente;
    }

    public void setCliente(Integer pCliente) {
        mCliente = pCliente;
    }

    public void setTipoPedido(Integer pTipoPedido) {
        mTipoPedido = pTipoPedido;
    }

    public void setVendedor(Integer pVendedor) {
        mVendedor = pVendedor;
    }

    public void setVendedorExterno(Integer pVendedorExterno) {
        mVendedorExterno = pVendedorExterno;
    }

    public void setFicha(String pFicha) {
        mFicha = pFicha;
    }

    public Integer getFichaInteger() {
        return Integer.valueOf(mFicha.trim());
    }

    public Integer getTabelaPreco() {
        return Parametros.getInstace().getTabelaPrecoPadraoInteger();
    }

    public String getToken() {
        return DadosCliente.getToken();
    }

    /** Writes the order received; a new one first takes this ficha's order type, sellers and user. */
    public void gravarFicha(ReplicadorEnvio pReplicador, TJSONObject pPedido, TJSONArray pItens, boolean pNovo) throws Exception {
        if (pNovo) {
            if (mTipoPedido != null) pPedido.addPairs("FK_TIPO_PEDIDO", mTipoPedido);
            if (mVendedor != null) pPedido.addPairs("FK_VENDEDOR", mVendedor);
            if (mVendedorExterno != null) pPedido.addPairs("FK_VENDEDOR_EXTERNO", mVendedorExterno);
            if (mUsuario != null) pPedido.addPairs("FK_USUARIO", mUsuario);
        }
        gravarPedido(pReplicador, pPedido, pItens);
        if (pNovo) ReplicadorRegistro.registrar("pedido", getPedidoID(), ReplicadorRegistro.TipoOperacao.UPDATE);
    }
}
