/*
 * Prints a local order through a stored text layout. print loads the layout and reads the order
 * row and its item rows into column maps. It fills the header, one item part per row and the
 * footer into a single text. Only then does it open the printer, write, feed and print, closing
 * the connection in every case.
 */
package genericFutura.bluetooth;

import android.database.Cursor;

import java.util.Map;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import genericFutura.bluetooth.layout.Layout;
import genericFutura.model.geral.Parametros;

/**
 * Prints a local order with a text layout: the header and footer filled from the order's row
 * (its columns plus FANTASIA_CADASTRO, FANTASIA_EMPRESA), the item part once per item (its columns
 * plus DESCRICAO_PRODUTO).
 */
public class BluetoothPrinterLayoutVenda {

    private final BluetoothPrinter mPrinter;
    private final Integer mLayoutId;
    private final Integer mPedidoId;

    public BluetoothPrinterLayoutVenda(BluetoothPrinter printer, Integer layoutId, Integer pedidoId) {
        mPrinter = printer;
        mLayoutId = layoutId;
        mPedidoId = pedidoId;
    }

    public void print() throws Exception {
        Layout layout = Layout.carregar(mLayoutId);
        // A missing layout fails before any query or connection.
        if (layout == null)
            throw new ExceptionRes(R.string.BluetoothPrinterLayoutNaoEncontrado);
        Integer casas = Parametros.getInstace().getCasasDecimais();
        // Without a setting, decimals print with two places.
        int decimais = casas == null ? 2 : casas;
        String[] id = {String.valueOf(mPedidoId)};

        Map<String, String> pedido;
        Cursor c = BaseDados.getInstance().rawQuery("select p.*, c.fantasia as fantasia_cadastro, e.fantasia as fantasia_empresa"
                + " from pedido p left join cadastro c on (c._id = p.fk_cadastro) left join cadastro e on (e._id = p.fk_empresa)"
                + " where p._id = ?", id);
        try {
            // An unknown order id fails here; the finally still closes the cursor.
            if (!c.moveToFirst())
                throw new ExceptionRes(R.string.Erro_abrir_pedido_disp);
            pedido = Layout.valores(c, decimais);
        } finally {
            c.close();
        }

        StringBuilder texto = new StringBuilder(layout.getCabecalho(pedido));
        c = BaseDados.getInstance().rawQuery("select i.*, pr.descricao as descricao_produto from pedido_item i"
                + " left join produto pr on (pr._id = i.fk_produto) where i.fk_pedido = ? order by i._id", id);
        try {
            while (c.moveToNext())
                texto.append(layout.getItem(Layout.valores(c, decimais)));
        } finally {
            c.close();
        }
        texto.append(layout.getRodape(pedido));

        // The connection opens only after all reading has succeeded, so a database error sends
        // nothing to the printer.
        mPrinter.openConnection();
        try {
            mPrinter.writeText(texto.toString(), 1, 0);
            mPrinter.feedLine(3);
            mPrinter.printContent();
        } finally {
            mPrinter.closeConnection();
        }
    }
}
