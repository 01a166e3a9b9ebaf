package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import futura.android.br.R;
import futura.android.dialog.SubMenuDialog;
import futura.android.dialog.SubMenuDialog.SubMenuTipo;

/**
 * Base of the searches of the device's own records (product lists, replenishment requests): the results, searched
 * again whenever the screen comes back; the "new" button, and a result's menu (view, edit) opening the record's screen.
 */
public abstract class CadastroConsultaView extends NavigationDrawerView implements AdapterView.OnItemClickListener,
        SubMenuDialog.OnSubMenuClick {

    /** The screen of one record. */
    protected abstract Class<? extends Activity> getCadastroView();

    /** Shows the records. */
    protected abstract void consultar();

    @Override
    public int getLayoutId() {
        return R.layout.activity_cadastro_consulta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.CadastroConsulta_fabNovo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubMenuClick(SubMenuTipo.NOVO, 0);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        consultar();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SubMenuDialog menu = new SubMenuDialog();
        menu.setOnSubMenuClick(this);
        menu.setVisualizar(true);
        menu.setEditar(true);
        menu.setCancelar(true);
        menu.show(this, id, null);
    }

    @Override
    public void SubMenuClick(SubMenuTipo tipo, long id) {
        if (tipo != SubMenuTipo.CANCELAR) {
            startActivity(new Intent(this, getCadastroView()).putExtra("operacao", tipo.ordinal()).putExtra("id", (int) id));
        }
    }
}
