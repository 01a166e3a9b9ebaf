/*
 * Captures a signature drawn with the finger and returns it to the calling screen as a saved PNG
 * file. Touch events extend a single Path that onDraw repaints. The clear button resets it.
 * Confirming renders the path onto a new white bitmap the size of the pad and writes it to a file
 * named after the current time.
 */
package br.com.syrotix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import futura.android.br.R;
import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;
import genericFutura.model.pedido.PedidoEntrega;

/**
 * A signature drawn with the finger. Confirming saves it as a PNG image (PedidoEntrega's image folder) and returns
 * RESULT_OK with the image's name in the String extra "result_image"; an empty pad is refused.
 */
public class AssinaturaDigitalView extends BaseActivityFuturaMobile {

    public static final String RESULT_IMAGE = "result_image";

    /** The drawing pad: black strokes on white. */
    private static class Quadro extends View {
        /**
         * All strokes share this one path. Each ACTION_DOWN starts a new subpath without erasing
         * earlier ones.
         */
        private final Path mTraco = new Path();
        private final Paint mTinta = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Becomes false only on a finger move. A plain tap runs moveTo but leaves the pad counted
         * as empty.
         */
        private boolean mVazio = true;

        Quadro(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mTinta.setColor(Color.BLACK);
            mTinta.setStyle(Paint.Style.STROKE);
            mTinta.setStrokeWidth(5);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mTraco, mTinta);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Other actions, such as ACTION_UP, only trigger a redraw. Returning true keeps the
            // view receiving the rest of each gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTraco.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTraco.lineTo(event.getX(), event.getY());
                mVazio = false;
            }
            invalidate();
            return true;
        }

        void limpar() {
            mTraco.reset();
            mVazio = true;
            invalidate();
        }

        Bitmap imagem() {
            // Width and height are raised to at least 1 because createBitmap rejects zero sizes.
            // For example, before layout getWidth() is 0 and the bitmap becomes 1 by 1.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The white fill is drawn explicitly because the view's background color is not part
            // of this bitmap.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(mTraco, mTinta);
            return bitmap;
        }
    }

    private Quadro mQuadro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assinatura_digital);
        mQuadro = new Quadro(this);
        ((ViewGroup) findViewById(R.id.AssinaturaDigital_lyQuadro)).addView(mQuadro,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.AssinaturaDigital_btnLimpar).setOnClickListener(v -> mQuadro.limpar());
        findViewById(R.id.AssinaturaDigital_btnConfirmar).setOnClickListener(v -> confirmar());
    }

    private void confirmar() {
        // An empty pad is refused with a warning, and no file is written.
        if (mQuadro.mVazio) {
            MensagemView.show(this, R.string.assinatura_vazia, MensagemView.MensageTipo.AVISO);
            return;
        }
        // The name has the form assinatura_<milliseconds>.png. The caller gets only this name, not
        // the full path.
        String nome = "assinatura_" + System.currentTimeMillis() + ".png";
        File arquivo = PedidoEntrega.getArquivoImagem(nome);
        // The result of mkdirs is not checked; if the folder cannot be made, opening the stream
        // below fails instead.
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream saida = new FileOutputStream(arquivo)) {
            // The quality value does not affect PNG, which is lossless.
            mQuadro.imagem().compress(Bitmap.CompressFormat.PNG, 100, saida);
        } catch (Exception e) {
            // On failure the screen stays open and no result is set.
            MensagemView.show(this, FuncoesUteis.getExceptionMessage(e), MensagemView.MensageTipo.ERRO);
            return;
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_IMAGE, nome));
        finish();
    }
}
