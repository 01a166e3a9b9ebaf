package genericFutura.model.geral;

/**
 * A local user (`sys_usuario`).
 */
public class Usuario {

    private final Integer mId;
    private final String mNome;

    public Usuario(Integer id, String nome) {
        mId = id;
        mNome = nome;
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
