/*
 * Edits one vault entry as either a login (service, username, URL, password with a live strength
 * meter, notes) or a card (number, CVV, expiry, PIN, notes), switched by cardType, where only the
 * value 2 shows the card layout. loadContentViews binds the views and fills them from the
 * launching intent: a new entry, optionally prefilled from autofill data, or an existing entry
 * looked up by uuid in the VaultManager staged state. The shared entry and iconStyle fields carry
 * state between methods: saveEntry copies the form into entry and saves it to the staged state,
 * and hasUnsavedChanges compares the form against them. The activity finishes with a result from
 * onEntryEvent, or through confirmExit when the user leaves.
 */
package app.auth;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsecure.key.autofill.service.model.FilledAutofillField;
import com.fsecure.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardEditActivity extends BaseActivity {

    private EditText serviceField, usernameField, urlField, creditExpiryField;
    private RelativeLayout loginLayout;
    private LinearLayout cardLayout;
    private SecureEditText passwordField;
    private SecureEditText creditNumberField, creditPinField, creditCvvField;
    private EditText notesField;
    /**
     * Set true only when the intent carries no uuid; it hides the remove menu item, picks
     * created-date over modified-date in saveEntry and adds the newEntryName result extra.
     */
    private Boolean isNewEntry = false;
    /**
     * Value 2 selects the card layout and the card fields in saving and comparing; any other value
     * is handled as a login. It can come from the CardType extra, the stored entry or the icon
     * picker's "type" extra.
     */
    private int cardType = 1;
    /**
     * Starts from the "isfavorite" intent extra; onEntryEvent may also set it from FavoriteStore.
     */
    private Boolean isFavorite = false;
    /**
     * A fresh Entry for new items, replaced by the staged-state lookup for existing ones; if that
     * lookup returns null the form stays empty and hasUnsavedChanges reports no changes.
     */
    Entry entry = new Entry();
    /**
     * The two request codes tell apart the icon picker and password generator results in
     * onActivityResult.
     */
    private int iconRequestCode = 1001;
    private int passwordRequestCode = 50000;
    /**
     * Current icon look; rebuilt when the entry loads, the service text changes or the icon picker
     * returns, and read by populateIcon, saveEntry and hasUnsavedChanges.
     */
    private IconHelper.IconStyle iconStyle;
    private IconHelper iconHelper;
    private ImageView iconView;

    private TextView strengthLabel;
    private View strengthBar;

    private ImageView passwordToggle, creditNumberToggle, creditPinToggle, creditCvvToggle;
    private ImageView notesToggle;

    /**
     * Rates the whole password text after every edit and recolours both the label and the bar to
     * match the rating.
     */
    final class PasswordStrengthWatcher extends PasswordStrengthView.EmptyTextWatcher {
        private CardEditActivity activity;

        /**
         * Binds the outer activity so the switch below can reach its views; the byte constructor
         * only delegates here.
         */
        private PasswordStrengthWatcher() {
            this.activity = CardEditActivity.this;
        }

        public final void afterTextChanged(Editable editable) {
            PasswordStrengthView.Strength evaluate = PasswordStrengthChecker.evaluate(this.activity.passwordField.getText().toString());
            switch (evaluate) {
                case STRONG:
                    this.activity.strengthLabel.setVisibility(TextView.VISIBLE);
                    this.activity.strengthLabel.setText(this.activity.getResources().getString(R.string.password_strength_strong));
                    this.activity.strengthLabel.setTextColor(ColorResolver.resolve(this.activity, R.color.fsMedGreen));
                    this.activity.strengthBar.setBackgroundColor(ColorResolver.resolve(this.activity, R.color.fsMedGreen));
                    return;
                case MODERATE:
                    this.activity.strengthLabel.setVisibility(TextView.VISIBLE);
                    this.activity.strengthLabel.setText(this.activity.getResources().getString(R.string.password_strength_moderate));
                    this.activity.strengthLabel.setTextColor(ColorResolver.resolve(this.activity, R.color.fsYellow));
                    this.activity.strengthBar.setBackgroundColor(ColorResolver.resolve(this.activity, R.color.fsYellow));
                    return;
                case TOO_WEAK:
                    this.activity.strengthLabel.setVisibility(TextView.VISIBLE);
                    this.activity.strengthLabel.setText(this.activity.getResources().getString(R.string.password_strength_tooweak));
                    this.activity.strengthLabel.setTextColor(ColorResolver.resolve(this.activity, R.color.fsOrange));
                    this.activity.strengthBar.setBackgroundColor(ColorResolver.resolve(this.activity, R.color.fsOrange));
                    return;
                // An empty password hides the label and returns the bar to the dark gray colour
                // rather than showing a rating.
                case EMPTY:
                    this.activity.strengthLabel.setVisibility(TextView.GONE);
                    this.activity.strengthBar.setBackgroundColor(ColorResolver.resolve(this.activity, R.color.fsDarkGray));
                    return;
                // Any other rating leaves the label and bar as they were.
                default:
                    return;
            }
        }

        /* synthetic */ PasswordStrengthWatcher(byte b) {
            this();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_card_edit;
    }

    @Override
    protected void loadContentViews() {
        // FLAG_SECURE keeps the window contents out of screenshots and off non-secure displays,
        // since the form shows passwords and card data.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        iconView = findViewById(R.id.entryIcon);
        // Drawable.setTint needs API 21, so older devices keep the drawable's own colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            iconView.getDrawable().setTint(ColorResolver.resolve(this, R.color.fsDarkWhite));
        serviceField = findViewById(R.id.entryServiceName);
        usernameField = findViewById(R.id.editUsername);
        urlField = findViewById(R.id.editUrl);
        creditExpiryField = findViewById(R.id.creditExpiry);
        loginLayout = findViewById(R.id.loginLayout);
        cardLayout = findViewById(R.id.creditLayout);
        passwordField = findViewById(R.id.entryPassword);
        strengthLabel = findViewById(R.id.passwordStrengthLabel);
        // The watcher is attached before any text is filled in, so a password set from autofill or
        // from a stored entry is rated straight away.
        passwordField.addTextChangedListener(new PasswordStrengthWatcher());
        strengthBar = findViewById(R.id.passwordStrengthIndicator);
        creditNumberField = findViewById(R.id.creditCardNumber);
        creditPinField = findViewById(R.id.creditPin);
        creditCvvField = findViewById(R.id.creditCvv);
        notesField = findViewById(R.id.entryNotes);
        passwordToggle = findViewById(R.id.editPasswordToggle);
        creditNumberToggle = findViewById(R.id.creditCardNumberToggle);
        creditPinToggle = findViewById(R.id.creditPinToggle);
        creditCvvToggle = findViewById(R.id.creditCvvNumberToggle);
        notesToggle = findViewById(R.id.notesToggle);
        iconHelper = new IconHelper(this);
        // Masking with 0xFFFFFF drops the alpha byte and %06X prints six upper-case hex digits, so
        // a resolved colour of 0xFF1A2B3C becomes "#1A2B3C".
        iconStyle = iconHelper.buildStyle("", "", String.format("#%06X", (0xFFFFFF & ColorResolver.resolve(iconHelper.context, R.color.fsFaintBlue))), "", false, true);

        Intent intent = getIntent();
        if (intent != null) {
            String uuid = intent.getStringExtra("uuid");
            // -1 marks a missing extra; cardType then keeps its default of 1.
            int mCardType = intent.getIntExtra("CardType", -1);
            isFavorite = intent.getBooleanExtra("isfavorite", false);
            if (uuid == null) {
                setTitle(R.string.new_entry_title);
                if (mCardType!= -1) {
                    cardType = mCardType;
                }
                isNewEntry = true;

                // Autofill path: the calling package becomes the entry's app id, and only fields
                // typed "username" or "password" are copied into the form; any other field type is
                // ignored.
                if (intent.getBooleanExtra("autofill", false)) {
                    String app = intent.getStringExtra("package");
                    entry.setAppId(app);
                    Bundle fillData = intent.getBundleExtra("autofilldata");
                    ArrayList<FilledAutofillField> fields = fillData.getParcelableArrayList("autofilldata");
                    for (FilledAutofillField field : fields) {
                        switch (field.getFieldTypeName()) {
                            case "username":
                                usernameField.setText(field.getTextValue());
                                break;
                            case "password":
                                passwordField.setText(field.getTextValue());
                                break;
                        }
                    }

                    // Splits the package on literal dots and takes the second segment if there is
                    // one, else the first, e.g. "com.example.app" gives "example" and "notes"
                    // gives "notes".
                    String serviceName = app.split("[.]").length > 1 ? app.split("[.]")[1] : app.split("[.]")[0];
                    if (!serviceName.isEmpty()) {
                        // Keep the default style when no known style matches the app
                        IconHelper.IconStyle foundStyle = iconHelper.findStyle(serviceName, null, null);

                        // The URL, service name and icon are filled in only when a style matches;
                        // otherwise the default style from above stays and the icon is not
                        // redrawn.
                        if (foundStyle != null) {
                            iconStyle = foundStyle;
                            populateIcon();
                            urlField.setText(iconStyle.url);
                            serviceField.setText(iconStyle.title);
                        }
                    }
                }

            } else if (uuid != null) {
                // Existing entry: the form is filled from the staged copy, not from the intent.
                entry = VaultManager.getInstance().stagedState.findById(uuid);
                if (entry != null) {
                    serviceField.setText(entry.getService());
                    usernameField.setText(entry.getUsername());
                    urlField.setText(entry.getUrl());
                    notesField.setText(entry.getNotes());
                    // Non-empty notes start masked with the eye-on icon; empty notes keep the
                    // layout's own input type.
                    if (entry.getNotes() != null && !entry.getNotes().isEmpty()) {
                        notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        notesToggle.setImageResource(R.drawable.ic_eye_on);
                    }

                    // Switches layouts before the card fields are filled; updateCardTypeView runs
                    // again at the end of this method for every path.
                    cardType = entry.getCardType();
                    updateCardTypeView();
                    creditNumberField.setText(entry.getCreditNumber());
                    if (entry.getCreditNumber() != null && !entry.getCreditNumber().isEmpty()) {
                        creditNumberField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        creditNumberToggle.setImageResource(R.drawable.ic_eye_on);
                    }

                    creditCvvField.setText(entry.getCreditCvv());
                    if (entry.getCreditCvv() != null && !entry.getCreditCvv().isEmpty()) {
                        creditCvvField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        creditCvvToggle.setImageResource(R.drawable.ic_eye_on);
                    }

                    creditExpiryField.setText(entry.getCreditExpiry());
                    // The card PIN and the login password both read the entry's password slot;
                    // saveEntry writes it back from whichever layout is active.
                    creditPinField.setText(entry.getPassword());
                    if (entry.getPassword() != null && !entry.getPassword().isEmpty()) {
                        creditPinField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        creditPinToggle.setImageResource(R.drawable.ic_eye_on);
                    }
                    passwordField.setText(entry.getPassword());
                    if (entry.getPassword() != null && !entry.getPassword().isEmpty()) {
                        passwordField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordToggle.setImageResource(R.drawable.ic_eye_on);
                    }

                    iconStyle = iconHelper.buildStyle(entry.getStyle(), entry.getColor(), entry.getService());
                    populateIcon();
                    // Makes onPrepareOptionsMenu run again now that the entry is loaded.
                    supportInvalidateOptionsMenu();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                iconView.setTransitionName(intent.getStringExtra("transitionname"));
        }

        serviceField.requestFocus();

        // Registered after the initial texts are set, so loading does not fire it; later edits
        // rebuild iconStyle with the same style and colour and the new text as title, without
        // redrawing the icon.
        serviceField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    iconStyle = iconHelper.buildStyle(iconStyle.style, iconStyle.color, s.toString());
                }
            }
        });

        // Applies the layout for the chosen cardType on every path, including new entries that
        // never reach the existing-entry branch.
        updateCardTypeView();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // A new entry has nothing to remove, so the remove item is hidden; the method returns true
        // so the menu is shown.
        if (isNewEntry) {
            menu.findItem(R.id.item_remove).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entry_edit, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected String getUpstreamViewName() {
        return "Card Edit View";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, handled or not, returns true.
        switch (item.getItemId()) {
            case R.id.item_done:
                saveEntry();
                break;
            case R.id.item_help:
                Intent openHelpActivityIntent = new Intent(this, HelpActivity.class);
                openHelpActivityIntent.putExtra("topic", R.id.help_topic_add);
                startActivity(openHelpActivityIntent);
                break;
            case R.id.item_remove:
                // create custom AlertDialog
                AlertDialog.Builder removeAlertBuilder = new AlertDialog.Builder(this);
                // The parent is passed only to resolve layout parameters; attachToRoot is false
                // because the dialog owns the view.
                View removeAlertLayout = getLayoutInflater().inflate(R.layout.dialog_confirm, (ViewGroup) findViewById(R.id.editEntryLayout), false);
                removeAlertBuilder.setView(removeAlertLayout);
                final AlertDialog removeAlert = removeAlertBuilder.create();

                TextView removeAlertTitle = removeAlertLayout.findViewById(R.id.confirmTitle);
                removeAlertTitle.setText(R.string.remove_this_entry_title);
                removeAlertTitle.setVisibility(View.VISIBLE);
                TextView removeAlertText = removeAlertLayout.findViewById(R.id.confirmText);
                removeAlertText.setText(R.string.remove_this_entry);

                Button removeButton = removeAlertLayout.findViewById(R.id.confirmButton);
                removeButton.setText(R.string.yes);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal does not delete the record: it clears the favourite, stamps del
                        // with the current epoch seconds, nulls the contents (card fields only for
                        // type 2), zeroes favorite and saves it back; this save differs from
                        // saveEntry's only in its third argument.
                        if (entry != null) {
                            if (entry.getId() != null) {
                                FavoriteStore.removeFavorite(entry.getId());
                                VaultManager vaultManager = VaultManager.getInstance();
                                String id = entry.getId();
                                // Mark the stored entry as deleted and clear its contents
                                Entry removed = vaultManager.stagedState.findById(id);
                                // Milliseconds divided by 1000L truncate to whole seconds, e.g.
                                // 12345 ms gives "12"; the same seconds format is used for every
                                // timestamp in this class.
                                removed.setDel(String.valueOf(System.currentTimeMillis() / 1000L));
                                removed.setColor(null);
                                removed.setUrl(null);
                                removed.setAppId(null);
                                removed.setiOSId(null);
                                removed.setPassword(null);
                                removed.setNotes(null);
                                removed.setService(null);
                                removed.setUsername(null);
                                if (removed.getCardType() == 2) {
                                    removed.setCreditExpiry(null);
                                    removed.setCreditCvv(null);
                                    removed.setCreditNumber(null);
                                }
                                removed.setFavorite(0L);
                                vaultManager.stagedState.save(removed, true, true);
                            }
                        } else {
                            // With no entry there is nothing to mark, so the screen just closes.
                            PermissionChecker.finishSafely(CardEditActivity.this);
                        }
                    }
                });

                Button cancelButton = removeAlertLayout.findViewById(R.id.cancelButton);
                cancelButton.setText(R.string.no);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeAlert.dismiss();
                    }
                });

                removeAlert.show();
                break;
            // The toolbar Up button goes through the same unsaved-changes check as the back key.
            case android.R.id.home:
                confirmExit();
                break;
        }
        return true;
    }

    /**
     * Stacks three layers, drawn in list order: the style's icon, a translucent oval, then the
     * plus icon. The oval alpha is round(0.47 × 255) = round(119.85) = 120 out of 255.
     */
    private void populateIcon() {

        List<Drawable> drawables = new ArrayList<>();
        drawables.add(iconStyle.iconDrawable);

        ShapeDrawable overlay = new ShapeDrawable(new OvalShape());
        overlay.setAlpha((int) Math.round(0.47 * 255));
        drawables.add(overlay);

        drawables.add(getResources().getDrawable(R.drawable.ic_plus));

        Drawable drawableContainer[] = new Drawable[drawables.size()];
        drawables.toArray(drawableContainer);
        LayerDrawable composite = new LayerDrawable(drawableContainer);

        iconView.setImageDrawable(composite);
        // The content description is "style:color", e.g. "creditcard:#1A2B3C".
        iconView.setContentDescription(iconStyle.style + ":" + iconStyle.color);
    }

    /**
     * Requires a non-empty service name: otherwise a snackbar shows for 3000 ms and nothing is
     * saved. Saving does not close the screen; that happens in onEntryEvent.
     */
    private void saveEntry() {

        if (serviceField.getText() == null || serviceField.getText().toString().equals("")) {
            showSnackbar(findViewById(R.id.editEntryLayout), getString(R.string.entry_must_have_name), 3000);
            return;
        }

        entry.setService(serviceField.getText().toString());
        entry.setUsername(usernameField.getText().toString());
        entry.setUrl(urlField.getText().toString());
        entry.setNotes(notesField.getText().toString());
        entry.setColor(iconStyle.color);
        entry.setStyle(iconStyle.style);
        entry.setCardType(cardType);
        // Card entries store the PIN in the password slot and keep no password history.
        if (cardType == 2) {
            entry.setCreditExpiry(creditExpiryField.getText().toString());
            entry.setCreditNumber(creditNumberField.getText().toString());
            entry.setCreditCvv(creditCvvField.getText().toString());
            entry.setPassword(creditPinField.getText().toString());
        } else {
            // History is kept only when an old non-empty password exists and the new text differs;
            // the old value and the change time go into one item, and the modified date gets the
            // same time.
            if (entry.getPassword() != null && !entry.getPassword().isEmpty()) {
                if (!passwordField.getText().toString().equals(entry.getPassword())) {
                    HashMap<String, String> pwHistoryItem = new HashMap<String, String>();
                    pwHistoryItem.put("password", entry.getPassword());
                    String now = String.valueOf(System.currentTimeMillis() / 1000L);
                    entry.setPasswordModifiedDate(now);
                    pwHistoryItem.put("changedate", now);
                    // Caps the history by dropping the oldest item first: a list of 50 goes to 49,
                    // then back to 50 after the add.
                    if (entry.getPasswordList() != null && entry.getPasswordList().size() >= 50) {
                        entry.getPasswordList().remove(0);
                    }
                    entry.addPasswordToList(pwHistoryItem);
                }
            }
            entry.setPassword(passwordField.getText().toString());
        }

        // New entries get a created date and existing ones a modified date, never both in one
        // save.
        if (isNewEntry) entry.setCreatedDate(String.valueOf(System.currentTimeMillis() / 1000L));
        else
            entry.setModifiedDate(String.valueOf(System.currentTimeMillis() / 1000L));

        VaultManager.getInstance().stagedState.save(entry, true, false);
    }

    @Subscribe
    public void onEntryEvent(ActivityArgs args) {
        // FavoriteStore is only asked when the intent did not already mark the entry as favourite.
        if (!isFavorite)
            isFavorite = FavoriteStore.getFavorite(entry.getId()) != null;

        Intent intent = new Intent();
        // A removal result carries only the "removed" flag; other results carry the favourite
        // state and, for new entries, the service name.
        if (args.removed) {
            intent.putExtra("removed", true);
        } else {
            intent.putExtra("isFavorite", isFavorite);
            if (isNewEntry) {
                intent.putExtra("newEntryName", entry.getService());
            }
            // The favourite time is only stamped on new entries or ones whose favorite is still 0,
            // so an existing favourite time is kept.
            if ((isNewEntry || entry.getFavorite() == 0) && isFavorite) {
                long now = System.currentTimeMillis() / 1000;
                entry.setFavorite(now);
            }
        }
        // The caller receives this fixed result code with the extras built above, then the
        // activity closes.
        setResult(0x1770, intent);
        PermissionChecker.finishSafely(this);
    }

    public void editIcon(View view) {
        Intent intent = new Intent(this, IconPickerActivity.class);
        intent.putExtra("color", iconStyle.color);
        intent.putExtra("style", iconStyle.style);
        intent.putExtra("title", iconStyle.title);
        // With no style or title yet and the card layout active, the picker opens on the
        // "creditcard" style.
        if (iconStyle.style.isEmpty() && iconStyle.title.isEmpty() && cardType == 2) {
            intent.putExtra("style", "creditcard");
        }
        startActivityForResult(intent, iconRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for both request codes.
        if (resultCode == RESULT_CANCELED)
            return;
        if (data == null)
            return;
        if (requestCode == iconRequestCode) {
            // The picker's "type" extra sets cardType; if it is missing the default 1 switches the
            // form to the login layout.
            cardType = data.getIntExtra("type", 1);
            if (serviceField.getText().toString().isEmpty()) {
                serviceField.setText(data.getStringExtra("title"));
            }

            String currentUrl = urlField.getText().toString();
            if (currentUrl.isEmpty() || currentUrl.equals("http://")) {
                urlField.setText(data.getStringExtra("url"));
            }

            iconStyle = iconHelper.buildStyle(data.getStringExtra("style"), data.getStringExtra("color"), data.getStringExtra("title"));
            populateIcon();
            updateCardTypeView();
        } else if (requestCode == passwordRequestCode) {
            String generatedPassword = data.getStringExtra("password");
            // Setting the text fires the strength watcher, so the meter updates for the generated
            // password.
            passwordField.setText(generatedPassword);
        }
    }

    public void generatePassword(View view) {
        Intent intent = new Intent(this, PasswordGenerationActivity.class);
        // The request code routes the generator's result to the passwordRequestCode branch in
        // onActivityResult.
        PermissionChecker.startSafely(this, intent, passwordRequestCode, FadeInOptions.from(this).toBundle());
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        switch (i) {
            // The back key goes through confirmExit.
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                break;
        }
        return false;
    }

    private void confirmExit() {
        // Only asks when hasUnsavedChanges is true; otherwise the screen closes at once.
        if (hasUnsavedChanges()) {
            final CardEditActivity activity = this;
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            View mView = getLayoutInflater().inflate(R.layout.dialog_confirm, (ViewGroup) findViewById(R.id.editEntryLayout), false);
            mBuilder.setView(mView);
            final AlertDialog confirm = mBuilder.create();
            TextView confirmTitle = mView.findViewById(R.id.confirmTitle);
            confirmTitle.setText(R.string.save_changes_title);
            confirmTitle.setVisibility(View.VISIBLE);
            TextView confirmText = mView.findViewById(R.id.confirmText);
            confirmText.setText(R.string.save_changes_text);

            Button saveButton = mView.findViewById(R.id.confirmButton);
            saveButton.setText(R.string.yes);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm.dismiss();
                    // If the service name is empty, saveEntry shows its snackbar and the screen
                    // stays open.
                    saveEntry();
                }
            });

            Button discardButton = mView.findViewById(R.id.cancelButton);
            discardButton.setText(R.string.no);
            discardButton.setVisibility(View.VISIBLE);
            discardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm.dismiss();
                    // Discard closes without saving anything.
                    PermissionChecker.finishSafely(activity);
                }
            });
            confirm.show();
        } else
            PermissionChecker.finishSafely(this);
    }

    /**
     * Works in two steps: first, when every stored value is null and every matching field is
     * empty, nothing counts as changed, so a blank new entry exits without a prompt. Otherwise any
     * field whose text differs from the stored value, or a different icon style or colour, counts
     * as a change. Since String.equals(null) is false, a null stored value facing an empty field
     * also counts as a change.
     */
    private boolean hasUnsavedChanges() {
        if (entry == null)
            return false;
        // Cards compare the number, CVV, expiry and PIN (against the password slot); logins
        // compare the password field instead.
        if (cardType == 2) {
            if (entry.getService() == null && serviceField.getText().toString().isEmpty() &&
                    entry.getUsername() == null && usernameField.getText().toString().isEmpty() &&
                    entry.getUrl() == null && urlField.getText().toString().isEmpty() &&
                    entry.getCreditNumber() == null && creditNumberField.getText().toString().isEmpty() &&
                    entry.getCreditCvv() == null && creditCvvField.getText().toString().isEmpty() &&
                    entry.getNotes() == null && notesField.getText().toString().isEmpty() &&
                    entry.getCreditExpiry() == null && creditExpiryField.getText().toString().isEmpty() &&
                    entry.getPassword() == null && creditPinField.getText().toString().isEmpty()) {
                return false;
            }
            return !serviceField.getText().toString().equals(entry.getService()) || !usernameField.getText().toString().equals(entry.getUsername()) || !urlField.getText().toString().equals(entry.getUrl()) || !creditNumberField.getText().toString().equals(entry.getCreditNumber()) || !creditCvvField.getText().toString().equals(entry.getCreditCvv()) || !notesField.getText().toString().equals(entry.getNotes()) || !creditPinField.getText().toString().equals(entry.getPassword()) || !creditExpiryField.getText().toString().equals(entry.getCreditExpiry()) || !iconStyle.style.equals(entry.getStyle()) || !iconStyle.color.equals(entry.getColor());
        } else {
            if (entry.getService() == null && serviceField.getText().toString().isEmpty() &&
                    entry.getUsername() == null && usernameField.getText().toString().isEmpty() &&
                    entry.getUrl() == null && urlField.getText().toString().isEmpty() &&
                    entry.getNotes() == null && notesField.getText().toString().isEmpty() &&
                    entry.getPassword() == null && passwordField.getText().toString().isEmpty()) {
                return false;
            }
            return !serviceField.getText().toString().equals(entry.getService()) || !usernameField.getText().toString().equals(entry.getUsername()) || !urlField.getText().toString().equals(entry.getUrl()) || !notesField.getText().toString().equals(entry.getNotes()) || !iconStyle.style.equals(entry.getStyle()) || !iconStyle.color.equals(entry.getColor()) || !passwordField.getText().toString().equals(entry.getPassword());
        }
    }

    public void showCreditNumber(View view) {
        int currentType = creditNumberField.toggleState.editText.getInputType();
        // 0x90 is the visible-password input variation: a visible field gives 0x90 & 0x90 = 144,
        // while a masked one (variation 0x80) gives 0x80, so it is treated as hidden.
        boolean isTextVisible = (currentType & 0x90) == 144;

        if (isTextVisible) {
            // Hide text.
            creditNumberField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            creditNumberToggle.setImageResource(R.drawable.ic_eye_on);
        } else {
            InputFieldToggles.ToggleFieldState fieldToggles = creditNumberField.toggleState;
            fieldToggles.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // Showing the text swaps to the visible-password type; the typeface is reset to the
            // default unless the field uses its own custom typeface.
            if (!fieldToggles.usesCustomTypeface) fieldToggles.editText.setTypeface(Typeface.DEFAULT);
            creditNumberToggle.setImageResource(R.drawable.ic_eye);
        }
    }

    public void showPassword(View view) {
        int currentType = passwordField.toggleState.editText.getInputType();
        // Same mask test and toggle as for the card number, applied to the login password.
        boolean isTextVisible = (currentType & 0x90) == 144;
        if (isTextVisible) {
            // Hide text.
            passwordField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordToggle.setImageResource(R.drawable.ic_eye_on);
        } else {
            InputFieldToggles.ToggleFieldState fieldToggles = passwordField.toggleState;
            fieldToggles.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (!fieldToggles.usesCustomTypeface) fieldToggles.editText.setTypeface(Typeface.DEFAULT);
            passwordToggle.setImageResource(R.drawable.ic_eye);
        }
    }

    public void showCreditPin(View view) {
        int currentType = creditPinField.toggleState.editText.getInputType();
        // Same toggle for the PIN field.
        boolean isTextVisible = (currentType & 0x90) == 144;

        if (isTextVisible) {
            // Hide text.
            creditPinField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            creditPinToggle.setImageResource(R.drawable.ic_eye_on);
        } else {
            InputFieldToggles.ToggleFieldState fieldToggles = creditPinField.toggleState;
            fieldToggles.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (!fieldToggles.usesCustomTypeface) fieldToggles.editText.setTypeface(Typeface.DEFAULT);
            creditPinToggle.setImageResource(R.drawable.ic_eye);
        }
    }

    public void showCreditCvv(View view) {
        int currentType = creditCvvField.toggleState.editText.getInputType();
        // Same toggle for the CVV field.
        boolean isTextVisible = (currentType & 0x90) == 144;

        if (isTextVisible) {
            // Hide text.
            creditCvvField.toggleState.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            creditCvvToggle.setImageResource(R.drawable.ic_eye_on);
        } else {
            InputFieldToggles.ToggleFieldState fieldToggles = creditCvvField.toggleState;
            fieldToggles.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            if (!fieldToggles.usesCustomTypeface) fieldToggles.editText.setTypeface(Typeface.DEFAULT);
            creditCvvToggle.setImageResource(R.drawable.ic_eye);
        }
    }

    public void showNotes(View view) {
        // Notes use the same mask test, but the EditText is toggled directly with no typeface
        // reset.
        int currentType = notesField.getInputType();
        boolean isTextVisible = (currentType & 0x90) == 144;

        if (isTextVisible) {
            // Hide text.
            notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            notesToggle.setImageResource(R.drawable.ic_eye_on);
        } else {
            notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            notesToggle.setImageResource(R.drawable.ic_eye);
        }

        // Changing the input type can move the cursor, so it is put back at the end of any
        // existing text.
        if (notesField.length() > 0) notesField.setSelection(notesField.getText().length());
    }

    /**
     * Swaps the hint and which layout is visible; the hidden layout's fields keep their text, but
     * only the active ones are saved.
     */
    private void updateCardTypeView() {
        PasswordHintView passwordHintView = findViewById(R.id.passwordHintView);
        if (cardType == 2) {
            passwordHintView.setHint(getResources().getString(R.string.add_card));
            loginLayout.setVisibility(View.GONE);
            cardLayout.setVisibility(View.VISIBLE);
        } else {
            passwordHintView.setHint(getResources().getString(R.string.add_login));
            loginLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
        }
    }

}
