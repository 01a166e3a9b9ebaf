/*
 * Fills and reads the sales-order filter layout as hooks of the FiltrosDialog base, with a
 * PedidoVendaConsultaDB as the search state. carregarCampos copies the search's status, origin and
 * dates into the widgets and two working date fields. Tapping a date opens a picker that changes
 * only those working fields. aplicarFiltro writes status, dates and origin back into the search.
 * Click ids not handled here go on to the base class.
 */
package br.com.syrotix.dialog.replicacao.consulta.venda;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.util.br.Formatadores;
import genericFutura.bd.pedido.PedidoConsultaDB;
import genericFutura.bd.pedido.PedidoVendaConsultaDB;
import genericFutura.controleacesso.ControleAcesso;
import genericFutura.controleacesso.ModulosGenericos;
import genericFutura.dialog.FiltrosDialog;

/**
 * The filters of the sales order list: where the search runs (device or server, for users allowed
 * to query the server), the period and the status. "Filtrar" writes them into the search and tells
 * the listener; "Limpar" puts back the default period and all statuses. Company and seller stay as
 * the list set them.
 */
public class PedidoVendaFiltrosDialog extends FiltrosDialog {

    /**
     * The search shared with the caller; this class changes it only in aplicarFiltro.
     */
    private final PedidoVendaConsultaDB mConsulta;
    /**
     * Working copies of the period: dates picked or reset stay here until aplicarFiltro copies
     * them into the search.
     */
    private Date mDataIni;
    private Date mDataFim;

    public PedidoVendaFiltrosDialog(Activity activity, FiltrosDialogListener listener, PedidoVendaConsultaDB consulta, View ancora) {
        super(activity, listener, ancora);
        mConsulta = consulta;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pedido_venda_filtros;
    }

    @Override
    protected void carregarCampos(Campos campos) {
        // Position 0 is "all" and the statuses follow in enum order, so a status sits at ordinal +
        // 1; e.g. ordinal 2 is at position 3.
        List<String> status = new ArrayList<>();
        status.add(getContext().getString(R.string.PedidoVendaFiltrosTodos));
        for (TiposComum.PedidoStatus s : TiposComum.PedidoStatus.values())
            status.add(s.toString());
        Spinner spStatus = findViewById(R.id.PedidoVendaFiltros_spStatus);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, status);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStatus.setAdapter(adapter);
        // A null status in the search selects "all".
        spStatus.setSelection(mConsulta.getStatus() == null ? 0 : mConsulta.getStatus().ordinal() + 1);

        // Without permission the origin group is hidden, but it is still checked from the search
        // below, so aplicarFiltro keeps the current origin.
        findViewById(R.id.PedidoVendaFiltros_rgOrigem).setVisibility(
                ControleAcesso.getInstance().permicao(ModulosGenericos.SysModulo_ConsultaPedidoServidor) ? View.VISIBLE : View.GONE);
        ((RadioGroup) findViewById(R.id.PedidoVendaFiltros_rgOrigem)).check(mConsulta.getTipoConsulta() == PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO
                ? R.id.PedidoVendaFiltros_rbDispositivo : R.id.PedidoVendaFiltros_rbServidor);

        mDataIni = mConsulta.getDataIni();
        mDataFim = mConsulta.getDataFim();
        mostrarDatas();
        findViewById(R.id.PedidoVendaFiltros_tvDataIni).setOnClickListener(this);
        findViewById(R.id.PedidoVendaFiltros_tvDataFim).setOnClickListener(this);
        findViewById(R.id.PedidoVendaFiltros_btnLimpar).setOnClickListener(this);
    }

    @Override
    protected void aplicarFiltro(Campos campos) {
        int status = ((Spinner) findViewById(R.id.PedidoVendaFiltros_spStatus)).getSelectedItemPosition();
        // Position 0, or -1 when nothing is selected, means all statuses (null); position 3 maps
        // back to values()[2].
        mConsulta.setStatus(status <= 0 ? null : TiposComum.PedidoStatus.values()[status - 1]);
        mConsulta.setDataIni(mDataIni);
        mConsulta.setDataFim(mDataFim);
        // Any checked id other than the server button, including none, becomes DISPOSITIVO.
        mConsulta.setTipoConsulta(((RadioGroup) findViewById(R.id.PedidoVendaFiltros_rgOrigem)).getCheckedRadioButtonId() == R.id.PedidoVendaFiltros_rbServidor
                ? PedidoConsultaDB.TipoConsultaOrigem.SERVIDOR : PedidoConsultaDB.TipoConsultaOrigem.DISPOSITIVO);
    }

    /**
     * A null date shows as empty text rather than a formatted date.
     */
    private void mostrarDatas() {
        ((TextView) findViewById(R.id.PedidoVendaFiltros_tvDataIni)).setText(mDataIni == null ? "" : Formatadores.getInstance().formatadorData().format(mDataIni));
        ((TextView) findViewById(R.id.PedidoVendaFiltros_tvDataFim)).setText(mDataFim == null ? "" : Formatadores.getInstance().formatadorData().format(mDataFim));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.PedidoVendaFiltros_tvDataIni || id == R.id.PedidoVendaFiltros_tvDataFim) {
            escolherData(id == R.id.PedidoVendaFiltros_tvDataIni);
        } else if (id == R.id.PedidoVendaFiltros_btnLimpar) {
            // Limpar resets only the working dates and the status spinner; the origin stays, and
            // the search itself changes only when the filter is applied.
            mDataIni = PedidoVendaConsultaDB.getDataPadraoInicial();
            mDataFim = PedidoVendaConsultaDB.getDataPadraoFinal();
            mostrarDatas();
            ((Spinner) findViewById(R.id.PedidoVendaFiltros_spStatus)).setSelection(0);
        } else {
            // Ids not handled here, such as the base dialog's own buttons, go to FiltrosDialog.
            super.onClick(v);
        }
    }

    private void escolherData(final boolean inicial) {
        // The picker opens on the current working date, or on today when none is set.
        Calendar c = Calendar.getInstance();
        Date atual = inicial ? mDataIni : mDataFim;
        if (atual != null)
            c.setTime(atual);
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int ano, int mes, int dia) {
                Calendar escolhida = Calendar.getInstance();
                // clear() zeroes the time fields, so a picked date is midnight of that day.
                // DatePicker months are 0-based like Calendar's, so picking 5 March gives mes 2
                // and set(ano, 2, 5) is 5 March.
                escolhida.clear();
                escolhida.set(ano, mes, dia);
                if (inicial)
                    mDataIni = escolhida.getTime();
                else
                    mDataFim = escolhida.getTime();
                mostrarDatas();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
