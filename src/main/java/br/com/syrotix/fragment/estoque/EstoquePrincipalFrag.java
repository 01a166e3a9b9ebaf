/*
 * Screen for adjusting one product's sale price, stock quantity and stock location, all held in an
 * Estoque model that the host activity (an EstoqueListener) supplies and bindroid binds two-way to
 * the edit fields. loadProduto records the price baseline and starts buscaEstoque, whose query
 * result fills the stock and location baselines and mProdutoCarregadoID. Focus-leave listeners
 * from onExit compare each field with its baseline and show or hide a marker view per field, and
 * those markers decide what the OK button validates and sends. Sending runs a TaskQueue of three
 * replication tasks in fixed order: price, stock, then location. The last task always resets the
 * screen, whatever the outcome.
 */
package br.com.syrotix.fragment.estoque;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.interfaces.EstoqueListener;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoLocalEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoPreco;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import br.com.syrotix.view.ProdutoMaisInfoView;

import futura.android.application.br.ExceptionRes;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.controleacesso.ControleAcesso;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Estoque;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.utils.TaskQueue;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * Handles clicks and long-clicks on its own views and receives lookup results from
 * DinamicaConsultaView through OnResult.
 */
public class EstoquePrincipalFrag extends Fragment implements
        View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult,
        View.OnLongClickListener {

    /**
     * Optional callback told when a stock query has filled the model; when null, no one is
     * notified.
     */
    private OnCalcEstoque mOnCalcEstoque;
    /**
     * One query controller reused for every lookup; buscaEstoque replaces its finish callback on
     * each call.
     */
    private ControleReplicacaoConsultaEstoque mConsultaEstoque;

    public void setOnCalcEstoque(OnCalcEstoque pOnCalcEstoque) {
        mOnCalcEstoque = pOnCalcEstoque;
    }

    /**
     * Markup over cost as a percentage, computed in validarValorUnitario and sent with the price.
     * For example, cost 8 and unit value 10 give 10*100/8-100 = 25.
     */
    Float mLucro;

    /**
     * Replication controllers created once in onActivityCreated and reused by the send tasks, each
     * with a fresh finish callback per send.
     */
    ControleReplicacaoEstoque mEnvioEstoque;
    private ControleReplicacaoLocalEstoque mEnvioLocalEstoque;
    ControleReplicacaoPreco mEnvioPreco;
    /**
     * Model shared with the host activity; views are bound to it and every validation reads from
     * it.
     */
    Estoque mEstoque;

    /**
     * Stock returned by the last successful query; while null the stock marker stays hidden
     * whatever is typed.
     */
    private Float mEstoqueAtual;
    /**
     * Location returned by the last successful query, compared as trimmed text when the location
     * field loses focus.
     */
    private String mLocalEstoque;
    /**
     * Sale price baseline set by loadProduto, 0 when the product has no sale value; null until a
     * product is loaded.
     */
    private Float mUnitValorAtual;

    /**
     * Product whose stock query last completed, 0 for none; sending is refused when it differs
     * from the model's product.
     */
    private int mProdutoCarregadoID;

    /**
     * The id of the product the running stock query was started for.
     */
    private int mProdutoConsultaID;

    /**
     * True while a stock query runs. It blocks a second execute and is cleared in both finish
     * callbacks.
     */
    private boolean isBusy = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so nothing is attached here; the fragment manager attaches the
        // returned view.
        View lView = inflater.inflate(R.layout.fragment_estoque_principal, null);
        return lView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Controllers are built before limparVariaveis and the bindings, so every later step finds
        // them set.
        mConsultaEstoque = new ControleReplicacaoConsultaEstoque();
        mEnvioEstoque = new ControleReplicacaoEstoque();
        mEnvioPreco = new ControleReplicacaoPreco();
        mEnvioLocalEstoque = new ControleReplicacaoLocalEstoque();
        limparVariaveis();
        try {
            if (getActivity() instanceof EstoqueListener) {
                // The model must come from the activity before binding, because every binder and
                // listener below reads mEstoque.
                mEstoque = ((EstoqueListener) getActivity()).getEstoque();

                iniciaComponentes();
                dataBinding();

                // onExit runs after dataBinding so it captures any focus listener the binding
                // installed and still calls it first.
                onExit();

                setFocusCodBarra();

            } else {
                // Thrown into the catch below, which logs it and shows the message; the fragment
                // is then left without bindings or listeners.
                throw new Exception("Interface EstoqueListener não implementada!");
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void dataBinding() {
        // On collector devices the code field takes free text instead of the layout's input type.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The code field is bound to the same model property that OnResult sets directly, so
        // typing a code and picking one from a lookup lead to the same product load.
        EditTextTextPropertyString lCodigoBarra = new EditTextTextPropertyString(
                (EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra),
                Property.OnBlinding.FOCUS,
                true
        );

        // ViewModel -> mEstoque - método CarregarProdutoByType
        UiBinder.bind(
                lCodigoBarra,
                mEstoque,
                "CarregarProdutoByType",
                BindingMode.TWO_WAY
        );

        // Nome produto
        UiBinder.bind(
                getView(), R.id.EstoquePrincipalFrag_tvProduto,
                "Text",
                mEstoque, "ProdutoDescricao",
                BindingMode.ONE_WAY
        );

        // Valor unitário
        UiBinder.bind(
                new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edValorUnit), Parametros.getInstace().getCasasDecimais()),
                mEstoque,
                "UnitValor",
                BindingMode.TWO_WAY
        );

        // Estoque
        UiBinder.bind(
                new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edEstoque), Parametros.getInstace().getCasasDecimaisQuantidade()),
                mEstoque,
                "Estoque",
                BindingMode.TWO_WAY
        );


        // Local estoque
        UiBinder.bind(
                new EditTextTextPropertyString((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edLocalEstoque)),
                mEstoque,
                "LocalEstoque",
                BindingMode.TWO_WAY
        );
    }

    /**
     * Sets up the code field and registers this fragment as click and long-click handler. The hint
     * chosen here matches the lookup onClick opens for the same code type.
     */
    private void iniciaComponentes() {

        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);
        }

        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setHint(R.string.Ref);
                break;
            case ID:
                ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setHint(R.string.ReferenciaCodigoBarras);
                break;
        }

        // Ação de tecla Enter ao digitar código
        ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra)).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        ((EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra))
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_NEXT) {
                            getView().findViewById(R.id.EstoquePrincipalFrag_edValorUnit).requestFocus();
                        }
                        return false;
                    }
                });


        getView().findViewById(R.id.EstoquePrincipalFrag_btnConsulta).setOnClickListener(this);
        getView().findViewById(R.id.EstoquePrincipalFrag_imgBtnScanner).setOnClickListener(this);
        getView().findViewById(R.id.EstoquePrincipalFrag_btnConsulta).setOnLongClickListener(this);
        getView().findViewById(R.id.EstoquePrincipalFrag_tvProduto).setOnLongClickListener(this);
        getView().findViewById(R.id.EstoquePrincipalFrag_fbOk).setOnClickListener(this);
    }

    /**
     * Dispatches the lookup button, the camera scanner and the OK button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.EstoquePrincipalFrag_btnConsulta:
                // Combined code types open the lookup of their first component:
                // barcode-then-reference uses the barcode lookup, reference-then-barcode the
                // reference one. The chosen code comes back through OnResult.
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        ConsultaView.Produto(v, getActivity(), this);
                        break;
                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(v, getActivity(), this);
                        break;
                    case ID:
                        ConsultaView.ProdutoId(v, getActivity(), this);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(v, getActivity(), this);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(v, getActivity(), this);
                        break;
                }
                break;
            case R.id.EstoquePrincipalFrag_imgBtnScanner:
                // The scanner opens only when the host activity can receive the capture; otherwise
                // the tap does nothing.
                if (getActivity() instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener) {
                    ProdutoBarcodeCaptureActivity.execute(getActivity(), (ProdutoBarcodeCaptureActivity.OnCaptureListener) getActivity());
                }
                break;
            case R.id.EstoquePrincipalFrag_fbOk:
                enviarDadosParaServidor();
                break;
        }
    }

    /**
     * Long-pressing the lookup button or the product name opens the extra product info screen for
     * the current product id. Both views consume the long-click even when only a warning is shown.
     */
    @Override
    public boolean onLongClick(View v) {
        boolean handle = false;
        switch (v.getId()) {
            case R.id.EstoquePrincipalFrag_btnConsulta:
            case R.id.EstoquePrincipalFrag_tvProduto:
                handle = true;
                if (mEstoque.getProdutoInteger() == null) {
                    MensagemView.show(getActivity(), R.string.necessario_selecionar_produto, MensagemView.MensageTipo.AVISO);
                } else {
                    Intent lIntent = new Intent(getActivity(), ProdutoMaisInfoView.class);
                    lIntent.putExtra("produto_id", mEstoque.getProdutoInteger());
                    startActivity(lIntent);
                }
                break;
        }
        return handle;
    }

    /**
     * Checks in order permission, company, price table, price record (null or 0 rejected) and
     * product, stopping at the first failure. Any failure reaches the caller as a plain Exception
     * carrying only the message text.
     */
    private void validarValorUnitario() throws Exception {
        try {
            if (!ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_AjustaValorVenda)) {
                throw new ExceptionRes(R.string.acesso_negado_ajuste_valor_venda);

            } else if (mEstoque.getEmpresaInteger() == null) {
                throw new ExceptionRes(R.string.empresa_nao_informada);

            } else if (mEstoque.getTabelaPrecoInteger() == null) {
                throw new ExceptionRes(R.string.tabela_preco_nao_informada);

            } else if (mEstoque.getProdutoPrecoID() == null || mEstoque.getProdutoPrecoID() == 0) {
                throw new ExceptionRes(R.string.preco_produto_nao_encontrado);

            } else if (mEstoque.getProdutoInteger() == null) {
                throw new ExceptionRes(R.string.produto_nao_informado);

            } else {
                // Defaults to 100 when there is no unit value or the cost is not positive, which
                // avoids dividing by zero.
                Float percentual = 100f;

                if (mEstoque.getUnitValor() != null && mEstoque.getProdutoCusto() > 0) {
                    percentual = (mEstoque.getUnitValor() * 100f / mEstoque.getProdutoCusto()) - 100f;
                }

                if (mEstoque.getProdutoPrecoID() == null || mEstoque.getProdutoPrecoID() == 0) {
                    throw new ExceptionRes(R.string.preco_produto_invalido);

                } else if (mEstoque.getUnitValor() == null) {
                    throw new ExceptionRes(R.string.valor_venda_invalido);

                } else if (percentual == null) {
                    throw new ExceptionRes(R.string.percentual_lucro_invalido);

                } else {
                    // Kept for the price task, which sends it with the new value.
                    mLucro = percentual;
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Required before sending a stock change: adjust-stock permission, a company, a logged-in user
     * with a nonzero id, a stock value and a product.
     */
    protected void validarEstoque() throws Exception {

        try {
            if (!ControleAcesso.getInstance().permicao(FuturaMobileModulo.SysModulo_AjustaEstoque)) {
                throw new ExceptionRes(R.string.acesso_negado_ajuste_estoque);

            } else if (mEstoque.getEmpresaInteger() == null) {
                throw new ExceptionRes(R.string.empresa_nao_informada);

            } else if (ControleAcesso.getInstance().getUser_current() == null || ControleAcesso.getInstance().getUser_current().getId() == null || ControleAcesso.getInstance().getUser_current().getId() == 0) {
                throw new ExceptionRes(R.string.usuario_padrao_ajuste_estoque);

            } else if (mEstoque.getEstoque() == null) {
                throw new ExceptionRes(R.string.necessario_calcular_estoque_ajuste);

            } else if (mEstoque.getProdutoInteger() == null) {
                throw new ExceptionRes(R.string.produto_nao_informado);

            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * A location change needs only a company and a product.
     */
    protected void validarLocalEstoque() throws Exception {
        try {
            if (mEstoque.getEmpresaInteger() == null) {
                throw new ExceptionRes(R.string.empresa_nao_informada);

            } else if (mEstoque.getProdutoInteger() == null) {
                throw new ExceptionRes(R.string.produto_nao_informado);

            }
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Runs when OK is pressed. It commits the focused edit, checks that the product's stock query
     * has completed, validates only the changes whose marker is visible, then queues the
     * replications. Any validation error stops before anything is sent.
     */
    protected void enviarDadosParaServidor() {
        try {
            // Clearing focus can empty the product; the model is then cleared and nothing is sent.
            if (isProdutoVazio()) {
                mEstoque.LimparEstoque();
                return;
            }

            if (!isProdutoValido()) {
                return;
            }

            // Baselines belong to the last completed query. For example, if product 12 was loaded
            // and 15 was typed while its query still runs, 12 != 15 hides the markers and reports
            // the product as not updated. The product is known to be non-null here, so the
            // unboxing is safe to rely on.
            if (mProdutoCarregadoID != mEstoque.getProdutoInteger()) {
                limparImagensSync();
                throw new ExceptionRes(R.string.produto_nao_atualizado);
            }

            if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).getVisibility() == View.VISIBLE) {
                validarValorUnitario();
            }

            if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).getVisibility() == View.VISIBLE) {
                validarEstoque();
            }

            if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).getVisibility() == View.VISIBLE) {
                validarLocalEstoque();
            }

            // All three markers hidden means nothing differs from the baselines, so there is
            // nothing to send.
            if (
                    requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).getVisibility() == View.GONE &&
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).getVisibility() == View.GONE &&
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).getVisibility() == View.GONE) {
                throw new ExceptionRes(R.string.dados_nao_alterados);
            }


            // The queue listener does nothing; progress is driven by each task calling
            // runNextTask, and the last one by limparRegistro. Every branch of each task must hand
            // over, or the queue stops there.
            TaskQueue.executeTaskQueue(new TaskQueue.Listener() {
                @Override
                public void onSucesso() {
                }

                @Override
                public void onErro(Exception e) {
                }
            }, new TaskQueue.Task[]{new TaskQueue.Task() {
                                           @Override
                                           public void onExecute() throws Exception {
                                               // Visibility is read again when the task runs, so
                                               // the task follows the marker state at that moment.
                                               if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).getVisibility() == View.VISIBLE) {
                                                   mEnvioPreco.setProdutoPrecoID(mEstoque.getProdutoPrecoID());
                                                   mEnvioPreco.setValor(mEstoque.getUnitValor());
                                                   mEnvioPreco.setPercentual(mLucro);
                                                   mEnvioPreco.setUsuarioId(ControleAcesso.getInstance().getUser_current().getId());

                                                   mEnvioPreco.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                                       @Override
                                                       public void OnSucesso() {
                                                           // Success and error both go on to the next task, so
                                                           // a failed price send still lets stock and location
                                                           // be sent. The error text is not shown.
                                                           runNextTask();
                                                       }

                                                       @Override
                                                       public void OnErro(String pErro) {
                                                           runNextTask();
                                                       }
                                                   });

                                                   mEnvioPreco.execute(getActivity());

                                               } else {
                                                   runNextTask();
                                               }
                                           }
                                       }, new TaskQueue.Task() {
                                           @Override
                                           public void onExecute() throws Exception {
                                               if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).getVisibility() == View.VISIBLE) {
                                                   mEnvioEstoque.setEmpresa(mEstoque.getEmpresaInteger());
                                                   mEnvioEstoque.setProduto(mEstoque.getProdutoInteger());
                                                   mEnvioEstoque.setUsuario(ControleAcesso.getInstance().getUser_current().getId());
                                                   mEnvioEstoque.setEstoque(mEstoque.getEstoque());
                                                   // The stock value is sent as an adjust-stock
                                                   // operation, with the current user as author.
                                                   mEnvioEstoque.setTipo(ReplicadorSincronoRunnable.OperacaoTipo.AJUSTAR_ESTOQUE);

                                                   mEnvioEstoque.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                                       @Override
                                                       public void OnSucesso() {
                                                           runNextTask();
                                                       }

                                                       @Override
                                                       public void OnErro(String pErro) {
                                                           runNextTask();
                                                       }
                                                   });

                                                   mEnvioEstoque.execute(getActivity());

                                               } else {
                                                   runNextTask();
                                               }
                                           }
                                       }, new TaskQueue.Task() {
                                           @Override
                                           public void onExecute() throws Exception {
                                               if (requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).getVisibility() == View.VISIBLE) {
                                                   mEnvioLocalEstoque.setEmpresa(mEstoque.getEmpresaInteger());
                                                   mEnvioLocalEstoque.setProduto(mEstoque.getProdutoInteger());
                                                   mEnvioLocalEstoque.setLocalEstoque(mEstoque.getLocalEstoque());

                                                   mEnvioLocalEstoque.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                                       @Override
                                                       public void OnSucesso() {
                                                           // The final task ends every path in limparRegistro,
                                                           // so the screen resets after a send whether or not
                                                           // it succeeded.
                                                           limparRegistro();
                                                       }

                                                       @Override
                                                       public void OnErro(String pErro) {
                                                           limparRegistro();
                                                       }
                                                   });

                                                   mEnvioLocalEstoque.execute(getActivity());

                                               } else {
                                                   limparRegistro();
                                               }
                                           }
                                       }}
            );


        } catch (Exception e) {
            // Returns focus to the code field so the user can correct the product; nothing has
            // been sent at this point.
            setFocusCodBarra();
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Wraps the focus listeners of the three editable fields. On leaving a field, each one
     * compares the text with its baseline and shows that field's marker only when the value
     * differs.
     */
    private void onExit() {
        // Valor Unitário
        View.OnFocusChangeListener lFocusListenerUnit = requireView().findViewById(R.id.EstoquePrincipalFrag_edValorUnit).getOnFocusChangeListener();
        requireView().findViewById(R.id.EstoquePrincipalFrag_edValorUnit).setOnFocusChangeListener((v, hasFocus) -> {
                    // The listener that was already set, for example by the binding, runs first so
                    // its work still happens.
                    if (lFocusListenerUnit != null) {
                        lFocusListenerUnit.onFocusChange(v, hasFocus);
                    }

                    if (!hasFocus) {

                        String lValor = ((EditText) requireView().findViewById(R.id.EstoquePrincipalFrag_edValorUnit)).getText().toString().trim();

                        float lValorFloat = 0F;
                        if (!lValor.isEmpty()) {
                            // Removes dot thousands separators, then turns the comma into a
                            // decimal point: "1.234,56" becomes "1234,56", then "1234.56", giving
                            // 1234.56.
                            lValorFloat = Float.parseFloat(lValor.replace(".", "").replace(",", "."));
                        }

                        // With a baseline of 10, typing "12,50" gives 12.5 != 10 and shows the
                        // marker. An empty field reads as 0, so clearing it also counts as a
                        // change when the baseline is not 0.
                        if (mUnitValorAtual != null && lValorFloat != mUnitValorAtual) {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).setVisibility(View.VISIBLE);

                        } else {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).setVisibility(View.GONE);
                        }
                    }
                }

        );

        // Estoque
        View.OnFocusChangeListener lFocusListnerEstoque = requireView().findViewById(R.id.EstoquePrincipalFrag_edEstoque).getOnFocusChangeListener();
        requireView().findViewById(R.id.EstoquePrincipalFrag_edEstoque).setOnFocusChangeListener((v, hasFocus) -> {
                    if (lFocusListnerEstoque != null) {
                        lFocusListnerEstoque.onFocusChange(v, hasFocus);
                    }

                    if (!hasFocus) {

                        String lValor = ((EditText) requireView().findViewById(R.id.EstoquePrincipalFrag_edEstoque)).getText().toString().trim();

                        float lValorFloat = 0F;
                        if (!lValor.isEmpty()) {
                            // Read with the pt-BR mask, so a quantity such as "10,5" is accepted.
                            lValorFloat = Formatadores.getInstance().FloatValueOfMascara(lValor);
                        }

                        // Compared the same way as the price; while no stock query has succeeded
                        // the baseline is null and the marker stays hidden.
                        if (mEstoqueAtual != null && lValorFloat != mEstoqueAtual) {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).setVisibility(View.VISIBLE);

                        } else {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).setVisibility(View.GONE);
                        }
                    }
                }

        );

        // Local Estoque
        View.OnFocusChangeListener lFocusListnerLocalEstoque = requireView().findViewById(R.id.EstoquePrincipalFrag_edLocalEstoque).getOnFocusChangeListener();
        requireView().findViewById(R.id.EstoquePrincipalFrag_edLocalEstoque).setOnFocusChangeListener((v, hasFocus) -> {
                    if (lFocusListnerLocalEstoque != null) {
                        lFocusListnerLocalEstoque.onFocusChange(v, hasFocus);
                    }

                    if (!hasFocus) {

                        String lValor = ((EditText) requireView().findViewById(R.id.EstoquePrincipalFrag_edLocalEstoque)).getText().toString().trim();

                        // A null baseline (no completed query) keeps the marker hidden even if a
                        // location is typed.
                        if (mLocalEstoque != null && !lValor.equals(mLocalEstoque)) {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).setVisibility(View.VISIBLE);

                        } else {
                            requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).setVisibility(View.GONE);
                        }
                    }
                }

        );
    }

    /**
     * Resets after a send: the activity clears its product, the model and baselines are emptied,
     * the markers are hidden and the code field gets focus. The cast assumes the host activity
     * still implements EstoqueListener.
     */
    private void limparRegistro() {
        ((EstoqueListener) getActivity()).onLimparProduto();
        limparEstoque();
        limparImagensSync();
        getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra).requestFocus();
    }

    /**
     * Starts the stock and location query for the model's product after checking that company and
     * product are set and nonzero. The callback compares the product the query was started for
     * with the current one and discards stale answers.
     */
    protected void buscaEstoque() {
        try {

            if (mEstoque.getEmpresaInteger() == null || mEstoque.getEmpresaInteger() == 0) {
                throw new ExceptionRes(R.string.empresa_invalida);

            } else if (mEstoque.getProdutoInteger() == null || mEstoque.getProdutoInteger() == 0) {
                throw new ExceptionRes(R.string.digite_o_produto);

            } else {
                mConsultaEstoque.setEmpresa(mEstoque.getEmpresaInteger());
                mConsultaEstoque.setProduto(mEstoque.getProdutoInteger());

                mConsultaEstoque.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        Integer lProdutoAtual = mEstoque.getProdutoInteger();
                        // The product changed while the query ran. The flag is cleared first so
                        // the recursive call is not blocked, and the current product is queried;
                        // if the product was cleared, no query starts and the baselines stay
                        // empty.
                        if (lProdutoAtual == null || lProdutoAtual != mProdutoConsultaID) {
                            // The product changed while the query ran; query the current one.
                            isBusy = false;
                            if (lProdutoAtual != null) {
                                buscaEstoque();
                            }
                            return;
                        }
                        // Only here does a product become loaded, which allows
                        // enviarDadosParaServidor to send changes for it.
                        mProdutoCarregadoID = mEstoque.getProdutoInteger();
                        mEstoqueAtual = mConsultaEstoque.getEstoque();
                        // The model receives the stock value, and the bound field shows it, at the
                        // same time as the baseline, so no marker appears until the user edits.
                        mEstoque.setEstoque(mEstoqueAtual);

                        mLocalEstoque = mConsultaEstoque.getLocalEstoque();

                        mEstoque.setLocalEstoque(mLocalEstoque);

                        if (mOnCalcEstoque != null) {
                            mOnCalcEstoque.onLoadProdutoCompleto();
                        }
                        isBusy = false;
                    }

                    @Override
                    public void OnErro(String pErro) {
                        // Resetting the baselines and loaded id keeps any send refused until a
                        // later query succeeds.
                        isBusy = false;
                        mEstoqueAtual = null;
                        mLocalEstoque = null;
                        mProdutoCarregadoID = 0;
                        MensagemView.show(
                                getActivity(),
                                getString(R.string.ErroConsultarEstoque),
                                MensagemView.MensageTipo.ERRO
                        );
                    }
                });

                // A call while a query runs starts nothing, but the callback has already been
                // replaced, so the stale check there queries the newer product once the running
                // query ends.
                if (!isBusy) {
                    mProdutoConsultaID = mEstoque.getProdutoInteger();
                    mConsultaEstoque.execute(getActivity());
                    isBusy = true;
                }
            }

        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Clears both the model and this fragment's baselines, so the next product starts from empty.
     */
    public void limparEstoque() {
        mEstoque.LimparEstoque();
        limparVariaveis();
    }

    private void limparVariaveis() {
        mEstoqueAtual = null;
        mUnitValorAtual = null;
        mLocalEstoque = null;
        // 0 means no product loaded; a send checked against it then fails with the not-updated
        // message.
        mProdutoCarregadoID = 0;
    }

    /**
     * Hides the three change markers, which makes the next send report that nothing changed until
     * a field is edited again.
     */
    public void limparImagensSync() {
        requireView().findViewById(R.id.EstoquePrincipalFrag_btnValorUnit).setVisibility(View.GONE);
        requireView().findViewById(R.id.EstoquePrincipalFrag_btnEstoque).setVisibility(View.GONE);
        requireView().findViewById(R.id.EstoquePrincipalFrag_btnLocalEstoque).setVisibility(View.GONE);
    }

    /**
     * Without a product the model is cleared, focus returns to the code field and an error is
     * shown.
     */
    private boolean isProdutoValido() {
        if (mEstoque.getProdutoInteger() == null) {

            mEstoque.LimparEstoque();

            setFocusCodBarra();

            MensagemView.show(getActivity(), R.string.digite_o_produto, MensagemView.MensageTipo.ERRO);

            return false;
        }

        return true;
    }

    /**
     * Reads the product before and after clearing focus from the focused view, which lets its
     * focus listeners update the model first. Returns true only when that step turned a set
     * product into null; with no focused view it returns false.
     */
    private boolean isProdutoVazio() {
        View lView = getActivity().getCurrentFocus();

        if (lView == null) {
            return false;
        }

        Integer produto = mEstoque.getProdutoInteger();

        lView.clearFocus();

        Integer produto2 = mEstoque.getProdutoInteger();

        return produto != null && produto2 == null;
    }

    public void setFocusCodBarra() {
        // Called from error paths that may run after the view is gone, so it does nothing without
        // a view.
        if (getView() == null) {
            return;
        }
        FuncoesUteis.exibirTeclado(getActivity(), (EditText) getView().findViewById(R.id.EstoquePrincipalFrag_edCodigoBarra));
    }

    /**
     * A lookup result for the lookup button carries the chosen code as a String, which loads the
     * product through the model. Errors show the raw exception message.
     */
    @Override
    public void OnResult(Object sender, Integer pId) {
        try {
            switch (pId) {
                case R.id.EstoquePrincipalFrag_btnConsulta:
                    mEstoque.setCarregarProdutoByType((String) sender);
                    setFocusCodBarra();
                    break;
            }

        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Receives the looked-up product. The price baseline and model value are reset on every call,
     * but the stock query runs only for a different product. Loading product 12 twice queries once
     * and leaves the other markers as they are.
     */
    public void loadProduto(ProdutoLoockup lProduto) {
        mUnitValorAtual = lProduto.getValorVenda() == null ? 0f : lProduto.getValorVenda().floatValue();
        mEstoque.setUnitValor(mUnitValorAtual);
        if (mProdutoCarregadoID != lProduto.getId()) {
            limparImagensSync();
            buscaEstoque();
        }
    }

    /**
     * Lets an owner react after a stock query has filled the model for the current product.
     */
    public interface OnCalcEstoque {
        void onLoadProdutoCompleto();
    }

}
