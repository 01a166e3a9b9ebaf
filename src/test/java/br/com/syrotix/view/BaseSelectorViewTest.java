/*
 * Tests the screen that chooses the local database. The test creates a second database file named
 * through DataBaseFuturaMobile's suffix and fills the static BasesSaved list with the base in use
 * (empty name) and that second base. It then opens the screen and checks its RecyclerView, whose
 * extra last row is the new-base entry. It tries deleting each base, with refusal, cancel and
 * confirm, and checks which screen a row tap starts.
 */
package br.com.syrotix.view;

import br.com.syrotix.teste.TesteBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.syrotix.R;
import br.com.syrotix.bd.creator.DataBaseFuturaMobile;
import futura.android.application.br.BasesSaved;

/** The choice of the local database. */
public class BaseSelectorViewTest extends TesteBase {

    /** The list's rows, laid out. */
    private static View linha(RecyclerView rv, int posicao) {
        // Idling applies pending adapter updates, and the fixed 1080x1920 measure and layout make
        // the RecyclerView create its child views; getChildAt counts attached children, so
        // positions match adapter positions only while every row is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getChildAt(posicao);
    }

    private static String texto(View linha) {
        return ((TextView) linha.findViewById(R.id.tvBaseId)).getText().toString();
    }

    private static void responder(int botao) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listaAbreEApagaBases() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DataBaseFuturaMobile loja2 = new DataBaseFuturaMobile();
        loja2.setBdSufix("loja2");
        // Creating the file lets the deletion be seen later through getDatabasePath.
        app.openOrCreateDatabase(loja2.getBdNome(), 0, null).close();
        // The list is static, so it is cleared before the two bases are added.
        BasesSaved.mBasesSaveds.clear();
        for (String nome : new String[]{"", "loja2"}) {
            BasesSaved base = new BasesSaved();
            base.setName(nome);
            BasesSaved.mBasesSaveds.add(base);
        }
        BaseSelectorView tela = Robolectric.buildActivity(BaseSelectorView.class).setup().get();
        RecyclerView rv = tela.findViewById(R.id.rvBasesSelect);
        // Three rows: the two saved bases plus the new-base entry.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("loja2", texto(linha(rv, 1)));
        assertEquals(tela.getString(R.string.Nova_Base), texto(linha(rv, 2)));
        // The new-base row hides its delete icon.
        assertEquals(View.GONE, linha(rv, 2).findViewById(R.id.ivExcluir).getVisibility());
        // The base in use is not deleted.
        linha(rv, 0).findViewById(R.id.ivExcluir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is the base with the empty name, the one in use, and tapping delete only shows a
        // refusal.
        assertEquals(tela.getString(R.string.Nao_Deletar_DB), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Another one only once confirmed.
        linha(rv, 1).findViewById(R.id.ivExcluir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        responder(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling keeps the file.
        assertTrue(app.getDatabasePath(loja2.getBdNome()).exists());
        linha(rv, 1).findViewById(R.id.ivExcluir).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        responder(DialogInterface.BUTTON_POSITIVE);
        assertFalse(app.getDatabasePath(loja2.getBdNome()).exists());
        // After the confirmed delete the list shrinks to the base in use plus the new-base row.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals(tela.getString(R.string.Nova_Base), texto(linha(rv, 1)));
        // A base opens the home screen; '+' the activation.
        linha(rv, 0).performClick();
        // Each tap starts an activity, which getNextStartedActivity takes off the shadow's queue.
        assertEquals(MainView.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
        linha(rv, 1).performClick();
        assertEquals(TokenView.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }
}
