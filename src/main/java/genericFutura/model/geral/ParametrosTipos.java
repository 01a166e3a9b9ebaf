package genericFutura.model.geral;

import futura.android.br.R;

public class ParametrosTipos {

    public enum TemaTipo {
        PADRAO(R.style.AppTheme),
        ESCURO(R.style.AppTheme_Escuro);

        private final int mResId;

        TemaTipo(int resId) {
            mResId = resId;
        }

        public int getResId() {
            return mResId;
        }
    }
}
