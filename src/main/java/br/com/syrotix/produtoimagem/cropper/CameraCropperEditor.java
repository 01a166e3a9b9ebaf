/*
 * Lets the user crop, flip and rotate a photo stored in a file, then writes the edited image back
 * over that same file. The file path arrives as an intent extra. The file is decoded on a
 * background task with its EXIF rotation applied, then shown in a CropImageView whose toolbar
 * buttons transform it. Confirming saves the cropped image and returns the path through setResult.
 * mBitmap stays null until loading finishes, and every edit and confirm handler checks it first.
 */
package br.com.syrotix.produtoimagem.cropper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import br.com.syrotix.R;
import br.com.syrotix.produtoimagem.camerafactory.CameraUtils;

import com.canhub.cropper.CropImageView;

import futura.android.mensage.br.MensagemView;
import futura.android.util.br.FuncoesUteis;

import genericFutura.utils.GenericUtils;

import java.io.File;

public class CameraCropperEditor extends AppCompatActivity {

    /**
     * Result extra key holding the saved path, which is always the same path that was passed in.
     */
    public static final String CROPPER_RETURN_PATH_FINALLY = "cropper_return_path_finally";

    /**
     * Null until the background load succeeds, so it acts as the loaded flag. The crop-complete
     * listener also replaces it with the cropped image.
     */
    private Bitmap mBitmap;
    private CropImageView mCropImageView;
    /**
     * This path is both read at load time and overwritten on confirm.
     */
    private String mFilePathOriginal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_cropper_editor);

        // Expects the extras to hold a file path under the key "produto_imagem_bitmap".
        final File lImagem = new File(getIntent().getExtras().getString("produto_imagem_bitmap"));
        mCropImageView = (CropImageView)findViewById(R.id.CameraCropper_ImgView);

        mFilePathOriginal = lImagem.getAbsolutePath();
        // Loading runs asynchronously, so the buttons wired below can be tapped before a bitmap
        // exists; that is why each one checks mBitmap for null.
        loadBitmap(lImagem.getAbsolutePath());

        findViewById(R.id.CameraCropper_FlipHorizontal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap == null)
                    return;
                mCropImageView.flipImageHorizontally();
            }
        });

        findViewById(R.id.CameraCropper_FlipVeritical).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap == null)
                    return;
                mCropImageView.flipImageVertically();
            }
        });

        findViewById(R.id.CameraCropper_RotateLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap == null)
                    return;
                // Negative degrees turn the image counterclockwise. Flips and rotations accumulate
                // inside the view, not in mBitmap.
                mCropImageView.rotateImage(-90);
            }
        });

        findViewById(R.id.CameraCropper_RotateRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBitmap == null)
                    return;
                mCropImageView.rotateImage(90);
            }
        });

        findViewById(R.id.CameraCropper_Cancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        findViewById(R.id.CameraCropper_Confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (mBitmap == null)
                        return;

                    Intent intent = new Intent();
                    // The cropped image reflects every flip and rotation applied in the view. It
                    // is written over the original file, so the caller reads the edited image from
                    // the path it sent.
                    CameraUtils.saveBitmap(mCropImageView.getCroppedImage(), mFilePathOriginal);
                    intent.putExtra(CROPPER_RETURN_PATH_FINALLY, mFilePathOriginal);

                    setResult(RESULT_OK, intent);
                    finish();

                } catch (Exception e) {
                    // A save failure keeps the activity open and shows the message, so the user
                    // can retry or cancel.
                    MensagemView.show(
                            CameraCropperEditor.this,
                            FuncoesUteis.getExceptionMessage(e),
                            MensagemView.MensageTipo.ERRO
                    );
                }
            }
        });

        mCropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView pView, CropImageView.CropResult pCropResult) {
                mBitmap = pView.getCroppedImage();
            }
        });

        GenericUtils.lockOrientationChange(CameraCropperEditor.this);
    }

    private void loadBitmap(final String pPath) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the view
        // is touched only in the latter.
        new AsyncTask<Void, Void, TaskResult>() {

            @Override
            protected TaskResult doInBackground(Void... pParams) {
                TaskResult result = new TaskResult();
                try {
                    // Exceptions are stored in the result instead of thrown, so the main thread
                    // can report them.
                    result.mBitmap = fileToBitmap();
                } catch (Exception e) {
                    result.mException = e;
                }
                return result;
            }

            @Override
            protected void onPostExecute(TaskResult pResult) {
                super.onPostExecute(pResult);
                // An error closes the activity. A null bitmap with no exception leaves the view
                // empty and the buttons inert.
                if (pResult.mException != null) {

                    MensagemView.showErrorAndFinish(
                            CameraCropperEditor.this,
                            pResult.mException
                    );

                } else if (pResult.mBitmap != null) {
                    mBitmap = pResult.mBitmap;
                    mCropImageView.setImageBitmap(mBitmap);
                }
            }

            private Bitmap fileToBitmap() throws Exception {

                // decodeFile yields null for an undecodable file; the later getWidth call then
                // throws, and doInBackground captures that exception.
                Bitmap bitmap = BitmapFactory.decodeFile(pPath);
                ExifInterface exif = new ExifInterface(pPath);

                // A missing tag reads as 0, which reaches the default branch and leaves the matrix
                // as identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

                Matrix matrix = new Matrix();
                // Only the three rotation values change the matrix; flip, transpose, transverse
                // and unknown values leave the pixels as stored. For example, ROTATE_90 turns a
                // 4000x3000 image into 3000x4000.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.postRotate(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.postRotate(180);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.postRotate(270);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                    case ExifInterface.ORIENTATION_UNDEFINED:
                    default:
                        break;
                }

                // Passing true filters pixels while the matrix rotates them.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }.execute();
    }


    @Override
    protected void onResume() {
        // The opening animation is set before super.onResume runs.
        FuncoesUteis.setAnimacaoAbrirActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        FuncoesUteis.setAnimacaoFecharActivity(CameraCropperEditor.this);
        super.onPause();
    }

    /**
     * Carries the outcome of the background decode to the main thread: a bitmap on success, an
     * exception on failure.
     */
    private static class TaskResult {
        private Bitmap mBitmap;
        private Exception mException;
    }

}
