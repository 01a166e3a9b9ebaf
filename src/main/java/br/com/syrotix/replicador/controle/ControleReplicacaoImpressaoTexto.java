/*
 * Asks the server for an order laid out as text with the IMPRIMIR_TEXTO operation, then
 * gravarArquivo turns that text into a minimal PDF and a listener gets its path. execute installs
 * the finish callbacks before delegating: success passes mArquivo, which is null if gravarArquivo
 * has not run, and an error is shown as a message. gravarArquivo builds the whole document in
 * memory, records each object's byte offset for the cross-reference table, and then writes it to
 * the cache directory.
 */
package br.com.syrotix.replicador.controle;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import br.com.syrotix.replicador.core.ReplicadorSincronoRunnable;
import futura.android.application.br.MobileApp;
import futura.android.mensage.br.MensagemView;

/**
 * The order laid out by the server with a print layout (0 = the server's default), saved as a
 * PDF file in the app's cache; its path goes to {@link IOnDownloadCompleted#onSucess(String)}.
 * An error is shown on the activity.
 */
public class ControleReplicacaoImpressaoTexto extends ControleReplicacaoSincrono {

    public interface IOnDownloadCompleted {
        void onSucess(String pResultado);
    }

    /**
     * Courier with WinAnsiEncoding reads the bytes as Windows-1252, so every string is encoded
     * this way to keep the lengths and offsets right.
     */
    private static final String PDF_CHARSET = "windows-1252";

    private int mPedido;
    private int mLayoutID;
    private IOnDownloadCompleted mInterface;
    private String mArquivo;

    public ControleReplicacaoImpressaoTexto() {
        super(ReplicadorSincronoRunnable.OperacaoTipo.IMPRIMIR_TEXTO);
    }

    public int getPedido() {
        return mPedido;
    }

    public void setPedido(int pPedido) {
        mPedido = pPedido;
    }

    public int getLayoutID() {
        return mLayoutID;
    }

    public void setLayoutID(int pLayoutID) {
        mLayoutID = pLayoutID;
    }

    public void setInterface(IOnDownloadCompleted pInterface) {
        mInterface = pInterface;
    }

    /** Path of the last PDF written. */
    public String getArquivo() {
        return mArquivo;
    }

    @Override
    public void execute(final Activity pActivity) {
        // Installed before super.execute so the callbacks are in place when the operation
        // finishes.
        setOnFinalizada(new ReplicadorSincronoRunnable.ReplicacaoFinalizada() {
            @Override
            public void OnSucesso() {
                if (mInterface != null) mInterface.onSucess(mArquivo);
            }

            @Override
            public void OnErro(String pMensagem) {
                if (pActivity != null) MensagemView.show(pActivity, pMensagem, MensagemView.MensageTipo.ERRO);
            }
        });
        super.execute(pActivity);
    }

    /** Writes the text as a PDF: A4 pages of 70 lines in Courier 9 pt. */
    public void gravarArquivo(String pTexto) throws Exception {
        // The -1 limit keeps trailing empty strings, so blank lines at the end still take a line
        // on the page.
        String[] vLinhas = pTexto.split("\n", -1);
        // Ceiling division by 70 with a minimum of one page; for example, 141 lines give (141 +
        // 69) / 70 = 3 pages, and empty text still gives one.
        int vPaginas = Math.max(1, (vLinhas.length + 69) / 70);
        ByteArrayOutputStream vPdf = new ByteArrayOutputStream();
        List<Integer> vPosicoes = new ArrayList<>();
        escrever(vPdf, "%PDF-1.4\n");
        StringBuilder vFilhas = new StringBuilder();
        // Objects are numbered 1 for the catalog, 2 for the page tree and 3 for the font. Page i
        // is object 4 + 2i and its content is 5 + 2i, so two pages give the kids "4 0 R 6 0 R ".
        for (int i = 0; i < vPaginas; i++) vFilhas.append(4 + 2 * i).append(" 0 R ");
        objeto(vPdf, vPosicoes, "<< /Type /Catalog /Pages 2 0 R >>");
        objeto(vPdf, vPosicoes, "<< /Type /Pages /Kids [" + vFilhas + "] /Count " + vPaginas + " >>");
        objeto(vPdf, vPosicoes, "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < vPaginas; i++) {
            // Each page uses 9 pt text with an 11 pt line step, starting at x 36 and y 806 on the
            // 595×842 A4 page. After 70 lines the text ends near y 36.
            StringBuilder vConteudo = new StringBuilder("BT /F1 9 Tf 11 TL 36 806 Td\n");
            for (int j = i * 70; j < Math.min(vLinhas.length, i * 70 + 70); j++) {
                // The backslash is escaped first so the backslashes added before parentheses are
                // not doubled again.
                vConteudo.append('(').append(vLinhas[j].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
            vConteudo.append("ET");
            objeto(vPdf, vPosicoes, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >>"
                    + " /Contents " + (5 + 2 * i) + " 0 R >>");
            // /Length must count bytes in the charset the stream is written with, not characters.
            objeto(vPdf, vPosicoes, "<< /Length " + vConteudo.toString().getBytes(PDF_CHARSET).length + " >>\nstream\n"
                    + vConteudo + "\nendstream");
        }
        int vXref = vPdf.size();
        // Entry 0 is the head of the free list. The offsets follow in the order objeto numbered
        // them, so list index i belongs to object i + 1.
        StringBuilder vTabela = new StringBuilder("xref\n0 " + (vPosicoes.size() + 1) + "\n0000000000 65535 f \n");
        for (int vPosicao : vPosicoes) vTabela.append(String.format(Locale.ROOT, "%010d 00000 n \n", vPosicao));
        escrever(vPdf, vTabela + "trailer\n<< /Size " + (vPosicoes.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + vXref + "\n%%EOF\n");
        // The file is named by order id, so printing the same order again overwrites its earlier
        // PDF.
        File vArquivo = new File(MobileApp.getInstance().getCacheDir(), "pedido_" + mPedido + ".pdf");
        FileOutputStream vSaida = new FileOutputStream(vArquivo);
        try {
            vPdf.writeTo(vSaida);
        } finally {
            vSaida.close();
        }
        mArquivo = vArquivo.getAbsolutePath();
    }

    private static void objeto(ByteArrayOutputStream pPdf, List<Integer> pPosicoes, String pCorpo) throws Exception {
        // The offset is recorded before writing, and the object number is the list size after
        // adding. Numbering therefore follows the call order, which the references built in
        // gravarArquivo rely on.
        pPosicoes.add(pPdf.size());
        escrever(pPdf, pPosicoes.size() + " 0 obj\n" + pCorpo + "\nendobj\n");
    }

    private static void escrever(ByteArrayOutputStream pPdf, String pTexto) throws Exception {
        pPdf.write(pTexto.getBytes(PDF_CHARSET));
    }
}
