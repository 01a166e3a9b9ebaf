// Stand-in for the maker's activation (licence) service, which can't be had here: it refuses every token.
package genericFutura.token;

public class TokenServico {

    public static class TokenRecusadoException extends Exception {
        public TokenRecusadoException(String token) {
            super("Token " + token + " recusado pelo serviço de ativação.");
        }
    }

    /** Activates the app with a client's token; this stand-in refuses every token. */
    public static void ativar(String token) throws TokenRecusadoException {
        throw new TokenRecusadoException(token);
    }
}
