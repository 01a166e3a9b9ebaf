/*
 * Returns the class, ParametrosServidor or a subtype, that an implementer supplies.
 */
package genericFutura.interfaces;

import genericFutura.model.geral.ParametrosServidor;

public interface IOnGetParametros {

    Class<? extends ParametrosServidor> getParametrosServidor();
}
