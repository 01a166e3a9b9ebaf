/*
 * Builds one SQLite query that unions the records of four local tables, each described by a
 * LixeiraModelBase in MODELOS, and shows the result in a RecyclerView with a checkbox and a send
 * status per row. consultar assembles the SQL and its arguments, hands both to the LixeiraConsulta
 * through mParametros, reads the cursor into mRegistros and then redraws. The adapter and
 * marcarTodos share mMarcados, a set of "kind:id" keys, and excluir deletes the marked rows
 * through their kind's model. setActivity must be called before anything is shown, because mostrar
 * looks up the list in that activity.
 */
package br.com.syrotix.lixeira.controle;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import br.com.syrotix.R;
import br.com.syrotix.lixeira.model.LixeiraModelBase;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaBalanco;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaCompraInteligente;
import br.com.syrotix.lixeira.model.LixeiraModelProdutoListaEtiqueta;
import br.com.syrotix.lixeira.model.LixeiraModelReposicao;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import genericFutura.dialog.FiltrosDialog;

/**
 * The clean-up screen's work: one query over the local records of every kind (models), filtered as LixeiraConsulta
 * says, shown in the screen's list (rlv_view_lista) with their send status; the rows the user marked, and their
 * deletion through each kind's model.
 */
public class LixeiraControle {

    public interface Listener {
        /** A row was marked or unmarked. */
        void onSelectRegistro();
    }

    /** The send status a filter asks for; its ordinal is the status_envio of the query. */
    public enum StatusEnvioFiltro {
        TODOS(R.string.lixeira_todos),
        PENDENTE(R.string.AguardandoEnvio),
        ENVIADO(R.string.lixeira_enviado);

        private final int mTexto;

        StatusEnvioFiltro(int texto) {
            mTexto = texto;
        }

        @Override
        public String toString() {
            return FuncoesUteis.getString(mTexto);
        }
    }

    public enum CampoTipo {
        ID,
        STRING,
        DATE_TIME
    }

    public enum FiltroTipo {
        EMPRESA,
        CADASTRO,
        DATA_INI,
        DATA_FIM
    }

    /** A column shown (alias.column; the name is the model's label for it), the view that shows it, how it is shown. */
    public static class CampoDef {
        final String mCampo;
        final int mViewId;
        final CampoTipo mTipo;

        public CampoDef(String alias, String campo, String nome, int viewId, CampoTipo tipo) {
            mCampo = alias + "." + campo;
            mViewId = viewId;
            mTipo = tipo;
        }
    }

    /** The column (alias.column) a filter applies to. */
    public static class FiltroDef {
        final FiltroTipo mTipo;
        final String mCampo;

        public FiltroDef(FiltroTipo tipo, String campo) {
            mTipo = tipo;
            mCampo = campo;
        }
    }

    /** A row: its kind (index in MODELOS), id, send status and the values of its kind's columns. */
    private static class Registro {
        int mModelo;
        int mId;
        StatusEnvioFiltro mStatus;
        String[] mValores;

        /**
         * Ids repeat across tables, so the key carries the kind as well: record 12 of MODELOS[0]
         * is "0:12" and record 12 of MODELOS[3] is "3:12".
         */
        String getChave() {
            return mModelo + ":" + mId;
        }
    }

    private static final LixeiraModelBase[] MODELOS = {new LixeiraModelProdutoListaBalanco(),
            new LixeiraModelProdutoListaCompraInteligente(), new LixeiraModelProdutoListaEtiqueta(), new LixeiraModelReposicao()};

    /**
     * Filled by consultar just before the query runs and read by the consulta through
     * getParametros, so the arguments always match the last SQL set.
     */
    private String[] mParametros;
    private final LixeiraConsulta mConsulta = new LixeiraConsulta() {
        @Override
        protected String[] getParametros() {
            return mParametros;
        }
    };
    private final List<Registro> mRegistros = new ArrayList<>();
    private final Set<String> mMarcados = new HashSet<>();
    private final Adapter mAdapter = new Adapter();
    private Activity mActivity;
    private Listener mListener;
    private FiltrosDialog.Campos mFiltroCampos;

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public LixeiraConsulta getLixeiraConsulta() {
        return mConsulta;
    }

    /** The fields of the filter dialog while it is open (null when closed). */
    public FiltrosDialog.Campos getFiltroCampos() {
        return mFiltroCampos;
    }

    public void setFiltroCampos(FiltrosDialog.Campos campos) {
        mFiltroCampos = campos;
    }

    /** Shows the rows in the screen's list; with consultar, the query runs again first. */
    public void setConsulta(boolean consultar) {
        try {
            if (consultar) {
                consultar();
            } else {
                mostrar();
            }
        } catch (Exception e) {
            MensagemView.show(mActivity, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
        }
    }

    /** Runs the query and shows its rows; marks of rows no longer listed are dropped. */
    public void consultar() throws Exception {
        List<String> args = new ArrayList<>();
        int colunas = 0;
        // Every branch of a union all needs the same number of columns, so each one is padded to
        // the widest kind: kinds with 3, 5, 4 and 2 columns give c0..c4, and the 2-column kind
        // selects null for c2..c4.
        for (LixeiraModelBase modelo : MODELOS) {
            colunas = Math.max(colunas, modelo.getCamposDef().length);
        }
        StringBuilder sql = new StringBuilder("select * from (");
        for (int i = 0; i < MODELOS.length; i++) {
            // Each select appends its own arguments to args in the order its placeholders appear,
            // so args lines up with the ? marks of the whole statement.
            sql.append(i == 0 ? "" : " union all ").append(select(i, colunas, args));
        }
        sql.append(")");
        // The status argument is added last because its placeholder is the last one in the SQL;
        // with PENDENTE the condition becomes status_envio = cast('1' as integer).
        if (mConsulta.getStatusEnvio() != StatusEnvioFiltro.TODOS) {
            sql.append(" where status_envio = cast(? as integer)");
            args.add(String.valueOf(mConsulta.getStatusEnvio().ordinal()));
        }
        // Rows come grouped by kind in MODELOS order, with the highest id first within each kind.
        mConsulta.setSQL(sql.append(" order by modelo, _id desc").toString());
        mParametros = args.toArray(new String[0]);
        mRegistros.clear();
        Cursor cursor = mConsulta.Consulta();
        if (cursor != null) {
            // Each row is read before moveToNext is called, so the row the returned cursor is on
            // is the first one taken.
            do {
                Registro registro = new Registro();
                registro.mModelo = cursor.getInt(0);
                registro.mId = cursor.getInt(1);
                // Column 2 holds the ordinal produced by the case expression in select, so it maps
                // straight back to the enum.
                registro.mStatus = StatusEnvioFiltro.values()[cursor.getInt(2)];
                registro.mValores = new String[colunas];
                for (int k = 0; k < colunas; k++) {
                    registro.mValores[k] = cursor.getString(3 + k);
                }
                mRegistros.add(registro);
            } while (cursor.moveToNext());
            cursor.close();
        }
        Set<String> listados = new HashSet<>();
        for (Registro registro : mRegistros) {
            listados.add(registro.getChave());
        }
        // Marks of rows that this query no longer returns are dropped, so getQuantMarcados and
        // excluir only ever see rows that are listed.
        mMarcados.retainAll(listados);
        mostrar();
    }

    /** The select of one kind: modelo, _id, status_envio, then its columns (c0...) padded with nulls. */
    private String select(int indice, int colunas, List<String> args) {
        LixeiraModelBase modelo = MODELOS[indice];
        String id = modelo.getTabelaAlias() + "." + modelo.getCampoID();
        // A record is PENDENTE when the change table holds its own table and id, or holds any
        // item-table row whose foreign key points at it; otherwise it is ENVIADO.
        StringBuilder sql = new StringBuilder("select ").append(indice).append(" modelo, ").append(id)
                .append(" _id, case when exists (select 1 from change ch where (ch.table_name = '").append(modelo.getTabelaNome())
                .append("' and ch.pk_value = cast(").append(id).append(" as text)) or (ch.table_name = '")
                .append(modelo.getTabelaDetalheNome()).append("' and ch.pk_value in (select cast(d._id as text) from ")
                .append(modelo.getTabelaDetalheNome()).append(" d where d.").append(modelo.getTabelaDetalheFK()).append(" = ")
                .append(id).append("))) then ").append(StatusEnvioFiltro.PENDENTE.ordinal()).append(" else ")
                .append(StatusEnvioFiltro.ENVIADO.ordinal()).append(" end status_envio");
        CampoDef[] campos = modelo.getCamposDef();
        for (int k = 0; k < colunas; k++) {
            sql.append(", ").append(k < campos.length ? campos[k].mCampo : "null")
                    .append(" c").append(k);
        }
        sql.append(" from ").append(modelo.getTabelaNome()).append(' ').append(modelo.getTabelaAlias()).append(' ')
                .append(modelo.getJoins()).append(" where 1 = 1");
        if (!modelo.getFiltrosDefault().isEmpty()) {
            sql.append(" and ").append(modelo.getFiltrosDefault());
        }
        // Locale.US keeps the digits of the date text independent of the device's locale.
        SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (FiltroDef filtro : modelo.getFiltrosDef()) {
            Object valor;
            String condicao = " = ?";
            switch (filtro.mTipo) {
                case EMPRESA:
                    valor = mConsulta.getEmpresaInteger();
                    break;
                case CADASTRO:
                    valor = mConsulta.getCadastroInteger();
                    break;
                case DATA_INI:
                    Date ini = mConsulta.getDataIni();
                    // The start day gets " 00:00:00" and the end day gets " 23:59:59", so a text
                    // comparison with the stored date-time includes both whole days.
                    valor = ini == null ? null : dia.format(ini) + " 00:00:00";
                    condicao = " >= ?";
                    break;
                default:
                    Date fim = mConsulta.getDataFim();
                    valor = fim == null ? null : dia.format(fim) + " 23:59:59";
                    condicao = " <= ?";
            }
            // A filter whose value is null adds neither a condition nor an argument, so an empty
            // field does not restrict the list.
            if (valor != null) {
                sql.append(" and ").append(filtro.mCampo).append(condicao);
                args.add(valor.toString());
            }
        }
        return sql.toString();
    }

    private void mostrar() {
        RecyclerView lista = mActivity.findViewById(R.id.rlv_view_lista);
        // The adapter is set only the first time, and later calls just refresh the rows.
        if (lista.getAdapter() != mAdapter) {
            lista.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    public int getQuantMarcados() {
        return mMarcados.size();
    }

    /** Marks every row listed, or unmarks them all. */
    public void marcarTodos(boolean marcar) {
        mMarcados.clear();
        if (marcar) {
            for (Registro registro : mRegistros) {
                mMarcados.add(registro.getChave());
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /** Deletes the marked rows (each with its items) through their kind's model. */
    public void excluir() throws Exception {
        // When a model's excluir throws, the rows deleted before it stay deleted and unmarked,
        // while the failing row and the rows after it keep their marks. mRegistros is not changed
        // here, so the list keeps showing the deleted rows until consultar runs again.
        for (Registro registro : new ArrayList<>(mRegistros)) {
            if (mMarcados.contains(registro.getChave())) {
                MODELOS[registro.mModelo].excluir(registro.mId);
                mMarcados.remove(registro.getChave());
            }
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used to wrap
            // the inflated row.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.lixeira_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Registro registro = mRegistros.get(position);
            View item = holder.itemView;
            // One row layout holds a section for each kind, and only the section of this row's
            // kind stays visible.
            for (int i = 0; i < MODELOS.length; i++) {
                item.findViewById(MODELOS[i].getMainLayoutID()).setVisibility(i == registro.mModelo ? View.VISIBLE : View.GONE);
            }
            LixeiraModelBase modelo = MODELOS[registro.mModelo];
            CampoDef[] campos = modelo.getCamposDef();
            for (int k = 0; k < campos.length; k++) {
                // mValores is as wide as the widest kind, so indexes up to this kind's column
                // count are always present.
                String valor = registro.mValores[k];
                ((TextView) item.findViewById(campos[k].mViewId)).setText(campos[k].mTipo == CampoTipo.DATE_TIME
                        ? Formatadores.getInstance().formataDataHoraSqliteStringToDate(valor) : valor == null ? "" : valor);
            }
            ((TextView) item.findViewById(modelo.getStatusEnvioViewID())).setText(registro.mStatus.toString());
            ((CheckBox) item.findViewById(R.id.LixeiraItem_cbMarcado)).setChecked(mMarcados.contains(registro.getChave()));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the key was not marked, and only then is it added,
                    // so each click toggles the mark.
                    if (!mMarcados.remove(registro.getChave())) {
                        mMarcados.add(registro.getChave());
                    }
                    notifyDataSetChanged();
                    // The listener is told after the mark changes, so it can read the new count
                    // from getQuantMarcados.
                    if (mListener != null) {
                        mListener.onSelectRegistro();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mRegistros.size();
        }
    }
}
