package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Arrays;

import futura.android.basedados.br.BaseDados;
import futura.android.br.R;

/**
 * Search list over the local database. The query gives the columns _id, codigo, descricao and retorno; the list
 * narrows by code or description as the user types, and the chosen row's retorno (an Integer, or a String when the
 * column holds text) goes back to the caller with the id of the view that opened the search.
 */
public class DinamicaConsultaView {

    public interface DinamicaConsultaResult {
        void OnResult(Object result, Integer senderId);
    }

    private static final int LIMITE = 200;

    public static void Show(Activity activity, String titulo, final String sql, final String[] args, String filtro,
                            final Integer senderId, final DinamicaConsultaResult result) {
        View layout = activity.getLayoutInflater().inflate(R.layout.dinamica_consulta_view, null);
        EditText edFiltro = layout.findViewById(R.id.DinamicaConsulta_edFiltro);
        ListView lista = layout.findViewById(R.id.DinamicaConsulta_lista);
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2,
                consultar(sql, args, ""), new String[]{"descricao", "codigo"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        lista.setAdapter(adapter);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(titulo).setView(layout)
                .setNegativeButton(R.string.util_cancelar, null).create();
        dialog.setOnDismissListener(d -> adapter.changeCursor(null));
        lista.setOnItemClickListener((parent, view, position, id) -> {
            Cursor c = adapter.getCursor();
            c.moveToPosition(position);
            int i = c.getColumnIndexOrThrow("retorno");
            Object valor = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getInt(i) : c.getString(i);
            dialog.dismiss();
            result.OnResult(valor, senderId);
        });
        edFiltro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.changeCursor(consultar(sql, args, s.toString()));
            }
        });
        if (filtro != null) {
            edFiltro.setText(filtro);
        }
        dialog.show();
    }

    /** The rows of sql whose code or description contains filtro, by description. */
    static Cursor consultar(String sql, String[] args, String filtro) {
        String[] todos = Arrays.copyOf(args, args.length + 2);
        todos[args.length] = todos[args.length + 1] = "%" + filtro.trim() + "%";
        return BaseDados.getInstance().rawQuery("SELECT * FROM (" + sql + ") WHERE codigo LIKE ? OR descricao LIKE ? "
                + "ORDER BY descricao LIMIT " + LIMITE, todos);
    }
}
