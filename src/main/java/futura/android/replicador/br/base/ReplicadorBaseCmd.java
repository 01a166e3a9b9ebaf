package futura.android.replicador.br.base;

/**
 * Shared definitions of the server commands.
 */
public class ReplicadorBaseCmd {

    /** How a column of a server query is turned into the text of the result row. */
    public enum FormatTipo {
        STRING,
        INTEGER,
        FLOAT
    }
}
