/*
 * Manages purchase tickets through static methods, and also defines a plain record of purchase
 * data built by the constructors. getSyncTickets filters the vault's staged tickets down to the
 * valid "sync" ones. findBestTicket chooses one of them, and the expiry date, product name, active
 * ticket and hasTicket answers all derive from that choice. addTicket wraps a new purchase and
 * starts verifyTicket when the ticket is unseen or still not verified. verifyTicket sends the
 * request to the voucher or Play Store endpoint, and its callback updates the ticket and posts
 * VerificationFinished on the bus. The instance fields are never touched by the static methods.
 */
package app.auth;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.PurchaseData;
import com.fsecure.key.internal.http.VerifyRequest;
import com.fsecure.key.internal.http.VerifyResponse;
import com.fsecure.key.internal.pojo.Ticket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PurchaseStore{
    public Object payload;
    public int payloadBits;
    public List<byte[]> segments;
    public int startIndex;
    public int endIndex;
    public String signature;
    public byte[] data;
    public String receipt;
    public Integer expiryTime;
    public Integer ticketNumber;

    /**
     * A match is found through Ticket.equals, and the last match in the list wins. A new ticket is
     * verified as given. A stored match is re-verified only when its status is "not-verified", and
     * the stored instance is verified so that the status update lands on it. Any other stored
     * status causes no request.
     */
    public static void addTicket(BillingResult.PurchaseInfo purchaseInfo) {
        Ticket ticket2 = new Ticket(purchaseInfo);
        Collection<Ticket> syncTickets = getSyncTickets();
        Ticket ticket3 = null;
        for (Ticket ticket4 : syncTickets) {
            if (ticket2.equals(ticket4)) {
                ticket3 = ticket4;
            }
        }
        if (ticket3 == null) {
            verifyTicket(ticket2);
        } else if (ticket3.getVerificationStatus().equalsIgnoreCase("not-verified")) {
            verifyTicket(ticket3);
        }
    }

    /**
     * Returns "" when no best ticket exists. Otherwise returns the end date formatted with a
     * two-digit day, the month's short name in the device language and a four-digit year, all in
     * the device time zone.
     */
    public static String getExpiryDate() {
        Ticket ticket = findBestTicket();
        if (ticket == null) {
            return "";
        }
        Date time = ticket.getEndDate().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(time);
    }

    public static String getProductName() {
        Ticket ticket = findBestTicket();
        if (ticket == null) {
            return "";
        }
        return ticket.getProduct();
    }

    /**
     * Returns exactly what findBestTicket returns, including null when there is no sync ticket.
     */
    public static Ticket getActiveTicket() {
        Ticket ticket = findBestTicket();
        if (ticket == null) {
            return null;
        }
        return ticket;
    }

    /**
     * The first pass looks only at tickets whose subscription length is "-1" and keeps the one
     * with the largest getTimeInLong. Because the test is >=, a later ticket wins a tie, and a
     * time below 0 is never picked. The second pass runs only when the first finds nothing, and
     * keeps the strictly largest getDaysLeft, so the earlier ticket wins a tie and tickets with 0
     * or fewer days are skipped. Example: with no "-1" tickets and days 5, 30, 30, the first
     * 30-day ticket is returned.
     */
    public static Ticket findBestTicket() {
        Collection<Ticket> syncTickets = getSyncTickets();
        Ticket ticket = null;
        int i = 0;
        long j = 0;
        for (Ticket ticket2 : syncTickets) {
            if (ticket2.getSubscriptionLength().equalsIgnoreCase("-1")) {
                long timeInLong = ticket2.getTimeInLong();
                if (timeInLong >= j) {
                    ticket = ticket2;
                    j = timeInLong;
                }
            }
        }
        if (ticket == null) {
            for (Ticket ticket3 : syncTickets) {
                int daysLeft = ticket3.getDaysLeft();
                if (daysLeft > i) {
                    i = daysLeft;
                    ticket = ticket3;
                }
            }
        }
        return ticket;
    }

    /**
     * Is true exactly when findBestTicket finds a ticket, since only that case yields a non-empty
     * formatted date.
     */
    public static boolean hasTicket() {
        return !getExpiryDate().isEmpty();
    }

    /**
     * Builds a request from the ticket's product, receipt and signature. Voucher tickets are
     * checked first, then Play Store tickets. A ticket that is neither reports false at once, with
     * no network call. The callback writes its results into the same ticket instance that was
     * passed in.
     */
    public static void verifyTicket(final Ticket ticket) {
        PurchaseData purchaseData = new PurchaseData();
        purchaseData.setReceipt(ticket.getReceipt());
        purchaseData.setSignature(ticket.getSignature());
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.setProduct_id(ticket.getProduct());
        verifyRequest.setPurchase_data(purchaseData);
        Callback<VerifyResponse> callback = new Callback<VerifyResponse>() {
            @Override
            public final void onResponse(Call<VerifyResponse> call, Response<VerifyResponse> response) {
                if (response.isSuccessful()) {
                    VerifyResponse verifyResponse = response.body();
                    // A successful reply with no body returns without posting any event.
                    if (verifyResponse == null) {
                        return;
                    }
                    if (response.code() == 200) {
                        ticket.setVerificationStatus("valid");
                        ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(true, ticket));
                    } else if (response.code() == 404) {
                        BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                    } else {
                        try {
                            // Other 2xx replies are read as JSON through the body's toString, and
                            // the code is taken from the "error" object. Codes 1002, 1013 and 1017
                            // mark the ticket "invalid" and report false. Any other code,
                            // including a missing one, which optInt reads as 0, marks it
                            // "not-verified" and reports true. A missing "error" object or
                            // unparsable text throws JSONException, which reports false without
                            // changing the ticket. Example: {"error":{"code":1013}} marks the
                            // ticket invalid.
                            switch (new JSONObject(verifyResponse.toString()).getJSONObject("error").optInt("code")) {
                                case 1002:
                                    ticket.setVerificationStatus("invalid");
                                    ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                                    return;
                                case 1013:
                                    ticket.setVerificationStatus("invalid");
                                    ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                                    return;
                                case 1017:
                                    ticket.setVerificationStatus("invalid");
                                    ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                                    return;
                                default:
                                    ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                                    ticket.setVerificationStatus("not-verified");
                                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(true, ticket));
                                    return;
                            }
                        } catch (JSONException e) {
                            BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                        }
                    }
                } else {
                    BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
                }
            }

            @Override
            public final void onFailure(Call<VerifyResponse> call, Throwable th) {
                BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
            }
        };
        if (ticket.isVoucher()) {
            HttpClient.getIapsApi().verifyVoucherTicket(verifyRequest).enqueue(callback);
        } else if (ticket.isFromPlayStore()) {
            HttpClient.getIapsApi().verifyPlaystoreTicket(verifyRequest).enqueue(callback);
        } else {
            BusProvider.getInstance().post(new TicketEvents.VerificationFinished(false, ticket));
        }
    }

    /**
     * Returns a new list on each call, in the vault collection's iteration order. Callers
     * therefore iterate a snapshot rather than the vault's own collection.
     */
    private static Collection<Ticket> getSyncTickets() {
        Collection<Ticket> tickets = VaultManager.getInstance().stagedState.tickets;
        Collection<Ticket> arrayList = new ArrayList<>();
        for (Ticket ticket : tickets) {
            if (ticket.isValid() && ticket.getFeature().equalsIgnoreCase("sync")) {
                arrayList.add(ticket);
            }
        }
        return arrayList;
    }

    public PurchaseStore() {
    }

    /**
     * Delegates to the full constructor with -1 as both startIndex and endIndex.
     */
    public PurchaseStore(byte[] bArr, String str, List<byte[]> list, String str2) {
        this(bArr, str, list, str2, -1, -1);
    }

    public PurchaseStore(byte[] bArr, String str, List<byte[]> list, String str2, int i, int i2) {
        this.data = bArr;
        // The bit count is the byte length times 8. Example: 16 bytes gives 128, and a null array
        // gives 0.
        this.payloadBits = bArr == null ? 0 : bArr.length * 8;
        this.signature = str;
        this.segments = list;
        this.receipt = str2;
        this.endIndex = i2;
        this.startIndex = i;
    }
}
