package genericFutura.model.geral;

/**
 * A local user (`sys_usuario`).
 */
public class Usuario {

    private final Integer mId;
    private final String mNome;
    private final Integer mFkFuncionario;

    public Usuario(Integer id, String nome) {
        this(id, nome, null);
    }

    public Usuario(Integer id, String nome, Integer fkFuncionario) {
        mId = id;
        mNome = nome;
        mFkFuncionario = fkFuncionario;
    }

    /** The user's employee record (`cadastro`), the seller the user's sales are made as. */
    public Integer getFk_funcionario() {
        return mFkFuncionario;
    }

    public Integer getId() {
        return mId;
    }

    public String getNome() {
        return mNome;
    }

    @Override
    public String toString() {
        return mNome;
    }
}
