/*
 * Builds an order's tracking link on the server. executar joins the URL_ACOMPANHAMENTO setting
 * with the order row and appends the order's TOKEN to the setting's value, or its ID when TOKEN is
 * null. The result is read through getLink once the job finishes.
 */
package genericFutura.replicador.controle;

import com.embarcadero.javaandroid.TJSONArray;

import futura.android.br.R;
import futura.android.application.br.ExceptionRes;
import futura.android.replicador.br.base.ReplicadorEnvio;

/**
 * The order's tracking link: the server setting URL_ACOMPANHAMENTO followed by the order's token
 * (or its id when it has none).
 */
public class ControleReplicacaoGerarLink extends ControleReplicacaoBase {

    private Integer mPedidoID;
    private String mLink;

    public void SetPedidoID(Integer pPedidoID) {
        mPedidoID = pPedidoID;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public void executar(ReplicadorEnvio pReplicador) throws Exception {
        // Cleared first, so a failed run leaves getLink null instead of the previous order's link.
        mLink = null;
        TJSONArray vLinhas = pReplicador.GetSQL("select (s.VALOR || coalesce(p.TOKEN, p.ID)) LINK"
                + " from PEDIDO p, PARAMETRO s where s.CHAVE = 'URL_ACOMPANHAMENTO' and p.ID = ?", mPedidoID);
        // The comma join yields no row when either the order or the setting is missing. Example:
        // VALOR "base", ID 15 and no token give "base15".
        if (vLinhas.size() == 0) throw new ExceptionRes(R.string.replicador_link_indisponivel);
        mLink = vLinhas.getJSONObject(0).getString("LINK");
    }
}
