package genericFutura.model.geral;

import futura.android.br.R;

/**
 * Enums of the settings ({@link Parametros}). Settings keep an enum as its ordinal and the
 * settings spinners bind the position, so the declaration order is part of the stored data.
 * {@code toString()} gives the label shown in spinners.
 */
public class ParametrosTipos {

    /** App theme; one style per constant. */
    public enum TemaTipo {
        PADRAO(R.style.AppTheme, "Padrão"),
        ESCURO(R.style.AppTheme_Escuro, "Escuro");

        private final int mResId;
        private final String mDescricao;

        TemaTipo(int resId, String descricao) {
            mResId = resId;
            mDescricao = descricao;
        }

        public int getResId() {
            return mResId;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether new clients need approval before use. */
    public enum AprovacaoClientesTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        AprovacaoClientesTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Kind of device the app runs on; a data collector types product codes instead of using the camera. */
    public enum DispositivoTipo {
        SMARTPHONE("Smartphone / tablet"),
        COLETOR("Coletor de dados");

        private final String mDescricao;

        DispositivoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Layout of the order item entry screen. */
    public enum ModeloItensDigitacaoTipo {
        MODELO_1("Modelo 1"),
        MODELO_2("Modelo 2");

        private final String mDescricao;

        ModeloItensDigitacaoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Where an order takes its price table from: the client's record or the settings. */
    public enum OrigemDadosTipo {
        CLIENTE("Cadastro do cliente"),
        PARAMETROS("Parâmetros");

        private final String mDescricao;

        OrigemDadosTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Which product code is typed or scanned to find a product. */
    public enum ProdutoCodigoTipo {
        CODIGO_BARRA("Código de barras"),
        REFERENCIA("Referência"),
        ID("Código interno"),
        CODIGO_BARRA_REFERENCIA("Código de barras ou referência"),
        REFERENCIA_CODIGO_BARRA("Referência ou código de barras");

        private final String mDescricao;

        ProdutoCodigoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether half a box may be sold. */
    public enum PermiteMeiaCaixaTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        PermiteMeiaCaixaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** How the stock is checked while selling. */
    public enum CalculoEstoqueVendaTipo {
        NAO_VALIDA("Não valida"),
        SOMENTE_CALCULA("Somente calcula"),
        AVISA("Avisa"),
        BLOQUEIA("Bloqueia");

        private final String mDescricao;

        CalculoEstoqueVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether discounts are applied automatically. */
    public enum VendaDescontoTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        VendaDescontoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether the maximum discount is controlled. */
    public enum DescontoTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        DescontoTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Whether the sale price is checked against the cost price. */
    public enum PrecoCustoVendaTipo {
        NAO("Não"),
        SIM("Sim");

        private final String mDescricao;

        PrecoCustoVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Who the seller of an order is: the seller set in the settings or the logged user. */
    public enum UsuarioVendedorTipo {
        PARAMETROS("Vendedor dos parâmetros"),
        USUARIO("Usuário logado");

        private final String mDescricao;

        UsuarioVendedorTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Which clients a seller sees. */
    public enum VisualizacaoVendedorTipo {
        SEM_CONTROLE("Sem controle"),
        VENDEDOR("Somente do vendedor"),
        GRUPO_VENDAS("Do grupo de vendas");

        private final String mDescricao;

        VisualizacaoVendedorTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Which sales a seller sees. */
    public enum VisualizacaoVendasVendedorTipo {
        SEM_CONTROLE("Sem controle"),
        VENDEDOR("Somente do vendedor");

        private final String mDescricao;

        VisualizacaoVendasVendedorTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Kind of member of a sales group (stored as ordinal in cadastro_grupo_venda_item.tipo). */
    public enum GrupoVendaTipo {
        CLIENTE("Cliente"),
        VENDEDOR("Vendedor");

        private final String mDescricao;

        GrupoVendaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
