/*
 * Input method whose view is a vertical column of buttons, which showServiceList rebuilds from
 * serviceNames and serviceIds. Each input start opens a PasswordServiceConnection without an id,
 * and each key press opens one with that key's id. onCredentialsReceived then commits either the
 * username or the password, choosing by the EditorInfo stored at input start.
 */
package com.fsecure.key.autofill.keyboard;

import android.inputmethodservice.InputMethodService;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.LinearLayout;

import app.auth.PasswordServiceConnection;

/**
 * Keyboard that fills stored credentials: on each input it asks the app's ServiceAuthentication
 * for the list of services, shows one key per service, and a tapped service's login is typed into
 * the field (its password in a password field, else its username).
 */
public class SoftKeyboard extends InputMethodService {
    /**
     * Parallel arrays: serviceIds[i] belongs to serviceNames[i]; both start empty, so an unset
     * list shows no keys.
     */
    public String[] serviceNames = new String[0];
    public String[] serviceIds = new String[0];
    private LinearLayout keys;
    private EditorInfo editorInfo;

    @Override
    public View onCreateInputView() {
        keys = new LinearLayout(this);
        keys.setOrientation(LinearLayout.VERTICAL);
        return keys;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Kept for isPasswordField, which decides what onCredentialsReceived types.
        editorInfo = info;
        new PasswordServiceConnection(this, null, getPackageName()).connect();
    }

    public void showServiceList() {
        // showServiceList may run before the framework has created the view; building it here
        // keeps keys non-null.
        if (keys == null) {
            onCreateInputView();
        }
        keys.removeAllViews();
        for (int i = 0; i < serviceNames.length; i++) {
            Button key = new Button(this);
            key.setText(serviceNames[i]);
            // A null or shorter id array gives a null id for the extra names instead of an index
            // error.
            final String id = serviceIds != null && i < serviceIds.length ? serviceIds[i] : null;
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new PasswordServiceConnection(SoftKeyboard.this, id, getPackageName()).connect();
                }
            });
            keys.addView(key);
        }
    }

    public void onCredentialsReceived(String username, String password) {
        InputConnection connection = getCurrentInputConnection();
        // No field is bound, so the credentials are dropped.
        if (connection == null) {
            return;
        }
        connection.commitText(isPasswordField() ? password : username, 1);
    }

    private boolean isPasswordField() {
        if (editorInfo == null) {
            return false;
        }
        // Only the variation bits count: inputType TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
        // is 0x81, which masks to 0x80, a password field.
        int variation = editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        return variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }
}
