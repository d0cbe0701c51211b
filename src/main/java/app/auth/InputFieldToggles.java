package app.auth;

import android.widget.EditText;

/**
 * The show/hide state of a secret input field.
 */
final class InputFieldToggles {
    private InputFieldToggles() {
    }

    /** The field whose input type the eye toggles switch, and whether it has its own typeface. */
    static final class ToggleFieldState {
        final EditText editText;
        final boolean usesCustomTypeface;

        ToggleFieldState(EditText editText, boolean usesCustomTypeface) {
            this.editText = editText;
            this.usesCustomTypeface = usesCustomTypeface;
        }
    }
}
