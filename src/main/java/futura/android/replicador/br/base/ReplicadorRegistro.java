package futura.android.replicador.br.base;

import android.content.ContentValues;

import futura.android.basedados.br.BaseDados;

/**
 * Records a local insert, update or delete of a replicated table in the `change` table, so that it is sent to the
 * server later.
 */
public class ReplicadorRegistro {

    public enum TipoOperacao {
        INSERT,
        UPDATE,
        DELETE
    }

    public static void registrar(String tabela, Object pk, TipoOperacao operacao) {
        ContentValues valores = new ContentValues();
        valores.put("type_operation", operacao.ordinal());
        valores.put("pk_value", String.valueOf(pk));
        valores.put("table_name", tabela);
        BaseDados.getInstance().insert("change", valores);
    }
}
