/*
 * Robolectric tests of LicenseMainActivity: its tabs, navigation drawer, key handling, snackbars,
 * terms dialog, rate prompt, licence banner, unlock path and sync events. setUp installs
 * AndroidKeyStoreStandIn, starts and resets StandInServer, and gives the shared VaultManager one
 * fresh VaultState as both staged and current state, with recovery set and the same terms version
 * on server and prefs. Tests stage entries or tickets, then call launch, which builds the
 * activity, idles the main looper and records the controller for tearDown. idle advances the
 * looper clock for delayed work, await also sleeps real time for replies from other threads, and
 * snackbarTexts finds bars by walking the view tree.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Ticket;
import com.fsecure.key.mainscreens.ActivityMain;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Master password used only by the unlock test, first to store the records and then to open
     * them again.
     */
    private static final String PW = "Correct-Horse-7";
    /**
     * Shared singleton. setUp replaces its states before every test.
     */
    private final VaultManager vault = VaultManager.getInstance();
    private final List<ActivityController<LicenseMainActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Installed first, before the server, prefs or vault are touched.
        standin.AndroidKeyStoreStandIn.install();
        StandInServer.start();
        // reset follows start so settings such as the terms version changed by one test do not
        // reach the next.
        StandInServer.reset();
        Prefs.init(RuntimeEnvironment.getApplication());
        vault.stagedState = new VaultState();
        // One object serves as both states, so entries added to stagedState show on screen. A
        // non-null currentState is what keeps the activity open, as noOpenVaultStartsUnlockScreen
        // shows by clearing it.
        vault.currentState = vault.stagedState;
        // With recovery set, the no-recovery snackbar stays away.
        // snackbarsFollowVaultRecoveryAndLicence turns it off on purpose.
        vault.hasRecovery = true;
        TweetStats.count = 0;
        // the terms check is not what these tests look at unless they say so
        StandInServer.setEulaVersion("4.9.8.193");
        // Same key that termsDialogShowsNewVersionAndOkStoresIt reads back through PreferenceStore
        // after OK.
        Prefs.put("license_term_version", "4.9.8.193");
    }

    @After
    public void tearDown() {
        for (ActivityController<LicenseMainActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Three tabs with the entry count, the banner without a ticket, drawer items and keys. */
    @Test
    public void mainScreenShowsTabsAndDrawerItemsOpenTheirScreens() {
        addEntry("mail", false);
        addEntry("bank", false);
        // One deleted entry among three. The entries tab then reads (2), so deleted entries are
        // not counted.
        addEntry("old", true);
        LicenseMainActivity activity = launch(new Intent());
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        assertEquals(3, tabs.tabContainer.getChildCount());
        assertEquals(activity.getString(R.string.tab_entries) + " (2)", ((TextView) tabs.tabContainer.getChildAt(1)).getText().toString());
        // Tab index 2 selects pager page 2. Index 1 is the entries tab checked above.
        tabs.tabContainer.getChildAt(2).performClick();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        // With no ticket, the banner is license_title, a space, then license_free.
        assertEquals(activity.getString(R.string.license_title) + " " + activity.getString(R.string.license_free),
                ((TextView) activity.findViewById(R.id.license_name)).getText().toString());

        View drawer = activity.findViewById(R.id.left_drawer);
        assertFalse(NavDrawer.isDrawerOpen(drawer));
        // A null KeyEvent is enough for menu and back in this handler. Menu opens the drawer.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertTrue(NavDrawer.isDrawerOpen(drawer));
        // back closes an open drawer first, then leaves the app (at the end)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(NavDrawer.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());
        // other keys, such as volume, go to the default handling
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Reopens the drawer before its items are clicked. The first click must also close it
        // again.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, null);
        assertStarts(activity, R.id.connect_item, ConnectDevicesScreen.class);
        assertFalse(NavDrawer.isDrawerOpen(drawer));
        // Each drawer item starts its screen only after a delay, which assertStarts covers by
        // advancing 200 ms.
        assertStarts(activity, R.id.start_guide, PasswordActivity.class);
        assertStarts(activity, R.id.master_password, MasterPasswordActivity.class);
        assertStarts(activity, R.id.help, HelpActivity.class);
        assertStarts(activity, R.id.features, ProductInfoActivity.class);
        assertStarts(activity, R.id.subscribe, PurchaseResultActivity.class);

        // With the drawer now closed, back finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(activity.isFinishing());
    }

    /** The recovery item asks for the settings; the main screen opens them and closes itself. */
    @Test
    public void recoveryItemOpensSyncRecoveryAfterTheDelay() {
        addEntry("mail", false);
        LicenseMainActivity activity = launch(new Intent());
        // Drops the starts made during launch, so the next read sees only what the settings click
        // started.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.settings).performClick();
        assertTrue(activity.isFinishing());
        // The activity finishes at once, but the start is posted with a delay and shows up only
        // after 200 ms of looper time.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(200);
        assertEquals(SyncRecoveryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new terms version shows the dialog; OK stores it, and that version is not asked again. */
    @Test
    public void termsDialogShowsNewVersionAndOkStoresIt() {
        // The server now reports a terms version newer than the stored one.
        StandInServer.setEulaVersion("5.0.1");
        LicenseMainActivity activity = launch(new Intent());
        // The dialog appears only after the server reply, so this needs await's real sleeping, not
        // just looper time.
        await(() -> activity.termsDialog != null && activity.termsDialog.isShowing());
        activity.termsDialog.findViewById(R.id.button_terms_ok).performClick();
        assertFalse(activity.termsDialog.isShowing());
        assertEquals("5.0.1", PreferenceStore.getString("license_term_version"));

        LicenseMainActivity again = launch(new Intent());
        // No dialog can be awaited here, so 1.5 s of real time with the looper idling gives the
        // reply time to arrive. termsDialog stays null because the stored version now matches.
        long until = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > until);
        assertNull(again.termsDialog);
    }

    /** The snackbars: an empty vault first, then a missing recovery code, then no licence. */
    @Test
    public void snackbarsFollowVaultRecoveryAndLicence() {
        LicenseMainActivity empty = launch(new Intent());
        // With no entries, vault_empty is the only bar, even though there is no licence either.
        assertEquals(List.of(empty.getString(R.string.vault_empty)), snackbarTexts(empty));

        addEntry("mail", false);
        vault.hasRecovery = false;
        // Entries but no recovery: the recovery bar is shown instead of the no-licence bar.
        LicenseMainActivity noRecovery = launch(new Intent());
        assertEquals(List.of(noRecovery.getString(R.string.no_recovery_code)), snackbarTexts(noRecovery));
        shadowOf(noRecovery).clearNextStartedActivities();
        // The action starts ProductInfoActivity after a 200 ms delay and removes the bar.
        noRecovery.findViewById(R.id.snackbar_action).performClick();
        idle(200);
        assertEquals(ProductInfoActivity.class.getName(), shadowOf(noRecovery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(snackbarTexts(noRecovery).isEmpty());

        vault.hasRecovery = true;
        LicenseMainActivity noLicence = launch(new Intent());
        // With entries and recovery but no ticket, only no_license remains.
        assertEquals(List.of(noLicence.getString(R.string.no_license)), snackbarTexts(noLicence));
        // the bar hides itself when its 8 s have passed
        idle(8000);
        assertTrue(snackbarTexts(noLicence).isEmpty());
    }

    /** A voucher ticket styles the banner, warns of its expiry and needs no licence check. */
    @Test
    public void voucherTicketShowsPremiumBannerAndExpiryWarning() {
        addEntry("mail", false);
        // A 10 is passed with the current epoch seconds. The expiry warning is license_expires
        // formatted with that same 10.
        vault.stagedState.tickets.add(new Ticket("ABC-123", 10, System.currentTimeMillis() / 1000));
        LicenseMainActivity activity = launch(new Intent());
        assertEquals("KEY PREMIUM", ((TextView) activity.findViewById(R.id.license_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe).getVisibility());
        assertTrue(snackbarTexts(activity).contains(String.format(activity.getString(R.string.license_expires), 10)));
        // true right after launch, with no await for any server reply.
        assertTrue(activity.ticketPending);
    }

    /** A licence ticket is verified; the licence server refuses, so it is invalid and renewal is offered. */
    @Test
    public void refusedLicenceTicketEndsInvalidWithRenewOffer() {
        addEntry("mail", false);
        // A licence ticket with a null last argument, staged before launch so the activity
        // verifies it.
        Ticket licence = new Ticket("", "lic-1", "dom-1", "active", null);
        vault.stagedState.tickets.add(licence);
        LicenseMainActivity activity = launch(new Intent());
        // ticketPending turns true once the refusal has been handled, and the status is then
        // invalid.
        await(() -> activity.ticketPending);
        assertEquals("invalid", licence.getVerificationStatus());
        assertTrue(snackbarTexts(activity).contains(activity.getString(R.string.voucher_ended, "Secure PWD")));
        // an invalid ticket counts as none: the banner offers the subscription again
        activity.updateLicenseView(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.subscribe).getVisibility());
    }

    /** The rate prompt shows on the 14th counted launch; a click opens the store and ends it. */
    @Test
    public void ratePromptShowsOnFourteenthLaunchUntilClicked() {
        addEntry("mail", false);
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences("app_rate_prefs", 0);
        // 13 stored means this launch is the 14th and shows the prompt.
        rate.edit().putInt("count", 13).commit();
        LicenseMainActivity activity = launch(new Intent());
        TextView prompt = activity.findViewById(R.id.dar_rate_element);
        assertNotNull(prompt);
        assertEquals(activity.getString(R.string.rate_prompt), prompt.getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        prompt.performClick();
        // The click records clicked and removes the prompt view from the screen.
        assertTrue(rate.getBoolean("clicked", false));
        assertNull(activity.findViewById(R.id.dar_rate_element));
        idle(200);
        // The store intent starts after 200 ms, with a market URI built from the app's package.
        assertEquals("market://details?id=app.auth", shadowOf(activity).getNextStartedActivity().getDataString());

        // With clicked cleared, 41 makes the next launch the 42nd, which shows no prompt, while 27
        // makes it the 28th, which does.
        rate.edit().putBoolean("clicked", false).putInt("count", 41).commit();
        assertNull(launch(new Intent()).findViewById(R.id.dar_rate_element));
        rate.edit().putInt("count", 27).commit();
        assertNotNull(launch(new Intent()).findViewById(R.id.dar_rate_element));
    }

    /** With no vault open the main screen hands over to the unlock screen and closes. */
    @Test
    public void noOpenVaultStartsUnlockScreen() {
        // No current state means no open vault.
        vault.currentState = null;
        LicenseMainActivity activity = launch(new Intent());
        assertTrue(activity.isFinishing());
        idle(200);
        // ActivityMain starts only after a 200 ms delay, though finishing happens at once.
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The unlock path: the pager waits behind a progress bar until the vault has been loaded. */
    @Test
    public void unlockLoadsStoredVaultThenShowsIt() {
        VaultTest.freshInstance();
        vault.stagedState.save(entry("mail"), true, false);
        vault.setMasterPassword(PW);
        // Waits until the save has a revision and syncState.state reaches 3, so the records are
        // fully stored before being copied.
        await(() -> vault.stagedState.revision > 0 && vault.syncState.state == 3);
        // Lets delayed main-looper work run before the stored records are read.
        idle(1000);
        String stored = Prefs.get("records");
        // Resets the vault to a locked state, then puts the stored records back, so only their
        // stored form is left to load.
        vault.stagedState = new VaultState();
        vault.masterPassword = null;
        vault.currentState = null;
        Prefs.put("records", stored);
        // as ActivityMain reopens it: the unlock itself does not bounce back to ActivityMain
        LicenseMainActivity activity = launch(new Intent().putExtra("isloaded", false).putExtra("masterpassword", PW));
        assertFalse(activity.isFinishing());
        View pager = activity.findViewById(R.id.main_pager);
        // The pager stays INVISIBLE behind the progress bar until loading ends, then they swap.
        assertEquals(View.INVISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        await(() -> pager.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        // a later refresh (the unlock's own sync status) brings the loaded entry into the tab title
        TextView entriesTab = (TextView) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1);
        await(() -> entriesTab.getText().toString().equals(activity.getString(R.string.tab_entries) + " (1)"));
    }

    /** Sync outcomes: an update error is shown, undecryptable local data leads back to unlocking. */
    @Test
    public void syncEventsShowErrorsAndAskForPassword() {
        addEntry("mail", false);
        LicenseMainActivity activity = launch(new Intent());
        // Launch shows the no-licence bar. Reading the bars and idling 8 s lets it hide, so the
        // next list holds only the sync error.
        snackbarTexts(activity);
        idle(8000);
        BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncupdateerror"));
        assertEquals(List.of(activity.getString(R.string.sync_update_error)), snackbarTexts(activity));
        // Lets the error bar go before the next event.
        idle(3000);

        // A RecordsLoaded event with a null first argument brings up a dialog holding the master
        // password field.
        BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(null, vault.stagedState));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.master_password_input));

        shadowOf(activity).clearNextStartedActivities();
        // The event string is used as spelled. Its bar is followed by finishing after 4 s, then a
        // start of ActivityMain after another 200 ms.
        BusProvider.getInstance().post(new VaultEvent("FAIL_DECRIPT"));
        assertEquals(List.of(activity.getString(R.string.local_data_decrypt_error)), snackbarTexts(activity));
        idle(4000);
        assertTrue(activity.isFinishing());
        idle(200);
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private LicenseMainActivity launch(Intent intent) {
        ActivityController<LicenseMainActivity> screen = Robolectric.buildActivity(LicenseMainActivity.class, intent).setup();
        screens.add(screen);
        // Runs tasks posted during creation, so views and dialogs are in place before assertions.
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private void addEntry(String service, boolean deleted) {
        Entry e = entry(service);
        if (deleted) {
            // A deleted entry is marked with "1" and still staged, so screens must filter it.
            e.setDel("1");
        }
        vault.stagedState.entries.add(e);
    }

    private static Entry entry(String service) {
        Entry e = new Entry();
        e.setService(service);
        // The password is derived from the service name so each entry is distinct.
        e.setPassword(service + "-secret");
        return e;
    }

    /**
     * Clears earlier starts, clicks the item and advances 200 ms for the delayed start. If nothing
     * started, getNextStartedActivity is null and the test fails at getComponent.
     */
    private static void assertStarts(LicenseMainActivity activity, int item, Class<?> screen) {
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(item).performClick();
        idle(200);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /**
     * Advances the main looper clock by millis and runs each task due by then, without real
     * waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Idles first so pending shows and hides are applied, then gathers, depth first from the decor
     * view, the text of every view with id snackbar_text. An empty list means no bar is showing.
     */
    private static List<String> snackbarTexts(LicenseMainActivity activity) {
        ShadowLooper.idleMainLooper();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Recurses through every ViewGroup, so bars nested at any depth are found.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Gives up after 10 s of real time. Each round advances the looper 10 ms and sleeps 10 ms. The
     * failure message lists StandInServer.requests() to show what was called.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + StandInServer.requests());
            }
            idle(10);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Once the condition holds, runs any tasks already due without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
