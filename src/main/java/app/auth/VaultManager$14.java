/*
 * Handles the backend reply to a voucher adoption started by adoptVoucher. A successful body
 * becomes a new Ticket named by the voucher, lasting the voucher's months at 31 days each plus
 * whatever remains on the best current ticket. That ticket goes through onTicketChanged like any
 * other ticket change. HTTP errors, failed bodies and network failures all report "1".
 */
package app.auth;

import com.fsecure.key.internal.http.VoucherAdoptionResponse;
import com.fsecure.key.internal.pojo.Ticket;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VaultManager$14 implements Callback<VoucherAdoptionResponse> {
    private VaultManager vault;
    private ResultCallback callback;
    private String voucherId;

    public VaultManager$14(VaultManager u, ResultCallback c, String voucherId) {
        vault = u;
        this.callback = c;
        this.voucherId = voucherId;
    }

    @Override
    public final void onResponse(Call<VoucherAdoptionResponse> call, Response<VoucherAdoptionResponse> response) {
        if (response.isSuccessful()) {
            VoucherAdoptionResponse r = response.body();

            if (r != null) {
                if (r.failed()) {
                    this.callback.complete("1");
                    return ;
                }

                String voucherId = this.voucherId;
                int months = r.getDuration();
                // The time used to count the days left and to stamp the new ticket comes from the
                // response body, not the device clock.
                long now = r.getTime();
                Ticket current = PurchaseStore.findBestTicket();
                // Example: a 3-month voucher gives 93 days; with 10 days left on the current
                // ticket the new ticket gets 103.
                int days = months * 31;
                // Days left on the current ticket are carried over
                int left = (current != null) ? days + current.getDaysLeft(now) : days;
                vault.onTicketChanged(new VaultEvent.TicketChanged(true, new Ticket(voucherId, left, now)));
            }
        } else {
            this.callback.complete("1");
        }

    }

    @Override
    public final void onFailure(Call<VoucherAdoptionResponse> call, Throwable t) {
        callback.complete("1");
    }
}
