/*
 * Checks whether the installed build is older than the newest mandatory app version the server
 * lists for this system, and if so posts a message for the screens. validateMinVersion starts a
 * named thread. That thread connects through a ReplicadorEnvio, queries VERSAO_APP, compares the
 * highest VERSAO_CODIGO with the package's versionCode and posts the formatted text into the
 * LiveData that getSimpleErrorMessage returns. Companion hands out a single instance, so every
 * screen observes the same LiveData.
 */
package genericFutura.replicador.api.interactor;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.embarcadero.javaandroid.TJSONArray;

import futura.android.application.br.MobileApp;
import futura.android.br.R;
import futura.android.replicador.br.base.ReplicadorEnvio;
import futura.android.util.br.FuncoesUteis;

/**
 * The minimum app version the server accepts: the newest mandatory version of this system in its
 * VERSAO_APP table. A build older than that gets the message through {@link #getSimpleErrorMessage()}.
 */
public final class MinVersionInteractor {

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private MinVersionInteractor mInstance;

        private Companion() {
        }

        /**
         * Synchronized so that two threads asking at the same moment cannot each create an
         * instance with its own LiveData.
         */
        public synchronized MinVersionInteractor getInstance() {
            if (mInstance == null) mInstance = new MinVersionInteractor();
            return mInstance;
        }
    }

    /** Each check's message is handed to one observer once: a later screen does not show it again. */
    private final MutableLiveData<String> mSimpleErrorMessage = new MutableLiveData<String>() {
        // Each setValue sets this flag, and the first wrapped observer that receives the value
        // clears it. postValue from validar reaches setValue on the main thread.
        private boolean mPendente;

        @Override
        public void setValue(String pMensagem) {
            mPendente = true;
            super.setValue(pMensagem);
        }

        @Override
        public void observe(LifecycleOwner pOwner, Observer<? super String> pObserver) {
            // The observer is wrapped. A screen that starts observing later is still given the
            // last value by LiveData, but the flag is already false, so the value is dropped. With
            // two observers, only the one notified first gets the message.
            super.observe(pOwner, pMensagem -> {
                if (mPendente) {
                    mPendente = false;
                    pObserver.onChanged(pMensagem);
                }
            });
        }
    };

    private MinVersionInteractor() {
    }

    public LiveData<String> getSimpleErrorMessage() {
        return mSimpleErrorMessage;
    }

    /** Asks the server in the background. */
    public void validateMinVersion() {
        // The network call runs off the main thread. Any failure, such as no connection or a query
        // error, is only logged, and then no message is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    validar();
                } catch (Exception e) {
                    Log.w("MinVersion", e);
                }
            }
        }, "MinVersion").start();
    }

    private void validar() throws Exception {
        MobileApp vApp = MobileApp.getInstance();
        ReplicadorEnvio vReplicador = new ReplicadorEnvio(null);
        vReplicador.verificarConexao();
        // "first 1 … order by VERSAO_CODIGO desc" returns the highest mandatory version code.
        // Development versions are excluded unless this build is itself a development version.
        TJSONArray vVersoes = vReplicador.GetSQL("select first 1 VERSAO, VERSAO_CODIGO from VERSAO_APP where SISTEMA_ID = ?"
                + " and OBRIGATORIA = 'S'" + (FuncoesUteis.isVersaoDesenvolvimento() ? "" : " and DESENVOLVIMENTO <> 'S'")
                + " order by VERSAO_CODIGO desc", vApp.getSistemaID());
        @SuppressWarnings("deprecation")
        int vInstalada = vApp.getPackageManager().getPackageInfo(vApp.getPackageName(), 0).versionCode;
        // Example: the server returns VERSAO_CODIGO 42 and the installed versionCode is 40, so the
        // message with that row's VERSAO text is posted. An empty result posts nothing.
        if (vVersoes.size() > 0 && vVersoes.getJSONObject(0).getInt("VERSAO_CODIGO") > vInstalada) {
            mSimpleErrorMessage.postValue(vApp.getString(R.string.replicador_versao_minima, vVersoes.getJSONObject(0).getString("VERSAO")));
        }
    }
}
