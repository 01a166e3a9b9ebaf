package genericFutura.bluetooth;

/**
 * The SAT CF-e cancellation receipt on narrow paper.
 */
public class BluetoothPrinterLayoutSATCancelamentoEstreito extends BluetoothPrinterLayoutSATCancelamento {

    public BluetoothPrinterLayoutSATCancelamentoEstreito(BluetoothPrinter printer, String xml) {
        super(printer, xml, ESTREITO);
    }
}
