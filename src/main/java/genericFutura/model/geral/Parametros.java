/*
 * Keeps every setting as an encoded string under a key that the static block registers once with
 * its default. CHAVES_DISPOSITIVO sends each key either to the company store or to the device
 * store. Getters go through valor and then decode with inteiro, logico, enumerado or ordinal,
 * falling back to the default when the stored text is missing or unreadable. Setters go through
 * alterar, which encodes and stores the value and, only on a real change, notifies the device
 * listeners and the two callbacks. One shared instance is read through getInstace and replaced
 * through setInstance.
 */
package genericFutura.model.geral;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bindroid.trackable.TrackableField;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.geral.Tipos;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.bluetooth.BluetoothPrinterBuilder;

/**
 * The app's settings. Every setting is a key of one of two local key-value tables (see
 * {@link ParametrosDB}): company settings in {@code parametros}, this device's settings in
 * {@code parametros_dispositivo} (reached through {@link #getInstanceDispositivo()}). Values are kept
 * as strings (booleans "1"/"0", enums as their ordinal) in trackable fields, so data bindings follow
 * changes. While the device uses a server configuration ({@link #getUsaConfigServidor()}), a setting
 * the loaded configuration defines ({@link #getInstanceServidor()}) is read from it instead.
 */
public class Parametros {

    /** Told to enable (true) or lock (false) the editable settings when "use server configuration" changes. */
    public interface IOnChangeUsaConfiguracaoServidorListener {
        /**
         * alterar passes the negation of the new setting: turning server configuration on passes
         * false.
         */
        void HabilitaCampos(boolean habilita);
    }

    /** Told when the preferred server changes. */
    public interface OnChangeServidorPreferencial {
        /**
         * alterar calls this only when the stored value of servidor_preferencial really changes.
         */
        void onChange();
    }

    /** Local sync-server connection data, read by the replication code. */
    public static class ParametrosConfigReplicacao {
        public String IPLocal;
        public int PortaLocal;
        /**
         * When true, Usuario and Senha hold the local-authentication credentials instead of the
         * server ones.
         */
        public boolean AutenticacaoLocal;
        public String Usuario;
        public String Senha;
        public int ClienteID;
    }

    /**
     * These key names are shared by the static block, valor, alterar and the Dispositivo
     * accessors.
     */
    static final String USA_CONFIG_SERVIDOR = "usa_config_servidor";
    static final String CONFIGURACAO_MOBILE = "configuracao_mobile";
    static final String CONFIGURACAO_MOBILE_DESCRICAO = "configuracao_mobile_descricao";
    static final String SERVIDOR_PREFERENCIAL = "servidor_preferencial";

    /** Every key with its default value (already encoded). */
    private static final Map<String, String> PADROES = new LinkedHashMap<>();
    /** Keys stored per device. */
    private static final Set<String> CHAVES_DISPOSITIVO = new HashSet<>();
    /** Keys a server configuration never overrides. */
    private static final Set<String> CHAVES_SEM_SERVIDOR = new HashSet<>();

    static {
        // Company settings (table parametros)
        empresa("empresa", null);
        empresa("cliente", null);
        empresa("tipo_pedido", null);
        empresa("tabela_preco_padrao", null);
        empresa("vendedor", null);
        empresa("vendedor_externo", null);
        empresa("usuario_padrao", null);
        // Boolean defaults are stored encoded as "1" or "0", and enum defaults as the constant's
        // ordinal, through codificar.
        empresa("bloquear_dados_padrao", false);
        empresa("multi_empresa", false);
        empresa("controla_usuario", false);
        // The stored number is the constant's ordinal, so reordering one of these enums changes
        // the meaning of values already stored.
        empresa("venda_modelo_digitacao", ParametrosTipos.ModeloItensDigitacaoTipo.MODELO_1);
        empresa("origem_dados", ParametrosTipos.OrigemDadosTipo.CLIENTE);
        empresa("produto_codigo_tipos", ParametrosTipos.ProdutoCodigoTipo.CODIGO_BARRA);
        empresa("venda_quantidade_digita", true);
        empresa("venda_valor_digita", false);
        empresa("avisa_item_repetido_venda", true);
        empresa("imprime_doc_auxiliar", false);
        // These trava settings hold enum ordinals as plain integers here, with 0 as the default.
        empresa("trava_valor_minimo_venda", 0);
        empresa("trava_qtd_minima_venda", 0);
        empresa("trava_qtd_maxima_venda", 0);
        empresa("permite_meia_caixa", ParametrosTipos.PermiteMeiaCaixaTipo.NAO);
        empresa("calculo_estoque_venda", ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA);
        empresa("tipo_venda_desconto", ParametrosTipos.VendaDescontoTipo.NAO);
        empresa("desconto", ParametrosTipos.DescontoTipo.NAO);
        empresa("preco_custo_venda", ParametrosTipos.PrecoCustoVendaTipo.NAO);
        empresa("controla_processo_venda", Tipos.ControlaProcessoVenda.NAO);
        empresa("lanca_itens_kit", Tipos.LancaItensKit.NAO);
        empresa("usuario_vendedor", ParametrosTipos.UsuarioVendedorTipo.PARAMETROS);
        empresa("vendedor_visualiza_clientes", ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE);
        empresa("vendedor_visualiza_vendas", ParametrosTipos.VisualizacaoVendasVendedorTipo.SEM_CONTROLE);
        empresa("utiliza_vendedor_externo", false);
        empresa("valida_vendedor", false);
        empresa("valida_vendedor_externo", false);
        empresa("utiliza_vendedor_por_item", false);
        empresa("cpf_cnpj_nulo", false);
        empresa("aprovacao_clientes", ParametrosTipos.AprovacaoClientesTipo.NAO);
        empresa("agrupamento_produto", false);
        empresa("utiliza_produto_codigo_caixa", false);
        // Scale label "2 CCCCCC VVVVV D": code in positions 2-7, value or weight in 8-12.
        empresa("utiliza_cb_formatado", false);
        empresa("cb_codigo_prod_ini", 2);
        empresa("cb_codigo_prod_fim", 7);
        empresa("cb_valor_ini", 8);
        empresa("cb_valor_fim", 12);
        empresa("cb_peso_ini", 8);
        empresa("cb_peso_fim", 12);
        empresa("tipo_lista_padrao", Tipos.TipoLista.LISTA_VENDA);
        empresa("ordem_lista_padrao", Tipos.OrdemLista.DIGITACAO);
        // The defaults 2 and 3 fall inside the 0..6 range that validar enforces.
        empresa("casas_decimais", 2);
        empresa("casas_decimais_quantidade", 3);
        empresa("avisa_item_repetido_balanco", true);
        empresa("conferencia_quantidade_digita", false);

        // Device settings (table parametros_dispositivo)
        dispositivo(USA_CONFIG_SERVIDOR, false);
        // Starts null, so getConfiguracaoMobileInteger returns null until a configuration is
        // chosen.
        dispositivo(CONFIGURACAO_MOBILE, null);
        dispositivo(CONFIGURACAO_MOBILE_DESCRICAO, null);
        dispositivo("servidor_ip", null);
        dispositivo("servidor_porta", null);
        dispositivo("servidor_iplocal", null);
        dispositivo("servidor_portalocal", null);
        dispositivo("servidor_user", null);
        dispositivo("servidor_password", null);
        // The default is 0 rather than null, so inteiro always finds a number here and ClienteID
        // in getParametrosConfigReplicacao always gets one.
        dispositivo("servidor_id_cliente", 0);
        // Stored as the ordinal of REMOTO.
        dispositivo(SERVIDOR_PREFERENCIAL, ReplicadorConfig.ServidorPreferencial.REMOTO);
        dispositivo("utiliza_autenticacao_local", false);
        dispositivo("autenticacao_local_usuario", null);
        dispositivo("autenticacao_local_senha", null);
        dispositivo("utiliza_impressora_bluetooth", false);
        dispositivo("impressora_bluetooth", null);
        dispositivo("impressora_bluetooth_nome", null);
        // Holds ordinal 0 of BluetoothPrinterBuilder.BluetoothPrinterType.
        dispositivo("impressora_bluetooth_tipo", 0);
        dispositivo("layout_venda", 0);
        dispositivo("layout_lista_escolar", null);
        dispositivo("layout_movimentacao_caixa", null);
        dispositivo("produto_digitacao_tipos", ParametrosTipos.DispositivoTipo.SMARTPHONE);
        dispositivo("tipo_leitor_codigo_barras", Tipos.TipoLeitorCodigoBarras.GOOGLE);
        dispositivo("notificacao_sem_rede", true);
        dispositivo("tema", ParametrosTipos.TemaTipo.PADRAO);
        dispositivo("pedido_baixa_utiliza", false);
        dispositivo("pedido_baixa_tipo", Tipos.PedidoBaixaTipo.PDV);
        dispositivo("pedido_baixa_automatica", Tipos.PedidoBaixaAutomaticaTipo.NAO);
        // The default of 1 already meets validar's rule of a positive cash register number for PDV
        // write-off.
        dispositivo("pedido_baixa_nro_caixa", 1);
        dispositivo("controle_caixa", false);
        dispositivo("controle_troca_operador", false);

        // valor always reads these three keys from the local store, so the on/off switch and the
        // chosen configuration never come from the server values.
        Collections.addAll(CHAVES_SEM_SERVIDOR, USA_CONFIG_SERVIDOR, CONFIGURACAO_MOBILE, CONFIGURACAO_MOBILE_DESCRICAO);
    }

    /**
     * Calling this makes the key a company key. Every getter or setter needs its key registered
     * here, or campos throws IllegalArgumentException.
     */
    private static void empresa(String chave, Object padrao) {
        PADROES.put(chave, codificar(padrao));
    }

    private static void dispositivo(String chave, Object padrao) {
        // Registers the default first, then marks the key as per-device, which campos uses to
        // route it.
        empresa(chave, padrao);
        CHAVES_DISPOSITIVO.add(chave);
    }

    /**
     * setInstance replaces this, and references taken earlier keep pointing at the old object.
     */
    private static Parametros instance = new Parametros();

    private final Campos mCampos = new Campos();
    /**
     * Dispositivo keeps a back-reference, so its accessors go through this object's valor and
     * alterar.
     */
    private final Dispositivo mDispositivo = new Dispositivo(this);
    private final ConfiguracaoServidor mServidor = new ConfiguracaoServidor();
    private IOnChangeUsaConfiguracaoServidorListener mOnChangeConfigServidor;
    private OnChangeServidorPreferencial mOnChangeServidorPreferencial;

    /** A settings object holding the defaults. */
    public Parametros() {
        // Fills both stores with defaults, so every registered key exists in exactly one store
        // from construction on.
        carregarValores(null, null);
    }

    /** The current settings; defaults until {@link ParametrosDB#LoadParametros(Context)} loads them. Never null. */
    public static Parametros getInstace() {
        return instance;
    }

    public static void setInstance(Parametros parametros) {
        // A null argument leaves the current instance in place.
        if (parametros != null) instance = parametros;
    }

    /**
     * Builds a snapshot of the shared instance, and later setting changes do not update the
     * returned object.
     */
    public static ParametrosConfigReplicacao getParametrosConfigReplicacao() {
        Parametros p = getInstace();
        ParametrosConfigReplicacao c = new ParametrosConfigReplicacao();
        c.IPLocal = p.getServidor_iplocal();
        // A missing local port becomes 0.
        c.PortaLocal = p.getServidor_portalocal() == null ? 0 : p.getServidor_portalocal();
        c.AutenticacaoLocal = p.getUtilizaAutenticacaoLocal();
        // When local authentication is on, the local user and password replace the server ones.
        c.Usuario = c.AutenticacaoLocal ? p.getAutenticacaoLocalUsuario() : p.getServidor_user();
        c.Senha = c.AutenticacaoLocal ? p.getAutenticacaoLocalSenha() : p.getServidor_password();
        c.ClienteID = p.getServidor_Id_Cliente();
        return c;
    }

    // ------------------------------------------------------------------ storage

    /** Resets every setting to its default, then applies the given stored values (either map may be null). */
    public void carregarValores(Map<String, String> empresa, Map<String, String> dispositivo) {
        for (Map.Entry<String, String> e : PADROES.entrySet()) {
            Campos c = campos(e.getKey());
            // The map to read from is chosen by the store the key lives in, so a device key found
            // in the company map is ignored.
            Map<String, String> origem = c == mCampos ? empresa : dispositivo;
            // A key present with a null value stores null rather than the default, while an absent
            // key gets the default. This uses Campos.set directly, so trackables update but no
            // listeners or callbacks run.
            c.set(e.getKey(), origem != null && origem.containsKey(e.getKey()) ? origem.get(e.getKey()) : e.getValue());
        }
    }

    /** Company values by key (encoded strings). */
    public Map<String, String> getValores() {
        // Returns a read-only view of the live map, so later changes show through it.
        return Collections.unmodifiableMap(mCampos.mValores);
    }

    /** Device values by key (encoded strings). */
    public Map<String, String> getValoresDispositivo() {
        return Collections.unmodifiableMap(mDispositivo.mCampos.mValores);
    }

    /** Reloads these settings from the local database (the id names the parameter set; there is one, 1). */
    public void LoadDB(int id) throws Exception {
        ParametrosDB.getInstance().LoadDB(this);
    }

    public Dispositivo getInstanceDispositivo() {
        return mDispositivo;
    }

    public ConfiguracaoServidor getInstanceServidor() {
        return mServidor;
    }

    public void setOnChangeConfiguracaoServidorListener(IOnChangeUsaConfiguracaoServidorListener listener) {
        // Only one listener is kept, and a new registration replaces the previous one.
        mOnChangeConfigServidor = listener;
    }

    /** Registers the preferred-server listener and calls it once for the current value. */
    public void setOnChangeUsaConfiguracaoServidorListener(OnChangeServidorPreferencial listener) {
        mOnChangeServidorPreferencial = listener;
        if (listener != null) listener.onChange();
    }

    private Campos campos(String chave) {
        // Unregistered keys fail fast, so a misspelled key in a getter throws the first time that
        // getter runs.
        if (!PADROES.containsKey(chave)) throw new IllegalArgumentException("Parâmetro desconhecido: " + chave);
        return CHAVES_DISPOSITIVO.contains(chave) ? mDispositivo.mCampos : mCampos;
    }

    private String valor(String chave) {
        if (!CHAVES_SEM_SERVIDOR.contains(chave)) {
            // Reading mVersao makes bindings of every overridable setting refresh when a new
            // server configuration loads, even when the key's own trackable did not change.
            mServidor.mVersao.get();
            // The server value wins only when the key exists there and the switch is on. For
            // example, casas_decimais "4" from the server hides a local "2".
            if (mServidor.mValores.containsKey(chave) && getUsaConfigServidor()) return mServidor.mValores.get(chave);
        }
        // Otherwise the value comes from the local store, whose trackable read makes the binding
        // follow local edits as well.
        return campos(chave).get(chave);
    }

    private void alterar(String chave, Object valor) {
        // An unchanged value returns here, so listeners and callbacks fire only on real changes.
        // The local store is written even while a server value masks it, so the getter can still
        // return the server's value.
        if (!campos(chave).set(chave, codificar(valor))) return;
        // Device listeners hear every key, company keys included, and get the raw value as passed
        // rather than the encoded string.
        mDispositivo.avisar(chave, valor);
        if (USA_CONFIG_SERVIDOR.equals(chave) && mOnChangeConfigServidor != null)
            mOnChangeConfigServidor.HabilitaCampos(!getUsaConfigServidor());
        if (SERVIDOR_PREFERENCIAL.equals(chave) && mOnChangeServidorPreferencial != null)
            mOnChangeServidorPreferencial.onChange();
    }

    /**
     * For example, true becomes "1", an enum constant with ordinal 2 becomes "2", 8080 becomes
     * "8080", and null stays null.
     */
    private static String codificar(Object valor) {
        if (valor == null) return null;
        if (valor instanceof Boolean) return (Boolean) valor ? "1" : "0";
        if (valor instanceof Enum) return String.valueOf(((Enum<?>) valor).ordinal());
        return valor.toString();
    }

    private static Integer paraInteiro(String s) {
        try {
            // Trims first, so " 12 " reads as 12. Text such as "abc" gives null instead of
            // throwing.
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private String texto(String chave) {
        return valor(chave);
    }

    /** The stored integer, or the default when none is stored. */
    private Integer inteiro(String chave) {
        Integer v = paraInteiro(valor(chave));
        // For example, a stored "x" falls back to the default. A key whose default is null, such
        // as servidor_porta, then returns null.
        return v != null ? v : paraInteiro(PADROES.get(chave));
    }

    private Boolean logico(String chave) {
        String s = valor(chave);
        if (s == null) s = PADROES.get(chave);
        // Accepts "1", "true" or "S" in any case; anything else, including "0" and "N", is false.
        // A null stored value uses the default, so the result is never null.
        return "1".equals(s) || "true".equalsIgnoreCase(s) || "S".equalsIgnoreCase(s);
    }

    /** Index of the stored constant, or of the default one when the stored value is missing or out of range. */
    private int indice(String chave, int tamanho) {
        Integer i = paraInteiro(valor(chave));
        // For example, a stored "9" for an enum with 3 constants falls back to the default's
        // ordinal, and if that is also out of range the result is 0.
        if (i == null || i < 0 || i >= tamanho) i = paraInteiro(PADROES.get(chave));
        return i == null || i < 0 || i >= tamanho ? 0 : i;
    }

    private <E extends Enum<E>> E enumerado(String chave, E[] valores) {
        // An enum with no constants gives null instead of indexing an empty array.
        return valores.length == 0 ? null : valores[indice(chave, valores.length)];
    }

    private Integer ordinal(String chave, Enum<?>[] valores) {
        // Returns the checked index, not the raw stored number.
        return valores.length == 0 ? null : indice(chave, valores.length);
    }

    private static String descricao(String tabela, String coluna, Integer id) {
        // 0 counts as none, so no query runs for an unset id.
        if (id == null || id == 0) return null;
        return ParametrosDB.getInstance().LoadDescricao(tabela, coluna, id);
    }

    // ------------------------------------------------------------------ checks

    public void validar() throws Exception {
        // Values are read through valor, so while the server configuration is in use, its values
        // are the ones checked.
        faixa("Casas decimais", getCasasDecimais(), 0, 6);
        faixa("Casas decimais da quantidade", getCasasDecimaisQuantidade(), 0, 6);
        // Positions are checked only when formatted barcodes are on. For example, ini 8 with fim
        // 12 passes, while ini 8 with fim 7 fails.
        if (getUtilizaCbFormatado()) {
            posicoes("do código do produto", getCbCodigoProdIni(), getCbCodigoProdFim());
            posicoes("do valor", getCbValorIni(), getCbValorFim());
            posicoes("do peso", getCbPesoIni(), getCbPesoFim());
        }
        // Ports are optional, and only a port that is set must lie in 1..65535.
        if (getServidor_porta() != null) faixa("Porta do servidor", getServidor_porta(), 1, 65535);
        if (getServidor_portalocal() != null) faixa("Porta do servidor local", getServidor_portalocal(), 1, 65535);
        // A cash register number is required only when write-off is on and its type is PDV.
        if (getPedidoBaixaUtiliza() && getTipoPedidoBaixa() == Tipos.PedidoBaixaTipo.PDV
                && (getPedidoBaixaNroCaixa() == null || getPedidoBaixaNroCaixa() <= 0))
            throw new Exception("Informe o número do caixa.");
    }

    private static void faixa(String nome, Integer valor, int min, int max) throws Exception {
        if (valor == null || valor < min || valor > max)
            throw new Exception(nome + ": informe um valor entre " + min + " e " + max + ".");
    }

    private static void posicoes(String nome, Integer ini, Integer fim) throws Exception {
        if (ini == null || fim == null || ini < 1 || fim < ini)
            throw new Exception("Posições " + nome + " no código de barras inválidas.");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Parametros)) return false;
        Parametros p = (Parametros) o;
        // Compares only the local company and device values; listeners and the server
        // configuration take no part.
        return mCampos.mValores.equals(p.mCampos.mValores) && mDispositivo.mCampos.mValores.equals(p.mDispositivo.mCampos.mValores);
    }

    @Override
    public int hashCode() {
        // Hashes the same two maps that equals compares, so equal objects get equal hashes.
        return 31 * mCampos.mValores.hashCode() + mDispositivo.mCampos.mValores.hashCode();
    }

    /** The app's version name. */
    public String getBuild() {
        try {
            Context c = MobileApp.getInstance();
            // Any failure, such as a package name that cannot be found, gives an empty string.
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    // ------------------------------------------------------------------ defaults (company)

    public Integer getEmpresaInteger() { return inteiro("empresa"); }
    public void setEmpresaInteger(Integer v) { alterar("empresa", v); }
    public String getEmpresaFantasia() { return descricao("cadastro", "fantasia", getEmpresaInteger()); }

    public Integer getClienteInteger() { return inteiro("cliente"); }
    public void setClienteInteger(Integer v) { alterar("cliente", v); }
    public String getClienteFantasia() { return descricao("cadastro", "fantasia", getClienteInteger()); }

    public Integer getTipoPedidoInteger() { return inteiro("tipo_pedido"); }
    public void setTipoPedidoInteger(Integer v) { alterar("tipo_pedido", v); }
    public String getTipoPedidoDescricao() { return descricao("tipo_pedido", "descricao", getTipoPedidoInteger()); }

    public Integer getTabelaPrecoPadraoInteger() { return inteiro("tabela_preco_padrao"); }
    public void setTabelaPrecoPadraoInteger(Integer v) { alterar("tabela_preco_padrao", v); }
    public String getTabelaPrecoPadraoDescricao() { return descricao("tabela_preco", "descricao", getTabelaPrecoPadraoInteger()); }

    public Integer getVendedorInteger() { return inteiro("vendedor"); }
    public void setVendedorInteger(Integer v) { alterar("vendedor", v); }
    public String getVendedorFantasia() { return descricao("cadastro", "fantasia", getVendedorInteger()); }

    public Integer getVendedorExternoInteger() { return inteiro("vendedor_externo"); }
    public void setVendedorExternoInteger(Integer v) { alterar("vendedor_externo", v); }
    public String getVendedorExternoFantasia() { return descricao("cadastro", "fantasia", getVendedorExternoInteger()); }

    public Integer getUsuarioPadraoInteger() { return inteiro("usuario_padrao"); }
    public void setUsuarioPadraoInteger(Integer v) { alterar("usuario_padrao", v); }
    public String getUsuarioPadraoDescricao() { return descricao("sys_usuario", "nome", getUsuarioPadraoInteger()); }

    public Boolean getBloquearDadosPadrao() { return logico("bloquear_dados_padrao"); }
    public void setBloquearDadosPadrao(Boolean v) { alterar("bloquear_dados_padrao", v); }

    public Boolean getMultiEmpresa() { return logico("multi_empresa"); }
    public void setMultiEmpresa(Boolean v) { alterar("multi_empresa", v); }

    /** Login required. */
    public Boolean getControla_usuario() { return logico("controla_usuario"); }
    public void setControla_usuario(Boolean v) { alterar("controla_usuario", v); }
    /**
     * This integer form is for bindings: 1 when on and 0 when off. Setting any non-zero value
     * turns it on, and null or 0 turns it off.
     */
    public Integer getControla_usuarioInteger() { return getControla_usuario() ? 1 : 0; }
    public void setControla_usuarioInteger(Integer v) { alterar("controla_usuario", v != null && v != 0); }

    // ------------------------------------------------------------------ sales (company)

    public ParametrosTipos.ModeloItensDigitacaoTipo getVendaModeloDigitacao() { return enumerado("venda_modelo_digitacao", ParametrosTipos.ModeloItensDigitacaoTipo.values()); }
    public void setVendaModeloDigitacao(ParametrosTipos.ModeloItensDigitacaoTipo v) { alterar("venda_modelo_digitacao", v); }
    /**
     * The integer form still reads through indice, so an out-of-range stored number reads back as
     * the default's ordinal.
     */
    public Integer getVendaModeloDigitacaoInteger() { return ordinal("venda_modelo_digitacao", ParametrosTipos.ModeloItensDigitacaoTipo.values()); }
    /**
     * Integer setters store the number as given, without a range check; the getters fall back on
     * read instead.
     */
    public void setVendaModeloDigitacaoInteger(Integer v) { alterar("venda_modelo_digitacao", v); }

    public ParametrosTipos.OrigemDadosTipo getOrigemDados() { return enumerado("origem_dados", ParametrosTipos.OrigemDadosTipo.values()); }
    public void setOrigemDados(ParametrosTipos.OrigemDadosTipo v) { alterar("origem_dados", v); }
    public Integer getOrigemDadosInteger() { return ordinal("origem_dados", ParametrosTipos.OrigemDadosTipo.values()); }
    public void setOrigemDadosInteger(Integer v) { alterar("origem_dados", v); }

    public ParametrosTipos.ProdutoCodigoTipo getProdutoCodigoTipos() { return enumerado("produto_codigo_tipos", ParametrosTipos.ProdutoCodigoTipo.values()); }
    public void setProdutoCodigoTipos(ParametrosTipos.ProdutoCodigoTipo v) { alterar("produto_codigo_tipos", v); }
    public Integer getProdutoCodigoTiposInteger() { return ordinal("produto_codigo_tipos", ParametrosTipos.ProdutoCodigoTipo.values()); }
    public void setProdutoCodigoTiposInteger(Integer v) { alterar("produto_codigo_tipos", v); }

    public Boolean getVendaQuantidadeDigita() { return logico("venda_quantidade_digita"); }
    public void setVendaQuantidadeDigita(Boolean v) { alterar("venda_quantidade_digita", v); }

    public Boolean getVendaValorDigita() { return logico("venda_valor_digita"); }
    public void setVendaValorDigita(Boolean v) { alterar("venda_valor_digita", v); }

    public Boolean getAvisaItemRepetidoVenda() { return logico("avisa_item_repetido_venda"); }
    public void setAvisaItemRepetidoVenda(Boolean v) { alterar("avisa_item_repetido_venda", v); }

    public Boolean getImprimeDocAuxiliar() { return logico("imprime_doc_auxiliar"); }
    public void setImprimeDocAuxiliar(Boolean v) { alterar("imprime_doc_auxiliar", v); }

    /** Ordinal of PedidoItemTravaValorQtde.TravaValorMinimoVendaTipo. */
    public Integer getTravaValorMinimoVendaInteger() { return inteiro("trava_valor_minimo_venda"); }
    /**
     * Stored and read as a plain integer, so the range fallback of the enum settings does not
     * apply here.
     */
    public void setTravaValorMinimoVendaInteger(Integer v) { alterar("trava_valor_minimo_venda", v); }

    /** Ordinal of PedidoItemTravaValorQtde.TravaQuantidadeMinimaVendaTipo. */
    public Integer getTravaQtdMinimaVendaInteger() { return inteiro("trava_qtd_minima_venda"); }
    public void setTravaQtdMinimaVendaInteger(Integer v) { alterar("trava_qtd_minima_venda", v); }

    /** Ordinal of PedidoItemTravaValorQtde.TravaQuantidadeMaximaVendaTipo. */
    public Integer getTravaQtdMaximaVendaInteger() { return inteiro("trava_qtd_maxima_venda"); }
    public void setTravaQtdMaximaVendaInteger(Integer v) { alterar("trava_qtd_maxima_venda", v); }

    public ParametrosTipos.PermiteMeiaCaixaTipo getPermiteMeiaCaixa() { return enumerado("permite_meia_caixa", ParametrosTipos.PermiteMeiaCaixaTipo.values()); }
    public void setPermiteMeiaCaixa(ParametrosTipos.PermiteMeiaCaixaTipo v) { alterar("permite_meia_caixa", v); }
    public Integer getPermiteMeiaCaixaInteger() { return ordinal("permite_meia_caixa", ParametrosTipos.PermiteMeiaCaixaTipo.values()); }
    public void setPermiteMeiaCaixaInteger(Integer v) { alterar("permite_meia_caixa", v); }

    public ParametrosTipos.CalculoEstoqueVendaTipo getCalculoEstoqueVenda() { return enumerado("calculo_estoque_venda", ParametrosTipos.CalculoEstoqueVendaTipo.values()); }
    public void setCalculoEstoqueVenda(ParametrosTipos.CalculoEstoqueVendaTipo v) { alterar("calculo_estoque_venda", v); }
    public Integer getCalculoEstoqueVendaInteger() { return ordinal("calculo_estoque_venda", ParametrosTipos.CalculoEstoqueVendaTipo.values()); }
    public void setCalculoEstoqueVendaInteger(Integer v) { alterar("calculo_estoque_venda", v); }

    /** Automatic discount; the Integer form is the constant's ordinal. */
    public ParametrosTipos.VendaDescontoTipo getTipoVendaDesconto() { return enumerado("tipo_venda_desconto", ParametrosTipos.VendaDescontoTipo.values()); }
    public void setTipoVendaDesconto(ParametrosTipos.VendaDescontoTipo v) { alterar("tipo_venda_desconto", v); }
    public Integer getTipoVendaDescontoInteger() { return ordinal("tipo_venda_desconto", ParametrosTipos.VendaDescontoTipo.values()); }
    public void setTipoVendaDescontoInteger(Integer v) { alterar("tipo_venda_desconto", v); }

    /** Maximum discount control. */
    public ParametrosTipos.DescontoTipo getDesconto() { return enumerado("desconto", ParametrosTipos.DescontoTipo.values()); }
    public void setDesconto(ParametrosTipos.DescontoTipo v) { alterar("desconto", v); }
    public Integer getDescontoInteger() { return ordinal("desconto", ParametrosTipos.DescontoTipo.values()); }
    public void setDescontoInteger(Integer v) { alterar("desconto", v); }

    public ParametrosTipos.PrecoCustoVendaTipo getPrecoCustoVenda() { return enumerado("preco_custo_venda", ParametrosTipos.PrecoCustoVendaTipo.values()); }
    public void setPrecoCustoVenda(ParametrosTipos.PrecoCustoVendaTipo v) { alterar("preco_custo_venda", v); }
    public Integer getPrecoCustoVendaInteger() { return ordinal("preco_custo_venda", ParametrosTipos.PrecoCustoVendaTipo.values()); }
    public void setPrecoCustoVendaInteger(Integer v) { alterar("preco_custo_venda", v); }

    public Tipos.ControlaProcessoVenda getControlaProcessoVenda() { return enumerado("controla_processo_venda", Tipos.ControlaProcessoVenda.values()); }
    public void setControlaProcessoVenda(Tipos.ControlaProcessoVenda v) { alterar("controla_processo_venda", v); }
    public Integer getControlaProcessoVendaInteger() { return ordinal("controla_processo_venda", Tipos.ControlaProcessoVenda.values()); }
    public void setControlaProcessoVendaInteger(Integer v) { alterar("controla_processo_venda", v); }

    public Tipos.LancaItensKit getLancaItensKit() { return enumerado("lanca_itens_kit", Tipos.LancaItensKit.values()); }
    public void setLancaItensKit(Tipos.LancaItensKit v) { alterar("lanca_itens_kit", v); }
    public Integer getLancaItensKitInteger() { return ordinal("lanca_itens_kit", Tipos.LancaItensKit.values()); }
    public void setLancaItensKitInteger(Integer v) { alterar("lanca_itens_kit", v); }

    // ------------------------------------------------------------------ sellers, clients (company)

    public ParametrosTipos.UsuarioVendedorTipo getUsuarioVendedor() { return enumerado("usuario_vendedor", ParametrosTipos.UsuarioVendedorTipo.values()); }
    public void setUsuarioVendedor(ParametrosTipos.UsuarioVendedorTipo v) { alterar("usuario_vendedor", v); }
    public Integer getUsuarioVendedorInteger() { return ordinal("usuario_vendedor", ParametrosTipos.UsuarioVendedorTipo.values()); }
    public void setUsuarioVendedorInteger(Integer v) { alterar("usuario_vendedor", v); }

    public ParametrosTipos.VisualizacaoVendedorTipo getVendedorVisualizaClientes() { return enumerado("vendedor_visualiza_clientes", ParametrosTipos.VisualizacaoVendedorTipo.values()); }
    public void setVendedorVisualizaClientes(ParametrosTipos.VisualizacaoVendedorTipo v) { alterar("vendedor_visualiza_clientes", v); }
    public Integer getVendedorVisualizaClientesInteger() { return ordinal("vendedor_visualiza_clientes", ParametrosTipos.VisualizacaoVendedorTipo.values()); }
    public void setVendedorVisualizaClientesInteger(Integer v) { alterar("vendedor_visualiza_clientes", v); }

    public ParametrosTipos.VisualizacaoVendasVendedorTipo getVendedorVisualizaVendas() { return enumerado("vendedor_visualiza_vendas", ParametrosTipos.VisualizacaoVendasVendedorTipo.values()); }
    public void setVendedorVisualizaVendas(ParametrosTipos.VisualizacaoVendasVendedorTipo v) { alterar("vendedor_visualiza_vendas", v); }
    public Integer getVendedorVisualizaVendasInteger() { return ordinal("vendedor_visualiza_vendas", ParametrosTipos.VisualizacaoVendasVendedorTipo.values()); }
    public void setVendedorVisualizaVendasInteger(Integer v) { alterar("vendedor_visualiza_vendas", v); }

    public Boolean getUtilizaVendedorExterno() { return logico("utiliza_vendedor_externo"); }
    public void setUtilizaVendedorExterno(Boolean v) { alterar("utiliza_vendedor_externo", v); }

    /** Seller required. */
    public Boolean getValidaVendedor() { return logico("valida_vendedor"); }
    public void setValidaVendedor(Boolean v) { alterar("valida_vendedor", v); }

    /** External seller required. */
    public Boolean getValidaVendedorExterno() { return logico("valida_vendedor_externo"); }
    public void setValidaVendedorExterno(Boolean v) { alterar("valida_vendedor_externo", v); }

    public Boolean getUtilizaVendedorPorItem() { return logico("utiliza_vendedor_por_item"); }
    public void setUtilizaVendedorPorItem(Boolean v) { alterar("utiliza_vendedor_por_item", v); }

    /** A client may have a blank CPF/CNPJ. */
    public Boolean getCpfCnpjNulo() { return logico("cpf_cnpj_nulo"); }
    public void setCpfCnpjNulo(Boolean v) { alterar("cpf_cnpj_nulo", v); }

    public ParametrosTipos.AprovacaoClientesTipo getAprovacaoClientes() { return enumerado("aprovacao_clientes", ParametrosTipos.AprovacaoClientesTipo.values()); }
    public void setAprovacaoClientes(ParametrosTipos.AprovacaoClientesTipo v) { alterar("aprovacao_clientes", v); }
    public Integer getAprovacaoClientesInteger() { return ordinal("aprovacao_clientes", ParametrosTipos.AprovacaoClientesTipo.values()); }
    public void setAprovacaoClientesInteger(Integer v) { alterar("aprovacao_clientes", v); }

    // ------------------------------------------------------------------ products, lists, other (company)

    /** Same product at the same price is added to the existing order line. */
    public Boolean getAgrupamentoProduto() { return logico("agrupamento_produto"); }
    public void setAgrupamentoProduto(Boolean v) { alterar("agrupamento_produto", v); }

    public Boolean getUtilizaProdutoCodigoCaixa() { return logico("utiliza_produto_codigo_caixa"); }
    public void setUtilizaProdutoCodigoCaixa(Boolean v) { alterar("utiliza_produto_codigo_caixa", v); }

    /** Formatted (scale) barcodes; positions below are 1-based. */
    public Boolean getUtilizaCbFormatado() { return logico("utiliza_cb_formatado"); }
    public void setUtilizaCbFormatado(Boolean v) { alterar("utiliza_cb_formatado", v); }

    /**
     * validar only checks that ini is at least 1 and fim is not below ini. With the defaults,
     * value and weight both read positions 8 to 12.
     */
    public Integer getCbValorIni() { return inteiro("cb_valor_ini"); }
    public void setCbValorIni(Integer v) { alterar("cb_valor_ini", v); }
    public Integer getCbValorFim() { return inteiro("cb_valor_fim"); }
    public void setCbValorFim(Integer v) { alterar("cb_valor_fim", v); }
    public Integer getCbPesoIni() { return inteiro("cb_peso_ini"); }
    public void setCbPesoIni(Integer v) { alterar("cb_peso_ini", v); }
    public Integer getCbPesoFim() { return inteiro("cb_peso_fim"); }
    public void setCbPesoFim(Integer v) { alterar("cb_peso_fim", v); }
    public Integer getCbCodigoProdIni() { return inteiro("cb_codigo_prod_ini"); }
    public void setCbCodigoProdIni(Integer v) { alterar("cb_codigo_prod_ini", v); }
    public Integer getCbCodigoProdFim() { return inteiro("cb_codigo_prod_fim"); }
    public void setCbCodigoProdFim(Integer v) { alterar("cb_codigo_prod_fim", v); }

    public Tipos.TipoLista getTipoListaPadrao() { return enumerado("tipo_lista_padrao", Tipos.TipoLista.values()); }
    public void setTipoListaPadrao(Tipos.TipoLista v) { alterar("tipo_lista_padrao", v); }
    public Integer getTipoListaPadraoInteger() { return ordinal("tipo_lista_padrao", Tipos.TipoLista.values()); }
    public void setTipoListaPadraoInteger(Integer v) { alterar("tipo_lista_padrao", v); }

    public Tipos.OrdemLista getOrdemListaPadrao() { return enumerado("ordem_lista_padrao", Tipos.OrdemLista.values()); }
    public void setOrdemListaPadrao(Tipos.OrdemLista v) { alterar("ordem_lista_padrao", v); }
    public Integer getOrdemListaPadraoInteger() { return ordinal("ordem_lista_padrao", Tipos.OrdemLista.values()); }
    public void setOrdemListaPadraoInteger(Integer v) { alterar("ordem_lista_padrao", v); }

    /** Decimal places of values. */
    public Integer getCasasDecimais() { return inteiro("casas_decimais"); }
    public void setCasasDecimais(Integer v) { alterar("casas_decimais", v); }
    /** DecimalFormat pattern for values, e.g. "#,##0.00". */
    public String getCasasDecimaisMask() { return mascara(getCasasDecimais()); }

    /** Decimal places of quantities. */
    public Integer getCasasDecimaisQuantidade() { return inteiro("casas_decimais_quantidade"); }
    public void setCasasDecimaisQuantidade(Integer v) { alterar("casas_decimais_quantidade", v); }
    /**
     * Follows the same pattern rule as the value mask: 3 places give "#,##0.000".
     */
    public String getCasasDecimaisQuantidadeMask() { return mascara(getCasasDecimaisQuantidade()); }

    private static String mascara(Integer casas) {
        // null gives 0 places, and other values are clamped to 0..10. So -1 gives "#,##0", and 12
        // gives ten zeros after the point.
        int n = casas == null ? 0 : Math.max(0, Math.min(casas, 10));
        StringBuilder s = new StringBuilder("#,##0");
        if (n > 0) s.append('.');
        for (int i = 0; i < n; i++) s.append('0');
        return s.toString();
    }

    public Boolean getAvisaItemRepetidoBalanco() { return logico("avisa_item_repetido_balanco"); }
    public void setAvisaItemRepetidoBalanco(Boolean v) { alterar("avisa_item_repetido_balanco", v); }

    public Boolean getConferenciaQuantidadeDigita() { return logico("conferencia_quantidade_digita"); }
    public void setConferenciaQuantidadeDigita(Boolean v) { alterar("conferencia_quantidade_digita", v); }

    // ------------------------------------------------------------------ device settings

    public Boolean getUsaConfigServidor() { return logico(USA_CONFIG_SERVIDOR); }
    /**
     * Going through alterar, a real change also calls HabilitaCampos with the opposite value.
     */
    public void setUsaConfigServidor(Boolean v) { alterar(USA_CONFIG_SERVIDOR, v); }

    public String getServidor_ip() { return texto("servidor_ip"); }
    public void setServidor_ip(String v) { alterar("servidor_ip", v); }
    /**
     * Has no default, so it is null until set; validar checks it only when it is present.
     */
    public Integer getServidor_porta() { return inteiro("servidor_porta"); }
    public void setServidor_porta(Integer v) { alterar("servidor_porta", v); }
    public String getServidor_iplocal() { return texto("servidor_iplocal"); }
    public void setServidor_iplocal(String v) { alterar("servidor_iplocal", v); }
    public Integer getServidor_portalocal() { return inteiro("servidor_portalocal"); }
    public void setServidor_portalocal(Integer v) { alterar("servidor_portalocal", v); }
    public String getServidor_user() { return texto("servidor_user"); }
    public void setServidor_user(String v) { alterar("servidor_user", v); }
    public String getServidor_password() { return texto("servidor_password"); }
    public void setServidor_password(String v) { alterar("servidor_password", v); }
    /** Client code on the sync server; 0 when not set. */
    public Integer getServidor_Id_Cliente() { return inteiro("servidor_id_cliente"); }
    public void setServidor_Id_Cliente(Integer v) { alterar("servidor_id_cliente", v); }

    /**
     * A real change through the setter also calls the preferred-server callback.
     */
    public ReplicadorConfig.ServidorPreferencial getServidor_Preferencial() { return enumerado(SERVIDOR_PREFERENCIAL, ReplicadorConfig.ServidorPreferencial.values()); }
    public void setServidor_Preferencial(ReplicadorConfig.ServidorPreferencial v) { alterar(SERVIDOR_PREFERENCIAL, v); }
    public Integer getServidor_PreferencialInteger() { return ordinal(SERVIDOR_PREFERENCIAL, ReplicadorConfig.ServidorPreferencial.values()); }
    public void setServidor_PreferencialInteger(Integer v) { alterar(SERVIDOR_PREFERENCIAL, v); }

    public Boolean getUtilizaAutenticacaoLocal() { return logico("utiliza_autenticacao_local"); }
    public void setUtilizaAutenticacaoLocal(Boolean v) { alterar("utiliza_autenticacao_local", v); }
    public String getAutenticacaoLocalUsuario() { return texto("autenticacao_local_usuario"); }
    public void setAutenticacaoLocalUsuario(String v) { alterar("autenticacao_local_usuario", v); }
    public String getAutenticacaoLocalSenha() { return texto("autenticacao_local_senha"); }
    public void setAutenticacaoLocalSenha(String v) { alterar("autenticacao_local_senha", v); }

    public Boolean getUtilizaImpressoraBluetooth() { return logico("utiliza_impressora_bluetooth"); }
    public void setUtilizaImpressoraBluetooth(Boolean v) { alterar("utiliza_impressora_bluetooth", v); }
    /** Integer code behind the printer lookup field (the printer itself is named by getImpressoraBluetoothNome). */
    public Integer getImpressoraBluetooth() { return inteiro("impressora_bluetooth"); }
    public void setImpressoraBluetooth(Integer v) { alterar("impressora_bluetooth", v); }
    /** Name of the paired Bluetooth printer. */
    public String getImpressoraBluetoothNome() { return texto("impressora_bluetooth_nome"); }
    public void setImpressoraBluetoothNome(String v) { alterar("impressora_bluetooth_nome", v); }
    public BluetoothPrinterBuilder.BluetoothPrinterType getImpressoraBluetoothTipo() { return enumerado("impressora_bluetooth_tipo", BluetoothPrinterBuilder.BluetoothPrinterType.values()); }
    public void setImpressoraBluetoothTipo(BluetoothPrinterBuilder.BluetoothPrinterType v) { alterar("impressora_bluetooth_tipo", v); }
    public Integer getImpressoraBluetoothTipoInteger() { return ordinal("impressora_bluetooth_tipo", BluetoothPrinterBuilder.BluetoothPrinterType.values()); }
    public void setImpressoraBluetoothTipoInteger(Integer v) { alterar("impressora_bluetooth_tipo", v); }

    /** Sale print layout; 0 when none. */
    public Integer getLayoutFuturaMobileInteger() { return inteiro("layout_venda"); }
    public void setLayoutFuturaMobileInteger(Integer v) { alterar("layout_venda", v); }
    /**
     * A layout id of 0 or null gives null without a query.
     */
    public String getLayoutFuturaMobileDescricao() { return descricao("layout", "descricao", getLayoutFuturaMobileInteger()); }
    public Integer getLayoutListaEscolarInteger() { return inteiro("layout_lista_escolar"); }
    public void setLayoutListaEscolarInteger(Integer v) { alterar("layout_lista_escolar", v); }
    public String getLayoutListaEscolarDescricao() { return descricao("layout", "descricao", getLayoutListaEscolarInteger()); }
    public Integer getLayoutMovimentacaoCaixaInteger() { return inteiro("layout_movimentacao_caixa"); }
    public void setLayoutMovimentacaoCaixaInteger(Integer v) { alterar("layout_movimentacao_caixa", v); }
    public String getLayoutMovimentacaoCaixaDescricao() { return descricao("layout", "descricao", getLayoutMovimentacaoCaixaInteger()); }

    /** Kind of device (data collector or phone). */
    public ParametrosTipos.DispositivoTipo getProdutoDigitacaoTipos() { return enumerado("produto_digitacao_tipos", ParametrosTipos.DispositivoTipo.values()); }
    public void setProdutoDigitacaoTipos(ParametrosTipos.DispositivoTipo v) { alterar("produto_digitacao_tipos", v); }
    public Integer getProdutoDigitacaoTiposInteger() { return ordinal("produto_digitacao_tipos", ParametrosTipos.DispositivoTipo.values()); }
    public void setProdutoDigitacaoTiposInteger(Integer v) { alterar("produto_digitacao_tipos", v); }

    public Tipos.TipoLeitorCodigoBarras getTipoLeitorCodigoBarras() { return enumerado("tipo_leitor_codigo_barras", Tipos.TipoLeitorCodigoBarras.values()); }
    public void setTipoLeitorCodigoBarras(Tipos.TipoLeitorCodigoBarras v) { alterar("tipo_leitor_codigo_barras", v); }
    public Integer getTipoLeitorCodigoBarrasInteger() { return ordinal("tipo_leitor_codigo_barras", Tipos.TipoLeitorCodigoBarras.values()); }
    public void setTipoLeitorCodigoBarrasInteger(Integer v) { alterar("tipo_leitor_codigo_barras", v); }

    public Boolean getNotificacaoSemRede() { return logico("notificacao_sem_rede"); }
    public void setNotificacaoSemRede(Boolean v) { alterar("notificacao_sem_rede", v); }

    public ParametrosTipos.TemaTipo getTema() { return enumerado("tema", ParametrosTipos.TemaTipo.values()); }
    public void setTema(ParametrosTipos.TemaTipo v) { alterar("tema", v); }
    public Integer getTemaInteger() { return ordinal("tema", ParametrosTipos.TemaTipo.values()); }
    public void setTemaInteger(Integer v) { alterar("tema", v); }

    /** Orders are written off on this terminal (cash register). */
    public Boolean getPedidoBaixaUtiliza() { return logico("pedido_baixa_utiliza"); }
    public void setPedidoBaixaUtiliza(Boolean v) { alterar("pedido_baixa_utiliza", v); }

    public Tipos.PedidoBaixaTipo getTipoPedidoBaixa() { return enumerado("pedido_baixa_tipo", Tipos.PedidoBaixaTipo.values()); }
    public void setTipoPedidoBaixa(Tipos.PedidoBaixaTipo v) { alterar("pedido_baixa_tipo", v); }
    public Integer getTipoPedidoBaixaInteger() { return ordinal("pedido_baixa_tipo", Tipos.PedidoBaixaTipo.values()); }
    public void setTipoPedidoBaixaInteger(Integer v) { alterar("pedido_baixa_tipo", v); }

    public Tipos.PedidoBaixaAutomaticaTipo getTipoPedidoBaixaAutomatica() { return enumerado("pedido_baixa_automatica", Tipos.PedidoBaixaAutomaticaTipo.values()); }
    public void setTipoPedidoBaixaAutomatica(Tipos.PedidoBaixaAutomaticaTipo v) { alterar("pedido_baixa_automatica", v); }
    /** 0 = NAO, 1 = SIM (bound to a switch). */
    public Integer getTipoPedidoBaixaAutomaticaInteger() { return ordinal("pedido_baixa_automatica", Tipos.PedidoBaixaAutomaticaTipo.values()); }
    public void setTipoPedidoBaixaAutomaticaInteger(Integer v) { alterar("pedido_baixa_automatica", v); }

    /** Cash register number of this terminal. */
    public Integer getPedidoBaixaNroCaixa() { return inteiro("pedido_baixa_nro_caixa"); }
    public void setPedidoBaixaNroCaixa(Integer v) { alterar("pedido_baixa_nro_caixa", v); }

    public Boolean getControleCaixa() { return logico("controle_caixa"); }
    public void setControleCaixa(Boolean v) { alterar("controle_caixa", v); }

    public Boolean getControleTrocaOperador() { return logico("controle_troca_operador"); }
    public void setControleTrocaOperador(Boolean v) { alterar("controle_troca_operador", v); }

    // ------------------------------------------------------------------ parts

    /** Key-value store whose values are trackable, so bindings that read a key refresh when it changes. */
    static final class Campos {
        /**
         * Holds every key of this store, including keys set to null. containsKey is what tells a
         * stored null apart from a missing key.
         */
        final Map<String, String> mValores = new LinkedHashMap<>();
        /**
         * Trackables are created lazily on the first read or write and then kept, so each key has
         * one trackable for bindings to follow.
         */
        private final Map<String, TrackableField<String>> mTrackables = new HashMap<>();

        TrackableField<String> trackable(String chave) {
            TrackableField<String> t = mTrackables.get(chave);
            if (t == null) {
                // Seeded with the current value, so a trackable created after values were loaded
                // starts out correct.
                t = new TrackableField<String>(mValores.get(chave));
                mTrackables.put(chave, t);
            }
            return t;
        }

        String get(String chave) {
            // Reading the trackable registers the calling binding as a dependant before the map
            // value is returned.
            trackable(chave).get();
            return mValores.get(chave);
        }

        /** Returns whether the value changed. */
        boolean set(String chave, String valor) {
            String atual = mValores.get(chave);
            // The first set of a key always counts as a change, even to null. Later sets compare
            // the old and new values with a null-safe equals.
            if (mValores.containsKey(chave) && (atual == null ? valor == null : atual.equals(valor))) return false;
            mValores.put(chave, valor);
            // The map is updated before the trackable, so bindings that react to the change read
            // the new value.
            trackable(chave).set(valor);
            return true;
        }
    }

    /**
     * This device's settings (table parametros_dispositivo). Its field listeners hear every change of
     * any setting, named by its key (e.g. "usa_config_servidor", "pedido_baixa_tipo").
     */
    public static class Dispositivo {
        private final Parametros mParametros;
        /**
         * Holds the device keys' values, and Parametros reaches into it directly through campos.
         */
        final Campos mCampos = new Campos();
        private final List<BaseCadastro.FieldOnChangeListener> mListeners = new ArrayList<>();

        Dispositivo(Parametros parametros) {
            mParametros = parametros;
        }

        public Parametros getParametros() {
            return mParametros;
        }

        /** Id of the server ("mobile") configuration this device uses; null when none. */
        public Integer getConfiguracaoMobileInteger() { return mParametros.inteiro(CONFIGURACAO_MOBILE); }
        /**
         * Goes through alterar, so device listeners also hear "configuracao_mobile".
         */
        public void setConfiguracaoMobileInteger(Integer v) { mParametros.alterar(CONFIGURACAO_MOBILE, v); }
        /**
         * Read through valor, but as a key in CHAVES_SEM_SERVIDOR it never comes from the server
         * values.
         */
        public String getConfiguracaoMobileDescricao() { return mParametros.texto(CONFIGURACAO_MOBILE_DESCRICAO); }
        public void setConfiguracaoMobileDescricao(String v) { mParametros.alterar(CONFIGURACAO_MOBILE_DESCRICAO, v); }

        public Boolean getUsaConfigServidor() { return mParametros.getUsaConfigServidor(); }
        public void setUsaConfigServidor(Boolean v) { mParametros.setUsaConfigServidor(v); }

        /** The trackable behind UsaConfigServidor (screens clear its old trackers before binding). */
        public TrackableField<String> getUsaConfigServidorTrackable() {
            // Creates the trackable if no binding has read the key yet.
            return mCampos.trackable(USA_CONFIG_SERVIDOR);
        }

        public void addFieldOnChangeListener(BaseCadastro.FieldOnChangeListener listener) {
            // Null and duplicate listeners are ignored, so each registered listener is called once
            // per change.
            if (listener != null && !mListeners.contains(listener)) mListeners.add(listener);
        }

        public void removeFieldOnChangeListener(BaseCadastro.FieldOnChangeListener listener) {
            mListeners.remove(listener);
        }

        /** Stores the device settings; validates all settings first when asked. */
        public void Save(boolean validar) throws Exception {
            // Validation covers the company settings too, so a bad company value blocks saving the
            // device settings.
            if (validar) mParametros.validar();
            ParametrosDB.getInstance().saveDispositivo(mParametros);
        }

        void avisar(String chave, Object valor) {
            // Iterates over a copy, so a listener may remove itself during the call.
            for (BaseCadastro.FieldOnChangeListener l : new ArrayList<>(mListeners)) l.onChange(chave, valor);
        }
    }

    /**
     * The settings of the server configuration the device uses. While
     * {@link Parametros#getUsaConfigServidor()} is on, each setting it defines replaces the local one.
     */
    public static class ConfiguracaoServidor {
        /**
         * Holds only the keys the loaded configuration defines; valor checks containsKey here
         * before overriding a local value.
         */
        private final Map<String, String> mValores = new HashMap<>();
        /**
         * Bumped on every load, and valor reads it, so bindings refresh after a new configuration
         * is loaded.
         */
        private final TrackableField<Integer> mVersao = new TrackableField<Integer>(0);
        /**
         * Supplies mVersao's values and only ever increases, so each load gives a new version
         * number.
         */
        private int mContador;
        private Integer mId;

        /** Loads the stored settings of configuration id (none when id is null). */
        public void LoadDB(Integer id) throws Exception {
            Map<String, String> valores = id == null ? null : ParametrosDB.getInstance().LoadConfiguracaoServidor(id);
            // Cleared before filling, so keys from a previous configuration never linger. A null
            // id or a null result leaves no overrides.
            mValores.clear();
            if (valores != null) mValores.putAll(valores);
            mId = id;
            mVersao.set(++mContador);
        }

        public Integer getId() {
            return mId;
        }

        public Map<String, String> getValores() {
            // Returns a read-only view of the live map.
            return Collections.unmodifiableMap(mValores);
        }
    }
}
