/*
 * Fragment for building a product list: the user types or looks up a product, sets a quantity and
 * adds it, while the list's items show in a bound ListView. The host activity must implement
 * ListaEtiquetaCadastroListener. The host supplies the list, the item being typed, the enabled
 * flag, the current operation, and a fresh item after each add or cancel. The entry widgets are
 * bound to mListaItem, so each time that field is replaced, atualizarDataBindingProduto must
 * repoint the bindings. Saving goes through gravarItem, which either adds a new product or adds
 * its quantity to the matching row, and the stock button chains a stock query and then a
 * main-supplier query.
 */
package br.com.syrotix.fragment.produtolista;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import bindroid.Binding;
import bindroid.BindingMode;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property.OnBlinding;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.ui.cameraNew.ListaEtiquetaBarcodeCaptureActivity;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.interfaces.ListaEtiquetaCadastroListener;
import br.com.syrotix.model.produto.ProdutoLista;
import br.com.syrotix.model.produto.ProdutoListaItem;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaFornecedorPrincipal;
import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada;
import br.com.syrotix.view.ListaEtiquetaCadastroView;
import br.com.syrotix.view.ProdutoMaisInfoView;

import futura.android.basedados.br.sistema.BaseCadastro.BaseCadastroState;
import futura.android.consulta.dinamica.br.DinamicaConsultaView.DinamicaConsultaResult;
import futura.android.dialog.SubMenuDialog;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.view.ConsultaView;

import java.util.ArrayList;

/**
 * This one object receives the row submenu choices, the button clicks and the product lookup
 * results, so all of those events are handled below.
 */
public class ProdutoListaCadastroItensFrag extends Fragment implements
        SubMenuDialog.OnSubMenuClick, View.OnClickListener,
        View.OnLongClickListener, DinamicaConsultaResult {

    /**
     * List being edited, taken from the host activity; its items feed the ListView and the
     * duplicate search in existeItem.
     */
    private ProdutoLista mLista;
    /**
     * Item currently being typed; it is replaced by a new instance after each add or cancel, which
     * is why the bindings are kept as fields.
     */
    private ProdutoListaItem mListaItem;
    /**
     * Last value given to setEnabled, recorded even when the view does not exist yet.
     */
    private boolean mEnabled;

    /**
     * Bindings kept so they can be repointed to a new mListaItem: the code field, the product
     * description label and the quantity field.
     */
    private Binding ProdutoListaItemCodBarra;
    private Binding ProdutoListaItemLkpCodBarra;
    private Binding ProdutoListaItemQuantidade;

    /**
     * Stock and main-supplier queries are reused; each run gets new parameters and a new
     * completion callback before executing.
     */
    private ControleReplicacaoConsultaEstoque mConsultaEstoque;
    private ControleReplicacaoConsultaFornecedorPrincipal mConsultaFornecedorPrincipal;
    /**
     * Read by both query callbacks: when true, a successful query saves the item with
     * gravarItem(false), and every callback clears it.
     */
    private boolean mWaitgForCalculo;

    /**
     * Inflates the layout without a parent; widgets are wired later in onActivityCreated, once
     * getView() is available.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(
                R.layout.fragment_produto_lista_cadastro_itens, null);
        return view;
    }

    /**
     * Setup needs both the host activity and getView(), so it runs here. The list and item must be
     * fetched before iniciaComponentes reads the list type, and bindings must exist before
     * setEnabled toggles the views. A host without the listener interface, or any other failure,
     * is logged and shown as an error message.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Starts with no save waiting on a query result.
            mWaitgForCalculo = false;
            if (getActivity() instanceof ListaEtiquetaCadastroListener) {
                mLista = ((ListaEtiquetaCadastroListener) getActivity())
                        .getProdutoLista();
                mListaItem = ((ListaEtiquetaCadastroListener) getActivity())
                        .getProdutoListaItem();
                mConsultaEstoque = new ControleReplicacaoConsultaEstoque();
                mConsultaFornecedorPrincipal = new ControleReplicacaoConsultaFornecedorPrincipal();
                iniciaComponentes();
                dataBinding();
                setEnabled(((ListaEtiquetaCadastroListener) getActivity())
                        .getEnabled());
            } else {
                throw new Exception(
                        "Interface ListaEtiquetaCadastroListener não implementada!");
            }
        } catch (Exception e) {
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated",
                    e);
            MensagemView.show(getActivity(),
                    FuncoesUteis.getExceptionMessage(e),
                    MensageTipo.ERRO);
        }
        // Shows the items card when the list already has items; later changes go through
        // setVisibleCardViewItens.
        if (mLista.getListItens().size() > 0)
            getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_cvItens).setVisibility(
                    View.VISIBLE);
    }

    /**
     * Registers this fragment for the buttons and scanner, shows the stock button only for
     * LISTACOMPRAMOBILE lists, sends row taps to the submenu and sets Enter navigation on the
     * quantity field.
     */
    private void iniciaComponentes() {
        getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_btnConsulta)
                .setOnClickListener(this);
        getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_btnGravarItem)
                .setOnClickListener(this);
        getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_btnCancelarItem)
                .setOnClickListener(this);
        getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem)
                .setOnClickListener(this);
        // Stock lookup is offered only for purchase lists; other types use GONE so the button
        // takes no space.
        if (mLista.getTipo() == ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE) {
            getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem)
                    .setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem)
                    .setVisibility(View.GONE);
        }

        // onLongClick returns false, so long presses on the lookup button are left unconsumed.
        getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_btnConsulta)
                .setOnLongClickListener(this);
        getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_imgBtnScanner).setOnClickListener(this);
        ((ListView) getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_lsItens))
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    // The tapped position is later used as the index into the list's items in
                    // SubMenuClick.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        selecionaItem(position);
                    }
                });
        navegacaoItens();
    }

    /**
     * Binds the ListView to the list's items and the three item fields to their widgets. The list
     * is LOADING while binding. In finally it always goes back to BROWSING, and setListItens
     * refreshes the items, even when a binding throws.
     */
    private void dataBinding() {
        mLista.setState(BaseCadastroState.LOADING);
        try {
            EditText edProd = ((EditText) getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra));
            // On COLETOR devices the code field is switched to plain text input.
            if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
                edProd.setInputType(InputType.TYPE_CLASS_TEXT);

                // The hint tells the user which kind of code the field expects, following the
                // configured product code type.
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        edProd.setHint(R.string.CodigoDeBarras);
                        break;
                    case REFERENCIA:
                        edProd.setHint(R.string.Ref);
                        break;
                    case ID:
                        edProd.setHint(R.string.ID);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        edProd.setHint(R.string.CodigoBarrasReferencia);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        edProd.setHint(R.string.ReferenciaCodigoBarras);
                        break;

                }

            // One-way: each row of the list shows the descricao and quantidade values in the two
            // row TextViews.
            UiBinder.bind(
                    getActivity(),
                    R.id.ListaEtiquetaCadastroItensFrag_lsItens,
                    "Adapter",
                    mLista,
                    "ListItens",
                    BindingMode.ONE_WAY,
                    new ListViewSimpleAdapterConverter(
                            getActivity(),
                            R.layout.produto_lista_cadastro_lista_itens,
                            new String[]{"descricao", "quantidade"},
                            new int[]{
                                    R.id.ProdutoListaCadastroItens_tvDescricao,
                                    R.id.ProdutoListaCadastroItens_tvQuantidade}));
            // Two-way on CarregarProdutoByType, so the typed code is written to the item under
            // that property. The binding is kept so atualizarDataBindingProduto can repoint it.
            ProdutoListaItemCodBarra = UiBinder.bind(
                    new EditTextTextPropertyString((EditText) getView()
                            .findViewById(
                                    R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra),
                            OnBlinding.FOCUS, true), mListaItem,
                    "CarregarProdutoByType", BindingMode.TWO_WAY);

            // Quantity is bound two-way as a float, using the configured number of decimal places
            // for quantities.
            ProdutoListaItemQuantidade = UiBinder.bind(
                    new EditTextTextPropertyFloat((EditText) getView()
                            .findViewById(
                                    R.id.ListaEtiquetaCadastroItensFrag_edQuantidade),
                            Parametros.getInstace()
                                    .getCasasDecimaisQuantidade()), mListaItem,
                    "Quantidade", BindingMode.TWO_WAY);
            // Read-only label showing the description of the product loaded for the typed code.
            ProdutoListaItemLkpCodBarra = UiBinder.bind(getActivity(),
                    R.id.ListaEtiquetaCadastroItensFrag_tvProduto, "Text",
                    mListaItem, "ProdutoDescricao", BindingMode.ONE_WAY);
        } finally {
            // Runs even when binding fails, so the list never stays in LOADING.
            mLista.setState(BaseCadastroState.BROWSING);
            mLista.setListItens();
        }
    }

    /**
     * Builds the row submenu. Cancel and view are always offered, and delete only when the host's
     * operation is EDITAR or NOVO. The position comes back as valor in SubMenuClick.
     */
    public void selecionaItem(Integer posicao) {
        SubMenuDialog subMenu = new SubMenuDialog();
        subMenu.setOnSubMenuClick(this);
        subMenu.setCancelar(true);
        subMenu.setVisualizar(true);
        if ((((ListaEtiquetaCadastroListener) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.EDITAR)
                || ((ListaEtiquetaCadastroListener) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.NOVO)
            subMenu.setExcluir(true);
        subMenu.show(getActivity(), posicao,
                SubMenuDialog.DialogDescricaoView.PEDIDO_ITEM);
    }

    /**
     * Enables or disables every view, but keeps the items list enabled so rows can still be tapped
     * and viewed. Disabling also hides the entry area and clears focus. Before the view exists,
     * only the flag is stored.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (getView() == null)
            return;
        FuncoesUteis.SetEnableAllItens(getView(), enabled);
        getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_lsItens).setEnabled(true);
        if (!enabled)
            getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_lyDigitacao).setVisibility(
                    View.GONE);
        // Drops focus from whichever field held it, so no disabled field keeps it.
        if (enabled == false && getActivity().getCurrentFocus() != null)
            getActivity().getCurrentFocus().clearFocus();
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * valor is the row position from selecionaItem and is used as an index into
     * getProdutoListaItens(). VISUALIZAR opens the product detail screen. EXCLUIR removes the row
     * after confirmation and updates the card. Any other choice, such as cancel, does nothing.
     */
    @Override
    public void SubMenuClick(final SubMenuTipo tipo, final long valor) {
        try {
            switch (tipo) {
                case VISUALIZAR:
                    Intent i;
                    if (((ListaEtiquetaCadastroListener) getActivity()).getTipo() == ProdutoLista.ProdutoListaTipo.BALANCO) {
                        i = new Intent(getActivity(),
                                ProdutoMaisInfoView.class);
                    } else if (((ListaEtiquetaCadastroListener) getActivity()).getTipo() == ProdutoLista.ProdutoListaTipo.LISTACOMPRAMOBILE) {
                        i = new Intent(getActivity(),
                                ProdutoMaisInfoView.class);
                    } else {
                        i = new Intent(getActivity(),
                                ProdutoMaisInfoView.class);
                    }
                    // Every list type opens the same screen; the produto_id extra carries the
                    // product of the chosen row.
                    i.putExtra(
                            "produto_id",
                            mLista.getProdutoListaItens().get((int) valor).getProdutoInteger());
                    startActivity(i);
                    break;
                case EXCLUIR:
                    // Removal happens only in the positive callback; no handler is given for the
                    // negative answer.
                    FuncoesUteis.Confirmacao(R.string.excluir_item,
                            R.string.excluir_item_confirmacao, getActivity(),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    try {
                                        // The index is read again when the user confirms, so it
                                        // must still match the row that was tapped.
                                        mLista.RemoveItem(mLista.getProdutoListaItens().get((int) valor));
                                        setVisibleCardViewItens();
                                    } catch (Exception e) {
                                        MensagemView.show(getActivity(),
                                                FuncoesUteis
                                                        .getExceptionMessage(e),
                                                MensageTipo.ERRO);
                                    }
                                }
                            }, null);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MensagemView
                    .show(getActivity(), e.getMessage(), MensageTipo.ERRO);
        }
    }

    /**
     * The quantity field moves focus down to the code field. Enter on a non-empty quantity saves
     * the item, but only on ACTION_DOWN, so one press (down plus up) saves once. Returning false
     * leaves Enter's default handling in place.
     */
    private void navegacaoItens() {
        EditText ed = (EditText) getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_edQuantidade);
        ed.setNextFocusDownId(R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra);
        ed.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("Key", String.valueOf(keyCode));
                Log.d("Action", String.valueOf(event.getAction()));
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && !((EditText) v).getText().toString().equalsIgnoreCase("")
                        && event.getAction() == KeyEvent.ACTION_DOWN)
                    gravarItem(false);
                return false;
            }
        });
    }

    /**
     * Saves the typed item. Focus is cleared first, and with retornarFoco false it is requested
     * back on the same view. The item is then validated and looked up in the list by product id. A
     * new product is added. A repeated product has its quantity added to the existing row:
     * ETIQUETA lists always ask first, other types ask only when the repeat-warning parameter is
     * on, and otherwise the quantity is added at once.
     */
    private void gravarItem(final boolean retornarFoco) {
        try {
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                if (retornarFoco) {
                    currentFocus.clearFocus();
                } else {
                    currentFocus.clearFocus();
                    currentFocus.requestFocus();
                }
            }

            // With no product loaded, the method returns here, skipping the focus and card steps
            // below.
            if (mListaItem.getProduto() == null) {
                return;
            }

            // Validar can throw; the catch below shows the message and nothing is added.
            mListaItem.Validar();
            final ProdutoListaItem item = existeItem();
            // For ETIQUETA lists, declining the merge calls novoItemDigitacao, so the typed entry
            // is discarded.
            if (mLista.getTipo() == ProdutoLista.ProdutoListaTipo.ETIQUETA) {
                if (item != null) {
                    // Box codes are converted before merging. For example, MULTIPLICACAO with
                    // factor 12 and a typed 2 adds 24 to the existing row.
                    atualizaCodigoCaixa();
                    FuncoesUteis.Confirmacao(R.string.item_repetido,
                            getString(R.string.produto_inserido_listaimpressao_confirmacao,
                                    item.getProdutoDescricao().trim()), getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // Adds the typed quantity to the existing row, resets the
                                    // entry through cancelarItem and refreshes the bound list.
                                    item.setQuantidade(item
                                            .getQuantidade()
                                            + mListaItem
                                            .getQuantidade());
                                    cancelarItem();
                                    mLista.setListItens();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    novoItemDigitacao();
                                }
                            });
                } else {
                    addItem(retornarFoco);
                }
            } else
                if (Parametros.getInstace().getAvisaItemRepetidoBalanco()) {
                if (item != null) {
                    atualizaCodigoCaixa();
                    FuncoesUteis.Confirmacao(R.string.item_repetido,
                            getString(
                                    R.string.produto_inserido_balanco_confirmacao,
                                    item.getProdutoDescricao()),
                            getActivity(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    item.setQuantidade(item
                                            .getQuantidade()
                                            + mListaItem
                                            .getQuantidade());
                                    cancelarItem();
                                    mLista.setListItens();
                                }
                            },
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {

                                }
                            });
                } else {
                    addItem(retornarFoco);
                }
            } else {
                // Without the warning, repeats are merged at once: an existing 3 plus a typed 2
                // becomes 5.
                if (item != null) {
                    atualizaCodigoCaixa();
                    item.setQuantidade(item.getQuantidade() + mListaItem.getQuantidade());
                    cancelarItem();
                    mLista.setListItens();
                } else {
                    addItem(retornarFoco);
                }
            }

        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensageTipo.ERRO);
        }
        // After a button save, focus goes back to the code field for the next entry; this also
        // happens after an error.
        if (retornarFoco && !((EditText) getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra))
                .isFocused())
            ((EditText) getView().findViewById(
                    R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra))
                    .requestFocus();
        // Runs right away, before any confirmation is answered; the merge callbacks read only
        // mListaItem's quantity, not its product id.
        try {
            mListaItem.setProdutoInteger(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Matches the card's visibility to the item count after an add or an immediate merge.
        setVisibleCardViewItens();
    }

    /**
     * Converts box codes, adds mListaItem to the list, then swaps in a new item from the host so
     * the stored object is no longer edited. On failure the message is shown and mListaItem stays
     * in place.
     */
    private void addItem(boolean retornarFoco) {
        try {
            atualizaCodigoCaixa();

            mLista.AddItem(mListaItem);
            novoItemDigitacao();
        } catch (Exception e) {
            MensagemView
                    .show(getActivity(), e.getMessage(), MensageTipo.ERRO);
        }
    }

    /**
     * Converts a box code only when the parameter enables box codes and the item's barcode is a
     * box code. The barcode is rewritten to the unit product's barcode, and the quantity is scaled
     * by the box factor. For example, quantity 3 with DIVISAO and factor 2 becomes 1.5. Other
     * operations leave the quantity as is. The item and its product are changed in place.
     */
    private void atualizaCodigoCaixa() throws Exception {
        if (Parametros.getInstace()
                .getUtilizaProdutoCodigoCaixa()) {
            if (mListaItem.getProduto().isCodigoCaixas(
                    mListaItem.getProduto()
                            .getCodigoBarra())) {
                ProdutoCodigoCaixa produtoCodigoCaixa = mListaItem.getProduto()
                        .getCodigoCaixa(
                                mListaItem.getProduto()
                                        .getCodigoBarra());
                mListaItem.getProduto().setCodigoBarra(
                        produtoCodigoCaixa
                                .getCodigoBarraProduto()
                                .getCodigoBarra());
                switch (produtoCodigoCaixa.getOperacao()) {
                    case MULTIPLICACAO:
                        mListaItem
                                .setQuantidade(mListaItem
                                        .getQuantidade()
                                        * produtoCodigoCaixa
                                        .getFatorConversao());
                        break;
                    case DIVISAO:
                        mListaItem
                                .setQuantidade(mListaItem
                                        .getQuantidade()
                                        / produtoCodigoCaixa
                                        .getFatorConversao());
                        break;
                }
            }
        }
    }

    /**
     * Linear search for the first list item whose product id equals mListaItem's, or null. Each
     * stored item's product id is dereferenced, so it must be non-null.
     */
    private ProdutoListaItem existeItem() {
        ArrayList<ProdutoListaItem> itens = mLista.getProdutoListaItens();
        int i = 0;
        while (i < itens.size()) {
            ProdutoListaItem item = itens.get(i);
            if (item.getProdutoInteger().equals(mListaItem.getProdutoInteger()))
                return item;
            i++;
        }
        return null;
    }

    /**
     * Cancel resets the entry and focuses the code field. Save calls gravarItem(true). Lookup
     * opens the search for the configured code type, with results returned to OnResult. Stock runs
     * calcularEstoque. Scanner opens barcode capture.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ListaEtiquetaCadastroItensFrag_btnCancelarItem:
                cancelarItem();
                if (!((EditText) getView().findViewById(
                        R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra))
                        .isFocused())
                    ((EditText) getView().findViewById(
                            R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra))
                            .requestFocus();
                break;
            case R.id.ListaEtiquetaCadastroItensFrag_btnGravarItem:
                gravarItem(true);
                break;
            case R.id.ListaEtiquetaCadastroItensFrag_btnConsulta:
                // Combined types use the search for their first code kind: barcode-first uses the
                // barcode search, reference-first the reference search.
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
            case R.id.ListaEtiquetaCadastroItensFrag_btnEstoqueItem:
                calcularEstoque(mListaItem);
                break;
            case R.id.ListaEtiquetaCadastroItensFrag_imgBtnScanner:
                // The host must be the capture listener, and is also cast to
                // ListaEtiquetaCadastroView for the list type; without the listener the tap does
                // nothing.
                if (getActivity() instanceof VendaBarcodeCaptureActivity.OnArrayCaptureListener) {
                    ListaEtiquetaBarcodeCaptureActivity.execute(
                            getActivity(),
                            (VendaBarcodeCaptureActivity.OnArrayCaptureListener) getActivity(),
                            mLista, ((ListaEtiquetaCadastroView) getActivity()).getTipo());
                    break;
                }
        }
    }

    /**
     * Queries the main supplier of the item's product and stores it on the item from the success
     * callback. A list without a company shows an error and runs nothing. The query is configured
     * and started on the UI thread.
     */
    private void visualizarFornecedor(final ProdutoListaItem pListaItem) {
        if (mLista.getEmpresaInteger() == null) {
            MensagemView.show(getActivity(), R.string.digite_a_empresa,
                    MensageTipo.ERRO);
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The reused query gets a new product and callback on each call, replacing the
                    // previous ones.
                    mConsultaFornecedorPrincipal.setProduto(pListaItem
                            .getProdutoInteger());
                    mConsultaFornecedorPrincipal
                            .setOnFinalizada(new ReplicacaoFinalizada() {

                                @Override
                                public void OnSucesso() {
                                    try {
                                        pListaItem
                                                .setFornecedor(mConsultaFornecedorPrincipal
                                                        .getFornecedor());

                                        if (mWaitgForCalculo)
                                            gravarItem(false);
                                    } finally {
                                        mWaitgForCalculo = false;
                                    }
                                }

                                @Override
                                public void OnErro(String mensagem) {
                                    // Clears the pending-save flag so a failed query does not
                                    // cause a later save.
                                    mWaitgForCalculo = false;
                                    MensagemView
                                            .show(getActivity(),
                                                    getActivity()
                                                            .getString(
                                                                    R.string.erro_consulta),
                                                    MensageTipo.ERRO);
                                }
                            });
                    mConsultaFornecedorPrincipal.execute(getActivity());
                }
            });
        }
    }

    /**
     * Runs for the stock button. It needs a company and a product, then queries stock for that
     * pair. On success, the stock is stored on the item, a flagged save runs, and then the
     * supplier query starts, so the two queries run one after the other. On error, only a message
     * is shown and the supplier query is skipped.
     */
    private void calcularEstoque(final ProdutoListaItem pListaItem) {
        if (mLista.getEmpresaInteger() == null) {
            MensagemView.show(getActivity(), R.string.digite_a_empresa,
                    MensageTipo.ERRO);
            return;
        }
        if (pListaItem.getProdutoInteger() == null) {
            MensagemView.show(getActivity(), R.string.digite_o_produto,
                    MensageTipo.ERRO);
            return;
        }
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mConsultaEstoque.setEmpresa(mLista
                            .getEmpresaInteger());
                    mConsultaEstoque.setProduto(pListaItem
                            .getProdutoInteger());
                    mConsultaEstoque
                            .setOnFinalizada(new ReplicacaoFinalizada() {

                                @Override
                                public void OnSucesso() {
                                    try {
                                        pListaItem
                                                .setEstoque(mConsultaEstoque
                                                        .getEstoque());

                                        if (mWaitgForCalculo)
                                            gravarItem(false);
                                    } finally {
                                        // The flag is cleared even if gravarItem throws, and
                                        // before the supplier query starts, so the supplier
                                        // callback cannot save a second time.
                                        mWaitgForCalculo = false;
                                    }
                                    visualizarFornecedor(pListaItem);
                                }

                                @Override
                                public void OnErro(String mensagem) {
                                    mWaitgForCalculo = false;
                                    MensagemView
                                            .show(getActivity(),
                                                    getActivity()
                                                            .getString(
                                                                    R.string.ErroConsultarEstoque),
                                                    MensageTipo.ERRO);
                                }
                            });
                    mConsultaEstoque.execute(getActivity());
                }
            });
        }
    }

    /**
     * Discards the typed entry: drops focus, takes a new item from the host, repoints the bindings
     * and puts focus back on the code field. Focus is returned even when the reset fails.
     */
    private void cancelarItem() {
        try {
            if (getActivity().getCurrentFocus() != null)
                getActivity().getCurrentFocus().clearFocus();
            mListaItem = ((ListaEtiquetaCadastroListener) getActivity())
                    .onNovoItemDigitacao();
            atualizarDataBindingProduto();
        } catch (Exception e) {
            MensagemView
                    .show(getActivity(), e.getMessage(), MensageTipo.ERRO);
        }
        if (!getView().findViewById(
                R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra)
                .isFocused())
            getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra).requestFocus();
    }

    /**
     * Repoints the three kept bindings to the current mListaItem, needed after each replacement.
     * The code field's property follows the configured code type; combined types use
     * CarregarProdutoByType, as dataBinding does. Must run after dataBinding, since the binding
     * fields are null before it.
     */
    public void atualizarDataBindingProduto() {
        String campo = "";
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                campo = "ProdutoCodigoBarra";
                break;
            case REFERENCIA:
                campo = "ProdutoCodigoReferencia";
                break;
            case ID:
                campo = "ProdutoString";
                break;
            case CODIGO_BARRA_REFERENCIA:
                campo = "CarregarProdutoByType";
                break;
            case REFERENCIA_CODIGO_BARRA:
                campo = "CarregarProdutoByType";
                break;
            default:
                campo = "";
        }
        ProdutoListaItemCodBarra.SetSourceProperty(mListaItem, campo);
        ProdutoListaItemQuantidade.SetSourceProperty(mListaItem, "Quantidade");
        ProdutoListaItemLkpCodBarra.SetSourceProperty(mListaItem,
                "ProdutoDescricao");
    }

    /**
     * Same item replacement as cancelarItem but without moving focus; used after an add and when a
     * repeat merge is declined.
     */
    private void novoItemDigitacao() {
        mListaItem = ((ListaEtiquetaCadastroListener) getActivity())
                .onNovoItemDigitacao();
        atualizarDataBindingProduto();
    }

    /**
     * The callback id is the lookup button's id; the chosen value is set through
     * CarregarProdutoByType and the keyboard is shown on the code field. Other ids are ignored,
     * and errors are shown as messages.
     */
    @Override
    public void OnResult(Object param, Integer callbackId) {
        try {
            switch (callbackId) {
                case R.id.ListaEtiquetaCadastroItensFrag_btnConsulta:
                    mListaItem.setCarregarProdutoByType((String) param);
                    FuncoesUteis.exibirTeclado(getActivity(), (EditText) getView().findViewById(
                            R.id.ListaEtiquetaCadastroItensFrag_edCodigoBarra));
                    break;
            }
        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensageTipo.ERRO);
        }
    }

    /**
     * Shows the items card only when the list has items. In portrait, an empty card uses GONE and
     * gives up its space; in landscape it uses INVISIBLE and keeps its space. Does nothing before
     * the view exists.
     */
    public void setVisibleCardViewItens() {
        if (getView() == null)
            return;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_cvItens).setVisibility(mLista.getProdutoListaItens().size() <= 0 ? View.GONE : View.VISIBLE);
        } else {
            getView().findViewById(R.id.ListaEtiquetaCadastroItensFrag_cvItens).setVisibility(mLista.getProdutoListaItens().size() <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
