/*
 * Shows extra information for one product through a fragment declared in the layout; the product
 * id and image id arrive as intent extras. When no product is found, an error is shown and the
 * screen finishes. Back navigation returns to the main screen when the screen was opened from the
 * new products list.
 */
package br.com.syrotix.view;

import android.content.Intent;
import android.os.Bundle;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;

import genericFutura.fragment.ProdutoMaisInfoFrag;

public class ProdutoMaisInfoView extends NavigationDrawerView implements ProdutoMaisInfoFrag.ProdutoMaisInfoListener {

    public final static String PRODUTO_ID_EXTRA_NAME = "produto_id";
    public final static String PRODUTO_IMAGEM_ID = "produto_imagem_id";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadProduto();
    }

    private void loadProduto(){
        ProdutoMaisInfoFrag frag = (ProdutoMaisInfoFrag) getSupportFragmentManager().findFragmentById(R.id.fragment_produto_mais_info);
        frag.loadProduto(getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0), getIntent().getIntExtra(PRODUTO_IMAGEM_ID, 0));
        // A product id of null or 0 after loading counts as not found; missing extras are passed
        // as 0.
        if (frag.getProduto().getId() == null  || frag.getProduto().getId() == 0)
            MensagemView.showErrorAndFinish(this, R.string.nenhum_produto_encontrado);

        frag.carregaEstoqueTodasEmpresas();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_produto_mais_info;
    }

    @Override
    public Integer onGetProdutoId() {
        return getIntent().getIntExtra(PRODUTO_ID_EXTRA_NAME, 0);
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("fromProdutosNovos", false)){
            try {
                // MainView is looked up by name and started with CLEAR_TOP, so the screens above
                // it are dropped. If the class is missing, normal back handling runs instead.
                Intent intent = new Intent(this, Class.forName("br.com.syrotix.view.MainView"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        } else{
            super.onBackPressed();
        }

    }
}
