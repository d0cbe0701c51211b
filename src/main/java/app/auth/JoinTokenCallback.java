/*
 * Receives the backend reply to the join-token request that requestJoinToken enqueues and turns it
 * into one string for the caller's ResultCallback.
 */
package app.auth;

import com.fsecure.key.internal.http.JoinPutResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Returns the join token on success. Server failure or a null body reports "1" and network failure
 * "2".
 */
public final class JoinTokenCallback implements Callback<JoinPutResponse> {
    private VaultManager vault;
    private ResultCallback callback;

    public JoinTokenCallback(VaultManager vault, ResultCallback callback) {
        this.vault = vault;
        this.callback = callback;
    }


    @Override
    public void onResponse(Call<JoinPutResponse> call, Response<JoinPutResponse> response) {
        if (response.isSuccessful()) {
            JoinPutResponse r = response.body();

            if (r != null) {
                // A parsed body that reports failed() gets the same answer as an HTTP error or a
                // missing body, so callers cannot tell these three cases apart.
                if (r.failed()) {
                    this.callback.complete("1");
                    return ;
                }

                this.callback.complete(r.getToken());
            } else {
                this.callback.complete("1");
            }
        } else {
            this.callback.complete("1");
        }

    }


    @Override
    public void onFailure(Call<JoinPutResponse> call, Throwable t) {
        // Transport errors end here, so "2" keeps network trouble apart from refusals by the
        // server.
        this.callback.complete("2");
    }

}
