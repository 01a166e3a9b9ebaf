/*
 * Previews the main screen under a chosen theme by inflating the main layout through a
 * ContextThemeWrapper. Before the view is created, the caller sets the theme id and the title
 * through the setters. Both values are saved with the instance state and read back on recreation:
 * the theme when the view is inflated, and the title once the activity is ready. The preview hides
 * four sections and fixes the version text.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import br.com.syrotix.R;

public class TemaPreviewFrag extends Fragment {

    private static final String TITULO = "titulo";
    private static final String TEMA_ID = "tema_id";

    private String mTitulo;
    private int mTemaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme id must be known before inflating, so on recreation it is restored here and
        // not in onActivityCreated.
        if (savedInstanceState != null) {
            this.mTemaId = savedInstanceState.getInt(TEMA_ID);
        }

        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), mTemaId);
        LayoutInflater localInflater = LayoutInflater.from(contextThemeWrapper);

        // Inflating through the themed inflater makes the layout's styles come from mTemaId
        // instead of the activity's theme.
        return localInflater.inflate(R.layout.main, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // The title is restored before the toolbar title is set a few steps below.
            this.mTitulo = savedInstanceState.getString(TITULO);
        }

        Toolbar toolbar = getView().findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setTitle(mTitulo);

        // These four sections are hidden in the preview.
        getView().findViewById(R.id.menu_lyControlecaixa).setVisibility(View.GONE);
        getView().findViewById(R.id.Main_lyIgnoringBatteryOptimizations).setVisibility(View.GONE);
        getView().findViewById(R.id.Main_lyConsultaOnline).setVisibility(View.GONE);
        getView().findViewById(R.id.Main_cvUser).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.Main_version_textview)).setText("versao: 9999.99.99");
    }

    /**
     * Must be called before the view is created; changing it later does not update a toolbar that
     * already exists.
     */
    public void setTitulo(String mTitulo) {
        this.mTitulo = mTitulo;
    }

    /**
     * Read only when the view is inflated, so it must be set before the fragment creates its view.
     */
    public void setTemaId(int mTemaId) {
        this.mTemaId = mTemaId;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving both values lets a recreated fragment rebuild the same preview without the
        // setters being called again.
        outState.putString(TITULO, mTitulo);
        outState.putInt(TEMA_ID, mTemaId);
        super.onSaveInstanceState(outState);
    }
}
