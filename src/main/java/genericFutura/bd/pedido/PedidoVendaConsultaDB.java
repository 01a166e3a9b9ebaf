package genericFutura.bd.pedido;

import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.basedados.br.BaseDados;

/**
 * The sales order search: its filters (company, seller, period, status, one order's id) and where it
 * runs (the device, here, or the server, through PedidoVendaConsultaServidor, which reads the same
 * filters). On the device each row has _id, pedidoenvio (PedidoEnvio ordinal: what of the order still
 * waits in the change log), status, fantasia_cadastro, data, nro_pedido, total_pedido,
 * fantasia_empresa and origem.
 */
public class PedidoVendaConsultaDB extends PedidoConsultaDB {

    /** How far back the default period starts. */
    private static final int DIAS_PADRAO = 30;

    private Integer mId;
    private Integer mEmpresa;
    private Integer mVendedor;
    private TiposComum.PedidoStatus mStatus;
    private Date mDataIni;
    private Date mDataFim;
    private final List<String> mParametros = new ArrayList<>();

    public static Date getDataPadraoInicial() {
        Calendar c = inicioDoDia(new Date());
        c.add(Calendar.DAY_OF_MONTH, -DIAS_PADRAO);
        return c.getTime();
    }

    public static Date getDataPadraoFinal() {
        return inicioDoDia(new Date()).getTime();
    }

    private static Calendar inicioDoDia(Date data) {
        Calendar c = Calendar.getInstance();
        c.setTime(data);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Drops every filter; where the search runs stays as it is. */
    @Override
    public void limpaFiltro() {
        mId = null;
        mEmpresa = null;
        mVendedor = null;
        mStatus = null;
        mDataIni = null;
        mDataFim = null;
    }

    public Integer getId() { return mId; }
    public void setId(Integer id) { mId = id; }
    public Integer getEmpresaInteger() { return mEmpresa; }
    public void setEmpresaInteger(Integer empresa) { mEmpresa = empresa; }
    public Integer getVendedorInteger() { return mVendedor; }
    public void setVendedorInteger(Integer vendedor) { mVendedor = vendedor; }
    public TiposComum.PedidoStatus getStatus() { return mStatus; }
    public void setStatus(TiposComum.PedidoStatus status) { mStatus = status; }
    public Date getDataIni() { return mDataIni; }
    public void setDataIni(Date data) { mDataIni = data; }
    public Date getDataFim() { return mDataFim; }
    public void setDataFim(Date data) { mDataFim = data; }

    /** "yyyy-MM-dd", the date part both databases compare. */
    public static String formatarData(Date data) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(data);
    }

    @Override
    protected String getSQL() {
        return "select p._id, " + SQL_PEDIDO_ENVIO + " as pedidoenvio, p.status,"
                + " c.fantasia as fantasia_cadastro, p.data_emissao as data, p.nro_pedido, p.total_pedido,"
                + " e.fantasia as fantasia_empresa, p.origem"
                + " from pedido p left join cadastro c on (c._id = p.fk_cadastro) left join cadastro e on (e._id = p.fk_empresa)";
    }

    /** The device search's filter; its values go to getParametros. */
    @Override
    protected String getFiltro() {
        mParametros.clear();
        StringBuilder where = new StringBuilder("1 = 1");
        if (mId != null) {
            where.append(" and p._id = ?");
            mParametros.add(String.valueOf(mId));
        } else {
            if (mEmpresa != null) {
                where.append(" and p.fk_empresa = ?");
                mParametros.add(String.valueOf(mEmpresa));
            }
            if (mVendedor != null) {
                where.append(" and (p.fk_vendedor = ? or p.fk_vendedor_externo = ?)");
                mParametros.add(String.valueOf(mVendedor));
                mParametros.add(String.valueOf(mVendedor));
            }
            if (mStatus != null) {
                where.append(" and p.status = ?");
                mParametros.add(String.valueOf(mStatus.ordinal()));
            }
            if (mDataIni != null) {
                where.append(" and date(p.data_emissao) >= ?");
                mParametros.add(formatarData(mDataIni));
            }
            if (mDataFim != null) {
                where.append(" and date(p.data_emissao) <= ?");
                mParametros.add(formatarData(mDataFim));
            }
        }
        return where.toString();
    }

    @Override
    protected String[] getParametros() {
        return mParametros.toArray(new String[0]);
    }

    @Override
    protected String getOrdem() {
        return "p.data_emissao desc, p._id desc";
    }

    /** What of the local order still waits to be sent; ENVIADO also when it is not on the device. */
    public static PedidoEnvio getPedidoEnvio(int pedidoId) {
        Cursor c = BaseDados.getInstance().rawQuery("select " + SQL_PEDIDO_ENVIO + " from pedido p where p._id = ?",
                new String[]{String.valueOf(pedidoId)});
        try {
            return c.moveToFirst() ? PedidoEnvio.values()[c.getInt(0)] : PedidoEnvio.ENVIADO;
        } finally {
            c.close();
        }
    }
}
