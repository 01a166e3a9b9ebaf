/*
 * Server connection parameters, inheriting everything from ParametrosServidor unchanged.
 */
package br.com.syrotix;

import genericFutura.model.geral.ParametrosServidor;

public class ParametrosServidorFuturaMobile extends ParametrosServidor {
}
