/*
 * Runs a product catalog screen built from three pager pages (categories, products and cart) and
 * turns the cart into a sales order. The cart is kept twice: as a list of PedidoItemParcelable
 * that the fragments display, and as the items of a Pedido that is priced, checked and finally
 * saved. Fragments reach the shared state (query, cursors, order, image cache) through the
 * listener callbacks implemented here. All of that state sits in one Controle object, which is
 * stored on save and popped back in onCreate. Products come either from a local query or from a
 * server query paged mLimite rows at a time into an accumulating MatrixCursor. Quantity changes
 * are checked against remote stock before they reach the order, and kits are expanded into
 * component items whose total is reconciled as a surcharge or discount when the order is
 * generated.
 */
package br.com.syrotix.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bindroid.trackable.TrackableField;

import br.com.syrotix.cachemanager.ActivityCacheManager;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.dialog.CatalogoFiltrosDialog;
import br.com.syrotix.fragment.catalogo.CatalogoCarrinhoFrag;
import br.com.syrotix.fragment.catalogo.CatalogoCategoriaFrag;
import br.com.syrotix.fragment.catalogo.CatalogoProdutoFrag;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.replicador.consulta.CatalogoProdutoConsultaServidor;

import com.embarcadero.javaandroid.TJSONArray;
import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.geral.Tipos;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import futura.android.util.br.customizacoes.ScrollAwareFABBehavior;

import genericFutura.bd.cadastro.ParametrosDB;
import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.bd.produto.ProdutoGrupoConsultaDB;
import genericFutura.bd.produto.ProdutoKitDB;
import genericFutura.utils.CustomAsyncTask;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.config.promocao.consulta.PedidoPromocaoConsultaDB;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.geral.CatalogoWTF;
import genericFutura.geral.ControleCaixa;
import genericFutura.geral.WorkThreadFile;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.model.pedido.PedidoItemTravaValorQtde;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.ProdutoKit;
import genericFutura.model.produto.ProdutoKitItem;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.GenericUtils;
import genericFutura.view.ProdutoBarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogoView extends NavigationDrawerView implements FiltrosDialog.FiltrosDialogListener, View.OnClickListener,
		CatalogoProdutoFrag.Listener, CatalogoCategoriaFrag.Listener, ViewPager.OnPageChangeListener, ProdutoBarcodeCaptureActivity.OnCaptureListener,
		Pedido.OnPedidoTabelaPrecoChange, Pedido.OnPedidoEmpresaChange, Pedido.OnPedidoCadastroChange, CatalogoCarrinhoFrag.CatalogoCarrinhoListener {
	/**
	 * Outcome of the stock check in validateStockQuantity: onSuccess lets the new quantity
	 * through, onError makes the caller drop the item.
	 */
	public interface onValidateQuantity {
		void onSuccess();

		void onError();
	}

	/**
	 * Called by onSetProdutoQuantidade once either stock outcome has been applied.
	 */
	public interface onQuantityFinished {
		void onFinished();
	}

	public static final String GERAR_PEDIDO = "gerar_pedido";
	public static final String PROMOCAO_ID_EXTRA_NAME = "promocao_id";
	public static final String CONTINUAR_DIGITACAO_CATALOGO_EXTRA = "continuar_digitacao_catalogo_extra";
	/**
	 * Screen state kept as a whole across recreation through putObject/popObject; the fragments
	 * read it through onGetControle and onGetControleVenda.
	 */
	public static class Controle {
		public ProdutoConsultaDB.CatalogoDestaque mTipo;
		public String mCategoria;
		public ProdutoConsultaDB mConsulta;
		public PedidoPromocaoConsultaDB mConsultaPromocao;
		public TrackableField<CadastroLoockup> mCadastro;
		public Pedido mPedido;
		public ParametrosTipos.CalculoEstoqueVendaTipo mCalculoEstoque;
		public Integer mTabelaPreco;
		public ArrayList<PedidoItemParcelable> mPedidoItens;
		public boolean mExisteProduto;

		public ModoExibicao mModoExibicao;

		public Cursor mCursorCategorias;
		public Cursor mCursorSubGrupo;
		public Cursor mCursorProdutos;
		public Cursor mCursorPromocoes;
		public LruCache<String, Bitmap> mImagensCache;
		public FiltrosDialog.Campos mFiltroCampos;

	}

	/**
	 * Keys for the objects and fragments stored in onSaveObjects and popped again in onCreate.
	 */
	private static final String OBJECT_CONTROLE = "object_controle";
	private static final String OBJECT_PARAMETROS = "object_parametros";
	private static final String FRAGMENT_PRODUTO = "fragment_produto";
	private static final String FRAGMENT_CATEGORIA = "fragment_categoria";
	private static final String FRAGMENT_CARRINHO = "fragment_Carrinho";

	private CatalogoProdutoFrag mCatalogoProdutoFrag;
	private CatalogoCategoriaFrag mCatalogoCategoriaFrag;
	private CatalogoCarrinhoFrag mCatalogoCarrinhoFrag;

	/**
	 * Set to true in onCreate and by the company and client change callbacks.
	 */
	private boolean mAtualizarConsulta;

	private Controle mControle;
	protected Parametros mParametros;

	/**
	 * Display modes this device can cycle through, built by createModoExibicoes.
	 */
	private ArrayList<ModoExibicao> mModosExibicao;
	/**
	 * Last stock result read in validateStockQuantity.
	 */
	private TJSONArray mJsonEstoque;
	/**
	 * Kit state filled by the kit branch of onSetProdutoQuantidade and consumed by
	 * setDescontoPedidoKit in gerarPedido.
	 */
	private float mQuantidadeKit;
	private float mValorKit;
	private float mvalorAdicionadoNosItens = 0;
	private CatalogoFiltrosDialog mDialogFiltros;
	/**
	 * Server pages are appended here while mAcumularProdutos is true; every new search sets it to
	 * null so the next page starts a fresh cursor.
	 */
	private MatrixCursor mCursorProdutosAcumulado;
	/**
	 * Page size for the server query; mSkip is the offset and grows by this amount on each further
	 * page.
	 */
	private int mLimite = 50;
	private int mSkip = 0;
	private boolean mAcumularProdutos = false;
	/**
	 * Taken from the filter dialog in onSetFiltro; selects the server path in consultar instead of
	 * the local query.
	 */
	private boolean mPaginacaoAtiva = false;
	/**
	 * Cleared after each server page and by every search reset; set from outside through
	 * setLoading.
	 */
	private boolean isLoading = false;
	/**
	 * Set once a server page returns fewer raw rows than mLimite, which stops further automatic
	 * page loads.
	 */
	private boolean fimDosProdutos = false;
	/**
	 * One-shot request to warn when a query returns no products; consultar reads and clears it.
	 */
	private boolean mAvisarSemProduto = false;

	public boolean fimDosProdutos() {
		return fimDosProdutos;
	}

	public boolean isLoading() {
		return isLoading;
	}

	public void setLoading(boolean loading) {
		isLoading = loading;
	}

	/**
	 * Advances the offset one page (0, 50, 100 with mLimite 50) and runs the query without
	 * switching pages, appending the rows to the current cursor.
	 */
	public void carregarMaisProdutos(){
		mSkip+=mLimite;
		mAcumularProdutos = true;
		consultar(false);
	}
	public boolean isPaginacaoAtiva() {
		return mPaginacaoAtiva;
	}

	/**
	 * Parameters come from the saved instance, then the database, then the global instance, in
	 * that order. Fragments and Controle are restored when available and created otherwise, and
	 * initPesquisa runs only for a new Controle.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// carrega dados da instancia
		if (hasSavedInstance()) {
			mParametros = (Parametros) popObject(OBJECT_PARAMETROS);
		}

		if (mParametros == null) {
			// carrega do banco de dados
			mParametros = ParametrosDB.getInstance().LoadParametros(CatalogoView.this);

			if (mParametros == null) {
				// usa a instancia global
				mParametros = Parametros.getInstace();
			}
		}

		// inclui activity no gerenciador de cache
		ActivityCacheManager.addActivity(this);

		// Set before any of the order setup below, so the change callbacks can only leave it true.
		mAtualizarConsulta = true;



		// recupera dados salvos da instancia
		if (hasSavedInstance()) {
			// On recreation the stored fragment instances are reused, so the pager and this
			// activity refer to the same objects.
			mControle = (Controle) popObject(OBJECT_CONTROLE);

			mCatalogoCategoriaFrag = (CatalogoCategoriaFrag) popFragment(FRAGMENT_CATEGORIA);
			mCatalogoProdutoFrag = (CatalogoProdutoFrag) popFragment(FRAGMENT_PRODUTO);
			mCatalogoCarrinhoFrag = (CatalogoCarrinhoFrag) popFragment(FRAGMENT_CARRINHO);
		}


		if (mCatalogoCategoriaFrag == null) {
			mCatalogoCategoriaFrag = new CatalogoCategoriaFrag();
		}

		if (mCatalogoProdutoFrag == null) {
			mCatalogoProdutoFrag = new CatalogoProdutoFrag();
		}

		if (mCatalogoCarrinhoFrag == null) {
			mCatalogoCarrinhoFrag = new CatalogoCarrinhoFrag();
		}

		// Set again on every creation because a restored fragment still points at the destroyed
		// activity.
		mCatalogoCarrinhoFrag.setListener(this);

		// Instância controles iniciais
		if (mControle == null) {
			// initPesquisa must come before initControlePedido, which reads mConsulta, mCadastro
			// and mPedidoItens.
			mControle = new Controle();
			initPesquisa();
		}

		// A restored order still holds the listeners of the destroyed screen; they are set again.
		initControlePedido(mControle.mPedido != null);

		// Depends on the fragments and mControle existing, because the pager adapter hands out
		// these fragment instances.
		iniciarComponentes();

		createModoExibicoes();

		// A restored screen keeps its chosen mode; a fresh one starts with the small list and
		// applies the promotion passed in the intent, which is not reapplied after recreation.
		if (hasSavedInstance()) {
			setModoExibicao(mControle.mModoExibicao);
		} else {
			setModoExibicao(ModoExibicao.LISTA_PEQUENA);
			carregarParametrosInicializacao();
		}



	}

	@Override
	protected void onDestroy() {
		// Pairs with addActivity in onCreate.
		ActivityCacheManager.removeActivity(this);

		super.onDestroy();
	}

	/**
	 * Builds a new order or reattaches a restored one. A restored order only gets its listeners
	 * and returns early, so its items and settings are kept. Any failure shows an error that
	 * closes the screen. The finally block always copies the order's items into the cart list and
	 * refreshes both lists.
	 */
	private void initControlePedido(boolean restaurado) {
		try {
			if (!restaurado)
				mControle.mPedido = new Pedido(true, true, WorkThreadFile.WtfOrigin.CATALOGO);
			// Lock messages raised by the order are shown as errors on this screen.
			mControle.mPedido.setTravaListener(new Pedido.PedidoItemTravaListener() {
				@Override
				public void onError(String mensagem) {
					try {
						throw new Exception(mensagem);
					} catch (Exception e) {
						MensagemView.show(CatalogoView.this, mensagem, MensagemView.MensageTipo.ERRO);
					}
				}
			});

			// The order asks for confirmation through a dialog; the yes button calls allow and the
			// no button calls deny on its decision handler.
			mControle.mPedido.setPedidoConfirmacao(new Pedido.PedidoConfirmacao() {
				@Override
				public void onConfirmacao(String mensagem, final Pedido.DecisionHandler pDecisionHandler) {
					FuncoesUteis.Confirmacao(R.string.confirmacao, mensagem, CatalogoView.this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pDecisionHandler.allow();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							pDecisionHandler.deny();
						}
					});
				}
			});

			mControle.mPedido.setPedidoItemRepetidoListener(new Pedido.PedidoItemRepetidoListener() {
				@Override
				public void adicionar(final PedidoItem pItem, final Pedido.DecisionHandler decisionHandler) {
					// runOnUiThread runs the block at once on the UI thread or posts it there
					// otherwise, so the dialog is created on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Only the positive button is wired, to allow; dismissing the dialog
							// sends no decision.
							FuncoesUteis.Confirmacao(R.string.aviso, getString(R.string.produto_ja_adicionado)  + "\n" + pItem.getProduto().getId() + " - " + pItem.getProduto().getDescricao(), CatalogoView.this, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									decisionHandler.allow();
								}
							}, null);
						}
					});
				}
			});

			mControle.mPedido.setPedidoAviso(new Pedido.PedidoAviso() {
				@Override
				public void onAviso(String mensagem) {
					MensagemView.show(CatalogoView.this, mensagem, MensagemView.MensageTipo.AVISO);
				}
			});

			// A restored order is left as it is: no Novo, no defaults and no replay of cart items.
			if (restaurado) {
				mControle.mPedido.setOnTabelaPrecoChange(this);
				mControle.mPedido.setOnEmpresaChange(this);
				mControle.mPedido.setOnPedidoCadastroChangeListener(this);
				return;
			}

			// Resets the order before defaults are applied; it also takes the stock calculation
			// mode from the global parameters.
			mControle.mPedido.Novo();
			mControle.mCalculoEstoque = Parametros.getInstace().getCalculoEstoqueVenda();

			int countProdutos = 0;

			try {
				// Counts local products; a failed query only prints the error and leaves the count
				// at 0.
				Cursor cursor = BaseDados.getInstance().select("select count(_id)contagem from produto", new String[] {});

				if (cursor != null) {
					countProdutos = cursor.getInt(cursor.getColumnIndexOrThrow("contagem"));
					cursor.close();
				} else {
					countProdutos = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			// Catalogs of more than 60000 products start with the launch filter on.
			if (countProdutos > 60000) {
				mControle.mConsulta.setLancamento(true);
			}

			// The default client loaded in resetPesquisaFiltros goes on the order only when its id
			// is positive and GenericUtils.clienteNegativado returns false for it.
			if (mControle.mCadastro.get().getId() > 0) {
				if (!GenericUtils.clienteNegativado(mControle.mCadastro.get().getId())) {
					mControle.mPedido.setCadastroInteger(mControle.mCadastro.get().getId());
				}
			}

			// On a first start mTabelaPreco is still null; the order then keeps its default price table.
			if (mControle.mTabelaPreco != null)
				mControle.mPedido.setTabelaPrecoInteger(mControle.mTabelaPreco);

			// Replays the cart list into the order, one order item per parcelable.
			for (PedidoItemParcelable pedidoItemParcelable : mControle.mPedidoItens) {
				addProdutoParcelableToPedido(pedidoItemParcelable);
			}

			// Applies the discount table for the order's price table; the total is computed and
			// its value discarded.
			onTabelaPrecoChange();
			getTotalPedido();

			// Listeners are registered after the setup calls above, so this activity's callbacks
			// are set only from here on; the discount table was applied by the direct call before.
			mControle.mPedido.setOnTabelaPrecoChange(this);
			mControle.mPedido.setOnEmpresaChange(this);
			mControle.mPedido.setOnPedidoCadastroChangeListener(this);
			mControle.mPedido.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());

		} catch (Exception ex) {
			// The message's OK button closes the screen, since the catalog cannot work without an
			// order.
			Log.e("[CatalogoVendaView]", "[onCreate]", ex);
			MensagemView.show(CatalogoView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
				@Override
				public void OnClickOK() {

					CatalogoView.this.finish();
				}
			});
		} finally {
			// Runs after both the restored and the new path, and also after an error, turning each
			// order item back into a cart parcelable.
			if(mControle.mPedido.getPedidoItens().size() > 0) {
				for (int i = 0; i < mControle.mPedido.getPedidoItens().size(); i++) {
					addPedidoItemToProdutoParcelable(mControle.mPedido.getPedidoItens().get(i));
				}
				mCatalogoProdutoFrag.notifyDataSetChanged();
				mCatalogoCarrinhoFrag.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds a cart parcelable from an order item: product id, texts, unit value, quantity, both
	 * units and conversion factor. Photos are read from produto_imagem by fk_produto (foto and
	 * foto_low). A failure is rethrown as a RuntimeException before the parcelable is added, so
	 * the cart list is not changed.
	 */
	private void addPedidoItemToProdutoParcelable(PedidoItem pi) {
		PedidoItemParcelable pip = new PedidoItemParcelable();

		try {
			pip.setId(pi.getProdutoInteger());
			pip.setDescricao(pi.getProdutoDescricao());
			pip.setReferencia(pi.getProdutoCodigoReferencia());
			pip.setCodBarra(pi.getProdutoCodigoBarra());
			pip.setValor(pi.getUnitValor());
			pip.setQuantidade(pi.getQuantidade());
			pip.setUnidade1(pi.getProdutoUnidade());
			pip.setUnidade2(pi.getProduto().getProdutoUnidade2().getDescricao());
			pip.setFatorConversao(pi.getProduto().getFatorConversao());


			// Photos stay unset when no produto_imagem row exists for the product.
			String[] foto = BaseDados.getInstance().getLoockup(String.valueOf(pi.getProdutoInteger()),
							"produto_imagem", "fk_produto", new String[]{"foto", "foto_low"}, "");

			if (foto != null) {
				pip.setFoto(foto[0]);
				pip.setFotoLow(foto[1]);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		mControle.mPedidoItens.add(pip);
	}

	private Float getTotalPedido() {
		return mControle.mPedido.getTotalPedido();
	}

	/**
	 * Reads the promotion id extra from the starting intent; 0, also the default when the extra is
	 * missing, means no promotion, otherwise the catalog opens filtered by it.
	 */
	private void carregarParametrosInicializacao() {
		Intent intent = getStartingIntent();
		int promocaoId = intent.getIntExtra(PROMOCAO_ID_EXTRA_NAME, 0);

		if (promocaoId != 0) {
			onSelectPromocao(promocaoId);
		}
	}

	/**
	 * Stores Controle and the three fragment instances before the base class saves its state;
	 * onCreate pops them with the same keys.
	 */
	@Override
	protected void onSaveObjects() {
		putObject(OBJECT_CONTROLE, mControle);

		putFragment(FRAGMENT_CATEGORIA, mCatalogoCategoriaFrag);
		putFragment(FRAGMENT_PRODUTO, mCatalogoProdutoFrag);
		putFragment(FRAGMENT_CARRINHO, mCatalogoCarrinhoFrag);

		super.onSaveObjects();
	}

	/**
	 * Tapping the content layout generates the order. The pager has three pages: 0 categories, 1
	 * products, 2 cart.
	 */
	private void iniciarComponentes() {
		findViewById(R.id.viewLayoutContent).setOnClickListener(this);

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), this));

		TabLayout abas = (TabLayout) findViewById(R.id.abas);
		abas.setupWithViewPager(viewPager);

		((ViewPager) findViewById(R.id.viewPager)).setCurrentItem(1, false);
		// With a limit of 2 all three pages stay attached whichever page is shown, so the fixed
		// fragment instances keep their views.
		viewPager.setOffscreenPageLimit(2);// qtd de fragments que serao mantidos ativos
		viewPager.addOnPageChangeListener(this);

		// Without animation the cart badge starts at its final scale, hidden when the cart is
		// empty.
		atualizarQuantidade(false);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// mFiltroCampos is non-null only while the filter dialog is open, so a dialog open at save
		// time is shown again at once.
		if (hasSavedInstance()) {
			if (mControle.mFiltroCampos != null) {
				abrirFiltros(false);
			}
		}
	}

	/**
	 * Creates the query objects, default client and image cache for a new Controle, then resets
	 * filters and loads promotions and categories. loadCategorias runs last and sets mTipo and
	 * mCategoria back to null.
	 */
	private void initPesquisa() {
		mControle.mPedidoItens = new ArrayList<>();
		mControle.mExisteProduto = false;
		mControle.mCategoria = null;
		mControle.mConsulta = new ProdutoConsultaDB();
		mControle.mConsultaPromocao = new PedidoPromocaoConsultaDB();
		mControle.mCadastro = new TrackableField<>(new CadastroLoockup());
		// Cache size is counted in KB: an eighth of the maximum heap. With a 256 MB heap that is
		// 262144 KB / 8 = 32768 KB, and each bitmap costs getByteCount() / 1024.
		mControle.mImagensCache = new LruCache<String, Bitmap>(((int) (Runtime.getRuntime().maxMemory() / 1024)) / 8) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};

		// Needs mConsulta and mCadastro to exist, as it writes to both.
		resetPesquisaFiltros();

		loadPromocoes(false);
		loadCategorias();
	}

	/**
	 * Marks promotions as the current category and runs the promotion query for the global
	 * company. setInItem also makes the categories fragment show the promotion item.
	 */
	private void loadPromocoes(boolean setInItem) {
		try {
			mControle.mCategoria = getString(R.string.Promocoes);
			mControle.mTipo = ProdutoConsultaDB.CatalogoDestaque.PROMOCOES;

			mControle.mConsultaPromocao.setEmpresaInteger(Parametros.getInstace().getEmpresaInteger());
			// The previous cursor is closed only after the new one has been obtained.
			Cursor promocoesAnterior = mControle.mCursorPromocoes;
			mControle.mCursorPromocoes = mControle.mConsultaPromocao.Consulta();
			if (promocoesAnterior != null)
				promocoesAnterior.close();

			if (setInItem) {
				mCatalogoCategoriaFrag.setPromocaoItem(true, getString(R.string.Promocoes));
			}
		} catch (Exception ex) {
			MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.erro_ao_consultar_promocoes, FuncoesUteis.getExceptionMessage(ex)), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Loads the product groups that have products into mControle.mCursorCategorias; errors are
	 * shown and leave the previous cursor in place.
	 */
	private void loadCategorias() {
		try {
			// reseta categoria
			mControle.mTipo = null;
			mControle.mCategoria = null;

			ProdutoGrupoConsultaDB consultaProdutoGrupo = new ProdutoGrupoConsultaDB();
			consultaProdutoGrupo.setExisteProduto(true);
			mControle.mCursorCategorias = consultaProdutoGrupo.Consulta();
		} catch (Exception ex) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Resets the product query to the catalog defaults: ordered by description, active products
	 * only, the four resale and finished types, catalog products only, products with a price only.
	 * The price table survives the reset because it is read before limpaFiltro and written back
	 * afterwards.
	 */
	private void resetPesquisaFiltros() {
		// limpa filtro
		Integer tabelaPrecoId = mControle.mConsulta.getTabelaPrecoId();

		mControle.mConsulta.limpaFiltro();

		// limpa filtros com valores Default!
		mControle.mConsulta.setOrdenacao(ProdutoConsultaDB.ProdutoCnsOrdem.DESCRICAO);
		mControle.mConsulta.setStatus(ProdutoLoockup.ProdutoStatus.ATIVO);
		mControle.mConsulta.addProdutoTipo(Produto.ProdutoTipo.REVENDA);
		mControle.mConsulta.addProdutoTipo(Produto.ProdutoTipo.REVENDA_GRADE);
		mControle.mConsulta.addProdutoTipo(Produto.ProdutoTipo.ACABADO);
		mControle.mConsulta.addProdutoTipo(Produto.ProdutoTipo.ACABADO_GRADE);
		mControle.mConsulta.setCatalogo(true);
		mControle.mConsulta.setSomenteComPreco(true);

		// carrega cadastro padrao e atualiza tabela de preco
		try {
			// Reloads the default client; a failure is printed and the current client record is
			// kept.
			mControle.mCadastro.get().LoadDB(Parametros.getInstace().getClienteInteger());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a previous table the default price table is used.
		if (tabelaPrecoId == null) {
			mControle.mConsulta.setTabelaPrecoId(Parametros.getInstace().getTabelaPrecoPadraoInteger());
		} else {
			mControle.mConsulta.setTabelaPrecoId(tabelaPrecoId);
		}
	}

	private void consultar() {
			consultar(true);
	}

	/**
	 * Runs the current query, locally or on the server by page. closeDialogFilters moves the pager
	 * to the products page. Results arrive asynchronously, and each path replaces
	 * mControle.mCursorProdutos and refreshes the products and cart lists.
	 */
	private void consultar( boolean closeDialogFilters) {
		// Copied into a final local and cleared at once, so only the query that asked for it shows
		// the no-products warning, even though its result comes later.
		final boolean avisarSemProduto = mAvisarSemProduto;
		mAvisarSemProduto = false;
		try {
			if(closeDialogFilters) {
				ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
				viewPager.setCurrentItem(1, true);
			}
			// Server path: sends the current query with the order's company, mLimite and mSkip.
			if(mPaginacaoAtiva){
				CatalogoProdutoConsultaServidor produtoConsultaServidor;
				produtoConsultaServidor = new CatalogoProdutoConsultaServidor();
				produtoConsultaServidor.setProdutoConsultaDB(mControle.mConsulta);
				produtoConsultaServidor.setEmpresa(mControle.mPedido.getEmpresaInteger());
				produtoConsultaServidor.setLimit(mLimite);
				produtoConsultaServidor.setSkip(mSkip);

				produtoConsultaServidor.setActivity(this);
				produtoConsultaServidor.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
					@Override
					public void OnSucesso() {

						// Raw rows from the server, one map per product keyed by upper-case column
						// names.
						ArrayList<HashMap<String, String>> lista = produtoConsultaServidor.getResultado();

						CustomAsyncTask.execute(CatalogoView.this, "Atualizando produtos", new CustomAsyncTask.CustomAsyncTaskListener() {

							@Override
							public void onPreExecute() {
							}

							@Override
							public void doInBackground() throws Exception {
								// The column order must match the addRow order below.
								String[] columnNames = {"_id", "referencia", "descricao", "status", "fator_conversao", "data_cadastro", "itens_caixa", "valor", "unidade1", "unidade2", "codigo_barra", "foto", "foto_low", "saldo"};
								// A new cursor is started for the first page or when rows are not
								// being accumulated; otherwise the page is appended to the
								// existing one.
								if (mCursorProdutosAcumulado == null || !mAcumularProdutos ) {
									mCursorProdutosAcumulado = new MatrixCursor(columnNames);
								}
									for (HashMap<String, String> item : lista) {
										String saldoStr = item.get("SALDO");
										// A missing or empty SALDO counts as 0.0; for example "0"
										// or no value skips the product and "3.5" keeps it.
										double saldo = (saldoStr != null && !saldoStr.isEmpty()) ? Double.parseDouble(saldoStr) : 0.0;

										if (saldo > 0) {

											mCursorProdutosAcumulado.addRow(new Object[]{
													item.get("ID"),
													item.get("REFERENCIA"),
													item.get("DESCRICAO"),
													item.get("STATUS"),
													item.get("FATOR_CONVERSAO"),
													item.get("DATA_CADASTRO"),
													item.get("ITENS_CAIXA"),
													item.get("VALOR"),
													item.get("UNIDADE1"),
													item.get("UNIDADE2"),
													item.get("CODIGO_BARRA"),
													item.get("FOTO"),
													item.get("FOTO_LOW"),
													item.get("SALDO")
											});
										}
									}
							}

							@Override
							public void onSucesso() {
								// Both the accumulated cursor and the shared product cursor point
								// to the same MatrixCursor after each page.
								mControle.mCursorProdutos = mCursorProdutosAcumulado;
								avisarSemProduto(avisarSemProduto);
								mCatalogoProdutoFrag.notifyDataSetChanged();
								mCatalogoCarrinhoFrag.notifyDataSetChanged();
								isLoading = false;
								// Compares the raw page size, not the rows kept: with mLimite 50,
								// a page of 30 rows ends the paging even if some were dropped for
								// zero stock.
								if(lista.size() < mLimite) {
									 fimDosProdutos = true;
								}
								if(!fimDosProdutos) {
									// Posted to the recycler view so the check runs after the new
									// rows are laid out; when precisaCarregarMaisParaScroll
									// returns false the next page is requested.
									mCatalogoProdutoFrag.getView().findViewById(R.id.recycler_view).post(() -> {
										if (!mCatalogoProdutoFrag.precisaCarregarMaisParaScroll()) {
											carregarMaisProdutos();
										}
									});
								}
							}

							@Override
							public void onPostExecute() throws Exception {
							}

							@Override
							public void onErro(Exception ex) {
								MensagemView.show(CatalogoView.this, FuncoesUteis.formatErro(R.string.erro_ao_consultar, ex), MensagemView.MensageTipo.ERRO);
							}
						});
					}

					@Override
					public void OnErro(String pMensagem) {
						MensagemView.show(CatalogoView.this, "Erro ao consultar produtos: " + pMensagem, MensagemView.MensageTipo.ERRO);
					}

				});

				produtoConsultaServidor.consultar();
			} else {
				// Local path: limit and skip are reset to zero so paging values are not carried
				// into the local query.
				mControle.mConsulta.setLimit(0);
				mControle.mConsulta.setSkip(0);
				CustomAsyncTask.execute(this, "Carregando produtos", new CustomAsyncTask.CustomAsyncTaskListener() {

					@Override
					public void onPreExecute() {
					}

					@Override
					public void doInBackground() throws Exception {
						// Runs in the background task; the fragments are refreshed only in
						// onSucesso.
						mControle.mCursorProdutos = mControle.mConsulta.Consulta();
					}

					@Override
					public void onSucesso() {
						avisarSemProduto(avisarSemProduto);
						mCatalogoProdutoFrag.notifyDataSetChanged();
						mCatalogoCarrinhoFrag.notifyDataSetChanged();
					}

					@Override
					public void onPostExecute() throws Exception {
					}

					@Override
					public void onErro(Exception ex) {
						MensagemView.show(CatalogoView.this, FuncoesUteis.formatErro(R.string.erro_ao_consultar, ex), MensagemView.MensageTipo.ERRO);
					}
				});
			}
		} catch (Exception ex) {
			Log.e("[CatalogoView]", "[createItemList]", ex);
			MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_ao_consultar, ex), MensagemView.MensageTipo.ERRO);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.catalogo, menu);

		return true;
	}

	/**
	 * Handles barcode search, filters, clearing the cart after confirmation, the suggested sale
	 * and cycling the display mode. It always returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.codigo_barras_catalogo:
				filtrarCodBarra();
				break;
			case R.id.table_catalogo:
				abrirFiltros();
				break;
			case R.id.action_limpar_catalogo:
				FuncoesUteis.Confirmacao(R.string.LimparQuantidade, R.string.LimparQuantidadeConfirmacao, CatalogoView.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						limpar();
					}
				}, null);
				break;
			// The cart list, the order's client and its price table travel as intent extras.
			case R.id.action_venda_catalogo:
				// The sale with suggestions, from the cart's items, client and price table.
				startActivity(new Intent(this, CatalogoVendaView.class).putParcelableArrayListExtra("pedido_item_parcelable", mControle.mPedidoItens)
						.putExtra(CatalogoVendaView.CADASTRO_ID, mControle.mPedido.getCadastroInteger())
						.putExtra(CatalogoVendaView.TABELA_PRECO, mControle.mPedido.getTabelaPrecoInteger()));
				break;
			case R.id.action_mudar_exibicao_carrinho:
				setModoExibicao(getProximoModoExibicao(mControle.mModoExibicao));
				// The icon shows the mode that the next tap will switch to, not the current one.
				item.setIcon(getProximoModoExibicao(mControle.mModoExibicao).getIconId());
				break;
		}

		return false;
	}

	private void filtrarCodBarra() {
		ProdutoBarcodeCaptureActivity.execute(CatalogoView.this, CatalogoView.this);
	}

	/**
	 * Empties both the cart list and the order, updates status and badge and resets the filters;
	 * it does not run a new query.
	 */
	private void limpar(boolean showToast) {
		mControle.mPedidoItens.clear();
		mControle.mPedido.LimpaItens();

		atualizarStatusActivity();
		atualizarQuantidade();

		// limpa pesquisa
		resetPesquisaFiltros();

		mCatalogoProdutoFrag.notifyDataSetChanged();
		mCatalogoCarrinhoFrag.notifyDataSetChanged();

		// Scrolls the product list after its adapter was notified of the cleared cart.
		mCatalogoProdutoFrag.scrollRecyclerView();

		if (showToast) {
			Toast.makeText(CatalogoView.this, R.string.LimpandoQuantidade, Toast.LENGTH_SHORT).show();
		}
	}

	private void limpar() {
			limpar(true);
	}

	/**
	 * Cycle order: small list, grid only on tablets, large list.
	 */
	private void createModoExibicoes() {
		mModosExibicao = new ArrayList<>();

		mModosExibicao.add(ModoExibicao.LISTA_PEQUENA);

		if (FuncoesUteis.isDispositivoTablet(this)) {
			mModosExibicao.add(ModoExibicao.LISTA_GRID);
		}

		mModosExibicao.add(ModoExibicao.LISTA_GRANDE);
	}

	/**
	 * Steps through mModosExibicao by comparing the mode's ordinal with the list size. On a phone
	 * the list is [LISTA_PEQUENA, LISTA_GRANDE]: LISTA_PEQUENA (ordinal 0 < 1) goes to index 1,
	 * and LISTA_GRANDE (ordinal 2) wraps to index 0. On a tablet the ordinals equal the list
	 * positions.
	 */
	private ModoExibicao getProximoModoExibicao(ModoExibicao modoExibicao) {
		ModoExibicao proximoModoExibicao;

		if (modoExibicao.ordinal() < mModosExibicao.size() - 1) {
			proximoModoExibicao = mModosExibicao.get(mModosExibicao.indexOf(modoExibicao) + 1);
		} else {
			proximoModoExibicao = mModosExibicao.get(0);
		}

		return proximoModoExibicao;
	}

	/**
	 * Stored in Controle so a recreated screen restores it, then pushed to the products fragment.
	 */
	private void setModoExibicao(ModoExibicao modoExibicao) {
		mControle.mModoExibicao = modoExibicao;
		mCatalogoProdutoFrag.setModoExibicao(modoExibicao);
	}

	private void abrirFiltros() {
		abrirFiltros(true);
	}
	/**
	 * Opens the filter dialog on the shared query; showInView false is the restore path from
	 * onStart, shown at once without animation.
	 */
	private void abrirFiltros(boolean showInView) {

		// The table in use before the dialog is remembered so atualizarPreco can detect a table
		// change when the filter is applied.
		mControle.mTabelaPreco = mControle.mConsulta.getTabelaPrecoId();
		// The dialog edits mControle.mConsulta directly.
		mDialogFiltros = new CatalogoFiltrosDialog(this, this, mControle.mConsulta,
				findViewById(R.id.table_catalogo));
		mDialogFiltros.setEmpresa(mControle.mPedido.getEmpresaInteger(), mControle.mPedido.getEmpresaFantasia());

		// Fields saved from a previously open dialog are put back before the current ones are
		// captured.
		if (mControle.mFiltroCampos != null){
			mDialogFiltros.setCampos(mControle.mFiltroCampos);
		}

		// Stays non-null while the dialog is open and is cleared on dismiss; onStart uses it to
		// reopen the dialog.
		mControle.mFiltroCampos = mDialogFiltros.getCampos();

		mDialogFiltros.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mControle.mFiltroCampos = null;
			}
		});

		 // Posted to the anchor view so the dialog shows after that view is laid out.
		 if(showInView) {
			 findViewById(R.id.table_catalogo).post(() -> mDialogFiltros.show());
		 } else {
			 mDialogFiltros.setAnimationOnShow(false);
			 mDialogFiltros.show();
		 }
	}

	/**
	 * Applies the dialog's filters. It takes the paging choice, reprices the cart for a new table,
	 * resets paging state and runs the query, which moves to the products page.
	 */
	@Override
	public void onSetFiltro() {
		if (mDialogFiltros != null) {
			mPaginacaoAtiva = mDialogFiltros.isUsaPaginacao();
		}

		atualizarPreco();
		mAcumularProdutos = false;
		mSkip = 0;
		mCursorProdutosAcumulado = null;
		isLoading = false;
		fimDosProdutos = false;
		// The load-more button follows the paging mode just chosen.
		mCatalogoProdutoFrag.atualizarBotaoCarregarMais(mPaginacaoAtiva);
		consultar();
	}


	/**
	 * When the query's price table differs from mTabelaPreco and is set, it reprices each cart
	 * parcelable from produto_preco for that table. Only the parcelable values change here, not
	 * the order items in mPedido.
	 */
	private void atualizarPreco() {
		if ((mControle.mConsulta.getTabelaPrecoId() != mControle.mTabelaPreco) && (mControle.mConsulta.getTabelaPrecoId() != null && mControle.mConsulta.getTabelaPrecoId() != 0)) {
			try {
				// Walks backwards because onRemoveProduto removes from the same list; the indices
				// still to be visited then stay valid.
				for (int i = mControle.mPedidoItens.size() - 1; i >= 0; i--) {
					PedidoItemParcelable item = mControle.mPedidoItens.get(i);

					String f = BaseDados.getInstance().getLoockup(String.valueOf(item.getId()),
							"produto_preco", "fk_produto", "valor", "fk_tabela_preco = " + mControle.mConsulta.getTabelaPrecoId());

					// A product with no price or a zero price in the new table leaves the cart.
					if (f != null && Float.parseFloat(f) != 0) {
						item.setValor(Float.parseFloat(f));
					} else {
						onRemoveProduto(item);//remover item
					}

// Items with no quantity are dropped as well; removing an item that is already gone leaves the
// list unchanged.
if(item.getQuantidade() == null || item.getQuantidade() == 0) {
	onRemoveProduto((item));
}
				}
			} catch (Exception ex) {
				MensagemView.show(this, FuncoesUteis.formatDoisPontos(R.string.erro_consutar_preco, ex.getMessage()), MensagemView.MensageTipo.ERRO);
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.viewLayoutContent:
					prepareGerarPedido();
					break;
			}
		} catch (Exception ex) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Generates the order only after ControleCaixa.execute reports success and only when the order
	 * has items; any error from either step is shown as a message.
	 */
	private void prepareGerarPedido() {
		ControleCaixa.execute(CatalogoView.this, new ControleCaixa.Listener() {
			@Override
			public void onSucesso() {
				// Focus is cleared before the order is read.
				if (getCurrentFocus() != null) {
					getCurrentFocus().clearFocus();
				}

				try {
					if (!mControle.mPedido.getPedidoItens().isEmpty()) {
						gerarPedido();
					}
				} catch (Exception e) {
					MensagemView.show(CatalogoView.this, e.getMessage(), MensagemView.MensageTipo.ERRO);
				}
			}

			@Override
			public void onErro(Exception pException) {
				MensagemView.show(CatalogoView.this, pException.getMessage(), MensagemView.MensageTipo.ERRO);
			}
		});
	}

	/**
	 * Reprices, checks each item's value and quantity locks, applies the kit adjustment, saves and
	 * opens the order in PedidoVendaView. Then it marks the catalog order as generated, clears the
	 * cart and closes this screen.
	 */
	private void gerarPedido() {
		atualizarPreco();

		// One-element arrays so the anonymous listener below can write to them.
		final int[] idPedido = {0};
		final boolean[] vErro = {false};


		// Every item is checked, so all lock messages are shown before the method gives up.
		for (final PedidoItem item : mControle.mPedido.getPedidoItens()) {
			try {
				Produto produto = new Produto();
				ProdutoDB.getInstance().LoadProduto(item.getProdutoInteger(), produto);

				// A zero quantity becomes 1 before the check and stays 1 in the order.
				if (item.getQuantidade() == 0) {
					item.setQuantidade(1f);
				}

				// Checks the item with its unit value and line total, for example 2.5 × 4 = 10.0.
				PedidoItemTravaValorQtde.execute(produto, item.getQuantidade(), item.getUnitValor(), item.getUnitValor() * item.getQuantidade(),
						new PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener() {
							@Override
							public void onTrava(String mensagem) {
								vErro[0] = true;
								MensagemView.show(CatalogoView.this, mensagem, MensagemView.MensageTipo.AVISO);
							}

							@Override
							public void onSucesso() {
							}
						});

			} catch (Exception ex) {
				vErro[0] = true;
				MensagemView.show(CatalogoView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
			}
		}

		if (vErro[0]) {
			return;
		}


		try {
			// The kit adjustment runs only when a kit quantity was set and both kit values are
			// positive.
			if (mValorKit > 0 && mvalorAdicionadoNosItens > 0 && mQuantidadeKit > 0) {
				setDescontoPedidoKit(mQuantidadeKit, mValorKit, mvalorAdicionadoNosItens);
			}

			// The id is available only after Save; a failed save shows the message and leaves the
			// screen open.
			PedidoDB.getInstance().Save(mControle.mPedido);
			idPedido[0] = mControle.mPedido.getId();
		} catch (Exception ex) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
			return;
		}


		mControle.mPedido.executeCalculo();

		// Opens the saved order for editing, with extras marking it as coming from the catalog.
		Intent intent = new Intent(this, PedidoVendaView.class);
		intent.putExtra("id", idPedido[0]);
		intent.putExtra("operacao", SubMenuDialog.SubMenuTipo.EDITAR.ordinal());
		intent.putExtra("manutencao_venda", true);
		intent.putExtra("from_catalogo", true);
		startActivity(intent);


		ControleActivityFuturaMobile.ActivityItemFuturaMobile aim = (ControleActivityFuturaMobile.ActivityItemFuturaMobile) MobileApp.getInstance().getControleActivity().getItem(CatalogoView.class);
		((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).setCatalogoPedidoGerado(true);
		// The flag set just above is read and cleared in onResume, which then empties the cart
		// without a toast.
		aim.setStatus(ControleActivityFuturaMobile.Status.NORMAL);

		// The order itself is not cleared here; atualizarStatusActivity sees an empty list and
		// sets the status to NORMAL.
		mControle.mPedidoItens.clear();

		atualizarStatusActivity();
		finish();
	}

	@Override
	public void onResume() {
		// Consumes the order-generated flag once and clears the catalog silently.
		if (((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).isCatalogoPedidoGerado()) {
			((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).setCatalogoPedidoGerado(false);
			 limpar(false);
		}
		super.onResume();
	}

	/**
	 * Status is EDICAO while the cart has items and NORMAL otherwise, and an empty cart also
	 * clears the catalog draft. The navigation menu is rebuilt only when the cart goes from empty
	 * to non-empty or back, tracked in mExisteProduto.
	 */
	private void atualizarStatusActivity() {
		boolean existeProduto = mControle.mPedidoItens.size() > 0;

		if (existeProduto) {
			getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
		} else {
			getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
			CatalogoWTF.limparPedidoEmDigitacao();
		}

		if (existeProduto != mControle.mExisteProduto) {
			atualizarOpcoesNavigationMenu();
		}

		mControle.mExisteProduto = existeProduto;
	}

	@Override
	public int getLayoutId() {
		return R.layout.catalogo_view;
	}

	@Override
	public Controle onGetControle() {
		return mControle;
	}

	/**
	 * Adds the subgroup to the query, resets paging so the result replaces the list, and queries.
	 */
	@Override
	public void onSelectSubGrupo(int idSubGrupo) {
		mControle.mConsulta.addSubgrupoId(idSubGrupo);
		mAcumularProdutos = false;
		mSkip = 0;
		mCursorProdutosAcumulado = null;
		isLoading = false;
		fimDosProdutos = false;
		consultar();
	}

	/**
	 * A null id selects the other promotions. When addPromocaoId returns false an error is shown
	 * and nothing is queried. A successful selection resets paging and asks for the no-products
	 * warning.
	 */
	@Override
	public void onSelectPromocao(Integer idPromocao) {
		if (idPromocao != null) {
			if (!mControle.mConsulta.addPromocaoId(idPromocao)) {
				MensagemView.show(CatalogoView.this, R.string.erro_promocao_existe_promocao_selecionada, MensagemView.MensageTipo.ERRO);
				return;
			}
		} else {
			mControle.mConsulta.setOutrasPromocoes(true);
		}
		mAcumularProdutos = false;
		mSkip = 0;
		mCursorProdutosAcumulado = null;
		isLoading = false;
		fimDosProdutos = false;
		mAvisarSemProduto = true;
		consultar();
	}

	/**
	 * A table id of 0 is reported as no table (null).
	 */
	@Override
	public Integer getTabelaPrecoInteger() {
		if (mControle.mConsulta.getTabelaPrecoId() != 0) {
			return mControle.mConsulta.getTabelaPrecoId();
		} else {
			return null;
		}
	}

	@Override
	public void setTabelaPrecoInteger(Integer id) {
		setTabelaPrecoInteger(id, true);
	}

	/**
	 * The new table is set on the query and the cart is repriced before mTabelaPreco changes,
	 * since atualizarPreco compares against the old value. A missing previous table counts as 0,
	 * so going from none to table 3 runs a query. atualizarConsulta is passed as
	 * closeDialogFilters and decides whether the pager moves to the products page.
	 */
	@Override
	public void setTabelaPrecoInteger(Integer id, boolean atualizarConsulta) {
		mControle.mConsulta.setTabelaPrecoId(id);
		atualizarPreco();

		int ultimoId = mControle.mTabelaPreco != null ? mControle.mTabelaPreco : 0;

		mControle.mTabelaPreco = id;

		if (ultimoId != id) {
			consultar(atualizarConsulta);
		}
	}

	@Override
	public String getTabelaPrecoDescricao() {
		if (mControle.mConsulta.getTabelaPrecoId() != 0) {
			return mControle.mConsulta.getTabelaPrecoDescricao();
		} else {
			return null;
		}
	}

	@Override
	public Cursor onGetCursor() {
		return mControle.mCursorProdutos;
	}

	@Override
	public ArrayList<PedidoItemParcelable> onGetPedidoItens() {
		return mControle.mPedidoItens;
	}

	@Override
	public ProdutoConsultaDB onGetProdutoConsultaDB() {
		return mControle.mConsulta;
	}

	@Override
	public ModoExibicao onGetModoExibicao() {
		return mControle.mModoExibicao;
	}

	@Override
	public Bitmap onGetBitmapFromMemoryCache(String key) {
		return mControle.mImagensCache.get(key);
	}

	/**
	 * Only the first bitmap stored for a key is kept, and a null key is ignored.
	 */
	@Override
	public void onAddBitmapToMemoryCache(String key, Bitmap bitmap) {
		if ((key != null) && (onGetBitmapFromMemoryCache(key) == null)) {
			mControle.mImagensCache.put(key, bitmap);
		}
	}

	/**
	 * Linear search by product id; returns the first match or null.
	 */
	@Override
	public PedidoItemParcelable onGetPedidoItem(int idProduto) {
		for (int i = 0; i < mControle.mPedidoItens.size(); i++) {
			final PedidoItemParcelable item = mControle.mPedidoItens.get(i);

			if (item.getId() == idProduto) {
				return item;
			}
		}

		return null;
	}

	/**
	 * Removes only the cart parcelable; the order item is left as it is.
	 */
	@Override
	public void onRemoveProduto(PedidoItemParcelable pedidoStatus) {
		mControle.mPedidoItens.remove(pedidoStatus);
		atualizarQuantidade();
		atualizarStatusActivity();
	}

	/**
	 * Adds the parcelable to the cart list and to the order, then updates badge and status.
	 */
	@Override
	public void onAddProduto(PedidoItemParcelable pedidoStatus) {
		mControle.mPedidoItens.add(pedidoStatus);
		addProdutoParcelableToPedido(pedidoStatus);
		atualizarQuantidade();
		atualizarStatusActivity();


	}

	/**
	 * Adds one cart parcelable to the order. A kit is expanded into one order item per component,
	 * holding only the product id, when kits are launched as items. Any other product is added by
	 * barcode with the parcelable's value and quantity.
	 */
	private void addProdutoParcelableToPedido(PedidoItemParcelable pedidoStatus) {
		final PedidoItem item = new PedidoItem();

		// Quantity validation is off during the add; the finally block turns it back on, including
		// after the early returns.
		mControle.mPedido.setValidarQuantidade(false);

		try {
			if (Parametros.getInstace().getLancaItensKit() == Tipos.LancaItensKit.SIM && isKit(pedidoStatus.getId())) {

				ProdutoKit produtoKit = new ProdutoKit();

				try {
					// A kit that cannot be loaded shows an error and adds nothing.
					if (!ProdutoKitDB.getInstance().LoadProdutoKit(pedidoStatus.getId(), produtoKit)) {
						MensagemView.show(this, getString(R.string.ErroConsultarKit), MensagemView.MensageTipo.ERRO);
						return;
					}
				} catch (Exception ex) {
					MensagemView.show(this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
					return;
				}

				ArrayList<ProdutoKitItem> itens = produtoKit.getProdutoKitItens();

				float valorKit = pedidoStatus.getValor();
				float quantidadeKit = pedidoStatus.getQuantidade();

				for (int i = 0; i < itens.size(); i++) {

					ProdutoKitItem item1 = itens.get(i);

					try {
						PedidoItem pedidoProduto = new PedidoItem();
						pedidoProduto.setProdutoInteger(item1.getFkProduto());

						mControle.mPedido.AddItem(pedidoProduto);

					} catch (Exception ex) {
						throw new RuntimeException(ex);
					}
				}
			} else {

				// Failures while filling the item become a RuntimeException, and the item is not
				// added.
				try {
					item.setProdutoCodigoBarra(pedidoStatus.getCodBarra(), true);
					item.setUnitValor(pedidoStatus.getValor());
					item.setQuantidade(pedidoStatus.getQuantidade());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

				mControle.mPedido.AddItem(item);
			}

		} finally {
			mControle.mPedido.setValidarQuantidade(true);
		}
	}

	/**
	 * Counts PRODUTO_KIT rows for the product whose joined type differs from the ACABADO ordinal;
	 * a positive count means kit. Any lookup or parse failure returns false.
	 */
	public boolean isKit(Integer fk_produto) {
		try {
			int qtd = Integer.parseInt(BaseDados.getInstance().getLoockup(fk_produto.toString(), "PRODUTO_KIT K LEFT JOIN PRODUTO P ON P._ID = K.FK_PRODUTO", "FK_PRODUTO", "COUNT(*)", "P.TIPO <> " + Produto.ProdutoTipo.ACABADO.ordinal()));

			if (qtd > 0) return true;

		} catch (Exception ex) {

		}

		return false;
	}

	/**
	 * Reconciles the kit price with the sum of its items. quantidadeKit × valorKit minus the item
	 * total becomes a surcharge when positive and a discount when negative. For example 2 kits ×
	 * 50 = 100: items worth 90 add 10 of surcharge, items worth 120 add 20 of discount. A
	 * difference of 0 changes nothing.
	 */
	public void setDescontoPedidoKit(float quantidadeKit, float valorKit, float valorAdicionadoNosItens) {

		float kitNac = quantidadeKit * valorKit;
		float valorDesconto = kitNac - valorAdicionadoNosItens;

		try {
			if (valorDesconto > 0) {
				// acrescimo se a diff for pos
				mControle.mPedido.setTotalAcrescimo(mControle.mPedido.getTotalAcrescimo() + valorDesconto);
			} else if (valorDesconto < 0) {
				// desconto se diff for neg
				valorDesconto = valorDesconto * -1;
				mControle.mPedido.setTotalDesconto(mControle.mPedido.getTotalDesconto() + valorDesconto);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Passes at once without a server call when stock is not validated or the quantity goes down.
	 * Otherwise it asks the server for the product's balance in the order's company. A new
	 * quantity equal to the current one still goes to the server.
	 */
	private void validateStockQuantity(final int idProduto, float quantidadeAtual, final float newQuantity, final onValidateQuantity onValidateQuantity) {
		if (mControle.mCalculoEstoque == ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA ||
				newQuantity < quantidadeAtual) {
			onValidateQuantity.onSuccess();
			return;
		}

		final ControleReplicacaoGetRegistros vGetRegistros = new ControleReplicacaoGetRegistros();
		vGetRegistros.setSQL("select p.id ID_PRODUTO,(select saldo from SP_GET_PRODUTO_SALDO(" + mControle.mPedido.getEmpresaInteger().toString() + ",p.id)) SALDO from produto p where p.ID = " + idProduto);

		vGetRegistros.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
			@Override
			public void OnSucesso() {
				try {
					mJsonEstoque = vGetRegistros.getResult();
					float saldo;

					// An empty result calls neither callback.
					if (mJsonEstoque.size() != 0) {
						for (int i = 0; i < mJsonEstoque.size(); i++) {
							saldo = mJsonEstoque.getJSONObject(i).getDouble("SALDO").floatValue();

							// For example a balance of 5 and a new quantity of 8: AVISA asks the
							// user, BLOQUEIA rejects with an error, and other modes accept.
							if (newQuantity > saldo) {
								switch (mControle.mCalculoEstoque) {
									case AVISA:
										FuncoesUteis.Confirmacao(R.string.produtos_sem_estoque_erro_confirmar_titulo, getString(R.string.produtos_sem_estoque_erro_confirmar), CatalogoView.this, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												onValidateQuantity.onSuccess();
											}
										}, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												onValidateQuantity.onError();
											}
										});
										break;
									case BLOQUEIA:
										onValidateQuantity.onError();
										MensagemView.show(CatalogoView.this, getString(R.string.produtos_sem_estoque_erro_bloquear), MensagemView.MensageTipo.ERRO);
										break;
									default:
										onValidateQuantity.onSuccess();
										break;
								}
							} else
								onValidateQuantity.onSuccess();
						}
					}
				} catch (Exception ex) {
					MensagemView.show(CatalogoView.this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
				}
			}

			@Override
			public void OnErro(String pMensagem) {
				// AVISA shows a warning, BLOQUEIA an error that closes the screen. Other modes
				// ignore the failure and accept the quantity.
				switch (mControle.mCalculoEstoque) {
					case AVISA:
						MensagemView.show(CatalogoView.this, getString(R.string.erro_processamento_estoque) + "\n" + pMensagem, MensagemView.MensageTipo.AVISO);
						break;
					case BLOQUEIA:
						MensagemView.show(CatalogoView.this, getString(R.string.erro_processamento_estoque) + "\n" + pMensagem, MensagemView.MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
							@Override
							public void OnClickOK() {
								CatalogoView.this.finish();
							}
						});
						break;
					default:
						onValidateQuantity.onSuccess();
				}
			}
		});

		vGetRegistros.execute(this);
	}

	/**
	 * Same as the four-argument form, with a completion callback that does nothing.
	 */
	@Override
	public void onSetProdutoQuantidade(PedidoItemParcelable pPedidoParcelable, float pQuantidade, boolean pManterItens) {
		onSetProdutoQuantidade(pPedidoParcelable, pQuantidade, pManterItens, new onQuantityFinished() {
			@Override
			public void onFinished() {

			}
		});
	}



	/**
	 * Checks stock and, on success, writes the new quantity to the parcelable and the order. A kit
	 * rescales every component and accumulates the kit totals. A plain product updates its single
	 * non-kit order item. On rejection the item leaves both lists. Afterwards the product row and
	 * the cart row are refreshed and quantityFinished runs.
	 */
	@Override
	public void onSetProdutoQuantidade(PedidoItemParcelable pPedidoParcelable, float pQuantidade, boolean pManterItens, onQuantityFinished quantityFinished) {
		try {
			final PedidoItemParcelable item = pPedidoParcelable;
			final float quantidade = pQuantidade;

			validateStockQuantity(pPedidoParcelable.getId(), pPedidoParcelable.getQuantidade(), pQuantidade, new onValidateQuantity() {
				@Override
				public void onSuccess() {
					// From here on the parcelable already holds the new quantity, which the kit
					// code below reads back.
					item.setQuantidade(quantidade);
					// Zero-quantity components are removed after the loop, because the loop is
					// iterating over the order's own item list.
					ArrayList<PedidoItem> listaParaRemover = new ArrayList<PedidoItem>();

					if ((Parametros.getInstace().getLancaItensKit() == Tipos.LancaItensKit.SIM) && (isKit(item.getId()))) {

						// Restarts the item total that setDescontoPedidoKit later compares with
						// the kit price.
						mvalorAdicionadoNosItens = (float) 0;
						mValorKit = pPedidoParcelable.getValor();

						for (PedidoItem pedidoProduto : mControle.mPedido.getPedidoItens()) {
							try {
								final ProdutoKit produtoKit = new ProdutoKit();

								try {

									// The kit definition is loaded again for each order item; a
									// failed load shows an error and leaves onSuccess.
									if (!ProdutoKitDB.getInstance().LoadProdutoKit(pPedidoParcelable.getId(), produtoKit)) {
										MensagemView.show(CatalogoView.this, CatalogoView.this.getString(R.string.ErroConsultarKit), MensagemView.MensageTipo.ERRO);
										return;
									}
								} catch (Exception ex) {
									MensagemView.show(CatalogoView.this, ex.getMessage(), MensagemView.MensageTipo.ERRO);
									return;
								}

								ArrayList<ProdutoKitItem> itens = produtoKit.getProdutoKitItens();

								float valorKit = pPedidoParcelable.getValor();
								float quantidadeKit =   pPedidoParcelable.getQuantidade();
								// Per-unit fallback price: the kit value divided by the new kit
								// quantity.
								float vTotalKit = valorKit / quantidadeKit;

								for (int i = 0; i < itens.size(); i++) {
									// Only order items whose product is a component of this kit
									// are changed.
									if (pedidoProduto.getProduto().getId().equals(itens.get(i).getFkProduto())) {

										ProdutoKitItem item = itens.get(i);
										pedidoProduto.setProdutoInteger(item.getFkProduto());

										// Component prices come from the default price table, not
										// the order's table.
										String f = BaseDadosUtil.SetFiltroInteger("fk_tabela_preco", "", Parametros.getInstace().getTabelaPrecoPadraoInteger(), BaseDadosUtil.FiltroIntegerTipo.IGUAL);

										Float valor = Formatadores.getInstance().FloatValueOf(BaseDados.getInstance().getLoockup(item.getFkProduto().toString(), "produto_preco", "fk_produto", "valor", f));


										String stringMascarada = Formatadores.getInstance().formataMoeda(valor, Parametros.getInstace().getCasasDecimaisMask());

										// The formatted amount uses a comma as decimal separator;
										// it is switched to a dot so Float.parseFloat can read it.
										String correcao = stringMascarada.replace(",", ".");

										// A component without a positive price takes the per-unit
										// kit value.
										if (Float.parseFloat(correcao) > 0) {
											pedidoProduto.setUnitValor(Float.parseFloat(correcao));
										} else {
											pedidoProduto.setUnitValor(vTotalKit);
										}

										// Component quantity scales with the kit: 2 per kit × 3
										// kits = 6.
										float totalKitItem = item.getQuantidade() * quantidade;
										pedidoProduto.setQuantidade(totalKitItem);
										pedidoProduto.setIsKit(true);

										if (pedidoProduto.getQuantidade() == 0) {
											listaParaRemover.add(pedidoProduto);
										}

										PedidoDescontoVendaDB.getInstance().aplicarDesconto(mControle.mPedido, pedidoProduto, null);


										// Sums unit value × quantity after the discount, for
										// example 6 × 4.0 adds 24.0.
										float valorItem = pedidoProduto.getUnitValor() * pedidoProduto.getQuantidade();
										mvalorAdicionadoNosItens = mvalorAdicionadoNosItens + valorItem;


									}

								}

							} catch (Exception ex) {
								throw new RuntimeException(ex);
							}
						}

						if (!listaParaRemover.isEmpty()) {
							for (PedidoItem pedidoItem : listaParaRemover) {
								mControle.mPedido.RemoveItem(pedidoItem);
							}

						}

	// Stored with the new kit quantity so gerarPedido can apply setDescontoPedidoKit.
	mQuantidadeKit = pPedidoParcelable.getQuantidade();

					} else{

						// Kit components are skipped; the first non-kit order item of this product
						// takes the new quantity, and the parcelable takes its unit value back.
						for (PedidoItem pedidoProduto : mControle.mPedido.getPedidoItens()) {
							if (pedidoProduto.getProduto().getId().equals(item.getId()) && !pedidoProduto.getIsKit()) {
								try {
									pedidoProduto.setQuantidade(quantidade);
									item.setValor(pedidoProduto.getUnitValor());

								} catch (Exception ex) {
									throw new RuntimeException(ex);
								}

								// The break after this keeps the loop from going on over the list
								// that RemoveItem just changed.
								if (pedidoProduto.getQuantidade() == 0) {
									mControle.mPedido.RemoveItem(pedidoProduto);
								}

								PedidoDescontoVendaDB.getInstance().aplicarDesconto(mControle.mPedido, pedidoProduto, null);
								break;
							}
						}
					}


					// The row position is looked up in the query's cursor by product id.
					mCatalogoProdutoFrag.notifyItemChanged(getProdutoIndex(item.getId()));
					// A zero quantity is signalled to the cart list as a removal, any other as a
					// change.
					if (quantidade == 0) {
						mCatalogoCarrinhoFrag.notifyItemRemoved(mControle.mPedidoItens.indexOf(item));
					} else {
						mCatalogoCarrinhoFrag.notifyItemChanged(mControle.mPedidoItens.indexOf(item));
					}

					quantityFinished.onFinished();
				}

				@Override
				public void onError() {
					// The rejected item is removed from the order and the cart before the product
					// row is redrawn.
					removePedidoItemByParcelable(item);
					mCatalogoProdutoFrag.notifyItemChanged(getProdutoIndex(item.getId()));
					quantityFinished.onFinished();
				}
			});

		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Looks up the product's price in the order's price table and returns it when positive;
	 * otherwise, or on any error, the given value is returned.
	 */
	private Float getValorAtualizado(Integer idProduto, Float f) {
		Float valor = f;
		Float vPreco;
		try {
			vPreco =  Formatadores.getInstance().FloatValueOf(BaseDados.getInstance().getLoockup(mControle.mPedido.getTabelaPrecoInteger().toString(),
					"PRODUTO_PRECO", "FK_TABELA_PRECO", "VALOR", "FK_PRODUTO = " + idProduto));
			if (vPreco > 0)
				valor = vPreco;
		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), "getValorAtualizado", e);
		}

		return valor;
	}
	/**
	 * Removes the first order item matching both the parcelable's unit value (exact float
	 * equality) and its product id, together with the parcelable, then updates badge and status.
	 */
	private void removePedidoItemByParcelable(PedidoItemParcelable pedidoParcelable) {

		for (PedidoItem item : mControle.mPedido.getPedidoItens()) {
			if (item.getUnitValor().floatValue() == pedidoParcelable.getValor() && item.getProduto().getId().equals(pedidoParcelable.getId())) {
				mControle.mPedido.RemoveItem(item);
				mControle.mPedidoItens.remove(pedidoParcelable);
				atualizarQuantidade();
				atualizarStatusActivity();
				break;
			}
		}
	}

	/**
	 * Scans the query's cursor from the first row and returns the position of the product. When it
	 * is not found 0 is returned, so row 0 gets refreshed. The shared cursor is left at the
	 * matched row or past the end.
	 */
	private int getProdutoIndex(int idProduto) {
		Cursor cursor;

		cursor = mControle.mConsulta.getCnsCursor();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				if (cursor.getInt(cursor.getColumnIndex("_id")) == idProduto) {
					return cursor.getPosition();
				}
			} while (cursor.moveToNext());
		}

		return 0;
	}

	/**
	 * Launches and promotions are handled; any other highlight throws and is shown as an error.
	 */
	@Override
	public void onSetDestaque(ProdutoConsultaDB.CatalogoDestaque catalogoDestaque) {
		try {
			switch (catalogoDestaque) {
				case LANCAMENTOS:
					loadLancamentos();
					break;
				case PROMOCOES:
					loadPromocoes(true);
					break;
				default:
					throw new Exception("Destaque n\u00e3o implementado: " + catalogoDestaque);
			}
		} catch (Exception ex) {
			MensagemView.show(this, FuncoesUteis.getExceptionMessage(ex), MensagemView.MensageTipo.ERRO);
		}
	}

	/**
	 * Removes one filter, resets paging and queries without leaving the current page.
	 */
	@Override
	public void onCloseFiltro(ProdutoConsultaDB.Filtro pFiltro) {
		mControle.mConsulta.removerFiltro(pFiltro);
		mAcumularProdutos = false;
		mSkip = 0;
		mCursorProdutosAcumulado = null;
		isLoading = false;
		fimDosProdutos = false;
		consultar(false);
	}

	@Override
	public Pedido onGetPedido() {
		return mControle.mPedido;
	}

	@Override
	public TrackableField<CadastroLoockup> onGetCadastro() {
		return mControle.mCadastro;
	}

	/**
	 * Reruns the current query and moves to the products page.
	 */
	@Override
	public void onConsultar(ArrayList<Integer> pEstoqueWS) {
		consultar();
	}

	/**
	 * Turns on the launch filter, clears the highlight type, resets paging and asks for the
	 * no-products warning.
	 */
	private void loadLancamentos() throws Exception {
		mControle.mConsulta.setLancamento(true);
		mControle.mTipo = null;
		mAcumularProdutos = false;
		mSkip = 0;
		mCursorProdutosAcumulado = null;
		isLoading = false;
		fimDosProdutos = false;
		mAvisarSemProduto = true;
		consultar();
	}

	/**
	 * Warns when the result cursor is missing or empty, but only for queries that asked for it.
	 */
	private void avisarSemProduto(boolean avisar) {
		if (avisar && (mControle.mCursorProdutos == null || mControle.mCursorProdutos.getCount() == 0)) {
			Toast.makeText(CatalogoView.this, R.string.erro_promocao_sem_produto, Toast.LENGTH_SHORT).show();
		}
	}

	private void atualizarQuantidade() {
		atualizarQuantidade(true);
	}

	/**
	 * Shows the cart badge at scale 1 when the cart has items and hides it at scale 0 otherwise.
	 */
	private void atualizarQuantidade(boolean pShowAnimation) {
		int quantidade;
		float scale;
		View floating;
		TextView quantiade;

		quantidade = mControle.mPedidoItens.size();
		scale = quantidade > 0 ? 1 : 0;

		floating = findViewById(R.id.floating_quantidade);
		quantiade = (TextView) findViewById(R.id.text_view_quantidade_produtos);

		// The text is updated only while items exist; an empty cart hides the badge and leaves the
		// old number in place.
		if (quantidade > 0) {
			quantiade.setText(String.valueOf(quantidade));
		}

		if (pShowAnimation) {
			FuncoesUteis.setAnimacaoScale(floating, scale);
		} else {
			floating.setScaleX(scale);

			floating.setScaleY(scale);
		}
	}

	/**
	 * On the categories page with a category open, back leaves the promotion or subgroup instead
	 * of the screen; every other case uses the default back action. The status is refreshed first.
	 */
	@Override
	public void onBackPressed() {
		atualizarStatusActivity();

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

		// A highlight other than PROMOCOES uses the default back action.
		if (((viewPager.getCurrentItem() == 0) && (mControle.mCategoria != null))) {
			if (mControle.mTipo != null) {
				switch (mControle.mTipo) {
					case PROMOCOES:
						mCatalogoCategoriaFrag.voltarPromocao(true);
						break;
					default:
						super.onBackPressed();
						break;
				}
			} else {
				mCatalogoCategoriaFrag.voltarSubGrupo(true);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Shows the generate-order layout when the cart page is selected, the layout is hidden and the
	 * cart has items. It never hides the layout.
	 */
	@Override
	public void onPageSelected(int position) {
		FrameLayout layout;
		ViewPager viewPager;
		PagerAdapter pagerAdapter;

		layout = (FrameLayout) findViewById(R.id.layout_gerar_pedido);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = (PagerAdapter) viewPager.getAdapter();

		if (pagerAdapter != null && pagerAdapter.getItem(position) instanceof CatalogoCarrinhoFrag) {
			if (layout.getVisibility() != View.VISIBLE) {
				if (mControle.mPedidoItens.size() > 0) {
					ScrollAwareFABBehavior.setVisible(layout, true);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The scanned code becomes the search text of the current query, which then runs and moves to
	 * the products page.
	 */
	@Override
	public void onCapture(String pBarcodeObject) {
		mControle.mConsulta.setPesquisa(pBarcodeObject);
		consultar();
	}

	/**
	 * Reapplies the discount table for the order's current price table.
	 */
	@Override
	public void onTabelaPrecoChange() {
		mControle.mPedido.aplicarTabelaDesconto(mControle.mPedido.getTabelaPrecoInteger(), false);
	}

	@Override
	public void onEmpresaChange() {
		mAtualizarConsulta = true;
	}

	@Override
	public void onChangeCadastro() {
		mAtualizarConsulta = true;
	}

	@Override
	public Controle onGetControleVenda() {
		return mControle;
	}

	@Override
	public Float onGetTotal() {
		return getTotalPedido();
	}

	/**
	 * Serves the activity's fixed fragment instances by position (0 categories, 1 products, 2
	 * cart) together with their tab titles. A position outside 0 to 2 gives null.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm, Context context) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			Fragment f;

			switch (i) {
				case 0:
					f = mCatalogoCategoriaFrag;
					break;
				case 1:
					f = mCatalogoProdutoFrag;
					break;
				case 2:
					f = mCatalogoCarrinhoFrag;
					break;
				default:
					f = null;
					break;
			}

			return f;
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title;

			switch (position) {
				case 0:
					title = getString(R.string.Categorias);
					break;
				case 1:
					title = getString(R.string.Produtos);
					break;
				case 2:
					title = getString(R.string.Carrinho);
					break;
				default:
					title = null;
					break;
			}

			return title;
		}
	}

	/**
	 * Each mode pairs the product item layout with its menu icon. The declaration order matters
	 * because getProximoModoExibicao compares ordinal values with positions in mModosExibicao.
	 */
	public enum ModoExibicao {
		LISTA_PEQUENA(R.layout.catalogo_produto_list_item, R.drawable.ic_exibicao_lista),
		LISTA_GRID(R.layout.catalogo_produto_grid_view_item, R.drawable.ic_exibicao_grid_4),
		LISTA_GRANDE(R.layout.catalogo_produto_grid_item, R.drawable.ic_exibicao_grid_1);

		private final int mLayoutId;
		private final int mIconId;

		ModoExibicao(int layoutId, int iconId) {
			mLayoutId = layoutId;
			mIconId = iconId;
		}

		public int getIconId() {
			return mIconId;
		}

		public int getLayoutId() {
			return mLayoutId;
		}
	}
}
