/*
 * Opens a cursor over today's promotions, ordered by end date and then by description; the caller
 * owns the returned cursor and must close it.
 */
package genericFutura.config.promocao.consulta;

import android.database.Cursor;

import futura.android.basedados.br.BaseDados;

/** The sale promotions in force today (_id, descricao, data_inicial, data_final, foto), of one company when given. */
public class PedidoPromocaoConsultaDB {

    private Integer mEmpresaInteger;

    public void setEmpresaInteger(Integer empresaInteger) {
        mEmpresaInteger = empresaInteger;
    }

    /**
     * With a company set, promotions with a null fk_empresa are left out, because equality with
     * null never matches. Without a company there is no filter and the arguments are null.
     */
    public Cursor Consulta() throws Exception {
        return BaseDados.getInstance().rawQuery("select _id, descricao, data_inicial, data_final, foto from promocao"
                        + " where date('now', 'localtime') between date(data_inicial) and date(data_final)"
                        + (mEmpresaInteger != null ? " and fk_empresa = ?" : "") + " order by data_final, descricao",
                mEmpresaInteger != null ? new String[]{mEmpresaInteger.toString()} : null);
    }
}
