/*
 * Shows a client record's summary and its action buttons: new sale, edit, recent sales, the latest
 * sale from the server, financial pendencies, contact sync, phone call, WhatsApp and directions.
 * In onActivityCreated the fragment takes the Cadastro and CadastroDB from the host activity, and
 * every later step reads or writes those two shared objects. A change listener on the record runs
 * a duplicate CNPJ/CPF check, with the cnpjCpfOnChangeControle flag stopping it from re-entering.
 * For phone actions, selectPhone collects numbers from the record's addresses, checks them against
 * the device contacts, and shows DialogTelefones; the chosen number then goes to openWhatsApp or
 * telefonar.
 */
package br.com.syrotix.fragment.clientes;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.MapsAPI.GoogleMapsUtils;
import br.com.syrotix.R;
import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.dialog.DialogTelefones;
import br.com.syrotix.interfaces.ClientesCadastroListener;
import br.com.syrotix.lib.tipo.TiposCadastro;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.view.ClientesCadastroView;
import br.com.syrotix.view.PedidoVendaView;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.dialog.SubMenuDialog;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorBaseCmd;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.replicador.consulta.BaseConsultaServidor;
import genericFutura.replicador.controle.ControleReplicacaoPedido;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.utils.GenericUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The host activity must implement ClientesCadastroListener, and VerificaCnpjCPF and onClick also
 * cast it to ClientesCadastroView, so both types are required of the host.
 */
public class ClientesCadastroResumoFrag extends Fragment implements View.OnClickListener {
    private TextView edCNPJ;
    private TextView edFantasia;
    private TextView edObservacao;
    /**
     * Holds the last value given to setEnabled; onActivityCreated applies it again, so a call made
     * before the view existed still takes effect. It defaults to false.
     */
    private boolean enabled;
    private Cadastro cadastro;

    /**
     * Re-entry guard for VerificaCnpjCPF: while it is true, change notifications return at once,
     * including any raised when the check itself clears the field.
     */
    private boolean cnpjCpfOnChangeControle = false;
    /**
     * Stored in a field so the confirmation dialog's positive handler can still load the matching
     * record after VerificaCnpjCPF has returned.
     */
    private Integer cnpjCpfOnChangeclienteID = null;

    private CadastroDB cadastroDB;
    /**
     * Permission helper that telefonar uses to request CALL_PHONE before it opens the dialer.
     */
    private SysPermissaoControle SysPermicao = new SysPermissaoControle();

    public ClientesCadastroResumoFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates the layout here; listeners, bindings and visibility are set in
        // onActivityCreated, once getView() returns this view.
        return inflater.inflate(R.layout.fragment_clientes_cadastro_resumo_view, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Checks the host type before any cast; the exception goes to the catch below, so
            // nothing else is initialised and an error message is shown.
            if (!(getActivity() instanceof ClientesCadastroListener))
                throw new Exception("Interface ClientesCadastroListener não implementada!");

            // These are the host's own objects, not copies made here; this fragment reads and
            // writes their fields directly.
            cadastro = ((ClientesCadastroListener) getActivity()).onGetCadastro();
            cadastroDB = ((ClientesCadastroListener) getActivity()).onGetCadastroDB();

            // Order matters: IniciaComponentes needs cadastro (it reads getContatoId), DataBinding
            // needs both the record and the view, and setEnabled runs last so its re-enabling of
            // the action layouts is the final word.
            IniciaComponentes();

            DataBinding();
            setEnabled(enabled);

            // From here on, every CNPJ/CPF change on the shared record starts VerificaCnpjCPF.
            cadastro.setOnChange(new Cadastro.OnChangeCpfCnpj() {
                @Override
                public void onChange() {
                    VerificaCnpjCPF();
                }
            });

            // The rejection panel shows only when client approval is on in Parametros and the
            // record is REPROVADO; abrirNovaVenda blocks sales under the same condition.
            if (Parametros.getInstace().getAprovacaoClientes() == ParametrosTipos.AprovacaoClientesTipo.SIM &&
                    cadastro.getStatusAprovacao() == TiposCadastro.CadastroStatusAprovacao.REPROVADO)
                getView().findViewById(R.id.ClientesCadastroFrag_lyReprovacao).setVisibility(View.VISIBLE);
            else
                getView().findViewById(R.id.ClientesCadastroFrag_lyReprovacao).setVisibility(View.GONE);

        } catch (Exception e) {
            // A failure at any step above is logged and shown; the steps before it stay applied.
            Log.e(getClass().getSimpleName().toString(), "onActivityCreated", e);
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Checks whether the CNPJ/CPF just set already belongs to another record. It does nothing in
     * VISUALIZAR mode or while the guard is set. If a match exists, the user lacks
     * SysModulo_VendedorClientes, vendor visibility is not SEM_CONTROLE, and this record's vendor
     * is set, nonzero and not the current user's funcionario, the number is cleared and an error
     * is shown. Otherwise a matching record leads to a dialog that either loads that record or
     * clears the number.
     */
    private void VerificaCnpjCPF() {
        if (((ClientesCadastroView) getActivity()).getOperacao() == SubMenuDialog.SubMenuTipo.VISUALIZAR)
            return;

        if (cnpjCpfOnChangeControle)
            return;

        // Set before any lookup; each exit path resets it: the no-match branch, the catch block,
        // and both dialog buttons.
        cnpjCpfOnChangeControle = true;
        try {

            // The current record's id is passed along with the number; a null result counts as no
            // other record using this number.
            cnpjCpfOnChangeclienteID = cadastroDB.getCadastroID(cadastro.getCnpj_cpf(), cadastro.getId());
            if (cnpjCpfOnChangeclienteID != null && !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_VendedorClientes) &&
                    Parametros.getInstace().getVendedorVisualizaClientes() != ParametrosTipos.VisualizacaoVendedorTipo.SEM_CONTROLE &&
                    cadastro.getVendedorInteger() != null &&
                    cadastro.getVendedorInteger() != 0 &&
                    ControleAcesso.getInstance().getUser_current().getFk_funcionario() != cadastro.getVendedorInteger()) {

                // Clearing is best effort; its failure is ignored so the duplicate-owner error
                // below is still raised.
                try {
                    cadastro.setCnpj_cpf("");
                } catch (Exception ignored) {
                }

                // Handled by the catch at the end, which resets the guard and shows this message.
                throw new Exception("Cnpj/CPF já existente. Porém é  de outro vendedor!");
            }

            // In this branch the guard is reset only inside the button handlers, so changes made
            // while the dialog is open are ignored.
            if (cnpjCpfOnChangeclienteID != null) {
                FuncoesUteis.Confirmacao(
                        (String) getText(R.string.CNPJ_CPF_Existente),
                        (String) getText(R.string.CNPJ_CPF_Existente_Pergunta) + "(" + cadastro.getCnpj_cpf() + ")",
                        getActivity(),
                        (dialogInterface, i) -> {
                            // Positive answer: reset the guard, then ask the host to load the
                            // existing record by the id stored in cnpjCpfOnChangeclienteID.
                            cnpjCpfOnChangeControle = false;
                            ((ClientesCadastroView) getActivity()).CarregaCadastro(cnpjCpfOnChangeclienteID);
                        },
                        (dialogInterface, i) -> {
                            // Negative answer: stay on the current record but drop the duplicated
                            // number; a failure here is only logged.
                            cnpjCpfOnChangeControle = false;
                            try {
                                cadastro.setCnpj_cpf("");
                            } catch (Exception e) {
                                Log.e(ClientesCadastroView.class.getName(), e.getMessage(), e);
                            }
                        });
            } else {
                // No match was found, so the guard is released at once.
                cnpjCpfOnChangeControle = false;
            }

        } catch (Exception e) {
            // Covers the duplicate-owner error and any lookup failure; the guard is always
            // released so later changes are checked again.
            cnpjCpfOnChangeControle = false;
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Binds record properties one way to the text views; the ids are looked up through the
     * activity. The record is kept in LOADING while binding, and the finally block always leaves
     * it in BROWSING, even if a bind throws.
     */
    private void DataBinding() {
        cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);
        try {
            UiBinder.bind(getActivity(), R.id.ClientesCadastroFrag_edCnpjCPF, "Text", cadastro, "Cnpj_cpf", BindingMode.ONE_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroFrag_edFantasia, "Text", cadastro, "Fantasia", BindingMode.ONE_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroFrag_edObservacao, "Text", cadastro, "Observacao", BindingMode.ONE_WAY);
            UiBinder.bind(getActivity(), R.id.ClientesCadastroFrag_edReprovacaoUsuario, "Text", cadastro, "Usuario_aprovacaoReprovacao", BindingMode.ONE_WAY);
            // The approval date-time is turned into text by the shared date-time formatter from
            // Formatadores.
            UiBinder.bind(getActivity(), R.id.ClientesCadastroFrag_edReprovacaoDataHora, "Text", cadastro, "Data_hora_aprovacao", BindingMode.ONE_WAY, new ToStringConverter(Formatadores.getInstance().formatadorDataHora()));
        } finally {
            cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
        }
    }

    /**
     * Sends every action button's click to onClick. It sets the sync label from getContatoId():
     * above zero means already synced. syncContact's onPostExecute uses the same rule after a
     * sync.
     */
    private void IniciaComponentes() {
        getView().findViewById(R.id.ClientesResumo_NovaVenda).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_Editar).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_UltimasVendas).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_UltimaVenda).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_Sincronizar).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_WhatsApp).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_ComoChegar).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_Ligar).setOnClickListener(this);
        getView().findViewById(R.id.ClientesResumo_PendenciasFinanceiras).setOnClickListener(this);


        if (cadastro.getContatoId() > 0)
            ((TextView) getView().findViewById(R.id.ClientesResumo_SincronizarTxt)).setText(R.string.sincronizado);
        else
            ((TextView) getView().findViewById(R.id.ClientesResumo_SincronizarTxt)).setText(R.string.sinc_contato);
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; ids not listed here do nothing.
        switch (view.getId()) {
            case R.id.ClientesResumo_Editar:
                // Rebuilds the activity's options menu, then switches the host to EDITAR and lets
                // it load that operation.
                getActivity().invalidateOptionsMenu();
                ((ClientesCadastroView) getActivity()).setOperacao(SubMenuDialog.SubMenuTipo.EDITAR);
                ((ClientesCadastroView) getActivity()).carregarOperacao();
                break;
            case R.id.ClientesResumo_NovaVenda:
                try {
                    // Any failure while starting a sale is only logged.
                    abrirNovaVenda();
                } catch (Exception e) {
                    Log.e(getClass().getSimpleName(), "abrirNovaVenda", e);
                }
                break;
            case R.id.ClientesResumo_PendenciasFinanceiras:
                // Needs a saved record (id above zero); for an unsaved one the click does nothing.
                if (cadastro.getId() > 0)
                    abrirPendenciasFinanceiras();
                break;
            case R.id.ClientesResumo_UltimasVendas:
                if (cadastro.getId() > 0)
                    abrirUltimasVendas();
                break;
            case R.id.ClientesResumo_Sincronizar:
                syncContact();
                break;
            case R.id.ClientesResumo_WhatsApp:
                try {
                    // Checks that the WhatsApp package is installed before collecting numbers; the
                    // ExceptionRes is shown as an error by the catch below.
                    if (!GenericUtils.isPackageInstalled("com.whatsapp", getActivity().getPackageManager()))
                        throw new ExceptionRes(R.string.app_whatsapp_nao_instalado);

                    selectPhone(true);
                } catch (Exception e) {
                    MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                }
                break;
            case R.id.ClientesResumo_ComoChegar:
                try {
                    // Routes to the full address from getEnderecoFatura(); any failure is shown as
                    // a short toast.
                    GoogleMapsUtils.comoChegar(getActivity(), cadastro.getEnderecoFatura().getEnderecoCompleto());
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ClientesResumo_Ligar:
                try {
                    selectPhone(false);
                } catch (Exception e) {
                    MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                }
                break;
            case R.id.ClientesResumo_UltimaVenda:
                // One-off server query for this client's latest order taken by the current user.
                // Its result arrives through the listener set below, after consultar is called.
                BaseConsultaServidor vBaseConsultaServidor = new BaseConsultaServidor() {
                    @Override
                    protected String getSQL() {
                        // Registers ID and STATUS as integer fields. FIRST 1 limits the result to
                        // one row, and the ID DESC order from getOrdem makes it the highest ID.
                        addCampo("ID", ReplicadorBaseCmd.FormatTipo.INTEGER);
                        addCampo("STATUS", ReplicadorBaseCmd.FormatTipo.INTEGER);

                        return " SELECT FIRST 1 ID as ID, STATUS FROM PEDIDO  ";
                    }

                    @Override
                    protected String getGroupBy() {
                        return null;
                    }

                    @Override
                    protected String getHaving() {
                        return null;
                    }

                    @Override
                    protected String getFiltro() {
                        // Built by string concatenation on each call. For example, funcionario 7
                        // and client 42 give "( FK_VENDEDOR = 7 OR FK_VENDEDOR_EXTERNO = 7 ) and
                        // fk_cadastro = 42", so orders where the user is either vendor match.
                        return " ( FK_VENDEDOR = " + String.valueOf(ControleAcesso.getInstance().getUser_current().getFk_funcionario()) + " OR FK_VENDEDOR_EXTERNO = " +
                                String.valueOf(ControleAcesso.getInstance().getUser_current().getFk_funcionario()) + " ) and fk_cadastro = " + String.valueOf(cadastro.getId());
                    }

                    @Override
                    protected String getOrdem() {
                        return " ID DESC ";
                    }

                    @Override
                    public void limparFiltro() {

                    }
                };

                vBaseConsultaServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        // Each row is a map from column name to value; the code below reads the
                        // values as String and parses them.
                        ArrayList<HashMap<String, Object>> resultado = vBaseConsultaServidor.getResultado();
                        // No order found: offer to start a new sale; the negative button does
                        // nothing.
                        if (resultado.size() == 0) {
                            FuncoesUteis.Confirmacao(R.string.nenhuma_venda_encontrada, R.string.iniciar_venda_confirmacao, getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    abrirNovaVenda();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                        } else {
                            if (resultado.get(0) != null) {
                                // A STATUS equal to PedidoStatus.ABERTO's ordinal opens the order
                                // for editing; any other value opens it for viewing only. A null
                                // first row is skipped.
                                carregarPedidoServidor(Integer.valueOf((String) resultado.get(0).get("STATUS")) == TiposComum.PedidoStatus.ABERTO.ordinal() ? SubMenuDialog.SubMenuTipo.EDITAR : SubMenuDialog.SubMenuTipo.VISUALIZAR, Integer.valueOf((String) resultado.get(0).get("ID")));
                            }
                        }
                    }

                    @Override
                    public void OnErro(String msg) {

                    }
                });

                // The activity must be set before consultar runs the query.
                vBaseConsultaServidor.setActivity(getActivity());
                vBaseConsultaServidor.consultar();
                break;
            default:
                break;
        }
    }

    /**
     * Refuses to start a sale if an order is already being typed, or if the client is REPROVADO
     * while approval is on. Otherwise it opens PedidoVendaView with the client id and NOVO passed
     * as its ordinal.
     */
    private void abrirNovaVenda() {
        if (PedidoWTF.existePedidoEmDigitacao()) {
            Toast.makeText(getActivity(), R.string.pedido_edicao_existente, Toast.LENGTH_LONG).show();
            return;
        }

        if (Parametros.getInstace().getAprovacaoClientes() == ParametrosTipos.AprovacaoClientesTipo.SIM &&
                cadastro.getStatusAprovacao() == TiposCadastro.CadastroStatusAprovacao.REPROVADO) {
            Toast.makeText(getActivity(), R.string.acesso_negado_venda_cliente_reprovado, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(getActivity(), PedidoVendaView.class);
        intent.putExtra("nova_venda_cliente_id", cadastro.getId());
        intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.NOVO.ordinal());
        startActivity(intent);
    }

    private void abrirPendenciasFinanceiras() {
        Intent intent = new Intent(getActivity(), ConsultaOnLineView.class);
        // Extras: the CONTAS_RECEBER query type, the calling activity's class name, and the client
        // id under the key "consulta_tipo".
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {

            intent.putExtra("consulta_cliente", ConsultaOnLineView.ConsultaOnlineTipo.CONTAS_RECEBER);
            intent.putExtra("consulta_activity", getActivity().getClass().getName());
            intent.putExtra("consulta_tipo", cadastro.getId());

            startActivity(intent);
        } catch (Exception e) {
            // Failures building or starting the intent are logged and shown to the user.
            Log.e("CnsOnlineVendasView", "consultar", e);
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Creates a device contact for the client unless one is already linked (getContatoId() above
     * zero). The contact is built and added in the background, and the returned id is stored on
     * the record. For example, Fantasia "Loja X" with id 42 gets the display name "Loja X -
     * ID:42".
     */
    private void syncContact() {
        if (cadastro.getContatoId() > 0) {
            MensagemView.show(getActivity(), R.string.contato_ja_sincronizado, MensagemView.MensageTipo.AVISO);
            return;
        }

        try {
            CustomAsyncTask.execute(getActivity(), R.string.Sincronizando, new CustomAsyncTask.CustomAsyncTaskListener() {
                @Override
                public void doInBackground() throws Exception {
                    GenericUtils.Contacts contacts = new GenericUtils.Contacts();

                    contacts.setClientId(cadastro.getId());
                    contacts.setDisplayName(cadastro.getFantasia() + " - ID:" + String.valueOf(cadastro.getId()));
                    contacts.setEmail(cadastro.getE_mail());
                    // Company is the Fantasia of the first cadastro row with chk_empresa = 'S',
                    // then " - ", then the database suffix.
                    contacts.setCompany(BaseDados.getInstance().select("select fantasia from cadastro where chk_empresa = 'S' LIMIT 1;", new String[0]).getString(0) + " - " + BaseDados.getInstance().getDbConstante().getDbSufix());
                    contacts.setWorkNumber(cadastro.getEnderecoFatura().getFone());
                    contacts.setMobileNumber(cadastro.getEnderecoFatura().getCelular());

                    // The id returned here decides the label in onPostExecute: above zero shows
                    // "sincronizado", anything else offers sync again.
                    cadastro.setContatoId(GenericUtils.addContact(contacts));
                }

                @Override
                public void onPreExecute() {
                }

                @Override
                public void onPostExecute() throws Exception {
                    // Posted to the UI thread, so the label is changed there whatever thread calls
                    // onPostExecute.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cadastro.getContatoId() > 0)
                                ((TextView) getView().findViewById(R.id.ClientesResumo_SincronizarTxt)).setText(R.string.sincronizado);
                            else
                                ((TextView) getView().findViewById(R.id.ClientesResumo_SincronizarTxt)).setText(R.string.sinc_contato);
                        }
                    });
                }

                @Override
                public void onSucesso() {
                }

                @Override
                public void onErro(Exception e) {
                }
            });
        } catch (Exception e) {
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Keeps first-seen order and drops exact string duplicates only; the same number written in
     * two formats stays as two entries.
     */
    private void arrayAddIfNotContains(ArrayList<String> array, String valor) {
        if (!array.contains(valor))
            array.add(valor);
    }

    /**
     * Collects candidate numbers: billing address, then collection address, then each delivery
     * address, each in the order Fone, Fone_outro, Celular, WhatsApp. In call mode any value with
     * digits is kept. In WhatsApp mode a number needs at least 11 digits and is kept only if its
     * contact has a WhatsApp raw contact or it matches no contact at all. A number whose contact
     * lacks WhatsApp is dropped. The survivors are shown in DialogTelefones.
     */
    public void selectPhone(final boolean pWhatsApp) throws Exception {

        ArrayList<String> arrayTelefones = new ArrayList<>();

        // For example, a value with 10 digits passes isCelphone in call mode but not in WhatsApp
        // mode.
        if (isCelphone(cadastro.getEnderecoFatura().getFone(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoFatura().getFone()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone());
                else if (getContactIdByNumber(cadastro.getEnderecoFatura().getFone()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone());
            }

        if (isCelphone(cadastro.getEnderecoFatura().getFone_outro(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoFatura().getFone_outro()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone_outro());
                else if (getContactIdByNumber(cadastro.getEnderecoFatura().getFone_outro()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone_outro());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getFone_outro());
            }

        if (isCelphone(cadastro.getEnderecoFatura().getCelular(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoFatura().getCelular()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getCelular());
                else if (getContactIdByNumber(cadastro.getEnderecoFatura().getCelular()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getCelular());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getCelular());
            }


        if (isCelphone(cadastro.getEnderecoFatura().getWhatsApp(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoFatura().getWhatsApp()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getWhatsApp());
                else if (getContactIdByNumber(cadastro.getEnderecoFatura().getWhatsApp()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getWhatsApp());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoFatura().getWhatsApp());
            }

        if (isCelphone(cadastro.getEnderecoCobranca().getFone(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoCobranca().getFone()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone());
                else if (getContactIdByNumber(cadastro.getEnderecoCobranca().getFone()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone());
            }

        if (isCelphone(cadastro.getEnderecoCobranca().getFone_outro(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoCobranca().getFone_outro()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone_outro());
                else if (getContactIdByNumber(cadastro.getEnderecoCobranca().getFone_outro()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone_outro());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getFone_outro());
            }

        if (isCelphone(cadastro.getEnderecoCobranca().getCelular(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoCobranca().getCelular()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getCelular());
                else if (getContactIdByNumber(cadastro.getEnderecoCobranca().getCelular()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getCelular());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getCelular());
            }


        if (isCelphone(cadastro.getEnderecoCobranca().getWhatsApp(), pWhatsApp))
            if (pWhatsApp) {
                if (hasWhatsAppByNumber(cadastro.getEnderecoCobranca().getWhatsApp()))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getWhatsApp());
                else if (getContactIdByNumber(cadastro.getEnderecoCobranca().getWhatsApp()).equals(""))
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getWhatsApp());
            } else {
                arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoCobranca().getWhatsApp());
            }


        // Every delivery address is checked with the same four fields and rules as the two
        // addresses above.
        for (int i = 0; i < cadastro.getEnderecoEntregaItens().size(); i++) {
            if (isCelphone(cadastro.getEnderecoEntregaItens().get(i).getFone(), pWhatsApp))
                if (pWhatsApp) {
                    if (hasWhatsAppByNumber(cadastro.getEnderecoEntregaItens().get(i).getFone()))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone());
                    else if (getContactIdByNumber(cadastro.getEnderecoEntregaItens().get(i).getFone()).equals(""))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone());
                } else {
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone());
                }


            if (isCelphone(cadastro.getEnderecoEntregaItens().get(i).getFone_outro(), pWhatsApp))
                if (pWhatsApp) {
                    if (hasWhatsAppByNumber(cadastro.getEnderecoEntregaItens().get(i).getFone_outro()))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone_outro());
                    else if (getContactIdByNumber(cadastro.getEnderecoEntregaItens().get(i).getFone_outro()).equals(""))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone_outro());
                } else {
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getFone_outro());
                }


            if (isCelphone(cadastro.getEnderecoEntregaItens().get(i).getCelular(), pWhatsApp))
                if (pWhatsApp) {
                    if (hasWhatsAppByNumber(cadastro.getEnderecoEntregaItens().get(i).getCelular()))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getCelular());
                    else if (getContactIdByNumber(cadastro.getEnderecoEntregaItens().get(i).getCelular()).equals(""))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getCelular());
                } else {
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getCelular());
                }


            if (isCelphone(cadastro.getEnderecoEntregaItens().get(i).getWhatsApp(), pWhatsApp))
                if (pWhatsApp) {
                    if (hasWhatsAppByNumber(cadastro.getEnderecoEntregaItens().get(i).getWhatsApp()))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getWhatsApp());
                    else if (getContactIdByNumber(cadastro.getEnderecoEntregaItens().get(i).getWhatsApp()).equals(""))
                        arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getWhatsApp());
                } else {
                    arrayAddIfNotContains(arrayTelefones, cadastro.getEnderecoEntregaItens().get(i).getWhatsApp());
                }
        }

        // Stops with a warning when no number passed the filters.
        if (arrayTelefones.size() == 0) {
            MensagemView.show(getActivity(), R.string.numero_whatsapp_nao_identificado, MensagemView.MensageTipo.AVISO);
            return;
        }

        final DialogTelefones telDialog = new DialogTelefones(getActivity());
        for (int i = 0; i < arrayTelefones.size(); i++) {
            // The WhatsApp flag is computed again per number in WhatsApp mode and is always false
            // in call mode.
            telDialog.addWhats(arrayTelefones.get(i), (pWhatsApp ? hasWhatsAppByNumber(arrayTelefones.get(i)) : false));
        }

        telDialog.setListener(new DialogTelefones.OnSelectNumber() {
            @Override
            public void onSelect(HashMap<String, Object> item) {
                // DialogTelefones supplies the item map. A non-null "whatsapp" entry, or WhatsApp
                // mode, opens a chat with "55" prefixed to "telefone"; otherwise the number is
                // dialed.
                if (item.get("whatsapp") != null)
                    openWhatsApp("55" + item.get("telefone"));
                else if (pWhatsApp)
                    openWhatsApp("55" + item.get("telefone"));
                else
                    telefonar(item.get("telefone") + "");

                // The dialog closes after the chosen action has been started.
                telDialog.dismiss();
            }
        });
        telDialog.show();
    }

    /**
     * Requests CALL_PHONE, and on success opens the dialer with a tel: URI for pFone. A missing
     * dialer app and a denied permission each show an error message.
     */
    public void telefonar(final String pFone) {
        SysPermicao.SolicitarPermissao(getActivity(), Manifest.permission.CALL_PHONE, new SysPermissaoControle.OnPermissaoFinish() {
            public void OnSucesso() {
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + pFone));
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    MensagemView.show(getActivity(), activityException.getMessage(), MensagemView.MensageTipo.ERRO);
                }
            }

            public void OnErro() {
                MensagemView.show(getActivity(), getString(R.string.ErroPermissoesTelefone), MensagemView.MensageTipo.ERRO);
            }
        });
    }

    /**
     * A null number is treated as empty and only digits are kept. WhatsApp mode needs at least 11
     * digits; call mode needs at least one. For example, a value with 10 digits returns false for
     * WhatsApp and true for a call.
     */
    public boolean isCelphone(String pNumero, boolean pWhatsapp) {
        pNumero = FuncoesUteis.SomenteNumeros(pNumero == null ? "" : pNumero);
        if (pWhatsapp)
            return pNumero.equals("") ? false : pNumero.length() >= 11;
        else
            return pNumero.equals("") ? false : true;
    }

    /**
     * The argument is a contact id, as passed by hasWhatsAppByNumber. It looks for a raw contact
     * under that CONTACT_ID with account type "com.whatsapp" and returns the first one's _ID, or
     * null when there is no row or the cursor is null.
     */
    public String hasWhatsapp(String contactName) {
        String[] columns = {ContactsContract.RawContacts._ID};
        String[] selectionArgs = {contactName, "com.whatsapp"};
        String ret = null;
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " IN (?)";
        Cursor c = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, columns, selection, selectionArgs, null);
        if (c != null) {
            if (c.moveToNext()) {
                ret = c.getString(0);
            }
            c.close();
        }
        return ret;
    }

    /**
     * Chains number to contact id to WhatsApp raw contact; true only when such a raw contact
     * exists.
     */
    public boolean hasWhatsAppByNumber(String pNumero) {
        return hasWhatsapp(getContactIdByNumber(pNumero)) != null;
    }

    /**
     * Looks up the number through PhoneLookup's filter URI. When several contacts match, the loop
     * keeps the last row's id. It returns "" when nothing matches or the cursor is null, and
     * selectPhone relies on that.
     */
    public String getContactIdByNumber(String pNumero) {
        String contactName = "";
        String contactId = "";
        Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(pNumero)), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.Contacts._ID}, null, null, null);

        if (cursor != null)
            while (cursor.moveToNext()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }

        if (cursor != null)
            cursor.close();

        return contactId;
    }

    /**
     * Downloads an order from the server (RECEBER_PEDIDO) and opens it in PedidoVendaView. EDITAR
     * needs the SysModulo_EditarPedidoServidor permission. The caller passes an Integer id, so the
     * int cast keeps its value.
     */
    private void carregarPedidoServidor(SubMenuDialog.SubMenuTipo pTipo, long pedidoId) {
        try {

            if (pTipo == SubMenuDialog.SubMenuTipo.EDITAR && !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_EditarPedidoServidor))
                throw new ExceptionRes(R.string.permissao_negada_editar_pedido_servidor);

            final ControleReplicacaoPedido mControleReplicacaoPedido = new ControleReplicacaoPedido();
            mControleReplicacaoPedido.setTipo(ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
            mControleReplicacaoPedido.setPedidoID((int) pedidoId);
            mControleReplicacaoPedido.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    // Even after success, a null or zero order id on the controller is treated as
                    // a failed open.
                    if (mControleReplicacaoPedido.getPedidoID() != null && mControleReplicacaoPedido.getPedidoID() != 0) {
                        try {
                            // Only EDITAR and VISUALIZAR open the order; any other type does
                            // nothing.
                            switch (pTipo) {
                                case EDITAR:
                                case VISUALIZAR:
                                    // With sales-process control on, only an order still at
                                    // PROCESSO_INICIAL may be edited; viewing is always allowed.
                                    if (pTipo == SubMenuDialog.SubMenuTipo.EDITAR &&
                                            Parametros.getInstace().getControlaProcessoVenda() == Tipos.ControlaProcessoVenda.SIM &&
                                            mControleReplicacaoPedido.getProcessoAtual() != TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL)
                                        throw new ExceptionRes(R.string.Erro_processo_venda_atual);

                                    Intent intent = new Intent(getActivity(), PedidoVendaView.class);
                                    intent.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                                    intent.putExtra("operacao", pTipo.ordinal());
                                    intent.putExtra("abrir_pedido_servidor", true);
                                    startActivity(intent);
                                    break;
                            }
                        } catch (Exception e1) {
                            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e1), MensagemView.MensageTipo.ERRO);
                        }
                    } else {
                        MensagemView.show(getActivity(), R.string.erro_ao_abrir_pedido, MensagemView.MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String msg) {
                    MensagemView.show(getActivity(), msg, MensagemView.MensageTipo.ERRO);
                }
            });
            // Runs with the current activity; the result comes back through OnSucesso or OnErro
            // above.
            mControleReplicacaoPedido.execute(getActivity());

        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void openWhatsApp(String pNumero) {
        try {
            String pp = pNumero.replace(" ", "").replace("+", "");

            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(pp) +"@s.whatsapp.net");

            getActivity().startActivity(sendIntent);
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the online VENDAS query for this client, starting from a moment six months before now.
     */
    private void abrirUltimasVendas() {
        Intent intent = new Intent(getActivity(), ConsultaOnLineView.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {

            Calendar c = Calendar.getInstance();
            // Calendar.add clamps the day, so starting on the 31st of a month lands on the last
            // day of a shorter target month.
            c.add(Calendar.MONTH, -6);

            intent.putExtra("consulta_cliente", ConsultaOnLineView.ConsultaOnlineTipo.VENDAS);
            intent.putExtra("consulta_activity", getActivity().getClass().getName());
            intent.putExtra("consulta_tipo", cadastro.getId());
            // The start moment is passed as epoch milliseconds.
            intent.putExtra("consulta_data", c.getTimeInMillis());

            startActivity(intent);

        } catch (Exception e) {
            Log.e("CnsOnlineVendasView", "consultar", e);
            MensagemView.show(getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Stores the flag, then, if the view exists, enables or disables every child. When disabling,
     * it clears the activity's current focus. It then always re-enables the three action layouts,
     * so actions still work when editing is off. Last, NovaVenda is enabled only for a saved
     * record (id above zero); this runs after the layout re-enable so it wins.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (getView() != null) {
            FuncoesUteis.SetEnableAllItens(getView(), enabled);

            if (!enabled && getActivity().getCurrentFocus() != null)
                getActivity().getCurrentFocus().clearFocus();

            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ClientesResumo_LyAcoes), true);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ClientesResumo_LyAcoes2), true);
            FuncoesUteis.SetEnableAllItens(getView().findViewById(R.id.ClientesResumo_LyAcoes3), true);
            getView().findViewById(R.id.ClientesResumo_NovaVenda).setEnabled(cadastro.getId() > 0);
        }
    }

}
