package futura.android.util.br.validador;

import futura.android.util.br.FuncoesUteis;

/** Check digits of a CPF (11 digits) or CNPJ (14 digits); the mask is ignored. */
public class CNPJCPFValidator {

    private static final CNPJCPFValidator INSTANCE = new CNPJCPFValidator();

    public static CNPJCPFValidator getInstance() {
        return INSTANCE;
    }

    public boolean validaCnpjCpf(String valor) {
        String d = FuncoesUteis.SomenteNumeros(valor == null ? "" : valor);
        if (d.isEmpty() || d.replace(d.substring(0, 1), "").isEmpty()) {
            return false;
        }
        if (d.length() == 11) {
            return digito(d, 9, false) && digito(d, 10, false);
        }
        if (d.length() == 14) {
            return digito(d, 12, true) && digito(d, 13, true);
        }
        return false;
    }

    /** Whether the digit at posicao is the mod-11 check of the digits before it (weights 2, 3... from the right; CNPJ back to 2 after 9). */
    private static boolean digito(String d, int posicao, boolean cnpj) {
        int soma = 0;
        for (int i = posicao - 1, peso = 2; i >= 0; i--, peso++) {
            if (cnpj && peso > 9) {
                peso = 2;
            }
            soma += (d.charAt(i) - '0') * peso;
        }
        int resto = soma % 11;
        return d.charAt(posicao) - '0' == (resto < 2 ? 0 : 11 - resto);
    }
}
