package genericFutura.bluetooth;

/**
 * The receipt of a SAT CF-e cancellation from the cancellation's XML (CFeCanc), on wide paper: the
 * cancelled document's key and the cancellation's own key.
 */
public class BluetoothPrinterLayoutSATCancelamento extends BluetoothPrinterLayoutSAT {

    public BluetoothPrinterLayoutSATCancelamento(BluetoothPrinter printer, String xml) {
        this(printer, xml, LARGO);
    }

    protected BluetoothPrinterLayoutSATCancelamento(BluetoothPrinter printer, String xml, int colunas) {
        super(printer, xml, colunas);
    }

    @Override
    protected void imprimir() {
        cabecalho("CUPOM FISCAL ELETRONICO - SAT CANCELAMENTO");
        centro("DADOS DO CUPOM FISCAL ELETRONICO CANCELADO", 1);
        String documento = consumidor();
        texto("CPF/CNPJ do Consumidor: " + (documento.isEmpty() ? "nao informado" : documento));
        linha("TOTAL R$", moeda(v("total/vCFe")));
        rodape(atributo("infCFe", "chCanc"), v("ide/dEmi"), v("ide/hEmi"), v("total/vCFe"), v("ide/assinaturaQRCODE"));
        traco();
        centro("DADOS DO CUPOM FISCAL ELETRONICO DE CANCELAMENTO", 1);
        rodape(atributo("infCFe", "Id"), v("ide/dEmi"), v("ide/hEmi"), v("total/vCFe"), v("ide/assinaturaQRCODE"));
    }
}
