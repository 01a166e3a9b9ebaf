/*
 * Shows a dialog that cannot be cancelled by back press, listing the grade rows of one product
 * reference for one price table. The user picks quantities per row, and the chosen rows go back
 * through IProdutoGradeResult. show() builds the instance, and carregaGrade() loads the grade from
 * ProdutoGradeDB, creates one list entry per row and shows the dialog. Showing may start
 * loadEstoque(), which queries stock for each row in turn through a TaskQueue and then refreshes
 * the list. The inner adapter binds each row to the list entry at the same index, and its
 * addQuantidade and setQuantidade apply the stock rule from Parametros before changing a quantity.
 * A static instance keeps a second show() for the same activity from opening another dialog while
 * one is showing.
 */
package br.com.syrotix.produtograde;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.R;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;

import futura.android.application.br.ExceptionRes;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.utils.GenericUtils;
import genericFutura.utils.TaskQueue;
import genericFutura.view.BaseActivity;

import java.util.ArrayList;

public class ProdutoGradeDialog
{
    /**
     * Only APENAS_UM_PRODUTO changes behaviour in this class: it uses the single-product layouts
     * and returns a row on tap. DIGITACAO_ITENS and BARCODE both get the quantity editor with Ok,
     * Cancel and stock buttons.
     */
    public enum ProdutoGradePesquisaTipo
    {
        DIGITACAO_ITENS,    //0
        BARCODE,            //1
        APENAS_UM_PRODUTO   //2
    }

    /**
     * Owner of the dialog and the context for messages, the progress dialog and the stock queries.
     */
    private final Activity mActivity;
    /**
     * Product reference whose grade is loaded; show() returns before construction when it is null
     * or empty.
     */
    private final String mReferencia;
    /**
     * Price table passed to the grade load; show() returns before construction when it is null or
     * zero.
     */
    private final Integer mTabelaPreco;
    /**
     * Grade rows filled by carregaGrade(). Its row count drives the adapter and the stock loop, so
     * it must be loaded before the dialog is shown.
     */
    private ProdutoGrade mProdutoGrade;
    /**
     * Entries holding id, quantity, stock, price and barcode. Index i below the row count belongs
     * to grade row i, and any entries after those come from view holders.
     */
    private ArrayList<ProdutoGradeItemParcelable> mProdutoGradeList;
    private final Dialog mDialog;
    private final RecyclerView mRecyclerView;
    /**
     * The most recent instance built by show(), until it is dismissed. Used to find a dialog
     * already showing for the same activity.
     */
    private static ProdutoGradeDialog sIntance;
    /**
     * Receives addVenda with the chosen entries, or onCancel when Cancel is pressed.
     */
    private final IProdutoGradeResult mProdutoGradeReturnsListener;
    private ProdutoGradePesquisaTipo mProdutoGradePesquisaTipo;
    /**
     * True once loadEstoque() has passed its company check. It stops onShow from starting a second
     * load and keeps the stock label visible even when the parameter is NAO_VALIDA.
     */
    private boolean mCalculoEstoque;

    /**
     * Builds and wires the view but does not show it; carregaGrade() shows it once the grade is
     * loaded.
     */
    private ProdutoGradeDialog(final Activity pActivity, final ProdutoGradePesquisaTipo pProdutoGradePesquisaTipo, final String pReferencia, final Integer pTabelaPreco, final IProdutoGradeResult pProdutoGradeReturnsListener)
    {
        mActivity = pActivity;
        mReferencia = pReferencia;
        mProdutoGradePesquisaTipo = pProdutoGradePesquisaTipo;
        mProdutoGradeReturnsListener = pProdutoGradeReturnsListener;
        mTabelaPreco = pTabelaPreco;

        mProdutoGradeList = new ArrayList<>();

        final View lView;
        // The single-product layout has no Ok, Cancel or stock buttons, so only the other modes
        // wire them.
        if (mProdutoGradePesquisaTipo == ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO)
        {
            lView = ((LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_produto_grade_um_produto, null);
        }
        else
        {
            lView = ((LayoutInflater) pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_produto_grade, null);

            lView.findViewById(R.id.ProdutoGradeDialog_Cancel).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View pView)
                {
                    mDialog.dismiss();
                    mProdutoGradeReturnsListener.onCancel();
                }
            });

            lView.findViewById(R.id.ProdutoGradeDialog_Ok).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View pView)
                {
                    // Walks backwards so that removing an entry does not shift the indices still
                    // to be visited; e.g. quantities [2, 0, 1] leave [2, 1].
                    for (int i = mProdutoGradeList.size() - 1; i >= 0; i--)
                    {
                        if(mProdutoGradeList.get(i).getQuantidade() == 0) mProdutoGradeList.remove(i);
                    }

                    // The caller receives this same list object, already stripped of zero-quantity
                    // entries.
                    mProdutoGradeReturnsListener.addVenda(mProdutoGradeList);
                    mDialog.dismiss();
                }
            });

            // Lets the user refresh stock at any time, whatever the stock parameter says.
            lView.findViewById(R.id.ProdutoGradeDialog_Estoque).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View pView)
                {
                    // The button always reloads stock; the flag is cleared here and set again by
                    // loadEstoque only after its company check passes.
                    mCalculoEstoque = false;
                    loadEstoque();
                }
            });

        }

        mDialog = new Dialog(pActivity);
        // Back press and outside touches do not close it, so the exits are Ok, Cancel, or a row
        // tap in single-product mode.
        mDialog.setCancelable(false);

        // Both layouts must contain this RecyclerView id, since it is looked up in every mode.
        mRecyclerView = lView.findViewById(R.id.ProdutoGradeDialog_rvRegistros);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(pActivity));
        mRecyclerView.setAdapter(new ProdutoGradeItemAdapter());

        // Clears the static instance only if it still points to this dialog, so a newer one
        // created by show() is not lost.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                mDialog.dismiss();
                if (sIntance == ProdutoGradeDialog.this) sIntance = null;
            }
        });

        // The owner activity is what show() compares to detect a dialog already open for the same
        // activity.
        mDialog.setOwnerActivity(pActivity);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(lView);

        // Runs when carregaGrade() shows the dialog; stock is fetched then unless the parameter is
        // NAO_VALIDA or stock was already loaded.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface pDialogInterface)
            {
                if (Parametros.getInstace().getCalculoEstoqueVenda() != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA)
                {
                    if(!mCalculoEstoque) loadEstoque();
                }
            }
        });
    }

    /**
     * Builds a task chain: one task shows the progress dialog, then one task per grade row queries
     * that product's stock. TaskQueue runs them, and its listener hides the progress dialog and
     * rebinds the rows. A missing company raises ExceptionRes before any task is built, and the
     * catch shows its message.
     */
    private void loadEstoque()
    {
        try
        {
            // A null or zero company throws before the flag is set, so no query runs and
            // mCalculoEstoque keeps its value.
            if(Parametros.getInstace().getEmpresaInteger() == null || Parametros.getInstace().getEmpresaInteger() == 0) throw new ExceptionRes(R.string.calculo_estoque_empresa_padrao_nao_definida);

            mCalculoEstoque = true;

            // Reuses the BaseActivity's progress dialog when there is one; otherwise a new one is
            // created for this load.
            final ProgressDialog progressDialog = (mActivity instanceof BaseActivity ? ((BaseActivity) mActivity).getProgressDialog() : new ProgressDialog(mActivity));
            final ArrayList<TaskQueue.Task> lArrayList = new ArrayList<>();
            lArrayList.add(new TaskQueue.Task()
            {
                @Override
                public void onExecute() throws Exception
                {
                    // Shows the progress dialog, then passes control straight on to the first
                    // stock task.
                    progressDialog.setTitle(R.string.aguarde);
                    progressDialog.setMessage(mActivity.getString(R.string.caluando_estoque_produtos));
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    this.runNextTask();
                }
            });

            // One task per grade row. Each task queries stock for that entry's product and only
            // moves on when the query calls back, so queries run one at a time in list order.
            // finalX fixes the index for the callbacks.
            for (int i = 0; i < mProdutoGrade.getGradeItensCount(); i++)
            {
                final int finalX = i;
                lArrayList.add(new TaskQueue.Task()
                {
                    @Override
                    public void onExecute() throws Exception
                    {
                        final TaskQueue.Task lTask = this;
                        final ControleReplicacaoConsultaEstoque lControleReplicacaoConsultaEstoque = new ControleReplicacaoConsultaEstoque();
                        lControleReplicacaoConsultaEstoque.setEmpresa(Parametros.getInstace().getEmpresaInteger());
                        // The product id comes from the list entry at the same index, set in
                        // carregaGrade(), so entry and grade row stay aligned.
                        lControleReplicacaoConsultaEstoque.setProduto(mProdutoGradeList.get(finalX).getId());
                        lControleReplicacaoConsultaEstoque.setShowDialog(false);
                        lControleReplicacaoConsultaEstoque.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada()
                        {
                            @Override
                            public void OnSucesso()
                            {
                                // Stores the queried stock on the row's entry before moving to the
                                // next row.
                                mProdutoGradeList.get(finalX).setEstoque(lControleReplicacaoConsultaEstoque.getEstoque());
                                lTask.runNextTask();
                            }

                            @Override
                            public void OnErro(final String pError)
                            {
                                // A failed query shows its error and still advances, so one
                                // product's failure does not stop the rest; that entry keeps its
                                // earlier stock.
                                MensagemView.show(mActivity, pError, MensagemView.MensageTipo.ERRO);
                                lTask.runNextTask();
                            }
                        });
                        lControleReplicacaoConsultaEstoque.execute(mActivity);
                    }
                });
            }

            // Tasks run in array order: the progress task first, then rows 0 to n-1.
            TaskQueue.executeTaskQueue(new TaskQueue.Listener()
            {
                @Override
                public void onSucesso()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                    }

                    // Rebinds every row so the stock labels and their visibility pick up the new
                    // values.
                    if(mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onErro(final Exception pEx)
                {
                    if (progressDialog != null) progressDialog.dismiss();
                    MensagemView.show(mActivity, pEx.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }, lArrayList.toArray(new TaskQueue.Task[0]));
        }
        catch (Exception ex)
        {
            // Covers the company check and any failure while building or starting the queue.
            if (mActivity != null) MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Returns true when the dialog is shown, or when nothing is opened because one is already
     * showing for this activity or the reference or price table is missing. It returns false only
     * when carregaGrade() finds no grade or fails.
     */
    public static boolean show(final Activity pActivity, final ProdutoGradePesquisaTipo pProdutoGradePesquisaTipo, final String pReferencia, final Integer pTabelaPreco, final IProdutoGradeResult pProdutoGradeReturnsListener)
    {
        // All five checks must hold. With a different activity, or with a dialog that is no longer
        // showing, a new instance replaces the old one.
        if((sIntance != null) && (sIntance.mDialog != null) && (sIntance.mDialog.isShowing()) && (pActivity != null) && ((pActivity == sIntance.mDialog.getOwnerActivity())))
        {
            return true;
        }

        // E.g. an empty reference or a price table of 0 returns true with no dialog and no
        // callback.
        if(pReferencia == null || pReferencia.equals("") || (pTabelaPreco == null) || (pTabelaPreco == 0)) return true;

        // The static field is set before carregaGrade(), which reads the reference through it.
        sIntance = new ProdutoGradeDialog(pActivity, pProdutoGradePesquisaTipo, pReferencia, pTabelaPreco, pProdutoGradeReturnsListener);
        return sIntance.carregaGrade();
    }

    private boolean carregaGrade()
    {
        mProdutoGrade = new ProdutoGrade();

        try
        {
            // LoadProdutoReferencia fills mProdutoGrade; a false result falls through to the final
            // return false without showing anything.
            if(ProdutoGradeDB.getInstance().LoadProdutoReferencia(sIntance.mReferencia, mProdutoGrade, mTabelaPreco))
            {
                // A grade with no rows returns false, and the dialog is never shown.
                if((mProdutoGrade.getGradeItensCount().equals(null) || mProdutoGrade.getGradeItensCount() == 0))
                {
                    return false;
                }
                else
                {
                    // One entry per grade row, in row order, so stock and quantities follow the row.
                    for (int i = 0; i < mProdutoGrade.getGradeItensCount(); i++)
                    {
                        final ProdutoGradeItemParcelable lItem = new ProdutoGradeItemParcelable();
                        lItem.setId(mProdutoGrade.getProdutoGradeItemByIndex(i).getProdutoInteger());
                        mProdutoGradeList.add(lItem);
                    }

                    // Showing fires onShow, which may start the stock load, so the list entries
                    // must exist before this call.
                    mDialog.show();
                    if(mRecyclerView.getAdapter() != null) mRecyclerView.getAdapter().notifyDataSetChanged();
                    return true;
                }
            }
        }
        catch (Exception ex)
        {
            // The error is shown on the activity and the method then returns false.
            MensagemView.show(sIntance.mActivity, FuncoesUteis.formatErro(R.string.erro_carregar_grade,ex), MensagemView.MensageTipo.ERRO);
        }

        return false;
    }

    public class ProdutoGradeItemAdapter extends RecyclerView.Adapter<ProdutoGradeItemAdapter.GradeItemViewHolder>
    {
        @Override
        public GradeItemViewHolder onCreateViewHolder(final ViewGroup pViewGroup, final int pViewType)
        {
            // The item layout follows the search mode, matching the dialog layout chosen in the
            // constructor.
            if (mProdutoGradePesquisaTipo == ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO)
            {
                return new GradeItemViewHolder(LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.dialog_produto_grade_item_um_produto, pViewGroup, false));
            }
            else
            {
                return new GradeItemViewHolder(LayoutInflater.from(pViewGroup.getContext()).inflate(R.layout.dialog_produto_grade_item, pViewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(final GradeItemViewHolder holder, final int position)
        {
            // Position is the grade row index; grade rows and list entries share it.
            final ProdutoGradeItem vGradeItem = mProdutoGrade.getProdutoGradeItemByIndex(position);

            // The row's entry is the list entry at the adapter position, and the holder takes it
            // as its own item. The same index is captured by every click listener below.
            final Integer index = position;
            holder.mProdutoGradeItemParcelable = mProdutoGradeList.get(index);
            mProdutoGradeList.get(index).setId(vGradeItem.getProdutoInteger());
            // The quantity stays whatever the entry already holds, since the holder's item is now
            // that same entry.
            mProdutoGradeList.get(index).setQuantidade(holder.mProdutoGradeItemParcelable.getQuantidade());
            // Price and barcode are copied from the row's product so that the entries returned to
            // the caller carry them.
            mProdutoGradeList.get(index).setPrecoVenda(vGradeItem.getProduto().getValorVenda());
            mProdutoGradeList.get(index).setCodigoBarras(vGradeItem.getProduto().getCodigoBarra());

            if (mProdutoGradePesquisaTipo == ProdutoGradePesquisaTipo.APENAS_UM_PRODUTO)
            {
                // In single-product mode a tap on the card returns the tapped row at once and
                // closes the dialog; there is no quantity editing.
                holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_cvPrincipal).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View pView)
                    {
                        final ArrayList<ProdutoGradeItemParcelable> lProdutoGradeList = new ArrayList<>();
                        for (ProdutoGradeItemParcelable lProdutoGradeItemParcelable : mProdutoGradeList)
                        {
                            // Collects the entries equal to the tapped one, so the result always
                            // holds at least that entry.
                            if (mProdutoGradeList.get(position).equals(lProdutoGradeItemParcelable))lProdutoGradeList.add(lProdutoGradeItemParcelable);
                        }
                        mProdutoGradeReturnsListener.addVenda(lProdutoGradeList);
                        mDialog.dismiss();
                    }
                });
            }
            else
            {
                // Opens ProdutoGradeQuantidadeDialog prefilled with the current quantity; the
                // typed value then goes through setQuantidade and its checks.
                holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_lyQuantidade).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View pView)
                    {
                        try
                        {
                            ProdutoGradeQuantidadeDialog.show(mActivity, mProdutoGradeList.get(index).getId(), vGradeItem.getProduto().getDescricao(), mProdutoGradeList.get(index).getQuantidade(), new ProdutoGradeQuantidadeDialog.ProdutoGradeDialogListener()
                            {
                                @Override
                                public void onSetQuantidade(final float pQuantidade)
                                {
                                    setQuantidade(holder, index, pQuantidade);
                                }
                            });
                        }
                        catch (Exception ex)
                        {
                            MensagemView.show(mActivity, ex.getMessage(), MensagemView.MensageTipo.ERRO);
                        }
                    }
                });

                // The stored quantity is displayed by passing it through setQuantidade, so the
                // same sign and stock checks run on every bind.
                setQuantidade(holder, index, mProdutoGradeList.get(index).getQuantidade());

                TextView tvEstoque = holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvEstoque);
                // Stock is hidden only when the parameter is NAO_VALIDA and no stock load in this
                // dialog has passed its company check.
                tvEstoque.setVisibility((Parametros.getInstace().getCalculoEstoqueVenda() == ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA && !mCalculoEstoque ? View.GONE : View.VISIBLE));
                String lEstoque = FuncoesUteis.formatDoisPontos(R.string.Estoque, GenericUtils.formatarQuantidade(mProdutoGradeList.get(index).getEstoque()));

                holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_btnAdd).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Adds one unit through addQuantidade, so the stock rule is applied to the
                        // new total.
                        addQuantidade(holder, index, 1f);
                    }
                });

                holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_btnRemover).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Minus acts only while the quantity is above zero, so these buttons never
                        // make it negative; e.g. 1 goes to 0, and at 0 the tap is ignored.
                        if (holder.mProdutoGradeItemParcelable.getQuantidade() > 0) addQuantidade(holder, index, -1f);
                    }
                });

                ((TextView) holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvEstoque)).setText(lEstoque);
            }

            ((TextView) holder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvDescricao)).setText(vGradeItem.getProduto().getDescricao());
        }

        /**
         * Adds a signed step to the current quantity and applies the stock rule from Parametros to
         * the new total. NAO_VALIDA and SOMENTE_CALCULA accept the total, BLOQUEIA refuses it when
         * stock is below it, and AVISA asks first. E.g. stock 3, quantity 3, step +1 gives 4:
         * BLOQUEIA warns and keeps 3, and under AVISA the first listener sets 4 while the second
         * leaves 3.
         */
        public void addQuantidade(final GradeItemViewHolder pHolder, final Integer pIndex, final Float pQuantidade)
        {
            switch (Parametros.getInstace().getCalculoEstoqueVenda())
            {
                case NAO_VALIDA:
                case SOMENTE_CALCULA:
                    // The old quantity is read from the holder's item, which after bind is the
                    // same entry being updated.
                    mProdutoGradeList.get(pIndex).setQuantidade(pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade);
                    ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                    break;
                case BLOQUEIA:
                    if (mProdutoGradeList.get(pIndex).getEstoque() < (pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade))
                    {
                        MensagemView.show(mActivity, R.string.produto_sem_estoque, MensagemView.MensageTipo.AVISO);
                    }
                    else
                    {
                        mProdutoGradeList.get(pIndex).setQuantidade(pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade);
                        ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                    }
                    break;
                case AVISA:
                    if (mProdutoGradeList.get(pIndex).getEstoque() < (pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade))
                    {
                        FuncoesUteis.Confirmacao(R.string.produto_sem_estoque, mActivity.getString(R.string.estoque_produto_x_confirmacao, GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getEstoque())), mActivity, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface pDialog, int pId)
                            {
                                mProdutoGradeList.get(pIndex).setQuantidade(pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade);
                                ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                            }
                        }, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface pDialog, int pId)
                            {
                            }
                        });
                    }
                    else
                    {
                        mProdutoGradeList.get(pIndex).setQuantidade(pHolder.mProdutoGradeItemParcelable.getQuantidade() + pQuantidade);
                        ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                    }
                    break;
            }
        }

        /**
         * Same stock rules as addQuantidade, but the value is an absolute quantity. Negative
         * values are refused with a warning; zero is accepted, and Ok later drops such entries.
         * E.g. with stock 5, a quantity of 5 passes under every rule, while 6 is refused by
         * BLOQUEIA and needs confirmation under AVISA.
         */
        public void setQuantidade(final GradeItemViewHolder pHolder, final Integer pIndex, final Float pQuantidade)
        {
            if (pQuantidade < 0)
            {
                MensagemView.show(mActivity, R.string.quantidade_maior_que_zero, MensagemView.MensageTipo.AVISO);
            }
            else
            {
                switch (Parametros.getInstace().getCalculoEstoqueVenda())
                {
                    case NAO_VALIDA:
                    case SOMENTE_CALCULA:
                        mProdutoGradeList.get(pIndex).setQuantidade(pQuantidade);
                        ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                        break;
                    case BLOQUEIA:
                        if (mProdutoGradeList.get(pIndex).getEstoque() < pQuantidade)
                        {
                            MensagemView.show(mActivity, R.string.produto_sem_estoque, MensagemView.MensageTipo.AVISO);
                        }
                        else
                        {
                            mProdutoGradeList.get(pIndex).setQuantidade(pQuantidade);
                            ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                        }
                        break;
                    case AVISA:
                        if (mProdutoGradeList.get(pIndex).getEstoque() < pQuantidade)
                        {
                            FuncoesUteis.Confirmacao(R.string.produto_sem_estoque, mActivity.getString(R.string.estoque_produto_x_confirmacao, GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getEstoque())), mActivity, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface pDialog, int pId)
                                {
                                    mProdutoGradeList.get(pIndex).setQuantidade(pQuantidade);
                                    ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface pDialog, int pId)
                                {
                                }
                            });
                        }
                        else
                        {
                            mProdutoGradeList.get(pIndex).setQuantidade(pQuantidade);
                            ((TextView) pHolder.mLinearLayout.findViewById(R.id.DialogProdutoGradeItem_tvQuantidade)).setText(GenericUtils.formatarQuantidade(mProdutoGradeList.get(pIndex).getQuantidade()));
                        }
                        break;
                }
            }
        }

        /**
         * Counts grade rows rather than list entries, because holders append extra entries to the
         * list.
         */
        @Override
        public int getItemCount()
        {
            return mProdutoGrade.getGradeItensCount();
        }

        /**
         * Each holder creates its own item and appends it to mProdutoGradeList after the grade
         * rows' entries. On bind the holder takes its row's entry, so a row's edits are stored
         * there.
         */
        public class GradeItemViewHolder extends RecyclerView.ViewHolder
        {
            /**
             * The item root is cast to FrameLayout, so the root of each item layout must be one.
             */
            FrameLayout mLinearLayout;
            ProdutoGradeItemParcelable mProdutoGradeItemParcelable;

            public GradeItemViewHolder(View itemView)
            {
                super(itemView);
                mLinearLayout = (FrameLayout) itemView;
                mProdutoGradeItemParcelable = new ProdutoGradeItemParcelable();
                mProdutoGradeList.add(mProdutoGradeItemParcelable);
            }
        }
    }
}
