/*
 * Builds one dialog of spinners from a layout: the document types the caller passes, the print
 * types and papers of ReplicadorConfig, and the server printers. A single selection listener on
 * the document and print type spinners shows or hides the server, paper and reprint parts, and
 * loads the printer names from the server the first time a non-Bluetooth type is chosen. On
 * Imprimir the choices go to the Listener in one call; printer load errors go to onErro while the
 * dialog stays open.
 */
package genericFutura.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.br.R;
import futura.android.replicador.br.controle.ReplicadorConfig;
import genericFutura.model.geral.Parametros;

/**
 * How to print an order: the document (the order, its NFC-e or its SAT receipt), where (the Bluetooth
 * printer or a server printer, with the number of copies), the paper of the Bluetooth receipts and
 * whether a fiscal document is a reprint.
 */
public class PedidoImpressaoTipoDialog {

    /**
     * Each constant carries its display text, which toString returns so the spinners show it, and
     * its fiscal model.
     */
    public enum PedidoImpressaoTipo {
        PEDIDO("Pedido", null),
        NFCE("NFC-e", TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL),
        SAT("SAT", TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO);

        private final String mDescricao;
        private final TiposComum.NotaFiscalModelo mModelo;

        PedidoImpressaoTipo(String descricao, TiposComum.NotaFiscalModelo modelo) {
            mDescricao = descricao;
            mModelo = modelo;
        }

        /** The fiscal model of the document; null for the order itself. */
        public TiposComum.NotaFiscalModelo getModelo() {
            return mModelo;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    public interface Listener {
        void onGetPedidoImpressaoTipo(PedidoImpressaoTipo pPedidoImpressaoTipo, boolean pReimprimir, String pImpressora,
                                      ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressao, Integer pNroVias,
                                      ReplicadorConfig.ReplicadorTipoPapel pTipoBobina);

        void onErro(Exception pErro);
    }

    public static void show(final Activity activity, int pedidoId, final PedidoImpressaoTipo[] tipos, final Listener listener) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_pedido_impressao_tipo, null);
        final Spinner spDocumento = spinner(view, R.id.PedidoImpressao_spDocumento, Arrays.asList(tipos));
        final Spinner spTipo = spinner(view, R.id.PedidoImpressao_spTipoImpressao, Arrays.asList(ReplicadorConfig.ReplicadorTipoImpressao.values()));
        final Spinner spPapel = spinner(view, R.id.PedidoImpressao_spPapel, Arrays.asList(ReplicadorConfig.ReplicadorTipoPapel.values()));
        final Spinner spImpressora = spinner(view, R.id.PedidoImpressao_spImpressora, new ArrayList<String>());
        final EditText edNroVias = view.findViewById(R.id.PedidoImpressao_edNroVias);
        final CheckBox cbReimprimir = view.findViewById(R.id.PedidoImpressao_cbReimprimir);
        // A one-element array so the anonymous listener can set the flag; it keeps the printer
        // query to one run per dialog.
        final boolean[] impressorasCarregadas = {false};

        // Bluetooth first when the device has its own printer, else the first server print type.
        List<ReplicadorConfig.ReplicadorTipoImpressao> tiposImpressao = Arrays.asList(ReplicadorConfig.ReplicadorTipoImpressao.values());
        // Boolean.TRUE.equals reads a null parameter as false.
        boolean bluetooth = Boolean.TRUE.equals(Parametros.getInstace().getUtilizaImpressoraBluetooth());
        int posicao = tiposImpressao.indexOf(ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH);
        // With the device printer on, the BLUETOOTH position is selected; otherwise, if BLUETOOTH
        // is the first of several types, position 1 is taken, and if it is not first, position 0.
        spTipo.setSelection(bluetooth ? posicao : (posicao == 0 && tiposImpressao.size() > 1 ? 1 : 0));

        AdapterView.OnItemSelectedListener atualizar = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Both spinners share this handler, so a change of either one recomputes all three
                // visibilities from the current pair.
                boolean viaBluetooth = spTipo.getSelectedItem() == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH;
                boolean fiscal = spDocumento.getSelectedItem() != PedidoImpressaoTipo.PEDIDO;
                view.findViewById(R.id.PedidoImpressao_lyServidor).setVisibility(viaBluetooth ? View.GONE : View.VISIBLE);
                // The paper choice is shown only for fiscal documents printed over Bluetooth.
                view.findViewById(R.id.PedidoImpressao_lyPapel).setVisibility(viaBluetooth && fiscal ? View.VISIBLE : View.GONE);
                cbReimprimir.setVisibility(fiscal ? View.VISIBLE : View.GONE);
                if (!viaBluetooth && !impressorasCarregadas[0]) {
                    impressorasCarregadas[0] = true;
                    DocAuxiliarImpressaoDialog.carregarImpressoras(activity, new DocAuxiliarImpressaoDialog.ImpressorasListener() {
                        @Override
                        public void onImpressoras(ArrayList<String> impressoras) {
                            // Calling spinner again swaps in a new adapter on the same Spinner
                            // object, so spImpressora sees the loaded names.
                            spinner(view, R.id.PedidoImpressao_spImpressora, impressoras);
                        }

                        @Override
                        public void onErro(Exception erro) {
                            // The flag stays set after an error, so the printers are not asked for
                            // again in this dialog.
                            listener.onErro(erro);
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        spTipo.setOnItemSelectedListener(atualizar);
        spDocumento.setOnItemSelectedListener(atualizar);

        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.PedidoImpressaoTitulo, pedidoId))
                .setView(view)
                .setPositiveButton(R.string.PedidoImpressaoImprimir, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One to three digits are used as typed, so "12" gives 12, while "", "abc"
                        // or "1000" fall back to 1 copy.
                        String vias = edNroVias.getText().toString().trim();
                        // No printer is selected when none were loaded or the list is empty; that
                        // is sent as an empty string.
                        Object impressora = spImpressora.getSelectedItem();
                        PedidoImpressaoTipo documento = (PedidoImpressaoTipo) spDocumento.getSelectedItem();
                        // Reprint is sent as false for the order itself even if the box was
                        // checked before it was hidden, and the paper is sent whatever the print
                        // type.
                        listener.onGetPedidoImpressaoTipo(documento,
                                documento != PedidoImpressaoTipo.PEDIDO && cbReimprimir.isChecked(),
                                impressora == null ? "" : impressora.toString(),
                                (ReplicadorConfig.ReplicadorTipoImpressao) spTipo.getSelectedItem(),
                                vias.matches("\\d{1,3}") ? Integer.valueOf(vias) : 1,
                                (ReplicadorConfig.ReplicadorTipoPapel) spPapel.getSelectedItem());
                    }
                })
                .setNegativeButton(R.string.util_cancelar, null)
                .show();
    }

    /**
     * Fills the spinner with an ArrayAdapter, which shows each item by toString in the platform's
     * plain spinner layouts, and returns the same Spinner so callers can keep it.
     */
    private static <T> Spinner spinner(View view, int id, List<T> itens) {
        Spinner spinner = view.findViewById(id);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, itens);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return spinner;
    }
}
