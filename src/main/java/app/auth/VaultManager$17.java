/*
 * Handles the backend reply to an operator token adoption started by adoptToken. A successful body
 * completes the caller at once and then builds a Ticket from the token and the license, domain and
 * subscription fields. It then sends a license verification for those references, with
 * LicenseVerifyCallback holding the ticket. HTTP errors and failed bodies report "1", network
 * failures "2".
 */
package app.auth;

import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TokenAdoptionResponse;
import com.fsecure.key.internal.http.VerifyLicenseRequest;
import com.fsecure.key.internal.http.VerifyLicenseResponse;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VaultManager$17 implements Callback<TokenAdoptionResponse> {
    private VaultManager vault;
    private ResultCallback callback;
    private String voucherId;

    public VaultManager$17(VaultManager u, ResultCallback c, String voucherId) {
        vault = u;
        this.callback = c;
        this.voucherId = voucherId;
    }

    @Override
    public final void onResponse(Call<TokenAdoptionResponse> call, Response<TokenAdoptionResponse> response) {
        if (response.isSuccessful()) {
            TokenAdoptionResponse r = response.body();

            if (r != null) {
                if (r.failed()) {
                    this.callback.complete("1");
                    return ;
                }
                // The caller is completed before verification, so its answer only says the token
                // was accepted; the verification outcome is handled later by
                // LicenseVerifyCallback.
                this.callback.complete(response.toString());

                String voucher = this.voucherId;
                String licenseReference = r.getLicenseReference();
                String domainReference = r.getDomainReference();
                String subscriptionStatus = r.getSubscriptionStatus();
                String subscriptionEnd = r.getSubscriptionEnd();

                final Ticket ticket = new Ticket(voucher, licenseReference, domainReference, subscriptionStatus, subscriptionEnd);

                // The request uses the references just received, whereas verifyLicense decodes
                // them from a stored ticket's receipt.
                final VerifyLicenseRequest request = new VerifyLicenseRequest();
                request.setLicenseReference(licenseReference);
                request.setVer(Session.getVersion());
                request.setDomainReference(domainReference);

                final Call<VerifyLicenseResponse> verifyCall = HttpClient.getBackendApi().operatorTokenVerify(request);
                verifyCall.enqueue(new LicenseVerifyCallback(ticket));
            }
        } else {
            this.callback.complete("1");
        }
    }

    @Override
    public final void onFailure(Call<TokenAdoptionResponse> call, Throwable t) {
        callback.complete("2");
    }
}
