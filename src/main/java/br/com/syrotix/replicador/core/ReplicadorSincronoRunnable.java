/*
 * Runs one synchronous replication job by calling the matching method of the app's replicator. The
 * framework gets the replicator from criarReplicador and then calls executar. There, the shared
 * controller mControle is cast to the concrete class for its OperacaoTipo, its fields are passed
 * to a server call, and any answer is stored back on the controller or written locally. Types
 * without a case here go to the framework's own executar. Some cases read getErros() after a call
 * to decide whether a further step runs.
 */
package br.com.syrotix.replicador.core;

import android.os.Handler;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONObject;

import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaFornecedorPrincipal;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoFicha;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoTexto;
import br.com.syrotix.replicador.controle.ControleReplicacaoLocalEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;
import br.com.syrotix.replicador.controle.ControleReplicacaoPreco;
import br.com.syrotix.replicador.controle.ControleReplicacaoProdutoCameraImagem;
import futura.android.replicador.br.base.ReplicadorEnvio;
import genericFutura.replicador.controle.ControleReplicacaoBase;

/**
 * The framework's runnable with the app's replicator: each controller's job, chosen by its type,
 * is a call of {@link ReplicadorSincrono}, which records its own errors.
 */
public class ReplicadorSincronoRunnable extends genericFutura.replicador.core.ReplicadorSincronoRunnable {

    /** The framework's callback under this class's name (a single-type import needs it declared here). */
    public interface ReplicacaoFinalizada extends genericFutura.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada {
    }

    public ReplicadorSincronoRunnable(ControleReplicacaoBase pControle) {
        super(pControle);
    }

    /**
     * executar casts the replicator it receives to ReplicadorSincrono, so this must keep returning
     * that class or a subclass.
     */
    @Override
    protected ReplicadorEnvio criarReplicador(Handler pProgressHandler) {
        return new ReplicadorSincrono(pProgressHandler);
    }

    @Override
    protected void executar(ReplicadorEnvio pReplicador) throws Exception {
        ReplicadorSincrono vReplicador = (ReplicadorSincrono) pReplicador;
        // Each case casts mControle to the controller class paired with its type. A controller
        // whose type does not match its class fails with ClassCastException before any server
        // call.
        switch (mControle.getTipo()) {
            case ENVIAR_REGISTROS: {
                ControleReplicacaoEnvioRegistro vControle = (ControleReplicacaoEnvioRegistro) mControle;
                vReplicador.EnviarRegistros(vControle);
                // The count the replicator reports after sending becomes the controller's result.
                vControle.setResultado(vReplicador.getEnviados());
                break;
            }
            case RECEBER_FICHA: {
                ControleReplicacaoFicha vControle = (ControleReplicacaoFicha) mControle;
                // getEmpresa() fills two company parameters of the server call with the same
                // value, and the sixth argument is sent as null.
                DSProxy.TfOtr_ServerMethodsUnit.AbrirFichaDadosPadraoReturns vFicha = vReplicador.ReceberFicha(
                        vControle.getFichaInteger(), vControle.getCliente(), vControle.getEmpresa(), vControle.getEmpresa(),
                        vControle.getTabelaPreco(), null, vControle.getToken());
                // A null answer writes nothing locally. Otherwise gravarFicha gets the replicator
                // along with the header, the items and the pNovo flag of the answer.
                if (vFicha != null) vControle.gravarFicha(vReplicador, vFicha.pPedido, vFicha.pItens, vFicha.pNovo);
                break;
            }
            case RECEBER_PEDIDO: {
                ControleReplicacaoPedido vControle = (ControleReplicacaoPedido) mControle;
                // When the controller keeps the local copy, no server call is made at all.
                if (vControle.manterLocal()) break;
                DSProxy.TfOtr_ServerMethodsUnit.AbrirPedidoReturns vPedido = vReplicador.ReceberPedido(vControle.getPedidoID());
                if (vPedido != null) vControle.gravarPedido(vReplicador, vPedido.pPedido, vPedido.pItens);
                break;
            }
            case CONSULTAR_ESTOQUE: {
                ControleReplicacaoConsultaEstoque vControle = (ControleReplicacaoConsultaEstoque) mControle;
                vControle.setEstoque(vReplicador.ConsultarEstoque(vControle.getEmpresa(), vControle.getProduto()));
                // Stock places are asked for only while the replicator's error list is empty after
                // the stock query. Otherwise setLocalEstoque is never called and the controller
                // keeps its previous value.
                if (vReplicador.getErros().isEmpty()) {
                    vControle.setLocalEstoque(vReplicador.ConsultarLocalEstoque(vControle.getEmpresa(), vControle.getProduto()));
                }
                break;
            }
            case CONSULTAR_FORNECEDOR: {
                ControleReplicacaoConsultaFornecedorPrincipal vControle = (ControleReplicacaoConsultaFornecedorPrincipal) mControle;
                vControle.setFornecedor(vReplicador.ConsultarFornecedorPrincipal(vControle.getProduto()));
                break;
            }
            case AJUSTAR_ESTOQUE: {
                ControleReplicacaoEstoque vControle = (ControleReplicacaoEstoque) mControle;
                // The third argument of the stock adjustment is always null here.
                vReplicador.AjustarEstoque(vControle.getEmpresa(), vControle.getProduto(), null, vControle.getEstoque());
                break;
            }
            // This case needs no braces because it declares no local variable.
            case AJUSTAR_LOCAL_ESTOQUE:
                vReplicador.AjustarLocalEstoque(((ControleReplicacaoLocalEstoque) mControle).getLocalizacao());
                break;
            case AJUSTAR_PRECO: {
                ControleReplicacaoPreco vControle = (ControleReplicacaoPreco) mControle;
                vReplicador.AjustarProdutoPreco(vControle.getProdutoPrecoID(), vControle.getValor(), vControle.getPercentual(),
                        vControle.getUsuarioId());
                break;
            }
            case IMPRIMIR: {
                ControleReplicacaoImpressao vControle = (ControleReplicacaoImpressao) mControle;
                vReplicador.Imprimir(vControle.getPedido(), vControle.getImpressaoTipo(), vControle.getImpressora(), vControle.getNroVias());
                break;
            }
            // The auxiliary document reuses the controller class of IMPRIMIR but sends only the
            // order and the printer.
            case IMPRIMIR_DOC_AUXILIAR: {
                ControleReplicacaoImpressao vControle = (ControleReplicacaoImpressao) mControle;
                vReplicador.ImprimirDocAuxiliar(vControle.getPedido(), vControle.getImpressora());
                break;
            }
            case IMPRIMIR_TEXTO: {
                ControleReplicacaoImpressaoTexto vControle = (ControleReplicacaoImpressaoTexto) mControle;
                TJSONObject vTexto = vReplicador.ImprimirText(vControle.getLayoutID(), vControle.getPedido());
                // The file is written only when the server returned an object and no error was
                // recorded. Its "texto" field is the content written.
                if (vTexto != null && vReplicador.getErros().isEmpty()) vControle.gravarArquivo(vTexto.getString("texto"));
                break;
            }
            case ENVIAR_FOTOS: {
                ControleReplicacaoProdutoCameraImagem vControle = (ControleReplicacaoProdutoCameraImagem) mControle;
                // Photos are read from the local database just before sending, so the list holds
                // the rows with pending change records at this moment.
                vControle.carregarFotos();
                vReplicador.SendFotos(vControle);
                break;
            }
            default:
                // Any other type is handled by the framework's runnable.
                super.executar(pReplicador);
        }
    }
}
