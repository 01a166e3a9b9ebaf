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
}
