package genericFutura.bluetooth;

/**
 * Builds the connection to the paired Bluetooth printer the settings name.
 */
public class BluetoothPrinterBuilder {

    /** Printer models; the ordinal is stored in the settings. */
    public enum BluetoothPrinterType {
        GENERICA_ESCPOS
    }
}
