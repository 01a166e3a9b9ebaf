/*
 * Lets the user page through one preview per theme kind and reports the page on screen as the
 * chosen theme id. Once the host activity exists, the fragment takes the shared Parametros from
 * it, wires the back and forward arrows, and builds one preview fragment per TemaTipo value. It
 * then feeds the previews to a ViewPager through the inner adapter and opens on the page whose
 * index equals the ordinal of the current theme. A page-change listener dims the arrow at either
 * end, and a TabLayout shows the pages as dots. getThemeId relies on page position matching the
 * enum ordinal, so the pages must stay in values() order.
 */
package br.com.syrotix.fragment.configuracoes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.syrotix.R;

import com.google.android.material.tabs.TabLayout;

import futura.android.mensage.br.MensagemView;

import genericFutura.model.geral.Parametros;
import genericFutura.model.geral.ParametrosTipos;

import java.util.ArrayList;

public class AparenciaFrag extends Fragment{

    /**
     * Contract the host activity must implement so the fragment can read the shared Parametros; if
     * it is missing, an error message is shown and setup goes no further.
     */
    public interface Listener{
        Parametros onGetParametros();
    }

    private ViewPager mViewPager;
    private Parametros mParametros;
    private ArrayList<TemaPreviewFrag> mTemaFragments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_aparencia_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Checked before any view work, so on failure no arrows, pager or dots are set up.
        if(!(getActivity() instanceof Listener)){
            MensagemView.show(getActivity(), "Interface AparenciaFrag.Listener não implementada.", MensagemView.MensageTipo.ERRO);
            return;
        }

        mParametros = ((Listener)getActivity()).onGetParametros();

        // Order matters: criarTemaFragments needs mParametros, read just above, to choose the
        // starting page and the starting arrow alpha.
        iniciarComponentes();
        criarTemaFragments();
        dataBinding();
    }

    // *************** APIs ******************* /

    public int getThemeId(){
        // Position equals the TemaTipo ordinal because the pages are built in values() order; for
        // example, with the third page shown this returns 2.
        return mViewPager.getCurrentItem();
    }

    // ****************************************************** Internal ********************************************** /
    private void iniciarComponentes(){

        // Each arrow moves the pager by one page; ViewPager clamps the requested position to the
        // adapter range, so forward on the last page stays put.
        ImageButton btnTemaForward = (ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_forward_button);
        btnTemaForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to a fresh lookup if the field has not been stored yet.
                if(mViewPager == null)
                    mViewPager = (ViewPager) getView().findViewById(R.id.AparenciaFrag_vpTema);

                int newPosition = mViewPager.getCurrentItem() + 1;
                mViewPager.setCurrentItem(newPosition);
            }
        });

        ImageButton btnTemaBack = (ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_back_button);
        btnTemaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mViewPager == null)
                    mViewPager = (ViewPager) getView().findViewById(R.id.AparenciaFrag_vpTema);

                // From position 0 this asks for -1, which the pager clamps back to 0.
                int newPosition = mViewPager.getCurrentItem() - 1;
                mViewPager.setCurrentItem(newPosition);
            }
        });
    }

    /**
     * Builds one preview per TemaTipo in declaration order, so page i matches the ordinal of
     * temaTipos[i]; each preview gets that value's resource id and its toString as title.
     */
    private void criarTemaFragments(){
        mTemaFragments = new ArrayList<>();

        ParametrosTipos.TemaTipo[] temaTipos = ParametrosTipos.TemaTipo.values();

        TemaPreviewFrag tFrag;
        for(int i = 0; i < temaTipos.length; i++){
            ParametrosTipos.TemaTipo tipo = temaTipos[i];

            tFrag = new TemaPreviewFrag();
            tFrag.setTemaId(tipo.getResId());
            tFrag.setTitulo(tipo.toString());
            mTemaFragments.add(tFrag);
        }

        // Uses the child fragment manager because the previews live inside this fragment.
        final PagerAdapter pagerAdapter = new PagerAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) getView().findViewById(R.id.AparenciaFrag_vpTema);
        mViewPager.setAdapter(pagerAdapter);
        // The page-change listener is attached only afterwards, so the arrow alpha for the
        // starting page is applied directly on the next line.
        mViewPager.setCurrentItem(mParametros.getTema().ordinal());
        setArrowButtonsTint(mParametros.getTema().ordinal(), pagerAdapter.getCount());
        // Only onPageSelected acts, re-dimming the arrows whenever a swipe or arrow tap lands on a
        // new page.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setArrowButtonsTint(position, pagerAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        TabLayout mTabLayout = (TabLayout) getView().findViewById(R.id.AparenciaFrag_dots);
        // Tabs are built from the pager's adapter, which defines no page titles, and the true flag
        // keeps them refreshed when the adapter data changes.
        mTabLayout.setupWithViewPager(mViewPager, true);
    }

    /**
     * Back arrow drops to alpha 0.3 on page 0 and forward arrow on the last page; with 4 themes,
     * position 3 dims only forward, and with a single theme both are dimmed.
     */
    private void setArrowButtonsTint(int position, int pageCount){
        if(position == 0) ((ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_back_button)).setAlpha(0.3f);
        else ((ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_back_button)).setAlpha(1f);

        if(position == pageCount - 1) ((ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_forward_button)).setAlpha(0.3f);
        else ((ImageButton) getView().findViewById(R.id.AparenciaFrag_tema_forward_button)).setAlpha(1f);
    }

    // <dataBinding>
    private void dataBinding(){
    	
    }
    // </dataBinding>

    // **************************************************** Adapter ************************************************** /
    public class PagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Hands out the prebuilt preview instances instead of creating new ones, so page count and
         * order follow mTemaFragments.
         */
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mTemaFragments.get(position);
        }

        @Override
        public int getCount() {
            return mTemaFragments.size();
        }
    }
}
