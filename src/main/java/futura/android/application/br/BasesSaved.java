/*
 * Keeps the names of the saved local databases in one shared preferences string, one name per
 * line. The list loads once, when the class is first used, and each delete rewrites the whole
 * string from the in-memory list.
 */
package futura.android.application.br;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The local databases ("bases") saved on the device, by name (the database file's suffix), kept in the app's shared
 * preferences.
 */
public class BasesSaved {

    private static final String KEY_BASES = "bases_saved";
    /**
     * Filled when the class initializes, through MobileApp.getInstance(); if the application has
     * not registered itself yet, prefs() throws a NullPointerException.
     */
    public static List<BasesSaved> mBasesSaveds = carregar();

    private String mName;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getBaseDescription() {
        return mName;
    }

    private static SharedPreferences prefs() {
        return ((BaseApplication) MobileApp.getInstance()).getSharedPreferences();
    }

    private static List<BasesSaved> carregar() {
        List<BasesSaved> bases = new ArrayList<>();
        String salvas = prefs().getString(KEY_BASES, "");
        // With no saved value, "" gives one empty piece, which is skipped; "a\nb\n" gives a and b,
        // and the empty piece after the trailing newline is skipped.
        for (String nome : salvas.split("\n")) {
            if (!nome.isEmpty()) {
                BasesSaved base = new BasesSaved();
                base.setName(nome);
                bases.add(base);
            }
        }
        return bases;
    }

    private static void salvar() {
        StringBuilder salvas = new StringBuilder();
        for (BasesSaved base : mBasesSaveds) {
            salvas.append(base.getName()).append('\n');
        }
        prefs().edit().putString(KEY_BASES, salvas.toString()).apply();
    }

    /**
     * Removes only the first match, and saves even when nothing matched.
     */
    public static void delete(String description) {
        for (int i = 0; i < mBasesSaveds.size(); i++) {
            if (mBasesSaveds.get(i).getBaseDescription().equals(description)) {
                mBasesSaveds.remove(i);
                break;
            }
        }
        salvar();
    }
}
