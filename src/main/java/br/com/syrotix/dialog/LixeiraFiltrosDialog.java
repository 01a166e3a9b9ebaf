/*
 * Filter dialog for the trash screen, built on FiltrosDialog's Campos map. The constructor copies
 * the query's company, client, dates and send status into the map. carregarCampos fills the fields
 * and routes taps to a company or client search, a date picker or the base class. OnResult places
 * a search result into the matching code field. aplicarFiltro reads the typed codes and the status
 * spinner, stores them in the map and writes all five values into LixeiraConsulta.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.controle.LixeiraConsulta;
import br.com.syrotix.lixeira.controle.LixeiraControle;
import futura.android.consulta.dinamica.br.DataConsultaView;
import futura.android.consulta.dinamica.br.DinamicaConsultaView;
import futura.android.util.br.Formatadores;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.view.ConsultaView;

/**
 * The clean-up screen's filters: company and client (typed or searched), date range and send status. An empty code
 * clears its filter; a code that is no active company or client is refused.
 */
public class LixeiraFiltrosDialog extends FiltrosDialog implements View.OnClickListener,
        DinamicaConsultaView.DinamicaConsultaResult {

    private static final String EMPRESA = "empresa";
    private static final String CADASTRO = "cadastro";
    private static final String DATA_INI = "data_ini";
    private static final String DATA_FIM = "data_fim";
    private static final String STATUS = "status";

    private final Activity mActivity;
    private final LixeiraConsulta mConsulta;

    public LixeiraFiltrosDialog(Activity activity, FiltrosDialogListener listener, LixeiraConsulta consulta, View ancora) {
        super(activity, listener, ancora);
        mActivity = activity;
        mConsulta = consulta;
        Campos campos = getCampos();
        campos.put(EMPRESA, consulta.getEmpresaInteger());
        campos.put(CADASTRO, consulta.getCadastroInteger());
        campos.put(DATA_INI, consulta.getDataIni());
        campos.put(DATA_FIM, consulta.getDataFim());
        campos.put(STATUS, consulta.getStatusEnvioInteger());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lixeira_consulta_filtro;
    }

    @Override
    protected void carregarCampos(Campos campos) {
        // Hides the layout's own search button.
        findViewById(R.id.LixeiraConsultaFiltro_btnConsulta).setVisibility(View.GONE);
        texto(R.id.LixeiraConsultaFiltro_edEmpresa, campos.get(EMPRESA));
        texto(R.id.LixeiraConsultaFiltro_edCadastro, campos.get(CADASTRO));
        data(R.id.LixeiraConsultaFiltro_tvDataIni, DATA_INI);
        data(R.id.LixeiraConsultaFiltro_tvDataFim, DATA_FIM);
        // The four label views get this dialog as click listener; onClick routes each tap by view
        // id.
        for (int id : new int[]{R.id.LixeiraConsultaFiltro_tvEmpresa, R.id.LixeiraConsultaFiltro_tvCadastro,
                R.id.LixeiraConsultaFiltro_tvDataIni, R.id.LixeiraConsultaFiltro_tvDataFim}) {
            findViewById(id).setOnClickListener(this);
        }
        Spinner status = findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo);
        status.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                LixeiraControle.StatusEnvioFiltro.values()));
        // STATUS holds a spinner position, so it must follow the order of
        // StatusEnvioFiltro.values(); aplicarFiltro stores the position back.
        status.setSelection((Integer) campos.get(STATUS));
    }

    private void texto(int id, Object valor) {
        ((TextView) findViewById(id)).setText(valor == null ? "" : valor.toString());
    }

    private void data(int id, String campo) {
        // A null date shows as an empty field.
        Date data = (Date) getCampos().get(campo);
        texto(id, data == null ? null : Formatadores.getInstance().formatadorData().format(data));
    }

    private Integer codigo(int id) {
        String texto = ((TextView) findViewById(id)).getText().toString().trim();
        // Accepts only 1 to 9 digits, which always fit in an int; anything else, blank included,
        // gives null. Example: " 12 " gives 12, while "12a" or a ten-digit code gives null.
        return texto.matches("\\d{1,9}") ? Integer.valueOf(texto) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.LixeiraConsultaFiltro_tvEmpresa) {
            // Passing v lets the result come back through OnResult with this view's id, which is
            // how company and client are told apart.
            ConsultaView.ConsultaEmpresa(v, mActivity, this);
        } else if (id == R.id.LixeiraConsultaFiltro_tvCadastro) {
            ConsultaView.ConsultaCliente(v, mActivity, this);
        } else if (id == R.id.LixeiraConsultaFiltro_tvDataIni || id == R.id.LixeiraConsultaFiltro_tvDataFim) {
            final String campo = id == R.id.LixeiraConsultaFiltro_tvDataIni ? DATA_INI : DATA_FIM;
            final int view = id;
            // An unset date opens the picker on today.
            Date data = getCampos().get(campo) == null ? new Date() : (Date) getCampos().get(campo);
            // Date.getYear counts from 1900, hence the added 1900; getMonth is zero-based, with
            // January as 0.
            new DataConsultaView().Show(mActivity, data.getYear() + 1900, data.getMonth(), data.getDate(),
                    new DataConsultaView.onResultDate() {
                        @Override
                        public void OnSetDate(Date escolhida) {
                            // The chosen date is stored at once, while the codes are read from
                            // their fields only when the filter is applied.
                            getCampos().put(campo, escolhida);
                            data(view, campo);
                        }
                    });
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void OnResult(Object valor, Integer viewId) {
        // Any view id other than the company label is treated as the client field.
        texto(viewId == R.id.LixeiraConsultaFiltro_tvEmpresa ? R.id.LixeiraConsultaFiltro_edEmpresa
                : R.id.LixeiraConsultaFiltro_edCadastro, valor);
    }

    @Override
    protected void aplicarFiltro(Campos campos) throws Exception {
        // Typed codes replace the stored ones only here; a blank or non-numeric field clears that
        // filter.
        campos.put(EMPRESA, codigo(R.id.LixeiraConsultaFiltro_edEmpresa));
        campos.put(CADASTRO, codigo(R.id.LixeiraConsultaFiltro_edCadastro));
        campos.put(STATUS, ((Spinner) findViewById(R.id.LixeiraConsultaFiltro_spEnvioTipo)).getSelectedItemPosition());
        // 0 clears the company (LixeiraConsulta refuses null).
        mConsulta.setEmpresaInteger(campos.get(EMPRESA) == null ? 0 : (Integer) campos.get(EMPRESA));
        // A null client is passed through as is.
        mConsulta.setCadastroInteger((Integer) campos.get(CADASTRO));
        mConsulta.setDataIni((Date) campos.get(DATA_INI));
        mConsulta.setDataFim((Date) campos.get(DATA_FIM));
        mConsulta.setStatusEnvioInteger((Integer) campos.get(STATUS));
    }
}
