/*
 * Builds the client search's WHERE conditions by adding SQL fragments to the inherited mFiltros
 * and, in the same order as their "?" placeholders, their values to mArgs.
 */
package genericFutura.bd.cadastro;

import android.text.TextUtils;

import futura.android.util.br.FuncoesUteis;

/** Client search: name (trade or company), CPF/CNPJ (mask ignored) and city, each when filled, among the clients the seller may see. */
public class ClienteConsultaDB extends CadastroConsultaDB {

    private String mFantasiaRazao;
    private String mCNPJ_CPF;
    private String mCidade;

    public void setFantasiaRazao(String fantasiaRazao) {
        mFantasiaRazao = fantasiaRazao;
    }

    public void setCNPJ_CPF(String cnpjCpf) {
        // Only the digits are kept, so "12.345.678/0001-90" is stored as "12345678000190", ready
        // to compare with the unmasked column below.
        mCNPJ_CPF = FuncoesUteis.SomenteNumeros(FuncoesUteis.coalesce(cnpjCpf));
    }

    public void setCidade(String cidade) {
        mCidade = cidade;
    }

    @Override
    protected void montarFiltros() {
        // This condition is added on every search, whatever else is filled.
        mFiltros.add("c.chk_cliente = 'S'");
        if (!TextUtils.isEmpty(mFantasiaRazao)) {
            mFiltros.add("(c.fantasia LIKE ? OR c.razao_social LIKE ?)");
            // The same value goes in twice, once for each placeholder.
            mArgs.add("%" + mFantasiaRazao + "%");
            mArgs.add("%" + mFantasiaRazao + "%");
        }
        if (!TextUtils.isEmpty(mCNPJ_CPF)) {
            // The stored value loses its dots, dashes, slashes and spaces before a prefix match,
            // so "123" matches "123.456.789-00".
            mFiltros.add("replace(replace(replace(replace(c.cnpj_cpf, '.', ''), '-', ''), '/', ''), ' ', '') LIKE ?");
            mArgs.add(mCNPJ_CPF + "%");
        }
        if (!TextUtils.isEmpty(mCidade)) {
            mFiltros.add("e.cidade LIKE ?");
            mArgs.add("%" + mCidade + "%");
        }
        // filtroVendedor receives mArgs and gives back its condition or null; it comes last, so
        // its values follow those of the earlier filters.
        String vendedor = filtroVendedor(mArgs);
        if (vendedor != null) {
            mFiltros.add(vendedor);
        }
    }
}
