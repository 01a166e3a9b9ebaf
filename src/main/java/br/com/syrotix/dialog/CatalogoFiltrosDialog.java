/*
 * Filter dialog for the catalogue, built on FiltrosDialog's Campos map. The constructor copies the
 * current query values into the map. carregarCampos binds each widget to its key, so edits update
 * the map at once. aplicarFiltro writes the map back into the shared ProdutoConsultaDB. The paging
 * and company keys stay in the map and never reach the query; setEmpresa must run before
 * carregarCampos for the company label to show it.
 */
package br.com.syrotix.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.syrotix.R;
import br.com.syrotix.view.CatalogoView;
import futura.android.basedados.br.BaseDados;
import genericFutura.bd.produto.ProdutoConsultaDB;
import genericFutura.dialog.FiltrosDialog;
import genericFutura.model.geral.Parametros;

/**
 * The catalogue's filters: search text, price table, ordering, launches only, and whether to search
 * the server page by page (with the stock of the company shown).
 */
public class CatalogoFiltrosDialog extends FiltrosDialog {

    /**
     * Keys into Campos, each naming one filter value held while the dialog is open.
     */
    private static final String PESQUISA = "pesquisa";
    private static final String TABELA_PRECO = "tabela_preco";
    private static final String ORDEM = "ordem";
    private static final String LANCAMENTO = "lancamento";
    private static final String PAGINACAO = "paginacao";
    private static final String EMPRESA = "empresa";

    /**
     * The query the dialog edits; only aplicarFiltro writes to it.
     */
    private final ProdutoConsultaDB mConsulta;

    public CatalogoFiltrosDialog(Activity activity, FiltrosDialogListener listener, ProdutoConsultaDB consulta, View ancora) {
        super(activity, listener, ancora);
        mConsulta = consulta;
        Campos campos = getCampos();
        campos.put(PESQUISA, consulta.getPesquisa());
        campos.put(TABELA_PRECO, consulta.getTabelaPrecoId());
        // Ordering is stored as its enum ordinal so the spinner can select it by position.
        // R.array.filtros_ordens must therefore list the orders in the enum's order.
        campos.put(ORDEM, consulta.getOrdenacao().ordinal());
        campos.put(LANCAMENTO, consulta.isLancamento());
        // Paging starts off unless the host activity is a CatalogoView with paging active.
        campos.put(PAGINACAO, activity instanceof CatalogoView && ((CatalogoView) activity).isPaginacaoAtiva());
    }

    /** The company whose stock the server search shows. */
    public void setEmpresa(Integer id, String fantasia) {
        // Shows the trade name when given, else the id as text, else an empty string; for example
        // (5, null) shows "5".
        getCampos().put(EMPRESA, fantasia == null ? (id == null ? "" : id.toString()) : fantasia);
    }

    public boolean isUsaPaginacao() {
        // Reflects the checkbox as last toggled, even if the filter was never applied; a missing
        // value reads as false.
        return Boolean.TRUE.equals(getCampos().get(PAGINACAO));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_catalogo_filtros;
    }

    @Override
    protected void carregarCampos(final Campos campos) {
        ((TextView) findViewById(R.id.CatalogoFiltros_tvEmpresa)).setText(getContext().getString(R.string.filtros_empresa,
                campos.get(EMPRESA) == null ? "" : campos.get(EMPRESA)));

        EditText edPesquisa = (EditText) findViewById(R.id.CatalogoFiltros_edPesquisa);
        edPesquisa.setText((String) campos.get(PESQUISA));
        // Writes every edit into campos, so the map always holds the latest text when the filter
        // is applied.
        edPesquisa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                campos.put(PESQUISA, s.toString());
            }
        });

        Spinner spTabela = (Spinner) findViewById(R.id.CatalogoFiltros_spTabelaPreco);
        // Opens a cursor over all price tables sorted by description; the adapter holds it until
        // onStop replaces it with null.
        Cursor tabelas = BaseDados.getInstance().rawQuery("select _id, descricao from tabela_preco order by descricao", null);
        spTabela.setAdapter(new SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, tabelas,
                new String[]{"descricao"}, new int[]{android.R.id.text1}, 0));
        // Linear scan for the row whose _id equals the stored table id. With no stored id or no
        // match, no selection is made here. Example: a stored 7 with rows whose _id is 3, 7, 9
        // selects position 1.
        for (int i = 0; i < tabelas.getCount(); i++)
            if (tabelas.moveToPosition(i) && campos.get(TABELA_PRECO) != null && tabelas.getInt(0) == (Integer) campos.get(TABELA_PRECO))
                spTabela.setSelection(i);
        // Locked when the lock-default-data parameter is true; a null parameter leaves the spinner
        // enabled.
        spTabela.setEnabled(!Boolean.TRUE.equals(Parametros.getInstace().getBloquearDadosPadrao()));
        spTabela.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // id is the cursor row's _id, narrowed to int.
                campos.put(TABELA_PRECO, (int) id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Spinner spOrdem = (Spinner) findViewById(R.id.CatalogoFiltros_spOrdem);
        spOrdem.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,
                getContext().getResources().getStringArray(R.array.filtros_ordens)));
        // Unboxes the stored ordinal, which the constructor always sets.
        spOrdem.setSelection((Integer) campos.get(ORDEM));
        spOrdem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                campos.put(ORDEM, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Both checkboxes use marcar, which writes each toggle straight into campos.
        marcar(R.id.CatalogoFiltros_cbLancamento, LANCAMENTO, campos);
        marcar(R.id.CatalogoFiltros_cbPaginacao, PAGINACAO, campos);
    }

    private void marcar(int id, final String campo, final Campos campos) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        // A missing or false value shows as unchecked.
        checkBox.setChecked(Boolean.TRUE.equals(campos.get(campo)));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                campos.put(campo, isChecked);
            }
        });
    }

    /** Closed, the dialog lets go of the price tables' cursor (each opening builds a new dialog). */
    @Override
    protected void onStop() {
        super.onStop();
        ((SimpleCursorAdapter) ((Spinner) findViewById(R.id.CatalogoFiltros_spTabelaPreco)).getAdapter()).changeCursor(null);
    }

    @Override
    protected void aplicarFiltro(Campos campos) throws Exception {
        // Search text always goes to the query. The table id is set only when one is stored, so a
        // null keeps the query's current table.
        mConsulta.setPesquisa((String) campos.get(PESQUISA));
        if (campos.get(TABELA_PRECO) != null)
            mConsulta.setTabelaPrecoId((Integer) campos.get(TABELA_PRECO));
        // Maps the ordinal back to the enum; an ordinal beyond the enum's size throws
        // ArrayIndexOutOfBoundsException.
        mConsulta.setOrdenacao(ProdutoConsultaDB.ProdutoCnsOrdem.values()[(Integer) campos.get(ORDEM)]);
        mConsulta.setLancamento(Boolean.TRUE.equals(campos.get(LANCAMENTO)));
    }
}
