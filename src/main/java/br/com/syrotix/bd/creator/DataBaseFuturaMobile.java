package br.com.syrotix.bd.creator;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The app's local SQLite schema.
 */
public class DataBaseFuturaMobile extends BaseDadosConstantes {

    private static final String BD_NOME = "futura_mobile";
    private static final int BD_VERSAO = 1;

    @Override
    protected String getBdNomeBase() {
        return BD_NOME;
    }

    @Override
    public int getVersao() {
        return BD_VERSAO;
    }

    @Override
    public String[] getCreateTables() {
        return new String[]{
                "CREATE TABLE parametros (chave TEXT PRIMARY KEY, valor TEXT)",
                "CREATE TABLE parametros_dispositivo (chave TEXT PRIMARY KEY, valor TEXT)",
        };
    }
}
