package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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

import java.security.KeyStore;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VaultScreensTest {
    private static final String PW = "Correct-Horse-7";
    private final VaultManager vault = VaultManager.getInstance();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        standin.AndroidKeyStoreStandIn.install();
        StandInServer.start();
        StandInServer.reset();
        Prefs.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    /** Job 1: the app's start task migrates JSON favorites and stores the default referral. */
    @Test
    public void appStartMigratesFavoritesAndSetsTheReferral() {
        await(() -> Prefs.get("referral_stored").equals("frontier_sa"));
        Prefs.put("favorites", "{\"0\":\"a\",\"2\":\"\",\"3\":\"b\",\"8\":\"z\"}");
        Prefs.put("referral_stored", "unknown_partner");
        new AppContextHolder.InitTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[0]);
        assertEquals("a,b", Prefs.get("favorites"));
        assertEquals(Arrays.asList("a", "b"), FavoritesStore.favorites);
        assertEquals("frontier_sa", Prefs.get("referral_stored"));

        // A comma list is read as it is
        Prefs.put("favorites", "x,y");
        new AppContextHolder.InitTask(RuntimeEnvironment.getApplication()).doInBackground(new Object[0]);
        assertEquals(Arrays.asList("x", "y"), FavoritesStore.favorites);
        assertNotNull(ReferralInfo.load());
    }

    /** Job 2: a wrong master password is refused; the right one reopens the main screen to load. */
    @Test
    public void unlockRefusesAWrongPasswordAndOpensTheVault() throws Exception {
        newVault();
        vault.masterPassword = null;
        Prefs.putBoolean("use_fingerprint", true);
        Prefs.put("master_password", "sealed");
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry(FingerprintSupport2.KEY_NAME);
        Activity screen = open(ActivityMain.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.first_run_panel).getVisibility());
        // No fingerprint key: the fingerprint dialog turns fingerprint unlock off
        assertFalse(Prefs.getBoolean("use_fingerprint"));
        type(screen, R.id.unlock_password, "wrong");
        click(screen, R.id.unlock_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unlock_error).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        type(screen, R.id.unlock_password, PW);
        click(screen, R.id.unlock_button);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LicenseMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("isloaded", true));
        assertEquals(PW, next.getStringExtra("masterpassword"));
        assertTrue(screen.isFinishing());
    }

    /** Job 2: with no stored records the unlock screen leads to the setup, then to the vault. */
    @Test
    public void firstRunLeadsToSetupThenToTheVault() {
        VaultTest.freshInstance();
        Activity screen = open(ActivityMain.class, null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.first_run_panel).getVisibility());
        click(screen, R.id.first_run_create);
        Intent setup = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordSetupActivity.class.getName(), setup.getComponent().getClassName());

        // The setup was left: nothing opens
        shadowOf(screen).receiveResult(setup, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(screen).getNextStartedActivity());

        vault.setMasterPassword(PW);
        shadowOf(screen).receiveResult(setup, Activity.RESULT_OK, null);
        assertEquals(PW, shadowOf(screen).getNextStartedActivity().getStringExtra("masterpassword"));
    }

    /** Job 3: a strong matching password creates the vault; the choices are stored. */
    @Test
    public void setupCreatesTheVaultAndStoresTheChoices() {
        VaultTest.freshInstance();
        Activity screen = open(PasswordSetupActivity.class, null);
        setupPasswords(screen, PW, PW + "x");
        assertEquals(View.GONE, screen.findViewById(R.id.password_hint_container).getVisibility());
        setupPasswords(screen, PW, PW);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.password_hint_container).getVisibility());
        click(screen, R.id.stats_checkbox);
        click(screen, R.id.nextButton);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(PW, vault.masterPassword);
        assertTrue(Prefs.getBoolean("sendStats"));
        assertEquals("4.9.8.193", Prefs.get("license_term_version"));
        await(() -> !Prefs.get("records").isEmpty());
        assertFalse(vault.isRecordsCorrupt());
    }

    /** Job 3: a weak password asks first; "change" goes back to the field and creates nothing. */
    @Test
    public void weakPasswordAsksBeforeTheVaultIsCreated() {
        VaultTest.freshInstance();
        Activity screen = open(PasswordSetupActivity.class, null);
        setupPasswords(screen, "abc", "abc");
        // A weak password never counts as matching
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mismatch_label).getVisibility());
        click(screen, R.id.nextButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_change_button).performClick();
        assertFalse(dialog.isShowing());
        idle();
        assertNull(vault.masterPassword);
        assertFalse(screen.isFinishing());
    }

    /** Job 12: an empty token sends nothing, a bad one is refused, a good one joins the vault. */
    @Test
    public void connectDevicesJoinsTheOtherDevicesVault() {
        newVault();
        String userA = Session.getUser();
        String[] token = {null};
        vault.requestJoinToken(t -> token[0] = t);
        await(() -> token[0] != null);

        VaultTest.freshInstance();
        Activity screen = open(ConnectDevicesScreen.class, null);
        click(screen, R.id.join_button);
        idle();
        assertEquals(0, joinRequests());
        assertTrue(screen.findViewById(R.id.join_button).isEnabled());

        type(screen, R.id.token_input, "not-a-token");
        click(screen, R.id.join_button);
        await(() -> snackbar(screen) != null);
        assertEquals("Connecting failed: The connection token is not valid.", snackbar(screen));
        assertEquals(1, joinRequests());
        assertTrue(screen.findViewById(R.id.join_button).isEnabled());

        // No device id yet: one is made, then the join is sent with it
        Session.setDevice("");
        type(screen, R.id.token_input, token[0]);
        click(screen, R.id.join_button);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mp_field) != null);
        assertFalse(Session.getDevice().isEmpty());
        assertEquals(userA, Session.getUser());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mp_field)).setText(PW);
        dialog.findViewById(R.id.dlg_cmd_cancel).performClick();
        await(() -> vault.countActiveEntries() == 1 && vault.syncState.state == 3);
        assertEquals(PW, vault.masterPassword);
    }

    /** Job 12: a sync ends the screen with success only after the devices were connected. */
    @Test
    public void connectDevicesSucceedsOnlyAfterTheConnection() {
        Activity screen = open(ConnectDevicesScreen.class, new Intent().putExtra("recoverycreated", true));
        BusProvider.getInstance().post(new BillingResult.Synced(true));
        idle();
        assertFalse(screen.isFinishing());
        BusProvider.getInstance().post(new DeviceConnectedEvent());
        BusProvider.getInstance().post(new BillingResult.Synced(true));
        assertTrue(snackbar(screen).startsWith("Your devices are connected and a recovery code"));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** Job 13 and 11 ($19): a recovery code made on the sync screen gives back the master password. */
    @Test
    public void recoveryCodeFromTheSyncScreenRestoresTheMasterPassword() {
        newVault();
        Activity sync = open(SyncRecoveryActivity.class, null);
        click(sync, R.id.recovery_make);
        String code = ((TextView) sync.findViewById(R.id.recovery_code_text)).getText().toString();
        assertTrue(vault.hasRecovery);
        Bitmap qr = ((BitmapDrawable) ((ImageView) sync.findViewById(R.id.recovery_code_image)).getDrawable()).getBitmap();
        assertEquals(code, QrImageDecoder.decodeBitmap(qr));

        Activity screen = open(RecoveryCodeActivity.class, null);
        ((RecoveryCodeActivity) screen).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse(code)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MasterPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PW, next.getStringExtra("MASTER_PASSWORD"));

        // A code without its delimiter shows the decode error and opens nothing
        ((RecoveryCodeActivity) screen).onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("YWJj")));
        assertEquals("The recovery code could not be read.", snackbar(screen));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Job 11 ($16): the master password screen changes the password of the open vault. */
    @Test
    public void masterPasswordScreenChangesThePassword() {
        newVault();
        Activity screen = open(MasterPasswordActivity.class, new Intent().putExtra("MASTER_PASSWORD", PW));
        type(screen, R.id.mp_new, "New-Pass-2");
        type(screen, R.id.mp_confirm, "New-Pass-3");
        click(screen, R.id.mp_change);
        assertEquals("The new passwords are empty or do not match.", snackbar(screen));
        assertEquals(PW, vault.masterPassword);

        type(screen, R.id.mp_confirm, "New-Pass-2");
        click(screen, R.id.mp_change);
        assertTrue(screen.isFinishing());
        assertEquals("New-Pass-2", shadowOf(screen).getResultIntent().getStringExtra("masterpassword"));
        await(() -> vault.syncState.state == 3);
        vault.masterPassword = null;
        vault.loadLocalRecords("New-Pass-2");
        await(() -> "New-Pass-2".equals(vault.masterPassword));

        Activity again = open(MasterPasswordActivity.class, null);
        type(again, R.id.mp_current, PW);
        click(again, R.id.mp_change);
        assertEquals("The current master password is not right.", snackbar(again));
    }

    /** Job 11 ($24): the sync screen shows a connection token for another device. */
    @Test
    public void syncScreenShowsAConnectionToken() {
        newVault();
        Activity screen = open(SyncRecoveryActivity.class, null);
        click(screen, R.id.join_token_make);
        TextView token = screen.findViewById(R.id.join_token_text);
        await(() -> token.getText().length() > 0);
    }

    private static int joinRequests() {
        int count = 0;
        for (StandInServer.Request r : StandInServer.requests()) {
            count += r.path.endsWith("join/get") ? 1 : 0;
        }
        return count;
    }

    private void newVault() {
        VaultTest.freshInstance();
        Entry entry = new Entry();
        entry.setService("mail");
        entry.setPassword("mail-secret");
        vault.stagedState.save(entry, true, false);
        vault.setMasterPassword(PW);
        await(() -> vault.stagedState.revision > 0 && vault.syncState.state == 3);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
                : Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type));
        screens.add(controller);
        return controller.setup().get();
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
        idle();
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snackbar(Activity screen) {
        TextView text = find(screen.getWindow().getDecorView(), R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view, int id) {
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; requests: " + StandInServer.requests());
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
