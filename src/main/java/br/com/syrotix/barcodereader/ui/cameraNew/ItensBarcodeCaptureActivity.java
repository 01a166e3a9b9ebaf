/*
 * Base of the batch readers. A subclass's execute builds the document's lines and calls iniciar,
 * which stores the result listener in a static field and starts the subclass with the lines, price
 * table and subtitle as extras. onCreate restores the lines and builds the list. Each barcode the
 * parent reader hands to onSelectCodBarra either adds one to a matching read line or loads the
 * product from the local database as a new line. The finish button passes the list to the stored
 * listener, and the listener is dropped once the activity finishes.
 */
package br.com.syrotix.barcodereader.ui.cameraNew;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * Batch product reader (the product reader's screen with a list): each code read adds the product that has that
 * barcode to the list, or one more to its quantity; the document's own items are listed too, marked
 * {@link BarcodeReaderProdutoParcelable#isPedido()}. The finish button hands the whole list to the caller's listener;
 * back hands nothing.
 */
public abstract class ItensBarcodeCaptureActivity extends ProdutoBarcodeCaptureActivity {

    public interface OnArrayCaptureListener {
        void onCapture(ArrayList<BarcodeReaderProdutoParcelable> produtos);
    }

    private static final String EXTRA_ITENS = "itens";
    private static final String EXTRA_TABELA_PRECO = "tabela_preco";
    private static final String EXTRA_CABECALHO = "cabecalho";

    /**
     * Static because the listener, an object of the calling screen, cannot travel in the Intent.
     * Only one listener is held at a time, so starting another reader replaces it.
     */
    private static OnArrayCaptureListener sListener;

    /**
     * The lines as handed in, followed by the products read, appended in reading order.
     */
    private ArrayList<BarcodeReaderProdutoParcelable> mItens;
    private Integer mTabelaPreco;
    private RecyclerView mLista;

    /** Opens the reader {@code tela} with the document's items; the price of a product read comes from {@code tabelaPreco}. */
    protected static void iniciar(Activity activity, Class<? extends ItensBarcodeCaptureActivity> tela, OnArrayCaptureListener listener,
                                  ArrayList<BarcodeReaderProdutoParcelable> itens, Integer tabelaPreco, String cabecalho) {
        sListener = listener;
        activity.startActivity(new Intent(activity, tela).putParcelableArrayListExtra(EXTRA_ITENS, itens)
                .putExtra(EXTRA_TABELA_PRECO, tabelaPreco).putExtra(EXTRA_CABECALHO, cabecalho));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the extras, so quantities counted before a recreation, such as a
        // rotation, are kept. On first creation the Intent's list is used.
        mItens = (savedInstanceState != null ? savedInstanceState : getIntent().getExtras()).getParcelableArrayList(EXTRA_ITENS);
        // May be null, as the replenishment reader passes no table. It is used only as the
        // price-table argument of carregarProduto's query.
        mTabelaPreco = (Integer) getIntent().getSerializableExtra(EXTRA_TABELA_PRECO);
        getSupportActionBar().setSubtitle(getIntent().getStringExtra(EXTRA_CABECALHO));
        mLista = findViewById(R.id.qrcode_lista_itens);
        mLista.setLayoutManager(new LinearLayoutManager(this));
        mLista.setAdapter(new ItensAdapter());
        findViewById(R.id.qrcode_lista_botao_concluir).setOnClickListener(v -> {
            // Taken into a local before finish() so the call below still has the listener even if
            // onDestroy has already cleared the static field.
            OnArrayCaptureListener listener = sListener;
            finish();
            if (listener != null)
                listener.onCapture(mItens);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_ITENS, mItens);
    }

    @Override
    protected void onDestroy() {
        // Only a finishing activity drops the listener. A destroy for recreation keeps it, so the
        // recreated screen can still deliver the list.
        if (isFinishing())
            sListener = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_barcodecapture_lista;
    }

    @Override
    protected void onSelectCodBarra(String codigo) {
        // Looks for a read line with this code and skips document lines, so reading a code the
        // document already holds adds a separate read line. Example: with lines [document A, read
        // A qty 2, read B], reading A stops at position 1 and makes its quantity 3. Reading C ends
        // at 3, the list size, and loads a new line.
        int posicao = 0;
        while (posicao < mItens.size() && (mItens.get(posicao).isPedido() || !codigo.equals(mItens.get(posicao).getCodBarra())))
            posicao++;
        try {
            if (posicao < mItens.size()) {
                BarcodeReaderProdutoParcelable item = mItens.get(posicao);
                item.setQuantidade(item.getQuantidade() + 1);
            } else {
                // With no match, posicao equals the old size, which after the add below is the new
                // line's index, so the scroll then shows it.
                BarcodeReaderProdutoParcelable item = carregarProduto(codigo);
                // For an unknown code the reader shows a warning and the list stays as it was.
                if (item == null) {
                    MensagemView.show(this, getString(R.string.barcode_produto_nao_encontrado, codigo), MensagemView.MensageTipo.AVISO);
                    return;
                }
                mItens.add(item);
            }
            mLista.getAdapter().notifyDataSetChanged();
            mLista.scrollToPosition(posicao);
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** The local product with this barcode, quantity 1, priced by the document's price table (0 without a price); null when none. */
    private BarcodeReaderProdutoParcelable carregarProduto(String codigo) {
        // produto_codigo_barra does not require unique codes, so only the first matching row is
        // used. The price comes from a subquery on produto_preco for this product and table, which
        // yields null when no price row exists.
        try (Cursor c = BaseDados.getInstance().rawQuery("SELECT cb._id, cb.fk_produto, p.descricao, "
                        + "(SELECT valor FROM produto_preco pp WHERE pp.fk_produto = cb.fk_produto AND pp.fk_tabela_preco = ?) "
                        + "FROM produto_codigo_barra cb JOIN produto p ON p._id = cb.fk_produto WHERE cb.codigo_barra = ?",
                new String[]{String.valueOf(mTabelaPreco), codigo})) {
            if (!c.moveToFirst())
                return null;
            // Columns are taken by position: 0 is the barcode row id, 1 the product id, 2 the
            // description, 3 the price.
            BarcodeReaderProdutoParcelable item = new BarcodeReaderProdutoParcelable(c.getInt(1), codigo, c.getString(2), 1, c.getFloat(3), false);
            item.setIdCodBarra(c.getInt(0));
            return item;
        }
    }

    /**
     * Binds straight from mItens, so code that changes the list must then call
     * notifyDataSetChanged, as onSelectCodBarra does.
     */
    private class ItensAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_barcode_leitura, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The quantity is formatted with the configured decimal places for quantities. The
            // second text picks either the document-line or the read-line string, and fills it
            // with the code and the description.
            BarcodeReaderProdutoParcelable item = mItens.get(position);
            ((TextView) holder.itemView.findViewById(R.id.cardview_barcode_leitura_codigo)).setText(Formatadores.getInstance()
                    .formataMoeda(item.getQuantidade(), Parametros.getInstace().getCasasDecimaisQuantidadeMask()));
            ((TextView) holder.itemView.findViewById(R.id.cardview_barcode_leitura_registro)).setText(
                    getString(item.isPedido() ? R.string.barcode_item_no_documento : R.string.barcode_item_lido, item.getCodBarra(), item.getDescricao()));
        }

        @Override
        public int getItemCount() {
            return mItens.size();
        }
    }
}
