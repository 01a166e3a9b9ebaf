/*
 * Lists the pickings stored on the device and offers actions for an order found by the inherited
 * search. Each resume reloads the rows from the local tables into mLinhas and builds a new
 * adapter. Tapping a row offers edit or view by its status. For a found order, a start option
 * depends on the order's process stage, and the other options depend on the status of its latest
 * picking on the device. Every choice opens PedidoSeparacaoView with the picking id and the chosen
 * operation's ordinal.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.EnumSet;

import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog;
import br.com.syrotix.dialog.PedidoSeparacaoSubmenuDialog.PedidoSeparacaoSubmenuSubMenuTipo;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import genericFutura.bd.pedido.PedidoSeparacaoDB;

/**
 * The pickings on the device, the newest first, and the search of an order to pick. A picking
 * chosen is continued while open, or viewed. An order found may start a new picking while it is not
 * yet picked, and continue or view its last picking on the device.
 */
public class PedidoSeparacaoConsultaView extends PedidoProcessoConsultaView {

    /**
     * Status is stored as the enum's ordinal, and the rows are read with getString, so the
     * comparison is against the ordinal written as text.
     */
    private static final String INICIADO = String.valueOf(TiposComum.PedidoSeparacaoStatus.INICIADO.ordinal());

    /**
     * Each row holds six strings in query column order: picking id, status ordinal, order id,
     * picking number, client name, start time.
     */
    private final ArrayList<String[]> mLinhas = new ArrayList<>();

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared and reloaded on every resume, so a picking started or changed in the picking
        // screen shows when the user comes back.
        mLinhas.clear();
        // The left joins keep pickings whose order or client is not on the device; coalesce then
        // gives an empty name. The cursor is closed by the try block.
        try (Cursor c = BaseDados.getInstance().rawQuery("select ps._id, ps.status, ps.fk_pedido, ps.nro_separacao,"
                + " coalesce(c.fantasia, c.razao_social, ''), ps.data_hora_inicio from pedido_separacao ps"
                + " left join pedido p on p._id = ps.fk_pedido left join cadastro c on c._id = p.fk_cadastro"
                + " order by ps._id desc", null)) {
            while (c.moveToNext())
                mLinhas.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)});
        }
        mRegistros.setAdapter(new SeparacoesAdapter());
    }

    @Override
    protected Class<? extends Activity> getQrCodeActivity() {
        return QrCodePedidoSeparacaoActivity.class;
    }

    @Override
    protected void onPedido(final int pedidoId, TiposComum.ProcessoPedidoStatus processo) {
        // Latest picking of this order (highest _id): index 0 is its id and index 1 its status, or
        // null when the order has none on the device.
        final String[] ultima = BaseConsulta.primeiraLinha("select _id, status from pedido_separacao where fk_pedido = ? order by _id desc",
                String.valueOf(pedidoId));
        EnumSet<PedidoSeparacaoSubmenuSubMenuTipo> opcoes = EnumSet.noneOf(PedidoSeparacaoSubmenuSubMenuTipo.class);
        // Starting is offered only while the stage is at or before EM_SEPARACAO in the enum's
        // declaration order; later stages mean the order is past picking.
        if (processo.ordinal() <= TiposComum.ProcessoPedidoStatus.EM_SEPARACAO.ordinal())
            opcoes.add(PedidoSeparacaoSubmenuSubMenuTipo.INICIAR);
        if (ultima != null)
            opcoes.addAll(opcoes(ultima[1]));
        // No options means the order is past picking and has no picking on the device to show.
        if (opcoes.isEmpty()) {
            MensagemView.show(this, R.string.separacao_pedido_separado, MensagemView.MensageTipo.AVISO);
            return;
        }
        PedidoSeparacaoSubmenuDialog.show(this, opcoes, tipo -> {
            // Edit and view come only from opcoes(ultima[1]), which is added only when ultima is
            // not null, so ultima[0] is there here.
            if (tipo != PedidoSeparacaoSubmenuSubMenuTipo.INICIAR) {
                abrir(ultima[0], tipo);
                return;
            }
            try {
                // The id Iniciar returns is opened with the INICIAR operation; if it throws, its
                // message is shown and nothing opens.
                abrir(String.valueOf(PedidoSeparacaoDB.getInstance().Iniciar(pedidoId)), tipo);
            } catch (Exception e) {
                MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            }
        });
    }

    /** A picking is continued while open and viewed always. */
    private static EnumSet<PedidoSeparacaoSubmenuSubMenuTipo> opcoes(String status) {
        return INICIADO.equals(status) ? EnumSet.of(PedidoSeparacaoSubmenuSubMenuTipo.EDITAR, PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR)
                : EnumSet.of(PedidoSeparacaoSubmenuSubMenuTipo.VISUALIZAR);
    }

    private void abrir(String id, PedidoSeparacaoSubmenuSubMenuTipo tipo) {
        // The operation travels as the enum ordinal, so the picking screen reads it back by the
        // same declaration order. The id must be numeric text or parseInt throws.
        startActivity(new Intent(this, PedidoSeparacaoView.class).putExtra("id", Integer.parseInt(id)).putExtra("operacao", tipo.ordinal()));
    }

    private class SeparacoesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass over the two-line
            // platform row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // text1 gets order, picking number and the status name rebuilt from its ordinal; text2
            // gets the client name and the formatted start time.
            final String[] linha = mLinhas.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(getString(R.string.separacao_linha, linha[2], linha[3],
                    TiposComum.PedidoSeparacaoStatus.values()[Integer.parseInt(linha[1])].toString()));
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(
                    linha[4] + "  " + Formatadores.getInstance().formataDataHoraSqliteStringToDate(linha[5]));
            // Rows never offer INICIAR; only edit or view, by the row's own status.
            holder.itemView.setOnClickListener(v -> PedidoSeparacaoSubmenuDialog.show(PedidoSeparacaoConsultaView.this,
                    opcoes(linha[1]), tipo -> abrir(linha[0], tipo)));
        }

        @Override
        public int getItemCount() {
            return mLinhas.size();
        }
    }
}
