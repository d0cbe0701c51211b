/*
 * Robolectric tests drive the app's screens end to end: each test builds activities with open(),
 * types into and clicks their views, and follows each started intent with next(), which advances
 * the main looper 300 ms and pauses the launching screen before building the target. Network calls
 * reach StandInServer, started and reset before each test, and await() polls a condition while
 * advancing the main looper until it holds or 10 seconds pass. The VaultManager singleton and
 * Prefs are shared state, so every test but the app-start one first resets the vault through
 * VaultTest.freshInstance() or newVault(). Every controller built is kept in screens so tearDown
 * can end its lifecycle.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.mainscreens.ActivityMain;

import androidx.viewpager.widget.ViewPager;

import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {
    /**
     * Master password for every vault built here; in the setup test it finishes setup without any
     * weak-password dialog being answered.
     */
    private static final String PW = "Correct-Horse-7";
    /**
     * Tests read and write its fields directly; VaultTest.freshInstance() resets it through the
     * same getInstance() call.
     */
    private final VaultManager vault = VaultManager.getInstance();
    /**
     * Controllers in the order open() built them, so screens.get(0) is the first screen a test
     * opened; tearDown ends all of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        // Installed first, because the unlock test later loads a KeyStore of type AndroidKeyStore
        // and deletes an entry from it.
        standin.AndroidKeyStoreStandIn.install();
        StandInServer.start();
        // Reset after start so requests() holds only this test's calls, which joinRequests() and
        // the await() timeout message rely on.
        StandInServer.reset();
        // Prefs must be bound to the application before any get or put below.
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Lifecycle steps run in order pause, stop, destroy for each screen, including those
            // next() already paused.
            screen.pause().stop().destroy();
        }
    }

    /** The app's start task migrates JSON favorites and stores the default referral. */
    @Test
    public void appStartMigratesFavoritesAndSetsTheReferral() {
        // Waits for the referral stored when the app started, so the values put next are not
        // replaced by that earlier run.
        await(() -> Prefs.get("referral_stored").equals("frontier_sa"));
        // Of the four JSON values only "a" and "b" survive migration, as asserted below: the empty
        // one under key 2 and the one under key 8 are dropped.
        Prefs.put("favorites", "{\"0\":\"a\",\"2\":\"\",\"3\":\"b\",\"8\":\"z\"}");
        // An unknown referral is stored so the run below shows it replaced by the default.
        Prefs.put("referral_stored", "unknown_partner");
        // doInBackground is called directly on the test thread, so the task's work has finished
        // before the assertions without idling any looper.
        new AppContextHolder.InitTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[0]);
        assertEquals("a,b", Prefs.get("favorites"));
        assertEquals(Arrays.asList("a", "b"), FavoritesStore.favorites);
        assertEquals("frontier_sa", Prefs.get("referral_stored"));

        // A comma list is read as it is
        Prefs.put("favorites", "x,y");
        // A second run on a value already in comma form leaves it as it is.
        new AppContextHolder.InitTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[0]);
        assertEquals(Arrays.asList("x", "y"), FavoritesStore.favorites);
        assertNotNull(ReferralInfo.load());
    }

    /** A wrong master password is refused; the right one reopens the main screen to load. */
    @Test
    public void unlockRefusesAWrongPasswordAndOpensTheVault() throws Exception {
        newVault();
        // With no password in memory the main screen has to show its unlock form.
        vault.masterPassword = null;
        Prefs.putBoolean("use_fingerprint", true);
        // freshInstance() leaves this preference empty; a non-empty value plus use_fingerprint
        // makes the screen try fingerprint unlock.
        Prefs.put("master_password", "sealed");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // Without FingerprintKey.KEY_NAME in the key store the fingerprint dialog finds no key,
        // which the use_fingerprint assertion below detects.
        keyStore.deleteEntry(FingerprintKey.KEY_NAME);
        Activity screen = open(ActivityMain.class, null);
        // A vault exists, so the first-run choices stay hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.first_run_panel).getVisibility());
        // No fingerprint key: the fingerprint dialog turns fingerprint unlock off
        assertFalse(Prefs.getBoolean("use_fingerprint"));
        type(screen, R.id.unlock_password, "wrong");
        click(screen, R.id.unlock_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_error).getVisibility());
        // A refused password starts no screen.
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.unlock_password, PW);
        click(screen, R.id.unlock_button);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LicenseMainActivity.class.getName(), next.getComponent().getClassName());
        // isloaded false tells the next screen that it still has to load the records with the
        // password passed alongside.
        assertFalse(next.getBooleanExtra("isloaded", true));
        assertEquals(PW, next.getStringExtra("masterpassword"));
        assertTrue(screen.isFinishing());
    }

    /**
     * A new install shows the guide once, then the first-run choices; the setup
     * offers Next only for matching passwords, creates the vault, stores the choices and opens it.
     */
    @Test
    public void newInstallShowsTheGuideThenSetsUpAndOpensTheVault() {
        VaultTest.freshInstance();
        // With no vault, LicenseMainActivity hands off to ActivityMain, which opens
        // PasswordActivity because the guide has not been seen yet.
        Activity guide = next(next(open(LicenseMainActivity.class, null), ActivityMain.class), PasswordActivity.class);
        ViewPager pager = guide.findViewById(R.id.pager);
        // The start button is used from the guide's last page, so the pager is moved there first.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        click(guide, R.id.button_start);
        assertEquals("seen", Prefs.get("user_guide"));
        // After the guide the flow runs again through LicenseMainActivity to ActivityMain, which
        // now shows the first-run panel.
        Activity unlock = next(next(guide, LicenseMainActivity.class), ActivityMain.class);
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.first_run_panel).getVisibility());
        click(unlock, R.id.first_run_create);
        Activity setup = next(unlock, PasswordSetupActivity.class);

        // Confirmation differs by one trailing character: both fields stay visible and Next stays
        // hidden.
        setupPasswords(setup, PW, PW + "x");
        assertTrue(setup.findViewById(R.id.password_field).isShown());
        assertTrue(setup.findViewById(R.id.confirm_field).isShown());
        assertFalse(setup.findViewById(R.id.nextButton).isShown());
        setupPasswords(setup, PW, PW);
        assertTrue(setup.findViewById(R.id.nextButton).isShown());
        // Ticking the statistics box is what makes sendStats read true once setup ends.
        click(setup, R.id.stats_checkbox);
        click(setup, R.id.nextButton);
        // Creating the vault runs off the main thread, so the screen finishes only later.
        await(setup::isFinishing);
        assertTrue(Prefs.getBoolean("sendStats"));
        assertEquals("4.9.8.193", Prefs.get("license_term_version"));

        // The setup left: nothing opens; done: the vault opens
        shadowOf(unlock).receiveResult(setup.getIntent(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(unlock).getNextStartedActivity());
        // The setup's own result code makes ActivityMain open the main screen.
        shadowOf(unlock).receiveResult(setup.getIntent(), shadowOf(setup).getResultCode(), null);
        Activity main = next(unlock, LicenseMainActivity.class);
        await(() -> main.findViewById(R.id.main_pager).getVisibility() == View.VISIBLE);
        assertEquals(PW, vault.masterPassword);
        assertFalse(vault.isRecordsCorrupt());
    }

    /** A weak password asks first; "change" goes back to the field and creates nothing. */
    @Test
    public void weakPasswordAsksBeforeTheVaultIsCreated() {
        VaultTest.freshInstance();
        Activity screen = open(PasswordSetupActivity.class, null);
        // "abc" is typed identically in both fields, yet the mismatch label shows.
        setupPasswords(screen, "abc", "abc");
        // A too weak password never counts as matching
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mismatch_label).getVisibility());
        assertFalse(screen.findViewById(R.id.nextButton).isShown());
        // This password passes the match check but still brings up the weak-password dialog on
        // Next.
        setupPasswords(screen, "kettle55x", "kettle55x");
        assertTrue(screen.findViewById(R.id.nextButton).isShown());
        click(screen, R.id.nextButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_change_button).performClick();
        assertFalse(dialog.isShowing());
        // Runs anything the dismissal posted before checking that no vault was made and the screen
        // stays.
        idle();
        assertNull(vault.masterPassword);
        assertFalse(screen.isFinishing());
    }

    /**
     * On the first run: an empty token sends nothing, a bad one is refused; a good one asks
     * for the master password once each time, in front, and joins the vault.
     */
    @Test
    public void connectDevicesJoinsTheOtherDevicesVault() {
        // Makes vault A and its token; the freshInstance() after it wipes the local vault, but the
        // token field and A's server-side data remain.
        String userA = joinTokenOfAnotherVault();
        VaultTest.freshInstance();
        // Marking the guide as seen makes ActivityMain show the first-run panel instead of the
        // guide.
        Prefs.put("user_guide", "seen");
        Activity unlock = open(ActivityMain.class, null);
        click(unlock, R.id.first_run_connect);
        Activity screen = next(unlock, ConnectDevicesScreen.class);
        // With an empty token field no join/get request is sent and the button stays enabled.
        click(screen, R.id.join_button);
        idle();
        assertEquals(0, joinRequests());
        assertTrue(screen.findViewById(R.id.join_button).isEnabled());

        // A malformed token is sent once, and the server's refusal comes back as the snackbar
        // text.
        type(screen, R.id.token_input, "not-a-token");
        click(screen, R.id.join_button);
        await(() -> snackbar(screen) != null);
        assertEquals("Connecting failed: The connection token is not valid.", snackbar(screen));
        assertEquals(1, joinRequests());
        assertTrue(screen.findViewById(R.id.join_button).isEnabled());

        // No device id yet: one is made, then the join is sent with it
        Session.setDevice("");
        type(screen, R.id.token_input, token);
        click(screen, R.id.join_button);
        // The wrong password must bring up a second prompt; the right one lets the join finish.
        answerPromptsWithAWrongThenTheRightPassword();
        assertFalse(Session.getDevice().isEmpty());
        assertEquals(userA, Session.getUser());
        // A's single entry arrives and the sync state returns to 3, the value freshInstance() also
        // sets.
        await(() -> vault.countActiveEntries() == 1 && vault.syncState.state == 3);
        assertEquals(PW, vault.masterPassword);
    }

    /** From the drawer: the main screen below asks nothing, and no prompt is left open. */
    @Test
    public void connectDevicesFromTheDrawerLeavesNoPromptOnTheMainScreen() {
        joinTokenOfAnotherVault();
        newVault();
        // Makes the vault look loaded, with current and staged state the same.
        vault.currentState = vault.stagedState;
        StandInServer.setEulaVersion("4.9.8.193");
        Prefs.put("license_term_version", "4.9.8.193");
        // The licence-term version on the server and in Prefs were set equal just above before
        // this screen opens.
        Activity main = open(LicenseMainActivity.class, null);
        click(main, R.id.connect_item);
        Activity screen = next(main, ConnectDevicesScreen.class);
        type(screen, R.id.token_input, token);
        click(screen, R.id.join_button);
        answerPromptsWithAWrongThenTheRightPassword();
        await(() -> snackbar(screen) != null);
        assertEquals(screen.getString(R.string.sync_result_success), snackbar(screen));
        // Every prompt was closed, and no dialog was left on the main screen underneath.
        assertTrue(showing().isEmpty());
        // The merge is uploaded: the update's reply moves the revision past the downloaded one
        await(() -> vault.countActiveEntries() == 2 && vault.stagedState.revision > vault.currentState.revision);
        // Back in front, the main screen shows the joined vault
        screens.get(0).resume();
        // Tab 1 of the tab container is the entries tab, whose text ends in the active entry
        // count: "(2)" after the merge.
        TextView entriesTab = (TextView) ((SlidingTabLayout) main.findViewById(R.id.sliding_tabs)).tabContainer.getChildAt(1);
        assertEquals(main.getString(R.string.tab_entries) + " (2)", entriesTab.getText().toString());
    }

    /**
     * Set by the joinTokenOfAnotherVault() callback and kept through freshInstance(), which does
     * not touch it.
     */
    private String token;

    /** A vault made on another device, and its join token; gives that device's user. */
    private String joinTokenOfAnotherVault() {
        newVault();
        // The token arrives through a callback, so await() polls the field until it is set.
        vault.requestJoinToken(t -> token = t);
        await(() -> token != null);
        // Read now, because the caller's freshInstance() then clears the Session user.
        return Session.getUser();
    }

    /** Each prompt is the one dialog showing: no second prompt, no progress dialog over it. */
    private void answerPromptsWithAWrongThenTheRightPassword() {
        // Two rounds: "wrong" must lead to a fresh prompt, PW must close it for good.
        for (String password : new String[]{"wrong", PW}) {
            // Waits until some showing dialog contains the password field mp_field.
            await(() -> showing().stream().anyMatch(dialog -> dialog.findViewById(R.id.mp_field) != null));
            List<Dialog> shown = showing();
            // Exactly one dialog may be showing, so the prompt never sits over a second prompt or
            // a progress dialog.
            assertEquals(1, shown.size());
            ((EditText) shown.get(0).findViewById(R.id.mp_field)).setText(password);
            // dlg_cmd_cancel is the view clicked to send the typed password.
            shown.get(0).findViewById(R.id.dlg_cmd_cancel).performClick();
            idle();
        }
    }

    /**
     * ShadowDialog.getShownDialogs() also lists dialogs shown earlier, so only the ones still
     * showing are kept.
     */
    private static List<Dialog> showing() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown.add(dialog);
            }
        }
        return shown;
    }

    /** A sync ends the screen with success only after the devices were connected. */
    @Test
    public void connectDevicesSucceedsOnlyAfterTheConnection() {
        VaultTest.freshInstance();
        // Opened with recoverycreated set, as after a recovery code was made.
        Activity screen = open(ConnectDevicesScreen.class, new Intent().putExtra("recoverycreated", true));
        // A sync result posted before any device connection must not end the screen.
        BusProvider.getInstance().post(new BillingResult.Synced(true));
        idle();
        assertFalse(screen.isFinishing());
        // The connection event comes first; the sync result after it produces the success message.
        BusProvider.getInstance().post(new DeviceConnectedEvent());
        BusProvider.getInstance().post(new BillingResult.Synced(true));
        assertTrue(snackbar(screen).startsWith("Your devices are connected and a recovery code"));
        // The message stays up for its 8 seconds, then the screen ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /**
     * A code made on the sync screen, read back from its picture and scanned from the unlock
     * screen of a locked vault, gives the master password; its change opens the vault, and only
     * the new one opens it after a restart. A malformed code shows the decode error.
     */
    @Test
    public void recoveryCodeFromTheUnlockScreenChangesThePasswordAndOpensTheVault() {
        newVault();
        SyncRecoveryActivity sync = open(SyncRecoveryActivity.class, null);
        // Making a code shows it as text and as a QR picture and sets hasRecovery.
        click(sync, R.id.recovery_make);
        String code = ((TextView) sync.findViewById(R.id.recovery_code_text)).getText().toString();
        assertTrue(vault.hasRecovery);
        Bitmap qr = ((BitmapDrawable) ((ImageView) sync.findViewById(R.id.recovery_code_image)).getDrawable()).getBitmap();
        // Decoding the drawn picture must give back the exact text.
        assertEquals(code, QrImageDecoder.decodeBitmap(qr));
        // zxing reads this one only as a picture of the code alone
        String pure = "j3UVXZ5vbRbszkxtih20y5Vsla6h43YLSuzZeunAAhJPGUJ8b7TWxAnXqemXp2vUEF8hG1j2JjEKelSqwCrTfty8YFMnWZ5XVs12RLGjndQJy0HakZOOe0Y12dWzzLLXWVlN";
        // The screen redraws its picture for any code string passed in, not only one it made
        // itself.
        sync.onRecoveryCode(pure);
        qr = ((BitmapDrawable) ((ImageView) sync.findViewById(R.id.recovery_code_image)).getDrawable()).getBitmap();
        assertEquals(pure, QrImageDecoder.decodeBitmap(qr));

        // Clears the vault from memory while its stored records stay, so the unlock screen must
        // open it.
        lockTheVault();
        Activity unlock = open(ActivityMain.class, null);
        click(unlock, R.id.unlock_recovery);
        RecoveryCodeActivity recovery = (RecoveryCodeActivity) next(unlock, RecoveryCodeActivity.class);
        // With the camera permission already granted, the scan button starts the scanner screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(recovery, R.id.scanRecoveryCode);
        Intent scan = shadowOf(recovery).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), scan.getComponent().getClassName());
        // A malformed code handed back as the scan result shows the decode error and opens
        // nothing.
        shadowOf(recovery).receiveResult(scan, Activity.RESULT_OK, new Intent().setData(Uri.parse("YWJj")));
        idle();
        assertEquals("The recovery code could not be read.", snackbar(recovery));
        // The real code opens the password change screen with the current password already filled
        // in.
        shadowOf(recovery).receiveResult(scan, Activity.RESULT_OK, new Intent().setData(Uri.parse(code)));
        Activity change = next(recovery, MasterPasswordActivity.class);
        assertEquals(PW, ((EditText) change.findViewById(R.id.mp_current)).getText().toString());
        type(change, R.id.mp_new, "New-Pass-2");
        type(change, R.id.mp_confirm, "New-Pass-2");
        click(change, R.id.mp_change);
        await(change::isFinishing);
        // The results are replayed back down the chain: change screen to recovery screen, then
        // recovery screen to unlock screen.
        shadowOf(recovery).receiveResult(change.getIntent(), Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertTrue(recovery.isFinishing());
        shadowOf(unlock).receiveResult(recovery.getIntent(), Activity.RESULT_OK, shadowOf(recovery).getResultIntent());
        Activity main = next(unlock, LicenseMainActivity.class);
        await(() -> main.findViewById(R.id.main_pager).getVisibility() == View.VISIBLE);
        assertEquals(1, vault.countActiveEntries());

        lockTheVault();
        Activity again = open(ActivityMain.class, null);
        // After the change, the old password is refused.
        type(again, R.id.unlock_password, PW);
        click(again, R.id.unlock_button);
        assertEquals(View.VISIBLE, again.findViewById(R.id.unlock_error).getVisibility());
        type(again, R.id.unlock_password, "New-Pass-2");
        click(again, R.id.unlock_button);
        assertEquals("New-Pass-2", next(again, LicenseMainActivity.class).getIntent().getStringExtra("masterpassword"));
    }

    /** As after a restart: nothing of the vault in memory, its records stored. */
    private void lockTheVault() {
        // Only memory is cleared; Prefs keeps the records, as after a restart.
        vault.masterPassword = null;
        vault.stagedState = new VaultState();
        vault.currentState = null;
    }

    /** The master password screen changes the password of the open vault. */
    @Test
    public void masterPasswordScreenChangesThePassword() {
        newVault();
        Activity screen = open(MasterPasswordActivity.class, new Intent().putExtra("MASTER_PASSWORD", PW));
        type(screen, R.id.mp_new, "New-Pass-2");
        // The two new passwords differ, so the change is refused and the password in memory stays.
        type(screen, R.id.mp_confirm, "New-Pass-3");
        click(screen, R.id.mp_change);
        assertEquals("The new passwords are empty or do not match.", snackbar(screen));
        assertEquals(PW, vault.masterPassword);

        type(screen, R.id.mp_confirm, "New-Pass-2");
        click(screen, R.id.mp_change);
        assertTrue(screen.isFinishing());
        // The result intent carries the new password for whichever screen started this one.
        assertEquals("New-Pass-2", shadowOf(screen).getResultIntent().getStringExtra("masterpassword"));
        await(() -> vault.syncState.state == 3);
        vault.masterPassword = null;
        // Reloading the stored records with the new password sets it in memory again, proving the
        // stored vault was re-encrypted.
        vault.loadLocalRecords("New-Pass-2");
        await(() -> "New-Pass-2".equals(vault.masterPassword));

        // Opened without the MASTER_PASSWORD extra, so the current password has to be typed and is
        // checked.
        Activity again = open(MasterPasswordActivity.class, null);
        type(again, R.id.mp_current, PW);
        click(again, R.id.mp_change);
        assertEquals("The current master password is not right.", snackbar(again));
    }

    /** The sync screen shows a connection token for another device. */
    @Test
    public void syncScreenShowsAConnectionToken() {
        newVault();
        Activity screen = open(SyncRecoveryActivity.class, null);
        click(screen, R.id.join_token_make);
        TextView token = screen.findViewById(R.id.join_token_text);
        // The token arrives from the server, so the text fills in later.
        await(() -> token.getText().length() > 0);
    }

    private static int joinRequests() {
        int count = 0;
        for (StandInServer.Request r : StandInServer.requests()) {
            // Counts by path suffix, so any prefix before join/get is ignored.
            count += r.path.endsWith("join/get") ? 1 : 0;
        }
        return count;
    }

    private void newVault() {
        VaultTest.freshInstance();
        Entry entry = new Entry();
        entry.setService("mail");
        entry.setPassword("mail-secret");
        // One entry is staged before the password is set, so the first upload carries it.
        vault.stagedState.save(entry, true, false);
        vault.setMasterPassword(PW);
        // A revision above 0 with state 3 means the first upload has finished.
        await(() -> vault.stagedState.revision > 0 && vault.syncState.state == 3);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        screens.add(controller);
        // setup() runs the whole creation sequence up to a resumed, visible screen.
        return controller.setup().get();
    }

    /** Opens the screen that from started, after its delays, as the host does: from is paused. */
    private Activity next(Activity from, Class<? extends Activity> type) {
        // Screens may start their next screen after a delay, so 300 ms of looper time pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // getNextStartedActivity() takes the intent off the queue, so each started screen is
        // followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> screen : screens) {
            // A finishing screen is not paused here; tearDown still ends it.
            if (screen.get() == from && !from.isFinishing()) {
                screen.pause();
            }
        }
        return open(type, intent);
    }

    private static void setupPasswords(Activity screen, String password, String confirm) {
        ((PasswordStrengthView) screen.findViewById(R.id.password_field)).input.setText(password);
        ((PasswordStrengthView) screen.findViewById(R.id.confirm_field)).input.setText(confirm);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller checks results.
        idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snackbar(Activity screen) {
        // The snackbar is searched from the window's decor view, not only the content view.
        TextView text = find(screen.getWindow().getDecorView(), R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
        // Depth-first: a later match in child order replaces an earlier one, so with two matching
        // views the one found last is returned.
        TextView found = view.getId() == id ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView inner = find(((ViewGroup) view).getChildAt(i), id);
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    private static void idle() {
        // Runs only tasks already due; the looper clock is not advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        // Ten seconds of wall time, since background threads run on the real clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + StandInServer.requests());
            }
            // Each round moves main-looper time 10 ms and sleeps 10 ms, so both delayed posts and
            // background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever the satisfied condition's work posted.
        idle();
    }
}
