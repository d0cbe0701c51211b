/*
 * Compound view showing a password field with a strength or confirmation indicator. Construction
 * inflates a layout into this LinearLayout, finds the label, input, indicator and hint children,
 * and sets the hint from the view's XML attributes. Callers then call setState with a Strength,
 * which sets the label text, label color and indicator background, or clears them for EMPTY.
 */
package app.auth;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasswordStrengthView extends LinearLayout {
    public EditText input;
    public Strength state;
    private View indicator;
    private PasswordHintView hintView;
    private TextView strengthText;
    private Context context;

    public PasswordStrengthView(Context context) {
        super(context);
        initView(context, null);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.auth_viewgroup_password_strength, this, false);
        addView(view);
        // Index 0 of the CompMasterPassword styleable supplies the hint text, and the array is
        // recycled only after that read.
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CompMasterPassword);
        strengthText = view.findViewById(R.id.strengthText);
        input = view.findViewById(R.id.input);
        indicator = view.findViewById(R.id.indicator);
        hintView = view.findViewById(R.id.hint);
        hintView.setHint(styles.getString(0));
        styles.recycle();
    }

    /**
     * Each non-EMPTY strength sets both a string and a color resource; for example, MODERATE gives
     * the medium label in password_ok with an indicator of the same color. EMPTY falls to the
     * default branch, which leaves both values at 0, clears the label and shows the disabled
     * background. A null strength throws at the switch.
     */
    public void setState(Strength strength) {
        this.state = strength;
        int text = 0;
        int color = 0;
        switch (strength) {
            case TOO_WEAK:
                text = R.string.master_strength_low;
                color = R.color.password_bad;
                break;
            case MODERATE:
                text = R.string.master_strength_medium;
                color = R.color.password_ok;
                break;
            case STRONG:
                text = R.string.master_strength_high;
                color = R.color.password_good;
                break;
            case MATCH:
                text = R.string.master_confirm_match;
                color = R.color.password_good;
                break;
            case NO_MATCH:
                text = R.string.master_confirm_error;
                color = R.color.password_bad;
                break;
            default:
                break;
        }
        // Zero means no resource was chosen, because valid resource ids are nonzero.
        if (!(text == 0 || color == 0)) {
            strengthText.setText(text);
            strengthText.setTextColor(ColorResolver.getColor(context, color));
            indicator.setBackgroundResource(color);
            return;
        }
        strengthText.setText("");
        indicator.setBackgroundResource(R.color.disabled_background);
    }

    public enum Strength {
        TOO_WEAK,
        MODERATE,
        STRONG,
        MATCH,
        NO_MATCH,
        EMPTY
    }

    /**
     * Blanks the two pre-change callbacks so that subclasses only have to implement
     * afterTextChanged.
     */
    public static abstract class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Do nothing
        }
    }
}
