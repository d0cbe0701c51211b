package app.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the generated password on the generator screen.
 */
public class GeneratedPasswordView extends TextView {
    public GeneratedPasswordView(Context context) {
        super(context);
    }

    public GeneratedPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
