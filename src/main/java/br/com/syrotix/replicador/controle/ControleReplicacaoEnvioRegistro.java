package br.com.syrotix.replicador.controle;

import android.database.Cursor;

import java.util.ArrayList;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.basedados.br.BaseDados;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.replicador.br.base.ReplicadorRegistro;

/**
 * Sends local records to the server: the Busca* methods pick what to send (from the change table,
 * plus a whole order for {@link #BuscaPedidos}); {@link #getResultado()} lists what was sent.
 */
public class ControleReplicacaoEnvioRegistro extends ControleReplicacaoSincrono {

    private final ArrayList<ReplicadorEnvio.Registro> mRegistros = new ArrayList<>();
    private final ArrayList<Integer> mRegistrosRecalculo = new ArrayList<>();
    private ArrayList<ReplicadorEnvio.Registro> mResultado = new ArrayList<>();

    public ControleReplicacaoEnvioRegistro() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.ENVIAR_REGISTROS);
    }

    public void clearRegistros() {
        mRegistros.clear();
    }

    public void clearRegistrosRecalculo() {
        mRegistrosRecalculo.clear();
    }

    /** Adds every pending record; true when there is something to send. */
    public boolean BuscaRegistroPendente() {
        return BuscaRegistroPendente(null);
    }

    /** Adds the pending records of the change rows matching pFiltro (a condition on change); true when there is something to send. */
    public boolean BuscaRegistroPendente(String pFiltro, String... pArgs) {
        for (ReplicadorEnvio.Registro vRegistro : ReplicadorEnvio.buscarPendentes(pFiltro, pArgs)) adicionar(vRegistro);
        return !mRegistros.isEmpty();
    }

    /** Adds the order, its items and the pending deletions of items. */
    public void BuscaPedidos(Integer pPedidoId) {
        String vId = String.valueOf(pPedidoId);
        adicionar(new ReplicadorEnvio.Registro("pedido", vId, null));
        Cursor vItens = BaseDados.getInstance().rawQuery("SELECT _id FROM pedido_item WHERE fk_pedido = ? ORDER BY _id", new String[]{vId});
        try {
            while (vItens.moveToNext()) adicionar(new ReplicadorEnvio.Registro("pedido_item", vItens.getString(0), null));
        } finally {
            vItens.close();
        }
        BuscaRegistroPendente("(table_name = 'pedido' AND pk_value = ?) OR (table_name = 'pedido_item' AND (type_operation = ?"
                + " OR pk_value IN (SELECT _id FROM pedido_item WHERE fk_pedido = ?)))",
                vId, String.valueOf(ReplicadorRegistro.TipoOperacao.DELETE.ordinal()), vId);
    }

    /** Adds the order and has the server total it again after sending. */
    public void BuscaPedidosRecalculo(int pPedidoId) {
        BuscaPedidos(pPedidoId);
        mRegistrosRecalculo.add(pPedidoId);
    }

    /** Adds the pending order pickings. */
    public void BuscaPedidoSeparacao() {
        BuscaRegistroPendente("table_name LIKE 'pedido_separacao%'");
    }

    public ArrayList<ReplicadorEnvio.Registro> getRegistros() {
        return mRegistros;
    }

    public ArrayList<Integer> getRegistrosRecalculo() {
        return mRegistrosRecalculo;
    }

    /** The records the last sending sent. */
    public ArrayList<ReplicadorEnvio.Registro> getResultado() {
        return mResultado;
    }

    public void setResultado(ArrayList<ReplicadorEnvio.Registro> pResultado) {
        mResultado = new ArrayList<>(pResultado);
    }

    /** Adds a record, or gives the one already listed (same table and id) the pending operation. */
    private void adicionar(ReplicadorEnvio.Registro pRegistro) {
        for (int i = 0; i < mRegistros.size(); i++) {
            ReplicadorEnvio.Registro vRegistro = mRegistros.get(i);
            if (vRegistro.getTabela().equalsIgnoreCase(pRegistro.getTabela()) && vRegistro.getPk().equals(pRegistro.getPk())) {
                if (pRegistro.getOperacao() != null) mRegistros.set(i, pRegistro);
                return;
            }
        }
        mRegistros.add(pRegistro);
    }
}
