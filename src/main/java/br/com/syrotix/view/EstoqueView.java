package br.com.syrotix.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.estoque.EstoqueParametrosFrag;
import br.com.syrotix.fragment.estoque.EstoquePrincipalFrag;
import br.com.syrotix.interfaces.EstoqueListener;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.Estoque;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * The stock screen: the main tab (a product's price, stock and stock location, read from and sent to the server) and
 * the parameters tab (company and price table, those of the settings at start). A product typed, searched or scanned
 * into the record is handed to the main tab, which then queries its stock on the server.
 */
public class EstoqueView extends NavigationDrawerView implements EstoqueListener,
        ProdutoBarcodeCaptureActivity.OnCaptureListener, BaseCadastro.FieldOnChangeListener {

    private static final String OBJECT_ESTOQUE = "object_estoque";
    private static final int[] TITULOS = {R.string.estoque_principal, R.string.estoque_parametros};

    private Estoque mEstoque;
    private EstoquePrincipalFrag mPrincipal;
    private EstoqueParametrosFrag mParametros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_estoque_txt);
        if (hasSavedInstance()) {
            mEstoque = (Estoque) popObject(OBJECT_ESTOQUE);
        }
        if (mEstoque == null) {
            mEstoque = new Estoque();
            try {
                mEstoque.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
                mEstoque.setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
            } catch (Exception e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        }
        mEstoque.addFieldOnChangeListener(this);
        Fragment[] abas = montarAbas(new Fragment[]{new EstoquePrincipalFrag(), new EstoqueParametrosFrag()}, TITULOS);
        mPrincipal = (EstoquePrincipalFrag) abas[0];
        mParametros = (EstoqueParametrosFrag) abas[1];
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_viewpager_padrao_cadastro_view;
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_ESTOQUE, mEstoque);
    }

    @Override
    protected void onDestroy() {
        mEstoque.removeFieldOnChangeListener(this);
        super.onDestroy();
    }

    @Override
    public Estoque getEstoque() {
        return mEstoque;
    }

    @Override
    public void onLimparProduto() {
        mEstoque.LimparEstoque();
    }

    /** A scanned code loads its product as a typed one does. */
    @Override
    public void onCapture(String codigo) {
        try {
            mEstoque.setCarregarProdutoByType(codigo);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** A product now in the record goes to the main tab with its price in the record's table. */
    @Override
    public void onChange(String campo, Object valor) {
        if (!"fk_produto".equals(campo)) {
            return;
        }
        try {
            ProdutoLoockup produto = new ProdutoLoockup();
            // LOADING: the record has already taken the product, inactive or not.
            produto.CarregarProduto(mEstoque.getProdutoInteger(), null, null, mEstoque.getTabelaPrecoInteger(), null,
                    BaseCadastro.BaseCadastroState.LOADING);
            mPrincipal.loadProduto(produto);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }
}
