package br.com.syrotix.lib.tipo;

/**
 * Enumerations of the people records (cadastro). Ordinals are stored: append, never reorder.
 */
public class TiposCadastro {

    public enum CadastroStatus {
        ATIVO, INATIVO
    }

    public enum CadastroStatusAprovacao {
        PENDENTE, APROVADO, REPROVADO
    }

    public enum CadastroTipoVendedor {
        INTERNO, EXTERNO
    }
}
