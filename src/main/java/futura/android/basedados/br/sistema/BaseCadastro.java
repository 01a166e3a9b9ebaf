package futura.android.basedados.br.sistema;

/**
 * Base of the app's records: the listeners told when a field of the record changes.
 */
public abstract class BaseCadastro {

    public interface FieldOnChangeListener {
        void onChange(String campo, Object valor);
    }
}
