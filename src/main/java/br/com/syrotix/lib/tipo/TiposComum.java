package br.com.syrotix.lib.tipo;

/**
 * Shared enumerations. Ordinals are stored in the local tables and exchanged with the server, so the
 * order of the constants is part of the data: append, never reorder.
 */
public class TiposComum {

    /** pedido.status, same codes as the server's PEDIDO.STATUS. */
    public enum PedidoStatus {
        DIGITACAO("Em digitação"), ABERTO("Aberto"), BAIXADO("Baixado"), FATURADO("Faturado"), CANCELADO("Cancelado");

        private final String mDescricao;

        PedidoStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Sales process stage (pedido.processo_status); the first three share their codes with PedidoSeparacaoStatus. */
    public enum ProcessoPedidoStatus {
        PROCESSO_INICIAL("Inicial"), EM_SEPARACAO("Em separação"), SEPARADO("Separado"), CONFERIDO("Conferido"),
        ENTREGUE("Entregue");

        private final String mDescricao;

        ProcessoPedidoStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** pedido_separacao.status. */
    public enum PedidoSeparacaoStatus {
        PENDENTE, INICIADO, FINALIZADO
    }

    public enum TipoPgto {
        DINHEIRO, CHEQUE, CARTAO_CREDITO, CARTAO_DEBITO, BOLETO, CREDIARIO, TEF, TEF_CREDITO, TEF_DEBITO,
        TEF_CARTEIRA_DIGITAL, PIX, PIXESTATICO, CREDITOENCOMENDA
    }

    public enum NotaFiscalModelo {
        NOTA_FISCAL_ELETRONICA, NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL, CUPOM_FISCAL_ELETRONICO
    }

    public enum NfeXmlTipo {
        EMISSAO_PROPRIA, EMISSAO_PROPRIA_CANCELADO, SAT_EMISSAO_PROPRIA, SAT_EMISSAO_PROPRIA_CANCELADO
    }

    public enum ContaOrigem {
        RECEBER, PAGAR
    }

    /** cadastro.tipo_cobranca, shown in a spinner. */
    public enum CobrancaTipoPreferencial {
        NENHUMA("Nenhuma"), BOLETO("Boleto"), CARTEIRA("Carteira"), CHEQUE("Cheque"), CARTAO("Cartão"), PIX("Pix");

        private final String mDescricao;

        CobrancaTipoPreferencial(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
