package app.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog fragment that keeps its dialog and its cancelable choice in fields.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Dialog dialog;
    protected boolean cancelable = true;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = super.onCreateDialog(savedInstanceState);
        setCancelable(cancelable);
        return dialog;
    }

    public void setDialogTheme(int theme) {
        setStyle(STYLE_NORMAL, theme);
    }
}
