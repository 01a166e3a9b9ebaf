package futura.android.consulta.dinamica.br;

import android.app.Activity;
import android.app.TimePickerDialog;

/** Time picker (24 hours): opens on the given time and returns the picked hour and minute. */
public class HoraConsultaView {

    public interface OnResultHora {
        void onSetHora(int hora, int minuto);
    }

    public void Show(Activity activity, int hora, int minuto, final OnResultHora result) {
        new TimePickerDialog(activity, (view, h, m) -> result.onSetHora(h, m), hora, minuto, true).show();
    }
}
