/*
 * Extends the shared activity controller with this app's menu table and one flag. ITEMS links each
 * menu item id to the access module that guards it, the activity it opens and how it is opened.
 * createItem makes the base class's factory hook produce the app's own ActivityItem subtype. The
 * catalogue flag is plain state that callers set and read on the controller instance.
 */
package br.com.syrotix.controle;

import android.app.Activity;

import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.produtoimagem.ProdutoImagemActivity;
import br.com.syrotix.view.BaseSelectorView;
import br.com.syrotix.view.CatalogoView;
import br.com.syrotix.view.ClientesCadastroView;
import br.com.syrotix.view.ClientesConsultaView;
import br.com.syrotix.view.ConfiguracaoView;
import br.com.syrotix.view.EstoqueView;
import br.com.syrotix.view.PedidoConferenciaConsultaView;
import br.com.syrotix.view.PedidoConferenciaProcessoConsultaView;
import br.com.syrotix.view.PedidoRetiraLojaConsultaView;
import br.com.syrotix.view.PedidoSeparacaoConsultaView;
import br.com.syrotix.view.PedidoEntregaPropriaEnvioConsultaView;
import br.com.syrotix.view.PedidoEntregaTranspEnvioConsultaView;
import br.com.syrotix.view.PedidoEntregaView;
import br.com.syrotix.view.PedidoVendaConsultaView;
import br.com.syrotix.view.ReplicacaoView;
import br.com.syrotix.view.LixeiraView;
import br.com.syrotix.view.PedidoVendaConsultaView;
import br.com.syrotix.view.ProdutoListaBalancoConsultaView;
import br.com.syrotix.view.ProdutoListaCompraInteligenteConsultaView;
import br.com.syrotix.view.ProdutoListaEtiquetaConsultaView;
import br.com.syrotix.view.ReposicaoConsultaView;
import futura.android.br.R;
import futura.android.controle.ControleActivity;
import genericFutura.controleacesso.ModuloAcesso;

/**
 * The app's screens: each menu item with the access module and the screen it opens, and the edit status of each
 * screen. A screen joins ITEMS when it is in the build.
 */
public class ControleActivityFuturaMobile extends ControleActivity {

    /**
     * Two edit states, NORMAL and EDICAO.
     */
    public enum Status {
        NORMAL,
        EDICAO
    }

    /**
     * How a menu item is opened. In ITEMS every CONSULTA_ONLINE item points to ConsultaOnLineView,
     * and those items differ only by menu id.
     */
    public enum Tipo {
        ACTIVITY,
        CONSULTA_ONLINE
    }

    /**
     * Row of ITEMS with final fields: menu id, the module whose permission guards it, the activity
     * class and the Tipo.
     */
    public static class AppMenuItem {
        private final int mMenuItemId;
        private final ModuloAcesso mModuloAcesso;
        private final Class<? extends Activity> mActivityClass;
        private final Tipo mTipo;

        public AppMenuItem(int menuItemId, ModuloAcesso moduloAcesso, Class<? extends Activity> activityClass, Tipo tipo) {
            mMenuItemId = menuItemId;
            mModuloAcesso = moduloAcesso;
            mActivityClass = activityClass;
            mTipo = tipo;
        }

        public int getMenuItemId() {
            return mMenuItemId;
        }

        public ModuloAcesso getModuloAcesso() {
            return mModuloAcesso;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }

        public Tipo getTipo() {
            return mTipo;
        }
    }

    /**
     * Adds no members to ActivityItem; createItem returns it.
     */
    public static class ActivityItemFuturaMobile extends ActivityItem {
        public ActivityItemFuturaMobile(Class<? extends Activity> activityClass) {
            super(activityClass);
        }
    }

    /**
     * 25 entries. Several menu ids share a module. SysModulo_Cliente guards both the client list
     * and new-client screens. SysModulo_Estoque guards the stock, stock-count list, smart-purchase
     * list and replenishment screens. SysModulo_FuturaMobile guards the label list, LixeiraView
     * and BaseSelectorView. Modules with ids 7 to 14 appear in no entry.
     */
    public static AppMenuItem[] ITEMS = {
            new AppMenuItem(R.id.Main_cvVenda, FuturaMobileModulo.SysModulo_Venda, PedidoVendaConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_catloso, FuturaMobileModulo.SysModulo_Catalogo, CatalogoView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_cliente, FuturaMobileModulo.SysModulo_Cliente, ClientesConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_Pessoa_novocliente, FuturaMobileModulo.SysModulo_Cliente, ClientesCadastroView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_estoque, FuturaMobileModulo.SysModulo_Estoque, EstoqueView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_Configuracao, FuturaMobileModulo.SysModulo_Configuracao, ConfiguracaoView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_consulta_online_contas_pagar, FuturaMobileModulo.SysModulo_ConsultaOnline, ConsultaOnLineView.class, Tipo.CONSULTA_ONLINE),
            new AppMenuItem(R.id.menu_consulta_online_contas_receber, FuturaMobileModulo.SysModulo_ConsultaOnline, ConsultaOnLineView.class, Tipo.CONSULTA_ONLINE),
            new AppMenuItem(R.id.menu_consulta_online_contas_mov_caixa, FuturaMobileModulo.SysModulo_ConsultaOnline, ConsultaOnLineView.class, Tipo.CONSULTA_ONLINE),
            new AppMenuItem(R.id.menu_consulta_online_venda, FuturaMobileModulo.SysModulo_ConsultaOnline, ConsultaOnLineView.class, Tipo.CONSULTA_ONLINE),
            new AppMenuItem(R.id.menu_replicacao, FuturaMobileModulo.SysModulo_Replicacao, ReplicacaoView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_produto_imagem, FuturaMobileModulo.SysModulo_ProdutoImagem, ProdutoImagemActivity.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvSeparar, FuturaMobileModulo.SysModulo_Separacao, PedidoSeparacaoConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvConferencia, FuturaMobileModulo.SysModulo_Conferencia, PedidoConferenciaConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvConferenciaProcesso, FuturaMobileModulo.SysModulo_ConferenciaProcesso, PedidoConferenciaProcessoConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvRetiraLoja, FuturaMobileModulo.SysModulo_RetiraLoja, PedidoRetiraLojaConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvConfirmarEntr, FuturaMobileModulo.SysModulo_ConferenciaEntrega, PedidoEntregaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvEntregaProprio, FuturaMobileModulo.SysModulo_EntregaPropria, PedidoEntregaPropriaEnvioConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.Main_cvEntregaTransportadora, FuturaMobileModulo.SysModulo_EntregaTransportadora, PedidoEntregaTranspEnvioConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_produto_lista_etiqueta, FuturaMobileModulo.SysModulo_FuturaMobile, ProdutoListaEtiquetaConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_produto_lista_balanco, FuturaMobileModulo.SysModulo_Estoque, ProdutoListaBalancoConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_produto_lista_compra_inteligente, FuturaMobileModulo.SysModulo_Estoque, ProdutoListaCompraInteligenteConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_reposicao, FuturaMobileModulo.SysModulo_Estoque, ReposicaoConsultaView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_lixeira, FuturaMobileModulo.SysModulo_FuturaMobile, LixeiraView.class, Tipo.ACTIVITY),
            new AppMenuItem(R.id.menu_base_selector, FuturaMobileModulo.SysModulo_FuturaMobile, BaseSelectorView.class, Tipo.ACTIVITY),
    };

    /**
     * False until set; held on this controller instance, so every caller holding the same instance
     * sees the same value.
     */
    private boolean mCatalogoPedidoGerado;

    /**
     * Factory hook of ControleActivity; each item made through it is an ActivityItemFuturaMobile.
     */
    @Override
    protected ActivityItem createItem(Class<? extends Activity> activityClass) {
        return new ActivityItemFuturaMobile(activityClass);
    }

    public boolean isCatalogoPedidoGerado() {
        return mCatalogoPedidoGerado;
    }

    public void setCatalogoPedidoGerado(boolean gerado) {
        mCatalogoPedidoGerado = gerado;
    }
}
