package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import br.com.syrotix.parcelable.ListaProdutosParcelable;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;
import futura.android.geral.Tipos;

/**
 * Picks one of the company's product lists of a kind (local tables `lista` and `lista_item`) and hands its
 * products to the screen that opened it.
 */
public abstract class ListaProdutosView extends NavigationDrawerView {

    protected static final String EXTRA_EMPRESA = "empresa_id";

    private Cursor listas;

    protected abstract Tipos.TipoLista getTipo();

    /** Hands the chosen list's products and its discount to the caller's listener. */
    protected abstract void onListaEscolhida(ArrayList<ListaProdutosParcelable> produtos, float percentualDesconto);

    protected static void abrir(Activity activity, Class<? extends ListaProdutosView> tela, Integer empresa) {
        activity.startActivity(new Intent(activity, tela).putExtra(EXTRA_EMPRESA, empresa == null ? 0 : empresa));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lista_produtos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listas = BaseDados.getInstance().rawQuery("select _id, descricao from lista where tipo = ? and fk_empresa = ?"
                + " order by descricao", new String[]{String.valueOf(getTipo().ordinal()),
                String.valueOf(getIntent().getIntExtra(EXTRA_EMPRESA, 0))});
        ListView lista = findViewById(R.id.ListaProdutos_lsListas);
        lista.setEmptyView(findViewById(R.id.ListaProdutos_tvVazio));
        lista.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, listas,
                new String[]{"descricao"}, new int[]{android.R.id.text1}, 0));
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                escolher(id);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listas != null) {
            listas.close();
        }
    }

    private void escolher(long listaId) {
        ArrayList<ListaProdutosParcelable> produtos = new ArrayList<>();
        float desconto = 0;
        try (Cursor c = BaseDados.getInstance().rawQuery("select i.fk_produto, p.descricao, i.quantidade, i.valor,"
                + " l.percentual_desconto from lista_item i inner join lista l on (l._id = i.fk_lista)"
                + " left join produto p on (p._id = i.fk_produto) where i.fk_lista = ? order by i._id",
                new String[]{String.valueOf(listaId)})) {
            while (c.moveToNext()) {
                desconto = c.getFloat(4);
                // The list's discount is the caller's (on the whole order); its items carry none of their own.
                produtos.add(new ListaProdutosParcelable(c.getInt(0), c.getString(1), c.getFloat(2), c.getFloat(3), 0));
            }
        }
        finish();
        onListaEscolhida(produtos, desconto);
    }
}
