/*
 * Shows the observation text of a conference order in an edit field. After the activity is
 * created, the fragment checks that the host implements PedidoConferenciaFrag.Listener, takes the
 * PedidoConferencia from it and copies its observation into the field once. The field has no
 * binding, so the view keeps whatever text was copied at that moment.
 */
package br.com.syrotix.fragment.movimentacao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

import futura.android.mensage.br.MensagemView;

import genericFutura.model.pedido.PedidoConferencia;

public class PedidoConferenciaOutrasInfoFrag extends Fragment {

    private PedidoConferencia mPedido;


    public static PedidoConferenciaOutrasInfoFrag newInstance(String param1, String param2) {
        PedidoConferenciaOutrasInfoFrag fragment = new PedidoConferenciaOutrasInfoFrag();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // When the host lacks the listener, an error message is shown and mPedido stays null, so
        // iniciaComponentes is never reached.
        if (!(getActivity() instanceof PedidoConferenciaFrag.Listener)) {
            MensagemView.show(getActivity(), "Interface PedidoConferenciaOutrasInfoFrag.Listener não implementada.",
                    MensagemView.MensageTipo.ERRO);
            return;
        }
        mPedido = ((PedidoConferenciaFrag.Listener) this.getActivity()).onGetPedidoConferencia();

        iniciaComponentes();
    }

    private void iniciaComponentes() {
        // Returns quietly when no view was created, since findViewById would otherwise fail.
        if (getView() == null)
            return;
        ((EditText)getView().findViewById(R.id.PedidoConferenciaOutrasInfoFrag_edObservacao)).setText(mPedido.getObservacao());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pedido_conferencia_outras_info, container, false);
    }


}
