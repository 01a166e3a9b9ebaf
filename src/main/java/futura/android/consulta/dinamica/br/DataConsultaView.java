package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.GregorianCalendar;

/** Date picker: opens on the given day (month from 0) and returns the picked date. */
public class DataConsultaView {

    public interface onResultDate {
        void OnSetDate(java.util.Date data);
    }

    public void Show(Activity activity, int ano, int mes, int dia, final onResultDate result) {
        new DatePickerDialog(activity, (view, a, m, d) -> result.OnSetDate(new GregorianCalendar(a, m, d).getTime()),
                ano, mes, dia).show();
    }
}
