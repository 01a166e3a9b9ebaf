/*
 * Activity that lists sales orders and runs order actions from that list: the orders come either
 * from the local database as a Cursor (PedidoVendaConsultaDB) or from a server query as a list of
 * string maps (PedidoVendaConsultaServidor). consultar picks the source from the filter object's
 * origin type, and setConsulta swaps the RecyclerView adapter to match whichever result arrived.
 * Tapping a card opens a SubMenuDialog whose handler sends, recalculates, prints, emails, settles
 * or cancels the order through replicator controllers kept as fields; their completion callbacks
 * usually end in consultar to refresh the list. Intent extras received at creation or through
 * onNewIntent trigger the same actions and are removed once handled.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.syrotix.controle.ControlePedidoVendaFechado;
import br.com.syrotix.controleacesso.FuturaMobileModulo;
import br.com.syrotix.dialog.NroFichaDialog;
import br.com.syrotix.dialog.replicacao.consulta.venda.PedidoVendaFiltrosDialog;
import br.com.syrotix.lib.tipo.TiposComum;
import br.com.syrotix.lib.tipo.TiposPedido;
import br.com.syrotix.replicador.consulta.PedidoVendaConsultaServidor;
import br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro;
import br.com.syrotix.replicador.controle.ControleReplicacaoFicha;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressao;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoDocAuxiliar;
import br.com.syrotix.replicador.controle.ControleReplicacaoImpressaoTexto;
import br.com.syrotix.replicador.controle.ControleReplicacaoPedido;

import com.embarcadero.javaandroid.DSProxy;
import com.embarcadero.javaandroid.DSRESTConnection;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import futura.android.application.br.ApplicationContext;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.dialog.EnumSelectorDialog;
import futura.android.dialog.SubMenuDialog;
import futura.android.dialog.SubMenuDialog.OnSubMenuClick;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.replicador.br.controle.ReplicadorConfig;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.InfoUtility;
import futura.android.util.br.customizacoes.ScrollAwareFABBehavior;

import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.bluetooth.BluetoothPrinter;
import genericFutura.bluetooth.BluetoothPrinterBuilder;
import genericFutura.bluetooth.BluetoothPrinterLayoutNFCe;
import genericFutura.bluetooth.BluetoothPrinterLayoutNFCeEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutSAT;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamento;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATCancelamentoEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutSATEstreito;
import genericFutura.bluetooth.BluetoothPrinterLayoutVenda;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.dialog.DocAuxiliarImpressaoDialog;
import genericFutura.dialog.FilaDocFiscalConfigDialog;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.dialog.JustificativaCancelamentoDialog;
import genericFutura.dialog.PedidoImpressaoTipoDialog;
import genericFutura.geral.GerarNotaFiscal;
import genericFutura.geral.GerarNotaFiscalXML;
import genericFutura.geral.PedidoBaixa;
import genericFutura.geral.PedidoCancelamento;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.replicador.controle.ControleReplicacaoGerarNota;
import genericFutura.replicador.controle.ControleReplicacaoGerarNotaXML;
import genericFutura.replicador.controle.ControleReplicacaoGetImpressoras;
import genericFutura.replicador.controle.ControleReplicacaoGetNfeXml;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The activity is its own click listener for the new-order FAB, its own expand/collapse listener
 * for a collapsible menu item, and its own FiltrosDialogListener, so the filter dialog reports
 * back through onSetFiltro.
 */
public class PedidoVendaConsultaView extends NavigationDrawerView implements MenuItemCompat.OnActionExpandListener, View.OnClickListener, FiltrosDialog.FiltrosDialogListener  {

    /**
     * Intent extra keys. verificaParametrosInicializacao tests only whether each key is present
     * (hasExtra), and reads the order id from the separate "id" extra. NRO_FICHA and
     * ABRIR_PEDIDO_SERVIDOR are also put on the intents this screen sends to PedidoVendaView.
     */
    public static final String NRO_FICHA = "nro_ficha";
    public static final String ABRIR_PEDIDO_SERVIDOR = "abrir_pedido_servidor";
    public static final String MANUTENCAO_VENDA = "manutencao_venda";
    public static final String FROM_CATALOGO = "from_catalogo";
    public static final String CANCELAR_FROM_CATALOGO = "cancelar_from_catalogo";

    /**
     * One dialog instance is reused for every tap. onClickPedidoLocal and onClickPedidoServidor
     * reset its flags and its click handler before each show, so they must set every flag that
     * differs between the two origins.
     */
    private SubMenuDialog mSubMenuDialog;
    private Menu mMenu;
    /**
     * Filter and query object for both origins. The server query receives this same instance, so
     * the filter dialog, the default filters and the single-id lookup in buscarPedido affect
     * whichever origin is active.
     */
    private PedidoVendaConsultaDB mVendaConsulta;
    private PedidoVendaConsultaServidor mVendaConsultaServidor;
    private Snackbar mSnackBar;
    /**
     * Current local result, read by PedidoVendaCursorAdapter by position. setConsulta and the
     * server branch of consultar null it, so at most one of mCursor and mConsultaServidorResult is
     * set after a result is bound.
     */
    private Cursor mCursor;
    /**
     * Current server result. Each row maps upper-case column names (ID, STATUS, ORIGEM,
     * TOTAL_PEDIDO and so on) to string values, which PedidoVendaArrayListAdapter parses on bind.
     */
    private ArrayList<HashMap<String, String>> mConsultaServidorResult;
    private ControleReplicacaoFicha mControleReplicacaoFicha;
    private ControleReplicacaoImpressao mControleReplicacaoImpressao;
    private ControleReplicacaoImpressaoDocAuxiliar mControleReplicacaoImpressaoDocAuxiliar;
    private ControleReplicacaoImpressaoTexto mControleReplicacaoImpressaoText;
    /**
     * Shared by imprimirPedido and imprimirPedidoDocAuxiliar. Each of them installs its own
     * completion callback right before execute, so the callback belongs to the most recent call.
     */
    private ControleReplicacaoGetImpressoras mControleReplicacaoGetImpressoras;
    private ControleReplicacaoPedido mControleReplicacaoPedido;
    /**
     * Shared by atualizarPedido, sendAll and enviarPedido. Each one clears the record lists and
     * the recalculation lists, then loads its own records and callback before execute.
     */
    private ControleReplicacaoEnvioRegistro mControleReplicacaoEnvioRegistro;
    private RecyclerView.Adapter mPedidoAdapter;

    /**
     * Keys used by onSaveObjects and read back in onCreate. A recreated activity therefore rebinds
     * the saved query object, cursor and server list instead of querying again.
     */
    private static final String OBJECT_CONSULTA_VENDA = "object_consulta_venda";
    private static final String OBJECT_CONSULTA_CURSOR = "object_consulta_cursor";
    private static final String OBJECT_CONSULTA_LISTA = "object_consulta_lista";
    private static final String OBJECT_CONSULTA_VENDA_SERVIDOR = "object_consulta_venda_servidor";
    /**
     * Shared by both adapters' click listeners. A tap is ignored when it comes less than 1500 ms
     * after the last accepted one: a tap accepted at 10000 ms drops a tap at 11200 ms (a gap of
     * 1200) but accepts one at 11600 ms (a gap of 1600).
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        // super.onCreate runs first so that findViewById and hasSavedInstance below work on this
        // activity's layout and saved state.
        super.onCreate(pSavedInstanceState);

        // The snackbar is indefinite and starts with no text. showSnackbar fills in the origin
        // text, and the FAB scroll behavior hides and shows it.
        mSnackBar = Snackbar.make(findViewById(R.id.nav_drawer_open), "", Snackbar.LENGTH_INDEFINITE);

        // Restores the query object, the server query, the cursor and the server list stored by
        // onSaveObjects. Any of them may come back null.
        if(hasSavedInstance()){
            mVendaConsulta = (PedidoVendaConsultaDB)popObject(OBJECT_CONSULTA_VENDA);
            mVendaConsultaServidor = (PedidoVendaConsultaServidor)popObject(OBJECT_CONSULTA_VENDA_SERVIDOR);
            mCursor = (Cursor)popObject(OBJECT_CONSULTA_CURSOR);
            mConsultaServidorResult = (ArrayList<HashMap<String, String>>)popObject(OBJECT_CONSULTA_LISTA);
        }

        // A fresh query with default filters runs only when no query object was restored. A
        // recreated activity keeps the filters and result it had.
        if(mVendaConsulta == null) {
            mVendaConsulta = new PedidoVendaConsultaDB();
            setConsultaDefault();
            consultar();
        }

        // Server query state is only created here when it was not restored. Its callbacks are
        // rewired below in either case, because a restored object would still point at the old
        // activity.
        if(mVendaConsultaServidor == null){
            mVendaConsultaServidor = new PedidoVendaConsultaServidor();
        }

        // Rebinds restored results without the "no orders" toast. If both were restored, the list
        // wins, because setConsulta with a list clears mCursor.
        if(hasSavedInstance()) {
            if(mCursor != null){
                setConsulta(mCursor, false);
            }
            if(mConsultaServidorResult != null){
                setConsulta(mConsultaServidorResult, false);
            }
        }

        // The server query is attached to this activity and to mOnConsultaServidorFinalizada, and
        // it shares mVendaConsulta so that the server search uses the same filters as the local
        // one.
        mVendaConsultaServidor.setActivity(this);
        mVendaConsultaServidor.setOnFinalizada(mOnConsultaServidorFinalizada);
        mVendaConsultaServidor.setPedidoConsultaDB(mVendaConsulta);

        // Baseline flags only. Every tap overrides them in onClickPedidoLocal or
        // onClickPedidoServidor.
        mSubMenuDialog = new SubMenuDialog();
        mSubMenuDialog.setCancelar(true);
        mSubMenuDialog.setEditar(true);
        mSubMenuDialog.setVisualizar(true);
        mControleReplicacaoEnvioRegistro = new ControleReplicacaoEnvioRegistro();
        mControleReplicacaoImpressao = new ControleReplicacaoImpressao();
        mControleReplicacaoImpressaoText = new ControleReplicacaoImpressaoTexto();
        mControleReplicacaoImpressaoDocAuxiliar = new ControleReplicacaoImpressaoDocAuxiliar();
        mControleReplicacaoGetImpressoras = new ControleReplicacaoGetImpressoras();
        mControleReplicacaoFicha = new ControleReplicacaoFicha();
        mControleReplicacaoPedido = new ControleReplicacaoPedido();

        // Must run after the content view exists, since it finds the FAB and the RecyclerView by
        // id.
        iniciaComponentes();

        showSnackbar();
        // Handles extras on the launching intent. onNewIntent repeats this for intents delivered
        // to an existing instance.
        verificaParametrosInicializacao(getIntent());
    }

    @Override
    public int getLayoutId() { return R.layout.pedidovenda_consulta_view; }

    /**
     * The origin banner is shown only to users with the SysModulo_ConsultaPedidoServidor
     * permission, since only they can switch between device and server results. The text follows
     * the origin type currently set on mVendaConsulta.
     */
    public void showSnackbar(){
        if(ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_ConsultaPedidoServidor)){
            mSnackBar.setText(mVendaConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO ? R.string.MostrandoPedidosNoDispositivo : R.string.MostrandoPedidosNoServidor);
            mSnackBar.show();
        }
    }

    @Override
    protected void onSaveObjects() {
        putObject(OBJECT_CONSULTA_VENDA, mVendaConsulta);
        putObject(OBJECT_CONSULTA_VENDA_SERVIDOR, mVendaConsultaServidor);
        putObject(OBJECT_CONSULTA_CURSOR, mCursor);
        putObject(OBJECT_CONSULTA_LISTA, mConsultaServidorResult);
        super.onSaveObjects();
    }

    /**
     * Picks a two-column grid for tablets in landscape and a single-column list otherwise, then
     * attaches a scroll-aware FAB behavior that also drives the snackbar.
     */
    private void iniciaComponentes() {
        findViewById(R.id.FABNovoPedido).setOnClickListener(this);

        if (FuncoesUteis.isDispositivoTablet(this) && !FuncoesUteis.isPortraitMode(this))
            ((RecyclerView) findViewById(R.id.PedidoVendaConsulta)).setLayoutManager(new GridLayoutManager(this, 2));
        else
            ((RecyclerView) findViewById(R.id.PedidoVendaConsulta)).setLayoutManager(new LinearLayoutManager(this));

        CoordinatorLayout.LayoutParams params =(CoordinatorLayout.LayoutParams)findViewById(R.id.FABNovoPedido).getLayoutParams();

        // The FAB's horizontal scale is used as its visibility state. Scrolling down while the FAB
        // is at full scale (1) dismisses the snackbar. Scrolling up while it is scaled to 0 shows
        // the snackbar again, but only if it is not already shown or queued.
        ScrollAwareFABBehavior<FloatingActionButton> scrollAwareFABBehavior = new ScrollAwareFABBehavior<FloatingActionButton>(this, null) {
            @Override
            public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
                if (dyConsumed > 0 && child.getScaleX() == 1) {
                    if (mSnackBar.isShownOrQueued())
                        mSnackBar.dismiss();
                } else if (dyConsumed < 0 && child.getScaleX() == 0) {
                    if (!mSnackBar.isShownOrQueued())
                        mSnackBar.show();
                }
            }
        };

        params.setBehavior(scrollAwareFABBehavior);
    }

    /**
     * Clears the user's filters, reapplies the defaults from setConsultaDefault and queries again.
     * Flows that refresh after an action pass false so no toast appears.
     */
    private void limparResultado(boolean pMostrarMensagem){
        mVendaConsulta.limpaFiltro();
        setConsultaDefault();
        consultar();
        if(pMostrarMensagem)
            Toast.makeText(this,R.string.LimpandoPesquisa,Toast.LENGTH_SHORT).show();
    }

    /**
     * Pushes every pending local record through sendAll. Errors thrown while sendAll prepares the
     * send are shown in a dialog, and the "updating" toast appears even then.
     */
    private void atualizaPesquisa(){
        try {
            sendAll();
        } catch (Exception erro) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(erro) ,MensageTipo.ERRO);
        }
        Toast.makeText(this, R.string.AtualizandoPesquisa, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The FAB starts a new order with id 0. Because the id is not positive,
     * carregarPedidoDispositivo skips the offline confirmation.
     */
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.FABNovoPedido:
                carregarPedidoDispositivo(SubMenuTipo.NOVO, 0);
                break;
        }
    }

    /**
     * Maps a null Integer to 0 so the replicator setters below always receive a number, for
     * example when no default client or vendor is configured.
     */
    private Integer getValor(Integer pID){
        if(pID == null){
            return 0;
        }
        return pID;
    }

    /**
     * Asks for a company and a sheet number, then requests that sheet from the server through
     * mControleReplicacaoFicha. On success it opens the received order for editing in
     * PedidoVendaView.
     */
    private void abrirNroFicha(){
        NroFichaDialog.show(this, new NroFichaDialog.NroFichaDialogListener() {
            @Override
            public void onAbrirFicha(int pEmpresa, String pFicha) {
                try {
                    Integer user = ControleAcesso.getInstance().getUser_current().getId();

                    // A null or 0 user id means nobody is logged in. The ExceptionRes is caught
                    // below and shown as a message, and no request is sent.
                    if(user == null || user == 0){
                        throw new ExceptionRes(R.string.erro_usuario_nao_logado);
                    }else{
                        mControleReplicacaoFicha.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_FICHA);
                        mControleReplicacaoFicha.setEmpresa(pEmpresa);
                        mControleReplicacaoFicha.setUsuario(user);

                        // A default client is sent only when one is configured and
                        // GenericUtils.clienteNegativado rejects it. Otherwise the controller
                        // keeps whatever client it already had.
                        if (Parametros.getInstace().getClienteInteger()!= null && !GenericUtils.clienteNegativado(Parametros.getInstace().getClienteInteger()))
                            mControleReplicacaoFicha.setCliente(getValor(Parametros.getInstace().getClienteInteger()));

                        mControleReplicacaoFicha.setTipoPedido(getValor(Parametros.getInstace().getTipoPedidoInteger()));

                        // The vendor is taken from the logged-in user's employee link when the
                        // parameter says USUARIO. Otherwise the configured vendor and external
                        // vendor are used, with null mapped to 0.
                        if(Parametros.getInstace().getUsuarioVendedor() == ParametrosTipos.UsuarioVendedorTipo.USUARIO)
                            mControleReplicacaoFicha.setVendedor(getValor(ControleAcesso.getInstance().getUser_current().getFk_funcionario()));
                        else{
                            mControleReplicacaoFicha.setVendedor(getValor(Parametros.getInstace().getVendedorInteger()));
                            mControleReplicacaoFicha.setVendedorExterno(getValor(Parametros.getInstace().getVendedorExternoInteger()));
                        }

                        mControleReplicacaoFicha.setFicha(pFicha);

                        mControleReplicacaoFicha.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                            @Override
                            public void OnSucesso() {
                                // A successful transfer that still reports no order id (null or 0)
                                // is treated as a failure to open the order.
                                if (mControleReplicacaoFicha.getPedidoID() == null || mControleReplicacaoFicha.getPedidoID() == 0) {
                                    MensagemView.show(PedidoVendaConsultaView.this, R.string.Erro_abrir_pedido_disp, MensageTipo.ERRO);
                                } else {
                                    try {
                                        // When sales-process control is on, only orders still in
                                        // PROCESSO_INICIAL may be edited. Any other stage throws
                                        // and is shown as an error.
                                        if (Parametros.getInstace().getControlaProcessoVenda() == Tipos.ControlaProcessoVenda.SIM && mControleReplicacaoFicha.getProcessoAtual() != TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL) {
                                            throw new ExceptionRes(R.string.Erro_processo_venda_atual);
                                        }else{
                                            Intent pedidoVenda = new Intent(PedidoVendaConsultaView.this, PedidoVendaView.class);
                                            // The operation travels as the EDITAR ordinal, and
                                            // NRO_FICHA marks the order as opened from a sheet.
                                            pedidoVenda.putExtra("id", mControleReplicacaoFicha.getPedidoID());
                                            pedidoVenda.putExtra("operacao", SubMenuDialog.SubMenuTipo.EDITAR.ordinal());
                                            pedidoVenda.putExtra(NRO_FICHA, true);
                                            PedidoVendaConsultaView.this.startActivity(pedidoVenda);
                                        }
                                    }catch (Exception erro){
                                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                                    }
                                }
                            }

                            @Override
                            public void OnErro(String pErro) {
                                MensagemView.show(PedidoVendaConsultaView.this, R.string.Erro_abrir_pedido_disp, MensageTipo.ERRO);
                            }
                        });

                        mControleReplicacaoFicha.execute(PedidoVendaConsultaView.this);
                    }
                }catch (Exception erro){
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                }
            }
        });
    }

    /**
     * Runs one submenu action on a server order. It first fetches the order with
     * mControleReplicacaoPedido, then acts on the id the controller reports after the fetch, not
     * on pId.
     */
    private void carregarPedidoServidor(final SubMenuDialog.SubMenuTipo pTipo, final long pId) {
                    try {

                        // Editing a server order needs SysModulo_EditarPedidoServidor. Without it
                        // the action stops before any request is made.
                        if (pTipo == SubMenuDialog.SubMenuTipo.EDITAR && !ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_EditarPedidoServidor)) {
                            throw new ExceptionRes(R.string.sem_permissao_editar_pedido_servidor);
                        }

                        // Printing while offline skips the fetch and goes straight to the local
                        // print dialog with the same id.
                        if(pTipo == SubMenuDialog.SubMenuTipo.IMPRIMIR && !FuncoesUteis.isConnectedToNetWork(PedidoVendaConsultaView.this)){
                            imprimir((int)pId);
                        }else {
                            mControleReplicacaoPedido.setTipo(br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.OperacaoTipo.RECEBER_PEDIDO);
                            mControleReplicacaoPedido.setPedidoID((int) pId);

                            mControleReplicacaoPedido.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                                @Override
                                public void OnSucesso() {
                                    // A successful fetch that reports a null or 0 id is shown as
                                    // an error, and none of the switch actions run.
                                    if (mControleReplicacaoPedido.getPedidoID() == null || mControleReplicacaoPedido.getPedidoID() == 0) {
                                        MensagemView.show(PedidoVendaConsultaView.this, R.string.Erro_abrir_pedido_svdor, MensageTipo.ERRO);
                                    } else {
                                        try {
                                            switch (pTipo) {
                                                case EDITAR:
                                                case VISUALIZAR:
                                                    // The sales-process stage check applies only to
                                                    // EDITAR. VISUALIZAR opens the order whatever its
                                                    // stage.
                                                    if (pTipo == SubMenuDialog.SubMenuTipo.EDITAR && Parametros.getInstace().getControlaProcessoVenda() == Tipos.ControlaProcessoVenda.SIM && mControleReplicacaoPedido.getProcessoAtual() != TiposComum.ProcessoPedidoStatus.PROCESSO_INICIAL) {
                                                        throw new ExceptionRes(R.string.Erro_processo_venda_atual);
                                                    } else {
                                                        Intent pedidoVenda = new Intent(PedidoVendaConsultaView.this, PedidoVendaView.class);
                                                        pedidoVenda.putExtra("id", mControleReplicacaoPedido.getPedidoID());
                                                        pedidoVenda.putExtra("operacao", pTipo.ordinal());
                                                        // ABRIR_PEDIDO_SERVIDOR marks the order as received
                                                        // from the server.
                                                        pedidoVenda.putExtra(ABRIR_PEDIDO_SERVIDOR, true);
                                                        PedidoVendaConsultaView.this.startActivity(pedidoVenda);
                                                    }
                                                    break;
                                                case EMAIL:
                                                    enviarPedidoPorEmail(mControleReplicacaoPedido.getPedidoID());
                                                    break;
                                                case IMPRIMIR:
                                                    imprimir(mControleReplicacaoPedido.getPedidoID());
                                                    break;
                                                case IMPRIMIR_DOC_AUXILIAR:
                                                    imprimirDocAuxiliar(mControleReplicacaoPedido.getPedidoID());
                                                    break;
                                            }
                                        } catch (Exception erro) {
                                            MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                                        }
                                    }
                                }

                                @Override
                                public void OnErro(String pErro) {
                                    MensagemView.show(PedidoVendaConsultaView.this, pErro , MensageTipo.ERRO);
                                }
                            });

                            mControleReplicacaoPedido.execute(PedidoVendaConsultaView.this);
                        }
                    } catch (Exception erro) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                    }
    }

    /**
     * Device origin queries the local database synchronously and binds the cursor right away.
     * Server origin clears the cursor and starts an asynchronous query, whose outcome arrives in
     * mOnConsultaServidorFinalizada. Failures of either start are logged and shown as
     * ErroConsultaPedido.
     */
    private void consultar(){
        try{
            if(mVendaConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO){
                // A null result from Consulta makes setConsulta detach the adapter and toast that
                // no orders were found.
                setConsulta(mVendaConsulta.Consulta(),true);
                notifyDataSetChanged();
                showSnackbar();
            }else{
                mCursor = null;
                mVendaConsultaServidor.consultar();
            }
        }catch (Exception erro){
            Log.e("[CatalogoView]","[createItemList]",erro);
            MensagemView.show(this,FuncoesUteis.formatErro(R.string.ErroConsultaPedido,erro), MensageTipo.ERRO);
        }
    }

    /**
     * After setConsulta(null) the RecyclerView has no adapter, so the null check is needed.
     */
    private void notifyDataSetChanged(){
        RecyclerView PedidoVendaConsulta = ((RecyclerView)findViewById(R.id.PedidoVendaConsulta));
        if(PedidoVendaConsulta.getAdapter() != null)
            PedidoVendaConsulta.getAdapter().notifyDataSetChanged();

    }

    /**
     * Reads the send state of the row mCursor currently points at, which onBindViewHolder has just
     * moved to the card's position. The integer in the pedidoenvio column is used as an ordinal of
     * PedidoConsultaDB.PedidoEnvio.
     */
    private void atualizarStatusEnvioReplicacao(View pView){
       switch (PedidoConsultaDB.PedidoEnvio.values()[mCursor.getInt(mCursor.getColumnIndex("pedidoenvio"))]){
            case DADOS_PENDENTE:
            case PEDIDO_ITEM_PENDENTE:
            case PEDIDO_PENDENTE:
                ImageView pendente = (ImageView) pView.findViewById(R.id.iv_replicacao);
                if (pendente != null)
                    ((ViewGroup) pView).removeView(pendente);
                pendente.setImageResource(R.drawable.ic_replicacao_pendente);
            break;
            case ENVIADO:
                ImageView enviado = (ImageView) pView.findViewById(R.id.iv_replicacao);
                if (enviado != null)
                    ((ViewGroup) pView).removeView(enviado);
                enviado.setImageResource(R.drawable.ic_replicacao_enviado);
            break;
        }
    }

    /**
     * Binds a query result to the list. A Cursor gets a PedidoVendaCursorAdapter and a list gets a
     * PedidoVendaArrayListAdapter, and each assignment clears the other field. Null clears both
     * fields.
     */
    private void setConsulta(Object pConsulta, boolean pAlertarNenhumRegistroEncontrado){
        if(pConsulta == null){
            mCursor = null;
            mConsultaServidorResult = null;
        }

        RecyclerView recyclerView = ((RecyclerView)findViewById(R.id.PedidoVendaConsulta));
        // The old adapter is detached first, so a null result leaves an empty list instead of an
        // adapter still reading a cleared field.
        recyclerView.setAdapter(null);

        if(pConsulta != null) {
            if(pConsulta instanceof Cursor){
                mConsultaServidorResult = null;
                mCursor = (Cursor) pConsulta;
                // A new adapter is created for each result. The adapters read mCursor and
                // mConsultaServidorResult directly, so these fields must be set before setAdapter.
                mPedidoAdapter = new PedidoVendaCursorAdapter();
            }

            if(pConsulta instanceof ArrayList){
                mCursor = null;
                mConsultaServidorResult = (ArrayList<HashMap<String,String>>)pConsulta;
                mPedidoAdapter = new PedidoVendaArrayListAdapter();
            }

            recyclerView.setAdapter(mPedidoAdapter);
        }else {
            if(pAlertarNenhumRegistroEncontrado)
                Toast.makeText(this, R.string.NenhumPedidoEncontrado, Toast.LENGTH_SHORT).show();
        }

    }

    private void abrirFiltros() {
        abrirFiltros(true);
    }
    /**
     * The dialog is anchored to the FILTRAR_VENDAS view and reports back through onSetFiltro. By
     * default show is posted to that view so it runs after the view has been laid out. With
     * pAguardarLayout false it shows at once, without the opening animation.
     */
    private void abrirFiltros(boolean pAguardarLayout) {
        final PedidoVendaFiltrosDialog dialog = new PedidoVendaFiltrosDialog(this, this, mVendaConsulta, findViewById(R.id.FILTRAR_VENDAS));
        if (pAguardarLayout)
            findViewById(R.id.FILTRAR_VENDAS).post(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            });
        else {
            dialog.setAnimationOnShow(false);
            dialog.show();
        }
    }

    /**
     * Prints the order layout on the configured Bluetooth printer. A layout parameter of 0 means
     * no layout is set: the method warns and returns before any connection attempt.
     */
    private void imprimirPedidoBluetooth(Integer pID) throws Exception {

        // A one-element array lets the background callback assign the printer, because a captured
        // local variable must be effectively final.
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];

        if(Parametros.getInstace().getLayoutFuturaMobileInteger() == 0){
            MensagemView.show(this, R.string.BluetoothPrinterLayoutNaoDefinido, MensageTipo.AVISO);
            return;
        }

        // The connection and the print run in CustomAsyncTask's background step under a "printing"
        // progress message. Builder failures, print failures and Bluetooth failures all end in the
        // same BluetoothErroPrinter message.
        CustomAsyncTask.execute(PedidoVendaConsultaView.this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
           @Override
           public void doInBackground() throws Exception {
               printer[0] = BluetoothPrinterBuilder.getInstance()
                       .setActivity(PedidoVendaConsultaView.this)
                       .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                       .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                       .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                           @Override
                           public void onSucesso() {
                           }

                           @Override
                           public void onBluetoothFail(String erro) {
                               showError(getString(R.string.BluetoothErroPrinter));
                           }
                       })
                       .build();

               BluetoothPrinterLayoutVenda impressao = new BluetoothPrinterLayoutVenda(printer[0], Parametros.getInstace().getLayoutFuturaMobileInteger(), pID);
               impressao.print();
           }

           @Override
           public void onPostExecute() throws Exception {

           }

           @Override
           public void onPreExecute() {

           }

           @Override
           public void onSucesso() {

           }

           @Override
           public void onErro(final Exception pException) {
                showError(getString(R.string.BluetoothErroPrinter));
           }
       });
    }

    /**
     * Posts the message to the UI thread, so callbacks from background printing can use it.
     */
    private void showError(final String pError){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MensagemView.show(PedidoVendaConsultaView.this, pError,MensageTipo.ERRO);
            }
        });
    }

    /**
     * Settles an order through PedidoBaixa, which checks SysModulo_BaixaPedido. Success refreshes
     * the list and then opens the print dialog for the settled order. Failure shows the error and
     * also refreshes, so the list reflects any partial change.
     */
    private void baixarPedido(final int pPedidoId) throws Exception{
        PedidoBaixa.execute(this, pPedidoId, FuturaMobileModulo.SysModulo_BaixaPedido, new PedidoBaixa.Listener() {
            @Override
            public void onSucesso(int pPedidoID) {
                consultar();
                imprimir(pPedidoID);
            }

            @Override
            public void onErro(Exception pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensageTipo.ERRO);
                consultar();
            }

            @Override
            public void afterAtualizarPedido() {
                // Called by PedidoBaixa after it updates the order; this resets the filters so the
                // list shows the default range again.
                limparResultado(false);
            }

            @Override
            public void afterValidarPedido() {

            }

            @Override
            public ArrayList<TiposComum.TipoPgto> onGetTiposPagamentoNaoSuportados() {
                // Payment types PedidoBaixa must reject on this screen: the TEF variants, both PIX
                // types and CREDITOENCOMENDA. A new list is built on each call.
                return new ArrayList<>(Arrays.asList(TiposComum.TipoPgto.TEF, TiposComum.TipoPgto.TEF_CARTEIRA_DIGITAL, TiposComum.TipoPgto.TEF_DEBITO, TiposComum.TipoPgto.TEF_CREDITO, TiposComum.TipoPgto.PIX, TiposComum.TipoPgto.PIXESTATICO, TiposComum.TipoPgto.CREDITOENCOMENDA));
            }
        });
    }

    /**
     * Cancels an order, or only its settlement, depending on operacao. PedidoCancelamento checks
     * the permission module set for each kind of cancellation and calls back into this listener
     * for the confirmation, the justification, the printer type, the paper type and the fiscal
     * queue configuration it needs. create() builds it and execute() starts it.
     */
    private void cancelarPedido(final int pId, PedidoCancelamento.Operacao operacao) {
        new PedidoCancelamento.Builder()
            .setActivity(this)
            .setPedidoId(pId)
            .setOperacao(operacao)
            .setModuloCancelarVendaConcluida(FuturaMobileModulo.SysModulo_CancelarVendaConcluida)
            .setModuloCancelarVendaAndamento(FuturaMobileModulo.SysModulo_CancelarVendaAndamento)
            .setModuloCancelarBaixa(FuturaMobileModulo.SysModulo_CancelarBaixa)
            .setModuloCancelarNotaFiscal(FuturaMobileModulo.SysModulo_CancelarNotaFiscal)
            .setListener(new PedidoCancelamento.Listener() {
                @Override
                public void onSucesso(String pMensagem) {
                    consultar();

                    // With no reason text only a toast appears. With one, the dialog reads as the
                    // success text, a blank line, then the Motivo label, a colon and the reason.
                    if (TextUtils.isEmpty(pMensagem))
                        Toast.makeText(PedidoVendaConsultaView.this, R.string.msg_cancelar_sucesso_pedido, Toast.LENGTH_SHORT).show();
                    else {
                        String mensagem = String.format("%s\n\n%s: %s", getString(R.string.msg_cancelar_sucesso_pedido), getString(R.string.Motivo), pMensagem);
                        MensagemView.show(PedidoVendaConsultaView.this, mensagem, MensageTipo.AVISO);
                    }
                }

                @Override
                public void onErro(Exception pErro) {
                    consultar();
                    MensagemView.show(PedidoVendaConsultaView.this, pErro.getMessage(), MensageTipo.ERRO);
                }

                @Override
                public void onGetConfirmacao(String pMensagem, final PedidoCancelamento.DecisionHandler pDecisionHandler) {
                    // Cancellations requested from the catalog through CANCELAR_FROM_CATALOGO skip
                    // the confirmation dialog and are allowed at once.
                    if (getIntent().hasExtra(CANCELAR_FROM_CATALOGO)) {
                        pDecisionHandler.allow();
                    }else {
                        FuncoesUteis.Confirmacao(R.string.confirmacao, pMensagem, PedidoVendaConsultaView.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface pDialogoInterface, int pWhich) {
                                        pDecisionHandler.allow();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface pDialogoInterface, int pWhich) {
                                        pDecisionHandler.deny();
                                    }
                                });
                    }
                }

                @Override
                public void onGetJustificativa(final PedidoCancelamento.JustificativaListener pListener) {
                    // Dismissing the justification dialog passes nothing back to pListener.
                    JustificativaCancelamentoDialog.show(PedidoVendaConsultaView.this, new JustificativaCancelamentoDialog.Listener() {
                        @Override
                        public void onGetJustificativa(String pJustificativa) {
                            pListener.onSetJustificativa(pJustificativa);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void onGetTipoImpressora(final PedidoCancelamento.TipoImpressoraListener pListener) {
                    // Single-choice list of PedidoCancelamento.TipoImpressora with no preselected
                    // item. setOpcional(false) makes a choice mandatory.
                    EnumSelectorDialog dialog = new EnumSelectorDialog<>(PedidoVendaConsultaView.this, getString(R.string.msg_informe_tipo_impressora), null, PedidoCancelamento.TipoImpressora.class);
                    dialog.setOpcional(false);
                    dialog.openSingleChoiceSelection(null,    new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
                        @Override
                        public void onItemSelected(Enum pItem) {
                            pListener.onSetTipoImpressora((PedidoCancelamento.TipoImpressora) pItem);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void onGetTipoPapel(final PedidoCancelamento.TipoPapelListener pListener) {
                    EnumSelectorDialog dialog = new EnumSelectorDialog<>(PedidoVendaConsultaView.this, getString(R.string.msg_informe_tipo_papel_impressora), null, ReplicadorConfig.ReplicadorTipoPapel.class);
                    dialog.setOpcional(false);
                    dialog.openSingleChoiceSelection(null,    new EnumSelectorDialog.OnSingleChoiceSelectionListener() {
                        @Override
                        public void onItemSelected(Enum pItem) {
                            pListener.onSetTipoPapel((ReplicadorConfig.ReplicadorTipoPapel) pItem);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void onGetConfigId(final PedidoCancelamento.ConfigListener pListener) {
                    try {
                        // The dialog receives the order id captured from cancelarPedido's pId and
                        // returns the chosen configuration id to PedidoCancelamento.
                        FilaDocFiscalConfigDialog.show(PedidoVendaConsultaView.this, pId, new FilaDocFiscalConfigDialog.Listener() {
                            @Override
                            public void onGetConfig(int pID) {
                                pListener.onSetConfigId(pID);
                            }

                            @Override
                            public void onErro(Exception pErro) {
                                MensagemView.show(PedidoVendaConsultaView.this, pErro.getMessage(), MensageTipo.ERRO);
                            }
                        });
                    }catch (Exception erro){
                        MensagemView.show(PedidoVendaConsultaView.this, erro.getMessage(), MensageTipo.ERRO);
                    }
                }
            }).create().execute();
    }

    /**
     * Emits a fiscal note of the given model through the server (setSomenteGerar(false)). On
     * success an empty or blank note text shows only a toast; otherwise the note text is appended
     * to the success message. Afterwards the list is refreshed.
     */
    private void gerarNotaFiscal(final int pPedidoID, final TiposComum.NotaFiscalModelo pModelo, boolean pReimprimir) throws Exception{
        ControleReplicacaoGerarNota controleReplicacaoGerarNota = new ControleReplicacaoGerarNota();
        controleReplicacaoGerarNota.setPedidoID(pPedidoID);
        controleReplicacaoGerarNota.setModelo(pModelo);
        controleReplicacaoGerarNota.setSomenteGerar(false);
        controleReplicacaoGerarNota.setReimprimir(pReimprimir);
        GerarNotaFiscal.execute(PedidoVendaConsultaView.this, controleReplicacaoGerarNota, null, new GerarNotaFiscal.Listener() {
            @Override
            public void onSucesso(int pPedidoID, String pNota) {
                if(pNota == null || pNota.trim().equals(""))
                    Toast.makeText(PedidoVendaConsultaView.this, R.string.sucesso_emitir_nota, Toast.LENGTH_LONG).show();
                else
                    MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.sucesso_emitir_nota) + "\n\n" + pNota, MensageTipo.AVISO);
            }

            @Override
            public void onErro(Exception pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensageTipo.ERRO);
            }

            @Override
            public void afterAtualizarPedido() {
                consultar();
            }
        });
    }

    private void gerarNotaFiscalXML(final int pPedidoID, final TiposComum.NotaFiscalModelo pModelo, final boolean pReimprimir, final ReplicadorConfig.ReplicadorTipoPapel pBobina) throws Exception {
        // The order status is read straight from the local pedido table by its _id and parsed as
        // an int, which is compared with PedidoStatus ordinals.
        int status = Integer.valueOf(BaseDados.getInstance().getLoockup(String.valueOf(pPedidoID), "pedido", "_id", "status", ""));

        // Reprinting an electronic coupon of a canceled order prints the stored cancellation XML
        // instead of asking the server to generate a note.
        if(pModelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO && pReimprimir && status == TiposComum.PedidoStatus.CANCELADO.ordinal()) {
            imprimirSATCancelado(pPedidoID, pBobina);
        }else {
            // In every other case only the XML is generated (setSomenteGerar(true)), and the
            // coupon is then printed locally over Bluetooth. Models other than
            // CUPOM_FISCAL_ELETRONICO and NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL get nothing
            // printed in onSucesso.
            ControleReplicacaoGerarNotaXML controleReplicacaoGerarNotaXML = new ControleReplicacaoGerarNotaXML();
            controleReplicacaoGerarNotaXML.setPedidoID(pPedidoID);
            controleReplicacaoGerarNotaXML.setModelo(pModelo);
            controleReplicacaoGerarNotaXML.setSomenteGerar(true);
            controleReplicacaoGerarNotaXML.setReimprimir(pReimprimir);

            GerarNotaFiscalXML.execute(PedidoVendaConsultaView.this, controleReplicacaoGerarNotaXML, null, new GerarNotaFiscalXML.Listener() {
                @Override
                public void onSucesso(int pPedidoID, String pNotaXML) {
                    if(pModelo == TiposComum.NotaFiscalModelo.CUPOM_FISCAL_ELETRONICO){
                        imprimirSAT(pNotaXML, pBobina);
                    }

                    if(pModelo == TiposComum.NotaFiscalModelo.NOTA_FISCAL_ELETRONICA_CONSUMIDOR_FINAL){
                        imprimirNFCe(pNotaXML, pBobina);
                    }
                }

                @Override
                public void onErro(Exception pErro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensageTipo.ERRO);
                }

                @Override
                public void afterAtualizarPedido() {
                    consultar();
                }
            });

        }
    }

    /**
     * Prints an NFC-e from its XML over Bluetooth. The paper type picks the layout: LARGO uses the
     * wide layout and ESTREITO the narrow one. Any other value connects but prints nothing.
     */
    private void imprimirNFCe(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];

        CustomAsyncTask.execute(PedidoVendaConsultaView.this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void doInBackground() throws Exception {
                printer[0] = BluetoothPrinterBuilder.getInstance()
                        .setActivity(PedidoVendaConsultaView.this)
                        .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                        .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                        .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                            @Override
                            public void onSucesso() {
                            }

                            @Override
                            public void onBluetoothFail(String erro) {
                                showError(getString(R.string.BluetoothErroPrinter));
                            }
                        })
                        .build();

                switch (pBobina){
                    case LARGO:
                        new BluetoothPrinterLayoutNFCe(printer[0], pXML).print();
                        break;
                    case ESTREITO:
                        new BluetoothPrinterLayoutNFCeEstreito(printer[0], pXML).print();
                        break;
                }
            }

            @Override
            public void onPostExecute() throws Exception {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSucesso() {

            }

            @Override
            public void onErro(final Exception pException) {
                showError(getString(R.string.BluetoothErroPrinter));
            }
        });
    }

    private void imprimirSAT(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        imprimirSAT(pXML, pBobina, false);
    }

    /**
     * Prints a SAT coupon from its XML. pCancelamento switches to the cancellation layouts, and
     * the paper type chooses wide or narrow just as for NFC-e. Unlike the other print paths, a
     * task failure shows the exception's own message instead of the generic Bluetooth error.
     */
    private void imprimirSAT(final String pXML, final ReplicadorConfig.ReplicadorTipoPapel pBobina, final boolean pCancelamento){
        final BluetoothPrinter[] printer = new BluetoothPrinter[1];

        CustomAsyncTask.execute(PedidoVendaConsultaView.this, R.string.imprimindo, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void doInBackground() throws Exception {
                printer[0] = BluetoothPrinterBuilder.getInstance()
                        .setActivity(PedidoVendaConsultaView.this)
                        .setDeviceName(Parametros.getInstace().getImpressoraBluetoothNome())
                        .setPrinterDeviceType(Parametros.getInstace().getImpressoraBluetoothTipo())
                        .setPrinterDeviceListener(new BluetoothPrinter.BluetoothPrinterListener() {
                            @Override
                            public void onSucesso() {
                            }

                            @Override
                            public void onBluetoothFail(String erro) {
                                PedidoVendaConsultaView.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showError(getString(R.string.BluetoothErroPrinter));
                                    }
                                });
                            }
                        })
                        .build();

                switch (pBobina){
                    case LARGO:
                        if(pCancelamento)
                            new BluetoothPrinterLayoutSATCancelamento(printer[0], pXML).print();
                        else
                            new BluetoothPrinterLayoutSAT(printer[0], pXML).print();
                        break;
                    case ESTREITO:
                        if(pCancelamento)
                            new BluetoothPrinterLayoutSATCancelamentoEstreito(printer[0], pXML).print();
                        else
                            new BluetoothPrinterLayoutSATEstreito(printer[0], pXML).print();
                        break;
                }
            }

            @Override
            public void onPostExecute() throws Exception {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSucesso() {

            }

            @Override
            public void onErro(final Exception pException) {
                PedidoVendaConsultaView.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showError(pException.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Fetches the cancellation XML of the order's own SAT emission from the server, then prints it
     * with the cancellation layout. Fetch errors show the server's text.
     */
    private void imprimirSATCancelado(final int pPedidoID, final ReplicadorConfig.ReplicadorTipoPapel pBobina){
        final ControleReplicacaoGetNfeXml getNfeXml = new ControleReplicacaoGetNfeXml();
        getNfeXml.setPedidoId(pPedidoID);
        getNfeXml.setNfeXmlTipo(TiposComum.NfeXmlTipo.SAT_EMISSAO_PROPRIA_CANCELADO);

        getNfeXml.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                imprimirSAT(getNfeXml.getNotaXml(), pBobina, true);
            }

            @Override
            public void OnErro(String pErro) {
                showError(pErro);
            }
        });

        getNfeXml.execute(PedidoVendaConsultaView.this);
    }

    /**
     * Offers print choices that depend on the local order's status. Orders still being typed
     * (DIGITACAO) or open (ABERTO) can only print the order itself. Every other status can also
     * print NFC-e or SAT. A failed local load is only logged, and the dialog still opens.
     */
    private void imprimir(int pPedidoID) {

        PedidoDB drive = PedidoDB.getInstance();

        Pedido pedido = new Pedido();

        try {
            drive.getPedido(pPedidoID, pedido);
        }catch (Exception erro){
            erro.printStackTrace();
        }

            PedidoImpressaoTipoDialog.PedidoImpressaoTipo[] TiposImpressao;

            switch (pedido.getStatus()){
                case DIGITACAO:
                case ABERTO:
                    TiposImpressao = new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO};
                    break;
                default:
                    TiposImpressao = new PedidoImpressaoTipoDialog.PedidoImpressaoTipo[]{PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO, PedidoImpressaoTipoDialog.PedidoImpressaoTipo.NFCE, PedidoImpressaoTipoDialog.PedidoImpressaoTipo.SAT};
                    break;
            }

            PedidoImpressaoTipoDialog.show(PedidoVendaConsultaView.this, pPedidoID, TiposImpressao, new PedidoImpressaoTipoDialog.Listener() {
                @Override
                public void onGetPedidoImpressaoTipo(PedidoImpressaoTipoDialog.PedidoImpressaoTipo pPedidoImpressaoTipo, boolean pReimprimir, String pImpressora, ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressao, Integer pNroVias, ReplicadorConfig.ReplicadorTipoPapel pTipoBobina) {
                    try {
                        // Routing: an order print with BLUETOOTH prints on the device; other order
                        // prints go to a server printer. Fiscal prints with BLUETOOTH generate the
                        // XML and print it locally; other fiscal prints emit or reprint the note
                        // on the server.
                        if (pPedidoImpressaoTipo == PedidoImpressaoTipoDialog.PedidoImpressaoTipo.PEDIDO) {
                            if(pTipoImpressao == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH) {
                                imprimirPedidoBluetooth(pPedidoID);
                            }else{
                                imprimirPedido(pPedidoID, pImpressora, pTipoImpressao, pNroVias);
                            }
                        } else {
                            if(pTipoImpressao == ReplicadorConfig.ReplicadorTipoImpressao.BLUETOOTH) {
                                gerarNotaFiscalXML(pPedidoID, pPedidoImpressaoTipo.getModelo(), pReimprimir, pTipoBobina);
                            }else {
                                // Server emission is refused for canceled orders with a warning.
                                // Bluetooth reprints of canceled orders still go on, through the
                                // cancellation path in gerarNotaFiscalXML.
                                if(pedido.getStatus() == TiposComum.PedidoStatus.CANCELADO){
                                    MensagemView.show(PedidoVendaConsultaView.this, "Pedido cancelado, não é possível imprimir.", MensageTipo.AVISO);
                                    return;
                                }
                                gerarNotaFiscal(pPedidoID, pPedidoImpressaoTipo.getModelo(), pReimprimir);
                            }
                        }
                    } catch (Exception erro) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                    }
                }

                @Override
                public void onErro(Exception pErro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensageTipo.ERRO);
                }
            });
    }

    /**
     * Asks for a printer for the auxiliary document and hands the choice to
     * imprimirPedidoDocAuxiliar. Dialog errors and errors thrown while starting the job are shown
     * as messages.
     */
    private void imprimirDocAuxiliar(int pPedidoID) {
        PedidoDB drive = PedidoDB.getInstance();

        Pedido pedido = new Pedido();

        try {
            drive.getPedido(pPedidoID, pedido);
        }catch (Exception erro){
            erro.printStackTrace();
        }
        DocAuxiliarImpressaoDialog.show(PedidoVendaConsultaView.this, new DocAuxiliarImpressaoDialog.Listener() {
            @Override
            public void onGetDocAuxiliarImpressora(String pDocAuxiliarImpressora) {
                try {
                    imprimirPedidoDocAuxiliar(pPedidoID, pDocAuxiliarImpressora);
                } catch (Exception erro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                }
            }

            @Override
            public void onErro(Exception pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(pErro), MensageTipo.ERRO);
            }
        });

    }

    /**
     * Reports whether the local server answers. A SOMENTE_LOCAL preference returns true without
     * any network call. Otherwise a DataSnap REST connection is built from the replication
     * settings, allowed 7500 ms to connect and 10000 ms to communicate, and an EchoString round
     * trip is made. Any exception yields false.
     */
    private static boolean getUtilizaImpressaoLocal(){
        boolean liberar = true;

        if(Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_LOCAL){
            liberar = true;
        }else{
            try {
                DSRESTConnection conexaoLocal = new DSRESTConnection();
                InfoUtility utility = new InfoUtility(ApplicationContext.get());

                conexaoLocal.setHost(FuncoesUteis.coalesce(Parametros.getParametrosConfigReplicacao().IPLocal));
                conexaoLocal.setPort(Parametros.getParametrosConfigReplicacao().PortaLocal);

                // With local authentication the configured user and password are sent as they are.
                // Without it each is prefixed, with "@": the device id goes before the user and
                // the client id before the password. For example, device "d1" and user "u" give
                // "d1@u".
                if (Parametros.getParametrosConfigReplicacao().AutenticacaoLocal ){
                    conexaoLocal.setUserName(Parametros.getParametrosConfigReplicacao().Usuario);
                    conexaoLocal.setPassword(Parametros.getParametrosConfigReplicacao().Senha);

                }else{
                    conexaoLocal.setUserName(utility.getDeviceID() + "@"	+ Parametros.getParametrosConfigReplicacao().Usuario);
                    conexaoLocal.setPassword(Parametros.getParametrosConfigReplicacao().ClienteID	+ "@"	+	Parametros.getParametrosConfigReplicacao().Senha);
                }

                conexaoLocal.setConnectionTimeout(7500);
                conexaoLocal.setCommunicationTimeout(10000);

                DSProxy.TfOtr_ServerMethodsUnit serverMethods = new DSProxy.TfOtr_ServerMethodsUnit(conexaoLocal);
                serverMethods.EchoString("Teste");
                liberar = true;
            } catch (Exception erro){
                liberar = false;
            }
        }
        return liberar;
    }

    /**
     * Server-side order print in two steps: the printer list is refreshed first, and only then is
     * the print job queued with the chosen printer, number of copies and print type. An empty
     * printer name, or any failure in either step, shows the same ErroImrimirPedido message, not
     * the server's error text.
     */
    private void imprimirPedido(final int pPedidoID, final String pImpressora, final ReplicadorConfig.ReplicadorTipoImpressao pTipoImpressao, final Integer pNroVias){
        mControleReplicacaoGetImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (!pImpressora.equals("")) {
                    mControleReplicacaoImpressao.setPedido(pPedidoID);
                    mControleReplicacaoImpressao.setImpressora(pImpressora);
                    mControleReplicacaoImpressao.setNroVias(pNroVias);
                    mControleReplicacaoImpressao.setImpressaoTipo(pTipoImpressao);

                    mControleReplicacaoImpressao.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                        }

                        @Override
                        public void OnErro(String pErro) {
                            MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
                        }
                    });

                    mControleReplicacaoImpressao.execute(PedidoVendaConsultaView.this);
                } else {
                    MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
            }
        });
        mControleReplicacaoGetImpressoras.execute(this);
    }

    /**
     * Same two-step flow as imprimirPedido for the auxiliary document, without copies or print
     * type. An empty printer name or any failure shows ErroImrimirPedido.
     */
    private void imprimirPedidoDocAuxiliar(final int pPedidoID, final String pImpressora) {
        mControleReplicacaoGetImpressoras.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (!pImpressora.equals("")) {
                    mControleReplicacaoImpressaoDocAuxiliar.setPedido(pPedidoID);
                    mControleReplicacaoImpressaoDocAuxiliar.setImpressora(pImpressora);
                    mControleReplicacaoImpressaoDocAuxiliar.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                        @Override
                        public void OnSucesso() {
                        }

                        @Override
                        public void OnErro(String pErro) {
                            MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
                        }
                    });
                    mControleReplicacaoImpressaoDocAuxiliar.execute(PedidoVendaConsultaView.this);
                } else {
                    MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroImrimirPedido), MensageTipo.ERRO);
            }
        });
        mControleReplicacaoGetImpressoras.execute(this);
    }

    /**
     * Completion handler for the server query. On success it binds the returned list, where null
     * means no orders found and shows a toast. On error it clears both result fields and shows the
     * server text after the ErroConsultaPedido label.
     */
    private ReplicadorSincronoRunnable.ReplicacaoFinalizada mOnConsultaServidorFinalizada = new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
        @Override
        public void OnSucesso() {
            setConsulta(mVendaConsultaServidor.getResultado(),true);
            notifyDataSetChanged();
            showSnackbar();
        }

        @Override
        public void OnErro(String pErro) {
            setConsulta(null,false);
            MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.formatDoisPontos(R.string.ErroConsultaPedido, pErro), MensageTipo.ERRO);
        }
    };

    private void enviarPedidoPorEmail(final int pPedidoId){
        mControleReplicacaoImpressaoText.setPedido(pPedidoId);
        mControleReplicacaoImpressaoText.setLayoutID(0);
        mControleReplicacaoImpressaoText.setInterface(new ControleReplicacaoImpressaoTexto.IOnDownloadCompleted() {
            @Override
            public void onSucess(String pResultado) {
                if (FuncoesUteis.getAndroidVersion() <= 23) {
                    shareAPI23(pResultado);
                } else {
                    shareAPI24(pResultado);
                }
            }
        });
        mControleReplicacaoImpressaoText.execute(this);
    }

    private void shareAPI23(String pCaminho){
        // Sends the raw file Uri with ACTION_SEND directly, without a chooser.
        Uri pdfUri = Uri.fromFile(new File(pCaminho));
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        startActivity(intent);
    }

    private void shareAPI24(String pCaminho){
        File fileWithinMyDir = new File(pCaminho);
        // The authority is the package name plus ".provider", so it has to match the FileProvider
        // declared in the manifest. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the
        // content Uri.
        Uri pdfUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", fileWithinMyDir);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.setType("application/pdf");
        startActivity(Intent.createChooser(shareIntent, getString(R.string.nav_compartilhar_pedido)));
    }


    /**
     * Resets the list, then sends the order for recalculation. The record lists are cleared before
     * BuscaPedidosRecalculo, so records left from earlier sends are not included. Success
     * re-queries, and failure shows ErroAtualizarPedido.
     */
    private void atualizarPedido(final int pPedidoID){
        limparResultado(false);
        mControleReplicacaoEnvioRegistro.clearRegistros();
        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        mControleReplicacaoEnvioRegistro.BuscaPedidosRecalculo(pPedidoID);
        mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    consultar();
                }catch (Exception erro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pErro) {
                MensagemView.show(PedidoVendaConsultaView.this, getString(R.string.ErroAtualizarPedido), MensageTipo.ERRO);
            }
        });
        mControleReplicacaoEnvioRegistro.execute(this);
    }

    /**
     * Sends every pending local record. When BuscaRegistroPendente finds nothing, nothing is
     * executed and no message appears.
     */
    public void sendAll(){
        mControleReplicacaoEnvioRegistro.clearRegistros();
        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        if(mControleReplicacaoEnvioRegistro.BuscaRegistroPendente()) {
            mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                @Override
                public void OnSucesso() {
                    try {
                        consultar();
                        MensagemView.show(PedidoVendaConsultaView.this, R.string.PedidosSalvoSucessoBD, MensageTipo.AVISO);
                    } catch (Exception erro) {
                        MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                    }
                }

                @Override
                public void OnErro(String pErro) {
                    MensagemView.show(PedidoVendaConsultaView.this, R.string.LimposErroDesconhecido, MensageTipo.ERRO);
                }
            });
            mControleReplicacaoEnvioRegistro.execute(this);
        }
    }

    /**
     * FICHA adds one step to NORMAL: after a successful send, the print dialog opens for the
     * order.
     */
    private enum EnvioAcaoTipo { NORMAL, FICHA}

    public void enviarPedido(Integer pPedidoID) throws Exception{
        enviarPedido(pPedidoID, EnvioAcaoTipo.NORMAL);
    }

    /**
     * Sends one order to the server. Success requires a non-empty result list: the list is
     * refreshed, and the order is printed for FICHA. An empty result resets the list and shows
     * ErroEnviandoPedido. On error the server text and the id are passed to
     * ControlePedidoVendaFechado.excluirPedido before the list is reset and the error is shown.
     */
    public void enviarPedido(final Integer pPedidoID, final EnvioAcaoTipo pEnvioAcaoTipo) throws Exception{
        mControleReplicacaoEnvioRegistro.clearRegistros();
        mControleReplicacaoEnvioRegistro.clearRegistrosRecalculo();
        mControleReplicacaoEnvioRegistro.BuscaPedidos(pPedidoID);
        mControleReplicacaoEnvioRegistro.setOnFinalizada(new br.com.syrotix.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                try {
                    if(mControleReplicacaoEnvioRegistro.getResultado().size() > 0) {
                        consultar();

                        if(pEnvioAcaoTipo == EnvioAcaoTipo.FICHA){
                            imprimir(pPedidoID);
                        }

                    }else{
                        limparResultado(false);
                        throw new ExceptionRes(R.string.ErroEnviandoPedido);
                    }
                }catch (Exception erro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                }
            }

            @Override
            public void OnErro(String pErro) {
                try {
                    ControlePedidoVendaFechado.excluirPedido(pErro, pPedidoID);
                    limparResultado(false);
                    MensagemView.show(PedidoVendaConsultaView.this, pErro, MensageTipo.ERRO);
                }catch (Exception erro) {
                    MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
                }
            }
        });
        mControleReplicacaoEnvioRegistro.execute(this);
    }

    /**
     * The operation travels as the SubMenuTipo ordinal, and PedidoVendaView maps it back.
     * Reordering that enum changes what an existing intent asks for. A new order resumes the
     * order being typed, when there is one.
     */
    public void AbrirPedidoDispositivo(long pId, SubMenuDialog.SubMenuTipo pFuncao, Boolean pManutencaoVenda){
            Intent pedidoVenda = new Intent(PedidoVendaConsultaView.this, PedidoVendaView.class);
            // The id is narrowed to int. New orders come in with 0.
            pedidoVenda.putExtra("id", (int) pId);
            pedidoVenda.putExtra("operacao", pFuncao.ordinal());
            // MANUTENCAO_VENDA carries a boolean here; both callers shown pass true.
            pedidoVenda.putExtra(MANUTENCAO_VENDA, pManutencaoVenda);
            if ((pFuncao == SubMenuTipo.NOVO) && PedidoWTF.existePedidoEmDigitacao())
                pedidoVenda.putExtra(PedidoVendaView.CONTINUAR_DIGITACAO_PEDIDO_EXTRA, true);
            startActivity(pedidoVenda);
    }

    /**
     * Opening an existing order (positive id) while offline first asks for confirmation. Only the
     * positive choice opens it, and no handler is passed for the negative one. New orders and
     * online cases open at once.
     */
    public void carregarPedidoDispositivo(final SubMenuDialog.SubMenuTipo pFuncao, final long pID){
        if(pID > 0 && !FuncoesUteis.isConnectedToNetWork(this)) {
            FuncoesUteis.Confirmacao(getString(R.string.PedidoEditarSemConexao),
                    getString(R.string.PedidoEditarNovoDispositivo),
                    PedidoVendaConsultaView.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface pDialog, int pWich) {
                            AbrirPedidoDispositivo(pID, pFuncao, true);
                        }
                    }, null);
        }else{
            AbrirPedidoDispositivo(pID, pFuncao, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        verificaParametrosInicializacao(intent);
    }

    /**
     * Each extra block runs independently, so one intent can trigger several of them. When there
     * is no saved state, each block first resets the list to the default filters. After handling,
     * the extras are removed from getIntent(), so a later recreation does not repeat the action.
     */
    private void verificaParametrosInicializacao(Intent pIntent) {
        if(pIntent != null) {
            try {
                if (pIntent.hasExtra(MANUTENCAO_VENDA)) {
                    Integer pedidoID = 0;

                    if (!hasSavedInstance()) {
                        limparResultado(false);
                    }

                    Bundle bundle = pIntent.getExtras();

                    if (bundle != null) {
                        pedidoID = bundle.getInt("id");
                        // With automatic settlement on, an order returning for maintenance is
                        // settled, which also offers printing. Otherwise its submenu opens.
                        if (Parametros.getInstace().getTipoPedidoBaixaAutomatica() == Tipos.PedidoBaixaAutomaticaTipo.SIM) {
                            baixarPedido(pedidoID);
                        } else {
                            selecionarPedido(pedidoID);
                        }
                        getIntent().removeExtra("id");
                        getIntent().removeExtra(MANUTENCAO_VENDA);
                    }
                }

                if (pIntent.hasExtra(NRO_FICHA)) {
                    Integer pedidoID = 0;

                    if (!hasSavedInstance()) {
                        limparResultado(false);
                    }

                    if (pIntent != null) {
                        Bundle bundle = pIntent.getExtras();
                        if (bundle != null) {
                            pedidoID = bundle.getInt("id");
                        }
                    }

                    // A missing or 0 id cannot be sent and shows Erro_enviar_pedido. The extras
                    // are then left in place.
                    if (pedidoID != 0) {
                        enviarPedido(pedidoID);
                        getIntent().removeExtra("id");
                        getIntent().removeExtra(NRO_FICHA);
                    } else {
                        MensagemView.show(this, R.string.Erro_enviar_pedido, MensageTipo.ERRO);
                    }
                }

                if (pIntent.hasExtra(ABRIR_PEDIDO_SERVIDOR)) {
                    Integer pedidoID = 0;

                    if (!hasSavedInstance()) {
                        limparResultado(false);
                    }

                    if (pIntent != null) {
                        Bundle bundle = pIntent.getExtras();
                        if (bundle != null) {
                            pedidoID = bundle.getInt("id");
                        }
                    }

                    if (pedidoID != 0) {
                        enviarPedido(pedidoID);
                        getIntent().removeExtra("id");
                        getIntent().removeExtra(ABRIR_PEDIDO_SERVIDOR);
                    } else {
                        MensagemView.show(this, R.string.Erro_enviar_pedido_servidor, MensageTipo.ERRO);
                    }

                }

                // getIntExtra defaults to 0. selecionarPedido then skips the id lookup, and the
                // submenu opens for whatever row the current cursor points at, if any.
                if (pIntent.hasExtra("gerar_pedido")) {
                    Integer pedidoId = pIntent.getIntExtra("id", 0);
                    selecionarPedido(pedidoId);

                    getIntent().removeExtra("id");
                    getIntent().removeExtra("gerar_pedido");
                }

                // Catalog cancellation: the list is narrowed to the order, the cancellation flow
                // starts with confirmation auto-allowed (see onGetConfirmacao), and then the list
                // is reset. The finally block removes the id and both catalog extras even when a
                // step throws.
                if (pIntent.hasExtra(CANCELAR_FROM_CATALOGO)) {
                    try {
                        if (!hasSavedInstance()) {
                            limparResultado(false);
                        }

                        int pedidoId = 0;
                        if (pIntent != null) {
                            Bundle bundle = pIntent.getExtras();
                            if (bundle != null) {
                                pedidoId = bundle.getInt("id");
                                buscarPedido(pedidoId);
                            }
                        }
                        cancelarPedido(pedidoId, PedidoCancelamento.Operacao.CANCELAR_PEDIDO);
                        limparResultado(false);
                    }finally {
                        getIntent().removeExtra("id");
                        getIntent().removeExtra(CANCELAR_FROM_CATALOGO);
                        getIntent().removeExtra(FROM_CATALOGO);
                    }
                }

            } catch (Exception erro) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
            }
        }
    }

    /**
     * Narrows the list to the order, then opens the device submenu for the row the cursor points
     * at.
     */
    private void selecionarPedido(Integer pPedidoId){
        buscarPedido(pPedidoId);
        onClickPedidoLocal();
    }

    /**
     * The id filter lasts for a single consultar. finally clears it so later queries use only the
     * regular filters. For example, id 42 queries just order 42, then setId(null). An id of 0 does
     * nothing.
     */
    private void buscarPedido(Integer pPedidoId){
        if(pPedidoId != 0) {
            try {
                mVendaConsulta.setId(pPedidoId);
                try {
                    consultar();
                } finally {
                    mVendaConsulta.setId(null);
                }
            } catch (Exception erro) {
                MensagemView.show(this, erro.getMessage(), MensageTipo.ERRO);
            }
        }
    }

    /**
     * Default filters: the configured company, the default date range and, unless vendor
     * visibility is SEM_CONTROLE, the logged-in user's employee as vendor. An exception only logs
     * a debug line and leaves whichever filters were already set.
     */
    private void setConsultaDefault(){
        try {
            mVendaConsulta.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
            mVendaConsulta.setDataIni(PedidoVendaConsultaDB.getDataPadraoInicial());
            mVendaConsulta.setDataFim(PedidoVendaConsultaDB.getDataPadraoFinal());

            if(Parametros.getInstace().getVendedorVisualizaVendas() != ParametrosTipos.VisualizacaoVendasVendedorTipo.SEM_CONTROLE)
                mVendaConsulta.setVendedorInteger(ControleAcesso.getInstance().getUser_current().getFk_funcionario());

        }catch (Exception erro){
            Log.d("PedidoVendaConsultaView", "setConsultaDefault");
        }
    }

    /**
     * Builds the submenu for the device row the query cursor points at. _id, pedidoenvio and
     * status are read as ints, and the last two are used as enum ordinals. Status sets the base
     * flags for edit, settle and cancel. The send-state switch then overrides some of them:
     * PEDIDO_PENDENTE turns editing on for any status, while the other pending states turn it off.
     */
    public void onClickPedidoLocal(){
        if(mVendaConsulta.getCnsCursor() == null) return;

        mSubMenuDialog.setOnSubMenuClick(OnSubMenuClickPedidoDispositivo);
        mSubMenuDialog.setEMail(true);
        mSubMenuDialog.setVisualizar(true);

        Integer pedidoId = mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("_id"));
        PedidoConsultaDB.PedidoEnvio envio = PedidoConsultaDB.PedidoEnvio.values()[mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("pedidoenvio"))];
        TiposComum.PedidoStatus status = TiposComum.PedidoStatus.values()[mVendaConsulta.getCnsCursor().getInt(mVendaConsulta.getCnsCursor().getColumnIndex("status"))];

        boolean podeBaixar = podeBaixar(status, pedidoId);

        mSubMenuDialog.setEditar(status == TiposComum.PedidoStatus.ABERTO);
        mSubMenuDialog.setBaixar(podeBaixar);
        mSubMenuDialog.setCancelarPedido(status != TiposComum.PedidoStatus.CANCELADO);
        mSubMenuDialog.setCancelarBaixa(status == TiposComum.PedidoStatus.BAIXADO);

        switch (envio){
            case ENVIADO:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(false);
                // Orders already sent can be recalculated and printed on the server. Pending
                // states allow resending, and allow printing only when a Bluetooth printer is in
                // use.
                mSubMenuDialog.setReCalcular(true);
                mSubMenuDialog.setImprimir(true);
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar());
                mSubMenuDialog.setEMail(true);
                break;
            case PEDIDO_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(true);
                mSubMenuDialog.setEditar(true);
                break;
            case PEDIDO_ITEM_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(true);
                mSubMenuDialog.setEditar(false);
                break;
            // Worked case: status ABERTO with DADOS_PENDENTE first sets editing on from the
            // status, then turns editing and viewing off here. Only resend, settle, cancel and
            // Bluetooth printing remain.
            case DADOS_PENDENTE:
                mSubMenuDialog.setExcluir(false);
                mSubMenuDialog.setEnviarDataCenter(true);
                mSubMenuDialog.setReCalcular(false);
                mSubMenuDialog.setImprimir(Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar() && Parametros.getInstace().getUtilizaImpressoraBluetooth());
                mSubMenuDialog.setEMail(false);
                mSubMenuDialog.setVisualizar(false);
                mSubMenuDialog.setEditar(false);
                break;
        }
        mSubMenuDialog.show(this, pedidoId, SubMenuDialog.DialogDescricaoView.VENDA);
    }

    /**
     * Settling requires ABERTO status and the settlement parameter. When the order loads locally,
     * orders of type ORCAMENTO_VENDA are also excluded. Server-only orders that do not load skip
     * that type check. Load errors are shown, and false is returned.
     */
    public boolean podeBaixar(TiposComum.PedidoStatus pPedidoStatus, Integer pPedidoId){
        boolean podeBaixar = false;
        Pedido pedido = new Pedido();

        try {
            if(pedido.LoadDB(pPedidoId)){
                podeBaixar = pPedidoStatus == TiposComum.PedidoStatus.ABERTO && Parametros.getInstace().getPedidoBaixaUtiliza() && pedido.getTipoPedidoTipo() != TiposPedido.TipoPedidoTipo.ORCAMENTO_VENDA;
            }else{
                podeBaixar = pPedidoStatus == TiposComum.PedidoStatus.ABERTO && Parametros.getInstace().getPedidoBaixaUtiliza();
            }
        }catch (Exception erro){
            MensagemView.show(this, "Erro " + erro.getMessage(), MensageTipo.ERRO);
        }

        return podeBaixar;
    }

    /**
     * Server rows never offer delete, recalculate or resend. Viewing, email and printing are
     * always on, and the status alone decides edit, settle and the two cancellations.
     */
    public void onClickPedidoServidor(TiposComum.PedidoStatus pPedidoStatus, Integer pPedidoId){
        mSubMenuDialog.setOnSubMenuClick(OnSubMenuClickPedidoServidor);

        boolean podeBaixar = podeBaixar(pPedidoStatus, pPedidoId);

        mSubMenuDialog.setExcluir(false);
        mSubMenuDialog.setReCalcular(false);
        mSubMenuDialog.setEnviarDataCenter(false);
        mSubMenuDialog.setVisualizar(true);
        mSubMenuDialog.setEMail(true);
        mSubMenuDialog.setImprimir(true);
        mSubMenuDialog.setImprimirDocAuxiliar(Parametros.getInstace().getImprimeDocAuxiliar());
        mSubMenuDialog.setBaixar(podeBaixar);

        mSubMenuDialog.setEditar(pPedidoStatus == TiposComum.PedidoStatus.ABERTO);
        mSubMenuDialog.setCancelarPedido(pPedidoStatus != TiposComum.PedidoStatus.CANCELADO);
        mSubMenuDialog.setCancelarBaixa(pPedidoStatus == TiposComum.PedidoStatus.BAIXADO);

        mSubMenuDialog.show(this, pPedidoId, SubMenuDialog.DialogDescricaoView.VENDA);
    }

    /**
     * Device-row actions. View and edit of a positive id go to the server copy when online and to
     * the local copy otherwise. Print with a positive id also goes through carregarPedidoServidor,
     * which falls back to the local dialog when offline. A non-positive id prints locally.
     */
    private OnSubMenuClick OnSubMenuClickPedidoDispositivo = new OnSubMenuClick(){
        @Override
        public void SubMenuClick(SubMenuTipo pFuncao, long pId) {
            try{
                switch (pFuncao){
                    case VISUALIZAR:
                    case EDITAR:
                        if(pId > 0 && FuncoesUteis.isConnectedToNetWork(PedidoVendaConsultaView.this)){
                            carregarPedidoServidor(pFuncao, pId);
                        }else{
                            carregarPedidoDispositivo(pFuncao, pId);
                        }
                        break;
                    case ENVIAR_CLOUD:
                        enviarPedido((int)pId);
                        break;
                    case RECALCULAR: atualizarPedido((int)pId); break;
                    case EMAIL: enviarPedidoPorEmail((int)pId); break;
                    case IMPRIMIR:
                        if(pId > 0){
                            carregarPedidoServidor(pFuncao,pId);
                        }else{
                            imprimir((int) pId);
                        }
                        break;
                    case IMPRIMIR_DOC_AUXILIAR:
                        if(pId > 0){
                            carregarPedidoServidor(pFuncao,pId);
                        }else{
                            imprimirDocAuxiliar((int)pId);
                        }
                        break;
                    case BAIXAR: baixarPedido((int)pId); break;
                    case CANCELAR_PEDIDO: cancelarPedido((int)pId, PedidoCancelamento.Operacao.CANCELAR_PEDIDO); break;
                    case CANCELAR_BAIXA: cancelarPedido((int)pId, PedidoCancelamento.Operacao.CANCELAR_BAIXA); break;
                }
            }catch (Exception erro){
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
            }
        }
    };


    /**
     * Server-row actions. View, edit, email and both prints all fetch the order first through
     * carregarPedidoServidor. Settle and cancel use the id directly.
     */
    private OnSubMenuClick OnSubMenuClickPedidoServidor = new OnSubMenuClick(){
        @Override
        public void SubMenuClick(SubMenuTipo pFuncao, long pId) {
            try{
                switch (pFuncao){
                    case EDITAR:
                    case VISUALIZAR: carregarPedidoServidor(pFuncao, pId); break;
                    case EMAIL: carregarPedidoServidor(pFuncao, pId); break;
                    case IMPRIMIR: carregarPedidoServidor(pFuncao, pId); break;
                    case IMPRIMIR_DOC_AUXILIAR: carregarPedidoServidor(pFuncao, pId); break;
                    case BAIXAR: baixarPedido((int)pId); break;
                    case CANCELAR_PEDIDO: cancelarPedido((int)pId, PedidoCancelamento.Operacao.CANCELAR_PEDIDO); break;
                    case CANCELAR_BAIXA: cancelarPedido((int)pId, PedidoCancelamento.Operacao.CANCELAR_BAIXA); break;
                }
            }catch (Exception erro){
                MensagemView.show(PedidoVendaConsultaView.this, FuncoesUteis.getExceptionMessage(erro), MensageTipo.ERRO);
            }
        }
    };

    public boolean onCreateOptionsMenu(Menu pMenu) {
        getMenuInflater().inflate(R.menu.pedidovenda_consulta_menu,pMenu);
        // The sheet action is hidden when the server preference is SOMENTE_REMOTO, when no local
        // IP is set, or when the local IP equals the remote one ignoring case. In these cases
        // there is no separate local server for sheets.
        MenuItem pedidoFicha = pMenu.findItem(R.id.PEDIDOS_FICHA);

        if(Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO || FuncoesUteis.coalesce(Parametros.getInstace().getServidor_iplocal()).trim().equalsIgnoreCase("") || Parametros.getInstace().getServidor_iplocal().equalsIgnoreCase(Parametros.getInstace().getServidor_ip())){
            pedidoFicha.setVisible(false);
        }

        // Kept so that the expand and collapse callbacks can toggle items after the menu is built.
        mMenu = pMenu;

        return true;
    }

    /**
     * Returns true for every item, including ids not listed in the switch.
     */
    public boolean onOptionsItemSelected(MenuItem pMenuItem) {
        switch (pMenuItem.getItemId()){
            case R.id.PEDIDOS_FICHA:
                abrirNroFicha();
                break;
            case R.id.FILTRAR_VENDAS:
                abrirFiltros();
                break;
            case R.id.SINCRONIZAR_VENDAS:
                atualizaPesquisa();
                break;
        }
        return true;
    }


    /**
     * The filter dialog edits mVendaConsulta directly, so a re-query is enough to apply the new
     * filters.
     */
    public void onSetFiltro(){
    	consultar();
    }

    /**
     * While the collapsible item is expanded, the sync, filter and sheet items are hidden.
     */
    public boolean onMenuItemActionExpand(MenuItem item) {
    	mMenu.findItem(R.id.SINCRONIZAR_VENDAS).setVisible(false);
    	mMenu.findItem(R.id.FILTRAR_VENDAS).setVisible(false);
    	mMenu.findItem(R.id.PEDIDOS_FICHA).setVisible(false);
        return true;
    }

    /**
     * Restores the items using the same sheet-visibility rule as onCreateOptionsMenu, then
     * re-queries with the current filters.
     */
    public boolean onMenuItemActionCollapse(MenuItem item) {
    	mMenu.findItem(R.id.SINCRONIZAR_VENDAS).setVisible(true);
    	mMenu.findItem(R.id.FILTRAR_VENDAS).setVisible(true);

        if(Parametros.getInstace().getServidor_Preferencial() == ReplicadorConfig.ServidorPreferencial.SOMENTE_REMOTO || FuncoesUteis.coalesce(Parametros.getInstace().getServidor_iplocal()).trim().equalsIgnoreCase("") || Parametros.getInstace().getServidor_iplocal().equalsIgnoreCase(Parametros.getInstace().getServidor_ip())){
            mMenu.findItem(R.id.PEDIDOS_FICHA).setVisible(false);
        }else {
            mMenu.findItem(R.id.PEDIDOS_FICHA).setVisible(true);
        }

        consultar();

        return true;
    }

    /**
     * Colors the card's status stripe with the theme color that getIconColor resolves for the
     * order's status.
     */
    private void atualizarStatusPedido(CardView pView,TiposComum.PedidoStatus pStatus){
        switch (pStatus) {
            case DIGITACAO:
                pView.findViewById(R.id.iv_status).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.DIGITACAO));
                break;
            case ABERTO:
                pView.findViewById(R.id.iv_status).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.ABERTO));
                break;
            case BAIXADO:
                pView.findViewById(R.id.iv_status).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.BAIXADO));
                break;
            case FATURADO:
                pView.findViewById(R.id.iv_status).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.FATURADO));
                break;
            case CANCELADO:
                pView.findViewById(R.id.iv_status).setBackgroundColor(getIconColor(TiposComum.PedidoStatus.CANCELADO));
                break;
        }
    }

    /**
     * Resolves the status color from a theme attribute, with 0 as the fallback when the attribute
     * has no color. The TypedArray is recycled after the read.
     */
    private int getIconColor(TiposComum.PedidoStatus pWhitch){
        TypedArray typedArray = null;

        switch (pWhitch) {
            case DIGITACAO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusDigitacaoColor});
                break;
            case ABERTO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusAbertoColor});
                break;
            case BAIXADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusBaixadoColor});
                break;
            case FATURADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusFaturadoColor});
                break;
            case CANCELADO:
                typedArray = obtainStyledAttributes(new TypedValue().data, new int[]{R.attr.PedidoStatusCanceladoColor});
                break;
        }

        int color;
        color = typedArray.getColor(0, 0);
        typedArray.recycle();

        return color;
    }

    /**
     * Adapter over mCursor. Each bind moves the shared cursor to the position, and every read,
     * including the one in atualizarStatusEnvioReplicacao, depends on that move happening first.
     */
    public class PedidoVendaCursorAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pVIewType) {
            CardView cv = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_recyclerview_item, viewGroup, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int pPosition) {
            mCursor.moveToPosition(pPosition);
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_title)).setText(mCursor.getString(mCursor.getColumnIndex("_id")));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_text_sub)).setText(mCursor.getString(mCursor.getColumnIndex("fantasia_cadastro")));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_date)).setText(Formatadores.getInstance().formataDataSqliteStringToDate(mCursor.getString(mCursor.getColumnIndex("data"))));
            ((TextView) viewHolder.mCardView.findViewById(R.id.tv_pedido_id)).setText(mCursor.getString(mCursor.getColumnIndex("nro_pedido")));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_valor)).setText(Formatadores.getInstance().formataMoeda(mCursor.getFloat(mCursor.getColumnIndex("total_pedido")), Parametros.getInstace().getCasasDecimaisMask()));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_text)).setText(mCursor.getString(mCursor.getColumnIndex("fantasia_empresa")));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_origem)).setText(TiposPedido.PedidoOrigem.values()[mCursor.getInt(mCursor.getColumnIndex("origem"))].toString());

            // Must come after moveToPosition, because it reads pedidoenvio from mCursor's current
            // row.
            atualizarStatusEnvioReplicacao(viewHolder.mCardView);
            atualizarStatusPedido(viewHolder.mCardView, TiposComum.PedidoStatus.values()[mCursor.getInt(mCursor.getColumnIndex("status"))]);

            // pPosition is captured at bind time. On tap the query's own cursor (getCnsCursor) is
            // moved to that position, so onClickPedidoLocal reads the tapped row.
            viewHolder.mCardView.findViewById(R.id.ll_item_click).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                            return;
                        }

                        lastClickTime = SystemClock.elapsedRealtime();

                        mVendaConsulta.getCnsCursor().moveToPosition(pPosition);
                        onClickPedidoLocal();
                    }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no cursor is bound.
            return mCursor == null ? 0 : mCursor.getCount();
        }
    }

    /**
     * Adapter over mConsultaServidorResult. Every field is a string taken from the row map, and
     * origin, status and ids are parsed with Integer.valueOf.
     */
    public class PedidoVendaArrayListAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pVIewType) {
            CardView cv = (CardView) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_recyclerview_item, viewGroup, false);
            return new ViewHolder(cv);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int pPosition) {
            final HashMap<String, String> registro = mConsultaServidorResult.get(pPosition);
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_title)).setText(registro.get("ID"));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_text_sub)).setText(registro.get("FANTASIA_CADASTRO"));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_date)).setText(registro.get("DATA"));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_pedido_id)).setText(registro.get("NRO_PEDIDO"));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_valor)).setText(registro.get("TOTAL_PEDIDO"));
            ((TextView)viewHolder.mCardView.findViewById(R.id.tv_text)).setText(registro.get("FANTASIA_EMPRESA"));

            // ORIGEM is used only when it is a valid PedidoOrigem ordinal; otherwise the origin
            // text is blank. For example, a value of -1, or any value equal to or above the number
            // of origins, shows "".
            Integer origem = Integer.valueOf(registro.get("ORIGEM"));
            if(origem >= 0 && origem  < TiposPedido.PedidoOrigem.values().length) {
                ((TextView) viewHolder.mCardView.findViewById(R.id.tv_origem)).setText(TiposPedido.PedidoOrigem.values()[origem].toString());
            }else{
                ((TextView) viewHolder.mCardView.findViewById(R.id.tv_origem)).setText("");
            }

            ((ImageView) viewHolder.mCardView.findViewById(R.id.iv_replicacao)).setImageResource(R.drawable.ic_replicacao_servidor);

            // STATUS is used as a PedidoStatus ordinal for the stripe color, and is captured for
            // the click handler.
            TiposComum.PedidoStatus status = TiposComum.PedidoStatus.values()[Integer.valueOf(registro.get("STATUS"))];
            atualizarStatusPedido(viewHolder.mCardView,status);

            viewHolder.mCardView.findViewById(R.id.ll_item_click).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    Integer pedidoId    = Integer.valueOf(registro.get("ID")),
                            empresaId   = Integer.valueOf(registro.get("FK_EMPRESA")),
                            faturaId    = null;

                    if(registro.get("FK_FATURA_PRAZO") != null && !registro.get("FK_FATURA_PRAZO").equals("")) faturaId = Integer.valueOf(registro.get("FK_FATURA_PRAZO"));

                    Float totalPedido   = FuncoesUteis.strToFloatDef(registro.get("TOTAL_PEDIDO"), 0f);

                    // The captured status and the parsed ID choose the submenu flags for this
                    // server order.
                    onClickPedidoServidor(status, pedidoId);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns the size of the list; setConsulta installs this adapter only with a non-null
            // list.
            return mConsultaServidorResult.size();
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both adapters look up the card's child views by id on every bind.
         */
        public CardView mCardView;
        public ViewHolder(CardView ficha) {
            super(ficha);
            mCardView = ficha;
        }
    }

    private void showImpressoras(ArrayList<String> pImpressoras, Integer pPadrao){
    }

}
