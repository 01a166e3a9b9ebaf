/*
 * Runs the item-entry panel of a sales order in a layout that adds a second unit: a conversion
 * label plus a second quantity field and a second unit-value field. dataBinding ties the item list
 * to mPedido and the entry fields to properties of the current mPedidoItem.
 * atualizarDataBindingProduto later points those bindings at a new mPedidoItem whenever the item
 * is replaced, for example by cancelarItem. Buttons, long presses and row menu choices lead to
 * product lookups, barcode capture, stock checks or item dialogs, and lookup answers return
 * through OnResult. Parametros settings decide the code field's hint and search column, which
 * fields can be typed, and the focus and Enter-to-save order.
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

import bindroid.Binding;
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
 * Fills in the Mod2 layout's hooks from AbsPedidoVendaCadastroItensFrag and listens for clicks,
 * long clicks, lookup results and row menu choices on its own views, telling the sources apart by
 * view id or request code.
 */
public class PedidoVendaCadastroItensMod2Frag extends AbsPedidoVendaCadastroItensFrag implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, SubMenuDialog.OnSubMenuClick, View.OnLongClickListener {

    /**
     * Bindings for the second-unit widgets, kept as fields so atualizarDataBindingProduto can
     * point them at a new mPedidoItem. All three stay null until dataBinding runs, which is what
     * the null check there relies on.
     */
    protected Binding ProdutoConversao = null;
    protected Binding PedidoItemQuantidade2 = null;
    protected Binding PedidoItemValor2 = null;

    /**
     * Marks the order LOADING while the bindings are built. The finally block returns it to
     * BROWSING and calls SetListItens, so the list is filled even if one bind throws. Such an
     * exception is only printed, and the fields after it stay unbound.
     */
    @Override
    public void dataBinding() {

        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {

            // Each row of venda_cadastro_lista_itens shows four keys of an item, matched to the
            // view id array by position: sequencia to the sequence view, descricao to the
            // description view, and so on.
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroItensFrag_lsItens, "Adapter", mPedido, "ListItens", BindingMode.ONE_WAY,
                    new ListViewSimpleAdapterConverter(getActivity(), R.layout.venda_cadastro_lista_itens, new String[]{"sequencia", "descricao", "valorunit", "quantidade"}, new int[]{R.id.VendaCadastroItens_tvSequencia, R.id.VendaCadastroItens_tvDescricao, R.id.VendaCadastroItens_tvValorUnit, R.id.VendaCadastroItens_tvQuantidade}));

            // The code field is bound to CarregarProdutoByType, the same property OnResult sets
            // with a lookup answer, so typed codes and looked-up codes take one path into the
            // item.
            PedidoItemCodBarra = UiBinder.bind(new EditTextTextPropertyString((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra), Property.OnBlinding.FOCUS, true), mPedidoItem, "CarregarProdutoByType", BindingMode.TWO_WAY);
            PedidoItemQuantidade = UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade), Parametros.getInstace().getCasasDecimaisQuantidade()), mPedidoItem, "Quantidade", BindingMode.TWO_WAY);
            PedidoItemValor = UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit), Parametros.getInstace().getCasasDecimais()), mPedidoItem, "UnitValor", BindingMode.TWO_WAY);
            PedidoItemLkpCodBarra = UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroItensFrag_tvProduto, "Text", mPedidoItem, "ProdutoDescricao", BindingMode.ONE_WAY);
            PedidoItemUnidade = UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroItensFrag_txtUnidade, "Text", mPedidoItem, "ProdutoUnidade", BindingMode.ONE_WAY);
            ProdutoConversao = UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroItensFrag2_Unidade2, "Text", mPedidoItem, "ProdutoConversao", BindingMode.ONE_WAY);
            // The second-unit pair mirrors the first pair. Quantidade2 is formatted with the
            // quantity decimal places and ValorUnit2 with the monetary decimal places, and both
            // bind two-way into mPedidoItem.
            PedidoItemQuantidade2 = UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade2), Parametros.getInstace().getCasasDecimaisQuantidade()), mPedidoItem, "Quantidade2", BindingMode.TWO_WAY);
            PedidoItemValor2 = UiBinder.bind(new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit2), Parametros.getInstace().getCasasDecimais()), mPedidoItem, "ValorUnit2", BindingMode.TWO_WAY);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
            mPedido.SetListItens();
        }
    }

    @Override
    public CardView getCardViewItens() {
        return (CardView) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_cvItens);
    }

    @Override
    public void pesquisarProduto() {

        // The button is fetched from the activity. Its id is the first case OnResult switches on.
        View view = getActivity().findViewById(R.id.PedidoVendaCadastroItensFrag_btnConsulta);
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ConsultaView.Produto(view, getActivity(), this, new String("codigo_barra"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case REFERENCIA:
                ConsultaView.Produto(view, getActivity(), this, new String("referencia"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case ID:
                ConsultaView.Produto(view, getActivity(), this, new String("_id"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case CODIGO_BARRA_REFERENCIA:
                ConsultaView.Produto(view, getActivity(), this, new String("codigo_barra"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
            case REFERENCIA_CODIGO_BARRA:
                ConsultaView.Produto(view, getActivity(), this, new String("referencia"), getEditCodigoBarras().getText().toString(), getString(R.string.consulta_produto));
                break;
        }
    }


    /**
     * Wires the listeners, makes the first quantity and value fields focusable only when
     * Parametros allows typing them, and sets the focus chain through navegacaoItens.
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
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag2_Unidade2).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setFocusable(Parametros.getInstace().getVendaQuantidadeDigita());
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setFocusable(Parametros.getInstace().getVendaValorDigita());

        ListView lListView = ((ListView) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_lsItens));
        // Tapping a row passes its position to selecionaItem.
        lListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                selecionaItem(position);
            }
        });


        navegacaoItens();

        // On a COLETOR device the code field takes plain text input.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR)
            ((EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);

        // The hint follows the same five code types as pesquisarProduto, and each combined type
        // names both kinds of code.
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.PedidoVendaCadastroItensFrag_btnCancelarItem:
                cancelarItem();
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnGravarItem:
                gravarItem(true);
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnEstoqueItem:
                calcularEstoque(mPedidoItem);
                break;
            // Choosing a conversion unit needs a loaded product, because the lookup is filtered by
            // the product's id. The chosen unit comes back through OnResult as an Integer.
            case R.id.PedidoVendaCadastroItensFrag2_Unidade2:
                if (mPedidoItem.getProduto() != null) {
                    ConsultaView.ProdutoConversao(v, getActivity(), this, mPedidoItem.getProduto().getId());
                }
                else
                    MensagemView.show(getActivity(), R.string.selecione_um_produto, MensagemView.MensageTipo.AVISO);
                break;
            case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                // A short press clears mLocalizaItemVenda, so OnResult loads the chosen product
                // into the item. The lookup variant again follows the code type, and each combined
                // type reuses the barcode or reference lookup named first in it.
                mLocalizaItemVenda = false;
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
            case R.id.PedidoVendaCadastroItensFrag_imgBtnScanner:

                // Batch scanning needs the activity to implement OnArrayCaptureListener and the
                // order to have a price table. If either check fails, the price-table warning is
                // shown. The keyboard is closed before the capture screen opens.
                if ((getActivity() instanceof VendaBarcodeCaptureActivity.OnArrayCaptureListener) && mPedido.getTabelaPrecoInteger() != null) {
                    FuncoesUteis.fecharTeclado(getActivity(), (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra));
                    VendaBarcodeCaptureActivity.execute(getActivity(), (VendaBarcodeCaptureActivity.OnArrayCaptureListener) getActivity(), mPedido);
                }
                else
                    MensagemView.show(getActivity(), R.string.indique_tabela_preco_pedido_para_continuar, MensagemView.MensageTipo.AVISO);


                break;
        }
    }


    @Override
    public void cancelarItem() {
        try {
            if (getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }

            mPedidoItem = ((PedidoVendaListener) getActivity()).onNovoItemDigitacao();
            mPedidoItem.setpesquisaProduto(this);
            atualizarDataBindingProduto();
        } catch (Exception lErro) {
            MensagemView.show(getActivity(), lErro.getMessage(), MensagemView.MensageTipo.ERRO);
        }
        if (!getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra).isFocused()) {
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra).requestFocus();
        }
    }

    @Override
    public void atualizarDataBindingProduto() {
        // The base class rebinds the shared fields first, and this override then adds the three
        // second-unit bindings.
        super.atualizarDataBindingProduto();

        // Called (after a calculation) before dataBinding() has made these three: nothing to rebind yet.
        if (ProdutoConversao == null)
            return;

        ProdutoConversao.SetSourceProperty(mPedidoItem, "ProdutoConversao");
        PedidoItemValor2.SetSourceProperty(mPedidoItem, "ValorUnit2");
        PedidoItemQuantidade2.SetSourceProperty(mPedidoItem, "Quantidade2");
    }

    /**
     * Receives lookup answers. requestCode is compared with the ids of the views that start
     * lookups in this class. A result of an unexpected type fails its cast and is reported through
     * the catch as an error message.
     */
    public void OnResult(Object resultado, Integer requestCode) {
        try {
            switch (requestCode) {
                case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                    // mLocalizaItemVenda decides what the answer means. When false, the chosen
                    // code is loaded into the item and the keyboard reopens on the code field.
                    // When true, the activity, which must be a PedidoVendaView, is asked to locate
                    // that product among the order's lines.
                    if (!mLocalizaItemVenda) {
                        mPedidoItem.setCarregarProdutoByType((String) resultado);
                        FuncoesUteis.exibirTeclado(getActivity(), (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra));
                    }
                    else {
                        ((PedidoVendaView)getActivity()).localizarItemVenda(resultado);
                    }
                    break;
                case R.id.PedidoVendaCadastroItensFrag2_Unidade2:
                    // The conversion lookup answers with an Integer that becomes the item's
                    // conversion unit. The label and second-unit fields show it through their
                    // bindings.
                    mPedidoItem.setProdutoConversao((Integer)resultado);
                    break;
            }
        } catch (Exception lErro) {
            MensagemView.show(getActivity(), lErro.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void SubMenuClick(SubMenuDialog.SubMenuTipo opcao, long posicao) {
        try {
            switch (opcao) {
                case EDITAR:
                    // EDITAR and VISUALIZAR open the same dialog, editable or read-only depending
                    // on the last argument, and then run the automatic stock check on that row's
                    // item.
                    new PedidoItemDialog().show(getActivity(), mPedido.getPedidoItem((int) posicao), mPedido, true);
                    estoqueAutomatico(mPedido.getPedidoItem((int) posicao));
                    break;
                case VISUALIZAR:
                    new PedidoItemDialog().show(getActivity(), mPedido.getPedidoItem((int) posicao), mPedido, false);
                    estoqueAutomatico(mPedido.getPedidoItem((int) posicao));
                    break;
                case EXCLUIR:
                    // The index is copied into a final local for the confirmation callback. The
                    // callback fetches and removes the item only when the user confirms, then
                    // updates the card's visibility. Its errors need their own handler, since they
                    // happen after this method has returned.
                    final Integer vExcluir = (int) posicao;
                    FuncoesUteis.Confirmacao(R.string.excluir_item, R.string.excluir_item_confirmacao, getActivity(), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                PedidoItem pedidoItem = mPedido.getPedidoItem(vExcluir);
                                mPedido.RemoveItem(pedidoItem);
                                setVisibleCardViewItens();
                            }
                            catch (Exception Erro) {
                                MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(Erro), MensagemView.MensageTipo.ERRO);
                            }
                        }
                    }, null);
                    break;
                case ESTOQUE:
                    // Boxing with Integer.valueOf selects the calcularEstoque overload that takes
                    // the row index rather than a PedidoItem.
                    calcularEstoque(Integer.valueOf((int) posicao));
                    break;
            }
        } catch (Exception lErro) {
            MensagemView.show(getActivity(), lErro.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    @Override
    public void estoqueAutomatico(PedidoItem pedidoItem) {
        if (Parametros.getInstace().getCalculoEstoqueVenda() != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA) {
            calcularEstoque(pedidoItem);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.PedidoVendaCadastroItensFrag_imgBtnScanner:
                // A long press on the scanner starts single-code capture, while a short press
                // starts batch capture. The press is consumed even when the activity lacks
                // OnCaptureListener, and in that case nothing opens.
                if (getActivity() instanceof ProdutoBarcodeCaptureActivity.OnCaptureListener) {
                    ProdutoBarcodeCaptureActivity.execute(getActivity(), (ProdutoBarcodeCaptureActivity.OnCaptureListener) getActivity());
                }
                return true;

            case R.id.PedidoVendaCadastroItensFrag_tvProduto:
                // Product details need a loaded product id, which is passed to the details screen
                // as the produto_id extra.
                if (mPedidoItem.getProdutoInteger() == null) {
                    MensagemView.show(getActivity(), R.string.selecione_um_produto, MensagemView.MensageTipo.AVISO);
                }
                else {
                    Intent intent = new Intent(getActivity(), ProdutoMaisInfoView.class);
                    intent.putExtra("produto_id", mPedidoItem.getProdutoInteger());
                    startActivity(intent);
                }
                return true;
            case R.id.PedidoVendaCadastroItensFrag_btnConsulta:
                // A long press on the lookup button sets mLocalizaItemVenda, so the chosen product
                // is used to find an existing line of the order. This lookup searches _id and has
                // no prefilled text.
                mLocalizaItemVenda = true;
                ConsultaView.Produto(v, getActivity(), this, new String("_id"), null, getString(R.string.localiza_item_venda));
                return true;
        }
        return false;
    }

    /**
     * Sets the focus order and the fields where Enter saves the item. With value typing on, focus
     * runs Quantidade, ValorUnit, Quantidade2, ValorUnit2 and back to the code field. With it off,
     * focus runs Quantidade, Quantidade2, then the code field.
     */
    public void navegacaoItens() {


        if (Parametros.getInstace().getVendaValorDigita()) {
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edValorUnit);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edQuantidade2);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade2).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edValorUnit2);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit2).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);
        }

        else {
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edQuantidade2);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade2).setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);
        }

        // Enter num campo preenchido grava o item; nos campos de quantidade só quando o valor não é digitado
        View.OnKeyListener teclaListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("Key", String.valueOf(keyCode));
                Log.d("Action", String.valueOf(event.getAction()));

                if(v.getId() == R.id.PedidoVendaCadastroItensFrag_edQuantidade2 || v.getId() == R.id.PedidoVendaCadastroItensFrag_edQuantidade)
                {
                    if(!Parametros.getInstace().getVendaValorDigita())
                    {
                        // Only ACTION_DOWN counts, so one press saves once, and an empty field
                        // never saves.
                        if (keyCode == KeyEvent.KEYCODE_ENTER && !((EditText) v).getText().toString().equalsIgnoreCase("") && event.getAction() == KeyEvent.ACTION_DOWN)
                        {
                            // Enter saves through gravarItem(false), unlike the save button, which
                            // passes true.
                            gravarItem(false);
                        }
                    }
                } else
                {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && !((EditText) v).getText().toString().equalsIgnoreCase("") && event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        gravarItem(false);
                    }
                }
                // Returning false leaves the key unconsumed, so the field's normal Enter handling
                // still runs after a save.
                return false;
            }
        };



        // Quantidade2 and ValorUnit2 always get the listener. The code field gets it only when
        // neither quantity nor value is typed, so a code followed by Enter saves the item straight
        // away.
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade2).setOnKeyListener(teclaListener);
        getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit2).setOnKeyListener(teclaListener);



        if (!Parametros.getInstace().getVendaValorDigita() && !Parametros.getInstace().getVendaQuantidadeDigita()) {
            // With nothing else to type, the code field's next focus is itself, ready for the next
            // code.
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);

            getEditCodigoBarras().setOnKeyListener(teclaListener);
        }

        // Otherwise the code field hands focus to the first typeable field: Quantidade whenever
        // quantity is typed, and ValorUnit when only the value is typed.
        if (!Parametros.getInstace().getVendaValorDigita() && Parametros.getInstace().getVendaQuantidadeDigita()) {
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edQuantidade);
        }

        if (Parametros.getInstace().getVendaValorDigita() && Parametros.getInstace().getVendaQuantidadeDigita()) {
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edQuantidade);
        }

        if (Parametros.getInstace().getVendaValorDigita() && !Parametros.getInstace().getVendaQuantidadeDigita()) {
            getEditCodigoBarras().setNextFocusDownId(R.id.PedidoVendaCadastroItensFrag_edValorUnit);
        }
    }

    @Override
    public void setEnabled(Boolean enabled) {
        mEnabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_lsItens).setEnabled(true);
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade).setEnabled(enabled && Parametros.getInstace().getVendaQuantidadeDigita());
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit).setEnabled(enabled && Parametros.getInstace().getVendaValorDigita());
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edQuantidade2).setEnabled(enabled && Parametros.getInstace().getVendaQuantidadeDigita());
            getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edValorUnit2).setEnabled(enabled && Parametros.getInstace().getVendaValorDigita());

            // Disabling also hides the entry panel and drops focus. Enabling does not make the
            // panel visible again here.
            if (!enabled) {
                getView().findViewById(R.id.PedidoVendaItensFrag_SvDigitacao).setVisibility(View.GONE);
            }

            if (!enabled && getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
        }
    }

    @Override
    public EditText getEditCodigoBarras() {
        if (getView() != null) {
            return (EditText) getView().findViewById(R.id.PedidoVendaCadastroItensFrag_edCodigoBarra);
        }
        else {
            return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_ped_venda_cadastro_itens_mod2;
    }

}
