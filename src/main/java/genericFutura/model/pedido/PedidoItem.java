package genericFutura.model.pedido;

import android.content.ContentValues;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseConsulta;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.produto.Produto;

/**
 * A line of a sales order (table pedido_item): the product, quantity, unit value and discount
 * percentage, and the second unit of the product (Quantidade2/ValorUnit2 in the unit of the chosen
 * conversion). A change of a value is passed to the order (setOnCalculo), which recalculates.
 */
public class PedidoItem extends BaseCadastro {

    /** The screen typing the item: told about the product found or not found for a typed code, and before the item is added. */
    public interface onNewProduto {
        void NovoProduto(PedidoItem item) throws Exception;

        void ReferenciaNaoEncontrada(String referencia, PedidoItem item) throws Exception;

        void CodBarrasNaoEncontrado(String codBarras, PedidoItem item) throws Exception;

        /** False holds the item back; the screen then adds it later through the listener. */
        boolean BeforeAddItem(PedidoItem item, PedidoItemListener listener);
    }

    /** Adds an item that BeforeAddItem held back. */
    public interface PedidoItemListener {
        void adicionar();
    }

    /** Opens the product search with the typed code (when the code matched no product). */
    public interface OnPesquisaProduto {
        void pesquisarProduto();
    }

    /** Told when a value of the item changed (the order recalculates its totals). */
    public interface OnCalculo {
        void onCalculoItem(PedidoItem item);
    }

    private final TrackableField<Integer> Id = new TrackableField<>(null);
    private final TrackableField<Integer> Sequencia = new TrackableField<>(0);
    private final Produto mProduto = new Produto();
    private final TrackableField<Float> Quantidade = new TrackableField<>(null);
    private final TrackableField<Float> UnitValor = new TrackableField<>(null);
    private final TrackableField<Float> DescontoPercentual = new TrackableField<>(0f);
    private final TrackableField<Float> Estoque = new TrackableField<>(0f);
    private final TrackableField<String> ConversaoUnidade = new TrackableField<>(null);
    private final TrackableField<Float> ConversaoFator = new TrackableField<>(1f);
    private Integer mConversaoId;
    private Integer mTabelaPreco;
    private boolean mIsKit;

    private OnCalculo mOnCalculo;
    private onNewProduto mOnNewProduto;
    private OnPesquisaProduto mPesquisaProduto;
    private IProdutoGradeListener mProdutoGradeListener;

    /** Empties the item for a new line. */
    public void Novo() {
        setState(BaseCadastroState.LOADING);
        try {
            Id.set(null);
            Sequencia.set(0);
            mProduto.setDados(new ContentValues());
            Quantidade.set(null);
            UnitValor.set(null);
            DescontoPercentual.set(0f);
            Estoque.set(0f);
            setConversao(null, null, 1f);
            mIsKit = false;
        } finally {
            setState(BaseCadastroState.BROWSING);
        }
    }

    /** Refuses an item without product or quantity, or without unit value. */
    public void Validar() throws Exception {
        if (getProdutoInteger() == null) {
            throw new ExceptionRes(R.string.necessario_selecionar_produto);
        }
        if (getQuantidade() == null || getQuantidade() <= 0) {
            throw new ExceptionRes(R.string.pedido_item_informe_quantidade);
        }
        if (getUnitValor() == null || getUnitValor() < 0) {
            throw new ExceptionRes(R.string.pedido_item_informe_valor);
        }
    }

    private void calcular() {
        if (!isLoading() && mOnCalculo != null) {
            mOnCalculo.onCalculoItem(this);
        }
    }

    // Listeners

    public void setOnCalculo(OnCalculo onCalculo) {
        mOnCalculo = onCalculo;
    }

    public void setOnNewProduto(onNewProduto onNewProduto) {
        mOnNewProduto = onNewProduto;
    }

    public onNewProduto getOnNewProduto() {
        return mOnNewProduto;
    }

    public void setpesquisaProduto(OnPesquisaProduto pesquisaProduto) {
        mPesquisaProduto = pesquisaProduto;
    }

    public void setProdutoGradeDialogListener(IProdutoGradeListener listener) {
        mProdutoGradeListener = listener;
    }

    // Product

    public Produto getProduto() {
        return mProduto;
    }

    /**
     * Loads the product of the id, or else of the barcode or reference, with the price of the price
     * table and the local stock of the company (when given). Outside LOADING the unit value follows
     * the table, the quantity starts at 1 and the conversion unit is the product's second unit.
     * False when no product matches (the item keeps its product).
     */
    public boolean carregarProduto(Integer id, String codigoBarra, String referencia, Integer tabelaPreco, Integer empresa,
                                   BaseCadastroState state) {
        if (!ProdutoDB.getInstance().carregar(mProduto, id, codigoBarra, referencia, tabelaPreco)) {
            return false;
        }
        if (empresa != null) {
            Float saldo = ProdutoDB.getInstance().getSaldo(empresa, mProduto.getId());
            Estoque.set(saldo == null ? 0f : saldo);
        }
        if (state != BaseCadastroState.LOADING) {
            setConversao(null, mProduto.getProdutoUnidade2().getDescricao(), mProduto.getFatorConversao());
            if (tabelaPreco != null) {
                UnitValor.set(mProduto.getValorVenda());
            }
            if (Quantidade.get() == null || Quantidade.get() == 0) {
                Quantidade.set(1f);
            }
            calcular();
        }
        fieldOnChange("fk_produto", mProduto.getId());
        return true;
    }

    public Integer getProdutoInteger() {
        return mProduto.getId() == 0 ? null : mProduto.getId();
    }

    /** Loads the product of the id (null empties the item's product); an unknown id is refused. */
    public void setProdutoInteger(Integer id) throws Exception {
        if (id == null) {
            mProduto.setDados(new ContentValues());
        } else if (!id.equals(getProdutoInteger()) && !carregarProduto(id, null, null, mTabelaPreco, null, getState())) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        }
    }

    /** Sets the barcode read; with carregar, loads the product of that barcode (refused when unknown). */
    public void setProdutoCodigoBarra(String codigoBarra, boolean carregar) throws Exception {
        if (!carregar) {
            mProduto.setCodigoBarra(codigoBarra);
        } else if (!carregarProduto(null, codigoBarra, null, mTabelaPreco, null, getState())) {
            throw new ExceptionRes(R.string.produto_nao_encontrado);
        }
    }

    public String getProdutoCodigoBarra() {
        return mProduto.getCodigoBarra();
    }

    public String getProdutoDescricao() {
        return mProduto.getDescricao();
    }

    public String getProdutoCodigoReferencia() {
        return mProduto.getReferencia();
    }

    public String getProdutoUnidade() {
        return mProduto.getUnidade();
    }

    /** The code of the product in the kind of code the settings ask for (ProdutoCodigoTipo). */
    public String getCarregarProdutoByType() {
        return mProduto.getCodigoPorTipo();
    }

    /**
     * Loads the product of a typed code, read as the settings say (barcode, reference, id, or one
     * then the other). A grade reference opens the grade dialog instead (a grade without products is
     * refused). An empty code empties the product. For an unknown code the product search is opened
     * and the screen is told (which may refuse with its message); then false is returned.
     */
    public boolean setCarregarProdutoByType(String codigo) throws Exception {
        if (codigo == null || codigo.trim().isEmpty()) {
            mProduto.setDados(new ContentValues());
            return true;
        }
        codigo = codigo.trim();
        if (codigo.equals(getCarregarProdutoByType())) {
            return true;
        }
        if (mProdutoGradeListener != null && ProdutoDB.getInstance().isGrade(codigo)) {
            if (!mProdutoGradeListener.showDialogProdutoGrade(codigo)) {
                throw new ExceptionRes(R.string.produto_grade_sem_itens);
            }
            return true;
        }
        ParametrosTipos.ProdutoCodigoTipo tipo = Parametros.getInstace().getProdutoCodigoTipos();
        boolean achou = ProdutoDB.carregar(codigo, tipo,
                (id, codigoBarra, referencia) -> carregarProduto(id, codigoBarra, referencia, mTabelaPreco, null, getState()));
        if (achou) {
            if (mOnNewProduto != null) {
                mOnNewProduto.NovoProduto(this);
            }
            return true;
        }
        mProduto.setDados(new ContentValues());
        if (mPesquisaProduto != null) {
            mPesquisaProduto.pesquisarProduto();
        }
        if (mOnNewProduto != null) {
            if (tipo == ParametrosTipos.ProdutoCodigoTipo.CODIGO_BARRA) {
                mOnNewProduto.CodBarrasNaoEncontrado(codigo, this);
            } else {
                mOnNewProduto.ReferenciaNaoEncontrada(codigo, this);
            }
        }
        return false;
    }

    // Values

    public Integer getId() {
        return Id.get();
    }

    public void setId(Integer id) {
        Id.set(id);
    }

    public Integer getSequencia() {
        return Sequencia.get();
    }

    public void setSequencia(Integer sequencia) {
        Sequencia.set(sequencia);
    }

    public Float getQuantidade() {
        return Quantidade.get();
    }

    public void setQuantidade(Float quantidade) {
        Quantidade.set(quantidade);
        fieldOnChange("quantidade", quantidade);
        calcular();
    }

    public Float getUnitValor() {
        return UnitValor.get();
    }

    public void setUnitValor(Float unitValor) {
        UnitValor.set(unitValor);
        fieldOnChange("valor_unitario", unitValor);
        calcular();
    }

    public Float getDescontoPercentual() {
        return DescontoPercentual.get();
    }

    public void setDescontoPercentual(Float percentual) {
        DescontoPercentual.set(percentual == null ? 0f : percentual);
        fieldOnChange("desconto_percentual", percentual);
        calcular();
    }

    public Float getEstoque() {
        return Estoque.get();
    }

    public void setEstoque(Float estoque) {
        Estoque.set(estoque == null ? 0f : estoque);
    }

    public Integer getTabelaPrecoInteger() {
        return mTabelaPreco;
    }

    public void setTabelaPrecoInteger(Integer tabelaPreco) {
        mTabelaPreco = tabelaPreco;
    }

    public boolean getIsKit() {
        return mIsKit;
    }

    public void setIsKit(boolean isKit) {
        mIsKit = isKit;
    }

    private static float valor(Float v) {
        return v == null ? 0f : v;
    }

    private static float arredondar(float v) {
        return Math.round(v * 100f) / 100f;
    }

    public float getTotalBruto() {
        return arredondar(valor(getQuantidade()) * valor(getUnitValor()));
    }

    public float getDescontoValor() {
        return arredondar(getTotalBruto() * valor(getDescontoPercentual()) / 100f);
    }

    /** Quantity times unit value, less the discount. */
    public float getTotalLiquido() {
        return getTotalBruto() - getDescontoValor();
    }

    // Second unit

    private void setConversao(Integer id, String unidade, Float fator) {
        mConversaoId = id;
        ConversaoUnidade.set(unidade);
        ConversaoFator.set(fator == null || fator == 0 ? 1f : fator);
    }

    /** The unit of the conversion in use (text shown). */
    public String getProdutoConversao() {
        return ConversaoUnidade.get();
    }

    /** Picks a conversion (produto_conversao) of the product; null goes back to the product's second unit. */
    public void setProdutoConversao(Integer id) throws Exception {
        if (id == null) {
            setConversao(null, mProduto.getProdutoUnidade2().getDescricao(), mProduto.getFatorConversao());
            return;
        }
        String[] l = BaseConsulta.primeiraLinha("select unidade, fator_conversao from produto_conversao where _id = ?", String.valueOf(id));
        if (l == null) {
            throw new ExceptionRes(R.string.pedido_item_conversao_nao_encontrada);
        }
        setConversao(id, l[0], Float.valueOf(l[1]));
    }

    /** The quantity in the conversion unit (one of it is fator units of the first unit). */
    public Float getQuantidade2() {
        return getQuantidade() == null ? null : getQuantidade() / ConversaoFator.get();
    }

    public void setQuantidade2(Float quantidade2) {
        setQuantidade(quantidade2 == null ? null : quantidade2 * ConversaoFator.get());
    }

    /** The unit value in the conversion unit. */
    public Float getValorUnit2() {
        return getUnitValor() == null ? null : getUnitValor() * ConversaoFator.get();
    }

    public void setValorUnit2(Float valorUnit2) {
        setUnitValor(valorUnit2 == null ? null : valorUnit2 / ConversaoFator.get());
    }

    // Stored values

    /** The item as the columns of pedido_item (fk_pedido is the order's). */
    public ContentValues getValores() {
        ContentValues v = new ContentValues();
        v.put("_id", getId());
        v.put("sequencia", getSequencia());
        v.put("fk_produto", getProdutoInteger());
        v.put("fk_produto_codigo_barra", mProduto.getCodigoBarraID());
        v.put("codigo_barra", getProdutoCodigoBarra());
        v.put("quantidade", getQuantidade());
        v.put("valor_unitario", getUnitValor());
        v.put("desconto_percentual", getDescontoPercentual());
        v.put("desconto_valor", getDescontoValor());
        v.put("valor_total", getTotalLiquido());
        v.put("fk_produto_conversao", mConversaoId);
        v.put("kit", mIsKit ? 1 : 0);
        return v;
    }

    /** Fills the item from the columns of pedido_item, without recalculating. */
    public void setValores(ContentValues v) throws Exception {
        BaseCadastroState anterior = getState();
        setState(BaseCadastroState.LOADING);
        try {
            Id.set(v.getAsInteger("_id"));
            Sequencia.set(v.getAsInteger("sequencia"));
            Integer produto = v.getAsInteger("fk_produto");
            if (produto != null && !carregarProduto(produto, v.getAsString("codigo_barra"), null, null, null, BaseCadastroState.LOADING)) {
                ContentValues p = new ContentValues();
                p.put("_id", produto);
                mProduto.setDados(p);
            }
            mProduto.setCodigoBarraID(v.getAsInteger("fk_produto_codigo_barra"));
            Quantidade.set(v.getAsFloat("quantidade"));
            UnitValor.set(v.getAsFloat("valor_unitario"));
            setDescontoPercentual(v.getAsFloat("desconto_percentual"));
            setProdutoConversao(v.getAsInteger("fk_produto_conversao"));
            Integer kit = v.getAsInteger("kit");
            mIsKit = kit != null && kit == 1;
        } finally {
            setState(anterior);
        }
    }
}
