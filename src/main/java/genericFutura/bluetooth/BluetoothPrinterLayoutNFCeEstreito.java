package genericFutura.bluetooth;

/**
 * The DANFE NFC-e on narrow paper.
 */
public class BluetoothPrinterLayoutNFCeEstreito extends BluetoothPrinterLayoutNFCe {

    public BluetoothPrinterLayoutNFCeEstreito(BluetoothPrinter printer, String xml) {
        super(printer, xml, ESTREITO);
    }
}
