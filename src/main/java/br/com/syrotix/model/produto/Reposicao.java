package br.com.syrotix.model.produto;

import java.util.ArrayList;
import java.util.Date;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;

/**
 * A stock replenishment request of the device (table reposicao): the company, the user asking, the date and the
 * products with their quantities.
 */
public class Reposicao extends ProdutoListaBase<ReposicaoItem> {

    private final TrackableField<Integer> Solicitador = new TrackableField<>();
    private final TrackableField<String> SolicitadorNome = new TrackableField<>();

    public Reposicao() {
        setDataHora(new Date());
    }

    public ArrayList<ReposicaoItem> getReposicaoItens() {
        return getItens();
    }

    /** A new request: the logged user asks. */
    @Override
    protected void novo() throws Exception {
        setSolicitadorInteger(usuarioLogado());
    }

    /** The items list shows the last item typed first. */
    @Override
    protected boolean isUltimoPrimeiro() {
        return true;
    }

    public Integer getSolicitadorInteger() {
        return Solicitador.get();
    }

    public void setSolicitadorInteger(Integer id) throws Exception {
        setLookup(Solicitador, SolicitadorNome, "fk_solicitador", SQL_USUARIO, R.string.usuario_nao_encontrado, id);
    }

    public String getSolicitadorNome() {
        return SolicitadorNome.get();
    }
}
