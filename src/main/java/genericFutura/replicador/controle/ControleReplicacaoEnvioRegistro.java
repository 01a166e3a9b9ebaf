package genericFutura.replicador.controle;

/** The same job as the app's {@link br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro}. */
public class ControleReplicacaoEnvioRegistro extends br.com.syrotix.replicador.controle.ControleReplicacaoEnvioRegistro {
}
