/*
 * Shows and edits the general data of a sales order: lookups for company, client, external seller,
 * seller, order type and price table, editors for discount, surcharge, freight and insurance,
 * read-only tax and product totals, and a tracking link that can be regenerated, shared or copied.
 * onActivityCreated takes the Pedido from the host activity, wires listeners and visibility in
 * iniciaComponentes, binds view properties to the order with UiBinder, then applies the stored
 * enabled flag. A click on a lookup opens a ConsultaView search that reports back through
 * OnResult, which writes the chosen id into the order so the bindings refresh the screen.
 * setEnabled may run before the view exists; the flag is kept and applied once the view is ready.
 */
package br.com.syrotix.fragment.movimentacao;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.EditTextTextPropertyFloat;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.view.ClientesCadastroView;

import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.replicador.controle.ControleReplicacaoGerarLink;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.view.ConsultaView;

import java.text.DecimalFormat;

/**
 * Handles its own clicks, long presses and lookup results, so every listener registered in
 * iniciaComponentes and every search opened in onClick routes back into this instance.
 */
public class PedidoVendaCadastroGeralFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, View.OnLongClickListener {


    /**
     * Order shared with the host activity and the other order screens; every binding, lookup
     * result and link update writes into this object. It is null until onActivityCreated succeeds.
     */
    private Pedido mPedido;
    /**
     * Last requested enabled state, kept so a setEnabled call made before the view exists is
     * applied later in onActivityCreated.
     */
    private boolean mEnabled;
    /**
     * Link generator, created only after components and bindings are set up without error;
     * GerarLink depends on it being present.
     */
    private ControleReplicacaoGerarLink mGerarLink;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so no layout params from the container are applied at
        // inflation; the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_ped_venda_cadastro_geral,null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {


            // Without the listener there is no order to edit, so the exception aborts setup; the
            // catch below logs it and shows it as an error message.
            if ( !(getActivity() instanceof PedidoVendaListener) )
                throw new Exception("Interface PedidoVendaListener não implementada!");

            mPedido = ((PedidoVendaListener)getActivity()).getPedido();

            // Listeners and row visibility come first, then bindings; both look views up through
            // getView, which is valid here because onCreateView has already returned the layout.
            iniciaComponentes();

            dataBinding();
            // Applies whatever enabled state setEnabled stored before the view was ready.
            setEnabled(this.mEnabled);

            mGerarLink = new ControleReplicacaoGerarLink();



        }catch (Exception ex){
            // Uses the class simple name as the log tag.
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", ex);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO );
        }



    }

    private void dataBinding(){



        // The order stays LOADING while bindings are created; the finally block returns it to
        // BROWSING even if a bind throws, so the order is never left in the loading state.
        mPedido.setState(BaseCadastro.BaseCadastroState.LOADING);

         try {

            // Each lookup gets two bindings: a two-way integer binding on the id, refreshed on
            // focus, and a one-way binding that shows the description from the order. For example,
            // choosing company 3 sets EmpresaInteger to 3 and the lookup then shows
            // EmpresaFantasia.
            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa), Property.OnBlinding.FOCUS), mPedido, "EmpresaInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa, "AutoFitTextViewText", mPedido, "EmpresaFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro), Property.OnBlinding.FOCUS), mPedido, "CadastroInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro, "AutoFitTextViewText", mPedido, "CadastroFantasiaRazao", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupVendExterno), Property.OnBlinding.FOCUS), mPedido, "VendedorExternoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupVendExterno, "AutoFitTextViewText", mPedido, "VendedorExternoFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupVendedor), Property.OnBlinding.FOCUS), mPedido, "VendedorInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupVendedor, "AutoFitTextViewText", mPedido, "VendedorFantasia", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido), Property.OnBlinding.FOCUS), mPedido, "TipoPedidoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido, "AutoFitTextViewText", mPedido, "TipoPedidoDescricao", BindingMode.ONE_WAY);

            UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupTabelaPreco),Property.OnBlinding.FOCUS), mPedido, "TabelaPrecoInteger", BindingMode.TWO_WAY);
            UiBinder.bind(getActivity(), R.id.PedidoVendaCadastroGeralFrag_GetlookupTabelaPreco, "AutoFitTextViewText", mPedido, "TabelaPrecoDescricao", BindingMode.ONE_WAY);




            // Money editors use the decimal-place count from Parametros; the float binding is
            // two-way, so typing updates the order and order changes update the field.
            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edDesconto),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalDesconto", BindingMode.TWO_WAY);

            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edAcrescimo),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalAcrescimo", BindingMode.TWO_WAY);
            // Percentual discount and surcharge bind to their own order properties; this fragment
            // does not derive the percentage from the absolute value or the reverse.
            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edDescontoPerc),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalDescontoPercentual", BindingMode.TWO_WAY);
            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edAcrescimoPerc),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalAcrescimoPercentual", BindingMode.TWO_WAY);


            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edVlFrete),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalFrete", BindingMode.TWO_WAY);

            UiBinder.bind( new EditTextTextPropertyFloat((EditText) getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_edVlSeguro),Parametros.getInstace().getCasasDecimais().intValue()), mPedido, "TotalSeguro", BindingMode.TWO_WAY);

            // Totals are one-way, display-only, formatted with the system mask and decimal
            // symbols; each binding builds its own DecimalFormat.
            UiBinder.bind(getActivity(),R.id.PedidoVendaCadastroGeralFrag_tvIPI,"Text",mPedido,"TotalIpi",
                    BindingMode.ONE_WAY,new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols())));

            UiBinder.bind(getActivity(),R.id.PedidoVendaCadastroGeralFrag_tvST,"Text",mPedido,"TotalStValor",
                    BindingMode.ONE_WAY,new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols())));
            UiBinder.bind(getActivity(),R.id.PedidoVendaCadastroGeralFrag_tvFCPST,"Text",mPedido,"TotalFCPSTValor",
                    BindingMode.ONE_WAY,new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols())));

            UiBinder.bind(getActivity(),R.id.PedidoVendaCadastroGeralFrag_tvTotalProduto,"Text",mPedido,"TotalProduto",
                    BindingMode.ONE_WAY,new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols())));

            // Plain one-way text; a long press on this view copies the link through onLongClick.
            UiBinder.bind(getActivity(),R.id.PedidoVendaCadastroGeralFrag_Txt_linkacompanhamento,"Text",mPedido,"LinkAcompanhamento",
                    BindingMode.ONE_WAY);

        }finally {
            mPedido.setState(BaseCadastro.BaseCadastroState.BROWSING);
            // Runs after the state is back to BROWSING, still inside finally, so it happens
            // whether or not binding succeeded.
            mPedido.SetListItens();
        }



    }

    /**
     * Only a saved order (id above zero) on an attached fragment can get a link; otherwise nothing
     * happens. The work is posted to the UI thread, where the order id and callback are set before
     * execute.
     */
    public void GerarLink() {
        if (mPedido.getId() > 0 && getActivity() != null){

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mGerarLink.SetPedidoID(mPedido.getId());
                    mGerarLink.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {

                            // Storing the link on the order updates the one-way bound link text.
                            mPedido.SetLinkAcompanhamento(mGerarLink.getLink());
                            // The result can arrive after the view is gone, so the share button is
                            // touched only while a view exists; it is enabled only if a link was
                            // stored.
                            if (getView() != null)
                                getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).setEnabled(mPedido.getLinkAcompanhamento() != null);

                        }

                        @Override
                        public void OnErro(String mensage) {
                            // The error text passed in is not shown; the user sees the generic
                            // query error string.
                            MensagemView.show(getActivity(),getActivity().getString(R.string.erro_consulta),MensagemView.MensageTipo.ERRO);
                        }
                    });


                   mGerarLink.execute(getActivity());
                }
            });

        }

    }

    /**
     * Sends the localized prefix, a space and the order link as plain text through the system
     * chooser, with no chooser title.
     */
    public void Compartilhar() {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getText(R.string.Acompanhe_pedido_link) + " " +  mPedido.getLinkAcompanhamento());
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, null));
    }

    /**
     * Lookups and the two link buttons all route to onClick; the link text routes to onLongClick;
     * the client lookup also gets its own long-press handler below.
     */
    private void iniciaComponentes(){


        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupTabelaPreco).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupVendExterno).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupVendedor).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnRegerar).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).setOnClickListener(this);
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_Txt_linkacompanhamento).setOnLongClickListener(this);


        // Long-pressing the client lookup opens the client form for the id typed in the lookup,
        // passed under the "cliente_id_open" key, but only when the user holds the client edit
        // permission. The id is parsed with Integer.valueOf, which throws on non-numeric text.
        getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                 // An empty client field opens nothing.
                 if (ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_EditarCadastroCliente) && !((Getlookup) v).getEditTextText().equals("")) {
                     Getlookup getlookup = (Getlookup) v;
                     if (!getlookup.getEditTextText().equals("")) {
                         Intent i = new Intent(getActivity(), ClientesCadastroView.class);
                         i.putExtra("cliente_id_open", Integer.valueOf(getlookup.getEditTextText()));
                         startActivity(i);
                     } else {
                         if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes) && Parametros.getInstace().getVendedorVisualizaClientes() != ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE) {
                         } else {
                             String lc_sql;
                             Cursor lc_cursor = null;

                             switch (Parametros.getInstace().getVendedorVisualizaClientes()) {
                                 case SEM_CONTROLE:
                                     Intent i = new Intent(getActivity(), ClientesCadastroView.class);
                                     i.putExtra("cliente_id_open", Integer.valueOf(getlookup.getEditTextText()));
                                     startActivity(i);
                                     break;


                                 case VENDEDOR:

                                     Cadastro cadastro = new Cadastro();
                                     CadastroDB cadastroDB = new CadastroDB();
                                     try {
                                         cadastroDB.getCadastro(Integer.valueOf(((Getlookup) v).getEditTextText()), cadastro);
                                     } catch (Exception e) {
                                         MensagemView.show(null, getText(R.string.ErroClientes) + " " + e.getMessage(), MensagemView.MensageTipo.ERRO);
                                     }

                                     if (cadastro.getVendedorInteger() == ControleAcesso.getInstance().getUser_current().getFk_funcionario()) {
                                         i = new Intent(getActivity(), ClientesCadastroView.class);
                                         i.putExtra("cliente_id_open", Integer.valueOf(getlookup.getEditTextText()));
                                         startActivity(i);
                                     } else {
                                         MensagemView.show(null, (String) getText(R.string.AcessoRestrito), MensagemView.MensageTipo.AVISO);
                                     }


                                 case GRUPO_VENDAS:


                                     // cliente e vendedor atual pertencem ao mesmo grupo de vendas
                                     lc_sql = "select  c._id" + " from cadastro c" + " where (c._id = ?)" + " and (exists(select gi._id from CADASTRO_GRUPO_VENDA_ITEM gi " + " where (gi.FK_CADASTRO = c._ID) and (gi.TIPO = ?)" + " and exists(select gi2._id from CADASTRO_GRUPO_VENDA_ITEM gi2 " + "           where (gi2.FK_CADASTRO = ?) and (gi2.TIPO = ?) " + "           and (gi2.FK_CADASTRO_GRUPO_VENDA = gi.FK_CADASTRO_GRUPO_VENDA)" + "          )" + "  ));";
                                     try {
                                         lc_cursor = BaseDados.getInstance().select(lc_sql, new String[]{((Getlookup) v).getEditTextText(), String.valueOf(ParametrosTipos.GrupoVendaTipo.CLIENTE.ordinal()), String.valueOf(ControleAcesso.getInstance().getUser_current().getFk_funcionario()), String.valueOf(ParametrosTipos.GrupoVendaTipo.VENDEDOR.ordinal())});
                                     } catch (Exception e) {
                                         MensagemView.show(null, getText(R.string.ErroClientes) + " " + e.getMessage(), MensagemView.MensageTipo.ERRO);
                                     }
                                     if (lc_cursor != null) {

                                         Intent i2 = new Intent(getActivity(), ClientesCadastroView.class);
                                         i2.putExtra("cliente_id_open", Integer.valueOf(getlookup.getEditTextText()));
                                         startActivity(i2);
                                     } else {
                                         MensagemView.show(null, (String) getText(R.string.AcessoRestrito), MensagemView.MensageTipo.AVISO);
                                     }
                             }
                         }
                     }
                 }


                // Always consumes the long press, whether or not a screen was opened, so no click
                // follows it.
                return true;
            }
        });// fim

        // The external seller row is shown only when the system parameters enable external
        // sellers.
        View layout = getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupVendExterno);
        layout.setVisibility(Parametros.getInstace().getUtilizaVendedorExterno()?View.VISIBLE:View.GONE);


        layout = getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupVendedor);
        // When the seller is chosen per item, the order-level seller row is hidden.
        layout.setVisibility(Parametros.getInstace().getUtilizaVendedorPorItem()?View.GONE:View.VISIBLE);

    }

    @Override
    public boolean onLongClick(View view) {
            // Only the link text is handled; any other view returns false so the system continues
            // its default handling.
            if (view.getId() == R.id.PedidoVendaCadastroGeralFrag_Txt_linkacompanhamento) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // Copies the current link with an empty clip label and confirms with a short
                // toast.
                ClipData clip = ClipData.newPlainText("", mPedido.getLinkAcompanhamento());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), R.string.link_copiado, Toast.LENGTH_SHORT).show();

                return true;
            } else {
                return false;
            }
    }

    @Override
    public void onClick(View v) {
        // Each lookup opens its search with this fragment as the result target; the chosen value
        // comes back in OnResult with the same lookup id.
        switch (v.getId()) {
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa:

                ConsultaView.ConsultaEmpresa(v,getActivity(), this);
                break;
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro:

                ConsultaView.ConsultaCliente(v, getActivity(),this);
                break;
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido:

                ConsultaView.TipoPedidoVenda(v,getActivity(), this);
                break;
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupTabelaPreco:

                ConsultaView.TabelaPreco(v,getActivity(), this);
                break;
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupVendExterno:

                // Both seller lookups use the same search, separated by EXTERNO and INTERNO seller
                // type.
                ConsultaView.ConsultaVendedor(v, getActivity(), TiposCadastro.CadastroTipoVendedor.EXTERNO, this);
                break;
            case R.id.PedidoVendaCadastroGeralFrag_GetlookupVendedor:

                ConsultaView.ConsultaVendedor(v, getActivity(),TiposCadastro.CadastroTipoVendedor.INTERNO, this);

                break;

            case R.id.PedidoVendaCadastroGeralFrag_BtnRegerar:
                 GerarLink();
                 // Uses the link already on the order; when generation succeeds, the callback in
                 // GerarLink sets the button state again from the new link.
                 getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).setEnabled(mPedido.getLinkAcompanhamento() != null);
                 break;
            case R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar:
                Compartilhar();
                break;

        }
    }



    /**
     * idLookup names the lookup that started the search, so the result goes to the matching order
     * property. A result that is not an Integer fails the cast and is shown as an error; unknown
     * ids change nothing but still get focus.
     */
    @Override
    public void OnResult(Object resultObj, Integer idLookup) {
        try {

            switch (idLookup) {
                case R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa:
                    mPedido.setEmpresaInteger((Integer) resultObj);
                    break;

                case R.id.PedidoVendaCadastroGeralFrag_GetlookupCadastro:
                    mPedido.setCadastroInteger((Integer) resultObj);
                    break;

                case R.id.PedidoVendaCadastroGeralFrag_GetlookupTipoPedido:
                    mPedido.setTipoPedidoInteger((Integer) resultObj);
                    break;

                case R.id.PedidoVendaCadastroGeralFrag_GetlookupTabelaPreco:
                    mPedido.setTabelaPrecoInteger((Integer) resultObj);
                    break;

                case R.id.PedidoVendaCadastroGeralFrag_GetlookupVendExterno:
                    mPedido.setVendedorExternoInteger((Integer) resultObj);
                    break;
                case R.id.PedidoVendaCadastroGeralFrag_GetlookupVendedor:
                    mPedido.setVendedorInteger((Integer) resultObj);
                    break;
                default:
                    break;
            }
            // Returns focus to the lookup that opened the search; the lookup bindings are set to
            // refresh on focus.
            getView().findViewById(idLookup).requestFocus();
        }catch (Exception ex){
            MensagemView.show(getActivity(), ex.getMessage(), MensagemView.MensageTipo.ERRO);
        }

    }



    /**
     * Stores the flag, then, if a view exists, applies rules in order where later calls override
     * earlier ones for the same rows: enable or disable all, default-data locks, seller
     * restriction, company, link card, share button. For example, when editing, without
     * multi-company and with a fixed company set, the company lookup ends up disabled.
     */
    public void setEnabled(boolean pEnabled){
        this.mEnabled = pEnabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), pEnabled);

            habilitarDadosPadrao(pEnabled);

            getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_GetlookupEmpresa).requestFocus();

            // Locks the seller row whenever the user lacks the seller-clients permission and sales
            // visibility is controlled, even when editing is enabled.
            if (!ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes)
                    && Parametros.getInstace().getVendedorVisualizaVendas() != ParametrosTipos.VisualizacaoVendasVendedorTipo.SEM_CONTROLE)
                FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupVendedor), false);

            // The company is editable only while editing and either multi-company is on or no
            // fixed company is configured.
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupEmpresa), pEnabled && (Parametros.getInstace().getMultiEmpresa() || Parametros.getInstace().getEmpresaInteger() == null));

            // The link card follows whether the order is saved, not pEnabled, so a saved order's
            // link can be regenerated or shared even in read-only mode.
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_cardLinkCompartilhamento), mPedido.getId() > 0);

            // Sharing stays disabled until a link exists.
            if (mPedido.getLinkAcompanhamento() == null)
                getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_BtnCompartilhar).setEnabled(false);


            // Read-only mode drops focus so no field keeps an active cursor.
            if (!pEnabled && getActivity().getCurrentFocus() != null)
                getActivity().getCurrentFocus().clearFocus();



        }
    }

    /**
     * Only acts while editing with the default-data lock on, disabling price table, external
     * seller, seller and order type; when pEnabled is false those rows were already disabled with
     * the whole view in setEnabled.
     */
    private void habilitarDadosPadrao(Boolean pEnabled) {

        if (pEnabled && Parametros.getInstace().getBloquearDadosPadrao()){
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupTabelaPreco), false);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupVendExterno), false);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupVendedor), false);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.PedidoVendaCadastroGeralFrag_lyGetlookupTipoPedido), false);
        }
    }
}
