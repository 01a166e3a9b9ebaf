/*
 * Checks the items of an order, counting how much of each has been read. The PedidoConferencia
 * comes from the host Listener and is shown in a RecyclerView whose rows read the model on every
 * bind. A typed code (editor action) and a camera scan both go to ler. ler either counts one unit
 * at once or first asks for a quantity in a dialog. conferir then updates the model and redraws
 * the list; if the model throws, the message is shown and the list is left as it was.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;

import br.com.syrotix.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Parametros;
import genericFutura.model.pedido.PedidoConferencia;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

/**
 * The items of the order under conference, each with its quantity and the quantity read. A product
 * code, typed or read by the camera, counts one unit, or the quantity typed after it when the
 * settings ask for it (Parametros.getConferenciaQuantidadeDigita).
 */
public class PedidoConferenciaFrag extends Fragment {

    /**
     * The host activity must implement this to supply the conference shown.
     */
    public interface Listener {
        PedidoConferencia onGetPedidoConferencia();
    }

    /**
     * "0.###" prints up to three decimals with no trailing zeros. For example, 2.5 shows "2.5" and
     * 3.0 shows "3".
     */
    private final DecimalFormat mFormato = new DecimalFormat("0.###");
    private PedidoConferencia mConferencia;
    private RecyclerView mLista;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pedido_conferencia, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without the interface, an error is shown and nothing is wired, so the list, the code
        // field and the camera button do nothing.
        if (!(getActivity() instanceof Listener)) {
            MensagemView.show(getActivity(), "Interface PedidoConferenciaFrag.Listener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }
        mConferencia = ((Listener) getActivity()).onGetPedidoConferencia();
        mLista = getView().findViewById(R.id.PedidoConferenciaFrag_lsItens);
        mLista.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLista.setAdapter(new ItensAdapter());
        ((TextView) getView().findViewById(R.id.PedidoConferenciaFrag_edCodigo)).setOnEditorActionListener((campo, acao, evento) -> {
            // The field is cleared before the code is read, so the next code starts from an empty
            // field. A blank entry is ignored. Returning true consumes every editor action.
            String codigo = campo.getText().toString().trim();
            campo.setText("");
            if (!codigo.isEmpty())
                ler(codigo);
            return true;
        });
        getView().findViewById(R.id.PedidoConferenciaFrag_btnCamera).setOnClickListener(
                botao -> ProdutoBarcodeCaptureActivity.execute(getActivity(), this::ler));
    }

    private void ler(final String codigo) {
        // Boolean.TRUE.equals treats a null setting as false, which counts one unit.
        if (!Boolean.TRUE.equals(Parametros.getInstace().getConferenciaQuantidadeDigita())) {
            conferir(codigo, 1);
            return;
        }
        final EditText edQuantidade = new EditText(getActivity());
        // Accepts digits with a decimal point, not a sign.
        edQuantidade.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Only OK counts the read, using the typed text parsed by Formatadores.FloatValueOf.
        // Cancel drops the read code without counting it.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.conferencia_quantidade_de, codigo))
                .setView(edQuantidade)
                .setPositiveButton(R.string.util_ok, (dialog, which) ->
                        conferir(codigo, Formatadores.getInstance().FloatValueOf(edQuantidade.getText().toString())))
                .setNegativeButton(R.string.util_cancelar, null)
                .show();
    }

    private void conferir(String codigo, float quantidade) {
        try {
            mConferencia.conferir(codigo, quantidade);
            // The whole list is redrawn because a read may change any row.
            mLista.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            MensagemView.show(getActivity(), FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /**
     * Reads mConferencia.getItens() on every call rather than keeping its own copy, so after
     * notifyDataSetChanged the rows show the model's current counts.
     */
    private class ItensAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An anonymous subclass is needed here because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // text1 shows the description, and text2 shows the ordered quantity and the read
            // quantity, both in mFormato.
            PedidoConferencia.Item item = mConferencia.getItens().get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(item.getDescricao());
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(getString(R.string.conferencia_quantidades,
                    mFormato.format(item.getQuantidade()), mFormato.format(item.getConferido())));
        }

        @Override
        public int getItemCount() {
            return mConferencia.getItens().size();
        }
    }
}
