package br.com.syrotix.view;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import br.com.syrotix.fragment.movimentacao.PedidoConferenciaFrag;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaOutrasInfoFrag;
import br.com.syrotix.fragment.movimentacao.PedidoConferenciaVendaGeralFrag;
import br.com.syrotix.interfaces.PedidoConferenciaVendaListener;
import br.com.syrotix.lib.tipo.TiposComum.ProcessoPedidoStatus;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.pedido.PedidoDB;
import genericFutura.model.pedido.Pedido;
import genericFutura.model.pedido.PedidoConferencia;
import genericFutura.model.pedido.PedidoVendaConferencia;
import genericFutura.replicador.controle.ControleReplicacaoEnvioRegistro;
import genericFutura.replicador.core.ReplicadorSincronoRunnable;
import genericFutura.utils.CustomAsyncTask;

/**
 * The conference of an order already on the device (extra "pedido_id"): its header, its items and
 * its observation. Finishing (the button) needs every item read in its whole quantity; the order
 * then takes the stage that ends the conference type (extra "tipo") and is sent to the server.
 * Back asks before dropping the reads.
 */
public class PedidoConferenciaView extends NavigationDrawerView implements PedidoConferenciaVendaListener, PedidoConferenciaFrag.Listener {

    public static final String PEDIDO_ID = "pedido_id";
    public static final String TIPO = "tipo";
    private static final String CONFERENCIA = "conferencia";

    /** The stages an order may be in for each conference (any, when none is listed) and the stage it ends in. */
    public enum ConferenciaTipo {
        CONFERENCIA(ProcessoPedidoStatus.CONFERIDO),
        PROCESSO(ProcessoPedidoStatus.CONFERIDO, ProcessoPedidoStatus.SEPARADO),
        RETIRA_LOJA(ProcessoPedidoStatus.ENTREGUE, ProcessoPedidoStatus.SEPARADO, ProcessoPedidoStatus.CONFERIDO);

        private final ProcessoPedidoStatus mFinal;
        private final List<ProcessoPedidoStatus> mPermitidos;

        ConferenciaTipo(ProcessoPedidoStatus fim, ProcessoPedidoStatus... permitidos) {
            mFinal = fim;
            mPermitidos = Arrays.asList(permitidos);
        }

        public boolean permite(ProcessoPedidoStatus atual) {
            return mPermitidos.isEmpty() || mPermitidos.contains(atual);
        }
    }

    private PedidoVendaConferencia mConferencia;
    private ConferenciaTipo mTipo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTipo = ConferenciaTipo.values()[getIntent().getIntExtra(TIPO, 0)];
        if (hasSavedInstance())
            mConferencia = (PedidoVendaConferencia) popObject(CONFERENCIA);
        if (mConferencia == null) {
            mConferencia = new PedidoVendaConferencia();
            try {
                mConferencia.LoadDB(getIntent().getIntExtra(PEDIDO_ID, 0));
            } catch (Exception e) {
                MensagemView.showErrorAndFinish(this, e);
                return;
            }
        }
        ViewPager pager = findViewById(R.id.container);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new PedidoConferenciaVendaGeralFrag()
                        : position == 1 ? new PedidoConferenciaFrag() : PedidoConferenciaOutrasInfoFrag.newInstance(null, null);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.Pedido : position == 1 ? R.string.Itens : R.string.conferencia_observacao)
                        .toUpperCase(FuncoesUteis.getLocale());
            }
        });
        pager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        if (!hasSavedInstance())
            pager.setCurrentItem(1);
        findViewById(R.id.fab_pedido_separacao).setOnClickListener(v -> finalizar());
    }

    private void finalizar() {
        try {
            mConferencia.Validar();
        } catch (Exception e) {
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        CustomAsyncTask.execute(this, R.string.salvando_alteracoes, new CustomAsyncTask.CustomAsyncTaskListener() {
            @Override
            public void doInBackground() throws Exception {
                Pedido pedido = new Pedido();
                PedidoDB.getInstance().getPedido(mConferencia.getPedidoInteger(), pedido);
                pedido.setProcessoStatusInteger(mTipo.mFinal.ordinal());
                PedidoDB.getInstance().Save(pedido);
            }

            @Override
            public void onSucesso() {
                ControleReplicacaoEnvioRegistro registro = new ControleReplicacaoEnvioRegistro();
                registro.BuscaPedidos(mConferencia.getPedidoInteger());
                registro.setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
                    @Override
                    public void OnSucesso() {
                        voltar();
                    }

                    @Override
                    public void OnErro(String mensagem) {
                        MensagemView.show(PedidoConferenciaView.this, mensagem, MensagemView.MensageTipo.ERRO);
                        voltar();
                    }
                });
                registro.execute(PedidoConferenciaView.this);
            }

            @Override
            public void onErro(Exception e) {
                MensagemView.show(PedidoConferenciaView.this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute() {
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            super.onBackPressed();
            return;
        }
        FuncoesUteis.Confirmacao(R.string.conferencia_cancelar, R.string.cancelar, this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, null);
    }

    @Override
    protected void onSaveObjects() {
        putObject(CONFERENCIA, mConferencia);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pedido_separacao;
    }

    @Override
    public PedidoVendaConferencia getPedidoVendaConferencia() {
        return mConferencia;
    }

    @Override
    public PedidoConferencia onGetPedidoConferencia() {
        return mConferencia;
    }
}
