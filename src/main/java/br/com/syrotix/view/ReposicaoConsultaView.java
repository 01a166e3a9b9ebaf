/*
 * Lists the replenishment requests in a ListView added to the base screen's content area, bound by
 * a SimpleCursorAdapter. Each search swaps in a new cursor from the local tables, and the date
 * column is reformatted as it is bound. Item clicks go to the base screen, which opens
 * ReposicaoCadastroView. The adapter's cursor is released when the screen is destroyed.
 */
package br.com.syrotix.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.util.br.Formatadores;

/** The search of the device's replenishment requests, newest first: id, company, date. */
public class ReposicaoConsultaView extends CadastroConsultaView {

    private SimpleCursorAdapter mAdapter;

    @Override
    protected Class<ReposicaoCadastroView> getCadastroView() {
        return ReposicaoCadastroView.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with no cursor until consultar runs. The from-columns match the query's aliases,
        // and the cursor adapter needs the _id column. It reuses the stock count list row layout.
        mAdapter = new SimpleCursorAdapter(this, R.layout.lista_produto_lista_balanco, null,
                new String[]{"_id", "empresa_fantasia", "data_hora"},
                new int[]{R.id.ListaProdutoLista_tvID, R.id.ListaProdutoListaBalanco_tvEmpresa, R.id.ListaProdutoListaBalanco_tvDataHora}, 0);
        mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor c, int coluna) {
                // Returning false lets the adapter set the plain text; only the date view is
                // reformatted from SQLite's text form.
                if (view.getId() != R.id.ListaProdutoListaBalanco_tvDataHora) {
                    return false;
                }
                ((TextView) view).setText(Formatadores.getInstance().formataDataHoraSqliteStringToDate(c.getString(coluna)));
                return true;
            }
        });
        ListView lista = new ListView(this);
        lista.setAdapter(mAdapter);
        lista.setOnItemClickListener(this);
        ((ViewGroup) findViewById(R.id.CadastroConsulta_lyConteudo)).addView(lista);
    }

    @Override
    protected void consultar() {
        // changeCursor closes the previous cursor. The left join keeps requests whose company is
        // not on the device, with a null name.
        mAdapter.changeCursor(BaseDados.getInstance().rawQuery("select r._id, emp.fantasia empresa_fantasia, r.data_hora"
                + " from reposicao r left join cadastro emp on emp._id = r.fk_empresa order by r._id desc", null));
    }

    @Override
    protected void onDestroy() {
        // Closes the current cursor before the screen goes.
        mAdapter.changeCursor(null);
        super.onDestroy();
    }
}
