package futura.android.replicador.br.controle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One entry of the replication history (kept as a Gson list in shared preferences) or one error
 * of an exchange with the server.
 */
public class ReplicadorStatus {

    public enum ReplicadorStatusTipos {
        SUCESSO("Sucesso"),
        ERRO("Erro"),
        PEDIDO_NRO_FICHA_FECHADO("Pedido fechado");

        private final String mDescricao;

        ReplicadorStatusTipos(String descricao) {
            mDescricao = descricao;
        }

        @Override
        public String toString() {
            return mDescricao;
        }
    }

    private String mDataHora;
    private ReplicadorStatusTipos mStatus;
    private int mId;
    private String mMensagem;

    public ReplicadorStatus(int pId, ReplicadorStatusTipos pStatus, String pMensagem) {
        mDataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        mId = pId;
        mStatus = pStatus;
        mMensagem = pMensagem;
    }

    public String getDataHora() {
        return mDataHora;
    }

    public ReplicadorStatusTipos getStatus() {
        return mStatus;
    }

    /** Id of the record the entry is about (0 = none). */
    public int getId() {
        return mId;
    }

    public String getMensagem() {
        return mMensagem;
    }

    /** The entries as list rows with the keys DataHora, Status and Mensagem. */
    public static List<? extends Map<String, ?>> getLista(ArrayList<ReplicadorStatus> pLista) {
        List<Map<String, String>> vLinhas = new ArrayList<>();
        if (pLista == null) return vLinhas;
        for (ReplicadorStatus vStatus : pLista) {
            Map<String, String> vLinha = new HashMap<>();
            vLinha.put("DataHora", vStatus.mDataHora);
            vLinha.put("Status", String.valueOf(vStatus.mStatus));
            vLinha.put("Mensagem", vStatus.mMensagem);
            vLinhas.add(vLinha);
        }
        return vLinhas;
    }
}
