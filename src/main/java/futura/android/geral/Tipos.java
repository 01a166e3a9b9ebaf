package futura.android.geral;

/**
 * Enums shared by the framework. Where a value is kept as an integer (settings, spinners) the
 * integer is the constant's ordinal, so the declaration order is part of the stored data.
 * {@code toString()} gives the label shown in spinners.
 */
public class Tipos {

    /** How orders are written off (settled) on this terminal. */
    public enum PedidoBaixaTipo {
        PDV("PDV"),
        PDV_CONTROLE_CAIXA("PDV com controle de caixa"),
        PDV_CONTROLE_CAIXA_MULTIDIAS("PDV com controle de caixa (vários dias)"),
        FUTURA_SERVER("Baixa pelo servidor");

        private final String mDescricao;

        PedidoBaixaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether the write-off happens automatically. Bound to a switch: unchecked 0 = NAO, checked 1 = SIM. */
    public enum PedidoBaixaAutomaticaTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        PedidoBaixaAutomaticaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether the sales process (conference, separation, delivery) is controlled. */
    public enum ControlaProcessoVenda {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        ControlaProcessoVenda(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether a kit is launched as its component items. */
    public enum LancaItensKit {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        LancaItensKit(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Kind of product list. */
    public enum TipoLista {
        LISTA_VENDA("Lista de venda"),
        LISTA_ESCOLAR("Lista escolar");

        private final String mDescricao;

        TipoLista(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Order of the items of a list. */
    public enum OrdemLista {
        DIGITACAO("Ordem de digitação"),
        DESCRICAO("Descrição");

        private final String mDescricao;

        OrdemLista(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Camera barcode reader engine. */
    public enum TipoLeitorCodigoBarras {
        GOOGLE("Google"),
        BARCODE("Barcode");

        private final String mDescricao;

        TipoLeitorCodigoBarras(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** How an order is delivered. */
    public enum ControleEntrega {
        VEICULO_PROPRIO("Veículo próprio"),
        TRANSPORTADORA("Transportadora");

        private final String mDescricao;

        ControleEntrega(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
