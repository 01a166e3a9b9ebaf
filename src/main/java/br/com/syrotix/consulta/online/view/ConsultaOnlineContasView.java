/*
 * Screen for accounts payable or receivable. The intent's type picks the origin, which sets the
 * title and the controller's ORIGEM filter. The controller is seeded with the client and start
 * date passed by the client screen and is both what the listener's getControle exposes and the
 * query that getConsulta hands to the base screen.
 */
package br.com.syrotix.consulta.online.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.syrotix.consulta.online.controle.ConsultaOnlineContasControle;
import br.com.syrotix.fragment.consultaonline.ConsultaOnlineContaFiltrosFrag;
import br.com.syrotix.interfaces.ConsultaOnlineContasListener;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.br.R;
import futura.android.consulta.online.br.ConsultaOnLineBase;

/** Accounts payable or receivable. */
public class ConsultaOnlineContasView extends ConsultaOnLineView implements ConsultaOnlineContasListener {

    private ConsultaOnlineContasControle mControle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getContaOrigem() == TiposComum.ContaOrigem.RECEBER ? R.string.consulta_contas_receber : R.string.consulta_contas_pagar);
    }

    @Override
    public ConsultaOnlineContasControle getControle() {
        // Built on first use rather than in a field initializer, because it needs the intent,
        // which an activity doesn't have while it is being constructed.
        if (mControle == null) {
            mControle = new ConsultaOnlineContasControle(getContaOrigem());
            mControle.setCadastroInteger(getClienteExtra());
            mControle.setDataIni(getDataExtra());
        }
        return mControle;
    }

    @Override
    public TiposComum.ContaOrigem getContaOrigem() {
        // Any type other than CONTAS_RECEBER is treated as payable.
        return getTipo() == ConsultaOnlineTipo.CONTAS_RECEBER ? TiposComum.ContaOrigem.RECEBER : TiposComum.ContaOrigem.PAGAR;
    }

    @Override
    protected Fragment criarFiltros() {
        return new ConsultaOnlineContaFiltrosFrag();
    }

    @Override
    protected ConsultaOnLineBase getConsulta() {
        return getControle();
    }
}
