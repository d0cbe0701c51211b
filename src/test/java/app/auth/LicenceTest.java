/*
 * Robolectric tests of the licence and purchase flow: tickets put into the vault's staged state
 * are ranked and verified, billing results are fed into PurchaseActivity, and screens are driven
 * through their views. The test instance registers on the BusProvider bus in setUp, so its two
 * @Subscribe handlers gather verification and result events into events. Asynchronous tests poll
 * that list, or StandInServer.requests(), with await. Each test starts with an empty staged ticket
 * list, and tearDown unregisters, resets TweetStats.count and destroys every screen opened through
 * open, so no state carries into the next test.
 */
package app.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Binder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.TwitterTokenType;
import com.fsecure.key.internal.http.VerifyLicenseRequest;
import com.fsecure.key.internal.pojo.Ticket;
import com.fsecure.key.internal.pojo.VoucherDescriptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * Bus events in arrival order. Tests read fixed indexes, so the order of posts matters. JUnit
     * makes a new instance for each test, so the list starts empty every time.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Controllers opened by open, kept so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Gets verification results only while this instance is registered, that is, between setUp and
     * tearDown.
     */
    @Subscribe
    public void onTicket(TicketEvents.VerificationFinished event) {
        events.add(event);
    }

    /**
     * In twitterCallbacksReportFailures, indexes 0 and 2 of events line up with the first and
     * third callback calls made there.
     */
    @Subscribe
    public void onTwitter(TwitterEvents.ResultEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        standin.StandInServer.start();
        // VaultManager is a shared singleton, so a ticket left by an earlier test would still be
        // there and could win in findBestTicket.
        VaultManager.getInstance().stagedState.tickets.clear();
        // From here on, bus posts reach onTicket and onTwitter. Without this, every await on
        // events would time out.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        // TweetStats.count is static and tweetCountDrivesBadge sets it, so it is put back here.
        TweetStats.count = 0;
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * Runs the activity through setup(), records the controller so tearDown destroys it, and
     * returns the live activity.
     */
    private <T extends Activity> T open(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Epoch seconds, as passed as the third argument of the voucher Ticket constructor in these
     * tests.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Runs the main looper until done holds, while the HTTP replies arrive on other threads. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 200 rounds, each idling the main looper so callbacks posted there can run, then
        // sleeping 25 ms. That is about 5 s of real time before giving up.
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // Checks once more after the loop, so a condition that became true on the last idle still
        // passes. Otherwise the test fails with "timed out".
        assertTrue("timed out", done.call());
    }

    // The verifier refuses a vault ticket, which ends invalid, is stored as the vault's
    // ticket change and no longer counts as a licence.
    @Test
    public void refusedTicketEndsInvalidAndNoLongerLicenses() throws Exception {
        final Ticket voucher = new Ticket("ACME-1234-5678", 40, now());
        VaultManager.getInstance().stagedState.tickets.add(voucher);
        // Before verification the voucher is the active ticket, so the later null and false
        // results come from the refusal alone.
        assertSame(voucher, PurchaseStore.getActiveTicket());
        assertTrue(PurchaseStore.hasTicket());

        PurchaseStore.verifyTicket(voucher);
        // verifyTicket finishes asynchronously. The first bus event marks its end.
        await(() -> !events.isEmpty());

        assertEquals("invalid", voucher.getVerificationStatus());
        assertFalse(((TicketEvents.VerificationFinished) events.get(0)).verified);
        // Once marked invalid, the only staged ticket is skipped, so there is no best ticket and
        // getExpiryDate gives an empty string.
        assertNull(PurchaseStore.findBestTicket());
        assertFalse(PurchaseStore.hasTicket());
        assertEquals("", PurchaseStore.getExpiryDate());
    }

    // An operator licence checked through LicenseVerifyCallback is refused too, and the
    // vault's ticket handler stores the outcome.
    @Test
    public void operatorLicenceCheckIsRefused() throws Exception {
        // The licence and domain references match the request built below, so the callback bound
        // to this object updates it.
        Ticket licence = new Ticket("", "lic-1", "dom-1", "active", "");
        VerifyLicenseRequest request = new VerifyLicenseRequest();
        request.setLicenseReference("lic-1");
        request.setDomainReference("dom-1");
        request.setVer(Session.getVersion());
        // Calls the backend directly with LicenseVerifyCallback, without going through
        // PurchaseStore. The callback alone sets the status and posts the event awaited next.
        HttpClient.getBackendApi().operatorTokenVerify(request).enqueue(new LicenseVerifyCallback(licence));
        await(() -> !events.isEmpty());

        assertEquals("invalid", licence.getVerificationStatus());
        assertFalse(((TicketEvents.VerificationFinished) events.get(0)).verified);
        // The verification is the vault's ticket change: the vault now holds the refused ticket.
        assertTrue(VaultManager.getInstance().stagedState.tickets.contains(licence));
        assertNull(PurchaseStore.findBestTicket());
    }

    // Rules: an unlimited licence ("-1") wins over any days left, else the most days left;
    // only valid "sync" tickets count.
    @Test
    public void bestTicketRules() {
        // This is the staged state's own list, so each add is seen by findBestTicket at once.
        List<Ticket> tickets = VaultManager.getInstance().stagedState.tickets;
        Ticket shortVoucher = new Ticket("A-1", 10, now());
        Ticket longVoucher = new Ticket("B-2", 90, now());
        // Has the largest value, 400, but is marked invalid, so it must be skipped. 90 then beats
        // 10, and longVoucher wins.
        Ticket refused = new Ticket("C-3", 400, now());
        refused.setVerificationStatus("invalid");
        tickets.add(shortVoucher);
        tickets.add(longVoucher);
        tickets.add(refused);
        assertSame(longVoucher, PurchaseStore.findBestTicket());
        // The product name follows the best ticket. A voucher gives "key.voucher".
        assertEquals("key.voucher", PurchaseStore.getProductName());

        // Its last argument is now() plus 86400 seconds. The expected expiry text formats
        // getEndDate as dd MMM yyyy in the default locale, so getExpiryDate must use that same
        // pattern and locale.
        Ticket licence = new Ticket("", "lic", "dom", "active", String.valueOf(now() + 86400));
        tickets.add(licence);
        // The licence now beats the 90-value voucher.
        assertSame(licence, PurchaseStore.findBestTicket());
        assertEquals(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault())
                .format(licence.getEndDate().getTime()), PurchaseStore.getExpiryDate());
    }

    // The purchase screen reads its strings from an empty table, so it cannot open and no
    // billing is set up.
    @Test
    public void purchaseScreenCannotOpen() {
        // setup() throws RuntimeException. billingHelper is static, so the null check also relies
        // on billingAnswersUnpaid setting it back to null at its end.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(PurchaseActivity.class).setup());
        assertNull(PurchaseActivity.billingHelper);
    }

    // Billing answers unpaid: no service in this process means billing unavailable, and a
    // purchase result whose signature cannot be verified is reported as failed, storing nothing.
    @Test
    public void billingAnswersUnpaid() {
        final List<BillingResult> results = new ArrayList<>();
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), "");
        // Calls onServiceConnected by hand with a bare Binder instead of binding a service. The
        // result reaches results::add as results[0]; indexes 1 and 2 then hold the two purchase
        // results in call order.
        new BillingHelper.SetupConnection(helper, results::add).onServiceConnected(null, new Binder());
        assertTrue(helper.setupDone);
        assertEquals(3, results.get(0).responseCode);

        // Set by hand as a purchase launch would set them. Results are forwarded only for this
        // request code, as the false return for code 1 below shows.
        helper.requestCode = 7001;
        helper.purchaseListener = (result, info) -> results.add(result);
        // get() without setup() skips onCreate, which throws as purchaseScreenCannotOpen shows.
        // The static helper is set first so the activity forwards results to it.
        PurchaseActivity.billingHelper = helper;
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).get();
        // The purchase data parses as JSON, but the signature fails verification, which gives
        // -1003 rather than a stored ticket.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"sku\",\"purchaseTime\":1}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2ln");
        activity.onActivityResult(7001, Activity.RESULT_OK, data);
        assertEquals(-1003, results.get(1).responseCode);
        // A cancelled result reaches the listener as -1005.
        activity.onActivityResult(7001, Activity.RESULT_CANCELED, new Intent());
        assertEquals(-1005, results.get(2).responseCode);
        // A request code other than 7001 is refused with false and no listener call.
        assertFalse(helper.handleActivityResult(1, Activity.RESULT_OK, data));
        assertTrue(VaultManager.getInstance().stagedState.tickets.isEmpty());
        // Reset so the static field does not leak into purchaseScreenCannotOpen.
        PurchaseActivity.billingHelper = null;
    }

    // The voucher user info dialog sends the address only once consent is given, and the
    // shop stand-in records it.
    @Test
    public void voucherUserInfoIsSent() throws Exception {
        PurchaseResultActivity screen = open(PurchaseResultActivity.class);
        // No ticket is staged, so the status reads purchase_result_none.
        assertEquals(screen.getString(R.string.purchase_result_none),
                ((TextView) screen.findViewById(R.id.purchase_result_status)).getText().toString());
        screen.findViewById(R.id.purchase_result_offer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button send = dialog.findViewById(R.id.voucher_submit);
        ((EditText) dialog.findViewById(R.id.notesVoucherText)).setText("user@example.org");
        // Send stays disabled while consent is unchecked, even with an address typed.
        assertFalse(send.isEnabled());
        // Clicking the CheckedTextView ticks it, and that alone enables send.
        dialog.findViewById(R.id.notesVoucher).performClick();
        assertTrue(((CheckedTextView) dialog.findViewById(R.id.notesVoucher)).isChecked());
        assertTrue(send.isEnabled());
        send.performClick();
        // The dialog closes at once, while the request goes out asynchronously. The await matches
        // a request whose path ends in userinfo and whose body holds the typed address.
        assertFalse(dialog.isShowing());
        await(() -> standin.StandInServer.requests().stream()
                .anyMatch(r -> r.path.endsWith("userinfo") && r.body.contains("user@example.org")));
    }

    // A voucher subscription shows on the subscription screen and opens the voucher's
    // descriptor, named by the voucher prefix: the first segment of a dashed id, else empty.
    @Test
    public void voucherDescriptorFromPrefix() {
        // A dashed id whose first segment, ACME, is the prefix checked below.
        VaultManager.getInstance().stagedState.tickets.add(new Ticket("ACME-1234-5678", 40, now()));
        PurchaseResultActivity screen = open(PurchaseResultActivity.class);
        TextView status = screen.findViewById(R.id.purchase_result_status);
        assertTrue(status.getText().toString().startsWith("key.voucher, valid until "));
        // Clicking the status opens a VoucherDescriptorView dialog, whose icon carries the prefix
        // as content description.
        status.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VoucherDescriptorView);
        assertEquals("ACME", dialog.findViewById(R.id.voucher_icon).getContentDescription());
        // With no dash the prefix is empty, and the parser falls back to the partner logo and an
        // empty color.
        VoucherDescriptor plain = new VoucherParser().parse("12345678");
        assertEquals("", plain.getPrefix());
        assertEquals(R.drawable.logo_partner, plain.getLogo());
        assertEquals("", plain.getColor());
    }

    // The alert count drives the main screen's badge.
    @Test
    public void tweetCountDrivesBadge() {
        // Static count read while the main screen is built.
        TweetStats.count = 3;
        LicenseMainActivity main = open(LicenseMainActivity.class);
        View badge = main.findViewById(R.id.alerts_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) main.findViewById(R.id.alerts_count)).getText().toString());
        TweetStats.count = 0;
        // updateLicenseView reads the count again. At 0 the badge is GONE, not just INVISIBLE.
        main.updateLicenseView(false);
        assertEquals(View.GONE, badge.getVisibility());
    }

    // Failed Twitter calls, refused replies and empty bodies report their error; the feed
    // itself cannot start over its emptied string table.
    @Test
    public void twitterCallbacksReportFailures() {
        // The Call argument is null throughout, so these callbacks use only the throwable or
        // response. Events 0 and 1 come from failures, 2 from the 401 error, and 3 and 4 from
        // successes with null bodies.
        new TokenCallback().onFailure(null, new IOException("offline"));
        new GuestTokenCallback("cookie").onFailure(null, new IOException("offline"));
        new TimelineCallback().onResponse(null, Response.error(401, okhttp3.ResponseBody.create(null, "")));
        new TokenCallback().onResponse(null, Response.success((TwitterTokenType) null));
        new GuestTokenCallback("cookie").onResponse(null, Response.success((TwitterTokenType) null));
        // Runs the main looper before counting, so any event posted to it arrives.
        ShadowLooper.idleMainLooper();
        assertEquals(5, events.size());
        assertTrue(((TwitterEvents.ResultEvent) events.get(0)).error.contains("offline"));
        assertTrue(((TwitterEvents.ResultEvent) events.get(2)).error.contains("code=401"));
        // The failure shows up as ExceptionInInitializerError only on the class's first static
        // use. Later uses in the same JVM throw NoClassDefFoundError instead.
        assertThrows(ExceptionInInitializerError.class, () -> TwitterFeed.isFullRefresh());
    }
}
