/*
 * Shows the Bluetooth printer settings held in a Parametros object from the host activity and lets
 * the user edit them. On activity creation it gets Parametros through the Listener interface and
 * registers for its change notifications. It then loads the server configuration, wires the click
 * handlers and binds the switch, spinner and lookup views to Parametros properties. Lookup clicks
 * open a layout query whose answer comes back through OnResult, and the printer button opens a
 * device picker once BLUETOOTH_CONNECT allows it. The test button prints a sample page in the
 * background with each printer type in turn.
 */
package br.com.syrotix.fragment.configuracoes;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import bindroid.BindingMode;
import bindroid.ui.AutofitTextViewTextPropertyInteger;
import bindroid.ui.SpinnerPositionPropertyInteger;
import bindroid.ui.SwitchCheckedPropertyBoolean;
import bindroid.ui.UiBinder;
import bindroid.utils.Property;

import br.com.syrotix.R;

import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.mensage.br.MensagemView;
import futura.android.sys.permissao.SysPermissaoControle;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.Getlookup;

import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterActivity;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.bluetooth.layout.Layout;
import genericFutura.model.geral.Parametros;
import genericFutura.view.ConsultaView;

/**
 * Acts as the click handler for its views and as the result target of the layout queries, and is
 * registered with Parametros and its device instance as a listener.
 */
public class ConfiguracaoImpressBluetoothFrag extends Fragment implements View.OnClickListener, DinamicaConsultaView.DinamicaConsultaResult, Parametros.IOnChangeUsaConfiguracaoServidorListener, BaseCadastro.FieldOnChangeListener {

    // region Atributos Globais

    private int          mComponent;
    /**
     * Settings object obtained from the host activity. It stays null until onActivityCreated gets
     * that far, which is why onDestroy checks it.
     */
    private Parametros   mParametros;
    /**
     * Mobile configuration id read from the device instance at startup, before the server instance
     * is loaded with the same id.
     */
    private Integer      mCfgServidorIdOriginal;
    /**
     * Created in iniciaComponentes; onRequestPermissionsResult forwards results to it, so it must
     * exist before any permission result arrives.
     */
    protected SysPermissaoControle mSysPermicao;

    // endregion

    // region Interface Listener

    public interface Listener {
        /**
         * The host activity must implement this; otherwise onActivityCreated shows an error and
         * binds nothing.
         */
        Parametros onGetParametros();
    }
    // endregion Interface Listener

    // region View Methods

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager attaches it to
        // the container itself.
        return inflater.inflate(R.layout.fragment_configuracao_view_impressora, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The exception thrown here goes to the catch below, so the rest of the setup is
            // skipped and only an error message is shown.
            if (!(getActivity() instanceof ConfiguracaoImpressBluetoothFrag.Listener))
                throw new Exception("Interface ConfiguracaoImpressBluetoothFrag.Listener não implementada.");

            this.mParametros        = ((ConfiguracaoImpressBluetoothFrag.Listener) getActivity()).onGetParametros();

            this.mCfgServidorIdOriginal = this.mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger();

            this.mParametros.setOnChangeConfiguracaoServidorListener(this);

            this.mParametros.getInstanceDispositivo().addFieldOnChangeListener(this);

            // Loads the server-side settings for the configuration id stored on the device, so
            // values taken from the server are current before binding.
            this.mParametros.getInstanceServidor().LoadDB(this.mParametros.getInstanceDispositivo().getConfiguracaoMobileInteger());

            // Components are set up before binding, and both need mParametros, which is assigned
            // above.
            this.iniciaComponentes();

            this.dataBinding();

        } catch (Exception e) {
            // Any failure in the setup ends up here, leaving the screen without bindings.
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    private void iniciaComponentes() {

        mSysPermicao = new SysPermissaoControle();
        FuncoesUteis.setOnClickSwitch((ViewGroup) this.getView().findViewById(R.id.ConfiguracaoFrag_lyImpressoraBluetoothUtiliza));
        this.getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).setOnClickListener(this);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout).setOnClickListener(this);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar).setOnClickListener(this);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao).setOnClickListener(this);

        // On Android 12 (API 31) and later, BLUETOOTH_SCAN is requested first, and the test runs
        // only from OnSucesso. Earlier versions run the test directly.
        this.getView().findViewById(R.id.ConfiguracaoFrag_TestarImpressora).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    mSysPermicao.SolicitarPermissao(ConfiguracaoImpressBluetoothFrag.this.getActivity(), Manifest.permission.BLUETOOTH_SCAN, new SysPermissaoControle.OnPermissaoFinish() {
                        @Override
                        public void OnSucesso() {
                            // Only ActivityNotFoundException is caught here, and its message is
                            // shown as an error.
                            try {
                                ConfiguracaoImpressBluetoothFrag.this.testarImpressora();
                            } catch (ActivityNotFoundException e) {
                                MensagemView.show(ConfiguracaoImpressBluetoothFrag.this.getActivity(), e.getMessage(), MensagemView.MensageTipo.ERRO);
                            }
                        }

                        @Override
                        public void OnErro() {
                            MensagemView.show(ConfiguracaoImpressBluetoothFrag.this.getActivity(),
                                    ConfiguracaoImpressBluetoothFrag.this.getString(R.string.ErroPermissoes),
                                    MensagemView.MensageTipo.ERRO);
                        }
                    });
                else {
                    ConfiguracaoImpressBluetoothFrag.this.testarImpressora();
                }
            }
        });

        // The fields here are always enabled, whatever the server configuration flag says.
        this.HabilitaCampos(true);

        // The "Component" intent extra carries a view id to focus on; the default 0 means no view
        // gets focus.
        this.mComponent = this.getActivity().getIntent().getIntExtra("Component", 0);

        if (this.mComponent != 0)
            this.getView().findViewById(this.mComponent).requestFocus();
    }

    private void testarImpressora() {

        if (getView() != null) this.getView().clearFocus();

        // The print runs through CustomAsyncTask with "Imprimindo" as its label. Every callback
        // other than doInBackground is empty, so the screen gives no result of the test.
        CustomAsyncTask.execute(getActivity(), "Imprimindo", new CustomAsyncTask.CustomAsyncTaskListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void doInBackground() throws Exception {
                // The counter stays 0 and is passed unchanged to every writeText call.
                Integer cont = 0;
                // Tries every printer type in declaration order against the same device. With 3
                // types, the device receives up to 3 sample pages, each headed by its type name.
                for (int i = 0; i < BluetoothPrinterBuilder.BluetoothPrinterType.values().length; i++) {
                    // Each type has its own try, so a failing type is logged and the loop moves on
                    // to the next one.
                    try {
                        // The type's class is instantiated by reflection, so it needs an
                        // accessible no-argument constructor.
                        BluetoothPrinter printer = (BluetoothPrinter) BluetoothPrinterBuilder.BluetoothPrinterType.values()[i].mClass.newInstance();
                        printer.setActivity(ConfiguracaoImpressBluetoothFrag.this.getActivity());
                        // Every type uses the device name saved in Parametros, so each sample page
                        // goes to the same printer.
                        printer.setDeviceName(ConfiguracaoImpressBluetoothFrag.this.mParametros.getImpressoraBluetoothNome());
                        printer.openConnection();
                        printer.writeByte(new byte[]{});
                        printer.centerText();
                        printer.writeByte(new byte[]{});
                        // The heading is the enum's text, which identifies which type produced
                        // each page.
                        printer.writeText(BluetoothPrinterBuilder.BluetoothPrinterType.values()[i].toString(), 1, cont);
                        printer.feedLine(2);
                        printer.reset();
                        printer.writeByte(new byte[]{});
                        printer.centerText();
                        printer.writeText("Centralizado", 1, cont);
                        printer.feedLine(2);
                        printer.reset();
                        printer.aligntLeft();
                        printer.writeText("Alinhado a esquerda", 2, cont);
                        printer.feedLine(2);
                        printer.reset();
                        printer.aligntRight();
                        printer.writeText("Alinhado a direita", 3, cont);
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeText("Barcode Normal", 4, cont);
                        printer.createBarCode(BluetoothPrinter.BarcodeType.EAN_13, BluetoothPrinter.BarcodeSize.GRANDE, "1234567890128");
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeText("QR Code Normal", 5, cont);
                        printer.feedLine(2);
                        printer.createQRCode("http://empresa.example", BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeText("Barcode Mini", 6, cont);
                        printer.feedLine(2);
                        printer.createBarCodeMini(BluetoothPrinter.BarcodeType.EAN_13, BluetoothPrinter.BarcodeSize.GRANDE, "1234567890128");
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeText("QR Code Mini", 7, cont);
                        printer.feedLine(2);
                        printer.createQRCodeMini("http://empresa.example", BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_1);
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeText("", 8, cont);
                        printer.feedLine(2);
                        printer.reset();
                        printer.centerText();
                        printer.writeTraco(0, 32, true);
                        printer.feedLine(2);
                        printer.reset();
                        // The content is printed and the connection closed before the pause, so
                        // the next type opens its own connection.
                        printer.printContent();
                        printer.closeConnection();
                        // Waits 3000 ms between types, so with 4 types the loop takes at least 12
                        // seconds on top of the printing.
                        Thread.sleep(3000);
                    } catch (Exception e) {
                        // Exceptions are only printed to the stack trace, so they never reach
                        // onErro.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPostExecute() throws Exception {
            }

            @Override
            public void onSucesso() {
            }

            @Override
            public void onErro(Exception errorException) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result to the permission controller, which calls OnSucesso or OnErro for
        // the BLUETOOTH_SCAN request made by the test button.
        mSysPermicao.SetResult(requestCode, permissions, grantResults);
    }

    private void dataBinding() {

        // Clears the trackers on the UsaConfigServidor trackable before new bindings are made.
        this.mParametros.getInstanceDispositivo().getUsaConfigServidorTrackable().clearTrackers();

        // ImpressoraBluetoothUtiliza(Boolean)
            UiBinder.bind(new SwitchCheckedPropertyBoolean((Switch) this.getView().findViewById(R.id.ConfiguracaoFrag_swImpressoraBluetooth)), this.mParametros, "UtilizaImpressoraBluetooth", BindingMode.TWO_WAY);

        // TipoImpressoraBluetooth
        Spinner spBluetoothTipo = (Spinner) this.getView().findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth);
        // The spinner items are the enum values in declaration order, and the position is bound to
        // ImpressoraBluetoothTipoInteger. Position 0 is therefore the first printer type.
        ArrayAdapter<BluetoothPrinterBuilder.BluetoothPrinterType> BluetoothPrinterTypeArrayAdapter = new ArrayAdapter<BluetoothPrinterBuilder.BluetoothPrinterType>(getActivity(), android.R.layout.simple_spinner_item, BluetoothPrinterBuilder.BluetoothPrinterType.values());
        BluetoothPrinterTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBluetoothTipo.setAdapter(BluetoothPrinterTypeArrayAdapter);
        UiBinder.bind(new SpinnerPositionPropertyInteger(spBluetoothTipo), this.mParametros, "ImpressoraBluetoothTipoInteger", BindingMode.TWO_WAY);

        // Layout
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout), Property.OnBlinding.FOCUS), this.mParametros, "LayoutFuturaMobileInteger", BindingMode.TWO_WAY);
        // Each lookup has two bindings: the integer code, two-way and tied to focus, and its
        // description, one-way, shown as the lookup text.
        UiBinder.bind(this.getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout, "AutoFitTextViewText", this.mParametros, "LayoutFuturaMobileDescricao", BindingMode.ONE_WAY);

        // Layout Lista Escolar
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar), Property.OnBlinding.FOCUS), this.mParametros, "LayoutListaEscolarInteger", BindingMode.TWO_WAY);
        UiBinder.bind(this.getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar, "AutoFitTextViewText", this.mParametros, "LayoutListaEscolarDescricao", BindingMode.ONE_WAY);

        // Layout Movimentacao
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao), Property.OnBlinding.FOCUS), this.mParametros, "LayoutMovimentacaoCaixaInteger", BindingMode.TWO_WAY);
        UiBinder.bind(this.getView(), R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao, "AutoFitTextViewText", this.mParametros, "LayoutMovimentacaoCaixaDescricao", BindingMode.ONE_WAY);

        // NomeImpressoraBluetooth
        UiBinder.bind(new AutofitTextViewTextPropertyInteger((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth), Property.OnBlinding.FOCUS), this.mParametros, "ImpressoraBluetooth", BindingMode.TWO_WAY);
        // Shows ImpressoraBluetoothNome one-way, so the name set by the picker in onClick appears
        // on the button.
        UiBinder.bind(this.getView(), R.id.ConfiguracaoFrag_BtnImpressoraBluetooth, "AutoFitTextViewText", this.mParametros, "ImpressoraBluetoothNome", BindingMode.ONE_WAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ConfiguracaoFrag_BtnImpressoraBluetooth:
                // The picker opens when BLUETOOTH_CONNECT is granted, or below API 31 when no
                // rationale is due. For example, API 30 with no rationale opens the picker, while
                // API 33 without the grant goes to requestBluetoothPermission.
                if ((!shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) || (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED)) {
                    BluetoothPrinterActivity.execute(getActivity(), new BluetoothPrinterActivity.Listener() {
                        @Override
                        public void onSelectNome(String Nome) {
                            // A null name leaves the saved printer unchanged.
                            if (Nome != null)
                                ConfiguracaoImpressBluetoothFrag.this.mParametros.setImpressoraBluetoothNome(Nome);
                        }
                    });
                } else {
                    this.requestBluetoothPermission();
                }
                break;
            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout:
                // All three lookups open the same query with a different LayoutTipo. This fragment
                // is passed as the result target, and the answer arrives in OnResult.
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.FUTURA_MOBILE, this);
                break;
            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar:
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.LISTA_ESCOLAR, this);
                break;
            case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao:
                ConsultaView.ConsultaLayoutFuturaMobile(v, getActivity(), Layout.LayoutTipo.MOVIMENTACAO_CAIXA_MOBILE, this);
                break;
        }
    }

    // Shows the rationale dialog when needed; otherwise asks for the permission directly (Android 12+ only)
    private void requestBluetoothPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT)) {
            // The dialog is shown with the child fragment manager, which lets it reach this
            // fragment through getParentFragment.
            new ConfirmationDialog().show(getChildFragmentManager(), "dialog");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                    REQUEST_BLUETOOH_PERMISSION);
        }
    }

    /**
     * Asks for BLUETOOTH_CONNECT again through the parent fragment when the user confirms, so the
     * result returns to the parent. Cancelling finishes the host activity.
     */
    public static class ConfirmationDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permissao)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            parent.requestPermissions(new String[]{Manifest.permission.BLUETOOTH_CONNECT},
                                    REQUEST_BLUETOOH_PERMISSION);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The parent may already be detached, in which case there is
                                    // no activity to finish.
                                    Activity activity = parent.getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .create();
        }

    }

    /**
     * The request code is shared by the direct request and the one made from the confirmation
     * dialog.
     */
    private static final int REQUEST_BLUETOOH_PERMISSION = 1;

    private static final String FRAGMENT_DIALOG = "dialog";

    @Override
    public void OnResult(Object Result, Integer IdComponente) {
        try {
            // A null IdComponente throws on unboxing, and a Result that is not an Integer throws
            // on the cast. The catch below shows both as error messages.
            switch (IdComponente) {
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout:
                    // Stores the chosen layout code, and its bound description updates the lookup.
                    // Focus then returns to the lookup's edit text.
                    this.mParametros.setLayoutFuturaMobileInteger((Integer) Result);
                    ((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout)).getEditText().requestFocus();
                    break;
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar:
	                this.mParametros.setLayoutListaEscolarInteger((Integer) Result);
	                ((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar)).getEditText().requestFocus();
	                break;
                case R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao:
	                this.mParametros.setLayoutMovimentacaoCaixaInteger((Integer) Result);
	                ((Getlookup) this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao)).getEditText().requestFocus();
	                break;
            }
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    // endregion

    @Override
    public void onChange(String property, Object newValue) {
    }

    @Override
    public void onDestroy() {
        // mParametros is null when onActivityCreated failed before assigning it, and then there is
        // no listener to remove.
        if (this.mParametros != null)
            this.mParametros.getInstanceDispositivo().removeFieldOnChangeListener(this);

        super.onDestroy();
    }

    /**
     * Does nothing when the view doesn't exist yet or has been destroyed.
     */
    public void HabilitaCampos(boolean Habilita) {

        if (this.getView() == null) return;

        this.getView().findViewById(R.id.ConfiguracaoFrag_BtnImpressoraBluetooth).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayout).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutListaEscolar).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_lkpImpressoraBluetoothLayoutMovimentacao).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_spTipoImpressoraBluetooth).setEnabled(Habilita);
        this.getView().findViewById(R.id.ConfiguracaoFrag_swImpressoraBluetooth).setEnabled(Habilita);
    }

}
