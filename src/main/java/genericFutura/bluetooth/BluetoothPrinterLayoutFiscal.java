/*
 * Turns a fiscal document's XML into receipt lines on a BluetoothPrinter. print checks and parses
 * the XML into mDoc, opens the connection, lets the subclass's imprimir write the body, feeds four
 * lines, calls printContent and closes the connection. The readers v, atributo and elementos
 * search mDoc, so they work only after print has parsed it. The writers lay text out at the width
 * mColunas.
 */
package genericFutura.bluetooth;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

/**
 * Base of the receipts printed from a fiscal document's XML (NFC-e, SAT CF-e and its cancellation),
 * on wide (48 columns) or narrow (32 columns) paper.
 */
public abstract class BluetoothPrinterLayoutFiscal {

    /**
     * Column widths used by the subclasses; any width under LARGO selects the mini barcode and QR
     * code commands.
     */
    static final int LARGO = 48;
    static final int ESTREITO = 32;

    protected final BluetoothPrinter mPrinter;
    private final String mXml;
    protected final int mColunas;
    /**
     * Null until print parses the XML; every reader below depends on it.
     */
    protected Document mDoc;

    protected BluetoothPrinterLayoutFiscal(BluetoothPrinter printer, String xml, int colunas) {
        mPrinter = printer;
        mXml = xml;
        mColunas = colunas;
    }

    /** Writes the receipt into the printer's buffer. */
    protected abstract void imprimir() throws Exception;

    public void print() throws Exception {
        // Blank XML is refused before parsing or connecting, so nothing reaches the printer.
        if (mXml == null || mXml.trim().isEmpty())
            throw new Exception("Documento fiscal sem XML para imprimir.");
        // The default factory is not namespace aware, so tags match by the names written in the
        // XML. Parsing comes before openConnection, so malformed XML fails without opening a
        // connection.
        mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(mXml.trim().getBytes(StandardCharsets.UTF_8)));
        mPrinter.openConnection();
        // The finally closes the connection even when imprimir or printContent throws.
        try {
            imprimir();
            mPrinter.feedLine(4);
            mPrinter.printContent();
        } finally {
            mPrinter.closeConnection();
        }
    }

    // ----------------------------------------------------------------------------- reading the XML

    protected String v(String tag) {
        return v(mDoc.getDocumentElement(), tag);
    }

    /** The text of the first element of that name under e (also "pai/filho"), "" when absent. */
    protected static String v(Element e, String tag) {
        // Each part searches all descendants, not just children, and keeps the first match:
        // "ICMSTot/vProd" gives the first vProd inside the first ICMSTot. A missing part ends the
        // walk with "".
        for (String parte : tag.split("/")) {
            NodeList l = e.getElementsByTagName(parte);
            if (l.getLength() == 0)
                return "";
            e = (Element) l.item(0);
        }
        return e.getTextContent().trim();
    }

    protected String atributo(String tag, String nome) {
        NodeList l = mDoc.getElementsByTagName(tag);
        // Searches the whole document; getAttribute gives "" for an absent attribute, so both
        // kinds of miss read as "".
        return l.getLength() == 0 ? "" : ((Element) l.item(0)).getAttribute(nome);
    }

    protected List<Element> elementos(String tag) {
        List<Element> lista = new ArrayList<>();
        // Kept in document order, so items and payments print in the XML's order.
        NodeList l = mDoc.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++)
            if (l.item(i).getNodeType() == Node.ELEMENT_NODE)
                lista.add((Element) l.item(i));
        return lista;
    }

    // ----------------------------------------------------------------------------- writing

    protected void texto(String s) {
        mPrinter.writeText(s, 1, mColunas);
    }

    protected void centro(String s, int estilo) {
        mPrinter.centerText();
        mPrinter.writeText(s, estilo, mColunas);
        mPrinter.aligntLeft();
    }

    protected void traco() {
        mPrinter.writeTraco(0, mColunas, true);
    }

    /** esq at the left and dir at the right of one line (two lines when they do not fit). */
    protected void linha(String esq, String dir) {
        // At 48 columns, an esq of 14 characters and a dir of 5 leave 29 spaces between them. With
        // an esq of 45 and a dir of 5 the space is -2, so esq prints alone and dir follows on the
        // next line after 43 spaces.
        int espaco = mColunas - esq.length() - dir.length();
        if (espaco < 1) {
            texto(esq);
            // Clamped at 0 so that a dir wider than the paper prints unpadded.
            espaco = Math.max(0, mColunas - dir.length());
            esq = "";
        }
        StringBuilder sb = new StringBuilder(esq);
        for (int i = 0; i < espaco; i++)
            sb.append(' ');
        texto(sb.append(dir).toString());
    }

    protected static String moeda(String valor) {
        // Empty or unparseable values print as zero.
        return Formatadores.getInstance().formataMoeda(FuncoesUteis.strToFloatDef(valor, 0f));
    }

    /** "1.0000" as "1"; "2.5000" as "2,5". */
    protected static String quantidade(String valor) {
        return new java.text.DecimalFormat("#,##0.###", FuncoesUteis.getDecimalFormatSymbols()).format(FuncoesUteis.strToFloatDef(valor, 0f));
    }

    /** The 44 digits of an access key ("NFe3519...", "CFe3519...") in groups of four. */
    protected static String chaveFormatada(String chave) {
        String digitos = FuncoesUteis.SomenteNumeros(chave);
        StringBuilder sb = new StringBuilder();
        // Letters such as the NFe prefix are dropped first; 44 digits give 11 groups of four and
        // 54 characters, and the last group is shorter when the count is not a multiple of four.
        for (int i = 0; i < digitos.length(); i += 4)
            sb.append(i == 0 ? "" : " ").append(digitos, i, Math.min(i + 4, digitos.length()));
        return sb.toString();
    }

    /** Street, number, district, city/state, leaving out the empty parts. */
    protected void endereco(Element emit) {
        StringBuilder end = new StringBuilder();
        for (String parte : new String[]{v(emit, "xLgr"), v(emit, "nro"), v(emit, "xBairro"), v(emit, "xMun")})
            if (!parte.isEmpty())
                end.append(end.length() == 0 ? "" : ", ").append(parte);
        if (!v(emit, "UF").isEmpty())
            end.append('/').append(v(emit, "UF"));
        centro(end.toString(), 1);
    }

    /** "2024-01-05T10:20:30-03:00" as "05/01/2024 10:20:30". */
    protected static String dataHoraNfe(String dh) {
        // Expects yyyy-MM-ddTHH:mm:ss followed by an offset. The first 10 characters lose their
        // dashes and the 8 time characters lose their colons, giving the 8 and 6 digits that
        // dataHoraSat expects; the offset is dropped. Shorter strings print as given.
        if (dh.length() < 19)
            return dh;
        return dataHoraSat(dh.substring(0, 10).replace("-", ""), dh.substring(11, 19).replace(":", ""));
    }

    /** The item lines: "nItem cProd xProd" then "qCom uCom x vUnCom ... vProd". */
    protected void itens() {
        for (Element det : elementos("det")) {
            // nItem is parsed as a number and zero-padded to three digits: "7" prints as 007, and
            // a missing attribute as 000.
            texto(String.format("%03d %s %s", FuncoesUteis.strToFloatDef(det.getAttribute("nItem"), 0f).intValue(), v(det, "cProd"), v(det, "xProd")));
            linha("    " + quantidade(v(det, "qCom")) + " " + v(det, "uCom") + " x " + moeda(v(det, "vUnCom")), moeda(v(det, "vProd")));
        }
    }

    protected void codigoBarras(String codigo) {
        mPrinter.centerText();
        if (mColunas < LARGO)
            mPrinter.createBarCodeMini(BluetoothPrinter.BarcodeType.CODE_128, BluetoothPrinter.BarcodeSize.MEDIO, codigo);
        else
            mPrinter.createBarCode(BluetoothPrinter.BarcodeType.CODE_128, BluetoothPrinter.BarcodeSize.MEDIO, codigo);
        mPrinter.aligntLeft();
    }

    protected void qrCode(String conteudo) {
        mPrinter.centerText();
        if (mColunas < LARGO)
            mPrinter.createQRCodeMini(conteudo, BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_2);
        else
            mPrinter.createQRCode(conteudo, BluetoothPrinter.QRCodeSize.QR_CODE_SIZE_2);
        mPrinter.aligntLeft();
    }

    /** The name of a payment code (NF-e tPag and SAT cMP share the codes). */
    protected static String formaPagamento(String codigo) {
        // Any code not listed, including an empty one, prints as Outros.
        switch (codigo) {
            case "01": return "Dinheiro";
            case "02": return "Cheque";
            case "03": return "Cartao de Credito";
            case "04": return "Cartao de Debito";
            case "05": return "Credito Loja";
            case "10": return "Vale Alimentacao";
            case "11": return "Vale Refeicao";
            case "12": return "Vale Presente";
            case "13": return "Vale Combustivel";
            case "15": return "Boleto Bancario";
            case "16": return "Deposito Bancario";
            case "17": return "PIX";
            default: return "Outros";
        }
    }

    /** "20240105" and "153012" as "05/01/2024 15:30:12". */
    protected static String dataHoraSat(String data, String hora) {
        // Inputs too short to slice are printed joined by a space rather than failing.
        if (data.length() < 8 || hora.length() < 6)
            return data + " " + hora;
        return data.substring(6, 8) + "/" + data.substring(4, 6) + "/" + data.substring(0, 4) + " "
                + hora.substring(0, 2) + ":" + hora.substring(2, 4) + ":" + hora.substring(4, 6);
    }
}
