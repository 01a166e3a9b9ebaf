/*
 * Screen for one day's cash movements. A single controller, built with the screen, is returned
 * both by getControle, the listener's accessor, and by getConsulta, so the filter values set
 * through the controller are the ones the query runs with.
 */
package br.com.syrotix.consulta.online.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.consulta.online.controle.ConsultaOnlineMovCaixaControle;
import br.com.syrotix.fragment.consultaonline.ConsultaOnlineMovimentacaoCaixaFrag;
import br.com.syrotix.interfaces.ConsultaOnlineMovCaixaListener;
import futura.android.consulta.online.br.ConsultaOnLineBase;

/** Cash movement of a day. */
public class ConsultaOnlineMovCaixaView extends ConsultaOnLineView implements ConsultaOnlineMovCaixaListener {

    private final ConsultaOnlineMovCaixaControle mControle = new ConsultaOnlineMovCaixaControle();

    @Override
    public ConsultaOnlineMovCaixaControle getControle() {
        return mControle;
    }

    @Override
    protected Fragment criarFiltros() {
        return new ConsultaOnlineMovimentacaoCaixaFrag();
    }

    @Override
    protected ConsultaOnLineBase getConsulta() {
        return mControle;
    }
}
