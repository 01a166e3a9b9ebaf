package genericFutura.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import com.bumptech.glide.Glide;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.produto.Produto;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;

/**
 * Product details: description, id, barcode, sale price and a photo of the local product, and its stock in every
 * company, asked of the server company by company.
 */
public class ProdutoMaisInfoFrag extends Fragment {

    /** Implemented by the host screen: the product it shows. */
    public interface ProdutoMaisInfoListener {
        Integer onGetProdutoId();
    }

    private final Produto mProduto = new Produto();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.produto_mais_info_frag, container, false);
    }

    public Produto getProduto() {
        return mProduto;
    }

    /**
     * Loads the product from the device, with its price in the default price table, and shows it; imagemId chooses
     * its photo (otherwise the first).
     */
    public void loadProduto(int produtoId, int imagemId) {
        // An unknown product keeps no id, which the host reports as not found.
        if (!ProdutoDB.getInstance().carregar(mProduto, produtoId, null, null, Parametros.getInstace().getTabelaPrecoPadraoInteger()))
            return;
        View v = getView();
        ((TextView) v.findViewById(R.id.ProdutoMaisInfo_tvDescricao)).setText(mProduto.getDescricao());
        ((TextView) v.findViewById(R.id.ProdutoMaisInfo_tvId)).setText(String.valueOf(mProduto.getId()));
        ((TextView) v.findViewById(R.id.ProdutoMaisInfo_tvCodigoBarra)).setText(mProduto.getCodigoBarra());
        ((TextView) v.findViewById(R.id.ProdutoMaisInfo_tvPreco)).setText(GenericUtils.formatarValor(mProduto.getValorVenda()));

        Object foto = null;
        if (mProduto.getProdutoImagens() != null) {
            for (int i = 0; i < mProduto.getProdutoImagensCount(); i++) {
                if (foto == null || mProduto.getProdutoImagem(i).getId() == imagemId)
                    foto = mProduto.getProdutoImagem(i).getFotoLow();
            }
        }
        Glide.with(this).load(foto).placeholder(R.drawable.ic_produto_sem_foto).error(R.drawable.ic_produto_sem_foto)
                .into((ImageView) v.findViewById(R.id.ProdutoMaisInfo_ivImagem));
    }

    /** Lists the product's stock in each company of the device (cadastro marked as company), one line each. */
    public void carregaEstoqueTodasEmpresas() {
        if (mProduto.getId() == null || mProduto.getId() == 0)
            return;
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<String> nomes = new ArrayList<>();
        Cursor c = BaseDados.getInstance().rawQuery("select _id, fantasia from cadastro where chk_empresa = ? order by fantasia",
                new String[]{"S"});
        try {
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
                nomes.add(c.getString(1));
            }
        } finally {
            c.close();
        }
        mostrarEstoque(getString(R.string.consultando_estoque));
        consultarEstoque(ids, nomes, 0, new StringBuilder());
    }

    /** Asks the stock of company i, then of the next, adding a line for each; stops once the screen is left. */
    private void consultarEstoque(final ArrayList<Integer> ids, final ArrayList<String> nomes, final int i, final StringBuilder texto) {
        if (getView() == null)
            return;
        if (i >= ids.size()) {
            mostrarEstoque(texto.length() == 0 ? getString(R.string.nenhuma_empresa) : texto.toString().trim());
            return;
        }
        final ControleReplicacaoConsultaEstoque consulta = new ControleReplicacaoConsultaEstoque();
        consulta.setEmpresa(ids.get(i));
        consulta.setProduto(mProduto.getId());
        consulta.setShowDialog(false);
        consulta.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                texto.append(nomes.get(i)).append(": ").append(GenericUtils.formatarQuantidade(consulta.getEstoque())).append('\n');
                consultarEstoque(ids, nomes, i + 1, texto);
            }

            @Override
            public void OnErro(String mensagem) {
                texto.append(nomes.get(i)).append(": ").append(mensagem).append('\n');
                consultarEstoque(ids, nomes, i + 1, texto);
            }
        });
        consulta.execute(getActivity());
    }

    private void mostrarEstoque(final String texto) {
        final TextView tv = getView().findViewById(R.id.ProdutoMaisInfo_tvEstoque);
        tv.post(() -> tv.setText(texto));
    }
}
