package futura.android.basedados.br.sistema;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's records: the record's state (LOADING while its values are filled from the
 * database or the screen is being bound, BROWSING otherwise) and the listeners told when a field of
 * the record changes. While LOADING no field change is announced.
 */
public abstract class BaseCadastro {

    public enum BaseCadastroState {
        LOADING,
        BROWSING
    }

    public interface FieldOnChangeListener {
        void onChange(String campo, Object valor);
    }

    private BaseCadastroState mState = BaseCadastroState.BROWSING;
    private final List<FieldOnChangeListener> mFieldListeners = new ArrayList<>();

    public BaseCadastroState getState() {
        return mState;
    }

    public void setState(BaseCadastroState state) {
        mState = state;
    }

    public boolean isLoading() {
        return mState == BaseCadastroState.LOADING;
    }

    public void addFieldOnChangeListener(FieldOnChangeListener listener) {
        if (!mFieldListeners.contains(listener)) {
            mFieldListeners.add(listener);
        }
    }

    public void removeFieldOnChangeListener(FieldOnChangeListener listener) {
        mFieldListeners.remove(listener);
    }

    /** Tells the listeners that a field changed (its column name and new value), unless LOADING. */
    protected void fieldOnChange(String campo, Object valor) {
        if (isLoading()) {
            return;
        }
        for (FieldOnChangeListener listener : new ArrayList<>(mFieldListeners)) {
            listener.onChange(campo, valor);
        }
    }
}
