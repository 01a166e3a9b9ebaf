/*
 * Shows a product list in a RecyclerView whose data and actions all come from the host activity
 * through Listener; paging goes through the host only when it is a CatalogoView. The inner
 * CatalogoAdapter reads the host's cursor, or its cart list when isCarrinho is true, on every
 * bind, with a filters row first when the search has filters. setModoExibicao rebuilds the layout
 * manager and adapter for a display mode. Reaching the end of the list or tapping "carregar mais"
 * goes through carregarMais. Quantity buttons go through somarQuantidade, and photos are decoded
 * in the background into the host's memory cache.
 */
package br.com.syrotix.fragment.catalogo;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.view.CatalogoView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.pedido.Pedido;
import genericFutura.utils.GenericUtils;

/**
 * The catalogue's product list: the products of the host's cursor (or, in the cart, its cart
 * entries) in the display mode chosen, each with its photo, price and a quantity that the + and -
 * buttons change through the host, and over them the filters set, each removable with a tap. With
 * the server search paged, the next page is asked for at the end of the list or with "carregar mais".
 */
public class CatalogoProdutoFrag extends Fragment {

    /** What the host (CatalogoView, CatalogoVendaView) gives and does for the product lists. */
    public interface Listener {
        /**
         * The adapter reads the columns _id, descricao, referencia, codigo_barra, valor, unidade1,
         * unidade2, fator_conversao, foto, foto_low and saldo from this cursor.
         */
        Cursor onGetCursor();

        /**
         * The list data in cart mode, and the list an item leaves when its quantity drops to 0.
         */
        ArrayList<PedidoItemParcelable> onGetPedidoItens();

        ProdutoConsultaDB onGetProdutoConsultaDB();

        CatalogoView.ModoExibicao onGetModoExibicao();

        /**
         * Keys are the photo path plus "_" and TAMANHO_FOTO, as built in setFoto.
         */
        Bitmap onGetBitmapFromMemoryCache(String key);

        void onAddBitmapToMemoryCache(String key, Bitmap bitmap);

        /** The cart entry of the product, or null. */
        PedidoItemParcelable onGetPedidoItem(int idProduto);

        void onRemoveProduto(PedidoItemParcelable item);

        void onAddProduto(PedidoItemParcelable item);

        void onSetProdutoQuantidade(PedidoItemParcelable item, float quantidade, boolean manterItens);

        /**
         * somarQuantidade uses this form; the callback is where a product at 0 is removed and the
         * list refreshed.
         */
        void onSetProdutoQuantidade(PedidoItemParcelable item, float quantidade, boolean manterItens, CatalogoView.onQuantityFinished quantityFinished);

        void onSetDestaque(ProdutoConsultaDB.CatalogoDestaque destaque);

        void onCloseFiltro(ProdutoConsultaDB.Filtro filtro);

        Pedido onGetPedido();

        TrackableField<CadastroLoockup> onGetCadastro();

        void onConsultar(ArrayList<Integer> ids);

        Integer getTabelaPrecoInteger();

        void setTabelaPrecoInteger(Integer id);

        void setTabelaPrecoInteger(Integer id, boolean atualizarConsulta);

        String getTabelaPrecoDescricao();
    }

    /**
     * Photos are decoded to fit 400 by 400, and the size is also part of the cache key.
     */
    private static final int TAMANHO_FOTO = 400;

    /**
     * Null until setModoExibicao runs; getModoExibicao then falls back to the host's mode.
     */
    private CatalogoView.ModoExibicao mModoExibicao;
    /**
     * The last paging flag received, reused when the list refreshes.
     */
    private boolean mPaginacaoAtiva;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_catalogo_produto, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Subclasses with a layout of their own (the cart) set up their list themselves.
        RecyclerView recyclerView = getRecyclerView();
        // Returns when the view is missing or the layout has no product list.
        if (recyclerView == null)
            return;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only a downward scroll that can go no further asks for more; scrolling up never
                // does.
                if (dy > 0 && !rv.canScrollVertically(1))
                    carregarMais();
            }
        });
        getView().findViewById(R.id.CatalogoProdutoFrag_btnCarregarMais).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarMais();
            }
        });
        CatalogoView catalogo = getCatalogoView();
        // A host that is not a CatalogoView never shows the button.
        atualizarBotaoCarregarMais(catalogo != null && catalogo.isPaginacaoAtiva());
        // Builds the first adapter, in the host's mode unless a mode was already set.
        setModoExibicao(getModoExibicao());
    }

    private RecyclerView getRecyclerView() {
        // Null before the view exists or after it is gone, and every caller then does nothing.
        return getView() == null ? null : (RecyclerView) getView().findViewById(R.id.CatalogoProdutoFrag_rvProdutos);
    }

    private Listener getListener() {
        return getActivity() instanceof Listener ? (Listener) getActivity() : null;
    }

    private CatalogoView getCatalogoView() {
        return getActivity() instanceof CatalogoView ? (CatalogoView) getActivity() : null;
    }

    private void carregarMais() {
        CatalogoView catalogo = getCatalogoView();
        // Loading is set before the request, so repeated scroll events or taps during the fetch
        // are ignored; nothing is asked for after the last page.
        if (catalogo != null && catalogo.isPaginacaoAtiva() && !catalogo.isLoading() && !catalogo.fimDosProdutos()) {
            catalogo.setLoading(true);
            catalogo.carregarMaisProdutos();
        }
    }

    /** Shows "carregar mais" while the server search is paged and has more pages. */
    public void atualizarBotaoCarregarMais(boolean paginacaoAtiva) {
        // Stored even without a view, so a later refresh applies it.
        mPaginacaoAtiva = paginacaoAtiva;
        if (getRecyclerView() == null)
            return;
        CatalogoView catalogo = getCatalogoView();
        // Hidden when paging is off, when the host is not a CatalogoView, or once the last page is
        // reached.
        getView().findViewById(R.id.CatalogoProdutoFrag_btnCarregarMais)
                .setVisibility(paginacaoAtiva && catalogo != null && !catalogo.fimDosProdutos() ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the list already fills its space and can be scrolled; while it cannot, CatalogoView
     * asks for the next page at once (the scroll that would ask for it cannot happen).
     */
    public boolean precisaCarregarMaisParaScroll() {
        RecyclerView recyclerView = getRecyclerView();
        // A missing list counts as scrollable, so no extra page is asked for on its account.
        return recyclerView == null || recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }

    public void notifyDataSetChanged() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        recyclerView.getAdapter().notifyDataSetChanged();
        // CatalogoView marks the last page only after this call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                atualizarBotaoCarregarMais(mPaginacaoAtiva);
            }
        });
    }

    /** The product at this position of the host's cursor changed. */
    public void notifyItemChanged(int position) {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        CatalogoAdapter adapter = (CatalogoAdapter) recyclerView.getAdapter();
        // The filters row shifts every product down one; e.g. cursor position 4 is adapter
        // position 5 while filters are shown.
        adapter.notifyItemChanged(adapter.isExibirFiltros() ? position + 1 : position);
    }

    public void scrollRecyclerView() {
        final RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null)
            return;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    public CatalogoView.ModoExibicao getModoExibicao() {
        // Until a mode is set here, each call follows the host; with no host the list is small.
        if (mModoExibicao == null && getListener() != null)
            return getListener().onGetModoExibicao();
        return mModoExibicao == null ? CatalogoView.ModoExibicao.LISTA_PEQUENA : mModoExibicao;
    }

    /** LISTA_GRID in two columns (the filters over both), the others one product a line; the list is rebuilt. */
    public void setModoExibicao(CatalogoView.ModoExibicao modoExibicao) {
        mModoExibicao = modoExibicao;
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView == null)
            return;
        // A new adapter each time makes the holders inflate again with the new mode's layout,
        // since onCreateViewHolder takes the layout from getModoExibicao.
        final CatalogoAdapter adapter = new CatalogoAdapter();
        if (modoExibicao == CatalogoView.ModoExibicao.LISTA_GRID) {
            GridLayoutManager grid = new GridLayoutManager(getActivity(), 2);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The filters row spans both columns, and each product takes one.
                    return adapter.isExibirFiltros() && position == 0 ? 2 : 1;
                }
            });
            recyclerView.setLayoutManager(grid);
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        recyclerView.setAdapter(adapter);
    }

    /** True in the cart, whose list shows the cart entries instead of the cursor. */
    public boolean isCarrinho() {
        // The catalogue list; the cart overrides this with true.
        return false;
    }

    /** Changes the quantity of a product by delta through the host, putting it in the cart first and taking it out at 0. */
    private void somarQuantidade(final PedidoItemParcelable item, float delta) {
        final Listener listener = getListener();
        // A null quantity counts as 0, and the result never goes below 0: 0 + (-1) gives 0.
        float atual = item.getQuantidade() == null ? 0 : item.getQuantidade();
        final float quantidade = Math.max(0, atual + delta);
        // A product not yet in the cart is added with quantity 0 and then set through the host;
        // e.g. + on a new product adds it, then sets 1. At 0 it is never added.
        if (listener.onGetPedidoItem(item.getId()) == null) {
            if (quantidade == 0)
                return;
            item.setQuantidade(0f);
            listener.onAddProduto(item);
        }
        listener.onSetProdutoQuantidade(item, quantidade, false, new CatalogoView.onQuantityFinished() {
            @Override
            public void onFinished() {
                // Removal waits until the host has set the quantity, and happens only if the item
                // is actually in the cart list.
                if (quantidade == 0 && listener.onGetPedidoItens().contains(item))
                    listener.onRemoveProduto(item);
                notifyDataSetChanged();
            }
        });
    }

    /** The photo from the memory cache, or read from its file in the background; the placeholder without one. */
    private void setFoto(final ImageView imageView, String foto, String fotoLow) {
        final Listener listener = getListener();
        // The small list prefers the low-resolution file and the others the full one, each falling
        // back to the other.
        final String caminho = getModoExibicao() == CatalogoView.ModoExibicao.LISTA_PEQUENA ? (fotoLow != null ? fotoLow : foto) : (foto != null ? foto : fotoLow);
        final String chave = caminho == null ? null : caminho + "_" + TAMANHO_FOTO;
        // The tag records which photo this view waits for; the background load checks it before
        // drawing.
        imageView.setTag(chave);
        Bitmap bitmap = chave == null ? null : listener.onGetBitmapFromMemoryCache(chave);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setAlpha(1f);
            return;
        }
        // The placeholder is drawn at half opacity while a photo loads or when the product has
        // none.
        imageView.setImageResource(R.drawable.ic_produto_sem_foto);
        imageView.setAlpha(0.5f);
        if (chave == null)
            return;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Decoding runs off the main thread; a null result leaves the placeholder.
                final Bitmap lido = FuncoesUteis.getImagemRedimensionada(caminho, TAMANHO_FOTO, TAMANHO_FOTO);
                if (lido == null)
                    return;
                // post brings the result back to the view's UI thread.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cached even if the view has moved on, so the next bind of that product
                        // finds it.
                        listener.onAddBitmapToMemoryCache(chave, lido);
                        // the holder may show another product by now
                        if (chave.equals(imageView.getTag())) {
                            imageView.setImageBitmap(lido);
                            imageView.setAlpha(1f);
                        }
                    }
                });
            }
        });
    }

    /** The products (or the cart entries), and in front of them the removable filters when there are any. */
    public class CatalogoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TIPO_FILTROS = 0;
        private static final int TIPO_PRODUTO = 1;

        public boolean isExibirFiltros() {
            Listener listener = getListener();
            // The cart never shows filters, and neither does a search with no filters.
            return !isCarrinho() && listener != null && listener.onGetProdutoConsultaDB() != null
                    && !listener.onGetProdutoConsultaDB().getFiltros().isEmpty();
        }

        @Override
        public int getItemViewType(int position) {
            return isExibirFiltros() && position == 0 ? TIPO_FILTROS : TIPO_PRODUTO;
        }

        @Override
        public int getItemCount() {
            Listener listener = getListener();
            if (listener == null)
                return 0;
            int itens;
            if (isCarrinho())
                itens = listener.onGetPedidoItens() == null ? 0 : listener.onGetPedidoItens().size();
            else
                itens = listener.onGetCursor() == null ? 0 : listener.onGetCursor().getCount();
            // E.g. 10 cursor rows with filters set give 11 positions, with row 0 the filters.
            return itens + (isExibirFiltros() ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    viewType == TIPO_FILTROS ? R.layout.catalogo_produto_filtros : getModoExibicao().getLayoutId(), parent, false);
            // Holders keep no fields; each bind finds the views by id.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Listener listener = getListener();
            View view = holder.itemView;
            if (getItemViewType(position) == TIPO_FILTROS) {
                bindFiltros(listener, (ViewGroup) view.findViewById(R.id.CatalogoProdutoFiltros_lyFiltros));
                return;
            }
            // Turns the adapter position back into a cursor or cart index.
            if (isExibirFiltros())
                position--;

            final PedidoItemParcelable item;
            String saldo = null;
            if (isCarrinho()) {
                item = listener.onGetPedidoItens().get(position);
            } else {
                Cursor c = listener.onGetCursor();
                c.moveToPosition(position);
                // A product already in the cart is shown through its cart entry and quantity;
                // otherwise a fresh entry with quantity 0 is built from the row. Only catalogue
                // rows give a stock balance.
                PedidoItemParcelable noCarrinho = listener.onGetPedidoItem(c.getInt(c.getColumnIndex("_id")));
                item = noCarrinho != null ? noCarrinho : novoItem(c);
                saldo = c.getString(c.getColumnIndex("saldo"));
            }
            float quantidade = item.getQuantidade() == null ? 0 : item.getQuantidade();

            ((TextView) view.findViewById(R.id.CatalogoProduto_tvDescricao)).setText(item.getDescricao());
            ((TextView) view.findViewById(R.id.CatalogoProduto_tvCodigo)).setText(item.getReferencia() != null ? item.getReferencia() : item.getCodBarra());
            ((TextView) view.findViewById(R.id.CatalogoProduto_tvValor)).setText(GenericUtils.formatarValor(item.getValor())
                    + (item.getUnidade1() != null ? " / " + item.getUnidade1() : ""));
            TextView tvEstoque = (TextView) view.findViewById(R.id.CatalogoProduto_tvEstoque);
            // Stock is hidden in the cart and when the saldo column is null.
            tvEstoque.setVisibility(saldo == null ? View.GONE : View.VISIBLE);
            if (saldo != null)
                tvEstoque.setText(getString(R.string.estoque_x, GenericUtils.formatarQuantidade(Float.parseFloat(saldo))));
            ((TextView) view.findViewById(R.id.CatalogoProduto_tvQuantidade)).setText(GenericUtils.formatarQuantidade(quantidade));
            // Minus is off at 0, since the quantity cannot go lower.
            view.findViewById(R.id.CatalogoProduto_btnMenos).setEnabled(quantidade > 0);
            view.findViewById(R.id.CatalogoProduto_btnMenos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item may be an entry not yet in the cart; somarQuantidade adds it when the
                    // quantity goes above 0.
                    somarQuantidade(item, -1);
                }
            });
            view.findViewById(R.id.CatalogoProduto_btnMais).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    somarQuantidade(item, 1);
                }
            });
            setFoto((ImageView) view.findViewById(R.id.CatalogoProduto_imgFoto), item.getFoto(), item.getFotoLow());
        }

        /** A cart entry, not yet in the cart, for the product at the cursor's row. */
        private PedidoItemParcelable novoItem(Cursor c) {
            // Starts at quantity 0, so the first + gives 1.
            PedidoItemParcelable item = new PedidoItemParcelable();
            item.setId(c.getInt(c.getColumnIndex("_id")));
            item.setDescricao(c.getString(c.getColumnIndex("descricao")));
            item.setReferencia(c.getString(c.getColumnIndex("referencia")));
            item.setCodBarra(c.getString(c.getColumnIndex("codigo_barra")));
            item.setValor(c.getFloat(c.getColumnIndex("valor")));
            item.setQuantidade(0f);
            item.setUnidade1(c.getString(c.getColumnIndex("unidade1")));
            item.setUnidade2(c.getString(c.getColumnIndex("unidade2")));
            item.setFatorConversao(c.getFloat(c.getColumnIndex("fator_conversao")));
            item.setFoto(c.getString(c.getColumnIndex("foto")));
            item.setFotoLow(c.getString(c.getColumnIndex("foto_low")));
            return item;
        }

        private void bindFiltros(final Listener listener, ViewGroup layout) {
            // Holders are reused, so the old chips are removed before the current filters are
            // added.
            layout.removeAllViews();
            ProdutoConsultaDB consulta = listener.onGetProdutoConsultaDB();
            for (final ProdutoConsultaDB.Filtro filtro : consulta.getFiltros()) {
                TextView chip = (TextView) LayoutInflater.from(layout.getContext()).inflate(R.layout.catalogo_produto_filtro_item, layout, false);
                // The search filter also shows the typed text, and every chip ends with a close
                // mark.
                chip.setText(getString(filtro.getDescricao()) + (filtro == ProdutoConsultaDB.Filtro.PESQUISA ? ": " + consulta.getPesquisa() : "") + "  \u2715");
                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing the filter is left to the host.
                        listener.onCloseFiltro(filtro);
                    }
                });
                layout.addView(chip);
            }
        }
    }
}
