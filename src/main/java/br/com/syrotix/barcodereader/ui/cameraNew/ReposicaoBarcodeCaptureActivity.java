package br.com.syrotix.barcodereader.ui.cameraNew;

import android.app.Activity;

import br.com.syrotix.barcodereader.parcelable.BarcodeReaderReposicaoParcelable;
import futura.android.util.br.Formatadores;

/** Batch reader of a replenishment request: its company, requester and date head the screen; its items are listed. */
public class ReposicaoBarcodeCaptureActivity extends ItensBarcodeCaptureActivity {

    public static void execute(Activity activity, OnArrayCaptureListener listener, BarcodeReaderReposicaoParcelable reposicao) {
        String data = reposicao.getDataHora() == null ? "" : Formatadores.getInstance().formatadorDataHoraMinuto().format(reposicao.getDataHora());
        iniciar(activity, ReposicaoBarcodeCaptureActivity.class, listener, reposicao.getReposicaoItens(), null,
                reposicao.getEmpresaFantasia() + " - " + reposicao.getSolicitadorNome() + " - " + data);
    }
}
