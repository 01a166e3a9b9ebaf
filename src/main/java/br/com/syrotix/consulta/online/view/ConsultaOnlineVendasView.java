/*
 * Sales screen of the online queries. getControle builds the controller on first call and seeds it
 * with the client and start date from the screen's extras. getConsulta hands that same controller
 * to the base view as its query, and criarFiltros supplies the sales filter fragment.
 */
package br.com.syrotix.consulta.online.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.consulta.online.controle.ConsultaOnlineVendasControle;
import br.com.syrotix.fragment.consultaonline.ConsultaOnlineVendaFiltrosFrag;
import br.com.syrotix.interfaces.ConsultaOnlineVendasListener;
import futura.android.consulta.online.br.ConsultaOnLineBase;

/** Sales. */
public class ConsultaOnlineVendasView extends ConsultaOnLineView implements ConsultaOnlineVendasListener {

    private ConsultaOnlineVendasControle mControle;

    @Override
    public ConsultaOnlineVendasControle getControle() {
        // Created only once, so later calls get the same controller and the extras are read only
        // on the first call.
        if (mControle == null) {
            mControle = new ConsultaOnlineVendasControle();
            mControle.setClienteInteger(getClienteExtra());
            mControle.setDataIni(getDataExtra());
        }
        return mControle;
    }

    @Override
    protected Fragment criarFiltros() {
        return new ConsultaOnlineVendaFiltrosFrag();
    }

    @Override
    protected ConsultaOnLineBase getConsulta() {
        return getControle();
    }
}
