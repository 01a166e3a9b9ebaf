/*
 * Keeps an order's header in one ContentValues keyed by column, with lkp_ and lkp2_ entries for
 * looked-up descriptions and for which of value or percentage was typed. Its items are kept in a
 * list whose sequence numbers follow their position. Reference setters go through setLookup, which
 * looks the id up, refuses unknown ones outside loading, and reports a real change so the matching
 * listener runs. Each put records the change and may save the draft. Adding an item runs checks in
 * a fixed order, any of which can stop or defer the add through a DecisionHandler.
 */
package genericFutura.model.pedido;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.util.br.Formatadores;
import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.geral.PedidoWTF;
import genericFutura.geral.WorkThreadFile;
import genericFutura.model.geral.CadastroEndereco;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.Cadastro;
import genericFutura.utils.GenericUtils;

/**
 * A sales order (table pedido) and its items. The header values are kept by column name (with the
 * descriptions of the records they point to under "lkp_" + column), in one trackable field, so
 * every bound view follows any change. Totals: the items' net totals, less the discount, plus
 * surcharge, freight, insurance and taxes; discount and surcharge keep the value or the percentage
 * of the items' total, whichever was typed. An order typed on the screen keeps a draft of itself (PedidoWTF) while it changes.
 */
public class Pedido extends BaseCadastro implements PedidoItem.OnCalculo {

    public interface OnPedidoCadastroChange {
        void onChangeCadastro();
    }

    public interface OnPedidoTabelaPrecoChange {
        void onTabelaPrecoChange();

        /** The table changed while the order was loading (no recalculation is asked for). */
        default void onTabelaPrecoChangeItem() {
        }
    }

    /** Asked before the price table changes; the listener applies the new table itself. */
    public interface OnPedidoBeforeTabelaPrecoChange {
        /**
         * Gets the id as given, before any 0-to-null change; the order stores nothing itself in
         * that case.
         */
        void onBeforeTabelaPrecoChange(Integer tabelaPreco);
    }

    public interface OnPedidoEmpresaChange {
        void onEmpresaChange();
    }

    public interface OnTipoPedidoChange {
        void onChangeTipoPedido();
    }

    public interface OnCalculoListener {
        void onCalculoStarted();

        /**
         * erro is null when the calculation ended without an exception, else its message.
         */
        void onCalculoFinished(String erro);
    }

    /**
     * allow resumes the add at its next check; deny does nothing, so the item is left out.
     */
    public interface DecisionHandler {
        void allow();

        void deny();
    }

    public interface PedidoItemRepetidoListener {
        /**
         * Called only when the product is already in the order and the settings ask for the
         * warning.
         */
        void adicionar(PedidoItem item, DecisionHandler decisionHandler);
    }

    public interface PedidoConfirmacao {
        /**
         * Used to confirm adding an item whose unit value is 0.
         */
        void onConfirmacao(String mensagem, DecisionHandler decisionHandler);
    }

    public interface PedidoItemTravaListener {
        /**
         * Gets the lock message; the item has already been refused when this is called.
         */
        void onError(String mensagem);
    }

    public interface PedidoAviso {
        void onAviso(String aviso);
    }

    /**
     * d() returns this same object, so put and Calcular call set again after writing; a write
     * through d().put alone does not call set.
     */
    private final TrackableField<ContentValues> mDados = new TrackableField<>(new ContentValues());
    /**
     * Rows built by SetListItens from mItens, in item order.
     */
    private final TrackableField<List<Map<String, Object>>> ListItens = new TrackableField<>(new ArrayList<>());
    /**
     * Item order is the sequence order: the item at position i has sequence i + 1.
     */
    private final ArrayList<PedidoItem> mItens = new ArrayList<>();
    /**
     * Cache for getCadastro; dropped when the client changes or setValores replaces the values.
     */
    private Cadastro mCadastro;

    private final boolean mRascunho;
    private final WorkThreadFile.WtfOrigin mOrigem;
    /**
     * True after a draft was restored; Novo uses it up once.
     */
    private boolean mRestaurado;
    private boolean mValidarQuantidade = true;
    private boolean mPulaConfirmacaoRecalculo;
    /**
     * volatile so isCalculoRunning, read from another thread, sees the latest write.
     */
    private volatile boolean mCalculando;

    private OnPedidoCadastroChange mOnCadastroChange;
    private OnPedidoTabelaPrecoChange mOnTabelaPrecoChange;
    private OnPedidoBeforeTabelaPrecoChange mOnBeforeTabelaPrecoChange;
    private OnPedidoEmpresaChange mOnEmpresaChange;
    private OnTipoPedidoChange mOnTipoPedidoChange;
    private OnCalculoListener mOnCalculoListener;
    private PedidoItemRepetidoListener mItemRepetidoListener;
    private PedidoConfirmacao mPedidoConfirmacao;
    private PedidoItemTravaListener mTravaListener;
    private PedidoAviso mPedidoAviso;

    public Pedido() {
        this(false, false);
    }

    /** rascunho: keep a draft of the order while it is typed; restaurar: start from the draft left before, if any. */
    public Pedido(boolean rascunho, boolean restaurar) {
        this(rascunho, restaurar, WorkThreadFile.WtfOrigin.PEDIDO);
    }

    public Pedido(boolean rascunho, boolean restaurar, WorkThreadFile.WtfOrigin origem) {
        mRascunho = rascunho;
        mOrigem = origem;
        if (restaurar) {
            // Runs in the constructor, while every listener field is still null, so the restored
            // values reach no listener.
            mRestaurado = PedidoWTF.restaurar(origem, this);
        }
    }

    // Values by column

    private ContentValues d() {
        return mDados.get();
    }

    private void put(String campo, Object valor) {
        ContentValues d = d();
        if (valor == null) {
            // A null becomes a SQL null rather than removing the key.
            d.putNull(campo);
        } else if (valor instanceof Integer) {
            d.put(campo, (Integer) valor);
        } else if (valor instanceof Float) {
            d.put(campo, (Float) valor);
        } else {
            // Any other type is stored as its toString; the date setters format to text before
            // calling put.
            d.put(campo, valor.toString());
        }
        mDados.set(d);
        // After the value is set, the change is reported and the draft may be saved, in that
        // order.
        fieldOnChange(campo, valor);
        alterado();
    }

    private Integer i(String campo) {
        return d().getAsInteger(campo);
    }

    private Float f(String campo) {
        Float v = d().getAsFloat(campo);
        // A missing or null column reads as 0, so totals that were never set add nothing in
        // Calcular.
        return v == null ? 0f : v;
    }

    private String s(String campo) {
        return d().getAsString(campo);
    }

    private int ordinal(String campo) {
        Integer v = i(campo);
        // A missing value reads as 0, the first constant of the enum it indexes.
        return v == null ? 0 : v;
    }

    private static Integer id(Integer id) {
        return id == null || id == 0 ? null : id;
    }

    /** Sets a reference to another record with its description (the first column of sql); an unknown id is refused, except while loading. */
    private boolean setLookup(String campo, Integer valor, String sql, int erro) throws Exception {
        valor = id(valor);
        // The row's first column is the description and the optional second goes to lkp2_.
        String[] linha = valor == null ? null : BaseConsulta.primeiraLinha(sql, String.valueOf(valor));
        // While loading, an unknown id is kept with a null description instead of refused.
        if (valor != null && linha == null && !isLoading()) {
            throw new ExceptionRes(erro);
        }
        // Compared before put overwrites the column, with 0 and null both seen as null.
        boolean mudou = !Objects.equals(valor, i(campo));
        d().put("lkp_" + campo, linha == null ? null : linha[0]);
        // lkp2_ is written when the query returns two columns or when nothing was found; a
        // one-column row leaves lkp2_ untouched.
        if (linha == null || linha.length > 1) {
            d().put("lkp2_" + campo, linha == null ? null : linha[1]);
        }
        put(campo, valor);
        // Never true while loading, so no change listener runs while an order is being filled.
        return mudou && !isLoading();
    }

    /** The order as the columns of pedido, with the descriptions under "lkp_" names. */
    public ContentValues getValores() {
        // A copy, so changing it does not change the order.
        return new ContentValues(d());
    }

    /** Fills the header from the columns of pedido (and lkp_ descriptions), without recalculating. */
    public void setValores(ContentValues valores) {
        // Goes straight to the field: no fieldOnChange, no draft save, no recalculation.
        mCadastro = null;
        mDados.set(new ContentValues(valores));
    }

    /** Saves the draft of an order being typed (once it has items or is stored). */
    private void alterado() {
        // An untouched new order (no items, id 0) leaves no draft; nothing is saved while loading.
        if (mRascunho && !isLoading() && (!mItens.isEmpty() || getId() > 0)) {
            PedidoWTF.salvar(mOrigem, this);
        }
    }

    // Lifecycle

    /** Starts a new order with the default company, client, order type, sellers and price table of the settings; a restored draft is kept. */
    public void Novo() throws Exception {
        // The first Novo after a restore keeps the restored order; a later call starts fresh.
        if (mRestaurado) {
            mRestaurado = false;
            return;
        }
        // While loading, unknown defaults are kept instead of refused, the lookups report no
        // change, and no draft is saved. The finally block restores BROWSING even if a setter
        // throws.
        setState(BaseCadastroState.LOADING);
        try {
            mItens.clear();
            setValores(new ContentValues());
            Parametros p = Parametros.getInstace();
            setEmpresaInteger(p.getEmpresaInteger());
            // The default client is set only when GenericUtils.clienteNegativado returns false for
            // it.
            if (!GenericUtils.clienteNegativado(p.getClienteInteger())) {
                setCadastroInteger(p.getClienteInteger());
            }
            setTipoPedidoInteger(p.getTipoPedidoInteger());
            setTabelaPrecoInteger(p.getTabelaPrecoPadraoInteger());
            setVendedorInteger(p.getVendedorInteger());
            setVendedorExternoInteger(p.getVendedorExternoInteger());
            put("status", TiposComum.PedidoStatus.ABERTO.ordinal());
            put("origem", TiposPedido.PedidoOrigem.MOBILE.ordinal());
            setDataEmissao(new Date());
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
        // Runs after the state is back to BROWSING, giving the new order its totals with no items.
        Calcular();
    }

    /** Refuses an order without company, client (or required sellers) or items, or with an invalid item. */
    public void Validar() throws Exception {
        // The checks run in this order, so only the first missing value is reported.
        if (getEmpresaInteger() == null) {
            throw new ExceptionRes(R.string.pedido_informe_empresa);
        }
        if (getCadastroInteger() == null) {
            throw new ExceptionRes(R.string.pedido_informe_cliente);
        }
        if (Boolean.TRUE.equals(Parametros.getInstace().getValidaVendedor()) && getVendedorInteger() == null) {
            throw new ExceptionRes(R.string.pedido_informe_vendedor);
        }
        if (Boolean.TRUE.equals(Parametros.getInstace().getValidaVendedorExterno()) && getVendedorExternoInteger() == null) {
            throw new ExceptionRes(R.string.pedido_informe_vendedor_externo);
        }
        if (mItens.isEmpty()) {
            throw new ExceptionRes(R.string.pedido_sem_itens);
        }
        for (PedidoItem item : mItens) {
            item.Validar();
        }
    }

    /** Loads the order stored on the device; false when there is none with that id. */
    public boolean LoadDB(Integer id) throws Exception {
        // A null id or an id with no row returns false before anything is loaded; otherwise
        // PedidoDB fills this order.
        if (id == null || BaseConsulta.valor("select _id from pedido where _id = ?", String.valueOf(id)) == null) {
            return false;
        }
        PedidoDB.getInstance().getPedido(id, this);
        return true;
    }

    /** True when the order is stored and nothing of it waits to be sent. */
    public boolean isEnviado() {
        // An order never stored (id 0) is not sent. Pending rows are looked up in change for the
        // order itself and for each of its items, whose ids are cast to text to match pk_value.
        String id = String.valueOf(getId());
        return getId() > 0 && BaseConsulta.valor("select _id from pedido where _id = ?", id) != null
                && BaseConsulta.valor("select _id from change where (table_name = 'pedido' and pk_value = ?) or (table_name = 'pedido_item'"
                + " and pk_value in (select cast(_id as text) from pedido_item where fk_pedido = ?))", id, id) == null;
    }

    // Calculation

    /** Recalculates the totals and the list of items (on the calling thread, nobody told). */
    public synchronized void Calcular() {
        float produto = 0;
        for (PedidoItem item : mItens) {
            produto += item.getTotalLiquido();
        }
        // Rounded to cents: Math.round(x * 100) / 100.
        produto = Math.round(produto * 100f) / 100f;
        ContentValues d = d();
        d.put("total_produto", produto);
        // Example: items of 100 and 50 give 150. With a 10% discount typed, porcentagem makes the
        // discount round(150 * 10) / 100 = 15. Adding freight 5 gives 150 - 15 + 5 = 140.
        float total = produto - porcentagem("total_desconto", produto) + porcentagem("total_acrescimo", produto)
                + f("total_frete") + f("total_seguro") + f("total_ipi") + f("total_st") + f("total_fcp_st");
        d.put("total_pedido", Math.round(total * 100f) / 100f);
        mDados.set(d);
        // The item rows are rebuilt on each calculation so the shown prices and quantities follow
        // the items.
        SetListItens();
        alterado();
    }

    /**
     * The discount or surcharge: typed as a value it stays that value (its percentage follows the
     * base), typed as a percentage the value follows the base (lkp_ + campo says which was typed).
     */
    private float porcentagem(String campo, float base) {
        // "1" means a value was typed: the value stays and the percentage follows, for example 15
        // on a base of 150 gives 10. Anything else, including absent, makes the percentage drive
        // the value. A base of 0 gives 0%.
        if ("1".equals(s("lkp_" + campo))) {
            d().put(campo + "_percentual", base > 0 ? f(campo) * 100f / base : 0f);
        } else {
            d().put(campo, Math.round(base * f(campo + "_percentual")) / 100f);
        }
        return f(campo);
    }

    private void setValorPercentual(String campo, Float valor) {
        // The flag is set before put so the Calcular that follows knows the value was typed.
        d().put("lkp_" + campo, "1");
        put(campo, valor);
        Calcular();
    }

    private void setPercentual(String campo, Float percentual) {
        d().put("lkp_" + campo, "0");
        put(campo + "_percentual", percentual);
        Calcular();
    }

    public void executeCalculo() {
        executeCalculo(true);
    }

    /** Recalculates; with notificar the OnCalculoListener is told when it starts and ends (on the main thread). */
    public void executeCalculo(boolean notificar) {
        // Read once, so the same listener hears both start and finish even if it is replaced
        // meanwhile.
        final OnCalculoListener listener = notificar ? mOnCalculoListener : null;
        mCalculando = true;
        String erro = null;
        try {
            if (listener != null) {
                principal(listener::onCalculoStarted);
            }
            Calcular();
        } catch (Exception e) {
            // The exception is not rethrown; its message, or toString when there is none, goes to
            // onCalculoFinished.
            erro = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            mCalculando = false;
        }
        if (listener != null) {
            final String mensagem = erro;
            principal(() -> listener.onCalculoFinished(mensagem));
        }
    }

    private static void principal(Runnable r) {
        // On the main thread the callback runs inline. From another thread it is posted, so it may
        // run after executeCalculo returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public boolean isCalculoRunning() {
        return mCalculando;
    }

    /** An item's value changed. */
    @Override
    public void onCalculoItem(PedidoItem item) {
        // Skipped while loading and for items not or no longer in this order.
        if (!isLoading() && mItens.contains(item)) {
            Calcular();
        }
    }

    /** Gives every item its price in the price table (items without a price there keep theirs) and recalculates. */
    public void aplicarTabelaDesconto(Integer tabelaPreco, boolean notificar) {
        BaseCadastroState anterior = getState();
        // onCalculoItem ignores changes while loading, so the items are repriced without one
        // recalculation each; the earlier state is restored, not forced to BROWSING.
        setState(BaseCadastroState.LOADING);
        try {
            for (PedidoItem item : mItens) {
                item.setTabelaPrecoInteger(tabelaPreco);
                Float preco = item.getProdutoInteger() == null || tabelaPreco == null ? null
                        : ProdutoDB.getInstance().getPreco(item.getProdutoInteger(), tabelaPreco);
                // Without a price in that table, or with no table, the item keeps its unit value.
                if (preco != null) {
                    item.setUnitValor(preco);
                }
            }
        } finally {
            setState(anterior);
        }
        executeCalculo(notificar);
    }

    public boolean getPulaConfirmacaoRecalculo() {
        return mPulaConfirmacaoRecalculo;
    }

    public void setPulaConfirmacaoRecalculo(boolean pula) {
        mPulaConfirmacaoRecalculo = pula;
    }

    // Items

    public ArrayList<PedidoItem> getPedidoItens() {
        return mItens;
    }

    public PedidoItem getPedidoItem(int posicao) {
        return mItens.get(posicao);
    }

    /** Whether items are checked (quantity and value locks, value zero) when added. */
    public void setValidarQuantidade(boolean validar) {
        mValidarQuantidade = validar;
    }

    public void AddItem(PedidoItem item) {
        AddItem(item, true);
    }

    /**
     * Adds an item, after the value/quantity locks (a lock goes to the PedidoItemTravaListener and
     * the item is not added), the repeated-product question, the confirmation of an item without
     * value and the screen's BeforeAddItem. With calcular the order is recalculated and the
     * calculation listener told; otherwise the caller recalculates. While loading, the item is just
     * appended.
     */
    public void AddItem(PedidoItem item, boolean calcular) {
        if (isLoading()) {
            // While loading, the item is appended with no locks, no questions, no price table and
            // no recalculation.
            inserir(item, false);
            return;
        }
        // The item takes the order's table before the locks are checked.
        item.setTabelaPrecoInteger(getTabelaPrecoInteger());
        if (mValidarQuantidade) {
            // A one-slot array lets the listener record a lock. It is read right after execute
            // returns, so only a lock reported before then counts.
            final String[] trava = {null};
            PedidoItemTravaValorQtde.execute(item.getProduto(), valor(item.getQuantidade()), valor(item.getUnitValor()),
                    item.getTotalLiquido(), new PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener() {
                        @Override
                        public void onTrava(String mensagem) {
                            trava[0] = mensagem;
                        }

                        @Override
                        public void onSucesso() {
                        }
                    });
            if (trava[0] != null) {
                if (mTravaListener != null) {
                    mTravaListener.onError(trava[0]);
                }
                return;
            }
        }
        adicionar(item, calcular, 0);
    }

    private void adicionar(final PedidoItem item, final boolean calcular, final int etapa) {
        // allow re-enters at the next step, so each question resumes where it stopped.
        final DecisionHandler seguir = new DecisionHandler() {
            @Override
            public void allow() {
                adicionar(item, calcular, etapa + 1);
            }

            @Override
            public void deny() {
            }
        };
        // The cases have no break on purpose: a step that does not stop falls into the next, and
        // the default step inserts. For example, a repeated product that the user allows continues
        // at step 1.
        switch (etapa) {
            case 0:
                // getItemProduto needs a non-null product, which is checked before it.
                if (mItemRepetidoListener != null && Boolean.TRUE.equals(Parametros.getInstace().getAvisaItemRepetidoVenda())
                        && item.getProdutoInteger() != null && getItemProduto(item.getProdutoInteger()) != null) {
                    mItemRepetidoListener.adicionar(item, seguir);
                    return;
                }
            case 1:
                // Skipped when item checks are off; a missing unit value counts as 0.
                if (mValidarQuantidade && mPedidoConfirmacao != null && valor(item.getUnitValor()) == 0) {
                    mPedidoConfirmacao.onConfirmacao(MobileApp.getInstance().getString(R.string.pedido_item_sem_valor_confirmacao,
                            item.getProdutoDescricao()), seguir);
                    return;
                }
            case 2:
                // BeforeAddItem returning false stops here; the add goes on only when its callback
                // calls allow, which reaches the default insert.
                if (item.getOnNewProduto() != null && !item.getOnNewProduto().BeforeAddItem(item, seguir::allow)) {
                    return;
                }
            default:
                inserir(item, calcular);
        }
    }

    private void inserir(PedidoItem item, boolean calcular) {
        mItens.add(item);
        // Sequence numbers start at 1 and equal the list size just after the add.
        item.setSequencia(mItens.size());
        // From here on, changes in the item recalculate this order through onCalculoItem.
        item.setOnCalculo(this);
        if (calcular) {
            executeCalculo();
        } else {
            // Without a recalculation only the draft is saved; the caller recalculates.
            alterado();
        }
    }

    private static float valor(Float v) {
        return v == null ? 0f : v;
    }

    /** The first item of the product, or null. */
    private PedidoItem getItemProduto(Integer produto) {
        for (PedidoItem item : mItens) {
            if (produto.equals(item.getProdutoInteger())) {
                return item;
            }
        }
        return null;
    }

    /** Removes the item, numbers the others again and recalculates. */
    public void RemoveItem(PedidoItem item) {
        if (mItens.remove(item)) {
            // Renumbers 1..n so the sequences stay equal to the positions after a removal in the
            // middle.
            for (int i = 0; i < mItens.size(); i++) {
                mItens.get(i).setSequencia(i + 1);
            }
            executeCalculo();
        }
    }

    public void LimpaItens() {
        mItens.clear();
        Calcular();
    }

    /** Rebuilds the rows shown in the items list (sequencia, descricao, valorunit, quantidade). */
    public void SetListItens() {
        List<Map<String, Object>> linhas = new ArrayList<>();
        // The money mask comes from the settings and is read once per rebuild.
        String mascara = Parametros.getInstace().getCasasDecimaisMask();
        for (PedidoItem item : mItens) {
            Map<String, Object> linha = new HashMap<>();
            linha.put("sequencia", String.valueOf(item.getSequencia()));
            linha.put("descricao", item.getProdutoDescricao());
            linha.put("valorunit", Formatadores.getInstance().formataMoeda(valor(item.getUnitValor()), mascara));
            linha.put("quantidade", GenericUtils.formatarQuantidade(item.getQuantidade()));
            linhas.add(linha);
        }
        ListItens.set(linhas);
    }

    public List<Map<String, Object>> getListItens() {
        return ListItens.get();
    }

    // Listeners

    public void setOnPedidoCadastroChangeListener(OnPedidoCadastroChange listener) {
        mOnCadastroChange = listener;
    }

    public void setOnTabelaPrecoChange(OnPedidoTabelaPrecoChange listener) {
        mOnTabelaPrecoChange = listener;
    }

    public void setOnBeforeTabelaPrecoChange(OnPedidoBeforeTabelaPrecoChange listener) {
        mOnBeforeTabelaPrecoChange = listener;
    }

    public void setOnEmpresaChange(OnPedidoEmpresaChange listener) {
        mOnEmpresaChange = listener;
    }

    public void setOnTipoPedidoChangeListener(OnTipoPedidoChange listener) {
        mOnTipoPedidoChange = listener;
    }

    public void setOnCalculoListener(OnCalculoListener listener) {
        mOnCalculoListener = listener;
    }

    public void setPedidoItemRepetidoListener(PedidoItemRepetidoListener listener) {
        mItemRepetidoListener = listener;
    }

    public void setPedidoConfirmacao(PedidoConfirmacao confirmacao) {
        mPedidoConfirmacao = confirmacao;
    }

    public void setTravaListener(PedidoItemTravaListener listener) {
        mTravaListener = listener;
    }

    public void setPedidoAviso(PedidoAviso aviso) {
        mPedidoAviso = aviso;
    }

    /** Shows a warning through the PedidoAviso, if any. */
    public void avisar(String aviso) {
        if (mPedidoAviso != null) {
            principal(() -> mPedidoAviso.onAviso(aviso));
        }
    }

    // Header

    public Integer getId() {
        Integer id = i("_id");
        // 0 means not stored yet; isEnviado and alterado test id > 0.
        return id == null ? 0 : id;
    }

    public void setId(Integer id) {
        put("_id", id);
    }

    public String getNroPedido() {
        return s("nro_pedido");
    }

    public String getNroFicha() {
        return s("nro_ficha");
    }

    public TiposComum.PedidoStatus getStatus() {
        // The status column is the constant's ordinal; a missing status reads as the first
        // constant.
        return TiposComum.PedidoStatus.values()[ordinal("status")];
    }

    public void setProcessoStatusInteger(Integer processoStatus) {
        put("processo_status", processoStatus);
    }

    public Integer getEmpresaInteger() {
        return i("fk_empresa");
    }

    public void setEmpresaInteger(Integer id) throws Exception {
        // Only active records flagged as companies match. The listener runs only on a real change
        // outside loading.
        if (setLookup("fk_empresa", id, "select coalesce(fantasia, razao_social, '') from cadastro where _id = ? and chk_empresa = 'S'"
                + " and coalesce(status, 0) = 0", R.string.empresa_nao_encontrada) && mOnEmpresaChange != null) {
            mOnEmpresaChange.onEmpresaChange();
        }
    }

    public String getEmpresaFantasia() {
        return s("lkp_fk_empresa");
    }

    public Integer getCadastroInteger() {
        return i("fk_cadastro");
    }

    /** Sets the client; a new client clears the delivery address and tells the OnPedidoCadastroChange. */
    public void setCadastroInteger(Integer id) throws Exception {
        // The second column (razao_social) goes to lkp2_fk_cadastro for getCadastroFantasiaRazao.
        if (setLookup("fk_cadastro", id, "select coalesce(fantasia, ''), coalesce(razao_social, '') from cadastro where _id = ?"
                + " and chk_cliente = 'S' and coalesce(status, 0) = 0", R.string.cliente_nao_encontrado)) {
            // On a client change the cache is dropped and the old address cleared before the
            // listener runs.
            mCadastro = null;
            setEnderecoEntregaInteger(null);
            if (mOnCadastroChange != null) {
                mOnCadastroChange.onChangeCadastro();
            }
        }
    }

    public String getCadastroFantasia() {
        return s("lkp_fk_cadastro");
    }

    public String getCadastroFantasiaRazao() {
        String razao = s("lkp2_fk_cadastro");
        // Example: fantasia "Loja" with razao "Loja Ltda" gives "Loja - Loja Ltda"; an empty razao
        // gives just "Loja". No client gives null.
        return getCadastroInteger() == null ? null
                : razao == null || razao.isEmpty() ? getCadastroFantasia() : getCadastroFantasia() + " - " + razao;
    }

    /** The client's record. */
    public Cadastro getCadastro() throws Exception {
        // Loaded on first use and reused until the client changes.
        if (mCadastro == null && getCadastroInteger() != null) {
            Cadastro cadastro = new Cadastro();
            new CadastroDB().getCadastro(getCadastroInteger(), cadastro);
            mCadastro = cadastro;
        }
        return mCadastro;
    }

    public Integer getVendedorInteger() {
        return i("fk_vendedor");
    }

    public void setVendedorInteger(Integer id) throws Exception {
        setLookup("fk_vendedor", id, "select coalesce(fantasia, razao_social, '') from cadastro where _id = ?", R.string.pedido_vendedor_nao_encontrado);
    }

    public String getVendedorFantasia() {
        return s("lkp_fk_vendedor");
    }

    public Integer getVendedorExternoInteger() {
        return i("fk_vendedor_externo");
    }

    public void setVendedorExternoInteger(Integer id) throws Exception {
        setLookup("fk_vendedor_externo", id, "select coalesce(fantasia, razao_social, '') from cadastro where _id = ?",
                R.string.pedido_vendedor_nao_encontrado);
    }

    public String getVendedorExternoFantasia() {
        return s("lkp_fk_vendedor_externo");
    }

    public Integer getTipoPedidoInteger() {
        return i("fk_tipo_pedido");
    }

    /** Sets the order type (0 clears it); a change tells the OnTipoPedidoChange. */
    public void setTipoPedidoInteger(Integer id) throws Exception {
        // The second column, tipo, goes to lkp2_ and is read back by getTipoPedidoTipo as an
        // ordinal.
        if (setLookup("fk_tipo_pedido", id, "select coalesce(descricao, ''), tipo from tipo_pedido where _id = ?",
                R.string.pedido_tipo_pedido_nao_encontrado) && mOnTipoPedidoChange != null) {
            mOnTipoPedidoChange.onChangeTipoPedido();
        }
    }

    public String getTipoPedidoDescricao() {
        return s("lkp_fk_tipo_pedido");
    }

    public TiposPedido.TipoPedidoTipo getTipoPedidoTipo() {
        Integer tipo = d().getAsInteger("lkp2_fk_tipo_pedido");
        // The lookup's tipo column indexes TipoPedidoTipo; no type gives null.
        return tipo == null ? null : TiposPedido.TipoPedidoTipo.values()[tipo];
    }

    public Integer getTabelaPrecoInteger() {
        return i("fk_tabela_preco");
    }

    /**
     * Sets the price table (0 clears it). An OnPedidoBeforeTabelaPrecoChange, when set, decides
     * instead. A change tells the OnPedidoTabelaPrecoChange (onTabelaPrecoChangeItem while loading).
     */
    public void setTabelaPrecoInteger(Integer id) throws Exception {
        // Compares normalized ids, so going from null to 0 is no change and does not call the
        // listeners.
        boolean mudou = !Objects.equals(id(id), getTabelaPrecoInteger());
        if (mudou && mOnBeforeTabelaPrecoChange != null && !isLoading()) {
            // The listener gets the raw id and nothing is stored here.
            mOnBeforeTabelaPrecoChange.onBeforeTabelaPrecoChange(id);
            return;
        }
        // Runs even without a change, refreshing the description.
        setLookup("fk_tabela_preco", id, "select coalesce(descricao, '') from tabela_preco where _id = ?", R.string.pedido_tabela_preco_nao_encontrada);
        if (mudou && mOnTabelaPrecoChange != null) {
            if (isLoading()) {
                mOnTabelaPrecoChange.onTabelaPrecoChangeItem();
            } else {
                mOnTabelaPrecoChange.onTabelaPrecoChange();
            }
        }
    }

    public String getTabelaPrecoDescricao() {
        return s("lkp_fk_tabela_preco");
    }

    public Integer getFaturaPrazoInteger() {
        return i("fk_fatura_prazo");
    }

    public void setFaturaPrazoInteger(Integer id) throws Exception {
        setLookup("fk_fatura_prazo", id, "select coalesce(descricao, '') from fatura_prazo where _id = ?", R.string.pedido_fatura_prazo_nao_encontrada);
    }

    public String getFaturaPrazoDescricao() {
        return s("lkp_fk_fatura_prazo");
    }

    public Integer getTransportadoraInteger() {
        return i("fk_transportadora");
    }

    public void setTransportadoraInteger(Integer id) throws Exception {
        setLookup("fk_transportadora", id, "select coalesce(fantasia, razao_social, '') from cadastro where _id = ?",
                R.string.pedido_transportadora_nao_encontrada);
    }

    public String getTransportadoraFantasia() {
        return s("lkp_fk_transportadora");
    }

    public Integer getEnderecoEntregaInteger() {
        return i("fk_endereco_entrega");
    }

    /** Sets the client's delivery address, with its full text. */
    public void setEnderecoEntregaInteger(Integer id) throws Exception {
        // The address text is loaded first. Outside loading, a load error propagates; while
        // loading, it is swallowed and the text stays null.
        String completo = null;
        if (id(id) != null) {
            try {
                CadastroEndereco endereco = new CadastroEndereco();
                endereco.LoadDB(id);
                completo = endereco.getEnderecoCompleto();
            } catch (Exception e) {
                if (!isLoading()) {
                    throw e;
                }
            }
        }
        // Written before setLookup because a one-column lookup that finds its row leaves lkp2_ as
        // it is.
        d().put("lkp2_fk_endereco_entrega", completo);
        setLookup("fk_endereco_entrega", id, "select coalesce(descricao, '') from cadastro_endereco where _id = ?",
                R.string.pedido_endereco_entrega_nao_encontrado);
    }

    public String getEnderecoEntregaNome() {
        return s("lkp_fk_endereco_entrega");
    }

    public String getEnderecoEntregaCompleto() {
        return s("lkp2_fk_endereco_entrega");
    }

    public Integer getTipoEntregaInteger() {
        return i("fk_tipo_entrega");
    }

    public void setTipoEntregaInteger(Integer id) throws Exception {
        setLookup("fk_tipo_entrega", id, "select coalesce(descricao, '') from tipo_entrega where _id = ?", R.string.pedido_tipo_entrega_nao_encontrado);
    }

    public String getTipoEntregaDescricao() {
        return s("lkp_fk_tipo_entrega");
    }

    public Date getDataEmissao() {
        // Kept as SQLite date text; formatting and parsing go through Formatadores.
        return Formatadores.getInstance().sqliteStringToDate(s("data_emissao"));
    }

    public void setDataEmissao(Date data) {
        put("data_emissao", Formatadores.getInstance().formataDateToSqliteString(data));
    }

    public Date getDataPrevisao() {
        return Formatadores.getInstance().sqliteStringToDate(s("data_previsao"));
    }

    public void setDataPrevisao(Date data) {
        put("data_previsao", Formatadores.getInstance().formataDateToSqliteString(data));
    }

    public String getContato() {
        return s("contato");
    }

    public void setContato(String contato) {
        put("contato", contato);
    }

    public String getSeuNroPedido() {
        return s("seu_nro_pedido");
    }

    public void setSeuNroPedido(String seuNroPedido) {
        put("seu_nro_pedido", seuNroPedido);
    }

    public String getObservacao() {
        return s("observacao");
    }

    public void setObservacao(String observacao) {
        put("observacao", observacao);
    }

    public Integer getFinalidadeNFEInteger() {
        // An absent value reads as 0.
        return ordinal("finalidade_nfe");
    }

    public void setFinalidadeNFEInteger(Integer finalidade) {
        put("finalidade_nfe", finalidade);
    }

    public Integer getQtdVolume() {
        return i("qtd_volume");
    }

    public void setQtdVolume(Integer qtdVolume) {
        put("qtd_volume", qtdVolume);
    }

    public String getEspecie() {
        return s("especie");
    }

    public void setEspecie(String especie) {
        put("especie", especie);
    }

    public Integer getFretePorContaIndex() {
        return ordinal("frete_por_conta");
    }

    public void setFretePorContaIndex(Integer index) {
        put("frete_por_conta", index);
    }

    public Integer getPrioridadeInteger() {
        return ordinal("prioridade");
    }

    public void setPrioridadeInteger(Integer prioridade) {
        put("prioridade", prioridade);
    }

    public String getLinkAcompanhamento() {
        return s("link_acompanhamento");
    }

    public void SetLinkAcompanhamento(String link) {
        put("link_acompanhamento", link);
    }

    // Totals

    public Float getTotalProduto() {
        return f("total_produto");
    }

    public Float getTotalPedido() {
        return f("total_pedido");
    }

    public Float getTotalDesconto() {
        return f("total_desconto");
    }

    public void setTotalDesconto(Float valor) {
        // Marks the discount as typed by value, so later recalculations keep it and derive the
        // percentage.
        setValorPercentual("total_desconto", valor);
    }

    public Float getTotalDescontoPercentual() {
        return f("total_desconto_percentual");
    }

    public void setTotalDescontoPercentual(Float percentual) {
        // Marks the discount as a percentage, so its value follows the items' total.
        setPercentual("total_desconto", percentual);
    }

    public Float getTotalAcrescimo() {
        return f("total_acrescimo");
    }

    public void setTotalAcrescimo(Float valor) {
        setValorPercentual("total_acrescimo", valor);
    }

    public Float getTotalAcrescimoPercentual() {
        return f("total_acrescimo_percentual");
    }

    public void setTotalAcrescimoPercentual(Float percentual) {
        setPercentual("total_acrescimo", percentual);
    }

    public Float getTotalFrete() {
        return f("total_frete");
    }

    public void setTotalFrete(Float valor) {
        // Freight is added to the total as it is, with no percentage.
        put("total_frete", valor);
        Calcular();
    }

    public Float getTotalSeguro() {
        return f("total_seguro");
    }

    public void setTotalSeguro(Float valor) {
        put("total_seguro", valor);
        Calcular();
    }

    public Float getTotalIpi() {
        return f("total_ipi");
    }

    /**
     * No setter for this total here; it only enters total_pedido in Calcular.
     */
    public Float getTotalStValor() {
        return f("total_st");
    }

    public Float getTotalFCPSTValor() {
        return f("total_fcp_st");
    }

    public Float getTotalPesoBruto() {
        return f("total_peso_bruto");
    }

    public void setTotalPesoBruto(Float peso) {
        // Weights are only stored; they do not enter the totals, so there is no recalculation.
        put("total_peso_bruto", peso);
    }

    public Float getTotalPesoLiquido() {
        return f("total_peso_liquido");
    }

    public void setTotalPesoLiquido(Float peso) {
        put("total_peso_liquido", peso);
    }
}
