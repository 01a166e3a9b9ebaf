package genericFutura.importardados;

/**
 * What an import of the company's data brings: the client id and, where the import has one, the token.
 */
public class ImportarDadosConfig {

    private final int mClienteId;
    private final TokenConfig mTokenConfig;

    public ImportarDadosConfig(int clienteId, TokenConfig tokenConfig) {
        mClienteId = clienteId;
        mTokenConfig = tokenConfig;
    }

    public int getClienteId() {
        return mClienteId;
    }

    public TokenConfig getTokenConfig() {
        return mTokenConfig;
    }

    public static class TokenConfig {
        private final String mToken;

        public TokenConfig(String token) {
            mToken = token;
        }

        public String getToken() {
            return mToken;
        }
    }
}
