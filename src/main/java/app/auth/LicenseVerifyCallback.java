/*
 * Handles the asynchronous reply to a license verification for one Ticket. Depending on the
 * outcome it may update the ticket's verification status and time, then posts a
 * TicketEvents.VerificationFinished event on the shared bus with a boolean flag. Exactly one event
 * is posted on every path except two: a successful reply with no body, and an unrecognised reason.
 * In those two cases no event is posted and the ticket is left unchanged.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.VerifyLicenseResponse;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class LicenseVerifyCallback implements Callback<VerifyLicenseResponse> {
    private Ticket ticket;

    LicenseVerifyCallback(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public final void onResponse(Call<VerifyLicenseResponse> call, Response<VerifyLicenseResponse> response) {
        if (response.isSuccessful()) {
            VerifyLicenseResponse body = response.body();
            if (body == null) {
                return;
            }
            // The license counts as valid only when the code is 200 and the result is "ok" and the
            // sub-status is "active", with both strings compared without regard to case.
            if (response.code() != 200 || !body.getResult().equalsIgnoreCase("ok") || !body.getSubStatus().equalsIgnoreCase("active")) {
                if (response.code() == 404) {
                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                    return;
                }
                // The three license_not_* reasons mark the ticket "invalid" and report false.
                // "again" marks it "not-verified" but reports true.
                switch (body.getReason()) {
                    case "license_not_found":
                        ticket.setVerificationStatus("invalid");
                        // The time is stored as whole seconds since the epoch, in text form.
                        // Example: 12345678 ms becomes "12345".
                        ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                        return;
                    case "license_not_valid":
                        ticket.setVerificationStatus("invalid");
                        ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                        return;
                    case "license_not_activated":
                        ticket.setVerificationStatus("invalid");
                        ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                        return;
                    case "again":
                        ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                        ticket.setVerificationStatus("not-verified");
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(true, ticket));
                        return;
                    default:
                        return;
                }
            } else {
                ticket.setVerificationStatus("valid");
                ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                BusProvider.getInstance().post(new TicketEvents.VerificationFinished(true, ticket));
            }
        } else {
            // A non-2xx reply reports false and leaves the ticket's status and time untouched.
            BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
        }
    }

    /**
     * A transport or conversion failure is handled the same way as a non-2xx reply.
     */
    @Override
    public final void onFailure(Call<VerifyLicenseResponse> call, Throwable th) {
        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
    }
}
