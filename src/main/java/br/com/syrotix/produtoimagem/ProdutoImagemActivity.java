/*
 * Screen for picking one product and managing its photos. A code that is typed, scanned or chosen
 * from a lookup loads the product into a retained Controle. Its ProdutoImagemCamera holds the
 * Produto that the labels show through one-way bindings, and that Produto's images fill a
 * horizontal RecyclerView. The floating button opens the camera for the loaded product. After a
 * capture succeeds, a new instance of this screen is started and pending images are sent by a
 * replication task whose callbacks reload the product and refresh the list. The erroAoEnviar flag,
 * shared by those callbacks and the adapter, stops rows from being bound after a failed send.
 */
package br.com.syrotix.produtoimagem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;
import br.com.syrotix.produtoimagem.camerafactory.CameraActivity;
import br.com.syrotix.replicador.controle.ControleReplicacaoProdutoCameraImagem;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.view.NavigationDrawerView;
import br.com.syrotix.view.ProdutoMaisInfoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import futura.android.application.br.ExceptionRes;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.produto.ProdutoDB;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.util.ArrayList;

public class ProdutoImagemActivity
        extends NavigationDrawerView
        implements View.OnClickListener, ProdutoBarcodeCaptureActivity.OnCaptureListener, DinamicaConsultaView.DinamicaConsultaResult {
    /**
     * Key for storing Controle in onSaveObjects and popping it in onCreate. Both calls must use
     * the same key.
     */
    private static final String PRODUTO_IMAGEM_CONTROLE = "produto_imagem_controle";
    /**
     * Holds the state whose Produto feeds the bindings and the adapter. It is carried across
     * recreation rather than rebuilt, so a loaded product survives a restart of the screen.
     */
    private Controle mControle;
    private RecyclerView mRecyclerView;
    /**
     * Set to true by any failed replication callback and reset to false just before each new send.
     * While it is true, bindViewHolderProduto leaves rows unbound.
     */
    private boolean erroAoEnviar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On restore the Controle is reused, but its mActivity still points to the old instance.
        // It is repointed here so the grade dialog opens on the live screen.
        if (hasSavedInstance()) {
            mControle = (Controle) popObject(PRODUTO_IMAGEM_CONTROLE);
            mControle.mActivity = this;
        } else {
            mControle = new Controle(this);
        }

        // initComponents binds labels to mControle.getProduto(), so mControle must be assigned
        // before it runs.
        initComponents();
        dataBinding();
    }

    private void dataBinding() {
        // The adapter keeps no data of its own and reads every row from mControle at bind time.
        mRecyclerView = (RecyclerView) findViewById(R.id.ProdutoImagemCamera_rvImage);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        ProdutoImageAdapter produtoImageAdapter = new ProdutoImageAdapter();
        mRecyclerView.setAdapter(produtoImageAdapter);
    }


    @Override
    public int getLayoutId() {
        return R.layout.produto_imagem_activity;
    }


    private void initComponents() {
        // On a collector device the code field takes plain text instead of the input type set in
        // the layout.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
            ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);

        // Two-way binding of the code field to this activity's "ProdutoCodigoBarra" property,
        // which resolves to the getProdutoCodigoBarra/setProdutoCodigoBarra pair below. Editing
        // the field therefore triggers a product load.
        UiBinder.bind(
                new EditTextTextPropertyString((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra),
                        Property.OnBlinding.FOCUS, true),
                this,
                "ProdutoCodigoBarra",
                BindingMode.TWO_WAY);


        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
            ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);

        // The hint names the kind of code the search expects. The same parameter picks the lookup
        // in onClick, and a value not listed keeps the layout's hint.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.Ref);
                break;
            case ID:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setHint(R.string.ReferenciaCodigoBarras);
                break;
        }

        ((EditText) findViewById(R.id.ProdutoImagemCamera_edCodigoBarra)).setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Each one-way binding targets the Produto object returned at this moment. reload passes
        // that same object to LoadProduto, so the labels follow a reloaded product.
        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_Descricao,
                "Text",
                mControle.getProduto(),
                "Descricao",
                BindingMode.ONE_WAY);

        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_Id,
                "Text",
                mControle.getProduto(),
                "IdStr",
                BindingMode.ONE_WAY);

        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_CodigosBarras,
                "Text",
                mControle.getProduto(),
                "FirstProdutoCodigoBarras",
                BindingMode.ONE_WAY);

        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_CorDescricao,
                "Text",
                mControle.getProduto(),
                "ProdutoCorDescricao",
                BindingMode.ONE_WAY);

        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_Especificacao,
                "Text",
                mControle.getProduto(),
                "ProdutoEspecificacaoDescricao",
                BindingMode.ONE_WAY);

        UiBinder.bind(this,
                R.id.ProdutoImagemCamera_Tamanho,
                "Text",
                mControle.getProduto(),
                "ProdutoTamanhoDescricao",
                BindingMode.ONE_WAY);

        // All three buttons are routed to onClick, which switches on the view id.
        findViewById(R.id.ProdutoImagemCamera_imgBtnScanner).setOnClickListener(this);
        findViewById(R.id.ProdutoImagemCamera_btnConsulta).setOnClickListener(this);
        findViewById(R.id.ProdutoImagemCamera_fabNovo).setOnClickListener(this);
    }


    /**
     * Reached through the binding and through lookup results. An empty code returns with no
     * change. A null code makes equals throw, and that error is caught below and shown as a
     * message. After a load the list is refreshed, because the new product brings its own images.
     */
    public void setProdutoCodigoBarra(String produtoCodigoBarra) {
        try {

            if (produtoCodigoBarra.equals("")) {
                return;
            }

            mControle.getProdutoImagemCamera().setCarregarProdutoByType(produtoCodigoBarra);
            notifyDataSetChanged();

        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e),
                    MensagemView.MensageTipo.ERRO);
        }
    }


    /**
     * initComponents runs before dataBinding, so a value pushed by a binding can arrive before the
     * list or its adapter exists. These guards cover that case.
     */
    private void notifyDataSetChanged() {
        if (mRecyclerView == null) {
            return;
        }

        if (mRecyclerView.getAdapter() == null) {
            return;
        }

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Getter side of the two-way binding; it returns the code held by ProdutoImagemCamera.
     */
    public String getProdutoCodigoBarra() {
        return mControle.getProdutoImagemCamera().getProdutoCodigoBarra();
    }


    @Override
    protected void onSaveObjects() {
        // Stores the Controle that onCreate pops when the screen is recreated.
        putObject(PRODUTO_IMAGEM_CONTROLE, mControle);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ProdutoImagemCamera_imgBtnScanner:
                // The scanner reports the read code back through onCapture.
                if (this instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener)
                    ProdutoBarcodeCaptureActivity.execute(this, this);
                break;

            case R.id.ProdutoImagemCamera_btnConsulta:
                // The lookup depends on the code type, and the combined types use the lookup of
                // their first code. CODIGO_BARRA_REFERENCIA opens the barcode lookup and
                // REFERENCIA_CODIGO_BARRA the reference lookup. The result returns to OnResult
                // with this button's id.
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        ConsultaView.Produto(view, this, this);
                        break;

                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(view, this, this);
                        break;

                    case ID:
                        ConsultaView.ProdutoId(view, this, this);
                        break;

                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(view, this, this);
                        break;

                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(view, this, this);
                        break;
                }
                break;

            case R.id.ProdutoImagemCamera_fabNovo:
                // An id of 0 means no product is loaded, so the user is warned and the camera is
                // not opened.
                if (mControle.getProduto().getId() == 0) {
                    MensagemView.show(ProdutoImagemActivity.this, R.string.necessario_selecionar_produto,
                            MensagemView.MensageTipo.AVISO);

                    return;
                }
                // On success a fresh instance of this screen is started, and this instance then
                // sends the pending images of its current product.
                CameraActivity.execute(this, mControle.getProduto().getId(), new CameraActivity.Listener() {
                    @Override
                    public void onSuccess() {
                        final Intent intent = new Intent(ProdutoImagemActivity.this, ProdutoImagemActivity.class);
                        startActivity(intent);
                        enviarImagensPendentes();
                    }
                });
                break;

        }
    }


    /**
     * setProdutoCodigoBarra loads the product and refreshes the list, skipping an empty code. The
     * code is also passed to setCarregarProdutoByType directly, so it reaches the loader even when
     * empty. The outer catch covers only that second call.
     */
    @Override
    public void onCapture(String code) {
        try {
            setProdutoCodigoBarra(code);
            mControle.getProdutoImagemCamera().setCarregarProdutoByType(code);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }


    /**
     * Sends every pending image of the loaded product, and does nothing when no product is loaded
     * (id 0).
     */
    private void enviarImagensPendentes() {
        try {
            if (mControle.getProduto().getId() == 0) {
                return;
            }

            ControleReplicacaoProdutoCameraImagem controleReplicacaoProdutoCameraImagem = new ControleReplicacaoProdutoCameraImagem();
            controleReplicacaoProdutoCameraImagem.setProdutoId(mControle.getProduto().getId());
            // Both outcomes reload the product so the pending markers match the stored state. On
            // error the flag is set before reload, so rows are not rebound until the next send.
            controleReplicacaoProdutoCameraImagem.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    reload();
                }

                @Override
                public void OnErro(String message) {
                    erroAoEnviar = true;
                    reload();
                    MensagemView.show(ProdutoImagemActivity.this, message, MensagemView.MensageTipo.ERRO);
                }
            });


            // Cleared before execute so an earlier failure does not keep rows unbound during this
            // send.
            erroAoEnviar = false;

            controleReplicacaoProdutoCameraImagem.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Sends a single image chosen by imagemId, with the same callbacks as enviarImagensPendentes.
     * The adapter calls it for rows whose id is 0 or less.
     */
    private void enviarImagemPendente(final int imagemId) {
        try {
            ControleReplicacaoProdutoCameraImagem mControleReplicacaoProdutoCameraImagem = new ControleReplicacaoProdutoCameraImagem();
            mControleReplicacaoProdutoCameraImagem.setProdutoId(mControle.getProduto().getId());
            mControleReplicacaoProdutoCameraImagem.setImagemId(imagemId);
            mControleReplicacaoProdutoCameraImagem.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    reload();
                }

                @Override
                public void OnErro(String message) {
                    erroAoEnviar = true;
                    reload();
                    MensagemView.show(ProdutoImagemActivity.this, message, MensagemView.MensageTipo.ERRO);
                }
            });
            erroAoEnviar = false;
            mControleReplicacaoProdutoCameraImagem.execute(this);
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Reads the product again by its id into the same Produto object, so the bindings and the
     * adapter see the fresh image list. The list is then refreshed.
     */
    private void reload() {
        try {
            ProdutoDB.getInstance().LoadProduto(mControle.getProdutoImagemCamera().getProduto().getId(), mControle.getProdutoImagemCamera().getProduto());
            notifyDataSetChanged();
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void OnResult(Object result, Integer viewId) {
        try {
            // Only lookups started by the consulta button are handled. Their result is a code
            // string that goes through setProdutoCodigoBarra like typed input.
            switch (viewId) {
                case R.id.ProdutoImagemCamera_btnConsulta:
                    setProdutoCodigoBarra((String) result);
                    break;
            }
        } catch (Exception e) {
            MensagemView.show(this, e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Rows come straight from the current Produto. A change in count or content shows only after
     * notifyDataSetChanged.
     */
    public class ProdutoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.produto_imagem_camera_item, parent, false);
            return new ProdutoImagemViewHolder((ViewGroup) view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolderProduto((ProdutoImagemViewHolder) holder, position);
        }

        private void bindViewHolderProduto(ProdutoImagemViewHolder holder, final int position) {
            // After a failed send the row is left as it was, so a recycled holder keeps its
            // previous image and click listener.
            if (erroAoEnviar) {
                return;
            }

            final int idProduto = mControle.getProduto().getId();
            final int idImagem = mControle.getProduto().getProdutoImagem(position).getId();
            // A positive id marks a stored image and anything else a pending one. For example, id
            // 15 hides the pending icon (GONE), while id 0 shows it (VISIBLE).
            final int visibility = idImagem > 0 ? View.GONE : View.VISIBLE;

            // The image view is looked up on every bind. It is cleared first so a recycled row
            // does not show the previous picture while Glide loads.
            holder.mImageView = (ImageView) holder.mRootView.findViewById(R.id.ProdutoImagemItemCamera_ivImagem);
            holder.mImageView.setImageBitmap(null);

            setImagem(holder, position);

            holder.mRootView.findViewById(R.id.ProdutoImagemItemCamera_ivEnvioPendente)
                    .setVisibility(visibility);

            // Tapping a stored image opens its details, while tapping a pending one retries
            // sending just that image.
            holder.mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (idImagem > 0) {
                        showProdutoMaisInfo(idProduto, idImagem);
                    } else {
                        enviarImagemPendente(idImagem);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // A null image list yields zero rows instead of failing on the count.
            if (mControle.getProduto().getProdutoImagens() == null) {
                return 0;
            }

            return mControle.getProduto().getProdutoImagensCount();
        }


        public class ProdutoImagemViewHolder extends RecyclerView.ViewHolder {
            public ViewGroup mRootView;
            public ImageView mImageView;

            public ProdutoImagemViewHolder(ViewGroup view) {
                super(view);
                this.mRootView = view;
            }
        }

    }


    private void setImagem(final ProdutoImageAdapter.ProdutoImagemViewHolder holder, int position) {
        // Alpha is reset to fully opaque on every bind, so the row is always shown at full
        // opacity.
        holder.mImageView.setAlpha(1.0f);

        // Glide loads the low-resolution photo and shows the no-photo drawable both while loading
        // and on failure.
        Glide.with(this)
                .load(mControle.getProduto().getProdutoImagem(position).getFotoLow())
                .placeholder(R.drawable.ic_produto_sem_foto)
                .error(R.drawable.ic_produto_sem_foto)
                .into(holder.mImageView);
    }


    /**
     * Opens the details screen and passes the product and image ids as intent extras.
     */
    private void showProdutoMaisInfo(int produtoId, int imagemId) {
        final Intent intent = new Intent(this, ProdutoMaisInfoView.class);
        intent.putExtra("produto_id", produtoId);
        intent.putExtra("produto_imagem_id", imagemId);

        startActivity(intent);
    }

    /**
     * Static, so it holds no hidden reference to the activity. mActivity is not final because
     * onCreate repoints it on restore.
     */
    private static class Controle {
        private Activity mActivity;
        private final ProdutoImagemCamera mProdutoImagemCamera;

        public Controle(Activity activity) {
            this.mActivity = activity;
            mProdutoImagemCamera = new ProdutoImagemCamera();
            // Lets ProdutoImagemCamera ask the user to choose from a product grade for a search
            // string. The dialog is limited to one product and the default price table, and its
            // return value is passed back.
            mProdutoImagemCamera.setProdutoGradeDialogListener(new IProdutoGradeListener() {
                @Override
                public boolean showDialogProdutoGrade(String pesquisa) {
                    return ProdutoGradeDialog.show(mActivity, ProdutoGradeDialog.ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO,
                            pesquisa, Parametros.getInstace().getTabelaPrecoPadraoInteger(), new IProdutoGradeResult() {
                                @Override
                                public void addVenda(ArrayList<ProdutoGradeItemParcelable> items) {
                                    try {
                                        // Only the first selected item is used. An empty list
                                        // throws, and the error is caught and shown. An inactive
                                        // product is set before the status check, so the error
                                        // appears but the product stays loaded.
                                        mProdutoImagemCamera.setProdutoInteger(items.get(0).getId());

                                        if (mProdutoImagemCamera.getProduto().getStatus() == ProdutoLoockup.ProdutoStatus.INATIVO) {
                                            throw new ExceptionRes(R.string.produto_inativo);
                                        }
                                    } catch (Exception e) {
                                        MensagemView.show(mActivity, e.getMessage(), MensagemView.MensageTipo.ERRO);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
            });
        }

        public Produto getProduto() {
            return mProdutoImagemCamera.getProduto();
        }


        public ProdutoImagemCamera getProdutoImagemCamera() {
            return mProdutoImagemCamera;
        }
    }

}
