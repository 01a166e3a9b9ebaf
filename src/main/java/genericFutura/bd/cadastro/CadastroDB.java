/*
 * Maps client records between the cadastro table and Cadastro objects, with their addresses read
 * and written through CadastroEnderecoDB. getCadastro fills an object and sorts its addresses into
 * billing, collection and delivery. Save validates the object and refuses a CPF/CNPJ held by
 * another record. It then inserts or updates the row and its addresses in one transaction, logging
 * the operation with ReplicadorRegistro. getCadastroID is the duplicate check that Save relies on.
 */
package genericFutura.bd.cadastro;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import br.com.syrotix.lib.tipo.TiposCadastro;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.geral.Cadastro;
import genericFutura.model.geral.CadastroEndereco;

/** Reads and saves client records (table cadastro with its addresses); each save is recorded for sending. */
public class CadastroDB {

    private static final String TABELA = "cadastro";
    private final CadastroEnderecoDB mEnderecoDB = new CadastroEnderecoDB();

    /** Id of another record (not excluirId) with this CPF/CNPJ, mask ignored; null when none or empty. */
    public Integer getCadastroID(String cnpjCpf, Integer excluirId) {
        String numeros = FuncoesUteis.SomenteNumeros(FuncoesUteis.coalesce(cnpjCpf));
        if (numeros.isEmpty()) {
            return null;
        }
        // Dots, dashes, slashes and spaces are stripped from the stored value so it compares with
        // the digit string; a null excluirId is sent as 0, so a new record is checked against
        // every row.
        try (Cursor c = BaseDados.getInstance().rawQuery("SELECT _id FROM cadastro WHERE _id <> ? AND "
                        + "replace(replace(replace(replace(cnpj_cpf, '.', ''), '-', ''), '/', ''), ' ', '') = ?",
                new String[]{String.valueOf(excluirId == null ? 0 : excluirId), numeros})) {
            return c.moveToFirst() ? c.getInt(0) : null;
        }
    }

    /** Fills cadastro with the stored record id and its addresses. */
    public void getCadastro(Integer id, Cadastro cadastro) throws Exception {
        try (Cursor c = BaseDados.getInstance().rawQuery("SELECT _id, razao_social, fantasia, cnpj_cpf, e_mail, observacao, "
                + "fk_vendedor, fk_representante, fk_transportadora, fk_regiao, fk_tabela_preco, fk_fatura_prazo, "
                + "tipo_cobranca, frete_por_conta, status_aprovacao, usuario_aprovacao, data_hora_aprovacao "
                + "FROM cadastro WHERE _id = ?", new String[]{String.valueOf(id)})) {
            // An unknown id throws before the object is changed.
            if (!c.moveToFirst()) {
                throw new ExceptionRes(R.string.cliente_nao_encontrado);
            }
            // The finally block returns the object to BROWSING even when a read fails, so it is
            // never left in LOADING.
            cadastro.setState(BaseCadastro.BaseCadastroState.LOADING);
            try {
                cadastro.setId(c.getInt(0));
                cadastro.setRazao_social(c.getString(1));
                cadastro.setFantasia(c.getString(2));
                cadastro.setCnpj_cpf(c.getString(3));
                cadastro.setE_mail(c.getString(4));
                cadastro.setObservacao(c.getString(5));
                cadastro.setVendedorInteger(inteiro(c, 6));
                cadastro.setRepresentanteInteger(inteiro(c, 7));
                cadastro.setTransportadoraInteger(inteiro(c, 8));
                cadastro.setRegiaoInteger(inteiro(c, 9));
                cadastro.setTabelaPrecoInteger(inteiro(c, 10));
                cadastro.setFaturaPrazoInteger(inteiro(c, 11));
                cadastro.setTipo_cobrancaInteger(inteiro(c, 12));
                cadastro.setFrete_por_contaInteger(inteiro(c, 13));
                cadastro.setStatusAprovacaoInteger(inteiro(c, 14));
                cadastro.setUsuario_aprovacaoReprovacao(c.getString(15));
                cadastro.setData_hora_aprovacao(c.isNull(16) ? null : Formatadores.getInstance().sqliteStringToDate(c.getString(16)));
                // Fresh billing and collection addresses and an emptied delivery list keep nothing
                // from an earlier load when the stored record lacks them.
                cadastro.setEnderecoFatura(new CadastroEndereco(CadastroEndereco.CadastroEnderecoTipo.FATURA));
                cadastro.setEnderecoCobranca(new CadastroEndereco(CadastroEndereco.CadastroEnderecoTipo.COBRANCA));
                cadastro.getEnderecoEntregaItens().clear();
                for (CadastroEndereco e : mEnderecoDB.listar(id)) {
                    // Addresses are sorted by type: any type other than FATURA or COBRANCA goes to
                    // the delivery list, and a repeated billing or collection address replaces the
                    // one set before it.
                    switch (e.getTipo_endereco()) {
                        case FATURA:
                            cadastro.setEnderecoFatura(e);
                            break;
                        case COBRANCA:
                            cadastro.setEnderecoCobranca(e);
                            break;
                        default:
                            cadastro.AddEnderecoEntrega(e);
                    }
                }
            } finally {
                cadastro.setState(BaseCadastro.BaseCadastroState.BROWSING);
            }
        }
    }

    /**
     * Keeps SQL NULL apart from 0 for the optional foreign keys and codes.
     */
    private static Integer inteiro(Cursor c, int i) {
        return c.isNull(i) ? null : c.getInt(i);
    }

    /**
     * Validates and writes the record (a new one becomes an active client and gets its id) with its billing,
     * collection (when it has one stored) and delivery addresses, in one transaction; on failure the ids given
     * meanwhile are taken back. A CPF/CNPJ already on another record is refused.
     */
    public void Save(Cadastro cadastro) throws Exception {
        cadastro.Validar();
        // The record's own id is excluded, so updating a record does not clash with its own
        // CPF/CNPJ.
        if (getCadastroID(cadastro.getCnpj_cpf(), cadastro.getId()) != null) {
            throw new ExceptionRes(R.string.CNPJ_CPF_Existente);
        }
        ContentValues v = new ContentValues();
        v.put("razao_social", cadastro.getRazao_social());
        v.put("fantasia", cadastro.getFantasia());
        v.put("cnpj_cpf", cadastro.getCnpj_cpf());
        v.put("e_mail", cadastro.getE_mail());
        v.put("observacao", cadastro.getObservacao());
        v.put("fk_vendedor", cadastro.getVendedorInteger());
        v.put("fk_representante", cadastro.getRepresentanteInteger());
        v.put("fk_transportadora", cadastro.getTransportadoraInteger());
        v.put("fk_regiao", cadastro.getRegiaoInteger());
        v.put("fk_tabela_preco", cadastro.getTabelaPrecoInteger());
        v.put("fk_fatura_prazo", cadastro.getFaturaPrazoInteger());
        v.put("tipo_cobranca", cadastro.getTipo_cobrancaInteger());
        v.put("frete_por_conta", cadastro.getFrete_por_contaInteger());
        BaseDados bd = BaseDados.getInstance();
        // An id of 0 marks a record that was never saved.
        boolean novo = cadastro.getId() == 0;
        // Collects the addresses that had id 0 when written, so their ids can be reset if the
        // transaction fails.
        List<CadastroEndereco> inseridos = new ArrayList<>();
        bd.StartTransaction();
        try {
            if (novo) {
                // Only a new row gets chk_cliente and status; an update leaves them as stored.
                v.put("chk_cliente", "S");
                v.put("status", TiposCadastro.CadastroStatus.ATIVO.ordinal());
                // The id is set before the addresses are written so their fk_cadastro points at
                // the new row.
                cadastro.setId((int) bd.insert(TABELA, v));
                ReplicadorRegistro.registrar(TABELA, cadastro.getId(), ReplicadorRegistro.TipoOperacao.INSERT);
            } else {
                bd.update(TABELA, v, "_id = ?", new String[]{cadastro.getId().toString()});
                ReplicadorRegistro.registrar(TABELA, cadastro.getId(), ReplicadorRegistro.TipoOperacao.UPDATE);
            }
            salvarEndereco(cadastro, cadastro.getEnderecoFatura(), inseridos);
            // A collection address is written only when it already has an id; the blank one
            // getCadastro creates (id 0) is not inserted.
            if (cadastro.getEnderecoCobranca().getId() != 0) {
                salvarEndereco(cadastro, cadastro.getEnderecoCobranca(), inseridos);
            }
            for (CadastroEndereco e : cadastro.getEnderecoEntregaItens()) {
                salvarEndereco(cadastro, e, inseridos);
            }
            bd.CommitTransaction();
        } catch (Exception e) {
            // After the rollback the ids given during this save are cleared, so the object again
            // matches the database and a retry inserts instead of updating rows that no longer
            // exist.
            bd.RollbackTransaction();
            if (novo) {
                cadastro.setId(0);
            }
            for (CadastroEndereco endereco : inseridos) {
                endereco.setId(0);
            }
            throw e;
        }
    }

    private void salvarEndereco(Cadastro cadastro, CadastroEndereco endereco, List<CadastroEndereco> inseridos) throws Exception {
        // Tested before the save, while the id still shows whether the address is new.
        if (endereco.getId() == 0) {
            inseridos.add(endereco);
        }
        endereco.setFk_cadastro(cadastro.getId());
        mEnderecoDB.save(endereco);
    }
}
