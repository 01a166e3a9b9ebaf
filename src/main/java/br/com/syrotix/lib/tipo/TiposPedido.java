package br.com.syrotix.lib.tipo;

/**
 * Enumerations of the sales orders. Ordinals are stored in pedido and exchanged with the server, and
 * the spinners bind positions in values(): append, never reorder.
 */
public class TiposPedido {

    /** tipo_pedido.tipo: what an order type does. */
    public enum TipoPedidoTipo {
        VENDA, ORCAMENTO_VENDA, BONIFICACAO, TROCA, CONSIGNACAO
    }

    /** pedido.origem. */
    public enum PedidoOrigem {
        MOBILE("Mobile"), RETAGUARDA("Retaguarda"), WEB("Web");

        private final String mDescricao;

        PedidoOrigem(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** pedido.situacao: conference of the order. */
    public enum PedidoSituacao {
        NAO_CONFERIDO, CONFERIDO
    }

    /** pedido.finalidade_nfe. */
    public enum PedidoFinalidadeNfe {
        NORMAL("Normal"), COMPLEMENTAR("Complementar"), AJUSTE("Ajuste"), DEVOLUCAO("Devolução");

        private final String mDescricao;

        PedidoFinalidadeNfe(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** pedido.frete_por_conta, the NF-e freight modality codes. */
    public enum PedidoFretePorConta {
        EMITENTE("Emitente"), DESTINATARIO("Destinatário"), TERCEIROS("Terceiros"), SEM_FRETE("Sem frete");

        private final String mDescricao;

        PedidoFretePorConta(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** pedido.prioridade; the same codes as PrioridadeEntregaTipo. */
    public enum PedidoPrioridade {
        BAIXA("Baixa"), MEDIA("Média"), ALTA("Alta"), URGENTE("Urgente");

        private final String mDescricao;

        PedidoPrioridade(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Delivery priority of the delivery lists (prioridade_entrega). */
    public enum PrioridadeEntregaTipo {
        BAIXA("Baixa"), MEDIA("Média"), ALTA("Alta"), URGENTE("Urgente");

        private final String mDescricao;

        PrioridadeEntregaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Delivery state of an order. */
    public enum PedidoEntregaStatus {
        SEM_ENTREGA("Sem entrega"), ENVIADO("Enviado"), PARCIAL_ENVIADO("Parcialmente enviado"),
        AGUARDANDO_COLETA("Aguardando coleta"), PARCIAL_ENTREGUE("Parcialmente entregue"), ENTREGUE("Entregue");

        private final String mDescricao;

        PedidoEntregaStatus(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Order of the picking items list (spinner position = ordinal). */
    public enum OrdenacaoVisualizacaoPedidoSeparacaoItem {
        SEQUENCIA_CRESCENTE("Sequência crescente"), SEQUENCIA_DECRESCENTE("Sequência decrescente"),
        DESCRICAO_CRESCENTE("Descrição crescente"), DESCRICAO_DECRESCENTE("Descrição decrescente"),
        LOCALIZACAO_DECRESCENTE("Localização decrescente"), LOCALIZACAO_CRESCENTE("Localização crescente");

        private final String mDescricao;

        OrdenacaoVisualizacaoPedidoSeparacaoItem(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
