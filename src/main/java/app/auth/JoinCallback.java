package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.JoinGetResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On success it adopts the server's user id, stores the identifiers and downloads records, but
 * never completes the callback. Server failure or an empty body reports "1", and network failure
 * "2".
 */
public final class JoinCallback implements Callback<JoinGetResponse> {
    private VaultManager vault;
    private ResultCallback callback;

    public JoinCallback(VaultManager vault, ResultCallback callback) {
        this.vault = vault;
        this.callback = callback;
    }


    @Override
    public void onResponse(Call<JoinGetResponse> call, Response<JoinGetResponse> response) {
        if (response.isSuccessful()) {
            JoinGetResponse r = response.body();

            if (r != null) {
                if (r.failed()) {
                    this.callback.complete("1");
                    return ;
                } else {
                    Session.setUser(r.getUser());
                    vault.sendIdentifiers();
                    vault.syncFromServer();
                    BusProvider.getInstance().post(new DeviceConnectedEvent());
                }
            } else {
                this.callback.complete("1");
            }
        } else {
            this.callback.complete("1");
        }

    }


    @Override
    public void onFailure(Call<JoinGetResponse> call, Throwable t) {
        this.callback.complete("2");
    }

}
