/*
 * Makes blocking calls to the remote server through the inherited connection and the RestMethods
 * proxy, and in a few cases mirrors the result into the local database `bd`. Nearly every method
 * follows the same sequence. It checks the link with TestConexao and reconnects with Conectar only
 * when that check fails. It then runs one server call or a one-row query through ReceberGetItem.
 * On any exception it calls Desconectar and, in most methods, records the failure through SetErro
 * with the ERRO status. Callers get null or false instead of an exception, so they must check the
 * status or the return value. CasosEspeciaisEnvioBefore hooks into the inherited send flow and
 * refuses to continue when the target order is no longer editable on the server.
 */
package br.com.syrotix.replicador.core;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;

import br.com.syrotix.controle.ControlePedidoVendaFechado;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoProdutoCameraImagem;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.TJSONNumber;
import com.embarcadero.javaandroid.TJSONObject;
import com.embarcadero.javaandroid.TJSONString;

import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.replicador.br.controle.ReplicadorStatus;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;

/**
 * Adds single-request server operations to the base sender; every public-facing result is either
 * the server reply or null/false after an error has been recorded.
 */
public class ReplicadorSincrono extends ReplicadorEnvio {

    public ReplicadorSincrono(Handler pProgressHandler) {
        super(pProgressHandler);
    }

    /**
     * Hands the regular records and the recalculation records to the inherited Execute together,
     * in one call.
     */
    protected void EnviarRegistros(ControleReplicacaoEnvioRegistro _Registros) {
        Execute(_Registros.getRegistros(), _Registros.getRegistrosRecalculo());
    }

    /**
     * Opens an order sheet on the server through the inherited AbrirNroFicha. A failed reconnect
     * throws a resource exception into its own catch, so the caller always gets null plus an ERRO
     * status carrying the exception message.
     */
    protected DSProxy.TfOtr_ServerMethodsUnit.AbrirFichaDadosPadraoReturns ReceberFicha(
            Integer pAgendaId, Integer pClienteId, Integer pEmpresaId, Integer pFilialId,
            Integer pTabelaPrecoId, Integer pUnidadeNegocioId, String pToken) {
        try {
            // Reconnects only when the existing link fails its test. If Conectar also fails,
            // Desconectar runs before the throw and once more in the catch, so the connection is
            // left closed either way.
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }
            return AbrirNroFicha(pAgendaId, pClienteId, pEmpresaId, pFilialId, pTabelaPrecoId, pUnidadeNegocioId, pToken);
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, ex.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    /**
     * Fetches one order by id through the inherited AbrirPedido, with the same reconnect and
     * null-on-error handling as ReceberFicha.
     */
    protected DSProxy.TfOtr_ServerMethodsUnit.AbrirPedidoReturns ReceberPedido(Integer pPedidoId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }
            return AbrirPedido(pPedidoId);
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, ex.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    /**
     * Reads the stock balance from the server procedure and narrows it from double to float. A
     * missing row and a thrown error both record an ERRO and return null, so null never means a
     * zero balance.
     */
    protected Float ConsultarEstoque(Integer pEmpresaId, Integer pProdutoId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            // The ids are concatenated into the SQL text, so a null id appears in the query as the
            // word null.
            TJSONObject pJSON = ReceberGetItem("select saldo from SP_GET_PRODUTO_SALDO(" + pEmpresaId + "," + pProdutoId + ");");
            if (pJSON == null) {
                SetErro(0, 2131821670, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return null;
            }
            return pJSON.getDouble("SALDO").floatValue();
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821670, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    /**
     * Unlike ConsultarEstoque, this method records no error on any path. A failed connection, a
     * missing row and an exception all end in a silent null.
     */
    protected Float ConsultarSaldoPendenteFlex(Integer pProdutoId) {
        TJSONObject pJSON;
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    return null;
                }
            }

            // The alias sets the JSON key to SALDO_PENDENTE_FLEX, which is the key read back
            // below.
            pJSON = ReceberGetItem("select (saldo)SALDO_PENDENTE_FLEX from SP_GET_SALDO_PENDENTE_FLEX(" + pProdutoId + ");");
            if (pJSON == null) {
                return null;
            }
            return pJSON.getDouble("SALDO_PENDENTE_FLEX").floatValue();
        } catch (Exception ex) {
            Desconectar();
            return null;
        }
    }

    /**
     * Same silent pattern as ConsultarSaldoPendenteFlex, reading the flex balance under the alias
     * SALDO_FLEX.
     */
    protected Float ConsultarSaldoFlex(Integer pProdutoId) {
        TJSONObject pJSON;
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    return null;
                }
            }
            pJSON = ReceberGetItem("select (saldo)SALDO_FLEX from SP_GET_SALDO_FLEX("+pProdutoId+");");
            if (pJSON == null) {
                return null;
            }
            return pJSON.getDouble("SALDO_FLEX").floatValue();
        } catch (Exception ex) {
            Desconectar();
            return null;
        }
    }

    /**
     * Returns the stored stock location for one company and product. COALESCE turns a null column
     * into an empty string, so an empty string means the row exists without a location, while null
     * means no row or a failure. The catch only disconnects and records nothing.
     */
    protected String ConsultarLocalEstoque(Integer pEmpresaId, Integer pProdutoId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            TJSONObject pJSON = ReceberGetItem(
                    "select coalesce(LOCAL_ESTOQUE, '') LOCAL_ESTOQUE" +
                            " from PRODUTO_ESTOQUE WHERE FK_EMPRESA = " + pEmpresaId + " AND FK_PRODUTO = " + pProdutoId + ";");
            if (pJSON == null) {
                return null;
            }
            return pJSON.getString("LOCAL_ESTOQUE");
        } catch (Exception ex) {
            Desconectar();
            return null;
        }
    }

    /**
     * Builds the main supplier label as "id - name". For example, fk_fornecedor 12 with
     * razao_social "Loja A" gives "12 - Loja A". The query matches only rows whose principal flag
     * is the lowercase 's', and FIRST 1 keeps a single row if several qualify.
     */
    protected String ConsultarFornecedorPrincipal(Integer pProdutoId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            TJSONObject pJSON = ReceberGetItem("select  first 1 (p.fk_fornecedor||' - '||c.razao_social)fornecedor" +
                    " from produto_fornecedor p" +
                    " inner join cadastro c on (c.id = p.fk_fornecedor)" +
                    " where p.principal = 's'" +
                    " and p.fk_produto = " + String.valueOf(pProdutoId));
            if (pJSON == null) {
                return null;
            }
            return pJSON.getString("FORNECEDOR");
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821740, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return null;
        }
    }

    /**
     * Updates the price on the server first and writes the local produto_preco row only after the
     * server reports success, so a refused update leaves local data unchanged. If the local write
     * throws after the server accepted, the method still returns false even though the server
     * already holds the new values.
     */
    protected boolean AjustarProdutoPreco(Integer pProdutoId, Float pPrecoValor, Float pPrecoLucro, Integer pSessao) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            // The keys valor and lucro double as column names. They are sent with table
            // PRODUTO_PRECO, key column ID, the product id as key value, and the caller's session
            // number.
            TJSONObject pJSON = new TJSONObject();
            pJSON.addPairs("valor", new TJSONNumber(pPrecoValor.floatValue()));
            pJSON.addPairs("lucro", new TJSONNumber(pPrecoLucro.floatValue()));
            DSProxy.TfOtr_ServerMethodsUnit.UpdateUserSessionReturns vReturns = RestMethods.UpdateUserSession("PRODUTO_PRECO", "ID", pProdutoId.toString(), pJSON, pSessao);
            if (!vReturns.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821660, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return false;
            } else {
                ContentValues vValues = new ContentValues();
                vValues.put("valor", pPrecoValor);
                vValues.put("lucro", pPrecoLucro);
                // The local row is matched by _id equal to the same product id used as the server
                // key.
                bd.update("produto_preco", vValues, "_id = ?", new String[]{pProdutoId.toString()});
                return true;
            }
        } catch (Exception e) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821660, e), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return false;
        }
    }

    /**
     * Sends the stock adjustment to the server only; no local table is touched. It returns true
     * only when the server's returnValue is true, and server-side error text is attached to the
     * recorded error.
     */
    protected boolean AjustarEstoque(Integer pEmpresaId, Integer pProdutoFilialId, Integer pArmazemId, Float pQuantidade) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.EstoqueAjusteReturns vReturns = RestMethods.EstoqueAjuste(pEmpresaId, pProdutoFilialId, pArmazemId, pQuantidade.floatValue());
            if (!vReturns.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821670, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return false;
            } else return true;
        } catch (Exception e) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821670, e), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            return false;
        }
    }

    /**
     * Success here is judged by pErros being null or empty rather than by a return flag. Non-empty
     * error text is rethrown so it ends up in the same catch as connection failures.
     */
    protected void AjustarLocalEstoque(TJSONObject pLocalizacao) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.SetLocalizacaoReturns _Return = RestMethods.SetLocalizacao(pLocalizacao);
            if (_Return.pErros == null || _Return.pErros.equals("")) return;
            throw new Exception(_Return.pErros);
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821732, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    /**
     * Asks the server for an automatic update for this app's system id, flagging whether this is a
     * development build. A false returnValue records an error and returns null rather than the
     * reply.
     */
    protected DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns getAtualizacao() {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.AtualizacaoAutomaticaReturns _Return =
                    RestMethods.AtualizacaoAutomatica(MobileApp.getInstance().getSistemaID(),
                            FuncoesUteis.isVersaoDesenvolvimento());
            if (!_Return.returnValue) {
                SetErro(0, 2131821688, ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return null;
            }
            return _Return;
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, ex.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
        return null;
    }

    /**
     * Sends a print request for one order. Server-side refusals and exceptions are only recorded
     * through SetErro, so the caller learns of failure solely from the error status.
     */
    protected void Imprimir(Integer pPedidoId, ReplicadorConfig.ReplicadorTipoImpressao pTipo, String pImpressora, Integer pNroVias) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            TJSONObject pJSON = new TJSONObject();
            pJSON.addPairs("pPedidoID", new TJSONNumber(pPedidoId));
            pJSON.addPairs("pTipo", new TJSONNumber(pTipo.ordinal()));
            pJSON.addPairs("pImpressora", new TJSONString(pImpressora));
            // Null, zero or one copy all become 1, and larger counts pass through. For example,
            // null gives 1, 0 gives 1 and 3 gives 3.
            pJSON.addPairs("pNroVias", new TJSONNumber(pNroVias == null ? 1 : pNroVias > 1 ? pNroVias : 1));
            // at least one copy is always printed
            pNroVias = (pNroVias == null || pNroVias < 1) ? 1 : pNroVias;

            Object _Return = pNroVias < 1 ? RestMethods.Imprimir(pPedidoId, pImpressora, pTipo.ordinal()) : RestMethods.ImprimirNroVias(pPedidoId, pImpressora, pTipo.ordinal(), pNroVias);
            // The reply's runtime class decides which reply type is read for returnValue and
            // pErros.
            if (_Return.getClass() == DSProxy.TfOtr_ServerMethodsUnit.ImprimirNroViasReturns.class) {
                DSProxy.TfOtr_ServerMethodsUnit.ImprimirNroViasReturns vReturns = (DSProxy.TfOtr_ServerMethodsUnit.ImprimirNroViasReturns) _Return;
                if (!vReturns.returnValue) {
                    SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                }
            }
            if (_Return.getClass() == DSProxy.TfOtr_ServerMethodsUnit.ImprimirReturns.class) {
                DSProxy.TfOtr_ServerMethodsUnit.ImprimirNroViasReturns vReturns = (DSProxy.TfOtr_ServerMethodsUnit.ImprimirNroViasReturns) _Return;
                if (!vReturns.returnValue) {
                    SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                }
            }
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    /**
     * Prints the auxiliary document for an order on the named printer. A refusal is recorded with
     * the server's error text.
     */
    protected void ImprimirDocAuxiliar(Integer pPedidoId, String pImpressora) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            TJSONObject pJSON = new TJSONObject();
            pJSON.addPairs("pPedidoID", new TJSONNumber(pPedidoId));
            pJSON.addPairs("pImpressora", new TJSONString(pImpressora));

            DSProxy.TfOtr_ServerMethodsUnit.ImprimirDocAuxiliarReturns vReturns = RestMethods.ImprimirDocAuxiliar(pPedidoId, pImpressora);

            if (!vReturns.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                return;
            }

        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    /**
     * Prints a list rather than an order. The copy count is passed to the server unchanged, unlike
     * in Imprimir, so null or zero reach the server as given.
     */
    protected void ImprimirLista(Integer pListaId, ReplicadorConfig.ReplicadorTipoImpressao pTipo, String pImpressora, Integer pNroVias) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.ImprimirListaReturns vReturns = RestMethods.ImprimirLista(pListaId, pImpressora, pTipo.ordinal(), pNroVias);
            if (!vReturns.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
    }

    /**
     * Fetches printable text for a layout and order. The text is returned even when the server
     * reports failure, so a caller can receive both a non-null result and a recorded error.
     */
    protected TJSONObject ImprimirText(Integer pLayoutId, Integer pPedidoId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.ImprimirTextoByLayoutIdReturns pResult = RestMethods.ImprimirTextoByLayoutId(pLayoutId, pPedidoId);
            if (!pResult.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, pResult.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
            return pResult.pText;

        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
        return null;
    }

    /**
     * Asks the server to share the list identified by pListaId. As in ImprimirText, pText is
     * returned even after a failure has been recorded.
     */
    protected TJSONObject CompartilharListaRepl(Integer pListaId, Integer pAgendaId) {
        try {
            if (!TestConexao()) {
                if (!Conectar()) {
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }

            DSProxy.TfOtr_ServerMethodsUnit.CompartilharListaReturns pResult = RestMethods.CompartilharListaEscolar(pListaId);
            if (!pResult.returnValue) {
                SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, pResult.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
            }
            return pResult.pText;

        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
        return null;
    }

    /**
     * Wraps the inherited ExecuteUpdateAgenda with the reconnect step and returns null after any
     * error.
     */
    protected DSProxy.TfOtr_ServerMethodsUnit.UpdateAgendaReturns UpdateAgenda(int agendaId, String fields, String values, int agenda) {
        try{
            if(!TestConexao()){
                if(!Conectar()){
                    Desconectar();
                    throw  new ExceptionRes(2131821861);
                }
            }
            return ExecuteUpdateAgenda(agendaId, fields, values, agenda);
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, ex.getMessage(), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }
        return null;
    }

    /**
     * Uploads each photo of one product in order and then reconciles the local image id. The first
     * server refusal stops the loop, and photos already processed keep their committed local
     * changes.
     */
    protected void SendFotos(ControleReplicacaoProdutoCameraImagem pFotos) {
        try{
            if(!TestConexao()){
                if(!Conectar()){
                    Desconectar();
                    throw new ExceptionRes(2131821861);
                }
            }
            DSProxy.TfOtr_ServerMethodsUnit.ProdutoImagemCameraReturns  vReturns;
            for(ControleReplicacaoProdutoCameraImagem.Foto foto: pFotos.getFotos() ){
                TJSONObject pImagem = new TJSONObject();
                // Each image is re-encoded as JPEG at quality 50 and sent as base64 under the key
                // image.
                pImagem.addPairs("image",
                        FuncoesUteis.getBitmapBase64(
                                foto.getPath(),
                                Bitmap.CompressFormat.JPEG,
                                50
                        )
                );
                vReturns = RestMethods.ProdutoImagemCamera(pFotos.getProdutoId(),pImagem);

                if(!vReturns.returnValue){
                    SetErro(0, FuncoesUteis.formatDoisPontos(2131821688, vReturns.pErros), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
                    return;
                }

                // The server assigns its own id to each uploaded image, and the local row is
                // realigned to that id below.
                int newId = vReturns.pImagemId;

                // replace the local id with the one assigned by the server
                bd.StartTransaction();
                try {
                    // For example, local id 5 with server id 80: if no row 80 exists yet, row 5 is
                    // renamed to 80. If row 80 already exists locally, row 5 is deleted instead of
                    // creating a duplicate key.
                    if(bd.getLoockup(String.valueOf(newId), "produto_imagem", "_id", "_id", "") == null){
                        bd.execRawSQL(
                                "update produto_imagem set _id = " + newId +
                                        " where _id = " + foto.getId()
                        );
                    } else {
                        bd.execRawSQL(
                                "delete from produto_imagem where _id = " + foto.getId()
                        );
                    }

                    // Clears the change-table entries for produto_imagem under both the old and
                    // the new id, inside the same transaction as the id change.
                    bd.delete("change", "pk_value in (?, ?) and table_name = ?", new String[]{String.valueOf(foto.getId()), String.valueOf(newId), "produto_imagem"});
                    bd.CommitTransaction();

                } catch (Exception e){
                    // Undoes the rename or delete for this photo and rethrows. The outer catch
                    // then disconnects and records the error, and the remaining photos are not
                    // sent.
                    bd.RollbackTransaction();
                    throw  e;
                }
            }
        } catch (Exception ex) {
            Desconectar();
            SetErro(0, FuncoesUteis.formatErro(2131821688, ex), ReplicadorStatus.ReplicadorStatusTipos.ERRO);
        }

    }

    /**
     * Runs before a send. It loads the blank CPF/CNPJ setting, delegates to the base checks, and
     * then, when the target is an order with a positive id, verifies that the order is still
     * editable on the server.
     */
    @Override
    protected void CasosEspeciaisEnvioBefore(Integer pEmpresainicial, String pEmpresaFinalTexto,
                                             String pEmpresaTexto, String pPedidoId,
                                             String pLocalEstoque, String pFornecedorId,
                                             String pNaturezaId)
                                             throws Exception {

        // Assigned before the base call so that the base checks run with the current parameter
        // value already in place.
        mCnpjCpfEmBranco = Parametros.getInstace().getCpfCnpjNulo();

        super.CasosEspeciaisEnvioBefore(pEmpresainicial, pEmpresaFinalTexto,
                pEmpresaTexto, pPedidoId,
                pLocalEstoque, pFornecedorId,
                pNaturezaId);

        // The target text is trimmed and compared case-insensitively, so " Pedido " matches. An id
        // of "0" or a negative id skips the check, and a non-numeric id makes Integer.valueOf
        // throw out of this method.
        if (pEmpresaFinalTexto.trim().equalsIgnoreCase("pedido")
                && pPedidoId != null && Integer.valueOf(pPedidoId) > 0) {

            VerificaPedidoEmAberto(pEmpresaTexto, pPedidoId);
        }
    }

    /**
     * Loads the order header from the server and throws when the lookup fails, when no row comes
     * back, or when the order is closed. Only the first returned row is inspected.
     */
    protected void VerificaPedidoEmAberto(String pEmpresaId, String pCabecalhoId) throws Exception {
        DSProxy.TfOtr_ServerMethodsUnit.GetRegistrosReturns vRetorno = GetRegistros("pedido", pEmpresaId, pCabecalhoId);
        if (!vRetorno.returnValue) {
            throw new Exception(vRetorno.pErros);
        }
        else if (vRetorno.pResult.size() == 0) {
            throw new ExceptionRes(2131822147);
        }
        else {
            TJSONObject t = (TJSONObject) vRetorno.pResult.get(0);
            Integer vStatus = t.getInt("STATUS");
            // The status is compared by enum ordinal, so only DIGITACAO and ABERTO count as open.
            // Any other status passes only when isPedidoConferencia allows it.
            if (vStatus != TiposComum.PedidoStatus.DIGITACAO.ordinal() &&
                    vStatus != TiposComum.PedidoStatus.ABERTO.ordinal() &&
                    !this.isPedidoConferencia(pCabecalhoId, t)) {
                // The closed state is recorded against the numeric order id before the exception
                // is thrown, so the error status is already set when the caller catches it.
                SetErro(Integer.parseInt(pCabecalhoId),"Pedido Fechado", ReplicadorStatus.ReplicadorStatusTipos.PEDIDO_NRO_FICHA_FECHADO);
                throw new Exception(ControlePedidoVendaFechado.getMensagem());
            }

        }
    }

    /**
     * Tells whether a closed-looking order is acceptable because the device has checked it while
     * the server has not. It returns true only when the server reports NAO_CONFERIDO and the local
     * pedido row holds CONFERIDO.
     */
    private boolean isPedidoConferencia(String pCabecalhoId, TJSONObject t) throws Exception {
        String pedidoSituacao = BaseDados.getInstance().getLoockup(pCabecalhoId, "pedido", "_id", "situacao", null);
        // With no local order row there is nothing to compare, so the order is treated as not in
        // conference.
        if(pedidoSituacao == null)
            return false;

        // Both situations are stored as enum ordinals. An index outside the enum range throws here
        // and propagates to the caller.
        TiposPedido.PedidoSituacao pedidoServer = TiposPedido.PedidoSituacao.values()[t.getInt("SITUACAO")];
        TiposPedido.PedidoSituacao pedidoMobile = TiposPedido.PedidoSituacao.values()[Integer.valueOf(pedidoSituacao)];

        if ((pedidoServer == TiposPedido.PedidoSituacao.NAO_CONFERIDO) && (pedidoMobile == TiposPedido.PedidoSituacao.CONFERIDO))
            return true;

        return false;
    }

}
