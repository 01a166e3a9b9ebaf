package br.com.syrotix.interfaces;

import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

/** The delivery address screen, as its form sees it: the client and the address being edited. */
public interface ClientesCadastroEnderecoEntregaListener {

    Cadastro getCadastro();

    CadastroEndereco getCadastroEndereco();
}
