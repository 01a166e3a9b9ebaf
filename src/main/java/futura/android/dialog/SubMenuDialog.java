package futura.android.dialog;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import futura.android.br.R;

/**
 * The per-record action menu: a list of the switched-on options (the setters) for one record id.
 * The chosen option comes back through {@link OnSubMenuClick#SubMenuClick(SubMenuTipo, long)} with
 * the id given to {@link #show}. Options stay switched on until they are switched off, so one
 * instance can be reused for several records.
 */
public class SubMenuDialog {

    /**
     * The actions. The ordinal travels in the "operacao" intent extra, so the order of these
     * constants must not change; new ones go at the end.
     */
    public enum SubMenuTipo {
        VISUALIZAR(R.string.util_submenu_visualizar),
        NOVO(R.string.util_submenu_novo),
        EDITAR(R.string.util_submenu_editar),
        CANCELAR(R.string.util_submenu_cancelar),
        EXCLUIR(R.string.util_submenu_excluir),
        EMAIL(R.string.util_submenu_email),
        IMPRIMIR(R.string.util_submenu_imprimir),
        IMPRIMIR_DOC_AUXILIAR(R.string.util_submenu_imprimir_doc_auxiliar),
        ENVIAR_CLOUD(R.string.util_submenu_enviar_cloud),
        RECALCULAR(R.string.util_submenu_recalcular),
        BAIXAR(R.string.util_submenu_baixar),
        CANCELAR_PEDIDO(R.string.util_submenu_cancelar_pedido),
        CANCELAR_BAIXA(R.string.util_submenu_cancelar_baixa),
        ESTOQUE(R.string.util_submenu_estoque);

        private final int mTextoRes;

        SubMenuTipo(int textoRes) {
            mTextoRes = textoRes;
        }

        public int getTextoRes() {
            return mTextoRes;
        }
    }

    /** What the menu is about: it gives the dialog's title. */
    public enum DialogDescricaoView {
        VENDA(R.string.util_submenu_titulo_venda),
        PEDIDO_ITEM(R.string.util_submenu_titulo_pedido_item);

        private final int mTituloRes;

        DialogDescricaoView(int tituloRes) {
            mTituloRes = tituloRes;
        }

        public int getTituloRes() {
            return mTituloRes;
        }
    }

    public interface OnSubMenuClick {
        void SubMenuClick(SubMenuTipo tipo, long id);
    }

    /** Order of the options in the list: the record actions first, "Cancelar" (just close) last. */
    private static final SubMenuTipo[] ORDEM_EXIBICAO = {
            SubMenuTipo.VISUALIZAR, SubMenuTipo.NOVO, SubMenuTipo.EDITAR, SubMenuTipo.ESTOQUE,
            SubMenuTipo.EMAIL, SubMenuTipo.IMPRIMIR, SubMenuTipo.IMPRIMIR_DOC_AUXILIAR,
            SubMenuTipo.ENVIAR_CLOUD, SubMenuTipo.RECALCULAR, SubMenuTipo.BAIXAR,
            SubMenuTipo.CANCELAR_PEDIDO, SubMenuTipo.CANCELAR_BAIXA, SubMenuTipo.EXCLUIR,
            SubMenuTipo.CANCELAR
    };

    private final EnumSet<SubMenuTipo> mOpcoes = EnumSet.noneOf(SubMenuTipo.class);
    private OnSubMenuClick mOnSubMenuClick;
    private AlertDialog mDialog;

    public SubMenuDialog() {
    }

    public void setOnSubMenuClick(OnSubMenuClick listener) {
        mOnSubMenuClick = listener;
    }

    public OnSubMenuClick getOnSubMenuClick() {
        return mOnSubMenuClick;
    }

    /** Switches an option on or off. */
    public void setOpcao(SubMenuTipo tipo, boolean visivel) {
        if (visivel)
            mOpcoes.add(tipo);
        else
            mOpcoes.remove(tipo);
    }

    public boolean isOpcao(SubMenuTipo tipo) {
        return mOpcoes.contains(tipo);
    }

    /** Switches every option off. */
    public void limparOpcoes() {
        mOpcoes.clear();
    }

    public void setVisualizar(boolean value) { setOpcao(SubMenuTipo.VISUALIZAR, value); }
    public void setNovo(boolean value) { setOpcao(SubMenuTipo.NOVO, value); }
    public void setEditar(boolean value) { setOpcao(SubMenuTipo.EDITAR, value); }
    public void setCancelar(boolean value) { setOpcao(SubMenuTipo.CANCELAR, value); }
    public void setExcluir(boolean value) { setOpcao(SubMenuTipo.EXCLUIR, value); }
    public void setEMail(boolean value) { setOpcao(SubMenuTipo.EMAIL, value); }
    public void setImprimir(boolean value) { setOpcao(SubMenuTipo.IMPRIMIR, value); }
    public void setImprimirDocAuxiliar(boolean value) { setOpcao(SubMenuTipo.IMPRIMIR_DOC_AUXILIAR, value); }
    public void setEnviarDataCenter(boolean value) { setOpcao(SubMenuTipo.ENVIAR_CLOUD, value); }
    public void setReCalcular(boolean value) { setOpcao(SubMenuTipo.RECALCULAR, value); }
    public void setBaixar(boolean value) { setOpcao(SubMenuTipo.BAIXAR, value); }
    public void setCancelarPedido(boolean value) { setOpcao(SubMenuTipo.CANCELAR_PEDIDO, value); }
    public void setCancelarBaixa(boolean value) { setOpcao(SubMenuTipo.CANCELAR_BAIXA, value); }
    public void setEstoque(boolean value) { setOpcao(SubMenuTipo.ESTOQUE, value); }

    /** The switched-on options in display order. */
    public List<SubMenuTipo> getOpcoes() {
        List<SubMenuTipo> lista = new ArrayList<>();
        for (SubMenuTipo tipo : ORDEM_EXIBICAO)
            if (mOpcoes.contains(tipo))
                lista.add(tipo);
        return lista;
    }

    /**
     * Opens the menu for the record {@code id}. Choosing an option closes the menu and calls the
     * listener with that option and the id; "Cancelar" is passed on too. Nothing opens when no
     * option is switched on or the activity is finishing.
     */
    public void show(Activity activity, long id, DialogDescricaoView descricao) {
        if (activity == null || activity.isFinishing())
            return;
        final List<SubMenuTipo> opcoes = getOpcoes();
        if (opcoes.isEmpty())
            return;

        CharSequence[] itens = new CharSequence[opcoes.size()];
        for (int i = 0; i < opcoes.size(); i++)
            itens[i] = activity.getString(opcoes.get(i).getTextoRes());

        final long registroId = id;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(itens, (dialog, which) -> {
                    dialog.dismiss();
                    if (mOnSubMenuClick != null)
                        mOnSubMenuClick.SubMenuClick(opcoes.get(which), registroId);
                });
        if (descricao != null)
            builder.setTitle(descricao.getTituloRes());

        dismiss();
        mDialog = builder.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (RuntimeException e) {
                // the window is already gone
            }
        }
        mDialog = null;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
