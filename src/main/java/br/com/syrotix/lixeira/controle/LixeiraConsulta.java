/*
 * Holds the filter values of a LixeiraControle query (company, cadastro, date range and send
 * status), each kept in a TrackableField. The SQL text is supplied through setSQL and returned
 * unchanged by getSQL. The filter, group-by, having and order hooks all return null, and
 * limpaFiltro does nothing. Company and cadastro are CadastroLoockup objects loaded from the
 * database by id: the integer setters check the loaded record, and the integer and fantasia
 * getters turn id 0 into null.
 */
package br.com.syrotix.lixeira.controle;

import android.util.Log;

import bindroid.trackable.TrackableField;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposCadastro;

import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseConsulta;

import genericFutura.model.geral.CadastroLoockup;

import java.util.Date;

public class LixeiraConsulta extends BaseConsulta {

    /**
     * Id 0 in the lookup means no selection; the getters report it as null.
     */
    private TrackableField<CadastroLoockup> Empresa = new TrackableField<>(new CadastroLoockup());
    private TrackableField<CadastroLoockup> Cadastro = new TrackableField<>(new CadastroLoockup());
    /**
     * Both dates start as null.
     */
    private TrackableField<Date> DataIni = new TrackableField<>(null);
    private TrackableField<Date> DataFim = new TrackableField<>(null);
    private TrackableField<LixeiraControle.StatusEnvioFiltro> StatusEnvio = new TrackableField<>(LixeiraControle.StatusEnvioFiltro.TODOS);
    /**
     * Empty until setSQL is called.
     */
    private String mSQL = "";

    public void setSQL(String SQL) {
        mSQL = SQL;
    }

    @Override
    protected String getSQL() {
        return mSQL;
    }


    @Override
    protected String getFiltro() {
        return null;
    }

    @Override
    protected String getGroupBy() {
        return null;
    }

    @Override
    protected String getHaving() {
        return null;
    }

    @Override
    protected String getOrdem() {
        return null;
    }

    @Override
    public void limpaFiltro() {}

    public Integer getEmpresaInteger (){
        if (Empresa.get() == null) return null;
        if (Empresa.get().getId() == 0) return null;
        return Empresa.get().getId();
    }
    /**
     * Null becomes 0. A record that is not found, or that has chk_empresa false or a status other
     * than ATIVO, raises empresa_nao_encontrada; the flag and status case also reloads the lookup
     * with id 0. Every error is logged, but it is rethrown only for a nonzero id. For example,
     * setEmpresaInteger(0) never throws, even if LoadDB(0) fails.
     */
    public void setEmpresaInteger (Integer empresa) throws Exception {
        if (empresa == null) empresa = 0;
        try{
            if (Empresa.get().LoadDB(empresa)) {
                if (!Empresa.get().getChk_empresa() || Empresa.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
                    Empresa.get().LoadDB(0);
                    throw new ExceptionRes(R.string.empresa_nao_encontrada);
                }
            } else {
                throw new ExceptionRes(R.string.empresa_nao_encontrada);
            }
        } catch (Exception ex){
            Log.e("[LixeiraConsulta]","[LoadEmpresa]", ex);
            if (empresa != 0) {
                throw ex;
            }
        }
    }
    public String getEmpresaFantasia (){
        if (Empresa.get() == null) return null;
        if (Empresa.get().getId() == 0) return null;
        return Empresa.get().getFantasia();
    }

    public Integer getCadastroInteger (){
        if (Cadastro.get() == null) return null;
        if (Cadastro.get().getId() == 0) return null;
        return Cadastro.get().getId();
    }
    /**
     * Null loads id 0 directly and skips the checks. A non-null id must load, have chk_cliente set
     * and be ATIVO, or cliente_nao_encontrado is raised. The error is rethrown for a nonzero id
     * and only logged for an explicit 0.
     */
    public void setCadastroInteger (Integer cadastro) throws Exception {
        try{
            if (cadastro == null) {
                Integer zero = 0;
                Cadastro.get().LoadDB(zero);
            } else {
                if (Cadastro.get().LoadDB(cadastro)) {
                    if (!Cadastro.get().getChk_cliente() || Cadastro.get().getStatus() != TiposCadastro.CadastroStatus.ATIVO) {
                        Integer zero = 0;
                        Cadastro.get().LoadDB(zero);
                        throw new ExceptionRes(R.string.cliente_nao_encontrado);
                    }
                } else {
                    throw new ExceptionRes(R.string.cliente_nao_encontrado);
                }
            }
        } catch (Exception ex){
            Log.e("[LixeiraConsulta]","[LoadCadastro]"+ cadastro, ex);
            if (cadastro != 0) {
                throw ex;
            }
        }
    }
    public String getCadastroFantasia (){
        if (Cadastro.get() == null) return null;
        if (Cadastro.get().getId() == 0) return null;
        return Cadastro.get().getFantasia();
    }

    public Date getDataIni() {
        return DataIni.get();
    }

    public void setDataIni(Date dataIni) {
        DataIni.set(dataIni);
    }

    public Date getDataFim() {
        return DataFim.get();
    }

    public void setDataFim(Date dataFim) {
        DataFim.set(dataFim);
    }

    public LixeiraControle.StatusEnvioFiltro getStatusEnvio() {
        return StatusEnvio.get();
    }

    public void setStatusEnvio(LixeiraControle.StatusEnvioFiltro statusEnvio) {
        StatusEnvio.set(statusEnvio);
    }

    /**
     * The status travels as its enum ordinal; setStatusEnvioInteger indexes values(), so the
     * integer must be a valid ordinal of StatusEnvioFiltro.
     */
    public Integer getStatusEnvioInteger() {
        return StatusEnvio.get().ordinal();
    }

    public void setStatusEnvioInteger(Integer statusEnvio) {
        StatusEnvio.set(LixeiraControle.StatusEnvioFiltro.values()[statusEnvio]);
    }
}
