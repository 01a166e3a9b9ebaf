/*
 * Android fragment for entering the items of a sales order: it binds the order's item list to a
 * ListView and binds the entry fields (product code, quantity, unit price, description, unit) to
 * the item being typed, held in mPedidoItem. Parametros settings decide which fields can be typed,
 * the hint and lookup column of the code field, and how focus moves between fields. Clicks, long
 * clicks, lookup results (OnResult) and item submenu actions (SubMenuClick) all work on mPedido
 * and mPedidoItem. Saving and stock checks go through gravarItem and calcularEstoque from the
 * superclass. The host activity is cast to PedidoVendaListener, PedidoVendaView and the barcode
 * listener interfaces, so it must implement them for those paths to work.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.cardview.widget.CardView;

import bindroid.BindingMode;
import bindroid.converters.ListViewSimpleAdapterConverter;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.dialog.PedidoItemDialog;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.view.ProdutoMaisInfoView;
import br.com.syrotix.view.PedidoVendaView;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.view.ConsultaView;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * Listens for clicks, long clicks and lookup results itself, so every registered view and lookup
 * call passes this and is told apart by view id.
 */
public class PedidoVendaCadastroItensFrag extends AbsPedidoVendaCadastroItensFrag implements
        View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult,
        View.OnLongClickListener {

    /**
     * Creates all UI bindings; the entry fields must exist in getView() before this runs, or
     * findViewById fails.
     */
    @Override
    public void dataBinding() {
        // The order is held in LOADING while bindings are created and the finally block returns it
        // to BROWSING even if a bind throws.
        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            UiBinder.bind(this.getActivity(),
                    R.id.PedidoVendaCadastroItensFrag_lsItens, "Adapter",
                    mPedido, "ListItens", BindingMode.ONE_WAY, new ListViewSimpleAdapterConverter(
                            getActivity(),
                            R.layout.venda_cadastro_lista_itens,
                            new String[]{"sequencia",
                                    "descricao",
                                    "valorunit",
                                    "quantidade"},
                            new int[]{R.id.VendaCadastroItens_tvSequencia,
                                    R.id.VendaCadastroItens_tvDescricao,
                                    R.id.VendaCadastroItens_tvValorUnit,
                                    R.id.VendaCadastroItens_tvQuantidade}));

            // The code field is bound two-way with the FOCUS option to the CarregarProdutoByType
            // property, so a typed code goes to the item's product-loading setter rather than to a
            // plain text property.
            PedidoItemCodBarra = UiBinder.bind(
                    new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra), Property.OnBlinding.FOCUS, true),
                    mPedidoItem, "CarregarProdutoByType", BindingMode.TWO_WAY);

            // Quantity and unit price are float bindings whose decimal places come from
            // Parametros, so the quantity and price precision can differ.
            PedidoItemQuantidade = UiBinder.bind(
                    new EditTextTextPropertyFloat(
                            (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade), Parametros.getInstace().getCasasDecimaisQuantidade()),
                    mPedidoItem, "Quantidade", BindingMode.TWO_WAY);

            PedidoItemValor = UiBinder.bind(
                    new EditTextTextPropertyFloat(
                            (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit), Parametros.getInstace().getCasasDecimais()),
                    mPedidoItem, "UnitValor", BindingMode.TWO_WAY);

            // Product description and unit are one-way, display-only labels that follow whatever
            // product mPedidoItem has loaded.
            PedidoItemLkpCodBarra = UiBinder.bind(this.getActivity(),
                    R.id.PedidoVendaCadastroItensFrag_tvProduto, "Text",
                    mPedidoItem, "ProdutoDescricao", BindingMode.ONE_WAY);

            PedidoItemUnidade = UiBinder.bind(this.getActivity(), R.id.PedidoVendaCadastroItensFrag_txtUnidade, "Text", mPedidoItem, "ProdutoUnidade", BindingMode.ONE_WAY);

        } finally {
            // SetListItens runs after the state is back to BROWSING, so the list is refreshed once
            // the bindings exist.
            mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
            mPedido.SetListItens();
        }
    }

    /**
     * Looked up on each call, so this returns null-safe only while the fragment has a view.
     */
    @Override
    public CardView getCardViewItens() {
        return (CardView) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_cvItens);
    }

    /**
     * Opens the product lookup prefilled with the current text of the code field, searching the
     * column that matches the configured code mode.
     */
    @Override
    public void pesquisarProduto() {
        View v = getActivity().findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta);
        // The two combined modes search only their first-named column: CODIGO_BARRA_REFERENCIA
        // uses codigo_barra and REFERENCIA_CODIGO_BARRA uses referencia.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ConsultaView.Produto(v, getActivity(), this, new String("codigo_barra"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case REFERENCIA:
                ConsultaView.Produto(v, getActivity(), this, new String("referencia"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case ID:
                ConsultaView.Produto(v, getActivity(), this, new String("_id"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case CODIGO_BARRA_REFERENCIA:
                ConsultaView.Produto(v, getActivity(), this, new String("codigo_barra"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case REFERENCIA_CODIGO_BARRA:
                ConsultaView.Produto(v, getActivity(), this, new String("referencia"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
        }
    }

    /**
     * Wires the buttons, list and key navigation, and adapts the entry fields to Parametros; must
     * run after the view is created.
     */
    @Override
    public void iniciaComponentes() {

        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_btnCancelarItem).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_btnGravarItem).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_btnEstoqueItem).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_imgBtnScanner).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_imgBtnScanner).setOnLongClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta).setOnLongClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_tvProduto).setOnLongClickListener(this);
        // When typing of quantity or price is turned off in Parametros, that field cannot take
        // focus, and navegacaoItens then skips it.
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setFocusable(Parametros.getInstace().getVendaQuantidadeDigita());
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setFocusable(Parametros.getInstace().getVendaValorDigita());


        ((ListView) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_lsItens)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selecionaItem(position);
            }
        });

        //Navegacao entre componentes
        navegacaoItens();

        //Seta o tipo de layout do campo codigo barras
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
            ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);

        //Trocar o text de acordo com a configuracao do sistema
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            // The hint of the code field tells the user which code the current mode expects, one
            // hint per mode.
            case CODIGO_BARRA:
                ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setHint(R.string.Ref);
                break;
            case ID:
                ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setHint(R.string.ReferenciaCodigoBarras);
                break;
        }
    }

    /**
     * Dispatches by view id; ids not listed are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.PedidoVendaCadastroItensFrag_btnCancelarItem:
                this.cancelarItem();
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnGravarItem:
                this.gravarItem(true);
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnEstoqueItem:
                calcularEstoque(mPedidoItem);
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                // Marks the lookup as being for typing a new item, so OnResult loads the chosen
                // product into mPedidoItem instead of locating it in the list.
                mLocalizaItemVenda = false; //Consulta para digitacao de itens da venda
                switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                    case CODIGO_BARRA:
                        ConsultaView.Produto(view, getActivity(), this);
                        break;
                    case REFERENCIA:
                        ConsultaView.ProdutoReferencia(view, getActivity(), this);
                        break;
                    case ID:
                        ConsultaView.ProdutoId(view, getActivity(), this);
                        break;
                    case CODIGO_BARRA_REFERENCIA:
                        ConsultaView.Produto(view, getActivity(), this);
                        break;
                    case REFERENCIA_CODIGO_BARRA:
                        ConsultaView.ProdutoReferencia(view, getActivity(), this);
                        break;
                }
                break;
            // The multi-item scanner needs both a host activity that implements the array capture
            // listener and a price table on the order; if either is missing only a warning is
            // shown.
            case R.id.PedidoVendaCadastroItensFrag_imgBtnScanner:
                if (getActivity() instanceof VendaBarcodeCaptureActivity.OnArrayCaptureListener && mPedido.getTabelaPrecoInteger() != null) {
                    FuncoesUteis.fecharTeclado(getActivity(), (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra));
                    VendaBarcodeCaptureActivity.execute(getActivity(), (VendaBarcodeCaptureActivity.OnArrayCaptureListener) getActivity(), mPedido);
                } else {
                    MensagemView.show(getActivity(), R.string.indique_tabela_preco_pedido_para_continuar, MensagemView.MensageTipo.AVISO);
                }
                break;
        }
    }

    /**
     * Discards the item being typed and starts a fresh one from the activity.
     */
    @Override
    public void cancelarItem() {
        try {
            // Focus is cleared first so a field bound on focus does not write its text into the
            // item that is about to be replaced.
            if (getActivity().getCurrentFocus() != null)
                getActivity().getCurrentFocus().clearFocus();
            // The activity supplies the new item; this fragment registers itself as its product
            // search and the bindings are moved to it by atualizarDataBindingProduto.
            mPedidoItem = ((PedidoVendaListener) getActivity()).onNovoItemDigitacao();
            mPedidoItem.setpesquisaProduto(this);
            atualizarDataBindingProduto();
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }

        // Runs even when the reset above failed, so the code field always ends up focused for the
        // next entry.
        if (!getEditCodigoBarras().isFocused())
            getEditCodigoBarras().requestFocus();
    }


    /**
     * Receives lookup results; only the lookup button's id is handled, and mLocalizaItemVenda, set
     * by a short or long click, picks the branch.
     */
    public void OnResult(Object result, Integer IdControle) {
        try {
            switch (IdControle.intValue()) {
                case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                    // setCarregarProdutoByType returns false when the code does not load a
                    // product, which shows a warning; the keyboard is reopened on the code field
                    // either way.
                    if (!mLocalizaItemVenda) {
                        if (!mPedidoItem.setCarregarProdutoByType((String) result))
                            MensagemView.show(getActivity(), R.string.erro_codigo_produto, MensagemView.MensageTipo.AVISO);
                        FuncoesUteis.exibirTeclado(getActivity(), (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra));
                    } else {
                        ((PedidoVendaView) getActivity()).localizarItemVenda(result); //Localiza o produto no listbox
                    }
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * posicao is the item's position in the order, narrowed from long to int.
     */
    public void SubMenuClick(SubMenuDialog.SubMenuTipo subMenuTipo, final long posicao) {
        // Errors thrown while opening dialogs or computing stock are shown as error messages
        // instead of being thrown on.
        try {
            switch (subMenuTipo) {
                case ESTOQUE:
                    // Boxing posicao picks the calcularEstoque overload that takes an Integer
                    // position rather than a PedidoItem.
                    calcularEstoque(Integer.valueOf((int) posicao));
                    break;
                case EDITAR:
                    // EDITAR and VISUALIZAR open the same dialog, differing only in the final flag
                    // (true for edit, false for view), and both then run the automatic stock check
                    // for that item.
                    PedidoItemDialog pvd = new PedidoItemDialog();
                    pvd.show(getActivity(), mPedido.getPedidoItem((int) posicao), mPedido, true);
                    estoqueAutomatico(mPedido.getPedidoItem((int) posicao));
                    break;
                case VISUALIZAR:
                    PedidoItemDialog pvd2 = new PedidoItemDialog();
                    pvd2.show(getActivity(), mPedido.getPedidoItem((int) posicao), mPedido, false);
                    estoqueAutomatico(mPedido.getPedidoItem((int) posicao));
                    break;
                case EXCLUIR:
                    // Removal happens only in the confirmation callback, after this method has
                    // returned, so it needs its own try and reports errors through
                    // getExceptionMessage.
                    FuncoesUteis.Confirmacao(R.string.excluir_item, R.string.excluir_item_confirmacao, getActivity(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // After removing the item, setVisibleCardViewItens updates the items
                            // card for the new list size.
                            try {
                                PedidoItem pi = mPedido.getPedidoItem((int) posicao);
                                mPedido.RemoveItem(pi);
                                setVisibleCardViewItens();
                            } catch (Exception ex) {
                                MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    }, null);
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }


    /**
     * Stock is computed for the item unless the configured stock mode is NAO_VALIDA.
     */
    @Override
    public void estoqueAutomatico(PedidoItem pi) {
        if (Parametros.getInstace().getCalculoEstoqueVenda() != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA)
            calcularEstoque(pi);
    }


    /**
     * Returns true for the three handled views so the long click is consumed; any other view
     * returns false and gets its normal handling.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                mLocalizaItemVenda = true;//Consulta para filtro em toda a lista de itens do pedido
                ConsultaView.Produto(v, getActivity(), this, new String("_id"), null,
                        getString(R.string.localiza_item_venda));
                break;
            // A long press on the scanner starts single-item capture; if the activity lacks the
            // listener nothing happens, but the event is still consumed.
            case R.id.PedidoVendaCadastroItensFrag_imgBtnScanner:
                if (getActivity() instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener) {
                    ProdutoBarcodeCaptureActivity.execute(getActivity(), (ProdutoBarcodeCaptureActivity.OnCaptureListener) getActivity());
                }
                break;
            // Extra product info needs a product on the current item; its id is passed to
            // ProdutoMaisInfoView as the produto_id extra.
            case R.id.PedidoVendaCadastroItensFrag_tvProduto:
                if (mPedidoItem.getProdutoInteger() == null)
                    MensagemView.show(getActivity(), R.string.necessario_selecionar_produto, MensagemView.MensageTipo.AVISO);
                else {
                    Intent it = new Intent(getActivity(), ProdutoMaisInfoView.class);
                    it.putExtra("produto_id", mPedidoItem.getProdutoInteger());
                    startActivity(it);
                }
                break;
            default:
                return false; //Nao consome o evento
        }
        return true; //Consome o evento
    }


    /**
     * Sets the order of focus from the code field through quantity and price according to which of
     * them can be typed, and adds Enter-to-save handling.
     */
    public void navegacaoItens() {
        if (Parametros.getInstace().getVendaValorDigita())
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edValorUnit);
        else
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);

        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);

        // One key listener serves the quantity, price and, in one mode, code fields; it saves with
        // gravarItem(false) on Enter key-down when the field is not empty, and always returns
        // false so the key still gets its normal handling.
        View.OnKeyListener q = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("Key", String.valueOf(keyCode));
                Log.d("Action", String.valueOf(event.getAction()));
                // When price typing is on, Enter on quantity never saves here, so focus can move
                // on to the price field; for example, quantity 2 with price typing off saves at
                // once on Enter.
                if (v.getId() == R.id.PedidoVendaCadastroItensFrag_edQuantidade) {
                    if (Parametros.getInstace().getVendaValorDigita() == true)
                        return false;
                    else if (keyCode == KeyEvent.KEYCODE_ENTER)
                        if (!((EditText) v).getText().toString().equalsIgnoreCase(""))
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                                PedidoVendaCadastroItensFrag.this.gravarItem(false);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER)
                    if (!((EditText) v).getText().toString().equalsIgnoreCase(""))
                        if (event.getAction() == KeyEvent.ACTION_DOWN)
                            PedidoVendaCadastroItensFrag.this.gravarItem(false);
                // Not consuming the event lets the next-focus ids set above still take effect.
                return false;
            }
        };
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setOnKeyListener(q);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setOnKeyListener(q);

        // With neither quantity nor price typed, the code field points focus to itself and saves
        // on Enter, so items can be entered one after another from the code field alone.
        if (Parametros.getInstace().getVendaValorDigita() == false && Parametros.getInstace().getVendaQuantidadeDigita() == false) {
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);
            getEditCodigoBarras().setOnKeyListener(q);
        }
        // The two cases here reduce to "quantity is typed", whatever the price setting, so focus
        // goes from the code field to quantity.
        if (Parametros.getInstace().getVendaValorDigita() == false && Parametros.getInstace().getVendaQuantidadeDigita() == true || Parametros.getInstace().getVendaValorDigita() == true && Parametros.getInstace().getVendaQuantidadeDigita() == true)
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edQuantidade);

        // With only price typed, focus goes from the code field straight to the price field.
        if (Parametros.getInstace().getVendaValorDigita() == true && Parametros.getInstace().getVendaQuantidadeDigita() == false)
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edValorUnit);

    }

    /**
     * Turns editing of the whole fragment on or off while keeping the item list usable.
     */
    @Override
    public void setEnabled(Boolean enabled) {
        // The flag is stored even without a view, so it is kept when the view does not exist yet.
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
            // The list is re-enabled after the blanket change so rows can still be tapped while
            // editing is off.
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_lsItens).setEnabled(true);
            // Quantity and price are enabled only if editing is on and Parametros allows typing
            // them, in line with their focusable setting.
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setEnabled(mEnabled && Parametros.getInstace().getVendaQuantidadeDigita());
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setEnabled(mEnabled && Parametros.getInstace().getVendaValorDigita());
            // Disabling also hides the entry panels and clears focus; enabling does not change
            // their visibility in this method.
            if (enabled == false) {
                getView().findViewById(R.id.PedidoVendaItensFrag_SvDigitacao).setVisibility(View.GONE);
                getView().findViewById(R.id.PedidoVendaCadastroItensFrag_lyDigitacao).setVisibility(View.GONE);
            }
            if (!enabled && getActivity().getCurrentFocus() != null)
                getActivity().getCurrentFocus().clearFocus();
        }
    }

    /**
     * Returns null when the fragment has no view, so callers made before the view exists or after
     * it is gone get null.
     */
    @Override
    public EditText getEditCodigoBarras() {
        if (getView() != null)
            return (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);
        return null;
    }


    /**
     * Layout inflated for this fragment, which must contain every view id used above.
     */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_ped_venda_cadastro_itens;
    }
}
