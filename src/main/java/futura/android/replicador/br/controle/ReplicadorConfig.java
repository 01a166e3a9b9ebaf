package futura.android.replicador.br.controle;

/**
 * Settings of the exchange with the company's server.
 */
public class ReplicadorConfig {

    /** Which server address the app tries: its ordinal is stored in the settings. */
    public enum ServidorPreferencial {
        LOCAL,
        REMOTO,
        SOMENTE_LOCAL,
        SOMENTE_REMOTO
    }

    /** Where a document is printed: its ordinal is sent to the server with the print job. */
    public enum ReplicadorTipoImpressao {
        SERVIDOR("Impressora do servidor"),
        BLUETOOTH("Impressora bluetooth");

        private final String mDescricao;

        ReplicadorTipoImpressao(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /** Paper width of the bluetooth printer. */
    public enum ReplicadorTipoPapel {
        LARGO("Bobina larga (80 mm)"),
        ESTREITO("Bobina estreita (58 mm)");

        private final String mDescricao;

        ReplicadorTipoPapel(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }
}
