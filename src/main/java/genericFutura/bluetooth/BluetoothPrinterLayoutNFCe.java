/*
 * Prints the NFC-e consumer receipt from the parsed NF-e XML in order: issuer header, items,
 * totals and payments, then environment, number, access key, consumer, authorisation protocol, QR
 * code and tax total. It is wide by default; the protected constructor lets the narrow layout pass
 * its own width.
 */
package genericFutura.bluetooth;

import org.w3c.dom.Element;

/**
 * The DANFE NFC-e (consumer invoice receipt) from the NF-e XML (nfeProc or NFe), on wide paper.
 */
public class BluetoothPrinterLayoutNFCe extends BluetoothPrinterLayoutFiscal {

    public BluetoothPrinterLayoutNFCe(BluetoothPrinter printer, String xml) {
        this(printer, xml, LARGO);
    }

    protected BluetoothPrinterLayoutNFCe(BluetoothPrinter printer, String xml, int colunas) {
        super(printer, xml, colunas);
    }

    @Override
    protected void imprimir() {
        // Requires at least one emit element; its children feed the header and the address.
        Element emit = elementos("emit").get(0);
        centro(v(emit, "xNome"), 2);
        centro("CNPJ: " + v(emit, "CNPJ") + "  IE: " + v(emit, "IE"), 1);
        endereco(emit);
        centro("DANFE NFC-e - Documento Auxiliar da Nota Fiscal de Consumidor Eletronica", 1);
        traco();
        itens();
        traco();
        linha("Qtd. total de itens", String.valueOf(elementos("det").size()));
        linha("Valor total R$", moeda(v("ICMSTot/vProd")));
        // The discount line appears only for a value above zero.
        if (!v("ICMSTot/vDesc").isEmpty() && Float.parseFloat(v("ICMSTot/vDesc")) > 0)
            linha("Desconto R$", moeda(v("ICMSTot/vDesc")));
        linha("Valor a pagar R$", moeda(v("ICMSTot/vNF")));
        linha("FORMA PAGAMENTO", "VALOR PAGO R$");
        for (Element pag : elementos("detPag"))
            linha(formaPagamento(v(pag, "tPag")), moeda(v(pag, "vPag")));
        if (!v("vTroco").isEmpty())
            linha("Troco R$", moeda(v("vTroco")));
        traco();
        // A tpAmb of 2 prints the large test-environment banner.
        if ("2".equals(v("ide/tpAmb")))
            centro("EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL", 2);
        centro("NFC-e n " + v("ide/nNF") + " Serie " + v("ide/serie") + " " + dataHoraNfe(v("ide/dhEmi")), 1);
        centro("Consulte pela Chave de Acesso em", 1);
        centro(v("infNFeSupl/urlChave"), 1);
        // The key comes from the infNFe Id attribute, and chaveFormatada keeps only its digits.
        centro(chaveFormatada(atributo("infNFe", "Id")), 1);
        // CPF wins over CNPJ; with neither, the consumer prints as not identified.
        String documento = v("dest/CPF").isEmpty() ? v("dest/CNPJ") : v("dest/CPF");
        centro(documento.isEmpty() ? "CONSUMIDOR NAO IDENTIFICADO" : "CONSUMIDOR " + documento + " " + v("dest/xNome"), 1);
        // Printed only when the XML carries an nProt under infProt.
        if (!v("infProt/nProt").isEmpty())
            centro("Protocolo de autorizacao: " + v("infProt/nProt") + " " + dataHoraNfe(v("infProt/dhRecbto")), 1);
        if (!v("infNFeSupl/qrCode").isEmpty())
            qrCode(v("infNFeSupl/qrCode"));
        if (!v("ICMSTot/vTotTrib").isEmpty())
            centro("Tributos totais incidentes (Lei Federal 12.741/2012): R$ " + moeda(v("ICMSTot/vTotTrib")), 1);
    }
}
