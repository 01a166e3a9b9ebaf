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
            // Companies, clients, sellers (internal and external), carriers and suppliers: one row, flagged 'S'/'N'.
            "CREATE TABLE cadastro (_id INTEGER PRIMARY KEY, razao_social TEXT, fantasia TEXT, cnpj_cpf TEXT, e_mail TEXT, "
                    + "observacao TEXT, chk_empresa TEXT DEFAULT 'N', chk_cliente TEXT DEFAULT 'N', chk_vendedor TEXT DEFAULT 'N', "
                    + "chk_vendedor_externo TEXT DEFAULT 'N', chk_transportadora TEXT DEFAULT 'N', chk_fornecedor TEXT DEFAULT 'N', "
                    + "status INTEGER DEFAULT 0, negativado TEXT DEFAULT 'N', fk_vendedor INTEGER, fk_representante INTEGER, "
                    + "fk_transportadora INTEGER, fk_regiao INTEGER, fk_tabela_preco INTEGER, fk_fatura_prazo INTEGER, "
                    + "tipo_cobranca INTEGER, frete_por_conta INTEGER, status_aprovacao INTEGER, usuario_aprovacao TEXT, "
                    + "data_hora_aprovacao TEXT)",
            "CREATE TABLE cadastro_endereco (_id INTEGER PRIMARY KEY, fk_cadastro INTEGER NOT NULL, tipo_endereco INTEGER NOT NULL, "
                    + "descricao TEXT, cep TEXT, endereco TEXT, numero TEXT, complemento TEXT, bairro TEXT, cidade TEXT, uf TEXT, "
                    + "fone TEXT, fone_outro TEXT, celular TEXT, whatsapp TEXT)",
            "CREATE TABLE cadastro_grupo_venda (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE cadastro_grupo_venda_item (_id INTEGER PRIMARY KEY, fk_cadastro_grupo_venda INTEGER, fk_cadastro INTEGER, tipo INTEGER)",
            "CREATE TABLE tabela_preco (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE tipo_pedido (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE fatura_prazo (_id INTEGER PRIMARY KEY, descricao TEXT, tipo_conta INTEGER)",
            "CREATE TABLE regiao (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE veiculo (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE tipo_entrega (_id INTEGER PRIMARY KEY, descricao TEXT, controle_entrega INTEGER)",
            "CREATE TABLE layout (_id INTEGER PRIMARY KEY, descricao TEXT, tipo INTEGER)",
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
