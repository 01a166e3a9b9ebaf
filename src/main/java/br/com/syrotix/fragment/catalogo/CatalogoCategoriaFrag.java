/*
 * Shows a product catalogue's category screen as three stacked panels inside one layout: a main
 * panel (highlight entries plus the group list), a subgroup list and a promotion list. Only one
 * panel is visible at a time. The shared CatalogoView.Controle from the hosting activity holds the
 * current type, the selected category text and the open cursors. The adapters read those cursors
 * each time they bind, so swapping a cursor and calling setCategoria refreshes the list and
 * switches the visible panel. Item clicks either move between panels inside this fragment or are
 * passed to the activity through Listener.
 */
package br.com.syrotix.fragment.catalogo;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.view.CatalogoView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.bd.produto.ProdutoSubGrupoConsultaDB;
import genericFutura.config.promocao.consulta.PedidoPromocaoConsultaDB;
import genericFutura.model.geral.Parametros;

import me.grantland.widget.AutofitTextView;

public class CatalogoCategoriaFrag extends Fragment implements View.OnClickListener {

    /**
     * Callbacks the hosting activity provides: the shared catalogue state, reactions to a chosen
     * subgroup or promotion, and a bitmap memory cache keyed by strings that setImagem builds.
     */
    public interface Listener
    {
        CatalogoView.Controle onGetControle();

        void onSelectSubGrupo(int subGrupo);

        void onSelectPromocao(Integer promocao);

        Bitmap onGetBitmapFromMemoryCache(String key);

        void onAddBitmapToMemoryCache(String key, Bitmap bitmap);
    }

    /**
     * Shared state taken from the activity in onActivityCreated; every panel method reads and
     * writes it, so none of them may run before that assignment.
     */
    private CatalogoView.Controle mControle;

    //***********************
    //VIEWS
    //***********************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_catalogo_categoria, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try
        {
            if (!(getActivity() instanceof CatalogoProdutoFrag.Listener))
                throw new Exception("Interface CatalogoCategoriaFrag.Listener não implementada!");

            // Must happen before iniciaComponentes, because the adapters created there read their
            // cursors from mControle when they bind.
            mControle = ((CatalogoCategoriaFrag.Listener)getActivity()).onGetControle();

            iniciaComponentes();

            // Picks the starting panel from the restored state: the PROMOCOES type opens the
            // promotion list, no category opens the main panel, and any other category opens its
            // subgroup list. Grupo 0 is only used if no subgroup cursor is already held.
            if (mControle.mTipo == ProdutoConsultaDB.CatalogoDestaque.PROMOCOES)
                setPromocaoItem(false, mControle.mCategoria);
            else if (mControle.mCategoria == null)
                setGrupo(false);
            else
                setSubGrupo(0, mControle.mCategoria, false);
        }
        catch (Exception ex)
        {
            // Any failure during setup, including a RuntimeException from setPromocaoItem, ends
            // here and is shown to the user as an error message instead of crashing.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes()
    {
        // All three panels are added to this one container and are later toggled by visibility,
        // never removed, so their views and adapters live as long as the fragment view.
        RelativeLayout lyMain = (RelativeLayout)getView().findViewById(R.id.CatalogoCategoriaFrag_lyMain);

        //***********************
        //PRINCIPAL
        //***********************
        LayoutInflater LInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View principal = LInflater.inflate(R.layout.catalogo_categoria_principal, lyMain, false);
        // The main panel is the only one left visible at the end of this method.
        lyMain.addView(principal);

        //***********************
        //PRINCIPAL - DESTAQUES
        //***********************
        RecyclerView rvPrincipalDestaque = (RecyclerView)principal.findViewById(R.id.CatalogoCategoriaPrincipal_rvDestaques);
        // The highlight list takes its rows from the CatalogoDestaque enum rather than from a
        // cursor, so it needs no data loading.
        DestaqueAdapter destaqueAdapter = new DestaqueAdapter();
        rvPrincipalDestaque.setAdapter(destaqueAdapter);
        rvPrincipalDestaque.setLayoutManager(new LinearLayoutManager(getContext()));

        //***********************
        //PRINCIPAL - GRUPOS
        //***********************
        RecyclerView rvPrincipalGrupo = (RecyclerView)principal.findViewById(R.id.CatalogoCategoriaPrincipal_rvGrupos);
        // GrupoAdapter reads mControle.mCursorCategorias, which this fragment never loads, so it
        // shows whatever cursor the shared state already holds, or no rows when it is null.
        GrupoAdapter grupoAdapter = new GrupoAdapter();
        rvPrincipalGrupo.setAdapter(grupoAdapter);
        rvPrincipalGrupo.setLayoutManager(new LinearLayoutManager(getContext()));

        //***********************
        //SUB GRUPO
        //***********************
        LayoutInflater LInflater1 = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View subGrupo = LInflater1.inflate(R.layout.catalogo_categoria_subgrupo, lyMain, false);
        lyMain.addView(subGrupo);

        RecyclerView rvSubGrupoItem = (RecyclerView)subGrupo.findViewById(R.id.CatalogoCategoriaSubGrupo_rvItens);
        SubGrupoAdapter categoriaAdapter = new SubGrupoAdapter();
        rvSubGrupoItem.setAdapter(categoriaAdapter);
        rvSubGrupoItem.setLayoutManager(new LinearLayoutManager(getContext()));

        View lySubGrupoGrupo = subGrupo.findViewById(R.id.CatalogoCategoriaSubGrupo_lyGrupo);
        // Tapping the subgroup header returns to the group list through onClick and
        // voltarSubGrupo.
        lySubGrupoGrupo.setOnClickListener(this);

        //***********************
        //PROMOCOES
        //***********************
        LayoutInflater LInflater2 = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promocoes = LInflater2.inflate(R.layout.catalogo_categoria_promocoes, lyMain, false);
        lyMain.addView(promocoes);

        RecyclerView rvPromocaoItem = (RecyclerView)promocoes.findViewById(R.id.CatalogoCategoriaPromocoes_rvPromocoes);
        PromocaoAdapter promocaoAdapter = new PromocaoAdapter();
        rvPromocaoItem.setAdapter(promocaoAdapter);
        rvPromocaoItem.setLayoutManager(new LinearLayoutManager(getContext()));

        View lyPromocaoPromocoes = promocoes.findViewById(R.id.CatalogoCategoriaPromocoes_lyPromocoes);
        // Tapping the promotion header leaves the promotion list through onClick and
        // voltarPromocao.
        lyPromocaoPromocoes.setOnClickListener(this);

        // Both secondary panels start hidden so the main panel is the one seen until setCategoria
        // swaps them.
        subGrupo.setVisibility(View.GONE);
        promocoes.setVisibility(View.GONE);
    }

    /**
     * Stores the category and shows the main panel while hiding the promotion panel, because the
     * target list is the highlights list inside the main panel.
     */
    public void setPromocao(boolean saveBackStack, String promocao)
    {
        mControle.mCategoria = promocao;
        setCategoria(ProdutoConsultaDB.CatalogoDestaque.PROMOCOES, R.id.CatalogoCategoriaPrincipal_rvDestaques, saveBackStack);
    }

    /**
     * Opens the promotion list. The promotions cursor is queried only when none is held, so
     * returning to this panel reuses it until voltarPromocao closes it.
     */
    public void setPromocaoItem(boolean saveBackStack, String promocao)
    {
        if (mControle.mCursorPromocoes == null)
        {
            try
            {
                loadPromocao();
            }
            catch (Exception ex)
            {
                // Wrapped unchecked because this method declares no exceptions; callers such as
                // onActivityCreated catch it as a plain Exception.
                throw new RuntimeException(ex);
            }
        }

        setCategoria(ProdutoConsultaDB.CatalogoDestaque.PROMOCOES, R.id.CatalogoCategoriaPromocoes_rvPromocoes, saveBackStack);

        TextView tvPromocao = (TextView)getView().findViewById(R.id.CatalogoCategoriaPromocoes_tvPromocao);
        // The header shows the passed text in title case; with null or empty text the header
        // depends on FuncoesUteis.toTitleCase.
        tvPromocao.setText(FuncoesUteis.toTitleCase(promocao));
    }

    public void setGrupo(boolean saveBackStack)
    {
        setCategoria(null, R.id.CatalogoCategoriaPrincipal_rvGrupos, saveBackStack);
    }

    /**
     * Convenience entry used by group clicks; it always records the change with saveBackStack
     * true, so the panel switch goes through the slide helpers.
     */
    public void setSubGrupo(int grupo, String categoria) throws Exception
    {
        setSubGrupo(grupo, categoria, true);
    }

    public void setSubGrupo(int grupo, String subGrupo, boolean saveBackStack) throws Exception
    {
        // The category text is saved before loading so the restored state in onActivityCreated can
        // return to this subgroup list.
        mControle.mCategoria = subGrupo;

        // The subgroup cursor is loaded only when absent; a different group's cursor is therefore
        // reused unless voltarSubGrupo has closed and cleared it first.
        if (mControle.mCursorSubGrupo == null)
            loadSubGrupo(grupo);

        TextView tvGrupo = (TextView)getView().findViewById(R.id.CatalogoCategoriaSubGrupo_tvGrupo);
        tvGrupo.setText(FuncoesUteis.toTitleCase(subGrupo));

        setCategoria(null, R.id.CatalogoCategoriaSubGrupo_rvItens, saveBackStack);
    }

    /**
     * Refreshes the list with id idAlvo and makes its panel the visible one. The PROMOCOES type
     * toggles between the promotion and main panels; any other type toggles between the subgroup
     * and main panels. With saveBackStack the switch runs through the FuncoesUteis slide helpers,
     * otherwise visibility is set at once.
     */
    private void setCategoria(ProdutoConsultaDB.CatalogoDestaque tipo, int idAlvo, boolean saveBackStack)
    {
        // Returns without effect when the view is gone, for example if called after the view was
        // destroyed.
        if (getView() == null)
            return;

        RecyclerView rvAlvo = (RecyclerView)getView().findViewById(idAlvo);
        // The adapter reads its cursor from mControle each time it binds, so this notify is what
        // makes a newly loaded or cleared cursor appear.
        RecyclerView.Adapter adapter = rvAlvo.getAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();

        if (tipo != null)
        {
            switch (tipo)
            {
                case PROMOCOES:
                    if (saveBackStack)
                    {
                        // Targeting the promotion list shows the promotion panel; targeting any
                        // other list, such as the highlights, brings the main panel back.
                        if (idAlvo == R.id.CatalogoCategoriaPromocoes_rvPromocoes)
                            FuncoesUteis.slideViewFromRightToLeft(getView().findViewById(R.id.CatalogoCategoriaPromocoes_lyMain), getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain));
                        else
                            FuncoesUteis.slideViewFromLeftToRight(getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain), getView().findViewById(R.id.CatalogoCategoriaPromocoes_lyMain));
                    }
                    else
                    {
                        if (idAlvo == R.id.CatalogoCategoriaPromocoes_rvPromocoes)
                        {
                            getView().findViewById(R.id.CatalogoCategoriaPromocoes_lyMain).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain).setVisibility(View.GONE);
                        }
                        else
                        {
                            getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain).setVisibility(View.VISIBLE);
                            getView().findViewById(R.id.CatalogoCategoriaPromocoes_lyMain).setVisibility(View.GONE);
                        }
                    }
                    // Returning here leaves mControle.mTipo untouched, unlike the subgroup path
                    // below, which clears it.
                    return;
            }
        }

        // Clearing the type means a later onActivityCreated will not reopen the promotion panel.
        mControle.mTipo = null;
        if (saveBackStack)
        {
            // Same pairing as the promotion case, using the subgroup panel instead: its own list
            // shows that panel, and any other target shows the main panel.
            if (idAlvo == R.id.CatalogoCategoriaSubGrupo_rvItens)
                FuncoesUteis.slideViewFromRightToLeft(getView().findViewById(R.id.CatalogoCategoriaSubGrupo_lyMain), getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain));
            else
                FuncoesUteis.slideViewFromLeftToRight(getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain), getView().findViewById(R.id.CatalogoCategoriaSubGrupo_lyMain));
        }
        else
        {
            if (idAlvo == R.id.CatalogoCategoriaSubGrupo_rvItens)
            {
                getView().findViewById(R.id.CatalogoCategoriaSubGrupo_lyMain).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain).setVisibility(View.GONE);
            }
            else
            {
                getView().findViewById(R.id.CatalogoCategoriaPrincipal_lyMain).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.CatalogoCategoriaSubGrupo_lyMain).setVisibility(View.GONE);
            }
        }
    }

    //***********************
    //DADOS
    //***********************
    private void loadSubGrupo(int grupo) throws Exception
    {
        // Restricts the query to the given group and, through setExisteProduto(true), to subgroups
        // that have products; the resulting cursor is owned by mControle until voltarSubGrupo
        // closes it.
        ProdutoSubGrupoConsultaDB subGrupoC = new ProdutoSubGrupoConsultaDB();
        subGrupoC.setGrupo(grupo);
        subGrupoC.setExisteProduto(true);
        mControle.mCursorSubGrupo = subGrupoC.Consulta();
    }

    private void loadPromocao() throws Exception
    {
        PedidoPromocaoConsultaDB promocaoC = new PedidoPromocaoConsultaDB();
        // Promotions are filtered by the company set in the global Parametros singleton.
        promocaoC.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
        mControle.mCursorPromocoes = promocaoC.Consulta();
    }

    //***********************
    //EVENTOS
    //***********************
    public void voltarSubGrupo(boolean saveBackStack)
    {
        mControle.mCategoria = null;
        if (mControle.mCursorSubGrupo != null)
            mControle.mCursorSubGrupo.close();
        mControle.mCursorSubGrupo = null;
        setGrupo(saveBackStack);
    }

    /**
     * Leaves the promotion list. Trace: mCategoria becomes null, the cursor is closed and cleared,
     * mTipo becomes LANCAMENTOS, then setPromocao sets mCategoria to "" and takes the PROMOCOES
     * branch, which returns before clearing mTipo. The end state is mTipo LANCAMENTOS with
     * mCategoria "".
     */
    public void voltarPromocao(boolean saveBackStack)
    {
        mControle.mCategoria = null;
        if (mControle.mCursorPromocoes != null)
            mControle.mCursorPromocoes.close();
        mControle.mCursorPromocoes = null;
        mControle.mTipo = ProdutoConsultaDB.CatalogoDestaque.LANCAMENTOS;
        setPromocao(saveBackStack, "");
    }

    /**
     * Selection is handed to the activity; this fragment does not change panels for a subgroup
     * click.
     */
    private void selectSubGrupo(int subGrupo)
    {
        ((CatalogoCategoriaFrag.Listener)getActivity()).onSelectSubGrupo(subGrupo);
    }

    public void selectPromocao(Integer promocao)
    {
        ((CatalogoCategoriaFrag.Listener)getActivity()).onSelectPromocao(promocao);
    }

    /**
     * Only the two header views registered in iniciaComponentes reach this handler; each one goes
     * back with the animated switch.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.CatalogoCategoriaSubGrupo_lyGrupo)
            voltarSubGrupo(true);
        else if (id == R.id.CatalogoCategoriaPromocoes_lyPromocoes)
            voltarPromocao(true);
    }

    /**
     * Placeholder for rows without a photo, drawn at half opacity; a loaded bitmap restores full
     * opacity.
     */
    private void setIconeSemFoto(ImageView imgFoto)
    {
        imgFoto.setImageResource(R.drawable.ic_produto_sem_foto);
        imgFoto.setAlpha(0.5F);
    }

    /**
     * Shows a promotion image, using the activity's memory cache when possible and otherwise
     * decoding in the background. With a null path the key is empty and the placeholder is used.
     * Otherwise the key is the path plus "_PROMOCAO_" plus pURL, and Java string concatenation
     * turns a null pURL into "null": "/x/a.jpg" gives "/x/a.jpg_PROMOCAO_null".
     */
    private void setImagem(final PromocaoAdapter.ViewHolder viewItem, final int pPosition, final String pFoto, final String pURL, final int pWidth, final int pHeight) {

        final String foto;

        if (pFoto == null)
            foto = "";
        else
            foto = pFoto + "_PROMOCAO_" + pURL;

        Bitmap bitmap = ((CatalogoCategoriaFrag.Listener) getActivity()).onGetBitmapFromMemoryCache(foto);

        // The cache lookup above runs even for an empty key, but an empty key always ends in the
        // placeholder and its result is ignored.
        if (foto.trim().equals("")) {
            setIconeSemFoto(viewItem.mImageView);
        } else if (bitmap != null) {
            viewItem.mImageView.setImageBitmap(bitmap);
            viewItem.mImageView.setAlpha(1.0F);
        } else {
            AsyncTask<PromocaoAdapter.ViewHolder, Void, Bitmap> task = new AsyncTask<PromocaoAdapter.ViewHolder, Void, Bitmap>() {
                private PromocaoAdapter.ViewHolder v;

                @Override
                protected Bitmap doInBackground(PromocaoAdapter.ViewHolder... params) {
                    v = params[0];

                    // Zero for both sizes decodes the file at full size; any other size goes
                    // through FuncoesUteis.getImagemRedimensionada. Both callers in this class
                    // pass 0, 0.
                    if (pWidth == 0 && pHeight == 0) {
                        // The decoded bitmap is put into the cache from the background thread
                        // before it is returned, so later binds of the same key skip decoding.
                        Bitmap bitmap = BitmapFactory.decodeFile(pFoto);
                        ((CatalogoCategoriaFrag.Listener) getActivity()).onAddBitmapToMemoryCache(foto, bitmap);
                        return bitmap;
                    } else {
                        Bitmap bitmap = FuncoesUteis.getImagemRedimensionada(pFoto, pWidth, pHeight);
                        ((CatalogoCategoriaFrag.Listener) getActivity()).onAddBitmapToMemoryCache(foto, bitmap);
                        return bitmap;
                    }
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);

                    // The holder may have been recycled for another row while decoding ran; the
                    // bitmap is applied, with a fade-in, only when it still shows pPosition.
                    if (v.mPosition == pPosition) {
                        v.mImageView.setAlpha(1.0F);
                        v.mImageView.setImageBitmap(bitmap);
                        v.mImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                    }

                }
            };

            task.execute(viewItem);
        }
    }

    //***********************
    //ADAPTER
    //***********************
    private abstract class CategoriaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public abstract Cursor onGetCursor();

        public abstract void onItemClick(int id, String descricao);

        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mLinearLayout;

            public ViewHolder (LinearLayout linearLayout)
            {
                super(linearLayout);
                this.mLinearLayout = linearLayout;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogo_lista_categoria, parent, false);
            ViewHolder viewHolder = new ViewHolder(linearLayout);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            Cursor c = onGetCursor();

            // A null cursor gives zero rows through getItemCount, so this guard covers binds that
            // race with a cursor being cleared.
            if (c == null)
                return;

            c.moveToPosition(position);

            // The id and description are read at bind time and captured by the click listener, so
            // the click does not depend on where the shared cursor points later.
            final int id = c.getInt(c.getColumnIndex("_id"));
            final String descricao = c.getString(c.getColumnIndex("descricao"));

            ViewHolder viewItem = (ViewHolder)holder;

            TextView tvDescricao = (TextView)viewItem.mLinearLayout.findViewById(R.id.CatalogoListaCategoria_tvDescricao);
            tvDescricao.setText(FuncoesUteis.toTitleCase(descricao));

            viewItem.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(id, descricao);
                }
            });
        }

        @Override
        public int getItemCount()
        {
            return (onGetCursor() == null) ? 0 : onGetCursor().getCount();
        }
    }

    /**
     * Clicking a group opens its subgroup list; an error while loading the subgroups is shown as a
     * message and the panel stays as it was.
     */
    public class GrupoAdapter extends CategoriaAdapter
    {
        @Override
        public Cursor onGetCursor() {
            return mControle.mCursorCategorias;
        }

        @Override
        public void onItemClick(int id, String descricao) {
            try
            {
                setSubGrupo(id, descricao);
            }
            catch (Exception ex)
            {
                MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
            }
        }
    }

    /**
     * Clicking a subgroup is forwarded to the activity by its id.
     */
    public class SubGrupoAdapter extends CategoriaAdapter
    {
        @Override
        public Cursor onGetCursor() {
            return mControle.mCursorSubGrupo;
        }

        @Override
        public void onItemClick(int id, String descricao) {
            selectSubGrupo(id);
        }
    }

    /**
     * Lists every promotion row of the promotions cursor plus one extra final row, an "other
     * promotions" entry whose click passes null to the activity. Example: 3 promotions give 4
     * rows, and position 3 is the extra row.
     */
    public class PromocaoAdapter extends RecyclerView.Adapter<PromocaoAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mLinearLayout;
            public ImageView mImageView;
            public int mPosition;

            public ViewHolder (LinearLayout linearLayout)
            {
                super(linearLayout);
                this.mLinearLayout = linearLayout;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogo_lista_promocao, parent, false);
            ViewHolder viewHolder = new ViewHolder(linearLayout);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position)
        {
            final Cursor c = mControle.mCursorPromocoes;
            LinearLayout linearLayout = holder.mLinearLayout;

            // Rows before the last come from the cursor; only the last position, equal to the
            // cursor count, takes the else branch.
            if (getItemCount() != position + 1) {

                c.moveToPosition(position);

                // Start and end dates are stored as SQLite date strings and formatted for display
                // before filling the two placeholders of promocao_valida.
                String date1 = Formatadores.getInstance().formataDataSqliteStringToDate(c.getString(c.getColumnIndex("data_inicial")));
                String date2 = Formatadores.getInstance().formataDataSqliteStringToDate(c.getString(c.getColumnIndex("data_final")));

                final String foto = c.getString(c.getColumnIndex("foto"));

                AutofitTextView tvDescricao = (AutofitTextView) linearLayout.findViewById(R.id.CatalogoListaPromocao_tvDescricao);
                tvDescricao.setText(c.getString(c.getColumnIndex("descricao")));

                AutofitTextView textView = (AutofitTextView) linearLayout.findViewById(R.id.CatalogoListaPromocao_tvValidade);
                textView.setText(String.format(getResources().getString(R.string.promocao_valida), date1, date2));

                View view = linearLayout.findViewById(R.id.CatalogoListaPromocao_cvLayout);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cursor is shared by every row and moved by each bind, so it is
                        // repositioned before reading the id on click.
                        c.moveToPosition(position);
                        onItemClick(c.getInt(c.getColumnIndex("_id")));
                    }
                });

                holder.mImageView = (ImageView) linearLayout.findViewById(R.id.CatalogoListaPromocao_imgFoto);
                // Clearing the image first stops a recycled holder from briefly showing the
                // previous row's picture while the new one loads.
                holder.mImageView.setImageBitmap(null);
                // The async image load only applies if the holder still shows this position
                holder.mPosition = position;
                setImagem(holder, position, foto, null, 0, 0);
            } else {

                if (c != null)
                    c.moveToPosition(position + 1);

                AutofitTextView tvDescricao = (AutofitTextView) linearLayout.findViewById(R.id.CatalogoListaPromocao_tvDescricao);
                tvDescricao.setText(R.string.outras_promocoes);

                AutofitTextView textView = (AutofitTextView) linearLayout.findViewById(R.id.CatalogoListaPromocao_tvValidade);
                textView.setText("");

                View view = linearLayout.findViewById(R.id.CatalogoListaPromocao_cvLayout);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (c != null)
                            c.moveToPosition(position + 1);

                        // A null promotion tells the activity that the extra "other promotions"
                        // row was chosen, not a specific promotion.
                        onItemClick(null);
                    }
                });

                holder.mImageView = (ImageView) linearLayout.findViewById(R.id.CatalogoListaPromocao_imgFoto);
                holder.mImageView.setImageBitmap(null);
                // A null photo path always results in the placeholder icon, so this row never
                // starts a background load.
                setImagem(holder, position + 1, null, null, 0, 0);

            }
        }

        @Override
        public int getItemCount()
        {
            // The count is one more than the cursor rows, and 1 when no cursor is held, so the
            // extra row is always present.
            return (mControle.mCursorPromocoes != null) ? mControle.mCursorPromocoes.getCount() + 1 : 1;
        }

        private void onItemClick(Integer promocao)
        {
            selectPromocao(promocao);
        }
    }

    /**
     * One row per CatalogoDestaque constant in declaration order, each with that constant's
     * description and list icon; a click hands the constant to the activity.
     */
    public class DestaqueAdapter extends RecyclerView.Adapter<DestaqueAdapter.ViewHolder>
    {
        public class ViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout mLinearLayout;

            public ViewHolder (LinearLayout linearLayout)
            {
                super(linearLayout);
                this.mLinearLayout = linearLayout;
            }
        }

        @Override
        public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
        {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.catalogo_lista_destaque, parent, false);
            ViewHolder viewHolder = new ViewHolder(linearLayout);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position)
        {
            // Position maps straight to the enum ordinal, so reordering the enum's constants
            // reorders these rows.
            final ProdutoConsultaDB.CatalogoDestaque destaque = ProdutoConsultaDB.CatalogoDestaque.values()[position];
            LinearLayout linearLayout = viewHolder.mLinearLayout;

            TextView tvDescricao = (TextView)linearLayout.findViewById(R.id.CatalogoListaDestaque_tvDescricao);
            tvDescricao.setText(destaque.getDescricao());

            ImageView imgFoto = (ImageView)linearLayout.findViewById(R.id.CatalogoListaDestaque_ivIcone);
            imgFoto.setImageResource(destaque.getListIconId());

            viewHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(destaque);
                }
            });
        }

        /**
         * This goes through CatalogoProdutoFrag.Listener rather than this fragment's own Listener,
         * so the host must implement that interface as well.
         */
        private void onItemClick(ProdutoConsultaDB.CatalogoDestaque destaque)
        {
            ((CatalogoProdutoFrag.Listener)getActivity()).onSetDestaque(destaque);
        }

        @Override
        public int getItemCount()
        {
            // Row count equals the number of enum constants, which keeps every position inside
            // values() in onBindViewHolder.
            return ProdutoConsultaDB.CatalogoDestaque.values().length;
        }
    }
}
