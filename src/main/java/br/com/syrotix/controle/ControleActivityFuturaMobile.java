package br.com.syrotix.controle;

import android.app.Activity;

import br.com.syrotix.controleacesso.FuturaMobileModulo;
import futura.android.controle.ControleActivity;
import genericFutura.controleacesso.ModuloAcesso;

/**
 * The app's screens: each menu item with the access module and the screen it opens, and the edit status of each
 * screen. A screen joins ITEMS when it is in the build.
 */
public class ControleActivityFuturaMobile extends ControleActivity {

    public enum Tipo {
        ACTIVITY,
        CONSULTA_ONLINE
    }

    public static class AppMenuItem {
        private final int mMenuItemId;
        private final ModuloAcesso mModuloAcesso;
        private final Class<? extends Activity> mActivityClass;
        private final Tipo mTipo;

        public AppMenuItem(int menuItemId, ModuloAcesso moduloAcesso, Class<? extends Activity> activityClass, Tipo tipo) {
            mMenuItemId = menuItemId;
            mModuloAcesso = moduloAcesso;
            mActivityClass = activityClass;
            mTipo = tipo;
        }

        public int getMenuItemId() {
            return mMenuItemId;
        }

        public ModuloAcesso getModuloAcesso() {
            return mModuloAcesso;
        }

        public Class<? extends Activity> getActivityClass() {
            return mActivityClass;
        }

        public Tipo getTipo() {
            return mTipo;
        }
    }

    public static class ActivityItemFuturaMobile extends ActivityItem {
        public ActivityItemFuturaMobile(Class<? extends Activity> activityClass) {
            super(activityClass);
        }
    }

    public static AppMenuItem[] ITEMS = {
    };

    private boolean mCatalogoPedidoGerado;

    @Override
    protected ActivityItem createItem(Class<? extends Activity> activityClass) {
        return new ActivityItemFuturaMobile(activityClass);
    }

    public boolean isCatalogoPedidoGerado() {
        return mCatalogoPedidoGerado;
    }

    public void setCatalogoPedidoGerado(boolean gerado) {
        mCatalogoPedidoGerado = gerado;
    }
}
