/*
 * Runtime-retained field annotation mapping a record field to its column: name, key flags, size
 * and value type, read through reflection.
 */
package futura.android.basedados.br.orm;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The column a field of a record is stored in. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ORMField {

    enum BaseDadosFieldTipo {
        INTEGER,
        STRING,
        ENUM
    }

    String FieldName();

    boolean PrimaryKey() default false;

    boolean ForeignKey() default false;

    int Tamanho() default 0;

    BaseDadosFieldTipo Tipo();
}
