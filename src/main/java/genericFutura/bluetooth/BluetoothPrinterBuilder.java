package genericFutura.bluetooth;

import android.app.Activity;
import android.text.TextUtils;

import futura.android.application.br.ExceptionRes;
import futura.android.br.R;

/**
 * Builds the connection to the paired Bluetooth printer the settings name.
 */
public class BluetoothPrinterBuilder {

    /** Printer models; the ordinal is stored in the settings. mClass is the driver of the model. */
    public enum BluetoothPrinterType {
        GENERICA_ESCPOS(BluetoothPrinter.class);

        public final Class<? extends BluetoothPrinter> mClass;

        BluetoothPrinterType(Class<? extends BluetoothPrinter> classe) {
            mClass = classe;
        }
    }

    private Activity mActivity;
    private String mDeviceName;
    private BluetoothPrinterType mTipo;
    private BluetoothPrinter.BluetoothPrinterListener mListener;

    public static BluetoothPrinterBuilder getInstance() {
        return new BluetoothPrinterBuilder();
    }

    public BluetoothPrinterBuilder setActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public BluetoothPrinterBuilder setDeviceName(String deviceName) {
        mDeviceName = deviceName;
        return this;
    }

    public BluetoothPrinterBuilder setPrinterDeviceType(BluetoothPrinterType tipo) {
        mTipo = tipo;
        return this;
    }

    public BluetoothPrinterBuilder setPrinterDeviceListener(BluetoothPrinter.BluetoothPrinterListener listener) {
        mListener = listener;
        return this;
    }

    /** The printer of the chosen model (the generic one when none is set); it connects when a layout prints. */
    public BluetoothPrinter build() throws Exception {
        if (TextUtils.isEmpty(mDeviceName))
            throw new ExceptionRes(R.string.BluetoothImpressoraNaoDefinida);
        BluetoothPrinter printer = (mTipo == null ? BluetoothPrinterType.GENERICA_ESCPOS : mTipo).mClass.newInstance();
        printer.setActivity(mActivity);
        printer.setDeviceName(mDeviceName);
        printer.setListener(mListener);
        return printer;
    }
}
