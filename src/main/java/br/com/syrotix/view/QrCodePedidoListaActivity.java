/*
 * Lets the user scan several order codes into an on-screen list and return them all at once. Each
 * code handed to onSelectCodBarra is appended to mListaPedido unless it is already there. The
 * RecyclerView adapter reads that same list directly, so every change is followed by a refresh on
 * the UI thread. The finish button returns the whole list, and it refuses to do so while the list
 * is empty.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.barcodereader.BarcodeCaptureActivity;
import genericFutura.model.geral.Parametros;

import java.util.ArrayList;

public class QrCodePedidoListaActivity extends BarcodeCaptureActivity {

    // constants used to pass extra data in the intent
    public static final String QR_CODE_VALUE_RETURN = "qr_code_codigo";

    /**
     * Holds the scanned codes in scan order with no repeats. It is the single source for both the
     * adapter and the returned result.
     */
    private ArrayList<String> mListaPedido;
    private QrCodeArrayListAdapter mAdapter;
    private RecyclerView mRegistros;
    private FloatingActionButton mBotaoConcluido;

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        FuncoesUteis.setBarcodeLineAnimation(findViewById(R.id.animation_view));

        // Keeps the display on while several codes are scanned one after another.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The list must exist before the adapter is attached, because getItemCount reads its size.
        mListaPedido = new ArrayList<>();
        mAdapter = new QrCodeArrayListAdapter();

        mRegistros = (RecyclerView) findViewById(R.id.qrcode_lista_itens);
        mRegistros.setAdapter(mAdapter);
        mRegistros.setLayoutManager(new LinearLayoutManager(this));

        mBotaoConcluido = (FloatingActionButton) findViewById(R.id.qrcode_lista_botao_concluir);
        mBotaoConcluido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty list is rejected with a warning and the screen stays open, so a result
                // is never returned without at least one order.
                if(mListaPedido.isEmpty())
                {
                    MensagemView.show(QrCodePedidoListaActivity.this, "Selecione pelo menos um pedido para continuar!", MensagemView.MensageTipo.AVISO);
                    return;
                }

                finishAndReturn();
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_barcodecapture_lista;
    }

    @Override
    public int getMainLayoutId() {
        return R.id.barcodecapture_main_layout;
    }

    @Override
    public int getCaptureRegionLayoutId() {
        return R.id.barcodecapture_capture_region_layout;
    }

    /**
     * Same camera choice as the other scan screens: GOOGLE uses the first camera view and BARCODE
     * the second, hiding the unused one. Any other value keeps the first view without touching
     * visibility.
     */
    @Override
    public int getCameraSourceId() {

        switch (Parametros.getInstace().getTipoLeitorCodigoBarras())
        {
            case GOOGLE:
                findViewById(R.id.barcodecapture_cameraSource).setVisibility(View.VISIBLE);
                findViewById(R.id.barcodecapture_cameraSource2).setVisibility(View.GONE);
                return R.id.barcodecapture_cameraSource;
            case BARCODE:
                findViewById(R.id.barcodecapture_cameraSource).setVisibility(View.GONE);
                findViewById(R.id.barcodecapture_cameraSource2).setVisibility(View.VISIBLE);
                return R.id.barcodecapture_cameraSource2;

            default:
                return R.id.barcodecapture_cameraSource;
        }

    }

    @Override
    protected void onSelectCodBarra(String codigo)
    {

        // The check uses contains, which compares by equals. Reading "A", "B", then "A" again
        // leaves ["A", "B"] and shows the already-inserted warning.
        if(!mListaPedido.contains(codigo))
        {
            mListaPedido.add(codigo);

            // The list changes on the calling thread, but the adapter refresh and the warning are
            // posted with runOnUiThread so views are only touched on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MensagemView.show(QrCodePedidoListaActivity.this, "Pedido j\u00e1 inserido", MensagemView.MensageTipo.AVISO);
                }
            });

        }

    }

    /**
     * Refreshes all rows rather than inserting one, since only an append happened but every
     * position may need to be rebound.
     */
    private void notifyDataSetChanged()
    {
        if(mRegistros.getAdapter() != null)
            mRegistros.getAdapter().notifyDataSetChanged();
    }

    /**
     * An ArrayList goes through the Serializable overload of putExtra under the same key the
     * single-code screens use. The caller therefore gets a list here, not a String.
     */
    public void finishAndReturn() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(QR_CODE_VALUE_RETURN, mListaPedido);

        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Holds the inflated card so onBindViewHolder can look up its two text views.
     */
    public class ViewHolderson extends RecyclerView.ViewHolder {
        public LinearLayout mCardView;

        public ViewHolderson(LinearLayout v) {
            super(v);
            mCardView = v;
        }
    }

    public class QrCodeArrayListAdapter extends RecyclerView.Adapter<QrCodePedidoListaActivity.ViewHolderson> {

        @Override
        public ViewHolderson onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cardview_barcode_leitura, parent, false);
            ViewHolderson vh = new ViewHolderson(v);
            return vh;
        }

        /**
         * The first text shows a 1-based sequence number, for example position 0 shows "1". The
         * second shows the scanned code.
         */
        @Override
        public void onBindViewHolder(ViewHolderson holder, int position) {

            TextView txtCodigo;

            String codigo = mListaPedido.get(position);

            txtCodigo = (TextView) holder.mCardView.findViewById(R.id.cardview_barcode_leitura_codigo);
            txtCodigo.setText(Integer.toString((position + 1)));

            txtCodigo = (TextView) holder.mCardView.findViewById(R.id.cardview_barcode_leitura_registro);
            txtCodigo.setText(codigo);


        }

        @Override
        public int getItemCount() {
            return mListaPedido.size();
        }
    }
}
