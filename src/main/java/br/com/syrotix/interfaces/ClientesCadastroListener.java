package br.com.syrotix.interfaces;

import genericFutura.bd.cadastro.CadastroDB;
import genericFutura.model.geral.Cadastro;

/** The client screen, as its tabs see it: the record being shown and the DB class that reads and saves it. */
public interface ClientesCadastroListener {

    Cadastro onGetCadastro();

    CadastroDB onGetCadastroDB();
}
