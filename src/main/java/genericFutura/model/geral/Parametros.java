package genericFutura.model.geral;

/**
 * The app's settings, loaded from the local parameters tables.
 */
public class Parametros {

    private static Parametros instance = new Parametros();

    private ParametrosTipos.TemaTipo mTema = ParametrosTipos.TemaTipo.PADRAO;

    public static Parametros getInstace() {
        return instance;
    }

    public ParametrosTipos.TemaTipo getTema() {
        return mTema;
    }

    public void setTema(ParametrosTipos.TemaTipo tema) {
        mTema = tema;
    }
}
