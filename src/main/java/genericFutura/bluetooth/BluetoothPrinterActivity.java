package genericFutura.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import futura.android.br.R;

/**
 * Lists the paired Bluetooth devices; the one tapped is handed to the listener by name (null when the
 * screen is left without a choice).
 */
public class BluetoothPrinterActivity extends AppCompatActivity {

    public interface Listener {
        void onSelectNome(String Nome);
    }

    private static Listener sListener;

    public static void execute(Activity activity, Listener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, BluetoothPrinterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_printer);
        setTitle(R.string.BluetoothSelecionarImpressora);

        final ArrayList<String> nomes = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled())
            for (BluetoothDevice d : adapter.getBondedDevices())
                nomes.add(d.getName());

        ListView lista = findViewById(R.id.BluetoothPrinter_lvDispositivos);
        TextView vazio = findViewById(R.id.BluetoothPrinter_tvVazio);
        vazio.setText(adapter == null || !adapter.isEnabled() ? R.string.BluetoothDesligado : R.string.BluetoothNenhumPareado);
        lista.setEmptyView(vazio);
        lista.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
        lista.setOnItemClickListener((parent, view, position, id) -> escolher(nomes.get(position)));
    }

    @Override
    public void onBackPressed() {
        escolher(null);
    }

    private void escolher(String nome) {
        Listener listener = sListener;
        sListener = null;
        if (listener != null)
            listener.onSelectNome(nome);
        finish();
    }
}
