package genericFutura.bluetooth;

/**
 * The SAT CF-e receipt on narrow paper.
 */
public class BluetoothPrinterLayoutSATEstreito extends BluetoothPrinterLayoutSAT {

    public BluetoothPrinterLayoutSATEstreito(BluetoothPrinter printer, String xml) {
        super(printer, xml, ESTREITO);
    }
}
