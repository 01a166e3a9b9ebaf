/*
 * Holds ReplicadorClasseTipo, an enum whose single constant is PADRAO.
 */
package futura.android.interfaces.br;

public class InterfacesGerais {

    public enum ReplicadorClasseTipo {
        PADRAO
    }
}
