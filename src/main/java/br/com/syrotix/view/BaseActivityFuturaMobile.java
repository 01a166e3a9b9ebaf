/*
 * Base screen that applies the theme from the settings, keeps a copy of the intent that started
 * it, and resolves entries of ControleActivityFuturaMobile.ITEMS to open their screens. Items are
 * looked up either by menu id or by activity class.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;


import br.com.syrotix.consulta.online.view.ConsultaOnLineView;
import br.com.syrotix.controle.ControleActivityFuturaMobile;
import futura.android.application.br.MobileApp;
import genericFutura.controleacesso.ModuloAcesso;
import genericFutura.view.BaseActivity;

/**
 * Base of the app's screens: the theme chosen in the settings, the intent that started the screen, and the opening
 * of the screens that the menu items name.
 */
public abstract class BaseActivityFuturaMobile extends BaseActivity {

    /**
     * Key under which AbrirConsultaOnline puts the ConsultaOnlineTipo.
     */
    public static final String EXTRA_CONSULTA_ONLINE_TIPO = "consulta_cliente";
    private Intent mStartingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views the base class creates already use
        // it.
        setTheme(MobileApp.getInstance().getThemes());
        super.onCreate(savedInstanceState);
        // This is a copy, so later changes to the extras of getIntent() do not reach it.
        mStartingIntent = new Intent(getIntent());
    }

    public Intent getStartingIntent() {
        return mStartingIntent;
    }

    public ControleActivityFuturaMobile.AppMenuItem getAppMenuItemById(int menuId) {
        // Linear search in which the first match wins; returns null when no item has the id.
        for (ControleActivityFuturaMobile.AppMenuItem item : ControleActivityFuturaMobile.ITEMS) {
            if (item.getMenuItemId() == menuId) {
                return item;
            }
        }
        return null;
    }

    public ModuloAcesso getModuloByClass(Class<? extends Activity> activityClass) {
        for (ControleActivityFuturaMobile.AppMenuItem item : ControleActivityFuturaMobile.ITEMS) {
            // Compares Class objects by identity, so only the exact class matches, not a subclass.
            if (item.getActivityClass() == activityClass) {
                return item.getModuloAcesso();
            }
        }
        return null;
    }

    public void onOpenMenuItemActivity(ControleActivityFuturaMobile.AppMenuItem item) {
        // A null item, such as the result of a failed lookup, opens nothing.
        if (item != null) {
            startActivity(new Intent(this, item.getActivityClass()));
        }
    }

    public void AbrirConsultaOnline(int menuId, ConsultaOnLineView.ConsultaOnlineTipo tipo) {
        ControleActivityFuturaMobile.AppMenuItem item = getAppMenuItemById(menuId);
        // Falls back to ConsultaOnLineView when no menu item has that id.
        Intent intent = new Intent(this, item != null ? item.getActivityClass() : ConsultaOnLineView.class);
        intent.putExtra(EXTRA_CONSULTA_ONLINE_TIPO, tipo);
        startActivity(intent);
    }
}
