/*
 * Activity screen that turns catalog items into a sales order. It receives a list of order items
 * and the customer and price table ids through intent extras, copies those items into a Pedido,
 * and shows two pages (order info and product suggestions) in a tabbed ViewPager. All per-order
 * state lives in one Controle object, which onSaveObjects stores together with both fragments so a
 * recreated activity can restore them. The fragments read and change that state through the
 * listener callbacks implemented here. The cart button runs a chain: optional server stock query,
 * stock validation by the configured mode, then saving the order and opening PedidoVendaView.
 */
package br.com.syrotix.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bindroid.trackable.TrackableField;

import br.com.syrotix.controle.ControleActivityFuturaMobile;
import br.com.syrotix.fragment.catalogo.CatalogoProdutoFrag;
import br.com.syrotix.fragment.catalogo.catalogovenda.CatalogoVendaInfoFrag;
import br.com.syrotix.fragment.catalogo.catalogovenda.CatalogoVendaSugestaoProdutosFrag;
import br.com.syrotix.parcelable.PedidoItemParcelable;
import br.com.syrotix.replicador.consulta.VendaCatalogoItensConsultaServidor;

import com.embarcadero.javaandroid.TJSONArray;
import com.embarcadero.javaandroid.TJSONObject;
import com.google.android.material.tabs.TabLayout;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDadosUtil;
import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;
import futura.android.mensage.br.MensagemView;
import futura.android.mensage.br.MensagemView.MensageTipo;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

import genericFutura.bd.pedido.PedidoDB;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.bd.produto.ProdutoDB;
import genericFutura.config.promocao.PedidoDescontoVendaDB;
import genericFutura.model.geral.CadastroLoockup;
import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.Pedido.PedidoItemRepetidoListener;
import genericFutura.model.pedido.Pedido.PedidoItemTravaListener;
import genericFutura.model.pedido.PedidoItem;
import genericFutura.model.pedido.PedidoItemTravaValorQtde;
import genericFutura.model.produto.Produto;
import genericFutura.model.produto.Produto.ProdutoTipo;
import genericFutura.model.produto.ProdutoLoockup;
import genericFutura.replicador.controle.ControleReplicacaoGetRegistros;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.replicador.core.ReplicadorSincronoRunnable.ReplicacaoFinalizada;

import java.util.ArrayList;
import java.util.Iterator;

public class CatalogoVendaView extends NavigationDrawerView implements View.OnClickListener,
	Pedido.OnPedidoEmpresaChange, Pedido.OnPedidoCadastroChange,
	Pedido.OnPedidoTabelaPrecoChange, CatalogoVendaInfoFrag.CatalogoVendaListener, CatalogoProdutoFrag.Listener {
	/**
	 * Intent extra holding the customer id; onCreate reads it with getInt, which yields 0 when the
	 * key is absent.
	 */
	public static final String CADASTRO_ID = "cliente_id";
	public static final String TABELA_PRECO = "preco_id";

	/**
	 * Keys for onSaveObjects and the matching pops in onCreate; each save key must equal its pop
	 * key, or the restore branch gets no object back.
	 */
	private static String OBJECT_CONTROLE = "object_controle";
	private static String OBJECT_MAIS_INFO_FRAGMENT = "object_mais_info_fragment";
	private static String OBJECT_SUGESTAO_PRODUTO_FRAGMENT = "object_produto_sugestao_fragment";

	/**
	 * Fragments in tab order: index 0 is the order info page and index 1 the suggestions page. The
	 * pager adapter and the tab listener both index into this list, so its order must match
	 * getPageTitle.
	 */
	private ArrayList<Fragment> mLista = new ArrayList();
	/**
	 * Rows from the stock query, each with ID_PRODUTO and SALDO. Set only when that query
	 * succeeds; gerarPedido forwards it to the next screen.
	 */
	private TJSONArray JsonEstoque;

	private ViewPager mViewPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;

	public CatalogoVendaInfoFrag mVendaInfos;
	public CatalogoVendaSugestaoProdutosFrag mVendaSugestao;

	private Controle mControle;
	/**
	 * When true, the next selection of the suggestions tab runs the server query. onCreate, a
	 * company change and a customer change set it to true; only a successful query sets it to
	 * false.
	 */
	private boolean mAtualizarConsulta;

	/**
	 * Stores the controller and both fragment instances so that onCreate can reuse them instead of
	 * building a new order.
	 */
	@Override
	protected void onSaveObjects() {
		this.putObject(OBJECT_CONTROLE, this.mControle);
		this.putFragment(OBJECT_MAIS_INFO_FRAGMENT, this.mVendaInfos);
		this.putFragment(OBJECT_SUGESTAO_PRODUTO_FRAGMENT, this.mVendaSugestao);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set in both branches so that the first visit to the suggestions tab always queries the
        // server.
        this.mAtualizarConsulta = true;
		// Restore path. The Pedido listeners are attached again so their anonymous classes use
		// this activity instance. The fragments are added in the same order as on the fresh path
		// so tab positions stay the same.
		if (this.hasSavedInstance()) {
			this.mControle = (Controle) this.popObject(OBJECT_CONTROLE);
			this.mVendaInfos = (CatalogoVendaInfoFrag) this.popFragment(OBJECT_MAIS_INFO_FRAGMENT);
			this.mVendaSugestao = (CatalogoVendaSugestaoProdutosFrag) this.popFragment(OBJECT_SUGESTAO_PRODUTO_FRAGMENT);
			this.mVendaInfos.setListener(this);
			this.mLista.add(this.mVendaInfos);
			this.mLista.add(this.mVendaSugestao);
			this.anexarListenersPedido();
			this.mControle.mPedido.setOnTabelaPrecoChange(this);
			this.mControle.mPedido.setOnEmpresaChange(this);
			this.mControle.mPedido.setOnPedidoCadastroChangeListener(this);
		} else {
			this.mControle = new Controle();
			this.mVendaInfos = new CatalogoVendaInfoFrag();
			this.mVendaSugestao = new CatalogoVendaSugestaoProdutosFrag();

			this.mVendaInfos.setListener(this);
			// initPesquisa creates the empty item list, product query and image cache. The item
			// list is then replaced by the list from the intent below.
			this.mControle.mCadastro = new TrackableField(new CadastroLoockup());
			this.initPesquisa();
			this.mLista.add(this.mVendaInfos);
			this.mLista.add(this.mVendaSugestao);
			try {
				this.mControle.mItensVisivel = false;
				this.mControle.mPedido = new Pedido();
				this.anexarListenersPedido();

				// Novo runs before the customer and price table are set, so those values go into a
				// freshly started order.
				this.mControle.mPedido.Novo();
				this.mControle.mCalculoEstoque = Parametros.getInstace().getCalculoEstoqueVenda();
				// If the extra is missing, Bundle returns null and the loop below throws. The
				// catch then shows the error and closes the screen.
				this.mControle.mPedidoItens = this.getIntent().getExtras().getParcelableArrayList("pedido_item_parcelable");

				this.mControle.mPedido.setCadastroInteger(this.getIntent().getExtras().getInt(CADASTRO_ID));
				this.mControle.mPedido.setTabelaPrecoInteger(this.getIntent().getExtras().getInt(TABELA_PRECO));

				// Each incoming parcelable becomes a PedidoItem. mPedidoItens and the Pedido's
				// items therefore describe the same products in two forms.
				for(PedidoItemParcelable item : this.mControle.mPedidoItens) {
					this.addProdutoParcelableToPedido(item);
				}

				// Applies the price table's discount to the items just added. The change listeners
				// are registered only after this setup, so the earlier setters run before this
				// screen listens.
				this.onTabelaPrecoChange();
				this.getTotalPedido();

				this.mControle.mPedido.setOnTabelaPrecoChange(this);
				this.mControle.mPedido.setOnEmpresaChange(this);
				this.mControle.mPedido.setOnPedidoCadastroChangeListener(this);
				this.findViewById(R.id.fab_carrinho).setOnClickListener(this);
			} catch (Exception e) {
				Log.e("[CatalogoVendaView]", "[onCreate]", e);
				MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
					@Override
					public void OnClickOK() {
						CatalogoVendaView.this.finish();
					}
				});
			}
		}

		// Built after both branches because the adapter reads mLista, which both branches must
		// have filled by now.
		this.mSectionsPagerAdapter = new CatalogoVendaView.SectionsPagerAdapter(this.getSupportFragmentManager());
		this.mViewPager = (ViewPager) this.findViewById(R.id.container);
		this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
		TabLayout tabLayout = (TabLayout) this.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(this.mViewPager);

		((TabLayout) this.findViewById(R.id.tabs)).addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Queries only when all three hold: results are stale, the selected tab is the
				// suggestions page, and the order has a customer. Exceptions from the query are
				// shown as errors instead of crashing the listener.
				if (CatalogoVendaView.this.mAtualizarConsulta && tab.getPosition() == CatalogoVendaView.this.mLista.indexOf(CatalogoVendaView.this.mVendaSugestao) && CatalogoVendaView.this.mControle.mPedido.getCadastroInteger() != null) {
					try {
						CatalogoVendaView.this.initConsultaServidor();
					} catch (Exception e) {
						MensagemView.show(CatalogoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
					}
				}

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		tabLayout.setTabMode(1);
		// Also set at the end of the fresh path; this call is the one that covers the restore
		// path.
		this.findViewById(R.id.fab_carrinho).setOnClickListener(this);
	}

	/**
	 * Wires the callbacks Pedido uses to talk to the user. Trava errors and plain warnings become
	 * messages. Confirmations map Yes to allow() and No to deny(). A repeated item asks on the UI
	 * thread with only a positive button, so the handler is called only when the user accepts.
	 */
	private void anexarListenersPedido() {
		this.mControle.mPedido.setTravaListener(new PedidoItemTravaListener() {
			@Override
			public void onError(String result) {
				// The exception is caught at once, so the only effect is showing result as an
				// error message.
				try {
					throw new Exception(result);
				} catch (Exception e) {
					MensagemView.show(CatalogoVendaView.this, result, MensageTipo.ERRO);
				}
			}
		});

		this.mControle.mPedido.setPedidoConfirmacao(new Pedido.PedidoConfirmacao() {
			@Override
			public void onConfirmacao(String message, final Pedido.DecisionHandler decisionHandler) {
				FuncoesUteis.Confirmacao(R.string.confirmacao, message, CatalogoVendaView.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						decisionHandler.allow();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						decisionHandler.deny();
					}
				});
			}
		});

		this.mControle.mPedido.setPedidoItemRepetidoListener(new PedidoItemRepetidoListener() {
			@Override
			public void adicionar(final PedidoItem pedidoItem, final Pedido.DecisionHandler decisionHandler) {
				// Posted to the UI thread because the dialog must be built there, whatever thread
				// Pedido calls this from.
				CatalogoVendaView.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Message text: the duplicate-product string, a newline, then "id -
						// description" of the repeated product.
						FuncoesUteis.Confirmacao(R.string.atencao, getString(R.string.produto_duplicado) + "\n" + String.valueOf(pedidoItem.getProduto().getId()) + " - " + pedidoItem.getProduto().getDescricao(), CatalogoVendaView.this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								decisionHandler.allow();
							}
						}, null);
					}
				});
			}
		});

		this.mControle.mPedido.setPedidoAviso(new Pedido.PedidoAviso() {
			@Override
			public void onAviso(String message) {
				MensagemView.show(CatalogoVendaView.this, message, MensageTipo.AVISO);
			}
		});
	}

    /**
     * Either calls the listener at once or starts the asynchronous server query. It calls at once
     * when the mode is NAO_VALIDA or the item list is null or empty. Otherwise calcularEstoqueItem
     * calls the listener later, or not at all.
     */
    private void calcularEstoque(final OnCalculoEstoqueEnds listener) throws Exception {
        if (mControle.mCalculoEstoque != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA) {
            if (mControle.mPedidoItens == null || mControle.mPedidoItens.size() == 0) {
                listener.onEstoqueCalculado();
            } else {
                calcularEstoqueItem(listener);
            }
        }
        else
            listener.onEstoqueCalculado();
    }

	private void initPesquisa() {
		this.mControle.mPedidoItens = new ArrayList();
		this.mControle.mExisteProduto = false;
		this.mControle.mConsulta = new ProdutoConsultaDB();
		// maxMemory is in bytes, so this is the heap limit in KB. Example: a 256 MB limit gives
		// 262144 KB, and an eighth of that is 32768 KB. sizeOf also counts in KB, so the cache
		// holds about 32 MB of bitmaps.
		int vMaxMem = (int)(Runtime.getRuntime().maxMemory() / 1024L);
		int vCacheSize = vMaxMem / 8;
		this.mControle.mImagensCache = new LruCache<String, Bitmap>(vCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

    /**
     * Builds a fresh server query for suggestions. It uses the order's company, customer and price
     * table, the four resale and finished product types, and the ids of the current items.
     * OnSucesso hands it to the suggestions fragment and clears the stale flag. On error, or with
     * no network, the flag stays true and the next tab selection tries again.
     */
    private void initConsultaServidor() {
        this.mControle.mConsultaOnline = new VendaCatalogoItensConsultaServidor();

        try {
            this.mControle.mConsultaOnline.setEmpresaInteger(this.mControle.mPedido.getEmpresaInteger());
            this.mControle.mConsultaOnline.setCadastroInteger(this.mControle.mPedido.getCadastroInteger());
            this.mControle.mConsultaOnline.setTabelaInteger(this.mControle.mPedido.getTabelaPrecoInteger());
            this.mControle.mConsultaOnline.addProdutoTipo(ProdutoTipo.REVENDA);
            this.mControle.mConsultaOnline.addProdutoTipo(ProdutoTipo.REVENDA_GRADE);
            this.mControle.mConsultaOnline.addProdutoTipo(ProdutoTipo.ACABADO);
            this.mControle.mConsultaOnline.addProdutoTipo(ProdutoTipo.ACABADO_GRADE);

            for (int i = 0; i < this.mControle.mPedidoItens.size(); ++i) {
                this.mControle.mConsultaOnline.addIdProduto(this.mControle.mPedidoItens.get(i).getId());
            }

            mControle.mConsultaOnline.setActivity(this);
            mControle.mConsultaOnline.setOnFinalizada(new ReplicacaoFinalizada() {
                public void OnSucesso() {
                    if (CatalogoVendaView.this.mControle.mPedido.getCadastroInteger() != null) {
                        CatalogoVendaView.this.mVendaSugestao.atualizarConsultaSugestao(CatalogoVendaView.this.mControle.mConsultaOnline);
                    }

                    CatalogoVendaView.this.mAtualizarConsulta = false;
                }

                public void OnErro(String mensagemErro) {
                }
            });
            if (FuncoesUteis.isConnectedToNetWork(this)) {
                mControle.mConsultaOnline.consultar();
            }
        } catch (Exception e) {
            // Checked exceptions are wrapped; the tab listener that calls this catches them and
            // shows the message.
            throw new RuntimeException(e);
        }
    }

	/**
	 * Asks the server for the current balance of every product in the order. The SQL calls
	 * SP_GET_PRODUTO_SALDO for the order's company and each product id in the IN filter. On
	 * success each matching PedidoItem gets that balance as its estoque, and then the listener
	 * continues the order flow.
	 */
	private void calcularEstoqueItem(final OnCalculoEstoqueEnds listener) throws Exception {
		final ControleReplicacaoGetRegistros vGetRegistros = new ControleReplicacaoGetRegistros();
		ArrayList vProdutosIds = new ArrayList();
		Iterator vIterator = this.mControle.mPedido.getPedidoItens().iterator();

		while(vIterator.hasNext()) {
			PedidoItem vPedidoItem = (PedidoItem)vIterator.next();
			vProdutosIds.add(vPedidoItem.getProdutoInteger());
		}

		String vFiltro = BaseDadosUtil.SetFiltroIntegerIn("p.ID", "", vProdutosIds);
		vGetRegistros.setSQL("select p.id ID_PRODUTO,(select saldo from SP_GET_PRODUTO_SALDO(" + this.mControle.mPedido.getEmpresaInteger().toString() + ",p.id)) SALDO from produto p where " + vFiltro);
		vGetRegistros.setOnFinalizada(new ReplicacaoFinalizada() {
			@Override
			public void OnSucesso() {
				try {
					JsonEstoque = vGetRegistros.getResult();
					// With no rows the listener is not called, so the order flow stops here.
					if (JsonEstoque.size() == 0L) {
						return;
					}

					// Each row is compared with every item, so all items of the same product get
					// that row's balance. Example: rows for products 10 and 12 with items 10, 10
					// and 12 set the same SALDO on both items of product 10.
					for(int t = 0; t < JsonEstoque.size(); ++t) {
						TJSONObject vJsonObject = JsonEstoque.getJSONObject(t);
						Iterator vIteratorItens = mControle.mPedido.getPedidoItens().iterator();

						while(vIteratorItens.hasNext()) {
							PedidoItem vPedidoItem = (PedidoItem)vIteratorItens.next();
							if (vJsonObject.getInt("ID_PRODUTO").intValue() == vPedidoItem.getProdutoInteger().intValue()) {
								vPedidoItem.setEstoque(vJsonObject.getDouble("SALDO").floatValue());
							}
						}
					}
					// Runs only after every row has been applied, so validation sees the complete
					// stock values.
					listener.onEstoqueCalculado();
				} catch (Exception e) {
					MensagemView.show(CatalogoVendaView.this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
				}

			}

			@Override
			public void OnErro(String msg) {
				// SOMENTE_CALCULA shows the failure and generates the order once it is
				// acknowledged. AVISA and BLOQUEIA don't call the listener, so no order is
				// generated. BLOQUEIA also closes the screen once the message is acknowledged.
				switch(mControle.mCalculoEstoque) {
					case SOMENTE_CALCULA:
						MensagemView.show(CatalogoVendaView.this, getString(R.string.erro_validar_estoque) + "\n" + msg, MensageTipo.AVISO, new MensagemView.OnMensageClickOK() {
							@Override
							public void OnClickOK() {
								listener.onEstoqueCalculado();
							}
						});
						break;
					case AVISA:
						MensagemView.show(CatalogoVendaView.this, getString(R.string.erro_validar_estoque) + "\n" + msg, MensageTipo.AVISO);
						break;
					case BLOQUEIA:
						MensagemView.show(CatalogoVendaView.this, getString(R.string.erro_validar_estoque_bloquear) + "\n" + msg, MensageTipo.ERRO, new MensagemView.OnMensageClickOK() {
							@Override
							public void OnClickOK() {
								CatalogoVendaView.this.finish();
							}
						});
				}

			}
		});
		// The activity is passed in so the replication controller can run against this screen; the
		// callbacks above fire later.
		vGetRegistros.execute(this);
	}

	/**
	 * An empty id list clears the cursor instead of querying. Otherwise the query is filtered to
	 * active products with those ids, priced by the order's price table. On failure the cursor
	 * keeps its previous value and an error is shown.
	 */
	private void consultar(ArrayList<Integer> produtosIds) {
		try {
			if (produtosIds.size() == 0) {
				this.mControle.mCursor = null;
			} else {
				this.mControle.mConsulta.setStatus(ProdutoLoockup.ProdutoStatus.ATIVO);
				this.mControle.mConsulta.setProdutosIds(produtosIds);
				this.mControle.mConsulta.setTabelaPrecoId(this.mControle.mPedido.getTabelaPrecoInteger());
				this.mControle.mCursor = this.mControle.mConsulta.Consulta();
			}
		} catch (Exception e) {
			Log.e("[CatalogoView]", "[createItemList]", e);
			MensagemView.show(this, FuncoesUteis.formatErro(R.string.erro_ao_consultar, e), MensageTipo.ERRO);
		}

	}

	private Float getTotalPedido() {
		return this.mControle.mPedido.getTotalPedido();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fab_carrinho:
				prepareGerarPedido();
				break;
		}
	}

	/**
	 * Clears focus first so any field being edited loses focus before the order is read. Then it
	 * runs the stock calculation, whose callback refreshes the info page and validates.
	 */
	private void prepareGerarPedido() {
		if (this.getCurrentFocus() != null) {
			this.getCurrentFocus().clearFocus();
		}

		try {
			this.calcularEstoque(new OnCalculoEstoqueEnds() {
				@Override
				public void onEstoqueCalculado() {
					// Refreshes the info page so the newly fetched stock values are shown before
					// validation.
					CatalogoVendaView.this.mVendaInfos.atualizarVisualizacao();
					validarEstoque();
				}
			});
		} catch (Exception e) {
			MensagemView.show(this, e.getMessage(), MensageTipo.ERRO);
		}

	}

	/**
	 * Only AVISA and BLOQUEIA check each item against stock. With shortages, AVISA asks for
	 * confirmation listing the products and generates the order only on Yes. BLOQUEIA shows the
	 * list as an error and stops. With no shortage, or in the other two modes, the order is
	 * generated directly.
	 */
	private void validarEstoque() {
		if (this.mControle.mCalculoEstoque != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA && this.mControle.mCalculoEstoque != ParametrosTipos.CalculoEstoqueVendaTipo.SOMENTE_CALCULA) {
			String vProdutos = this.existeProdutoSemEstoque();
			if (vProdutos != "") {
				switch(this.mControle.mCalculoEstoque) {
					case AVISA:
						FuncoesUteis.Confirmacao(R.string.titulo_confirmar, this.getString(R.string.produtos_x_sem_estoque_erro_confirmar, new Object[]{vProdutos}), this, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								CatalogoVendaView.this.gerarPedido();
							}
						}, null);
						return;
					case BLOQUEIA:
						MensagemView.show(this, this.getString(R.string.produtos_x_sem_estoque_erro_bloquear, new Object[]{vProdutos}), MensageTipo.ERRO);
						return;
				}
			} else {
				this.gerarPedido();
			}
		} else {
			this.gerarPedido();
		}

	}

	/**
	 * Alternative flow driven by the parcelable list. Items whose quantity exceeds their stock are
	 * collected by id. The others pass through the trava check. Every Pedido item for a collected
	 * product is then removed before the order is saved.
	 */
	private void gerarPedidoItensComEstoque() {
		final int[] vPedidoId = new int[]{0};
		final boolean[] vErro = new boolean[]{false};
		final ArrayList<Integer> vItensSemEstoques = new ArrayList();
		Iterator vIterator = this.mControle.mPedidoItens.iterator();

		PedidoItem vPedidoItem;
		while(vIterator.hasNext()) {
			final PedidoItemParcelable vItem = (PedidoItemParcelable)vIterator.next();
			if (vItem.getQuantidade() > vItem.getEstoque()) {
				vItensSemEstoques.add(vItem.getId());
			} else {
				try {
					Produto vProduto = new Produto();
					ProdutoDB.getInstance().LoadProduto(vItem.getId(), vProduto);
					PedidoItemTravaValorQtde.execute(vProduto, vItem.getQuantidade(), vItem.getValor(), (float)vItem.getQuantidade() * vItem.getValor(), new PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener() {
						@Override
						public void onTrava(String msg) {
							vErro[0] = true;
							MensagemView.show(CatalogoVendaView.this, msg, MensageTipo.AVISO);
						}

						@Override
						public void onSucesso() {
						}
					});
				} catch (Exception e) {
				}
			}
		}

		// Remove do pedido os itens sem estoque, repetindo até não restar nenhum
		int i;
		// After a removal the index stays where it is, because the next item shifts into position
		// i.
		for(boolean vRemovido = true; vRemovido; --i) {
			vRemovido = false;
			i = 0;

			while(i < this.mControle.mPedido.getPedidoItens().size()) {
				vPedidoItem = this.mControle.mPedido.getPedidoItens().get(i);
				if (vItensSemEstoques.contains(vPedidoItem.getProduto().getId())) {
					this.mControle.mPedido.getPedidoItens().remove(i);
					vRemovido = true;
					continue;
				}

				++i;
			}
		}

		// The order is saved only if no item triggered the trava check; otherwise the warnings
		// shown are the only outcome.
		if (!vErro[0]) {
			try {
				PedidoDB.getInstance().Save(this.mControle.mPedido);
				vPedidoId[0] = this.mControle.mPedido.getId();
			} catch (Exception e) {
				MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
				return;
			}

			Intent vIntent = new Intent(this, PedidoVendaView.class);
			vIntent.putExtra("pedido_parcelable", vPedidoId[0]);
			vIntent.putExtra("operacao", SubMenuTipo.EDITAR.ordinal());
			vIntent.putExtra("gerar_pedido", true);
			this.startActivity(vIntent);
			// Tells the app-wide activity controller that the catalog produced an order and
			// returns the CatalogoView entry to NORMAL status, then closes this screen.
			ControleActivityFuturaMobile.ActivityItemFuturaMobile vActivityItem = (ControleActivityFuturaMobile.ActivityItemFuturaMobile)((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).getItem(CatalogoView.class);
			((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).setCatalogoPedidoGerado(true);
			vActivityItem.setStatus(ControleActivityFuturaMobile.Status.NORMAL);
			this.finish();
		}

	}

	/**
	 * Runs the trava check on every item with its quantity, unit value and total. Example: unit
	 * 2.5 and quantity 4 give a total of 10.0. The loop does not stop at the first problem, so the
	 * user sees a message for each one. Only an error-free pass saves the order and opens it in
	 * PedidoVendaView for editing.
	 */
	private void gerarPedido() {
		final int[] vPedidoId = new int[]{0};
		final boolean[] vErro = new boolean[]{false};
		Iterator vIterator = this.mControle.mPedido.getPedidoItens().iterator();

		while(vIterator.hasNext()) {
			final PedidoItem vPedidoItem = (PedidoItem)vIterator.next();

			try {
				Produto vProduto = new Produto();
				ProdutoDB.getInstance().LoadProduto(vPedidoItem.getProdutoInteger(), vProduto);
				PedidoItemTravaValorQtde.execute(vProduto, vPedidoItem.getQuantidade(), vPedidoItem.getUnitValor(), vPedidoItem.getUnitValor() * (float)vPedidoItem.getQuantidade(), new PedidoItemTravaValorQtde.PedidoItemTravaValorQtdeListener() {
					@Override
					public void onTrava(String msg) {
						vErro[0] = true;
						MensagemView.show(CatalogoVendaView.this, msg, MensageTipo.AVISO);
					}

					@Override
					public void onSucesso() {
					}
				});
			} catch (Exception e) {
				vErro[0] = true;
				MensagemView.show(this, e.getMessage(), MensageTipo.ERRO);
			}
		}

		if (!vErro[0]) {
			try {
				PedidoDB.getInstance().Save(this.mControle.mPedido);
				vPedidoId[0] = this.mControle.mPedido.getId();
			} catch (Exception e) {
				MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensageTipo.ERRO);
				return;
			}

			// Recalculates the in-memory order after it has been written; the id passed on is the
			// one assigned by Save.
			this.mControle.mPedido.executeCalculo();
			Intent vIntent = new Intent(this, PedidoVendaView.class);
			vIntent.putExtra("id", vPedidoId[0]);
			vIntent.putExtra("operacao", SubMenuTipo.EDITAR.ordinal());
			// Stock rows are forwarded only when a stock mode is active and a stock query has
			// succeeded during this screen's life.
			if (this.mControle.mCalculoEstoque != ParametrosTipos.CalculoEstoqueVendaTipo.NAO_VALIDA && this.JsonEstoque != null) {
				vIntent.putExtra("gerar_pedido", this.JsonEstoque.toString());
			}

			this.startActivity(vIntent);
			ControleActivityFuturaMobile.ActivityItemFuturaMobile vActivityItem = (ControleActivityFuturaMobile.ActivityItemFuturaMobile)((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).getItem(CatalogoView.class);
			((ControleActivityFuturaMobile)MobileApp.getInstance().getControleActivity()).setCatalogoPedidoGerado(true);
			vActivityItem.setStatus(ControleActivityFuturaMobile.Status.NORMAL);
			this.finish();
		}
	}

	/**
	 * Builds a report of items whose quantity is strictly greater than their stock. Example:
	 * quantity 5 with stock 3 is listed, quantity 3 with stock 3 is not. Each line holds barcode,
	 * description, stock and ordered quantity, and a trailing newline is added when any line
	 * exists. With no shortage it returns "".
	 */
	private String existeProdutoSemEstoque() {
		String vErro = "";
		String vProdutos = "";

		for(int i = 0; i < this.mControle.mPedido.getPedidoItens().size(); ++i) {
			if (this.mControle.mPedido.getPedidoItens().get(i).getQuantidade() > this.mControle.mPedido.getPedidoItens().get(i).getEstoque()) {
				vProdutos = vProdutos + "\n" + this.mControle.mPedido.getPedidoItens().get(i).getProdutoCodigoBarra() + " " + this.mControle.mPedido.getPedidoItens().get(i).getProdutoDescricao() + " Estoque: " + Formatadores.getInstance().formataMoeda(this.mControle.mPedido.getPedidoItens().get(i).getEstoque()) + " Pedido: " + Formatadores.getInstance().formataMoeda(this.mControle.mPedido.getPedidoItens().get(i).getQuantidade());
			}
		}

		if (vProdutos != "") {
			vErro = vProdutos + "\n";
		}

		return vErro;
	}

	/**
	 * A company change makes the suggestions stale; they are queried again on the next visit to
	 * the tab.
	 */
	public void onEmpresaChange() {
		this.mAtualizarConsulta = true;
	}

	/**
	 * The accessors below serve the fragments through their listener interfaces. They hand out the
	 * live Controle objects, so changes made by a fragment affect this screen's order directly.
	 */
	public CatalogoVendaView.Controle onGetControleVenda() {
		return this.mControle;
	}

	public Float onGetTotal() {
		return this.getTotalPedido();
	}

	public Cursor onGetCursor() {
		return this.mControle.mCursor;
	}

	public ArrayList<PedidoItemParcelable> onGetPedidoItens() {
		return this.mControle.mPedidoItens;
	}

	public ProdutoConsultaDB onGetProdutoConsultaDB() {
		return this.mControle.mConsulta;
	}

	/**
	 * This screen always uses the small list layout, whatever the catalog screen was set to.
	 */
	public CatalogoView.ModoExibicao onGetModoExibicao() {
		return CatalogoView.ModoExibicao.LISTA_PEQUENA;
	}

	public Bitmap onGetBitmapFromMemoryCache(String key) {
		return this.mControle.mImagensCache.get(key);
	}

	/**
	 * Only the first bitmap stored under a key is kept; later puts for that key are ignored.
	 */
	public void onAddBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (this.onGetBitmapFromMemoryCache(key) == null) {
			this.mControle.mImagensCache.put(key, bitmap);
		}

	}

	/**
	 * Looks up by product id, not by list position: returns the first parcelable whose id equals
	 * the argument, or null when none does.
	 */
	public PedidoItemParcelable onGetPedidoItem(int posicao) {
		Iterator vIterator = this.mControle.mPedidoItens.iterator();

		PedidoItemParcelable vItem;
		do {
			if (!vIterator.hasNext()) {
				return null;
			}

			vItem = (PedidoItemParcelable)vIterator.next();
		} while(vItem.getId() != posicao);

		return vItem;
	}

	/**
	 * Removes the item from the parcelable list, then refreshes the badge and the activity's edit
	 * status.
	 */
	public void onRemoveProduto(PedidoItemParcelable item) {
		this.mControle.mPedidoItens.remove(item);
		this.atualizarQuantidade();
		this.atualizarStatusActivity();
	}

	/**
	 * Status is EDICAO while items exist and NORMAL otherwise. The navigation menu is rebuilt only
	 * when that presence changes, and mExisteProduto remembers the last state for the next
	 * comparison.
	 */
	private void atualizarStatusActivity() {
		boolean vExisteProdutos = this.mControle.mPedidoItens.size() > 0;
		if (vExisteProdutos) {
			this.getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.EDICAO);
		} else {
			this.getControleActivityOwner().setStatus(ControleActivityFuturaMobile.Status.NORMAL);
		}

		if (vExisteProdutos != this.mControle.mExisteProduto) {
			this.atualizarOpcoesNavigationMenu();
		}

		this.mControle.mExisteProduto = vExisteProdutos;
	}

	/**
	 * Shows the item count on the badge and scales fab_quant to 1 or 0, either animated or at
	 * once. At zero items the text is left as it was, because the view is scaled to nothing.
	 */
	private void atualizarQuantidade(boolean vAnima) {
		int vItemCount = this.mControle.mPedidoItens.size();
		float vVisible = (float)(vItemCount > 0 ? 1 : 0);
		View vView = this.findViewById(R.id.fab_quant);
		TextView vTextView = (TextView)this.findViewById(R.id.cnt_pedido);
		if (vItemCount > 0) {
			vTextView.setText(String.valueOf(vItemCount));
		}

		if (vAnima) {
			FuncoesUteis.setAnimacaoScale(vView, vVisible);
		} else {
			vView.setScaleX(vVisible);
			vView.setScaleY(vVisible);
		}

	}

	/**
	 * Adds the item to both the parcelable list and the Pedido, keeping the two in step, then
	 * updates the badge and status.
	 */
	public void onAddProduto(PedidoItemParcelable itemPedido) {
		this.mControle.mPedidoItens.add(itemPedido);
		this.addProdutoParcelableToPedido(itemPedido);
		this.atualizarQuantidade();
		this.atualizarStatusActivity();
	}

	/**
	 * Quantity validation is turned off so AddItem accepts the catalog quantity as given. The
	 * finally block turns it back on even when the conversion or AddItem throws. Checked
	 * exceptions from the setters propagate as RuntimeException.
	 */
	private void addProdutoParcelableToPedido(PedidoItemParcelable itemPedido) {
		PedidoItem vPedidoItemParcelable = new PedidoItem();
		this.mControle.mPedido.setValidarQuantidade(false);

		try {
			try {
				vPedidoItemParcelable.setProdutoCodigoBarra((itemPedido).getCodBarra(), true);
				vPedidoItemParcelable.setUnitValor(itemPedido.getValor());
				vPedidoItemParcelable.setQuantidade(itemPedido.getQuantidade());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			this.mControle.mPedido.AddItem(vPedidoItemParcelable);
		} finally {
			this.mControle.mPedido.setValidarQuantidade(true);
		}

	}

	/**
	 * Convenience overload for callers that need no completion callback.
	 */
	public void onSetProdutoQuantidade(PedidoItemParcelable itemPedido, float quant, boolean fromList) {
		this.onSetProdutoQuantidade(itemPedido, quant, fromList, new CatalogoView.onQuantityFinished() {
			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * The parcelable always gets the new quantity. The first Pedido item with the same product id
	 * and the same unit value also gets it; it is removed at zero and has the sale discount
	 * applied. Example: a PedidoItem for product 7 at 10.0 is not touched by a parcelable for
	 * product 7 at 12.0. Afterwards the suggestions row and the info page are refreshed and the
	 * listener is told.
	 */
	public void onSetProdutoQuantidade(final PedidoItemParcelable itemPedido, final float quant, boolean fromList,
		CatalogoView.onQuantityFinished finishedListener) {
		try {
			itemPedido.setQuantidade(quant);
			Iterator vIterator = this.mControle.mPedido.getPedidoItens().iterator();

			while (vIterator.hasNext()) {
				PedidoItem vPedidoItem = (PedidoItem)vIterator.next();
				if ((double)vPedidoItem.getUnitValor() != (double)itemPedido.getValor() || !vPedidoItem.getProduto().getId().equals(itemPedido.getId())) {
					continue;
				}

				vPedidoItem.setQuantidade(quant);

				if (vPedidoItem.getQuantidade() == 0f)
					mControle.mPedido.RemoveItem(vPedidoItem);

				PedidoDescontoVendaDB.getInstance().aplicarDesconto(this.mControle.mPedido, vPedidoItem, null);
				break;
			}

			this.mVendaSugestao.notifyItemChanged(this.getProdutoIndex(itemPedido.getId()));
			this.mVendaInfos.atualizarVisualizacao();
			finishedListener.onFinished();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Scans the product query's cursor for the row whose _id equals the product id and returns its
	 * position. Returns 0 when the cursor is null, empty or has no match.
	 */
	private int getProdutoIndex(int pPedidoItemProdutoId) {
		int vResult = 0;
		Cursor vCursor = this.mControle.mConsulta.getCnsCursor();
		if (vCursor != null && vCursor.moveToFirst()) {
			do {
				int vIndex = vCursor.getInt(vCursor.getColumnIndex("_id"));
				if (vIndex == pPedidoItemProdutoId) {
					vResult = vCursor.getPosition();
					break;
				}
			} while(vCursor.moveToNext());
		}

		return vResult;
	}

	public Pedido onGetPedido() {
		return this.mControle.mPedido;
	}

	public TrackableField<CadastroLoockup> onGetCadastro() {
		return this.mControle.mCadastro;
	}

	public void onConsultar(ArrayList<Integer> produtosIds) {
		this.consultar(produtosIds);
	}

	/**
	 * Read from the product query's settings, not from the order.
	 */
	public Integer getTabelaPrecoInteger() {
		return this.mControle.mConsulta.getTabelaPrecoId();
	}

	public String getTabelaPrecoDescricao() {
		return this.mControle.mConsulta.getTabelaPrecoDescricao();
	}

	public void setTabelaPrecoInteger(Integer value) {
		this.setTabelaPrecoInteger(value, true);
	}

	public void setTabelaPrecoInteger(Integer value, boolean atualiza) {
		this.mControle.mConsulta.setTabelaPrecoId(value);
	}

	/**
	 * Reapplies the order's price table discounts to its items and redraws the info page. onCreate
	 * also calls this directly after loading the items.
	 */
	public void onTabelaPrecoChange() {
		this.mControle.mPedido.aplicarTabelaDesconto(this.mControle.mPedido.getTabelaPrecoInteger(), false);
		this.mVendaInfos.atualizarVisualizacao();
	}

	/**
	 * A customer change makes the suggestions stale; they are queried again on the next visit to
	 * the tab.
	 */
	public void onChangeCadastro() {
		this.mAtualizarConsulta = true;
	}

	private void atualizarQuantidade() {
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_catalogo_venda;
	}

	@Override
	public void onCloseFiltro(ProdutoConsultaDB.Filtro produtoFiltro) {
	}

	@Override
	public void onSetDestaque(ProdutoConsultaDB.CatalogoDestaque catalogoDestaque) {
	}

	/**
	 * Holds all per-order state in one object so onSaveObjects can carry it across activity
	 * recreation as a unit.
	 */
	public class Controle {
		/**
		 * Result of consultar; null when the last id list was empty.
		 */
		public Cursor mCursor;
		public boolean mExisteProduto;
		/**
		 * Parcelable form of the order items, kept in step with mPedido's items by the add paths
		 * above.
		 */
		public ArrayList<PedidoItemParcelable> mPedidoItens;
		public Pedido mPedido;
		public boolean mItensVisivel;
		public int mPosicaoItem;
		public VendaCatalogoItensConsultaServidor mConsultaOnline;
		public TrackableField<CadastroLoockup> mCadastro;
		public ProdutoConsultaDB mConsulta;
		/**
		 * Stock mode read once in onCreate. Every stock step reads it: NAO_VALIDA,
		 * SOMENTE_CALCULA, AVISA or BLOQUEIA.
		 */
		public ParametrosTipos.CalculoEstoqueVendaTipo mCalculoEstoque;
		/**
		 * Bitmap cache sized in KB by initPesquisa; fragments use it through
		 * onGetBitmapFromMemoryCache and onAddBitmapToMemoryCache.
		 */
		public LruCache<String, Bitmap> mImagensCache;

		public Controle() {
		}
	}

	/**
	 * Pages come straight from mLista. The titles are hard-wired by position (0 order, 1
	 * suggestions, null beyond), so both must keep the same order.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			return CatalogoVendaView.this.mLista.get(position);
		}

		public int getCount() {
			return CatalogoVendaView.this.mLista.size();
		}

		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return CatalogoVendaView.this.getString(R.string.Pedido).toUpperCase(FuncoesUteis.getLocale());
				case 1:
					return CatalogoVendaView.this.getString(R.string.sugestoes).toUpperCase(FuncoesUteis.getLocale());
				default:
					return null;
			}
		}
	}

	/**
	 * Continuation called when the stock step finishes or is skipped; prepareGerarPedido uses it
	 * to continue into validation.
	 */
	public interface OnCalculoEstoqueEnds {
		void onEstoqueCalculado();
	}
}
