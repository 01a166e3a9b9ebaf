package futura.android.consulta.online.br;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import bindroid.trackable.TrackableField;
import futura.android.basedados.br.BaseDados;
import genericFutura.replicador.consulta.BaseConsultaServidor;

/**
 * An online query: filters bound to a filter panel (type, company, seller, period, as each query uses them), run on
 * the company's server. Each subclass names the columns its
 * result list shows and the column its total adds up.
 */
public abstract class ConsultaOnLineBase extends BaseConsultaServidor {

    public enum ConsultaOnlineState {
        LOADING,
        BROWSING
    }

    private ConsultaOnlineState mState = ConsultaOnlineState.BROWSING;
    protected final ArrayList<Object> mParametros = new ArrayList<>();

    protected final TrackableField<Integer> mTipo = new TrackableField<>(0);
    protected final TrackableField<Integer> mEmpresa = new TrackableField<>();
    protected final TrackableField<Integer> mVendedor = new TrackableField<>();
    protected final TrackableField<Date> mDataIni = new TrackableField<>();
    protected final TrackableField<Date> mDataFim = new TrackableField<>();

    public Integer getTipoInteger() {
        return mTipo.get();
    }

    public void setTipoInteger(Integer tipo) {
        mTipo.set(tipo == null ? 0 : tipo);
    }

    public Integer getEmpresaInteger() {
        return mEmpresa.get();
    }

    public void setEmpresaInteger(Integer empresa) {
        mEmpresa.set(empresa);
    }

    public String getEmpresaFantasia() {
        return fantasia(mEmpresa);
    }

    public Integer getVendedorInteger() {
        return mVendedor.get();
    }

    public void setVendedorInteger(Integer vendedor) {
        mVendedor.set(vendedor);
    }

    public String getVendedorFantasia() {
        return fantasia(mVendedor);
    }

    public Date getDataIni() {
        return mDataIni.get();
    }

    public void setDataIni(Date data) {
        mDataIni.set(data);
    }

    public Date getDataFim() {
        return mDataFim.get();
    }

    public void setDataFim(Date data) {
        mDataFim.set(data);
    }

    public ConsultaOnlineState getState() {
        return mState;
    }

    public void setState(ConsultaOnlineState state) {
        mState = state;
    }

    /** The result columns shown on each row of the list, in order. */
    public abstract String[] getColunasLista();

    /** The column whose values the total adds up. */
    public abstract String getColunaTotal();

    public float getTotal(List<HashMap<String, String>> linhas) {
        float total = 0;
        for (HashMap<String, String> linha : linhas) {
            String valor = linha.get(getColunaTotal());
            total += valor == null ? 0 : Float.parseFloat(valor);
        }
        return total;
    }

    /** The values of the filter's placeholders, in order, gathered while the filter is built. */
    @Override
    protected List<Object> getParametros() {
        return mParametros;
    }

    /** Adds "campo operador ?" to the filter with its value, when the value is set. */
    protected void filtrar(StringBuilder filtro, String condicao, Object valor) {
        if (valor == null) {
            return;
        }
        // A date goes as text typed DATE, which Firebird also compares with timestamp columns.
        filtro.append(filtro.length() == 0 ? "" : " AND ").append(valor instanceof Date ? condicao.replace("?", "CAST(? AS DATE)") : condicao);
        mParametros.add(valor instanceof Date ? new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format((Date) valor) : valor);
    }

    /** The local name of a company or person, for the lookup fields. */
    protected static String fantasia(TrackableField<Integer> id) {
        return id.get() == null ? null : BaseDados.getInstance().getLoockup(String.valueOf(id.get()), "cadastro", "_id", "fantasia", "");
    }

    /** The day after the given date, for "until this date" filters over date and time columns. */
    protected static Date diaSeguinte(Date data) {
        if (data == null) {
            return null;
        }
        Calendar dia = Calendar.getInstance();
        dia.setTime(data);
        dia.add(Calendar.DAY_OF_MONTH, 1);
        return dia.getTime();
    }

    protected static Integer ordinal(Enum<?> valor) {
        return valor == null ? null : valor.ordinal();
    }
}
