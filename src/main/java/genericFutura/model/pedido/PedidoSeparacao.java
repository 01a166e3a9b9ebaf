package genericFutura.model.pedido;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import br.com.syrotix.lib.tipo.TiposComum;
import futura.android.application.br.ExceptionRes;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.util.br.Formatadores;

/**
 * An order picking (table pedido_separacao) with, read along with it, its order's number, status,
 * company and client, and its items. The item queries give the rows from the last to the first of
 * the order chosen, so each item added goes to the top of the list; {@link #SetListItens()} then
 * shows the list.
 */
public class PedidoSeparacao extends BaseCadastro {

    private final ContentValues mDados = new ContentValues();
    private final ArrayList<PedidoSeparacaoItem> mItens = new ArrayList<>();
    private final TrackableField<List<PedidoSeparacaoItem>> ListItens = new TrackableField<>(new ArrayList<>());

    /** Fills the header from the columns read by PedidoSeparacaoDB. */
    public void setValores(ContentValues valores) {
        mDados.clear();
        mDados.putAll(valores);
    }

    private Integer i(String campo) {
        return mDados.getAsInteger(campo);
    }

    public Integer getId() {
        Integer id = i("_id");
        return id == null ? 0 : id;
    }

    public Integer getPedidoInteger() {
        return i("fk_pedido");
    }

    public Integer getNroSeparacao() {
        return i("nro_separacao");
    }

    public TiposComum.PedidoSeparacaoStatus getStatus() {
        Integer s = i("status");
        return TiposComum.PedidoSeparacaoStatus.values()[s == null ? 0 : s];
    }

    public void setStatus(TiposComum.PedidoSeparacaoStatus status) {
        mDados.put("status", status.ordinal());
    }

    public Date getDataHoraInicio() {
        return Formatadores.getInstance().sqliteStringToDate(mDados.getAsString("data_hora_inicio"));
    }

    public Date getDataHoraFim() {
        return Formatadores.getInstance().sqliteStringToDate(mDados.getAsString("data_hora_fim"));
    }

    public void setDataHoraFim(Date data) {
        mDados.put("data_hora_fim", Formatadores.getInstance().formataDateToSqliteString(data));
    }

    public TiposComum.PedidoStatus getPedidoStatus() {
        Integer s = i("pedido_status");
        return s == null ? null : TiposComum.PedidoStatus.values()[s];
    }

    public String getPedidoNroPedido() {
        return mDados.getAsString("pedido_nro_pedido");
    }

    public Integer getPedidoEmpresaInteger() {
        return i("pedido_fk_empresa");
    }

    public String getPedidoEmpresa() {
        return mDados.getAsString("pedido_empresa");
    }

    public Integer getPedidoClienteInteger() {
        return i("pedido_fk_cadastro");
    }

    public String getPedidoCliente() {
        return mDados.getAsString("pedido_cliente");
    }

    // Items

    public void CleanItem() {
        mItens.clear();
    }

    public void AddItem(PedidoSeparacaoItem item) {
        mItens.add(0, item);
    }

    /** Shows the items added since CleanItem. */
    public void SetListItens() {
        ListItens.set(new ArrayList<>(mItens));
    }

    public List<PedidoSeparacaoItem> getListItens() {
        return ListItens.get();
    }

    public List<PedidoSeparacaoItem> getPedidoSeparacaoItens() {
        return mItens;
    }

    /** A picking is finished only with every item picked. */
    public void Validar() throws Exception {
        for (PedidoSeparacaoItem item : mItens) {
            if (!item.getSeparado()) {
                throw new ExceptionRes(R.string.separacao_itens_pendentes);
            }
        }
    }
}
