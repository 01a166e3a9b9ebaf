/*
 * Defines the local SQLite database: its name, its version and the CREATE statements that build
 * it. The statements sit in six arrays, one per area (system, replication queue, registrations,
 * products, orders, lists). getCreateTables joins them into one array for the base class to run.
 * Columns named fk_ hold other tables' ids by convention only: no statement declares REFERENCES,
 * so SQLite checks no links between rows. Some tables use AUTOINCREMENT, which keeps SQLite from
 * reusing the id of a deleted row; the others use a plain INTEGER PRIMARY KEY, an alias of the
 * rowid.
 */
package br.com.syrotix.bd.creator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import futura.android.basedados.br.createdb.BaseDadosConstantes;

/**
 * The app's local SQLite schema, one list of tables for each part of the app.
 */
public class DataBaseFuturaMobile extends BaseDadosConstantes {

    /**
     * The database name, handed to the base class through getBdNomeBase.
     */
    private static final String BD_NOME = "futura_mobile";
    /**
     * The schema version, handed to the base class through getVersao. This class holds only CREATE
     * statements and no upgrade steps, so the arrays describe the whole schema as a new database
     * receives it.
     */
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
            "CREATE TABLE tipo_pedido (_id INTEGER PRIMARY KEY, descricao TEXT, tipo INTEGER DEFAULT 0)",
            "CREATE TABLE fatura_prazo (_id INTEGER PRIMARY KEY, descricao TEXT, tipo_conta INTEGER)",
            "CREATE TABLE regiao (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE veiculo (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE tipo_entrega (_id INTEGER PRIMARY KEY, descricao TEXT, controle_entrega INTEGER)",
    };

    /** Products, prices, stock, images. */
    private static final String[] TABELAS_PRODUTO = {
            "CREATE TABLE produto (_id INTEGER PRIMARY KEY, referencia TEXT, descricao TEXT, status INTEGER DEFAULT 0,"
                    + " tipo INTEGER DEFAULT 0, unidade1 TEXT, unidade2 TEXT, fator_conversao REAL DEFAULT 1, itens_caixa REAL,"
                    + " data_cadastro TEXT, fk_produto_grupo INTEGER, fk_produto_sub_grupo INTEGER, cor TEXT, tamanho TEXT,"
                    + " especificacao TEXT, peso_bruto REAL, peso_liquido REAL, valor_minimo REAL, quantidade_minima REAL,"
                    + " quantidade_maxima REAL)",
            "CREATE INDEX produto_referencia ON produto (referencia)",
            "CREATE TABLE produto_grupo (_id INTEGER PRIMARY KEY, descricao TEXT)",
            "CREATE TABLE produto_sub_grupo (_id INTEGER PRIMARY KEY, fk_produto_grupo INTEGER, descricao TEXT)",
            "CREATE TABLE produto_codigo_barra (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, codigo_barra TEXT NOT NULL)",
            "CREATE INDEX produto_codigo_barra_codigo ON produto_codigo_barra (codigo_barra)",
            "CREATE TABLE produto_codigo_caixa (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, codigo_barra TEXT NOT NULL,"
                    + " fk_produto_codigo_barra INTEGER, operacao INTEGER DEFAULT 0, fator_conversao REAL DEFAULT 1)",
            "CREATE TABLE produto_conversao (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, unidade TEXT, fator_conversao REAL DEFAULT 1)",
            "CREATE TABLE produto_preco (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, fk_tabela_preco INTEGER NOT NULL,"
                    + " custo REAL, valor REAL, lucro REAL)",
            "CREATE INDEX produto_preco_produto ON produto_preco (fk_produto, fk_tabela_preco)",
            "CREATE TABLE produto_estoque (_id INTEGER PRIMARY KEY, fk_empresa INTEGER NOT NULL, fk_produto INTEGER NOT NULL,"
                    + " fk_armazem INTEGER DEFAULT 0, saldo REAL DEFAULT 0, local_estoque TEXT)",
            "CREATE TABLE produto_imagem (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, foto TEXT, foto_low TEXT)",
            "CREATE TABLE produto_kit (_id INTEGER PRIMARY KEY, fk_produto INTEGER NOT NULL, descricao TEXT)",
            "CREATE TABLE produto_kit_item (_id INTEGER PRIMARY KEY, fk_produto_kit INTEGER NOT NULL, fk_produto INTEGER NOT NULL,"
                    + " quantidade REAL DEFAULT 1)",
            "CREATE TABLE produto_grade (_id INTEGER PRIMARY KEY, referencia TEXT, descricao TEXT, status INTEGER DEFAULT 0)",
            "CREATE TABLE produto_grade_item (_id INTEGER PRIMARY KEY, fk_produto_grade INTEGER NOT NULL, fk_produto INTEGER NOT NULL)",
            "CREATE TABLE promocao (_id INTEGER PRIMARY KEY, descricao TEXT, fk_empresa INTEGER, data_inicial TEXT, data_final TEXT,"
                    + " foto TEXT, tipo INTEGER DEFAULT 0, quantidade_minima REAL DEFAULT 0, percentual_desconto REAL DEFAULT 0)",
            "CREATE TABLE promocao_item (_id INTEGER PRIMARY KEY, fk_promocao INTEGER NOT NULL, fk_produto INTEGER NOT NULL)",
    };

    /** Orders and their items. */
    private static final String[] TABELAS_PEDIDO = {
            "CREATE TABLE pedido (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_empresa INTEGER, nro_pedido TEXT, nro_ficha TEXT,"
                    + " fk_cadastro INTEGER, fk_vendedor INTEGER, fk_vendedor_externo INTEGER, fk_tipo_pedido INTEGER,"
                    + " fk_tabela_preco INTEGER, fk_fatura_prazo INTEGER, fk_transportadora INTEGER, fk_endereco_entrega INTEGER,"
                    + " fk_tipo_entrega INTEGER, data_emissao TEXT, data_previsao TEXT, status INTEGER DEFAULT 0,"
                    + " situacao INTEGER DEFAULT 0, processo_status INTEGER DEFAULT 0, origem INTEGER DEFAULT 0, contato TEXT,"
                    + " seu_nro_pedido TEXT, observacao TEXT, finalidade_nfe INTEGER DEFAULT 0, qtd_volume INTEGER, especie TEXT,"
                    + " frete_por_conta INTEGER DEFAULT 0, prioridade INTEGER DEFAULT 0, link_acompanhamento TEXT,"
                    + " total_produto REAL DEFAULT 0, total_desconto REAL DEFAULT 0, total_desconto_percentual REAL DEFAULT 0,"
                    + " total_acrescimo REAL DEFAULT 0, total_acrescimo_percentual REAL DEFAULT 0, total_frete REAL DEFAULT 0,"
                    + " total_seguro REAL DEFAULT 0, total_ipi REAL DEFAULT 0, total_st REAL DEFAULT 0, total_fcp_st REAL DEFAULT 0,"
                    + " total_pedido REAL DEFAULT 0, total_peso_bruto REAL, total_peso_liquido REAL)",
            "CREATE TABLE pedido_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_pedido INTEGER NOT NULL, sequencia INTEGER,"
                    + " fk_produto INTEGER, fk_produto_codigo_barra INTEGER, codigo_barra TEXT, quantidade REAL, valor_unitario REAL,"
                    + " desconto_percentual REAL DEFAULT 0, desconto_valor REAL DEFAULT 0, valor_total REAL DEFAULT 0,"
                    + " fk_produto_conversao INTEGER, kit INTEGER DEFAULT 0)",
            "CREATE INDEX pedido_item_pedido ON pedido_item (fk_pedido)",
            // Order pickings (status: TiposComum.PedidoSeparacaoStatus ordinal) and the order items each one picks.
            "CREATE TABLE pedido_separacao (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_pedido INTEGER NOT NULL, nro_separacao INTEGER,"
                    + " status INTEGER DEFAULT 0, data_hora_inicio TEXT, data_hora_fim TEXT)",
            "CREATE TABLE pedido_separacao_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_pedido_separacao INTEGER NOT NULL,"
                    + " fk_pedido_item INTEGER NOT NULL, separado INTEGER DEFAULT 0)",
            // Deliveries of orders (the server's PEDIDO_ENTREGA): tipo_controle_entrega is the Tipos.ControleEntrega ordinal,
            // status the order log's PedidoEntregaStatus; imagem names the signature file, assinatura is its PNG in Base64.
            "CREATE TABLE pedido_entrega (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_pedido INTEGER NOT NULL, tipo_controle_entrega INTEGER,"
                    + " status INTEGER DEFAULT 0, fk_veiculo INTEGER, fk_transportadora INTEGER, nro_entrega TEXT, data_emissao TEXT,"
                    + " data_previsao TEXT, data_entrega TEXT, entregue_para TEXT, total_pedido REAL, imagem TEXT, assinatura TEXT,"
                    + " latitude TEXT, longitude TEXT)",
            // Text print layouts (Layout.LayoutTipo ordinal in tipo): {COLUMN} marks filled from the document's rows.
            "CREATE TABLE layout (_id INTEGER PRIMARY KEY, descricao TEXT, tipo INTEGER, cabecalho TEXT, item TEXT, rodape TEXT)",
    };

    /** Product lists and replenishment requests. */
    private static final String[] TABELAS_LISTA = {
            // Sales and school lists (tipo: Tipos.TipoLista ordinal) that an order takes its products from.
            "CREATE TABLE lista (_id INTEGER PRIMARY KEY, descricao TEXT, tipo INTEGER, fk_empresa INTEGER, percentual_desconto REAL DEFAULT 0)",
            "CREATE TABLE lista_item (_id INTEGER PRIMARY KEY, fk_lista INTEGER NOT NULL, fk_produto INTEGER, quantidade REAL, valor REAL)",
            // Label, stock count and purchase lists (tipo: ProdutoLista.ProdutoListaTipo ordinal) typed on the device.
            "CREATE TABLE produto_lista (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo INTEGER NOT NULL, descricao TEXT, data_hora TEXT,"
                    + " fk_empresa INTEGER, fk_usuario INTEGER, fk_tabela_preco INTEGER)",
            "CREATE TABLE produto_lista_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_produto_lista INTEGER NOT NULL,"
                    + " fk_produto INTEGER, quantidade REAL, estoque REAL, fornecedor TEXT)",
            "CREATE TABLE reposicao (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_empresa INTEGER, fk_solicitador INTEGER, data_hora TEXT)",
            "CREATE TABLE reposicao_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, fk_reposicao INTEGER NOT NULL, fk_produto INTEGER,"
                    + " quantidade INTEGER)",
    };

    /**
     * parametros and parametros_dispositivo use the key as their primary key, so each key holds
     * one row. sys_permissao's composite key allows one row per user and module. The cadastro
     * flags default to 'N', so a new row takes no role until a flag is set.
     */
    @Override
    protected String getBdNomeBase() {
        return BD_NOME;
    }

    /**
     * SQLite names are case-insensitive, so the upper-case TERMINAL and CAIXA columns, such as
     * _ID, are read the same way as the lower-case _id of the other tables.
     */
    @Override
    public int getVersao() {
        return BD_VERSAO;
    }

    /**
     * Returns 48 statements, 44 tables and 4 indexes, in array order: system, replication,
     * registration, product, order, list. Order inside an array matters where an index follows its
     * table, since CREATE INDEX needs the table to exist. Order between the arrays does not
     * matter, because no statement refers to another table. Each call builds a new array.
     */
    @Override
    public String[] getCreateTables() {
        List<String> tabelas = new ArrayList<>();
        // Two of the indexes serve the reader's lookups: produto_codigo_barra_codigo the barcode
        // search in carregarProduto, and produto_preco_produto its price subquery on product and
        // price table. The other two index the product reference and each order item's order id.
        for (String[] parte : new String[][]{TABELAS_SISTEMA, TABELAS_REPLICACAO, TABELAS_CADASTRO, TABELAS_PRODUTO,
                TABELAS_PEDIDO, TABELAS_LISTA}) {
            // Arrays.asList wraps each constant array without copying it, and addAll copies the
            // strings into the growing list, so the constant arrays themselves are not altered.
            tabelas.addAll(Arrays.asList(parte));
        }
        // The zero-length array argument lets toArray allocate a String array of the exact size.
        return tabelas.toArray(new String[0]);
    }
}
