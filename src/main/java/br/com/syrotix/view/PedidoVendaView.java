/*
 * Runs the sales order entry screen, where four pager tabs (general, items, other info, delivery)
 * edit one shared Pedido held by the activity, plus a PedidoItem currently being typed. onCreate
 * restores or builds the order, item and fragments, and wires the order's callbacks
 * (confirmations, repeated items, lock errors, warnings) to dialogs. It then picks the operation
 * mode from the intent and enables or disables every fragment. Items come from typing, from the
 * grade dialog, or from scanned barcode batches, which are grouped and inserted with the
 * repeated-item prompt detached. Saving applies discounts, validates and writes in a background
 * task, and is deferred while a calculation runs until onCalculoFinished calls salvar again.
 * Changing the order type queries stock balances for the order's products and hands them to a
 * stock check that can reset the type to 0.
 */
package br.com.syrotix.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bindroid.BindingMode;
import bindroid.converters.ToStringConverter;
import bindroid.ui.UiBinder;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderProdutoParcelable;
import br.com.syrotix.barcodereader.ui.cameraNew.VendaBarcodeCaptureActivity;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.controle.ControleActivityFuturaMobile.ActivityItemFuturaMobile;
import br.com.syrotix.controle.ControleActivityFuturaMobile.Status;
import br.com.syrotix.fragment.movimentacao.AbsPedidoVendaCadastroItensFrag;
import br.com.syrotix.fragment.movimentacao.PedidoVendaCadastroEntregaFrag;
import br.com.syrotix.fragment.movimentacao.PedidoVendaCadastroGeralFrag;
import br.com.syrotix.fragment.movimentacao.PedidoVendaCadastroItensFactory;
import br.com.syrotix.fragment.movimentacao.PedidoVendaCadastroOutrasInfoFrag;
import br.com.syrotix.interfaces.PedidoVendaListener;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.parcelable.PedidoParcelable;
import br.com.syrotix.produtograde.IProdutoGradeListener;
import br.com.syrotix.produtograde.IProdutoGradeResult;
import br.com.syrotix.produtograde.ProdutoGradeDialog;
import br.com.syrotix.produtograde.ProdutoGradeItemParcelable;
import br.com.syrotix.replicador.controle.ControleReplicacaoConsultaEstoque;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.basedados.br.exception.FuturaException;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.controle.ControleEstoqueVenda;
import genericFutura.geral.PedidoWTF;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.model.produto.ProdutoCodigoCaixa;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class PedidoVendaView extends NavigationDrawerView implements Pedido.OnPedidoCadastroChange, Pedido.OnPedidoTabelaPrecoChange,
		Pedido.OnCalculoListener, PedidoItem.onNewProduto, PedidoVendaListener, MenuItem.OnMenuItemClickListener,
		VendaBarcodeCaptureActivity.OnArrayCaptureListener, ProdutoBarcodeCaptureActivity.OnCaptureListener,
		Pedido.OnTipoPedidoChange
{
	/**
	 * When this extra is present it overrides the "operacao" mode in
	 * verificaParametrosInicializacao. It also makes both flags passed to the Pedido constructor
	 * true.
	 */
	public static final String CONTINUAR_DIGITACAO_PEDIDO_EXTRA = "continuar_digitacao_pedido_extra";
	/**
	 * Read only for a new order on first creation; 0 or absent means no customer is preset.
	 */
	public static final String NOVA_VENDA_CLIENTE_ID = "nova_venda_cliente_id";
	public static final String EVENTO_ID = "evento_id";

    /**
     * Keys under which onSaveObjects stores state and onCreate reads it back on recreation.
     */
    private static final String OBJECT_PEDIDO_ITEM = "object_pedido_item";
    private static final String OBJECT_PEDIDO_ITEM_REPETIDO = "object_pedido_item_repetido";

    private static final String FRAGMENT_GERAL = "fragment_geral";
    private static final String FRAGMENT_ITENS = "fragment_itens";
    private static final String FRAGMENT_OUTRAS_INFO = "fragment_outras_info";
    private static final String FRAGMENT_ENTREGA = "fragment_entrega";
    private static final String OBJECT_PEDIDO = "object_pedido";
    private static final String OBJECT_OPERACAO = "object_operacao";

    /**
     * Mirrors the last setEnabled call; onCreateOptionsMenu shows the save menu only while it is
     * true.
     */
    private boolean mEnabled;
	private Pedido mPedido;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Set when save is pressed during a running calculation; onCalculoFinished then retries salvar
	 * if no error occurred, and clears it in every case.
	 */
	private boolean mClickGravar = false;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	/**
	 * Taken from saved state, else from the intent's "operacao" ordinal with VISUALIZAR as
	 * default; verificaParametrosInicializacao may overwrite it when continuing a typed order.
	 */
	private SubMenuTipo mOperacao;
	private PedidoVendaCadastroGeralFrag mGeralFrag;
	private AbsPedidoVendaCadastroItensFrag mItensFrag;
	private PedidoVendaCadastroOutrasInfoFrag mOutrasInfoFrag;
	private PedidoVendaCadastroEntregaFrag mEntregaFrag;
	private ViewPager mViewPager;
	/**
	 * The item being typed; onNovoItemDigitacao replaces it, and its price table is kept equal to
	 * the order's.
	 */
	private PedidoItem mPedidoItem;
	private Pedido.PedidoItemRepetidoListener mPedidoItemRepetidoListener;
	/**
	 * Receives the choices of the grade dialog; each chosen entry becomes its own order item.
	 */
	private IProdutoGradeResult mIProdutoGradeResult;
	/**
	 * Reused by onChangeTipoPedido for stock prompts; when it is null that prompt is skipped.
	 */
	private Pedido.PedidoConfirmacao mPedidoConfirmacao;
	private Pedido.PedidoItemTravaListener mTravaListener;
	/**
	 * Holds the last stock balance rows returned by the order type query.
	 */
	private TJSONArray JsonEstoque;
	protected ControleReplicacaoConsultaEstoque mConsultaEstoque;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// On recreation the order, item, mode and fragments come from saved state, so the null
		// checks below keep them, and the loading in verificaParametrosInicializacao is skipped.
		if (hasSavedInstance())
		{
			mPedido = (Pedido) popObject(OBJECT_PEDIDO);
			mPedidoItem = (PedidoItem) popObject(OBJECT_PEDIDO_ITEM);
            popObject(OBJECT_PEDIDO_ITEM_REPETIDO);
            mOperacao = (SubMenuTipo) popObject(OBJECT_OPERACAO);

            mGeralFrag = (PedidoVendaCadastroGeralFrag) popFragment(FRAGMENT_GERAL);
			mItensFrag = (AbsPedidoVendaCadastroItensFrag) popFragment(FRAGMENT_ITENS);
			mOutrasInfoFrag = (PedidoVendaCadastroOutrasInfoFrag) popFragment(FRAGMENT_OUTRAS_INFO);
			mEntregaFrag = (PedidoVendaCadastroEntregaFrag) popFragment(FRAGMENT_ENTREGA);
		}

		// Each grade entry gets a fresh item from onNovoItemDigitacao, which also replaces
		// mPedidoItem and copies the order's price table before the product is set.
		mIProdutoGradeResult = new IProdutoGradeResult()
		{
			@Override
			public void addVenda(ArrayList<ProdutoGradeItemParcelable> itens)
			{
				// A failing entry shows its message and the loop continues with the next one, so
				// one bad entry does not drop the others.
				for (ProdutoGradeItemParcelable itemGrade : itens)
				{
					mPedidoItem = onNovoItemDigitacao();
					try
					{
						mPedidoItem.setProdutoInteger(itemGrade.getId());
						// A null or zero unit price means the product has no price in the selected
						// table; the binding is refreshed first so the product shows next to the
						// error, and the entry is not added.
						if ((mPedidoItem.getUnitValor() == null) || (mPedidoItem.getUnitValor().floatValue() == 0))
						{
							mItensFrag.atualizarDataBindingProduto();
							throw new FuturaException(FuncoesUteis.formatDoisPontos(R.string.Produto_zerado_ou_nao_associado_a_tabela_de_precos_selecionada, mPedidoItem.getProduto().getDescricao()));
						}

						mPedidoItem.setQuantidade(itemGrade.getQuantidade());
						mPedidoItem.Validar();
						// Only a validated item with quantity is added; afterwards the items
						// fragment is refreshed and its pending entry cancelled before the next
						// entry.
						mPedido.AddItem(mPedidoItem);
						mItensFrag.setVisibleCardViewItens();
						mItensFrag.atualizarDataBindingProduto();
						mItensFrag.cancelarItem();
					}
					catch (Exception e)
					{
						MensagemView.show(PedidoVendaView.this, e.getMessage(), MensageTipo.ERRO);
					}
				}
			}

			@Override
			public void onCancel()
			{
			}
		};

		if (mOperacao == null)
			mOperacao = SubMenuTipo.values()[getIntent().getIntExtra("operacao", SubMenuTipo.VISUALIZAR.ordinal())];

        // The listener is created on every creation so it belongs to the current activity. The same
        // instance is later detached and reattached around barcode inserts.
        if (mPedidoItemRepetidoListener == null)
        {
            mPedidoItemRepetidoListener = new Pedido.PedidoItemRepetidoListener()
            {
                @Override
                public void adicionar(final PedidoItem pItem, final Pedido.DecisionHandler decisionHandler)
                {
                    // The dialog is posted to the UI thread, so the order may raise this callback
                    // from any thread.
                    PedidoVendaView.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The message names the product as "id - description" so the user can
                            // tell which repeated product is meant.
                            FuncoesUteis.Confirmacao(R.string.Produto_ja_incluido_adicionar_novamente, getString(R.string.Deseja_adiciona_lo_ao_pedido) + "\n" + String.valueOf(pItem.getProduto().getId()) + " - " + pItem.getProduto().getDescricao(), PedidoVendaView.this,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // Only the positive button calls allow; the negative
                                            // button is null, so declining makes no decision call
                                            // at all.
                                            decisionHandler.allow();
                                        }
                                    }, null);
                        }
                    });
                }
            };
        }


		if (mPedido == null)
		{
			// The first flag is true for NOVO, EDITAR or a continued order; the second only for a
			// continued order.
			mPedido = new Pedido((mOperacao == SubMenuDialog.SubMenuTipo.NOVO) || (mOperacao == SubMenuDialog.SubMenuTipo.EDITAR) || getIntent().hasExtra(CONTINUAR_DIGITACAO_PEDIDO_EXTRA), getIntent().hasExtra(CONTINUAR_DIGITACAO_PEDIDO_EXTRA));
		}
		{
			// Lock errors are posted to the UI thread before being shown as errors.
			mPedido.setTravaListener(new Pedido.PedidoItemTravaListener() {
				@Override
				public void onError(final String pMsg) {
                    PedidoVendaView.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MensagemView.show(PedidoVendaView.this, pMsg, MensageTipo.ERRO);
                        }
                    });
				}
			});

            // Maps Yes to allow and No to deny on the decision handler the order passes in.
            Pedido.PedidoConfirmacao o = new Pedido.PedidoConfirmacao()
            {
				@Override
				public void onConfirmacao(String mensagem, final Pedido.DecisionHandler pDecisionHandler) {

					FuncoesUteis.Confirmacao(R.string.confirmacao, mensagem, PedidoVendaView.this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									pDecisionHandler.allow();
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									pDecisionHandler.deny();
								}
							});

				}
			};
            mPedido.setPedidoConfirmacao(o);
            // This is kept so onChangeTipoPedido can reuse the same confirmation. After a restore
            // the listeners are bound again to this activity, so the field is set as well.
            mPedidoConfirmacao = o;
            mPedido.setPedidoItemRepetidoListener(mPedidoItemRepetidoListener);
			// Warnings from the order are shown as AVISO messages, not errors.
			mPedido.setPedidoAviso(new Pedido.PedidoAviso()
			{
				@Override
				public void onAviso(String aviso)
				{
					MensagemView.show(PedidoVendaView.this, aviso, MensagemView.MensageTipo.AVISO);
				}
			});
		}

		if (mPedidoItem == null)
			mPedidoItem = new PedidoItem();

		// The dialog reads the order's price table at the moment it opens, so a later table change
		// is honoured; results go to mIProdutoGradeResult.
		mPedidoItem.setProdutoGradeDialogListener(new IProdutoGradeListener()
		{
			@Override
			public boolean showDialogProdutoGrade(String codigo)
			{
				return ProdutoGradeDialog.show(PedidoVendaView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, codigo, mPedido.getTabelaPrecoInteger(), mIProdutoGradeResult);
			}
		});

		if (mGeralFrag == null)
			mGeralFrag = new PedidoVendaCadastroGeralFrag();

		if (mItensFrag == null)
		{
			// If the factory throws, the error is only shown and no items fragment is built here.
			try
			{
				mItensFrag = PedidoVendaCadastroItensFactory.build();
			}
			catch (Exception e)
			{
				MensagemView.show(this, e.getMessage(), MensageTipo.ERRO);
			}
		}

		if (mOutrasInfoFrag == null)
			mOutrasInfoFrag = new PedidoVendaCadastroOutrasInfoFrag();

		if (mEntregaFrag == null)
			mEntregaFrag = new PedidoVendaCadastroEntregaFrag();

		// Create the adapter that will return a fragment for each of the primary sections of the activity.
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.id_pager_container);

		// The adapter hands out the activity's own fragment instances, so the fields above and the
		// pages are the same objects.
		mViewPager.setAdapter(mSectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.id_tabs);
		tabLayout.setupWithViewPager(mViewPager);

		// A limit this large keeps all four pages alive while swiping, so setEnabled and item
		// refreshes reach fragments that are not on screen.
		mViewPager.setOffscreenPageLimit(Integer.MAX_VALUE);

		// A fresh start opens the Itens tab (index 1); a restored screen keeps the pager's
		// position.
		if (!hasSavedInstance())
			mViewPager.setCurrentItem(1);

		mProgressDialog = null;
		mClickGravar = false;

		// Order matters: the mode and the loaded or new order must be settled before
		// iniciaComponentes syncs the price table and registers listeners, and before dataBinding
		// binds the total.
		verificaParametrosInicializacao();
		iniciaComponentes();
		dataBinding();
	}

	/**
	 * Index 1 is the items fragment in SectionsPagerAdapter.
	 */
	public void toPedidoItemFrag()
	{
		mViewPager.setCurrentItem(1);
	}

	/**
	 * Replaces only the confirmation used by onChangeTipoPedido; the one set on the order in
	 * onCreate is left as it is.
	 */
	public void setPedidoConfirmacao(Pedido.PedidoConfirmacao pPedidoConfirmacao)
	{
		this.mPedidoConfirmacao = pPedidoConfirmacao;
	}

	public void setTravaListener(Pedido.PedidoItemTravaListener pTravaListener)
	{
		this.mTravaListener = pTravaListener;
	}


	/**
	 * Fixed four pages mapped to the activity's fragments; positions outside 0 to 3 give null for
	 * both page and title.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{

		public SectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 0:
					return mGeralFrag;
				case 1:
					return mItensFrag;
				case 2:
					return mOutrasInfoFrag;
				case 3:
					return mEntregaFrag;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
					// Titles are upper-cased with the app's locale, not the device default.
					return getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());
				case 1:
					return getString(R.string.Itens).toUpperCase(FuncoesUteis.getLocale());
				case 2:
					return getString(R.string.OutrasInfo).toUpperCase(FuncoesUteis.getLocale());
				case 3:
					return getString(R.string.Entrega).toUpperCase(FuncoesUteis.getLocale());
			}
			return null;
		}

		@Override
		public int getCount()
		{
			return 4;
		}
	}

	public AbsPedidoVendaCadastroItensFrag getItensFrag()
	{
		return mItensFrag;
	}


	/**
	 * Stores exactly the keys that onCreate reads back when the activity is recreated.
	 */
	@Override
	protected void onSaveObjects()
	{
		putObject(OBJECT_PEDIDO, mPedido);
        putObject(OBJECT_PEDIDO_ITEM, mPedidoItem);
        putObject(OBJECT_PEDIDO_ITEM_REPETIDO, mPedidoItemRepetidoListener);
        putObject(OBJECT_OPERACAO, mOperacao);

        putFragment(FRAGMENT_GERAL, mGeralFrag);
		putFragment(FRAGMENT_ITENS, mItensFrag);
		putFragment(FRAGMENT_OUTRAS_INFO, mOutrasInfoFrag);
		putFragment(FRAGMENT_ENTREGA, mEntregaFrag);
	}


	/**
	 * One-way binding: changes to the order's TotalPedido update the total text, formatted with
	 * the decimal mask from Parametros.
	 */
	private void dataBinding()
    {
        UiBinder.bind(this, R.id.id_textview_valor_pedido, "Text", mPedido, "TotalPedido", BindingMode.ONE_WAY, new ToStringConverter(new DecimalFormat(Parametros.getInstace().getCasasDecimaisMask(), FuncoesUteis.getDecimalFormatSymbols())));


    }

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_pedido_venda;
	}


	/**
	 * Decides the mode and editability from the intent; a missing "id" extra gives 0.
	 */
	public void verificaParametrosInicializacao()
	{
		Integer id = getIntent().getIntExtra("id", 0);

		// Parametro "continuar_digitacao_pedido_extra" tem prioridade sobre qualquer outro
		if (getIntent().hasExtra(CONTINUAR_DIGITACAO_PEDIDO_EXTRA))
		{
			// A saved order has a non-null, non-zero id. For example id 15 gives EDITAR, while
			// null or 0 gives NOVO.
			mOperacao = (mPedido.getId() != null) && (mPedido.getId() != 0) ? SubMenuTipo.EDITAR : SubMenuTipo.NOVO;
			getControleActivityOwner().setStatus(Status.EDICAO);
			setEnabled(true);
			return;
		}

		switch (mOperacao)
		{
			case EDITAR:
				try
				{
					if (!hasSavedInstance())
					{
						// The order is loaded only on first creation, so a restored order keeps
						// its unsaved edits.
						carregarPedido(id);
						getControleActivityOwner().setStatus(Status.EDICAO);
						// When the "pedido_parcelable" extra is present, the order is read again
						// from the database after the load.
						setPedidoParcelable();

						// An appointment (ficha) order without a price table gets the default
						// table, if one is configured.
						if (getIntent().hasExtra("nro_ficha") && (mPedido.getTabelaPrecoInteger() == null))
						{
							if (Parametros.getInstace().getTabelaPrecoPadraoInteger() != null)
								mPedido.setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
						}
					}
					setEnabled(true);
				}
				catch (Exception e)
				{
					// Any failure returns before setEnabled(true), so mEnabled stays false and no
					// save menu is offered.
					MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_alteracao_nao_permitida, e), MensageTipo.ERRO);
					return;
				}
				break;
			case VISUALIZAR:
				// View mode loads the order on first creation and then leaves every fragment
				// disabled.
				if (!hasSavedInstance())
					carregarPedido(id);
				setEnabled(false);
				break;
			case NOVO:
				try
				{
					if (!hasSavedInstance())
					{
						// A new order is initialised only on first creation; the customer is
						// preset when the extra holds a non-zero id.
						mPedido.Novo();
						getControleActivityOwner().setStatus(Status.EDICAO);

						int clienteID = getIntent().getIntExtra(NOVA_VENDA_CLIENTE_ID, 0);
						if (clienteID != 0)
							mPedido.setCadastroInteger(clienteID);
					}

					setEnabled(true);
				}
				catch (Exception e)
				{
					MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_ao_incluir_registro, e), MensageTipo.ERRO);
					return;
				}
				break;
			default:
				setEnabled(false);
				MensagemView.show(this, R.string.Operacao_Nao_Prevista, MensageTipo.ERRO);
		}

    }

    /**
     * The extra is read as an int id, and that order is loaded from the database into mPedido;
     * errors are logged and shown, and the order keeps whatever it held.
     */
    private void setPedidoParcelable() {
        if (!getIntent().hasExtra("pedido_parcelable"))
            return;

        try
        {
            Integer id = getIntent().getIntExtra("pedido_parcelable", 0);
            PedidoDB.getInstance().getPedido(id, mPedido);
        }
        catch (Exception e)
        {
            Log.e("[PedidoVendaView]", "[setPedidoParcelable]", e);
            MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_ao_carregar_o_pedido, e), MensageTipo.ERRO);
            return;
        }
    }

    /**
     * Builds one new item per parcel entry with its product id and quantity and adds it to the
     * order; any exception goes to the caller.
     */
    private void setPedidoItemParcelable(PedidoParcelable pedido) throws Exception {
        for (int i = 0; i < pedido.getPedidoItens().size(); i++) {
            PedidoItemParcelable pedidoItemParcelable = pedido.getPedidoItens().get(i);

            PedidoItem pedidoItem = new PedidoItem();
            pedidoItem.Novo();
            pedidoItem.setProdutoInteger(pedidoItemParcelable.getId());
            pedidoItem.setQuantidade(pedidoItemParcelable.getQuantidade());
            mPedido.AddItem(pedidoItem);
        }
    }

    /**
     * Copies one Integer field by reflection. It takes the first public getter named "get"+campo
     * on PedidoParcelable and the first setter "set"+campo+"Integer" on Pedido, ignoring case; for
     * example campo "Cadastro" pairs getCadastro with setCadastroInteger.
     */
    private void setCampo(String campo, PedidoParcelable pedido) {
        Method method = null;
        for (Method m : PedidoParcelable.class.getMethods()) {
            if (m.getName().equalsIgnoreCase("get" + campo)) {
                method = m;
                break;
            }
        }
        Method methodDestino = null;
        for (Method m : Pedido.class.getMethods()) {
            if (m.getName().equalsIgnoreCase("set" + campo + "Integer")) {
                methodDestino = m;
                break;
            }
        }

        // A missing method or a null value raises an exception here, which is logged and leaves
        // the field unchanged.
        try
        {
            Integer vlr = (Integer) method.invoke(pedido, null);
            // Valor nulo gera exceção e o campo não é atribuído
            vlr.intValue();
            methodDestino.invoke(mPedido, vlr);

        }
        catch (Exception e)
        {
            Log.e("[PedidoVendaView]", "[setCampo]", e);
            return;
        }
    }

	/**
	 * Records the state for the options menu and passes it to all four fragments, so they must
	 * already exist.
	 */
	private void setEnabled(boolean enabled)
	{
		mEnabled = enabled;
		mGeralFrag.setEnabled(enabled);
		mItensFrag.setEnabled(enabled);
		mOutrasInfoFrag.setEnabled(enabled);
		mEntregaFrag.setEnabled(enabled);
	}

	/**
	 * Fills mPedido in place; a failure is logged and shown, and the caller continues.
	 */
	private void carregarPedido(Integer id)
	{
		try
		{
			PedidoDB.getInstance().getPedido(id, mPedido);
		}
		catch (Exception e)
		{
			Log.e("[PedidoVendaView]", "[CarregaPedido]", e);
			MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_ao_carregar_o_pedido, e), MensageTipo.ERRO);
			return;
		}

	}

	private void iniciaComponentes()
	{

		// The title shows the appointment number only when the extra is present and the order has
		// a non-blank number.
		if (getIntent().hasExtra("nro_ficha") && mPedido.getNroFicha() != null && !mPedido.getNroFicha().trim().equalsIgnoreCase(""))
		{
			setTitle(FuncoesUteis.formatDoisPontos(R.string.Ficha_Agendamento, mPedido.getNroFicha()));
		}

		// Sincroniza a tabela de preço do item com a do pedido
		mPedido.setOnTabelaPrecoChange(this);
		onTabelaPrecoChangeItem();

		// These registrations route calculation, customer, order type and new product events back
		// to this activity.
		mPedido.setOnCalculoListener(this);
		mPedido.setOnPedidoCadastroChangeListener(this);
		mPedido.setOnTipoPedidoChangeListener(this);
		mPedidoItem.setOnNewProduto(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false shows no menu, so view mode and failed loads have no save action.
		if (!mEnabled)
			return false;

		getMenuInflater().inflate(R.menu.menu_cadastro, menu);
		menu.findItem(R.id.menu_cadastro_salvar).setOnMenuItemClickListener(this);

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem itemClicado)
	{
		if (itemClicado.getItemId() == R.id.menu_cadastro_salvar)
		{
			salvar();
		}
		// Returning false lets the platform's normal menu handling run as well.
		return false;
	}

	/**
	 * Steps run in order: clear focus, defer if a calculation is running, refuse a pending
	 * barcode, apply discounts, validate, then save in the background.
	 */
	private void salvar()
	{
		try
		{
			clearFocus();
			mClickGravar = false;

			// A save pressed during a calculation is only remembered; onCalculoFinished runs
			// salvar again when the calculation ends without error.
			if (mPedido.isCalculoRunning())
			{
				mClickGravar = true;
				return;
			}

			final EditText campo = mItensFrag.getEditCodigoBarras();
			// A code typed in the barcode field but not yet added stops the save with a message,
			// so it is not silently dropped.
			if (!campo.getText().toString().trim().equals(""))
				throw new ExceptionRes(R.string.codigo_preenchido_salvar);

            // Aplica desconto e valida
            PedidoDescontoVendaDB.getInstance().aplicarDescontoMulti(mPedido);
			mPedido.Validar();

			// The background step saves the order and then clears the in-progress draft; onSucesso
			// runs only if both succeed.
			CustomAsyncTask.execute(this, R.string.Salvando_pedido, new CustomAsyncTask.CustomAsyncTaskListener()
			{
				@Override
				public void onPreExecute()
				{
				}

				@Override
				public void doInBackground() throws Exception
				{
					PedidoDB.getInstance().Save(mPedido);

                    PedidoWTF.limparPedidoEmDigitacao();
                }

				@Override
				public void onSucesso()
				{
					// The caller gets the saved id and company id, plus flags copied from
					// whichever intent started the screen.
					clearOnResultExtras();
					getOnResultExtras().putInt("id", mPedido.getId());
					getOnResultExtras().putInt("empresa_id", mPedido.getEmpresaInteger());

					Intent intent = null;
					if(getStartingIntent() != null)
					    intent = getStartingIntent();
					else
					    intent = getIntent();

					if (intent.hasExtra("manutencao_venda"))
					{
						getOnResultExtras().putBoolean("manutencao_venda", true);
					}
					if (intent.hasExtra("nro_ficha"))
					{
						getOnResultExtras().putBoolean("nro_ficha", true);
					}
					// "abrir_pedido_servidor" is returned when it was requested, or when a
					// continued order ended with a positive id.
					if (intent.hasExtra("abrir_pedido_servidor") ||
							(intent.hasExtra(CONTINUAR_DIGITACAO_PEDIDO_EXTRA) && (mPedido.getId() > 0)))
					{
						getOnResultExtras().putBoolean("abrir_pedido_servidor", true);
					}
					// For "gerar_pedido" the catalog screen is marked as having produced an order
					// and set back to NORMAL status.
					if (intent.hasExtra("gerar_pedido"))
					{
						getOnResultExtras().putBoolean("gerar_pedido", true);
						ActivityItemFuturaMobile activityItem = (ActivityItemFuturaMobile) (MobileApp.getInstance().getControleActivity()).getItem(CatalogoView.class);
						((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).setCatalogoPedidoGerado(true);
						activityItem.setStatus(Status.NORMAL);

					}

					voltar();
				}

				@Override
				public void onErro(Exception e)
				{
					MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
				}

				@Override
                public void onPostExecute() throws Exception
				{

				}
			});
		}
		catch (Exception e)
		{
			// Validation, discount and barcode-field errors land here, and nothing is saved.
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
		}
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer is closed first, and the screen is not left.
		if (isDrawerOpen())
		{
			super.onBackPressed();
			return;
		}

		// View mode has nothing to lose, so it leaves at once with RESULT_CANCELED.
		if (mOperacao == SubMenuTipo.VISUALIZAR)
		{
			setResult(RESULT_CANCELED);
			super.onBackPressed();
			return;
		}

		FuncoesUteis.Confirmacao(R.string.cancelar_pedido, R.string.Deseja_cancelar_a_digitacao, this,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

						// When opened from the catalog, the order id, if it has one, and a cancel flag are
						// returned to the caller.
						if (getIntent().hasExtra("from_catalogo"))
						{
							clearOnResultExtras();
							if (mPedido.getId() != null)
								getOnResultExtras().putInt("id", mPedido.getId());
							getOnResultExtras().putBoolean("cancelar_from_catalogo", true);
						}
						setResult(RESULT_CANCELED);
						PedidoVendaView.super.onBackPressed();

						// The in-progress draft is cleared only after the user confirms leaving.
						PedidoWTF.limparPedidoEmDigitacao();
                    }
				}, null);
	}

	/**
	 * Uses one lazily created, non-cancelable progress dialog for every calculation, and skips it
	 * when the activity is finishing.
	 */
	@Override
	public void onCalculoStarted()
	{
		if (isFinishing())
			return;

		if (mProgressDialog == null)
		{
			mProgressDialog = getProgressDialog();
			mProgressDialog.setTitle(R.string.Aguarde);
			mProgressDialog.setMessage(getString(R.string.Realizando_o_calculo));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
		}

		mProgressDialog.show();
	}

	@Override
	public void onCalculoFinished(String msgErro)
	{
		// Dismisses the dialog, refreshes the items fragment and switches to the Itens tab
		// whatever the outcome.
		if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
			mProgressDialog.dismiss();

		getItensFrag().atualizarDataBindingProduto();
        getItensFrag().setVisibleCardViewItens();
        toPedidoItemFrag();

        // An error message wins over a deferred save; the flag is cleared afterwards either way.
        if ((msgErro) != null)
			MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.Erro_to_calcular, msgErro), MensageTipo.ERRO);
		else if (mClickGravar)
			salvar();

		mClickGravar = false;
	}

	/**
	 * Keeps the typed item on the order's table, then asks whether to apply the new table's
	 * discounts to items already in the order.
	 */
	@Override
	public void onTabelaPrecoChange()
	{
		onTabelaPrecoChangeItem();

		// Sem tabela de preço definida, não prosseguir
		if (mPedidoItem.getTabelaPrecoInteger() == null)
			return;

        // A skip flag set on the order suppresses one prompt and is reset here, so the next change
        // asks again.
        if (mPedido.getPulaConfirmacaoRecalculo())
        {
            mPedido.setPulaConfirmacaoRecalculo(false);
            return;
        }

		// Confirma a aplicação da nova tabela de desconto aos itens atuais
		FuncoesUteis.Confirmacao(R.string.Alteracao_de_tabela_preco, R.string.Alteracao_de_tabela_preco_de_venda,
				this, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							mPedido.aplicarTabelaDesconto(mPedido.getTabelaPrecoInteger(), false);
						}
						catch (Exception e)
						{
							MensagemView.show(PedidoVendaView.this, FuncoesUteis.formatErro(R.string.Erro_ao_aplicar_tabela_desconto, e), MensageTipo.ERRO);
						}
					}
				}, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
	}

	@Override
	public void onTabelaPrecoChangeItem()
	{
		mPedidoItem.setTabelaPrecoInteger(mPedido.getTabelaPrecoInteger());
	}

	/**
	 * Raised when the typed item gets a product; stock handling is done by the items fragment for
	 * mPedidoItem.
	 */
	@Override
	public void NovoProduto(PedidoItem pItem) throws Exception
	{
		mItensFrag.estoqueAutomatico(mPedidoItem);
	}

	/**
	 * Unknown references and barcodes become exceptions thrown back to the caller that raised the
	 * event.
	 */
	@Override
	public void ReferenciaNaoEncontrada(String pReferencia, PedidoItem pItem) throws Exception
	{
		throw new ExceptionRes(R.string.Referencia_nao_encontrada);
	}

	@Override
	public void CodBarrasNaoEncontrado(String pCodBarras, PedidoItem pItem) throws Exception
	{
		throw new ExceptionRes(R.string.CodBarra_nao_encontrado);
	}

	/**
	 * Replaces the typed item with a fresh one wired to the grade dialog, the order's price table
	 * and this listener. If Novo fails the error is shown and the item is still returned.
	 */
	@Override
	public PedidoItem onNovoItemDigitacao()
	{
		mPedidoItem = new PedidoItem();
		mPedidoItem.setProdutoGradeDialogListener(new IProdutoGradeListener()
		{
			@Override
			public boolean showDialogProdutoGrade(String codigo)
			{
				return ProdutoGradeDialog.show(PedidoVendaView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, codigo, mPedido.getTabelaPrecoInteger(), mIProdutoGradeResult);
			}
		});
		try
		{
			mPedidoItem.Novo();
		}
		catch (Exception e)
		{
			MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_ao_incluir_registro, e), MensageTipo.ERRO);
		}
		mPedidoItem.setTabelaPrecoInteger(mPedido.getTabelaPrecoInteger());
		mPedidoItem.setOnNewProduto(this);
		return mPedidoItem;
	}

	@Override
	public SubMenuTipo onGetOperacao()
	{
		return mOperacao;
	}

	@Override
	public Pedido getPedido()
	{
		return mPedido;
	}

	@Override
	public PedidoItem getPedidoItem()
	{
		return mPedidoItem;
	}

	/**
	 * Groups scanned products before inserting them. Entries already in the order (isPedido) are
	 * skipped; with grouping on, entries with the same product id and value are merged by adding
	 * their quantities.
	 */
	@Override
	public void onCapture(ArrayList<BarcodeReaderProdutoParcelable> pArray)
	{
	    ArrayList<BarcodeReaderProdutoParcelable> produtos = new ArrayList<>();

        for (int x = 0; x < pArray.size(); x++)
        {
            BarcodeReaderProdutoParcelable produto = pArray.get(x);

            if(produto.isPedido())
                continue;

            boolean achou = false;
            int posicao = 0;

            for (int i = 0; i < produtos.size(); i++)
            {
                BarcodeReaderProdutoParcelable item = produtos.get(i);

                if (item == null)
                {
                    posicao = i;
                    break;
                }

                // Example: two scans of product 5 at 10.0 with quantities 1 and 2 become one entry
                // of 3 when grouping is on, and two entries when it is off.
                if ((item.getIdProduto() == produto.getIdProduto()) && (item.getValor() == produto.getValor()) && Parametros.getInstace().getAgrupamentoProduto())
                {
                    achou = true;
                    posicao = i;
                    break;
                }
            }

            if (!achou)
                produtos.add(produto);
            else
            {
                // The merge adds quantity to the first scanned object kept in the list, not to a
                // copy.
                BarcodeReaderProdutoParcelable item = produtos.get(posicao);
                item.setQuantidade(item.getQuantidade() + produto.getQuantidade());
            }
        }

		try
        {
            // The repeated-item prompt is detached during the batch so grouped scans do not ask
            // once per product; the finally block reattaches it even when insertion fails.
            mPedido.setPedidoItemRepetidoListener(null);
            try
            {
                inserirProdutosBarcode(produtos);
            }
            catch (Exception e)
            {
                MensagemView.show(this, FuncoesUteis.formatErro(R.string.Erro_ao_incluir_registro, e), MensageTipo.ERRO);
            }
        }
        finally
        {
            mPedido.setPedidoItemRepetidoListener(mPedidoItemRepetidoListener);
        }
	}

	/**
	 * Looks up the product id for the barcode and reports the sequence of the first order item
	 * with that product, else a "not found" warning.
	 */
	@Override
	public void onCapture(String barcode)
	{
		String res = getString(R.string.produto_nao_localizado_venda);
		Iterator iPedido = mPedido.getPedidoItens().iterator();
		while (iPedido.hasNext()) {
			PedidoItem pItenPedido = (PedidoItem) iPedido.next();
			try {
				// The lookup runs again for each item; a failure on one item is printed and the
				// search moves to the next.
				String idProduto = BaseDados.getInstance().getLoockup(barcode,"produto_codigo_barra","codigo_barra","fk_produto","");
				if (pItenPedido.getProduto().getId().toString().equals(idProduto))
				{
					res = getString(R.string.produto_localizado_no_item, pItenPedido.getSequencia());
					break;
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		};

		MensagemView.show(this, res, MensageTipo.AVISO);
	}

	/**
	 * When box codes are enabled and the product's barcode is a box code, the unit barcode
	 * replaces it and the quantity is converted. Example with factor 12: MULTIPLICACAO turns 2
	 * into 24, DIVISAO turns 24 into 2; other operations leave the quantity as it is.
	 */
	private void atualizaCodigoCaixa(PedidoItem item) throws Exception {
        if(Parametros.getInstace().getUtilizaProdutoCodigoCaixa() && item.getProduto().isCodigoCaixas(item.getProduto().getCodigoBarra()))
        {
            ProdutoCodigoCaixa codigoCaixa = item.getProduto().getCodigoCaixa(item.getProduto().getCodigoBarra());
            item.getProduto().setCodigoBarra(codigoCaixa.getCodigoBarraProduto().getCodigoBarra());

            switch (codigoCaixa.getOperacao()){
                case MULTIPLICACAO:
                    item.setQuantidade(item.getQuantidade() * codigoCaixa.getFatorConversao());
                    break;
                case DIVISAO:
                    item.setQuantidade(item.getQuantidade() / codigoCaixa.getFatorConversao());
                    break;
            }
        }
    }

	/**
	 * Consumes the list from the front; each entry is removed whether it succeeds or fails, so the
	 * loop always ends with the list empty.
	 */
	private void inserirProdutosBarcode(ArrayList<BarcodeReaderProdutoParcelable> pArray)
	{
		while (pArray.size() > 0) {
			BarcodeReaderProdutoParcelable produto = pArray.get(0);

			PedidoItem pedidoItem = new PedidoItem();
			pedidoItem.setProdutoGradeDialogListener(new IProdutoGradeListener() {
				@Override
				public boolean showDialogProdutoGrade(String codigo) {
					return ProdutoGradeDialog.show(PedidoVendaView.this, ProdutoGradeDialog.ProdutoGradePesquisaTipo.DIGITACAO_ITENS, codigo, mPedido.getTabelaPrecoInteger(), mIProdutoGradeResult);
				}
			});
			try
			{
				// The item is built in LOADING state and set back to BROWSING in the finally
				// block, even when building fails.
				pedidoItem.setState(BaseCadastro.BaseCadastroState.LOADING);
				pedidoItem.Novo();
				pedidoItem.carregarProduto(produto.getIdProduto(), produto.getCodBarra(), null, null, null, pedidoItem.getState());
				pedidoItem.getProduto().setCodigoBarraID(produto.getIdCodBarra());
				pedidoItem.getProduto().setCodigoBarra(produto.getCodBarra());
				pedidoItem.setTabelaPrecoInteger(mPedido.getTabelaPrecoInteger());
				try{
					// A scanned value of 0 takes the order's table price, for example 7.5; a
					// non-zero value such as 9 is kept. If the table lookup fails, the scanned
					// value is used.
					Float precotabela = Formatadores.getInstance().FloatValueOf(BaseDados.getInstance().getLoockup(mPedido.getTabelaPrecoInteger().toString(),"PRODUTO_PRECO","FK_TABELA_PRECO","VALOR","FK_PRODUTO = " + produto.getIdProduto()));
					if(produto.getValor() == 0)
						pedidoItem.setUnitValor(precotabela);
					else
						pedidoItem.setUnitValor(produto.getValor());
				}
				catch (Exception e)
				{
					pedidoItem.setUnitValor(produto.getValor());
				}

				pedidoItem.setQuantidade(produto.getQuantidade());

                atualizaCodigoCaixa(pedidoItem);
				pArray.remove(produto);

				// Items are added with false, and the calculation runs once after the loop
				// instead.
				mPedido.AddItem(pedidoItem, false);
			}
			catch (Exception e)
			{
				// The message names the skipped product and the cause, and the rest of the batch
				// continues.
				final String msg = String.format("%s\n%s", getString(R.string.Produto_nao_encontrado_ignorar ,produto.getDescricao()), e.getMessage());
				MensagemView.show(this, msg, MensageTipo.ERRO);

				pArray.remove(produto);
			}
			finally {
				pedidoItem.setState(BaseCadastro.BaseCadastroState.BROWSING);
			}
		}

		// After the single calculation each item gets the order as its calculation target, and the
		// list and card view are refreshed.
		mPedido.executeCalculo(false);
		final ArrayList<PedidoItem> itens = mPedido.getPedidoItens();
		for (int x = 0; x < itens.size(); x++) {
			PedidoItem item = itens.get(x);
			item.setOnCalculo(mPedido);
		}
		mPedido.SetListItens();
		mItensFrag.setVisibleCardViewItens();
	}
	/**
	 * A customer change copies the customer's carrier; a failure there is only printed and the
	 * price table step still runs.
	 */
	@Override
	public void onChangeCadastro() {
		try
		{
			mPedido.setTransportadoraInteger(mPedido.getCadastro().getTransportadora());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			// When data comes from PARAMETROS, the customer's price table is not applied.
			if(Parametros.getInstace().getOrigemDados() == ParametrosTipos.OrigemDadosTipo.PARAMETROS)
				return;

			// A customer table of null or 0 falls back to the default table from Parametros.
			if(mPedido.getCadastro().getTabelaPreco() == null || mPedido.getCadastro().getTabelaPreco() == 0)
			{
				mPedido.setTabelaPrecoInteger(Parametros.getInstace().getTabelaPrecoPadraoInteger());
			}
			else
				mPedido.setTabelaPrecoInteger(mPedido.getCadastro().getTabelaPreco());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Queries each order product's stock balance for the order's company and updates the items. A
	 * stock check then runs, and its error or a declined confirmation resets the order type to 0.
	 */
	@Override
	public void onChangeTipoPedido() {
		final ControleReplicacaoGetRegistros vGetRegistros = new ControleReplicacaoGetRegistros();
		ArrayList<Integer> itensProduto = new ArrayList<Integer>();
        for (PedidoItem item : mPedido.getPedidoItens())
        {
        	itensProduto.add(item.getProdutoInteger());
        }
		// The filter limits the query to the product ids currently in the order.
		final String StrFiltro = BaseDadosUtil.SetFiltroIntegerIn("p.ID", "", itensProduto);
        vGetRegistros.setSQL("select p.id ID_PRODUTO," +
				"(select saldo from SP_GET_PRODUTO_SALDO(" + mPedido.getEmpresaInteger().toString() + ",p.id)) SALDO" +
				" from produto p where " + StrFiltro);

		vGetRegistros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {

			@Override
			public void OnSucesso() {
                try
                {
					JsonEstoque = vGetRegistros.getResult();
					// An empty result leaves the items untouched and skips the stock check.
					if(JsonEstoque.size() == 0)
						return;

					for(int i =0; i < JsonEstoque.size(); i++)
					{
						TJSONObject Json = JsonEstoque.getJSONObject(i);

						Iterator iPedido = mPedido.getPedidoItens().iterator();

						// Every item with the row's product id gets the balance, so repeated
						// products all receive the same value.
						while (iPedido.hasNext()) {
							PedidoItem item = (PedidoItem) iPedido.next();
							if(Json.getInt("ID_PRODUTO").intValue() == item.getProdutoInteger().intValue())
							{
								item.setEstoque(Json.getDouble("SALDO").floatValue());
							}
						}
					};
					final ControleEstoqueVenda ce = new ControleEstoqueVenda();
					ce.calcularEstoque(mPedido.getPedidoItens(), new ControleEstoqueVenda.CalculoEstoqueListener() {
						@Override
						public void onResult() {

						}

						@Override
						public void onPreExecute() {

						}

						@Override
						public void onError(String pMensagem) {
							try {
								PedidoVendaView.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										MensagemView.show(PedidoVendaView.this, pMensagem, MensageTipo.ERRO);
									}
								});
							} catch (Exception ex) {
							}
							try {
								// An error from the stock check resets the order type to 0;
								// failures of the reset itself are ignored.
								mPedido.setTipoPedidoInteger(0);
							} catch (Exception e) {
							}
						}

						@Override
						public void onShowConfirmacao(ControleEstoqueVenda.CalculoEstoqueConfirmacaoListener responseListener, String mensagem) {
							// When no confirmation is set, no prompt
							// appears and the order type is kept.
							if (mPedidoConfirmacao != null){
								mPedidoConfirmacao.onConfirmacao(mensagem, new Pedido.DecisionHandler() {
									@Override
									public void allow() {
									}

									@Override
									public void deny() {
										// Declining resets the order type to 0; allowing keeps the
										// chosen type.
										try {
											mPedido.setTipoPedidoInteger(0);
										} catch (Exception e) {
										}
									}
								});
							}
						}
					});

                } catch (Exception e) {
                    MensagemView.show(PedidoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
                }
            }


			@Override
			public void OnErro(String pMensagem) {
				// A failed query shows only a warning; item stock and the order type are
				// unchanged.
				MensagemView.show(PedidoVendaView.this,getString(R.string.Nao_foi_possivel_recuperar_consulta_estoque) + "\n" +pMensagem, MensageTipo.AVISO);

			}
		});

		vGetRegistros.execute(this);
	}
	/**
	 * Value must be a String holding a product id; it is compared with each item's product id as
	 * text, and the first match's sequence is shown.
	 */
	public void localizarItemVenda(Object value)
	{
		String msg = getString(R.string.produto_nao_localizado_venda);
		final ArrayList<PedidoItem> itens = mPedido.getPedidoItens();
		for (int x = 0; x < itens.size(); x++) {
			PedidoItem item = itens.get(x);
			if(item.getProduto().getId().toString().equals((String)value))
			{
				msg = getString( R.string.produto_localizado_no_item, item.getSequencia());
				break;
			}
		}
		MensagemView.show(this, msg, MensageTipo.AVISO);

	}

    /**
     * Every item is allowed to be added; nothing is checked here.
     */
    @Override
    public boolean BeforeAddItem(PedidoItem pedidoItem, final PedidoItem.PedidoItemListener listener)
    {
        return true;
    }
}
