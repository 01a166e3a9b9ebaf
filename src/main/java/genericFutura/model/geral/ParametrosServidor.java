package genericFutura.model.geral;

/**
 * The settings an app takes from its company's server; each app names its own subclass.
 */
public class ParametrosServidor {
}
