/*
 * Robolectric tests call VaultManager directly, without screens, and check results through three
 * channels: values handed to callbacks and gathered in lists, events caught from the BusProvider
 * bus into events, and requests logged by StandInServer. freshInstance() resets the singleton
 * vault, Session ids and stored prefs to an empty install, and newVault() builds on it to make an
 * uploaded one-entry vault; VaultScreensTest reuses freshInstance(). await() polls a condition
 * while running due main-looper tasks.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;
import com.fsecure.key.internal.http.JoinGetResponse;
import com.fsecure.key.internal.http.JoinPutResponse;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Ticket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private static final String PW = "Correct-Horse-7";
    private final VaultManager vault = VaultManager.getInstance();
    /**
     * Every object posted on the bus while listener is registered, in arrival order; last() scans
     * it.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Subscribes to Object, so every event posted on the bus is recorded.
     */
    private final Object listener = new Object() {
        @Subscribe
        public void onEvent(Object event) {
            events.add(event);
        }
    };

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        Prefs.init(RuntimeEnvironment.getApplication());
        BusProvider.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        // Each test instance registers its own listener, so unregistering here stops it collecting
        // events in later tests.
        BusProvider.getInstance().unregister(listener);
    }

    /** Two instances of one backend user, joined by a token, see each other's entries. */
    @Test
    public void syncSharesEntriesBetweenTwoInstancesOfOneUser() {
        // Instance A: a new vault with one entry, uploaded with put
        freshInstance();
        vault.stagedState.save(entry("mail"), true, false);
        vault.setMasterPassword(PW);
        await(() -> vault.stagedState.revision > 0);
        // A's user and stored data are kept so A can be restored after B is built in the same
        // singleton.
        String userA = Session.getUser();
        String recordsA = Prefs.get("records");
        String localA = Prefs.get("localdata");
        // A one-element array lets the callback lambda write the result.
        String[] token = {null};
        vault.requestJoinToken(t -> token[0] = t);
        await(() -> token[0] != null);

        // Instance B: its own vault and entry, then it joins A with the token
        freshInstance();
        vault.stagedState.save(entry("bank"), true, false);
        vault.setMasterPassword(PW);
        await(() -> vault.stagedState.revision > 0);
        JoinGetRequest request = new JoinGetRequest();
        request.setToken(token[0]);
        request.setUser(Session.getUser());
        request.setDev(Session.getDevice());
        List<String> joinResults = new ArrayList<>();
        events.clear();
        // The join request is sent straight through the backend API with B's user, device and A's
        // token, and JoinCallback handles the reply.
        HttpClient.getBackendApi().joinGet(request).enqueue(new JoinCallback(vault, (ResultCallback<String>) joinResults::add));
        // A's blob is sealed under A's salt: the sync goes idle and, like the screens, B is asked
        // for the password
        await(() -> has(VaultEvent.RecordsLoaded.class) && vault.syncState.state == 3);
        VaultEvent.RecordsLoaded locked = last(VaultEvent.RecordsLoaded.class);
        // Decrypts A's downloaded blob with PW, as a screen would after the prompt, which starts
        // the merge.
        vault.decryptBlob(PW, locked.blob, locked.state, true);
        // The merge is uploaded: the update's reply moves the revision past the downloaded one (B's
        // own revision may already be past it before the merge)
        await(() -> vault.countActiveEntries() == 2
                && vault.stagedState.revision > locked.state.revision && vault.syncState.state == 3);
        // After joining, B works under A's user.
        assertEquals(userA, Session.getUser());
        // No result code reached the join callback, which is where failures are reported.
        assertTrue(joinResults.isEmpty());
        assertEquals(2, vault.countActiveEntries());

        // A again: unlocks its stored vault and downloads B's merge
        freshInstance();
        Prefs.put("records", recordsA);
        // Restores A with revision 1, so the server's newer merge revision is downloaded.
        Prefs.putInt("records_revision", 1);
        Prefs.put("localdata", localA);
        vault.loadLocalRecords(PW);
        await(() -> userA.equals(Session.getUser()));
        vault.syncFromServer();
        await(() -> vault.countActiveEntries() == 2);
        // Sorted names, so the check does not depend on entry order.
        assertEquals("[bank, mail]", services());
    }

    /** A recovery code opens with the id key and gives the master password. */
    @Test
    public void recoveryCodeGivesBackTheMasterPassword() {
        newVault();
        String[] code = {null};
        vault.createRecoveryCode(c -> code[0] = c);
        idle();
        // The code is URL-safe Base64 without wrapping over two parts joined by ".".
        String[] pair = new String(Base64.decode(code[0], Base64.NO_WRAP | Base64.URL_SAFE)).split("\\.");
        assertEquals(2, pair.length);
        String[] opened = {null};
        // The key is derived from a fixed prefix plus the first part with the vault's salt, then
        // RecoveryOpenCallback opens the second part with it.
        Crypto.deriveKey("APP_KEY_PLACEHOLDER" + pair[0], vault.stagedState.salt, new RecoveryOpenCallback(vault, pair[1], (ResultCallback<String>) r -> opened[0] = r));
        idle();
        assertEquals(PW, opened[0]);

        // Without a master password in memory no code is made
        vault.masterPassword = null;
        vault.createRecoveryCode(c -> code[0] = c);
        idle();
        // The failure message is delivered through the same callback as a code.
        assertEquals("Session master password was not set", code[0]);
    }

    /** A changed master password re-encrypts the vault; only the new one opens it. */
    @Test
    public void changedMasterPasswordOpensTheStoredVault() {
        newVault();
        String oldSalt = vault.stagedState.salt;
        // Set so the change is shown to clear it.
        vault.stagedState.recoveryCreated = "1700000000";
        vault.changeMasterPassword("New-Pass-2");
        idle();
        // The change picks a new salt, so the old derived key no longer fits.
        assertNotEquals(oldSalt, vault.stagedState.salt);
        assertNull(vault.stagedState.recoveryCreated);
        await(() -> vault.syncState.state == 3);

        events.clear();
        vault.loadLocalRecords(PW);
        idle();
        // The old password yields TicketListEvent.Loaded, the same event a wrong password posts in
        // the check test below.
        assertTrue(has(TicketListEvent.Loaded.class));
        vault.loadLocalRecords("New-Pass-2");
        idle();
        // The new password yields KeyReady.
        assertTrue(has(BillingResult.KeyReady.class));
        await(() -> vault.countActiveEntries() == 1);
    }

    /** Password checks against the stored blob. */
    @Test
    public void passwordChecksReportRightAndWrongPasswords() {
        newVault();
        List<String> results = new ArrayList<>();
        vault.checkPassword(PW, results::add);
        idle();
        assertEquals(1, results.size());
        // An empty string reports a right password.
        assertEquals("", results.get(0));

        events.clear();
        // This overload reports on the bus rather than through a callback: Loaded for a wrong
        // password, KeyReady carrying the given key for the right one.
        vault.checkPassword("wrong", "entry-1");
        idle();
        assertTrue(has(TicketListEvent.Loaded.class));
        vault.checkPassword(PW, "entry-1");
        idle();
        assertEquals("entry-1", last(BillingResult.KeyReady.class).key);
    }

    /** An empty reply to a join or a join token reports a server failure. */
    @Test
    public void emptyJoinRepliesReportServerFailure() {
        List<String> results = new ArrayList<>();
        // onResponse is called directly with no call object and a successful reply with a null
        // body.
        new JoinCallback(vault, (ResultCallback<String>) results::add).onResponse(null, Response.success((JoinGetResponse) null));
        new JoinTokenCallback(vault, (ResultCallback<String>) results::add).onResponse(null, Response.success((JoinPutResponse) null));
        // Each callback reports "1" for an empty reply.
        assertEquals("[1, 1]", results.toString());
    }

    /** The stand-in refuses voucher and operator token adoption; no ticket is added. */
    @Test
    public void refusedAdoptionsReportServerFailure() {
        newVault();
        List<String> results = new ArrayList<>();
        vault.adoptVoucher("ABCD-1234", results::add);
        vault.adoptToken("op-token", results::add);
        await(() -> results.size() == 2);
        assertEquals("[1, 1]", results.toString());
        assertTrue(vault.stagedState.tickets.isEmpty());
    }

    /** The licence server refuses, so the ticket ends invalid and the vault stores it. */
    @Test
    public void refusedLicenceMarksTicketInvalid() {
        newVault();
        Ticket ticket = new Ticket("op-1", "LIC-1", "DOM-1", "active", "");
        List<String> results = new ArrayList<>();
        vault.verifyLicense(ticket, results::add);
        await(() -> !results.isEmpty());
        // "2" reports the refused verification; the ticket is still stamped and stored.
        assertEquals("2", results.get(0));
        assertEquals("invalid", ticket.getVerificationStatus());
        assertTrue(Long.parseLong(ticket.getVerificationTime()) > 0);
        // The request body carries the ticket's licence reference.
        assertTrue(request("/backend/license/verify").body.contains("\"license_reference\":\"LIC-1\""));
        assertTrue(vault.stagedState.tickets.contains(ticket));
        assertNull(PurchaseStore.findBestTicket());

        // No ticket, no request
        int sent = count("/backend/license/verify");
        vault.verifyLicense(null, results::add);
        // A null ticket sends no verify request.
        assertEquals(sent, count("/backend/license/verify"));
    }

    /** A step asked for while another runs is queued, and runs when the running one ends. */
    @Test
    public void busySyncQueuesTheDownload() {
        newVault();
        int sent = count("/backend/get");
        // State 0 marks a step running, so the download is only flagged in pending[1].
        vault.syncState.state = 0;
        vault.syncFromServer();
        assertTrue(vault.syncState.pending[1]);
        assertEquals(sent, count("/backend/get"));
        vault.syncState.state = 3;
        // With state back at 3 the queued download runs and its flag clears.
        vault.runPendingSync();
        assertFalse(vault.syncState.pending[1]);
        await(() -> vault.syncState.state == 3 && count("/backend/get") == sent + 1);
        // Same revision on the server: no download, the sync time is stamped
        assertFalse(Prefs.get("lastsynctime").isEmpty());
    }

    @Test
    public void corruptRecordsAreDetected() {
        freshInstance();
        // No stored records (freshInstance() set them empty) with a step flagged and running.
        vault.syncState.pending[2] = true;
        vault.syncState.state = 1;
        assertTrue(vault.isRecordsCorrupt());
        // The check also clears pending[2] and puts the state back to 3.
        assertFalse(vault.syncState.pending[2]);
        assertEquals(3, vault.syncState.state);
        // JSON with salt and info alone is still counted as corrupt.
        Prefs.put("records", "{\"salt\":\"s\",\"info\":\"i\"}");
        assertTrue(vault.isRecordsCorrupt());
        Prefs.put("records", "not json");
        assertTrue(vault.isRecordsCorrupt());
        newVault();
        assertFalse(vault.isRecordsCorrupt());
    }

    @Test
    public void parsedEntriesKeepDefaultsAndHistoryUpToABadItem() {
        freshInstance();
        Entry e = vault.parseEntry("{\"service\":\"mail\",\"favorite\":3,\"passwordList\":["
                + "{\"password\":\"a\",\"changedate\":\"1\"},{\"password\":\"b\"},{\"password\":\"c\",\"changedate\":\"3\"}]}", "x");
        assertEquals("mail", e.getService());
        // No color in the JSON gives the default "#003399".
        assertEquals("#003399", e.getColor());
        assertEquals(3L, e.getFavorite());
        assertEquals(1, e.getPasswordList().size());
        assertNull(vault.parseEntry(null, "x"));
    }

    @Test
    public void deletedEntriesAreCountedApart() {
        newVault();
        Entry removed = entry("old");
        vault.stagedState.save(removed, true, false);
        removed.setDel("1700000000");
        // Saved a second time with del set and the third argument true; the revision goes from 1
        // to 2.
        vault.stagedState.save(removed, true, true);
        assertTrue(last(ActivityArgs.class).removed);
        assertEquals("2", removed.getRev());
        // The deleted entry leaves the active count at 1 and is counted on its own.
        assertEquals(1, vault.countActiveEntries());
        assertEquals(1, vault.countDeletedEntries());
    }

    private void newVault() {
        freshInstance();
        vault.stagedState.save(entry("mail"), true, false);
        vault.setMasterPassword(PW);
        // A revision above 0 with state 3 means the first upload has finished.
        await(() -> vault.stagedState.revision > 0 && vault.syncState.state == 3);
    }

    /** Forgets the vault, ids and stored records, as a new install would have none. */
    static void freshInstance() {
        VaultManager vault = VaultManager.getInstance();
        vault.stagedState = new VaultState();
        vault.currentState = null;
        vault.masterPassword = null;
        vault.hasRecovery = false;
        // State 3 with no pending steps, so the next step starts at once.
        vault.syncState.state = 3;
        vault.syncState.pending[0] = vault.syncState.pending[1] = vault.syncState.pending[2] = false;
        Session.setUser("");
        Session.setDevice("");
        Prefs.put("records", "");
        Prefs.put("localdata", "");
        Prefs.put("master_password", "");
        // Revision 0 with empty records is the stored form of no vault.
        Prefs.putInt("records_revision", 0);
    }

    private static Entry entry(String service) {
        Entry e = new Entry();
        e.setService(service);
        e.setPassword(service + "-secret");
        return e;
    }

    private String services() {
        List<String> names = new ArrayList<>();
        for (Entry e : vault.stagedState.entries) {
            names.add(e.getService());
        }
        java.util.Collections.sort(names);
        return names.toString();
    }

    private boolean has(Class<?> type) {
        return last(type) != null;
    }

    private <T> T last(Class<T> type) {
        // Scans all events and keeps the last match, or null if none.
        T found = null;
        for (Object e : events) {
            if (type.isInstance(e)) {
                found = type.cast(e);
            }
        }
        return found;
    }

    private static int count(String path) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.requests()) {
            // Matches the exact path, unlike the suffix match in the screen tests.
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** The last request made to path, or null. */
    private static StandInServer.Request request(String path) {
        StandInServer.Request found = null;
        for (StandInServer.Request r : StandInServer.requests()) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs only due main-looper tasks between sleeps and does not advance the looper clock, so
     * posts delayed into the future stay queued.
     */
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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
