/*
 * Holds one ModuloAcesso constant per access module, each built once with a numeric id and a
 * Portuguese display name. The ids run from 1 to 24 with no gaps or repeats. The class has only
 * these static fields.
 */
package br.com.syrotix.controleacesso;

import genericFutura.controleacesso.ModuloAcesso;

/**
 * The app's access modules; a user's permissions (`sys_permissao.modulo`) name them by id.
 */
public class FuturaMobileModulo {

    /**
     * ITEMS in ControleActivityFuturaMobile assigns this module to the label list, LixeiraView and
     * BaseSelectorView screens.
     */
    public static final ModuloAcesso SysModulo_FuturaMobile = new ModuloAcesso(1, "Futura Mobile");
    public static final ModuloAcesso SysModulo_Venda = new ModuloAcesso(2, "Vendas");
    public static final ModuloAcesso SysModulo_Catalogo = new ModuloAcesso(3, "Catálogo");
    public static final ModuloAcesso SysModulo_Cliente = new ModuloAcesso(4, "Clientes");
    public static final ModuloAcesso SysModulo_Configuracao = new ModuloAcesso(5, "Configurações");
    public static final ModuloAcesso SysModulo_Estoque = new ModuloAcesso(6, "Estoque");
    /**
     * Ids 7 to 14 are linked to no menu item in ControleActivityFuturaMobile.ITEMS.
     */
    public static final ModuloAcesso SysModulo_AjustaEstoque = new ModuloAcesso(7, "Ajustar estoque");
    public static final ModuloAcesso SysModulo_AjustaValorVenda = new ModuloAcesso(8, "Ajustar valor de venda");
    public static final ModuloAcesso SysModulo_AlterarDataEmissao = new ModuloAcesso(9, "Alterar data de emissão");
    public static final ModuloAcesso SysModulo_BaixaPedido = new ModuloAcesso(10, "Baixa de pedido");
    public static final ModuloAcesso SysModulo_CancelarBaixa = new ModuloAcesso(11, "Cancelar baixa");
    public static final ModuloAcesso SysModulo_CancelarNotaFiscal = new ModuloAcesso(12, "Cancelar nota fiscal");
    public static final ModuloAcesso SysModulo_CancelarVendaAndamento = new ModuloAcesso(13, "Cancelar venda em andamento");
    public static final ModuloAcesso SysModulo_CancelarVendaConcluida = new ModuloAcesso(14, "Cancelar venda concluída");
    public static final ModuloAcesso SysModulo_Conferencia = new ModuloAcesso(15, "Conferência");
    public static final ModuloAcesso SysModulo_ConferenciaEntrega = new ModuloAcesso(16, "Confirmar entrega");
    public static final ModuloAcesso SysModulo_ConferenciaProcesso = new ModuloAcesso(17, "Conferência do processo");
    public static final ModuloAcesso SysModulo_EntregaPropria = new ModuloAcesso(18, "Entrega própria");
    public static final ModuloAcesso SysModulo_EntregaTransportadora = new ModuloAcesso(19, "Entrega por transportadora");
    public static final ModuloAcesso SysModulo_RetiraLoja = new ModuloAcesso(20, "Retira na loja");
    public static final ModuloAcesso SysModulo_Separacao = new ModuloAcesso(21, "Separação");
    /**
     * Shared by all four online-query menu items.
     */
    public static final ModuloAcesso SysModulo_ConsultaOnline = new ModuloAcesso(22, "Consultas online");
    public static final ModuloAcesso SysModulo_Replicacao = new ModuloAcesso(23, "Replicação");
    /**
     * Ids must stay stable: permissions stored by id would match a different module if a number
     * here changed.
     */
    public static final ModuloAcesso SysModulo_ProdutoImagem = new ModuloAcesso(24, "Fotos de produtos");
}
