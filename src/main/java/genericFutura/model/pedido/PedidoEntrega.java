/*
 * Holds one delivery of an order in memory, filled either by the three-argument constructor for a
 * new dispatch or by LoadDB from a stored row, and edited through the setters. Despachar
 * validates, stamps the emission date once and moves the status to EM_TRANSPORTE; ConfirmarEntrega
 * checks date, recipient and, for an own vehicle, the signature, then moves it to ENTREGUE. Both
 * end in Save, which inserts while mId is null and updates afterwards, registering each write with
 * ReplicadorRegistro. The vehicle and carrier setters resolve the id to its display name before
 * accepting it, so id and name stay paired.
 */
package genericFutura.model.pedido;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.Date;

import bindroid.trackable.TrackableField;
import br.com.syrotix.R;
import br.com.syrotix.replicador.consulta.PedidoVendaLogConsultaServidor.PedidoEntregaStatus;
import futura.android.application.br.ExceptionRes;
import futura.android.application.br.MobileApp;
import futura.android.basedados.br.BaseDados;
import futura.android.basedados.br.sistema.BaseCadastro;
import futura.android.basedados.br.sistema.BaseConsulta;
import futura.android.geral.Tipos;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.util.br.Formatadores;
import futura.android.util.br.FuncoesUteis;

/**
 * A delivery of an order (table pedido_entrega, the server's PEDIDO_ENTREGA): its dispatch by the company's vehicle
 * or by a carrier (vehicle or carrier, forecast date, shipping number) and then its confirmation (date and time,
 * recipient, the signature image and the device's position). Its status is a PedidoEntregaStatus of the order log.
 * Every save is recorded for sending.
 */
public class PedidoEntrega extends BaseCadastro {

    private Integer mId;
    private Integer mPedido;
    private Tipos.ControleEntrega mTipo;
    /**
     * The status is kept as the ordinal of PedidoEntregaStatus, which Save writes and LoadDB reads
     * back as is, so the enum's order fixes the stored values; a new delivery starts at PENDENTE.
     */
    private int mStatus = PedidoEntregaStatus.PENDENTE.ordinal();
    private Date mDataEmissao;
    private Float mTotalPedido;
    private String mImagem;
    private String mLatitude;
    private String mLongitude;
    /**
     * These fields hold the values the screen edits; VeiculoDescricao and TransportadoraFantasia
     * are display names kept beside their ids and set together with them.
     */
    private final TrackableField<Date> DataEntrega = new TrackableField<>(null);
    private final TrackableField<String> EntreguePara = new TrackableField<>(null);
    private final TrackableField<Date> DataPrevisao = new TrackableField<>(null);
    private final TrackableField<Integer> Veiculo = new TrackableField<>(null);
    private final TrackableField<String> VeiculoDescricao = new TrackableField<>(null);
    private final TrackableField<String> NroEnvio = new TrackableField<>(null);
    private final TrackableField<Integer> Transportadora = new TrackableField<>(null);
    private final TrackableField<String> TransportadoraFantasia = new TrackableField<>(null);

    public PedidoEntrega() {
    }

    /** A new dispatch of the order, forecast for today. */
    public PedidoEntrega(Tipos.ControleEntrega tipo, Integer pedido, Float totalPedido) {
        // mId stays null here, so the first Save inserts a new row.
        mTipo = tipo;
        mPedido = pedido;
        mTotalPedido = totalPedido;
        DataPrevisao.set(new Date());
    }

    /** Where the signature images are kept. */
    public static File getArquivoImagem(String nome) {
        // A name such as "a.png" resolves to the app's files directory, subfolder assinatura, file
        // a.png.
        return new File(new File(MobileApp.getInstance().getFilesDir(), "assinatura"), nome);
    }

    private static String lookup(String sql, Integer id) {
        // A null id skips the query and yields null; otherwise the id is passed as the query's
        // only parameter.
        return id == null ? null : BaseConsulta.valor(sql, String.valueOf(id));
    }

    private static Integer id(Integer id) {
        // Zero counts as no selection: id(0) and id(null) both give null, id(5) gives 5.
        return id == null || id == 0 ? null : id;
    }

    /** Loads the stored delivery. */
    public void LoadDB(int id) throws Exception {
        ContentValues v = new ContentValues();
        try (Cursor c = BaseDados.getInstance().rawQuery("select * from pedido_entrega where _id = ?", new String[]{String.valueOf(id)})) {
            if (!c.moveToFirst()) {
                throw new ExceptionRes(R.string.entrega_nao_encontrada);
            }
            DatabaseUtils.cursorRowToContentValues(c, v);
        }
        Formatadores f = Formatadores.getInstance();
        mId = id;
        mPedido = v.getAsInteger("fk_pedido");
        // A missing tipo_controle_entrega falls back to the first ControleEntrega constant, since
        // the column holds an ordinal.
        mTipo = Tipos.ControleEntrega.values()[v.getAsInteger("tipo_controle_entrega") == null ? 0 : v.getAsInteger("tipo_controle_entrega")];
        // A missing status reads as ordinal 0.
        mStatus = v.getAsInteger("status") == null ? 0 : v.getAsInteger("status");
        mDataEmissao = f.sqliteStringToDate(v.getAsString("data_emissao"));
        mTotalPedido = v.getAsFloat("total_pedido");
        mImagem = v.getAsString("imagem");
        mLatitude = v.getAsString("latitude");
        mLongitude = v.getAsString("longitude");
        DataEntrega.set(f.sqliteStringToDate(v.getAsString("data_entrega")));
        EntreguePara.set(v.getAsString("entregue_para"));
        DataPrevisao.set(f.sqliteStringToDate(v.getAsString("data_previsao")));
        Veiculo.set(v.getAsInteger("fk_veiculo"));
        // Names are not stored in the row; they are looked up again from the loaded ids, and stay
        // null when the id is null.
        VeiculoDescricao.set(lookup("select descricao from veiculo where _id = ?", Veiculo.get()));
        NroEnvio.set(v.getAsString("nro_entrega"));
        Transportadora.set(v.getAsInteger("fk_transportadora"));
        TransportadoraFantasia.set(lookup("select coalesce(fantasia, razao_social) from cadastro where _id = ?", Transportadora.get()));
    }

    /** Dispatch: the vehicle (own delivery) or the carrier and the forecast date are required. */
    public void ValidarDespacho() throws Exception {
        // The delivery type decides which id is required: an own vehicle needs fk_veiculo, any
        // other type needs fk_transportadora. For example VEICULO_PROPRIO with no vehicle raises
        // entrega_informe_veiculo even if a carrier is set.
        if (mTipo == Tipos.ControleEntrega.VEICULO_PROPRIO ? getFk_VeiculoInteger() == null : getFk_TransportadoraInteger() == null) {
            throw new ExceptionRes(mTipo == Tipos.ControleEntrega.VEICULO_PROPRIO ? R.string.entrega_informe_veiculo : R.string.entrega_informe_transportadora);
        }
        if (getDataPrevisao() == null) {
            throw new ExceptionRes(R.string.entrega_informe_data_previsao);
        }
    }

    /** Saves the dispatch: the delivery goes on its way. */
    public void Despachar() throws Exception {
        ValidarDespacho();
        // The emission date is set only on the first dispatch, so dispatching again keeps the
        // original date.
        if (mDataEmissao == null) {
            mDataEmissao = new Date();
        }
        mStatus = PedidoEntregaStatus.EM_TRANSPORTE.ordinal();
        Save();
    }

    /** Confirmation: date and recipient are required, and an own delivery also needs the signature. */
    public void ConfirmarEntrega() throws Exception {
        // Checks run in order date, recipient, signature, and the first missing one is reported; a
        // recipient of only spaces counts as missing.
        if (getDataEntrega() == null) {
            throw new ExceptionRes(R.string.entrega_informe_data_entrega);
        }
        if (getEntreguePara() == null || getEntreguePara().trim().isEmpty()) {
            throw new ExceptionRes(R.string.entrega_informe_entregue_para);
        }
        // A carrier delivery can be confirmed without a signature image.
        if (mTipo == Tipos.ControleEntrega.VEICULO_PROPRIO && mImagem == null) {
            throw new ExceptionRes(R.string.entrega_informe_assinatura);
        }
        mStatus = PedidoEntregaStatus.ENTREGUE.ordinal();
        Save();
    }

    private void Save() {
        Formatadores f = Formatadores.getInstance();
        ContentValues v = new ContentValues();
        v.put("fk_pedido", mPedido);
        v.put("tipo_controle_entrega", mTipo.ordinal());
        v.put("status", mStatus);
        v.put("fk_veiculo", getFk_VeiculoInteger());
        v.put("fk_transportadora", getFk_TransportadoraInteger());
        v.put("nro_entrega", getNroEnvio());
        v.put("data_emissao", f.formataDateToSqliteString(mDataEmissao));
        v.put("data_previsao", f.formataDateToSqliteString(getDataPrevisao()));
        v.put("data_entrega", f.formataDateToSqliteString(getDataEntrega()));
        v.put("entregue_para", getEntreguePara());
        v.put("total_pedido", mTotalPedido);
        v.put("imagem", mImagem);
        // The signature file is encoded as a PNG at quality 100 only when an image name is set;
        // otherwise the assinatura column is left out of the values, so an update keeps whatever
        // the row already holds there.
        if (mImagem != null) {
            v.put("assinatura", FuncoesUteis.getBitmapBase64(getArquivoImagem(mImagem).getPath(), Bitmap.CompressFormat.PNG, 100));
        }
        v.put("latitude", mLatitude);
        v.put("longitude", mLongitude);
        BaseDados bd = BaseDados.getInstance();
        if (mId == null) {
            // The row id returned by insert becomes mId, so later saves update this row and the
            // registration refers to the new id.
            mId = (int) bd.insert("pedido_entrega", v);
            ReplicadorRegistro.registrar("pedido_entrega", mId, ReplicadorRegistro.TipoOperacao.INSERT);
        } else {
            bd.update("pedido_entrega", v, "_id = ?", new String[]{String.valueOf(mId)});
            ReplicadorRegistro.registrar("pedido_entrega", mId, ReplicadorRegistro.TipoOperacao.UPDATE);
        }
    }

    public Tipos.ControleEntrega getTipoControleEntrega() {
        return mTipo;
    }

    /** Delivered or cancelled deliveries are closed. */
    public boolean getEditavel() {
        // Every status except ENTREGUE and CANCELADA, PENDENTE and EM_TRANSPORTE among them,
        // leaves the delivery editable.
        return mStatus != PedidoEntregaStatus.ENTREGUE.ordinal() && mStatus != PedidoEntregaStatus.CANCELADA.ordinal();
    }

    /** The signature image's name (see {@link #getArquivoImagem}), null when there is none. */
    public String getImagem() {
        return mImagem;
    }

    public void setImagem(String imagem) {
        mImagem = imagem;
    }

    public Bitmap getImagemBitmap() {
        // The bitmap is decoded from the file on each call rather than cached.
        return mImagem == null ? null : BitmapFactory.decodeFile(getArquivoImagem(mImagem).getPath());
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public Date getDataEntrega() {
        return DataEntrega.get();
    }

    public void setDataEntrega(Date data) {
        DataEntrega.set(data);
    }

    public String getEntreguePara() {
        return EntreguePara.get();
    }

    public void setEntreguePara(String nome) {
        EntreguePara.set(nome);
    }

    public Date getDataPrevisao() {
        return DataPrevisao.get();
    }

    public void setDataPrevisao(Date data) {
        DataPrevisao.set(data);
    }

    public Integer getFk_VeiculoInteger() {
        return Veiculo.get();
    }

    public void setFk_VeiculoInteger(Integer id) throws Exception {
        id = id(id);
        // coalesce turns a null description into an empty string, so a null result means only that
        // no vehicle row matched or the id was null.
        String descricao = lookup("select coalesce(descricao, '') from veiculo where _id = ?", id);
        // An unknown id is refused before any field changes; a null or zero id clears both the
        // vehicle and its description.
        if (id != null && descricao == null) {
            throw new ExceptionRes(R.string.entrega_veiculo_nao_encontrado);
        }
        VeiculoDescricao.set(descricao);
        Veiculo.set(id);
    }

    public String getFk_VeiculoDescricao() {
        return VeiculoDescricao.get();
    }

    public String getNroEnvio() {
        return NroEnvio.get();
    }

    public void setNroEnvio(String nro) {
        NroEnvio.set(nro);
    }

    public Integer getFk_TransportadoraInteger() {
        return Transportadora.get();
    }

    public void setFk_TransportadoraInteger(Integer id) throws Exception {
        id = id(id);
        // Only cadastro rows flagged chk_transportadora = 'S' are accepted as carriers; an id of
        // another record fails like a missing one.
        String fantasia = lookup("select coalesce(fantasia, razao_social, '') from cadastro where _id = ? and chk_transportadora = 'S'", id);
        if (id != null && fantasia == null) {
            throw new ExceptionRes(R.string.entrega_transportadora_nao_encontrada);
        }
        // Name and id are written only after the check passes, so a refused id leaves the previous
        // carrier in place.
        TransportadoraFantasia.set(fantasia);
        Transportadora.set(id);
    }

    public String getFk_TransportadoraFantasia() {
        return TransportadoraFantasia.get();
    }
}
