package br.com.syrotix.interfaces;

import genericFutura.model.pedido.Estoque;

/** The stock screen, as its tabs see it: the record they edit, and the clearing of its product after a send. */
public interface EstoqueListener {

    Estoque getEstoque();

    void onLimparProduto();
}
