package genericFutura.view;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the framework's screens: the progress dialog they show during long work.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public ProgressDialog getProgressDialog() {
        return new ProgressDialog(this);
    }
}
