package br.com.syrotix.bd.creator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The app's local SQLite schema, one list of tables for each part of the app.
 */
public class DataBaseFuturaMobile extends BaseDadosConstantes {

    private static final String BD_NOME = "futura_mobile";
    private static final int BD_VERSAO = 1;

    /** Settings, users and their permissions, the cash register. */
    private static final String[] TABELAS_SISTEMA = {
            "CREATE TABLE parametros (chave TEXT PRIMARY KEY, valor TEXT)",
            "CREATE TABLE parametros_dispositivo (chave TEXT PRIMARY KEY, valor TEXT)",
            "CREATE TABLE sys_usuario (_id INTEGER PRIMARY KEY, nome TEXT NOT NULL, senha TEXT, fk_funcionario INTEGER)",
            "CREATE TABLE sys_permissao (fk_usuario INTEGER NOT NULL, modulo INTEGER NOT NULL, PRIMARY KEY (fk_usuario, modulo))",
            "CREATE TABLE TERMINAL (_ID INTEGER PRIMARY KEY, COD_TERMINAL TEXT)",
            "CREATE TABLE CAIXA (_ID INTEGER PRIMARY KEY, FK_TERMINAL INTEGER, ABERTURA_DATA_HORA TEXT, FECHAMENTO_DATA_HORA TEXT)",
    };

    /** The local records waiting to be sent to the server. */
    private static final String[] TABELAS_REPLICACAO = {
            "CREATE TABLE change (_id INTEGER PRIMARY KEY AUTOINCREMENT, type_operation INTEGER NOT NULL, pk_value TEXT NOT NULL, table_name TEXT NOT NULL)",
    };

    /** People and companies, addresses, and the lists the lookups read. */
    private static final String[] TABELAS_CADASTRO = {
    };

    /** Products, prices, stock, images. */
    private static final String[] TABELAS_PRODUTO = {
    };

    /** Orders and their items. */
    private static final String[] TABELAS_PEDIDO = {
            // Text print layouts (Layout.LayoutTipo ordinal in tipo): {COLUMN} marks filled from the document's rows.
            "CREATE TABLE layout (_id INTEGER PRIMARY KEY, descricao TEXT, tipo INTEGER, cabecalho TEXT, item TEXT, rodape TEXT)",
    };

    /** Product lists and replenishment requests. */
    private static final String[] TABELAS_LISTA = {
    };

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
        List<String> tabelas = new ArrayList<>();
        for (String[] parte : new String[][]{TABELAS_SISTEMA, TABELAS_REPLICACAO, TABELAS_CADASTRO, TABELAS_PRODUTO,
                TABELAS_PEDIDO, TABELAS_LISTA}) {
            tabelas.addAll(Arrays.asList(parte));
        }
        return tabelas.toArray(new String[0]);
    }
}
