package futura.android.util.br.customizacoes;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import me.grantland.widget.AutofitTextView;

/**
 * Lookup field: the code of the chosen row (typed, or set by the search), its description and a search button.
 * Clicks and long clicks on the view, its button or its description go to this view's listeners, so the listener
 * sees the lookup (and its id). android:hint is shown while there is no description. The inner views have no ids, so several
 * lookups on one screen keep their own state.
 */
public class Getlookup extends LinearLayout {

    private final EditText mCodigo;
    private final AutofitTextView mDescricao;
    private final ImageButton mConsulta;

    public Getlookup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mCodigo = new EditText(context);
        mCodigo.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCodigo.setEms(4);
        mDescricao = new AutofitTextView(context);
        mDescricao.setMaxLines(2);
        mDescricao.setPadding(8, 0, 8, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        mDescricao.setHint(a.getText(0));
        a.recycle();
        mConsulta = new ImageButton(context);
        mConsulta.setImageResource(android.R.drawable.ic_menu_search);
        addView(mCodigo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mDescricao, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mConsulta, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return mCodigo;
    }

    public String getEditTextText() {
        return mCodigo.getText().toString();
    }

    public String getAutoFitTextViewText() {
        return mDescricao.getText().toString();
    }

    public void setAutoFitTextViewText(String texto) {
        mDescricao.setText(texto);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        OnClickListener repassa = l == null ? null : v -> l.onClick(this);
        super.setOnClickListener(repassa);
        mConsulta.setOnClickListener(repassa);
        mDescricao.setOnClickListener(repassa);
    }

    @Override
    public void setOnLongClickListener(final OnLongClickListener l) {
        OnLongClickListener repassa = l == null ? null : v -> l.onLongClick(this);
        super.setOnLongClickListener(repassa);
        mConsulta.setOnLongClickListener(repassa);
        mDescricao.setOnLongClickListener(repassa);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mCodigo.setEnabled(enabled);
        mDescricao.setEnabled(enabled);
        mConsulta.setEnabled(enabled);
    }
}
