package br.com.syrotix.fragment.movimentacao;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

/** Makes the order's items tab in the entry model the settings choose (Modelo 2 adds a second quantity and value). */
public class PedidoVendaCadastroItensFactory {

    public static AbsPedidoVendaCadastroItensFrag build() throws Exception {
        if (Parametros.getInstace().getVendaModeloDigitacao() == ParametrosTipos.ModeloItensDigitacaoTipo.MODELO_2)
            return new PedidoVendaCadastroItensMod2Frag();
        return new PedidoVendaCadastroItensFrag();
    }
}
