package app.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The hint line above a password or entry form; setHint shows the text while the view is empty.
 */
public class PasswordHintView extends TextView {
    public PasswordHintView(Context context) {
        super(context);
    }

    public PasswordHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
