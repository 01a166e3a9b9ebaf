package genericFutura.replicador.controle;

/** The invoice job whose XML is printed on the device ({@link #getNotaXml()}). */
public class ControleReplicacaoGerarNotaXML extends ControleReplicacaoGerarNota {
}
