package br.com.syrotix.view;

import androidx.fragment.app.Fragment;

import br.com.syrotix.fragment.configuracoes.ConfiguracaoImpressBluetoothFrag;

/** Settings: the Bluetooth printer. */
public class ConfiguracaoImpressoraView extends ConfiguracaoBaseView implements ConfiguracaoImpressBluetoothFrag.Listener {

    @Override
    protected Fragment criarFragment() {
        return new ConfiguracaoImpressBluetoothFrag();
    }

    /** Permissions the fragment asks with this activity (SysPermissaoControle) are answered here: handed to it. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        getFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
