package app.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An input field for secrets (password, card number, PIN, CVV) whose text the screen shows or
 * masks through its toggle state.
 */
public class SecureEditText extends EditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    final InputFieldToggles.ToggleFieldState toggleState;

    public SecureEditText(Context context) {
        this(context, null);
    }

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        boolean customTypeface = attrs != null && (attrs.getAttributeValue(ANDROID_NS, "fontFamily") != null
                || attrs.getAttributeValue(ANDROID_NS, "typeface") != null);
        toggleState = new InputFieldToggles.ToggleFieldState(this, customTypeface);
    }
}
