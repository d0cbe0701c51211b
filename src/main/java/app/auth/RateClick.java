package app.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The prompt's rate text: marks the prompt clicked, so it never shows again, hides it and opens
 * the app's store page.
 */
final class RateClick implements View.OnClickListener {
    private final RatePrompt prompt;
    private final String packageName;

    RateClick(RatePrompt prompt, String packageName) {
        this.prompt = prompt;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(View view) {
        prompt.editor.putBoolean("clicked", true);
        prompt.editor.apply();
        prompt.hide();
        prompt.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
