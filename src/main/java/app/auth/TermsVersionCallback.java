package app.auth;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the current terms version. A version other than the accepted one ("license_term_version")
 * shows the terms dialog; a failed call shows nothing.
 */
final class TermsVersionCallback implements Callback<JsonObject> {
    private final LicenseMainActivity activity;

    TermsVersionCallback(LicenseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject body = response.body();
        if (!response.isSuccessful() || body == null || !body.has("version")) {
            return;
        }
        String version = body.get("version").getAsString();
        if (!version.equals(PreferenceStore.getString("license_term_version"))) {
            LicenseMainActivity.showTermsDialog(activity, version);
        }
    }

    @Override
    public final void onFailure(Call<JsonObject> call, Throwable t) {
    }
}
