package br.com.syrotix.interfaces;

import br.com.syrotix.model.produto.Reposicao;
import br.com.syrotix.model.produto.ReposicaoItem;
import futura.android.dialog.SubMenuDialog;

/** The replenishment request screen, as its tabs reach it: the request, the item being typed, the mode. */
public interface ReposicaoCadastroListener {
    Reposicao getReposicao();

    ReposicaoItem getReposicaoItem();

    SubMenuDialog.SubMenuTipo getOperacao();

    /** Starts a new item to type, and answers it. */
    ReposicaoItem onNovoItemDigitacao();
}
