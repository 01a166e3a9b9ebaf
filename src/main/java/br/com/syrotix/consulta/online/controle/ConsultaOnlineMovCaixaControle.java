/*
 * Builds the server query for one company's cash movements on a chosen day. getSQL negates the
 * value of TIPO 1 rows, so the total column adds money in and subtracts money out; getFiltro
 * rebuilds the clause and its parameters from the date and type on each call.
 */
package br.com.syrotix.consulta.online.controle;

import java.util.Date;

import bindroid.trackable.TrackableField;
import futura.android.consulta.online.br.ConsultaOnLineBase;
import futura.android.replicador.br.base.ReplicadorBaseCmd;

/**
 * The cash movements of one day (server table CAIXA_MOVIMENTO, TIPO 0 in, 1 out), by company.
 */
public class ConsultaOnlineMovCaixaControle extends ConsultaOnLineBase {

    public enum ConsultaTipo {
        TODOS("Todos"),
        ENTRADAS("Entradas"),
        SAIDAS("Saídas");

        private final String mDescricao;

        ConsultaTipo(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    /**
     * Starts at the moment the controller is built.
     */
    private final TrackableField<Date> mData = new TrackableField<>(new Date());

    @Override
    protected String getSQL() {
        addCampo("VALOR", ReplicadorBaseCmd.FormatTipo.FLOAT);
        return "SELECT M.DATA_HORA, M.DESCRICAO, CASE M.TIPO WHEN 1 THEN -M.VALOR ELSE M.VALOR END VALOR"
                + " FROM CAIXA_MOVIMENTO M";
    }

    @Override
    protected String getFiltro() {
        mParametros.clear();
        StringBuilder filtro = new StringBuilder();
        filtrar(filtro, "M.FK_EMPRESA = ?", getEmpresaInteger());
        filtrar(filtro, "M.DATA_HORA >= ?", getData());
        // The day runs from the chosen date up to, but not including, diaSeguinte of it.
        filtrar(filtro, "M.DATA_HORA < ?", diaSeguinte(getData()));
        if (getTipoInteger() != ConsultaTipo.TODOS.ordinal()) {
            filtrar(filtro, "M.TIPO = ?", getTipoInteger() - 1);
        }
        return filtro.toString();
    }

    @Override
    protected String getOrdem() {
        return "M.DATA_HORA, M.ID";
    }

    @Override
    public String[] getColunasLista() {
        return new String[]{"DATA_HORA", "DESCRICAO", "VALOR"};
    }

    @Override
    public String getColunaTotal() {
        return "VALOR";
    }

    public Date getData() {
        return mData.get();
    }

    public void setData(Date data) {
        mData.set(data);
    }
}
