package br.com.syrotix.produtoimagem.camerafactory;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.produtoimagem.cropper.CameraCropperEditor;

import futura.android.basedados.br.BaseDados;
import futura.android.mensage.br.MensagemView;
import futura.android.replicador.br.base.ReplicadorRegistro;
import futura.android.util.br.FuncoesUteis;

import java.io.File;

/**
 * Takes a photo of a product: the camera shoots into a file, the photo goes through the editor (crop, rotate, flip),
 * and is kept as a new image of the product, with a reduced copy, under a negative id until it is sent to the server
 * (recorded for sending). The listener is told once the image is kept.
 */
public class CameraActivity extends AppCompatActivity {

    public interface Listener {
        void onSuccess();
    }

    private static final String EXTRA_PRODUTO_ID = "produto_id";
    private static final int REQUEST_EDITOR = 1;
    private static final String ESTADO_ARQUIVO = "arquivo";
    private static Listener sListener;
    private File mArquivo;

    public static void execute(Activity activity, int produtoId, Listener listener) {
        sListener = listener;
        activity.startActivity(new Intent(activity, CameraActivity.class).putExtra(EXTRA_PRODUTO_ID, produtoId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-created while the editor is open: the photo taken before is the one it edits.
            mArquivo = (File) savedInstanceState.getSerializable(ESTADO_ARQUIVO);
            return;
        }
        try {
            File pasta = new File(getFilesDir(), "produto_imagem");
            pasta.mkdirs();
            mArquivo = new File(pasta, getIntent().getIntExtra(EXTRA_PRODUTO_ID, 0) + "_" + System.currentTimeMillis() + ".jpg");
            CameraDispositivo.fotografar(mArquivo);
            startActivityForResult(new Intent(this, CameraCropperEditor.class)
                    .putExtra("produto_imagem_bitmap", mArquivo.getAbsolutePath()), REQUEST_EDITOR);
        } catch (Exception e) {
            MensagemView.showErrorAndFinish(this, e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(ESTADO_ARQUIVO, mArquivo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            mArquivo.delete();
            finish();
            return;
        }
        try {
            String foto = data.getStringExtra(CameraCropperEditor.CROPPER_RETURN_PATH_FINALLY);
            String fotoLow = foto.replace(".jpg", "_low.jpg");
            CameraUtils.saveBitmap(FuncoesUteis.getImagemRedimensionada(foto, 320, 320), fotoLow);

            // Images not yet on the server get ids below zero; the server's id replaces them when sent.
            BaseDados bd = BaseDados.getInstance();
            int id;
            Cursor c = bd.rawQuery("select min(_id) from produto_imagem", null);
            try {
                c.moveToFirst();
                id = Math.min(c.getInt(0), 0) - 1;
            } finally {
                c.close();
            }
            ContentValues valores = new ContentValues();
            valores.put("_id", id);
            valores.put("fk_produto", getIntent().getIntExtra(EXTRA_PRODUTO_ID, 0));
            valores.put("foto", foto);
            valores.put("foto_low", fotoLow);
            bd.insert("produto_imagem", valores);
            ReplicadorRegistro.registrar("produto_imagem", id, ReplicadorRegistro.TipoOperacao.INSERT);

            finish();
            if (sListener != null)
                sListener.onSuccess();
        } catch (Exception e) {
            MensagemView.showErrorAndFinish(this, e);
        }
    }
}
