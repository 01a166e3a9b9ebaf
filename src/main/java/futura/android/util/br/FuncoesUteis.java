package futura.android.util.br;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.br.R;

/**
 * Static helpers shared by the screens: screen set-up, messages, confirmation dialogs, keyboard,
 * small animations, device checks and a few string and number conversions.
 */
public final class FuncoesUteis {

    private static final String TAG = "FuncoesUteis";

    /** Shared-preferences key of the hidden developer/test mode. */
    public static final String PREF_VERSAO_DESENVOLVIMENTO = "versao_desenvolvimento";

    private static final String PLAY_STORE_INSTALLER = "com.android.vending";
    private static final String PLAY_STORE_INSTALLER_FEEDBACK = "com.google.android.feedback";

    private static final long DURACAO_ANIMACAO = 300L;
    private static final long DURACAO_LINHA_BARCODE = 1500L;

    private static final Locale LOCALE = new Locale("pt", "BR");

    private FuncoesUteis() {
    }

    // ---------------------------------------------------------------------------------------------
    // Screen set-up

    /** Applies the requested orientation and then sets the activity's content view. */
    public static void setViewScreen(Activity activity, int layoutId, int orientation) {
        setDisplayOrientacao(activity, orientation);
        activity.setContentView(layoutId);
    }

    /**
     * The orientation the app's screens should use, as an {@code ActivityInfo.SCREEN_ORIENTATION_*}
     * value. No orientation setting is read yet, so the system decides (UNSPECIFIED).
     */
    public static int getOrientation(Activity activity) {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** Requests the given {@code ActivityInfo.SCREEN_ORIENTATION_*} orientation, if it changes. */
    public static void setDisplayOrientacao(Activity activity, int orientation) {
        if (activity == null)
            return;
        if (activity.getRequestedOrientation() != orientation)
            activity.setRequestedOrientation(orientation);
    }

    /**
     * Makes the layout's androidx Toolbar with the given id the activity's action bar. Nothing happens when the
     * layout has no such toolbar or the activity is not an AppCompatActivity.
     */
    public static void setToolbar(Activity activity, int toolbarId) {
        if (activity == null)
            return;
        View view = activity.findViewById(toolbarId);
        if (!(view instanceof Toolbar))
            return;
        if (activity instanceof AppCompatActivity) {
            try {
                ((AppCompatActivity) activity).setSupportActionBar((Toolbar) view);
            } catch (IllegalStateException e) {
                // The theme already supplies an action bar; the toolbar stays a plain view.
                Log.w(TAG, "setToolbar: " + e.getMessage());
            }
        }
    }

    /**
     * Forces the three-dot overflow button in the action bar, even on devices with a hardware menu
     * key, by clearing ViewConfiguration's cached "has permanent menu key" flag.
     */
    public static void exibirActionOverflowMenu(Activity activity) {
        if (activity == null)
            return;
        try {
            ViewConfiguration config = ViewConfiguration.get(activity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            menuKeyField.setAccessible(true);
            menuKeyField.setBoolean(config, false);
        } catch (Exception e) {
            // Not available on this platform version: the default behaviour is kept.
        }
    }

    /** Opening transition for an activity that has just been started. */
    public static void setAnimacaoAbrirActivity(Activity activity) {
        if (activity != null)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Closing transition for an activity that is finishing. */
    public static void setAnimacaoFecharActivity(Activity activity) {
        if (activity != null)
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    // ---------------------------------------------------------------------------------------------
    // Environment and settings

    /** True when the installer recorded for this app is the Google Play Store. */
    public static boolean isInstalledFromPlayStore(Context context) {
        if (context == null)
            return false;
        try {
            PackageManager pm = context.getPackageManager();
            String installer;
            if (Build.VERSION.SDK_INT >= 30) {
                InstallSourceInfo info = pm.getInstallSourceInfo(context.getPackageName());
                installer = info.getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(context.getPackageName());
            }
            return PLAY_STORE_INSTALLER.equals(installer) || PLAY_STORE_INSTALLER_FEEDBACK.equals(installer);
        } catch (Exception e) {
            return false;
        }
    }

    /** The app's shared preferences (named by {@link MobileApp#getSharedPreferencesName()}), or null without an application. */
    public static SharedPreferences getSharedPreferences() {
        MobileApp app = MobileApp.getInstance();
        if (app == null)
            return null;
        return app.getSharedPreferences(app.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /** A boolean from the app's shared preferences; false when absent. */
    public static boolean getBooleanSharedpreferences(String key) {
        return getBooleanSharedpreferences(key, false);
    }

    public static boolean getBooleanSharedpreferences(String key, boolean defaultValue) {
        SharedPreferences prefs = getSharedPreferences();
        return prefs == null ? defaultValue : prefs.getBoolean(key, defaultValue);
    }

    /** Stores a boolean in the app's shared preferences. */
    public static void setBooleanSharedpreferences(String key, boolean value) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null)
            prefs.edit().putBoolean(key, value).apply();
    }

    /** True when the hidden developer/test mode has been switched on (kept in shared preferences). */
    public static boolean isVersaoDesenvolvimento() {
        return getBooleanSharedpreferences(PREF_VERSAO_DESENVOLVIMENTO, false);
    }

    public static void setVersaoDesenvolvimento(boolean value) {
        setBooleanSharedpreferences(PREF_VERSAO_DESENVOLVIMENTO, value);
    }

    public static boolean isDispositivoTablet(Context context) {
        if (context == null)
            return false;
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isPortraitMode(Context context) {
        if (context == null)
            return true;
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when there is an active, connected network. It needs ACCESS_NETWORK_STATE; without that
     * permission the check cannot be made and the device is assumed to be connected.
     */
    public static boolean isConnectedToNetWork(Context context) {
        if (context == null)
            return false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            Log.w(TAG, "isConnectedToNetWork: " + e.getMessage());
            return true;
        }
    }

    public static int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static Locale getLocale() {
        return LOCALE;
    }

    public static DecimalFormatSymbols getDecimalFormatSymbols() {
        return DecimalFormatSymbols.getInstance(getLocale());
    }

    // ---------------------------------------------------------------------------------------------
    // App data

    /**
     * Wipes the app's local data: the open database is closed, then every database, the shared
     * preferences, the files and the cache are deleted.
     */
    public static void limparDadosApp() throws Exception {
        MobileApp app = MobileApp.getInstance();
        if (app == null)
            throw new IllegalStateException("MobileApp not started");

        BaseDados bd = BaseDados.getInstance();
        if (bd != null)
            bd.close();

        for (String name : app.databaseList()) {
            if (!name.endsWith("-journal") && !name.endsWith("-wal") && !name.endsWith("-shm"))
                app.deleteDatabase(name);
        }

        File dataDir = app.getFilesDir().getParentFile();
        File prefsDir = dataDir == null ? null : new File(dataDir, "shared_prefs");
        if (prefsDir != null && prefsDir.isDirectory()) {
            File[] files = prefsDir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith(".xml"))
                        app.getSharedPreferences(name.substring(0, name.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
                }
            }
        }

        apagarConteudo(app.getFilesDir());
        apagarConteudo(app.getCacheDir());
    }

    private static void apagarConteudo(File dir) {
        if (dir == null || !dir.isDirectory())
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                apagarConteudo(f);
            if (!f.delete())
                Log.w(TAG, "Could not delete " + f.getAbsolutePath());
        }
    }

    /** Restarts the app at its launcher activity in a new task and closes the current one. */
    public static void reiniciarApp(Activity activity) {
        if (activity == null)
            return;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component == null && MobileApp.getInstance() != null && MobileApp.getInstance().getMainActivityClass() != null)
            component = new ComponentName(activity, MobileApp.getInstance().getMainActivityClass());
        if (component != null)
            activity.startActivity(Intent.makeRestartActivityTask(component));
        activity.finishAffinity();
    }

    // ---------------------------------------------------------------------------------------------
    // Messages

    /** The text of a string resource, or "#id" when there is no application or no such resource. */
    public static String getString(int resId) {
        MobileApp app = MobileApp.getInstance();
        if (app != null) {
            try {
                return app.getString(resId);
            } catch (Exception e) {
                // placeholder below
            }
        }
        return "#" + resId;
    }

    /**
     * A message for the user from an exception: its message, else its cause's message, else the
     * exception's class name.
     */
    public static String getExceptionMessage(Throwable e) {
        if (e == null)
            return getString(R.string.util_erro_desconhecido);
        Throwable t = e;
        while (t != null) {
            String msg = t.getMessage();
            if (msg != null && !msg.trim().isEmpty())
                return msg;
            t = t.getCause() == t ? null : t.getCause();
        }
        return e.getClass().getSimpleName();
    }

    /** "&lt;text of resId&gt;: &lt;exception message&gt;". */
    public static String formatErro(int resId, Throwable e) {
        return formatDoisPontos(resId, getExceptionMessage(e));
    }

    /** "&lt;text of resId&gt;: &lt;text&gt;"; just the resource text when text is null or empty. */
    public static String formatDoisPontos(int resId, String text) {
        String label = getString(resId);
        if (text == null || text.isEmpty())
            return label;
        return label + ": " + text;
    }

    /** As {@link #formatDoisPontos(int, String)} with {@code String.valueOf(value)} (null stays empty). */
    public static String formatDoisPontos(int resId, Object value) {
        return formatDoisPontos(resId, value == null ? null : String.valueOf(value));
    }

    /** Shows the resource text as the field's error. */
    public static void setTextViewError(TextView view, int resId) {
        if (view != null)
            view.setError(view.getContext().getString(resId));
    }

    // ---------------------------------------------------------------------------------------------
    // Confirmation dialogs

    /**
     * A yes/no question. "Sim" runs {@code sim}; "Não" runs {@code nao}, which may be null to just
     * close. The dialog can only be left through one of the two buttons.
     */
    public static void Confirmacao(String titulo, String mensagem, Context context,
                                   DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        if (context == null)
            return;
        runOnUiThread(() -> {
            if (context instanceof Activity && ((Activity) context).isFinishing())
                return;
            new AlertDialog.Builder(context)
                    .setTitle(titulo)
                    .setMessage(mensagem)
                    .setCancelable(false)
                    .setPositiveButton(R.string.util_sim, sim)
                    .setNegativeButton(R.string.util_nao, nao)
                    .show();
        });
    }

    public static void Confirmacao(int tituloRes, int mensagemRes, Context context,
                                   DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        if (context == null)
            return;
        Confirmacao(context.getString(tituloRes), context.getString(mensagemRes), context, sim, nao);
    }

    public static void Confirmacao(int tituloRes, String mensagem, Context context,
                                   DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        if (context == null)
            return;
        Confirmacao(context.getString(tituloRes), mensagem, context, sim, nao);
    }

    public static void Confirmacao(String titulo, int mensagemRes, Context context,
                                   DialogInterface.OnClickListener sim, DialogInterface.OnClickListener nao) {
        if (context == null)
            return;
        Confirmacao(titulo, context.getString(mensagemRes), context, sim, nao);
    }

    static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper())
            r.run();
        else
            new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------------------------------------
    // Views

    /** Enables or disables a view and, for a ViewGroup, every view inside it. */
    public static void SetEnableAllItens(View view, boolean enabled) {
        if (view == null)
            return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                SetEnableAllItens(group.getChildAt(i), enabled);
        }
    }

    /**
     * Makes a whole settings row clickable: a click on the row toggles the first switch or check box
     * inside it (when that is enabled).
     */
    public static void setOnClickSwitch(ViewGroup row) {
        if (row == null)
            return;
        final CompoundButton button = findCompoundButton(row);
        if (button == null)
            return;
        row.setClickable(true);
        row.setOnClickListener(v -> {
            if (button.isEnabled())
                button.toggle();
        });
    }

    private static CompoundButton findCompoundButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CompoundButton)
                return (CompoundButton) child;
            if (child instanceof ViewGroup) {
                CompoundButton found = findCompoundButton((ViewGroup) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Focuses the field and shows the soft keyboard for it. */
    public static void exibirTeclado(Context context, EditText editText) {
        if (context == null || editText == null)
            return;
        editText.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }

    /** Hides the soft keyboard shown for the field. */
    public static void fecharTeclado(Context context, EditText editText) {
        if (context == null)
            return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null)
            return;
        View target = editText;
        if (target == null && context instanceof Activity)
            target = ((Activity) context).getCurrentFocus();
        if (target != null)
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** Animates the view's scale (both axes) to the given value; 0 hides it, 1 shows it at full size. */
    public static void setAnimacaoScale(View view, float scale) {
        if (view == null)
            return;
        view.animate().scaleX(scale).scaleY(scale).setDuration(DURACAO_ANIMACAO).start();
    }

    /** The scanning line of a barcode screen: it moves down and up across its parent, endlessly. */
    public static void setBarcodeLineAnimation(View line) {
        if (line == null)
            return;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.95f);
        animation.setDuration(DURACAO_LINHA_BARCODE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        line.setVisibility(View.VISIBLE);
        line.startAnimation(animation);
    }

    /** {@code entra} slides in from the right while {@code sai} slides out to the left and is then hidden. */
    public static void slideViewFromRightToLeft(View entra, View sai) {
        slide(entra, sai, 1);
    }

    /** {@code entra} slides in from the left while {@code sai} slides out to the right and is then hidden. */
    public static void slideViewFromLeftToRight(View entra, View sai) {
        slide(entra, sai, -1);
    }

    private static void slide(final View entra, final View sai, int direcao) {
        int largura = 0;
        if (sai != null)
            largura = sai.getWidth();
        if (largura == 0 && entra != null && entra.getParent() instanceof View)
            largura = ((View) entra.getParent()).getWidth();

        if (entra != null) {
            entra.animate().cancel();
            entra.setVisibility(View.VISIBLE);
            entra.setTranslationX(direcao * largura);
            entra.animate().translationX(0f).setDuration(DURACAO_ANIMACAO).start();
        }
        if (sai != null && sai != entra) {
            sai.animate().cancel();
            if (largura == 0) {
                sai.setVisibility(View.GONE);
            } else {
                sai.animate().translationX(-direcao * largura).setDuration(DURACAO_ANIMACAO)
                        .withEndAction(() -> {
                            sai.setVisibility(View.GONE);
                            sai.setTranslationX(0f);
                        }).start();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Images

    /** The image file re-encoded in the given format and quality, as Base64 without line breaks. */
    public static String getBitmapBase64(String path, Bitmap.CompressFormat format, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null)
            throw new IllegalArgumentException(String.format(getLocale(), getString(R.string.util_imagem_invalida), path));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * The image file decoded to fit within largura x altura (aspect ratio kept), sub-sampled while
     * decoding so large photos do not use much memory. A size of 0 leaves that side unbounded. Returns
     * null when the file cannot be decoded.
     */
    public static Bitmap getImagemRedimensionada(String path, int largura, int altura) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return null;

        int maxW = largura > 0 ? largura : bounds.outWidth;
        int maxH = altura > 0 ? altura : bounds.outHeight;

        int sample = 1;
        while ((bounds.outWidth / (sample * 2)) >= maxW && (bounds.outHeight / (sample * 2)) >= maxH)
            sample *= 2;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
            return null;

        float escala = Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight());
        if (escala >= 1f)
            return bitmap;
        int w = Math.max(1, Math.round(bitmap.getWidth() * escala));
        int h = Math.max(1, Math.round(bitmap.getHeight() * escala));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    // ---------------------------------------------------------------------------------------------
    // Strings and numbers

    public static boolean integerIn(int value, int... values) {
        if (values == null)
            return false;
        for (int v : values)
            if (v == value)
                return true;
        return false;
    }

    public static boolean stringIn(String value, String... values) {
        if (values == null)
            return false;
        for (String v : values)
            if (v == null ? value == null : v.equals(value))
                return true;
        return false;
    }

    /** The string, or "" when it is null. */
    public static String coalesce(String value) {
        return value == null ? "" : value;
    }

    /** The string, or the default when it is null. */
    public static String coalesce(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** The number in the text ("12.5" or "12,5"), or the default when it is empty or not a number. */
    public static Float strToFloatDef(String value, float defaultValue) {
        if (value == null)
            return defaultValue;
        String s = value.trim();
        if (s.isEmpty())
            return defaultValue;
        if (s.indexOf(',') >= 0 && s.indexOf('.') < 0)
            s = s.replace(',', '.');
        try {
            return Float.valueOf(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** Only the digits of the text ("" for null). */
    public static String SomenteNumeros(String value) {
        if (value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9')
                sb.append(c);
        }
        return sb.toString();
    }

    /** Each word with an upper-case first letter and the rest in lower case ("CAIXA DE LEITE" gives "Caixa De Leite"). */
    public static String toTitleCase(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        boolean inicio = true;
        String lower = value.toLowerCase(getLocale());
        for (int i = 0; i < lower.length(); i++) {
            char c = lower.charAt(i);
            if (Character.isWhitespace(c)) {
                inicio = true;
                sb.append(c);
            } else if (inicio) {
                sb.append(Character.toTitleCase(c));
                inicio = false;
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
