package genericFutura.utils;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;

import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.util.br.FuncoesUteis;

/**
 * Helpers of the sales screens: value and quantity formatting, the customer credit check, the
 * device contact a customer can be saved as, and a few device checks.
 */
public final class GenericUtils {

    private static final String TAG = "GenericUtils";

    /** Values: two decimal places, pt-BR ("1.234,50"). */
    public static final String MASCARA_VALOR = "#,##0.00";
    /** Quantities: up to three decimal places, pt-BR ("12", "1,5", "1.234,125"). */
    public static final String MASCARA_QUANTIDADE = "#,##0.###";

    /**
     * The local query telling whether a customer is "negativado" (has a credit restriction): the
     * {@code negativado} column of {@code cadastro}, 'S' or 1 meaning yes.
     */
    static final String SQL_CLIENTE_NEGATIVADO = "select negativado from cadastro where _id = ?";

    private GenericUtils() {
    }

    // ---------------------------------------------------------------------------------------------
    // Formatting

    public static String formatarValor(float value) {
        return new DecimalFormat(MASCARA_VALOR, FuncoesUteis.getDecimalFormatSymbols()).format(value);
    }

    /** Null counts as 0. */
    public static String formatarValor(Float value) {
        return formatarValor(value == null ? 0f : value.floatValue());
    }

    public static String formatarQuantidade(float value) {
        return new DecimalFormat(MASCARA_QUANTIDADE, FuncoesUteis.getDecimalFormatSymbols()).format(value);
    }

    /** Null counts as 0. */
    public static String formatarQuantidade(Float value) {
        return formatarQuantidade(value == null ? 0f : value.floatValue());
    }

    // ---------------------------------------------------------------------------------------------
    // Customers

    /**
     * True when the customer is flagged in the local database as having a credit restriction. A
     * missing id, a missing row, no database or a failed query all count as not flagged.
     */
    public static boolean clienteNegativado(Integer clienteId) {
        if (clienteId == null || clienteId <= 0)
            return false;
        BaseDados bd = BaseDados.getInstance();
        if (bd == null)
            return false;
        Cursor c = null;
        try {
            c = bd.getReadableDatabase().rawQuery(SQL_CLIENTE_NEGATIVADO, new String[]{String.valueOf(clienteId)});
            if (c == null || !c.moveToFirst() || c.isNull(0))
                return false;
            String v = c.getString(0).trim();
            return v.equalsIgnoreCase("S") || v.equals("1") || v.equalsIgnoreCase("true");
        } catch (Exception e) {
            Log.w(TAG, "clienteNegativado: " + e.getMessage());
            return false;
        } finally {
            if (c != null)
                c.close();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Device

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        if (packageName == null || packageManager == null)
            return false;
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the activity in its current orientation, so turning the device does not recreate it. */
    public static void lockOrientationChange(Activity activity) {
        if (activity != null)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    /** Lets the activity follow the device orientation again. */
    public static void unlockOrientationChange(Activity activity) {
        if (activity != null)
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    // ---------------------------------------------------------------------------------------------
    // Device contacts

    /** The data a customer is saved with as a device contact. Empty fields are left out. */
    public static class Contacts {
        private Integer mClientId;
        private String mDisplayName;
        private String mEmail;
        private String mCompany;
        private String mWorkNumber;
        private String mMobileNumber;

        public Contacts() {
        }

        public Integer getClientId() { return mClientId; }
        public void setClientId(Integer clientId) { mClientId = clientId; }

        public String getDisplayName() { return mDisplayName; }
        public void setDisplayName(String displayName) { mDisplayName = displayName; }

        public String getEmail() { return mEmail; }
        public void setEmail(String email) { mEmail = email; }

        public String getCompany() { return mCompany; }
        public void setCompany(String company) { mCompany = company; }

        public String getWorkNumber() { return mWorkNumber; }
        public void setWorkNumber(String workNumber) { mWorkNumber = workNumber; }

        public String getMobileNumber() { return mMobileNumber; }
        public void setMobileNumber(String mobileNumber) { mMobileNumber = mobileNumber; }
    }

    /**
     * Inserts the contact in the device's contacts (a local raw contact, with no account) and returns
     * its raw-contact id. The customer id is kept in the raw contact's SYNC1 column. Needs
     * WRITE_CONTACTS.
     */
    public static int addContact(Contacts contact) throws Exception {
        Context context = MobileApp.getInstance();
        if (context == null)
            throw new IllegalStateException("MobileApp not started");

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .withValue(ContactsContract.RawContacts.SYNC1,
                        contact.getClientId() == null ? null : String.valueOf(contact.getClientId()))
                .build());

        if (!vazio(contact.getDisplayName()))
            ops.add(dado(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName())
                    .build());

        if (!vazio(contact.getMobileNumber()))
            ops.add(dado(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getMobileNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

        if (!vazio(contact.getWorkNumber()))
            ops.add(dado(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getWorkNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                    .build());

        if (!vazio(contact.getEmail()))
            ops.add(dado(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());

        if (!vazio(contact.getCompany()))
            ops.add(dado(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompany())
                    .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                    .build());

        ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        if (results == null || results.length == 0 || results[0].uri == null)
            throw new IllegalStateException("Contact not inserted");
        return (int) ContentUris.parseId(results[0].uri);
    }

    private static ContentProviderOperation.Builder dado(String mimeType) {
        return ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }

    private static boolean vazio(String s) {
        return s == null || s.trim().isEmpty();
    }
}
