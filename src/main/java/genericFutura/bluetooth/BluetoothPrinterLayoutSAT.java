/*
 * Prints the SAT CF-e receipt from the parsed XML. cabecalho writes the issuer block and the
 * receipt number. imprimir then adds the consumer, items, totals, payments and notes. rodape
 * closes with the SAT number, date, access key, barcodes and the query QR code. The cancellation
 * layout reuses cabecalho, consumidor and rodape.
 */
package genericFutura.bluetooth;

import org.w3c.dom.Element;

/**
 * The receipt (extrato) of a SAT CF-e from its XML, on wide paper.
 */
public class BluetoothPrinterLayoutSAT extends BluetoothPrinterLayoutFiscal {

    public BluetoothPrinterLayoutSAT(BluetoothPrinter printer, String xml) {
        this(printer, xml, LARGO);
    }

    protected BluetoothPrinterLayoutSAT(BluetoothPrinter printer, String xml, int colunas) {
        super(printer, xml, colunas);
    }

    /** Issuer's name, address and registrations, as every SAT receipt starts. */
    protected void cabecalho(String titulo) {
        // Requires an emit element; the trade-name line is skipped when xFant is empty.
        Element emit = elementos("emit").get(0);
        if (!v(emit, "xFant").isEmpty())
            centro(v(emit, "xFant"), 2);
        centro(v(emit, "xNome"), 1);
        endereco(emit);
        centro("CNPJ: " + v(emit, "CNPJ") + " IE: " + v(emit, "IE") + (v(emit, "IM").isEmpty() ? "" : " IM: " + v(emit, "IM")), 1);
        traco();
        centro("Extrato No. " + v("ide/nCFe"), 2);
        centro(titulo, 2);
        traco();
    }

    protected String consumidor() {
        // CPF first, then CNPJ, and "" when the consumer has neither.
        return v("dest/CPF").isEmpty() ? v("dest/CNPJ") : v("dest/CPF");
    }

    /** SAT number, date, access key, the key as two barcodes and the QR code of the query. */
    protected void rodape(String chave, String data, String hora, String total, String assinatura) {
        centro("SAT No. " + v("ide/nserieSAT"), 1);
        centro(dataHoraSat(data, hora), 1);
        // The key's bare digits, kept apart from the spaced form printed on the next line.
        String digitos = chaveFormatada(chave).replace(" ", "");
        centro(chaveFormatada(chave), 1);
        // Only a full 44-digit key is drawn, as two barcodes of 22 digits each; any other length
        // appears only as text.
        if (digitos.length() == 44) {
            codigoBarras(digitos.substring(0, 22));
            codigoBarras(digitos.substring(22));
        }
        // The fields are joined by |: key digits, date and time run together, total, consumer
        // document and signature. The QR code is drawn even when the barcodes were skipped.
        qrCode(digitos + "|" + data + hora + "|" + total + "|" + consumidor() + "|" + assinatura);
    }

    @Override
    protected void imprimir() {
        cabecalho("CUPOM FISCAL ELETRONICO - SAT");
        String documento = consumidor();
        texto("CPF/CNPJ do Consumidor: " + (documento.isEmpty() ? "nao informado" : documento));
        traco();
        texto("# COD DESC QTD UN VL UN R$ VL ITEM R$");
        itens();
        traco();
        linha("Total bruto de itens", moeda(v("ICMSTot/vProd")));
        if (!v("ICMSTot/vDesc").isEmpty() && Float.parseFloat(v("ICMSTot/vDesc")) > 0)
            linha("Descontos", "-" + moeda(v("ICMSTot/vDesc")));
        linha("TOTAL R$", moeda(v("total/vCFe")));
        for (Element mp : elementos("MP"))
            linha(formaPagamento(v(mp, "cMP")), moeda(v(mp, "vMP")));
        if (!v("pgto/vTroco").isEmpty())
            linha("Troco R$", moeda(v("pgto/vTroco")));
        if (!v("infAdic/infCpl").isEmpty()) {
            traco();
            texto(v("infAdic/infCpl"));
        }
        traco();
        rodape(atributo("infCFe", "Id"), v("ide/dEmi"), v("ide/hEmi"), v("total/vCFe"), v("ide/assinaturaQRCODE"));
    }
}
