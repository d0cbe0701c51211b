/*
 * Screen that builds a random password from a length slider and four character-class toggles, and
 * shows how strong that password is rated. Each toggle click, slider change, reroll menu item and
 * detected shake calls updatePassword, which reads the controls, asks EventBus.generatePassword
 * for a new password, stores and shows it, then recolours the strength label and bar. The use menu
 * item returns the current password to the caller as the "password" extra with RESULT_OK. The
 * shake detector is started in onResume and its accelerometer listener is removed in onPause.
 */
package app.auth;

import android.content.Intent;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.SeekBar;
import android.widget.TextView;

public class PasswordGenerationActivity extends BaseActivity implements ShakeDetector.Listener {
    /**
     * The password the use action returns; updatePassword fills it during loadContentViews, so it
     * is not left empty once the screen is built.
     */
    private String password = "";
    private GeneratedPasswordView passwordField;
    private SeekBar lengthSeekBar;
    private CheckedTextView lowercaseCheck;
    private CheckedTextView uppercaseCheck;
    private CheckedTextView digitsCheck;
    private CheckedTextView symbolsCheck;
    private TextView lengthLabel;
    private TextView strengthLabel;
    private View strengthBar;
    private Animation slideAnimation;
    private ShakeDetector shakeDetector;

    @Override
    protected int getContentView() {
        return R.layout.activity_generator;
    }

    @Override
    protected void loadContentViews() {
        passwordField = (GeneratedPasswordView) findViewById(R.id.password_field);
        lengthSeekBar = (SeekBar) findViewById(R.id.length_seekbar);
        lowercaseCheck = (CheckedTextView) findViewById(R.id.check_lowercase);
        uppercaseCheck = (CheckedTextView) findViewById(R.id.check_uppercase);
        digitsCheck = (CheckedTextView) findViewById(R.id.check_digits);
        symbolsCheck = (CheckedTextView) findViewById(R.id.check_symbols);
        lengthLabel = (TextView) findViewById(R.id.length_label);
        shakeDetector = new ShakeDetector(this);
        slideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        strengthBar = findViewById(R.id.strength_bar);
        strengthLabel = (TextView) findViewById(R.id.strength_label);
        // The shared click listener needs all four boxes in one array so it can count how many are
        // checked.
        final CheckedTextView[] checkboxes = new CheckedTextView[]{lowercaseCheck, uppercaseCheck, digitsCheck, symbolsCheck};
        PasswordGenerationActivity activity = this;
        // At least one character class stays selected; the last checked box is locked
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CheckedTextView tv = (CheckedTextView) view;
                // The count is taken before the clicked box changes.
                int cnt = 0;
                for (CheckedTextView box : checkboxes) {
                    if (box.isChecked()) {
                        cnt++;
                    }
                }
                // Clicking the only checked box does nothing, so at least one character class
                // always stays selected.
                if (tv.isChecked() && cnt == 1) {
                    return;
                }
                // The listener flips the box itself and moves cnt so that it matches the new
                // number of checked boxes.
                if (tv.isChecked()) {
                    tv.setChecked(false);
                    cnt--;
                } else {
                    tv.setChecked(true);
                    cnt++;
                }
                // With lowercase and digits checked, clearing digits leaves cnt 1, so lowercase is
                // disabled and cannot be cleared; checking a second box enables all four again.
                if (cnt == 1) {
                    for (CheckedTextView box : checkboxes) {
                        if (box.isChecked()) {
                            box.setEnabled(false);
                            break;
                        }
                    }
                } else {
                    for (CheckedTextView box : checkboxes) {
                        box.setEnabled(true);
                    }
                }
                activity.updatePassword();
            }
        };
        lowercaseCheck.setOnClickListener(checkListener);
        uppercaseCheck.setOnClickListener(checkListener);
        digitsCheck.setOnClickListener(checkListener);
        symbolsCheck.setOnClickListener(checkListener);
        lengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or not, makes a new password.
                activity.updatePassword();
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Makes the first password so the field, length label and strength are filled when the
        // screen opens.
        updatePassword();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_generator, menu);
        return true;
    }

    @Override
    protected String getUpstreamViewName() {
        return "Password Generation View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_reroll:
                updatePassword();
                break;
            case R.id.action_use:
                Intent resultIntent = new Intent();
                // The caller reads the result under the "password" key.
                resultIntent.putExtra("password", password);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Handled items still fall through to the superclass, whose return value is passed on.
        return super.onOptionsItemSelected(item);
    }

    private void updatePassword() {
        // the seek bar starts at a minimum length of 4
        lengthLabel.setText((lengthSeekBar.getProgress() + 4) + " " + getResources().getString(R.string.characters));
        // Uses the same +4 offset as the label, so progress 8 makes and labels a 12-character
        // password. The flags go in the order digits, lowercase, uppercase, symbols, which is not
        // the order of the checkbox array.
        String generated = EventBus.generatePassword(lengthSeekBar.getProgress() + 4,
                digitsCheck.isChecked(), lowercaseCheck.isChecked(), uppercaseCheck.isChecked(), symbolsCheck.isChecked());
        password = generated;
        passwordField.setText(generated);
        updateStrength(password);
    }

    private void updateStrength(String str) {
        PasswordStrengthView.Strength pwdStrength = PasswordStrengthChecker.strengthOf(str);
        // EMPTY and any other rating leave the label and bar as they were.
        switch (pwdStrength) {
            case TOO_WEAK:
                strengthLabel.setText(getResources().getString(R.string.generator_weak));
                strengthLabel.setTextColor(ColorResolver.resolve(this, R.color.strength_weak));
                strengthBar.setBackgroundColor(ColorResolver.resolve(this, R.color.strength_weak));
                return;
            case STRONG:
                strengthLabel.setText(getResources().getString(R.string.generator_strong));
                strengthLabel.setTextColor(ColorResolver.resolve(this, R.color.strength_strong));
                strengthBar.setBackgroundColor(ColorResolver.resolve(this, R.color.strength_strong));
                return;
            case MODERATE:
                strengthLabel.setText(getResources().getString(R.string.generator_moderate));
                strengthLabel.setTextColor(ColorResolver.resolve(this, R.color.strength_moderate));
                strengthBar.setBackgroundColor(ColorResolver.resolve(this, R.color.strength_moderate));
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // "sensor" is the value of Context.SENSOR_SERVICE.
        shakeDetector.start((SensorManager) getSystemService("sensor"));
    }

    @Override
    public final void onShake() {
        updatePassword();
        // Only a shake plays the slide-in animation; rerolls from the menu and the controls do
        // not.
        passwordField.startAnimation(slideAnimation);
    }

    @Override
    public void onPause() {
        super.onPause();
        ShakeDetector detector = shakeDetector;
        // A non-null accelerometer marks an active registration; clearing both fields makes a
        // repeated onPause skip the unregister.
        if (detector.accelerometer != null) {
            detector.sensorManager.unregisterListener(detector, detector.accelerometer);
            detector.sensorManager = null;
            detector.accelerometer = null;
        }
    }
}
