package genericFutura.controleacesso;

/**
 * An access module: a part of the app a user may be allowed to use, by its id in the user permissions table.
 */
public class ModuloAcesso {

    private final int mId;
    private final String mDescricao;

    public ModuloAcesso(int id, String descricao) {
        mId = id;
        mDescricao = descricao;
    }

    public int getId() {
        return mId;
    }

    public String getDescricao() {
        return mDescricao;
    }

    @Override
    public String toString() {
        return mDescricao;
    }
}
