package genericFutura.model.geral;

import bindroid.trackable.TrackableField;
import br.com.syrotix.lib.tipo.TiposCadastro;
import futura.android.basedados.br.BaseDados;

/** Light copy of one `cadastro` row (company, client...): its id, name, roles and status. Id 0 is "none". */
public class CadastroLoockup {

    private final TrackableField<Integer> Id = new TrackableField<>(0);
    private final TrackableField<String> Fantasia = new TrackableField<>();
    private boolean mEmpresa;
    private boolean mCliente;
    private TiposCadastro.CadastroStatus mStatus = TiposCadastro.CadastroStatus.ATIVO;

    /** Loads the row; false (and id 0) when id is null, 0 or not found. */
    public boolean LoadDB(Integer id) {
        String[] r = id == null || id == 0 ? null : BaseDados.getInstance().getLoockup(id.toString(), "cadastro", "_id",
                new String[]{"fantasia", "chk_empresa", "chk_cliente", "status"}, null);
        mEmpresa = r != null && "S".equals(r[1]);
        mCliente = r != null && "S".equals(r[2]);
        mStatus = TiposCadastro.CadastroStatus.values()[r == null || r[3] == null ? 0 : Integer.parseInt(r[3])];
        Fantasia.set(r == null ? null : r[0]);
        Id.set(r == null ? 0 : id);
        return r != null;
    }

    public Integer getId() {
        return Id.get();
    }

    public String getFantasia() {
        return Fantasia.get();
    }

    public boolean getChk_empresa() {
        return mEmpresa;
    }

    public boolean getChk_cliente() {
        return mCliente;
    }

    public TiposCadastro.CadastroStatus getStatus() {
        return mStatus;
    }
}
