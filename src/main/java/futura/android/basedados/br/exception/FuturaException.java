package futura.android.basedados.br.exception;

/**
 * An error with a message for the user.
 */
public class FuturaException extends Exception {

    public FuturaException(String message) {
        super(message);
    }
}
