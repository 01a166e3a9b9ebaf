/*
 * Lets the user enter items for a Reposicao supplied by the host activity, which must implement
 * ReposicaoCadastroListener. onActivityCreated fetches the Reposicao and the current
 * ReposicaoItem, wires the buttons and the list, and binds the code, quantity and description
 * widgets to the item while both objects are in LOADING state. A save, from the button or from
 * Enter in the quantity field, validates the item, applies any box-code conversion and adds it to
 * the Reposicao. Then, as after a cancel, it asks the activity for a fresh item and repoints the
 * three item bindings to it. Tapping a list row opens a submenu to view or delete that item, and
 * the lookup and scanner buttons hand results back through OnResult or the host activity.
 */
package br.com.syrotix.fragment.movimentacao;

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
import bindroid.ui.EditTextTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyString;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.parcelable.BarcodeReaderReposicaoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.ReposicaoBarcodeCaptureActivity;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.interfaces.ReposicaoCadastroListener;
import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;
import br.com.syrotix.view.ProdutoMaisInfoView;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.dialog.SubMenuDialog;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.view.ConsultaView;

import java.util.ArrayList;

public class ReposicaoCadastroItensFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, SubMenuDialog.OnSubMenuClick {
    /**
     * Holds the last value passed to setEnabled, so a call made before the view exists is applied
     * later by onActivityCreated.
     */
    private boolean mEnabled;
    private Reposicao mReposicao;
    private ReposicaoItem mItem;
    /**
     * The three item bindings are kept so novoItemDigitacao can point them at each new
     * ReposicaoItem. The list binding is not kept, because mReposicao itself is never replaced.
     */
    private Binding ReposicaoItemCodBarra;
    private Binding ReposicaoItemQuantidade;
    private Binding ReposicaoItemLkpCodBarra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_reposicao_itens, null);
    }

    /**
     * Safe to call before onCreateView: the flag is stored and the method returns early, and
     * onActivityCreated calls it again once the view exists.
     */
    public void setEnabled(Boolean Enabled) {
        mEnabled = Enabled;
        if (getView() == null) {
            return;
        }
        FuncoesUteis.SetEnableAllItens(getView(), Enabled);
        // The list is re-enabled after the blanket disable so rows can still be tapped to open the
        // view/delete submenu on a read-only Reposicao.
        getView().findViewById(R.id.ReposicaoCadastroItensFrag_lsItens).setEnabled(true);
        if (!mEnabled) {
            getView().findViewById(R.id.ReposicaoCadastroItensFrag_lyDigitacao).setVisibility(View.GONE);
        }
        if (!Enabled && getActivity().getCurrentFocus() != null) {
            getActivity().getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Without the listener the exception is caught below and shown as an error message,
            // and nothing is bound.
            if (!(getActivity() instanceof ReposicaoCadastroListener)) {
                throw new Exception("Interface ReposicaoCadastroListener não implementada!");
            }
            mReposicao = ((ReposicaoCadastroListener) getActivity()).getReposicao();
            mItem = ((ReposicaoCadastroListener) getActivity()).getReposicaoItem();
            IniciaComponentes();
            setEnabled(mEnabled);
            // Both objects are marked LOADING only for the duration of DataBinding. The finally
            // block returns them to BROWSING even if binding throws, then calls setListItens on
            // the Reposicao, whose ListItens property feeds the list binding.
            mReposicao.setState(BaseCadastro.BaseCadastroState.LOADING);
            mItem.setState(BaseCadastro.BaseCadastroState.LOADING);
            try {
                DataBinding();
            } finally {
                mReposicao.setState(BaseCadastro.BaseCadastroState.BROWSING);
                mItem.setState(BaseCadastro.BaseCadastroState.BROWSING);
                mReposicao.setListItens();
            }
            navegacaoItens();
        } catch (Exception ex) {
            android.util.Log.e(this.getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
        }
        // The items card is shown whenever the Reposicao already has items.
        if (mReposicao.getReposicaoItens().size() > 0) getView().findViewById(R.id.ReposicaoCadastroItensFrag_cvItens).setVisibility(View.VISIBLE);
    }

    /**
     * Makes Enter in the quantity field save the item. nextFocusDown sends focus back to the code
     * field for the next entry.
     */
    private void navegacaoItens() {
        EditText edit = ((EditText) getView().findViewById(R.id.ReposicaoCadastroItensFrag_edQuantidade));
        edit.setNextFocusDownId(R.id.ReposicaoCadastroItensFrag_edCodigoBarra);
        edit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d("Key", String.valueOf(keyCode));
                Log.d("Action", String.valueOf(event.getAction()));
                // An empty quantity is ignored. One Enter press produces a down and an up event,
                // and only the down event saves, so the item is not added twice. Returning false
                // leaves the key to default handling.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && !((EditText) v).getText().toString().equalsIgnoreCase("")) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        gravarItem(false);
                    }
                }
                return false;
            }
        });

    }

    private void IniciaComponentes() {
        getView().findViewById(R.id.ReposicaoCadastroItensFrag_imgBtnScanner).setOnClickListener(this);
        getView().findViewById(R.id.ReposicaoCadastroItensFrag_btnCancelarItem).setOnClickListener(this);
        getView().findViewById(R.id.ReposicaoCadastroItensFrag_btnGravarItem).setOnClickListener(this);
        getView().findViewById(R.id.ReposicaoCadastroItensFrag_btnConsulta).setOnClickListener(this);
        ((ListView) getView().findViewById(R.id.ReposicaoCadastroItensFrag_lsItens)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The list is shown in reverse order
                index = (mReposicao.getReposicaoItens().size() - 1) - index;
                selecionaItem(index);
            }
        });
    }

    /**
     * index is a position in getReposicaoItens(), and the dialog passes it back as posicao to
     * SubMenuClick. Delete is offered only when the activity's operation is EDITAR or NOVO, while
     * view and cancel are always offered.
     */
    public void selecionaItem(Integer index) {
        SubMenuDialog fragment = new SubMenuDialog();
        fragment.setOnSubMenuClick(ReposicaoCadastroItensFrag.this);
        fragment.setCancelar(true);
        fragment.setVisualizar(true);
        if ((((ReposicaoCadastroListener) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.EDITAR) ||
                (((ReposicaoCadastroListener) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.NOVO))
            fragment.setExcluir(true);
        fragment.show(getActivity(), index, SubMenuDialog.DialogDescricaoView.PEDIDO_ITEM);
    }

    /**
     * limparFocus is true for the Save button and false for the Enter key. In both cases focus is
     * cleared before mItem is read, since the code field's binding is declared with
     * OnBlinding.FOCUS. On the Enter path focus is requested straight back so typing continues in
     * place.
     */
    private void gravarItem(boolean limparFocus) {
        try{
            View focusView = getActivity().getCurrentFocus();
            if(focusView != null){
                if(limparFocus) {
                    focusView.clearFocus();
                }
                else {
                    focusView.clearFocus();
                    focusView.requestFocus();
                }
            }
            // With no product loaded the method returns here, so the refocus at the end is skipped
            // too.
            if (mItem.getProduto() == null) return;
            // Validar or the conversion may throw. The message is then shown, the item is not
            // added, and the form keeps its values for correction.
            mItem.Validar();
            // The conversion runs before AddItem, so the stored item carries the unit barcode and
            // the converted quantity.
            atualizaCodigoCaixa();
            mReposicao.AddItem(mItem);
            novoItemDigitacao();
        }catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
        // Only the Save button path moves focus back to the code field.
        if (limparFocus && !getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra).isFocused()) {
            getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra).requestFocus();
        }
    }

    /**
     * Active only when the parameter enables box codes and the product's current barcode is
     * registered as a box code. The barcode is then replaced by the unit product's barcode, and
     * the quantity is scaled by the box's conversion factor.
     */
    private void atualizaCodigoCaixa() throws Exception {
        if (Parametros.getInstace().getUtilizaProdutoCodigoCaixa()) {
            if (mItem.getProduto().isCodigoCaixas(mItem.getProduto().getCodigoBarra())) {
                ProdutoCodigoCaixa codigo = mItem.getProduto().getCodigoCaixa(mItem.getProduto().getCodigoBarra());
                mItem.getProduto().setCodigoBarra(codigo.getCodigoBarraProduto().getCodigoBarra());
                switch (codigo.getOperacao()) {
                    case MULTIPLICACAO:
                        // Math.round on a float returns an int. Example: quantity 3 with
                        // MULTIPLICACAO and factor 12 becomes 36. The quantity is truncated to an
                        // int before scaling.
                        mItem.setQuantidade(Math.round(mItem.getQuantidade().intValue() * codigo.getFatorConversao().floatValue()));
                        break;
                    case DIVISAO:
                        // Example: quantity 30 with DIVISAO and factor 12 gives 2.5, which rounds
                        // to 3.
                        mItem.setQuantidade(Math.round(mItem.getQuantidade().intValue() / codigo.getFatorConversao().floatValue()));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ReposicaoCadastroItensFrag_btnGravarItem:
                gravarItem(true);
                break;
            case R.id.ReposicaoCadastroItensFrag_btnCancelarItem:
                cancelarItem();
                break;
            case R.id.ReposicaoCadastroItensFrag_btnConsulta:
                // The query matches the configured code type, and the combined types use the kind
                // named first. The chosen value returns through OnResult with this button's id as
                // request code.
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
                    default:
                        break;
                }
                break;
            case R.id.ReposicaoCadastroItensFrag_imgBtnScanner:
                // When the activity does not implement the capture listener, the scanner button
                // does nothing. Scanned results go to the activity, not to this fragment.
                if (getActivity() instanceof VendaBarcodeCaptureActivity.OnArrayCaptureListener) {
                    ReposicaoBarcodeCaptureActivity.execute(getActivity(), (VendaBarcodeCaptureActivity.OnArrayCaptureListener) getActivity(), reposicaoToParcelable());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a snapshot of the Reposicao header and its items for the capture screen.
     */
    private BarcodeReaderReposicaoParcelable reposicaoToParcelable() {
        BarcodeReaderReposicaoParcelable reposicao = new BarcodeReaderReposicaoParcelable();
        reposicao.setEmpresaFantasia(mReposicao.getEmpresaFantasia());
        reposicao.setSolicitadorNome(mReposicao.getSolicitadorNome());
        reposicao.setDataHora(mReposicao.getDataHora());
        reposicao.setReposicaoItens(reposicaoItensToArrayList());
        return reposicao;
    }

    /**
     * Each entry is flagged setIsPedido(true). Its code is the barcode, reference or id, chosen
     * the same way as for the lookup, with the id converted to a string, and its quantity is
     * truncated to an int.
     */
    private ArrayList<BarcodeReaderProdutoParcelable> reposicaoItensToArrayList() {
        ArrayList<BarcodeReaderProdutoParcelable> array = new ArrayList<>();
        for (int i = 0; i < mReposicao.getReposicaoItens().size(); i++ ) {
            ReposicaoItem reposicaoItem = mReposicao.getReposicaoItens().get(i);
            BarcodeReaderProdutoParcelable item = new BarcodeReaderProdutoParcelable();
            item.setIdProduto(reposicaoItem.getProdutoInteger());
            item.setIsPedido(true);
            switch (Parametros.getInstace().getProdutoCodigoTipos()) {
                case CODIGO_BARRA:
                    item.setCodBarra(reposicaoItem.getProdutoCodigoBarra());
                    break;
                case REFERENCIA:
                    item.setCodBarra(reposicaoItem.getProdutoCodigoReferencia());
                    break;
                case ID:
                    item.setCodBarra(String.valueOf(reposicaoItem.getProdutoInteger()));
                    break;
                case CODIGO_BARRA_REFERENCIA:
                    item.setCodBarra(reposicaoItem.getProdutoCodigoBarra());
                    break;
                case REFERENCIA_CODIGO_BARRA:
                    item.setCodBarra(reposicaoItem.getProdutoCodigoReferencia());
                    break;
                default:
                    break;
            }
            item.setQuantidade(reposicaoItem.getQuantidade().intValue());
            item.setDescricao(reposicaoItem.getProduto().getDescricao());
            array.add(item);
        }
        return array;
    }

    /**
     * Discards the current entry by replacing the item, then returns focus to the code field.
     * Nothing is removed from the Reposicao.
     */
    private void cancelarItem() {
        try {
            if (getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
            novoItemDigitacao();
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
        if (!getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra).isFocused()) {
            getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra).requestFocus();
        }
    }

    /**
     * The activity supplies the new item. If Novo fails the error is shown but the bindings are
     * still repointed. The property names must match those used in DataBinding, or the widgets
     * stop tracking the item.
     */
    private void novoItemDigitacao() {
        mItem = ((ReposicaoCadastroListener) getActivity()).onNovoItemDigitacao();
        try {
            mItem.Novo();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.formatErro(R.string.erro_inserir, e), MensagemView.MensageTipo.ERRO);
        }
        ReposicaoItemCodBarra.SetSourceProperty(mItem, "CarregarProdutoByType");
        ReposicaoItemQuantidade.SetSourceProperty(mItem, "Quantidade");
        ReposicaoItemLkpCodBarra.SetSourceProperty(mItem, "ProdutoDescricao");
        setVisibleCardViewItens();
    }

    /**
     * The lookup result string is written to CarregarProdutoByType, the same property the code
     * field is bound to. The keyboard is then opened on that field.
     */
    @Override
    public void OnResult(Object valor, Integer codigoRequisicao) {
        try {
            switch (codigoRequisicao) {
                case R.id.ReposicaoCadastroItensFrag_btnConsulta:
                    mItem.setCarregarProdutoByType((String) valor);
                    FuncoesUteis.exibirTeclado(getActivity(), (EditText) getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra));
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * posicao is already a model index, because the list click reversed the row index.
     */
    @Override
    public void SubMenuClick(SubMenuDialog.SubMenuTipo tipo, final long posicao) {
        try {
            switch (tipo) {
                case CANCELAR:
                    break;
                case EXCLUIR:
                    FuncoesUteis.Confirmacao(R.string.excluir_item, R.string.excluir_item_confirmacao, getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The item is removed only after the user confirms. It is looked up by
                            // posicao when the confirmation fires.
                            mReposicao.RemoveItem(mReposicao.getReposicaoItens().get((int)posicao));
                        } catch (Exception ex) {
                            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
                        }
                        }
                    }, null);
                    break;
                case VISUALIZAR:
                    Intent it = new Intent(getActivity(), ProdutoMaisInfoView.class);
                    // Opens the product detail screen with the item's product id under the key
                    // produto_id.
                    it.putExtra("produto_id", mReposicao.getReposicaoItens().get((int)posicao).getProdutoInteger());
                    startActivity(it);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Must run after the view exists and after mItem and mReposicao are set, since the bindings
     * take the objects current at this moment.
     */
    public void DataBinding() {
        // On a collector device the code field is switched to plain text input.
        if (Parametros.getInstace().getProdutoDigitacaoTipos() == ParametrosTipos.DispositivoTipo.COLETOR) {
            ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setInputType(InputType.TYPE_CLASS_TEXT);
        }
        switch (Parametros.getInstace().getProdutoCodigoTipos()) {
            case CODIGO_BARRA:
                ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setHint(R.string.CodigoDeBarras);
                break;
            case REFERENCIA:
                ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setHint(R.string.Ref);
                break;
            case ID:
                ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setHint(R.string.ID);
                break;
            case CODIGO_BARRA_REFERENCIA:
                ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setHint(R.string.CodigoBarrasReferencia);
                break;
            case REFERENCIA_CODIGO_BARRA:
                ((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra)).setHint(R.string.ReferenciaCodigoBarras);
                break;
            default:
                break;
        }
        // The code field binds two-way to CarregarProdutoByType, the quantity binds two-way as an
        // integer, and the product description binds one-way to the label.
        ReposicaoItemCodBarra = UiBinder.bind(new EditTextTextPropertyString((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edCodigoBarra), Property.OnBlinding.FOCUS, true), mItem, "CarregarProdutoByType", BindingMode.TWO_WAY);
        ReposicaoItemQuantidade = UiBinder.bind(new EditTextTextPropertyInteger((EditText)getView().findViewById(R.id.ReposicaoCadastroItensFrag_edQuantidade)), mItem, "Quantidade", BindingMode.TWO_WAY);
        ReposicaoItemLkpCodBarra = UiBinder.bind(getActivity(), R.id.ReposicaoCadastroItensFrag_tvProduto, "Text", mItem, "ProdutoDescricao", BindingMode.ONE_WAY);

        // Each list row maps the descricao and quantidade keys of ListItens onto the two row
        // TextViews.
        UiBinder.bind(getActivity(), R.id.ReposicaoCadastroItensFrag_lsItens, "Adapter", mReposicao, "ListItens", BindingMode.ONE_WAY,
                new ListViewSimpleAdapterConverter(getActivity(), R.layout.reposicao_cadastro_lista_itens,
                        new String[] {
                                "descricao",
                                "quantidade"
                        }, new int[] {
                        R.id.ReposicaoCadastroItens_tvDescricao,
                        R.id.ReposicaoCadastroItens_tvQuantidade
                }));
        setVisibleCardViewItens();
    }

    /**
     * Callable before the view exists, in which case it does nothing. With no items the card is
     * GONE in portrait but INVISIBLE in landscape, where it still keeps its space in the layout.
     */
    public void setVisibleCardViewItens() {
        if (getView() == null) return;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getView().findViewById(R.id.ReposicaoCadastroItensFrag_cvItens).setVisibility(mReposicao.getReposicaoItens().size() > 0 ? View.VISIBLE : View.GONE);
        } else {
            getView().findViewById(R.id.ReposicaoCadastroItensFrag_cvItens).setVisibility(mReposicao.getReposicaoItens().size() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }


}
