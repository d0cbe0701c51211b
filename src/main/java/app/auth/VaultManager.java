/*
 * Keeps the single in-memory vault and drives its sync with the backend. stagedState is the
 * working vault and currentState the one being decrypted from storage or a download. decryptBlob,
 * onBlobDownloaded and applyDecryptedBlob fill currentState, and mergeDecrypted either makes it
 * the new stagedState or merges its tickets and entries in. syncState serialises three steps
 * (merge, download, subscription refresh): each runs only when the marker is idle or already its
 * own, otherwise it sets a pending flag that runPendingSync replays. Bus subscribers react to
 * ticket changes, saves, settings changes and unlocks.
 */
package app.auth;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.http.GetRequest;
import com.fsecure.key.internal.http.GetResponse;
import com.fsecure.key.internal.http.HttpClient;
import com.fsecure.key.internal.http.JoinGetRequest;
import com.fsecure.key.internal.http.PutRequest;
import com.fsecure.key.internal.http.PutResponse;
import com.fsecure.key.internal.http.UpdateRequest;
import com.fsecure.key.internal.http.UpdateResponse;
import com.fsecure.key.internal.http.VerifyLicenseRequest;
import com.fsecure.key.internal.http.VerifyLicenseResponse;
import com.fsecure.key.internal.pojo.Blob;
import com.fsecure.key.internal.pojo.Entry;
import com.fsecure.key.internal.pojo.Identifiers;
import com.fsecure.key.internal.pojo.Info;
import com.fsecure.key.internal.pojo.Ticket;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public enum VaultManager
{
    INSTANCE;

    /**
     * Null until a password is proven by key derivation or by decrypting the blob info;
     * onBlobDownloaded and onUnlocked use non-null as the sign that a password is known.
     */
    public String masterPassword;

    /**
     * Set from the decrypted info's recovery time, forced true by markModified, and cleared by a
     * merge that brings a new salt with no recovery time.
     */
    public boolean hasRecovery = false;
    /**
     * Shared marker for the sync steps: state holds the step running (0 merge, 1 download, 2
     * subscription refresh, 3 idle), and pending[0..2], indexed the same way, records steps asked
     * for while another step held the marker.
     */
    public final SyncProgress syncState;
    /**
     * Target of decryption, replaced by each download and each decryptBlob call, filled entry by
     * entry, then merged into or promoted to stagedState.
     */
    VaultState currentState;
    /**
     * Working vault read by getEntry, the counts and the password checks; replaced by
     * loadLocalRecords and by a mergeDecrypted pass without merging.
     */
    public VaultState stagedState;
    /**
     * Entry id to ciphertext still waiting for decryption; entries are removed as they are taken,
     * so an empty map means the blob is finished.
     */
    Map<String, String> pendingEntries;
    private final String appKey = "APP_KEY_PLACEHOLDER";
    VoucherPresenter analytics;

    public static VaultManager getInstance() {
        return VaultManager.INSTANCE;
    }

    /**
     * Creating the staged state here means stagedState exists before any records are loaded.
     */
    VaultManager() {
        this.syncState = new SyncProgress();
        this.stagedState = new VaultState();
        BusProvider.getInstance().register(this);
        this.analytics = new VoucherPresenter(this);
    }

    /**
     * Reports the stored records as unusable when they are missing, are not JSON, or lack a
     * non-null salt, info or data. With no records at all it also resets the sync marker to idle
     * and clears every pending flag.
     */
    public final boolean isRecordsCorrupt() {
        String records = Prefs.get("records");
        boolean corrupt = false;
        JSONObject json;

        if (records.isEmpty()) {
            corrupt = true;
            this.syncState.pending[0] = false;
            this.syncState.pending[1] = false;
            this.syncState.pending[2] = false;
            this.syncState.state = 3;
        } else {
            try {
                json = new JSONObject(records);
                // JSONObject.isNull is true for an absent key as well as for an explicit null, so
                // both count as corrupt.
                if (!json.isNull("salt") && !json.isNull("info") && !json.isNull("data")) {
                    corrupt = false;
                } else {
                    corrupt = true;
                }
            } catch (JSONException ex) {
                corrupt = true;
            }
        }

        return corrupt;
    }

    /**
     * Starts decrypting the records saved on the device. A fresh staged state takes the stored
     * blob and revision and is passed to decryptBlob as its own target, so currentState and
     * stagedState are the same object and decrypted entries land directly in the working vault.
     * applyDecrypted false makes success post KeyReady.
     */
    public final void loadLocalRecords(String masterPassword) {
        String localData = Prefs.get("records");
        Blob blob = (new Gson()).fromJson(localData, Blob.class);
        int rev = Prefs.getInt("records_revision");
        this.stagedState = new VaultState();
        this.stagedState.blob = blob;
        this.stagedState.revision = rev;
        this.decryptBlob(masterPassword, blob, this.stagedState, false);
    }

    /**
     * Applies the staged state as a merge step when the marker is idle or already merging;
     * otherwise pending[0] lets runPendingSync retry it later.
     */
    final void requestMerge() {
        final SyncProgress marker = this.syncState;
        if (marker.state == 0 || marker.state == 3) {
            this.syncState.state = 0;
            this.stagedState.applyState(false, true);
        } else {
            this.syncState.pending[0] = true;
        }
    }

    /**
     * Checks a ticket's operator license with the backend. The references come from the ticket's
     * receipt, a Base64-encoded JSON object. The reply decides the code given to the callback and
     * may mark the ticket invalid.
     */
    public final void verifyLicense(final Ticket ticket, final ResultCallback<String> callback) {
        // A null ticket returns without completing the callback.
        if (ticket == null) {
            return;
        }
        final VerifyLicenseRequest request = new VerifyLicenseRequest();
        String license = "";
        String domain = "";

        try {
            // Flags 10 are URL_SAFE | NO_WRAP. optString gives "" for a missing key, so a receipt
            // lacking a reference also sends that reference empty.
            final String receiptDecoded = new String(Base64.decode(ticket.getReceipt().getBytes("UTF-8"), 10));
            JSONObject json = new JSONObject(receiptDecoded);
            license = json.optString("license_reference");
            domain = json.optString("domain_reference");
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unreadable receipt is sent with empty references
        }

        request.setLicenseReference(license);
        request.setVer(Session.getVersion());
        request.setDomainReference(domain);

        Call<VerifyLicenseResponse> call = HttpClient.getBackendApi().operatorTokenVerify(request);

        call.enqueue(new Callback<VerifyLicenseResponse>() {
            @Override
            public void onResponse(Call<VerifyLicenseResponse> call, Response<VerifyLicenseResponse> response) {
                if (response.isSuccessful()) {
                    VerifyLicenseResponse r = response.body();

                    if (r != null) {
                        // Success needs all three: HTTP 200, result "ok" and status "active", the
                        // last two compared without case.
                        if (response.code() == 200 && r.getResult().equalsIgnoreCase("ok") && r.getSubStatus().equalsIgnoreCase("active")) {
                            ticket.updateSubscriptionIfneed(r.getSubDate());
                            callback.complete(response.toString());
                        } else if (response.code() == 404) {
                            callback.complete("1");
                        } else {
                            // The three listed reasons mark the ticket invalid, post TicketChanged
                            // with false and report "2". Any other reason leaves the callback
                            // uncompleted, though the verification time below is still set.
                            switch (r.getReason()) {
                                case "license_not_found":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new VaultEvent.TicketChanged(false, ticket));
                                    callback.complete("2");
                                    break;

                                case "license_not_valid":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new VaultEvent.TicketChanged(false, ticket));
                                    callback.complete("2");
                                    break;

                                case "license_not_activated":
                                    ticket.setVerificationStatus("invalid");
                                    BusProvider.getInstance().post(new VaultEvent.TicketChanged(false, ticket));
                                    callback.complete("2");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Stamped in epoch seconds for every successful HTTP reply, including a null
                    // body or a failed check.
                    ticket.setVerificationTime(String.valueOf(System.currentTimeMillis() / 1000));
                } else {
                    callback.complete("1");
                }
            }

            @Override
            public void onFailure(Call<VerifyLicenseResponse> call, Throwable t) {
                callback.complete("1");
            }
        });
    }

    /**
     * Downloads the server's copy when the marker is idle or already downloading; otherwise it
     * sets pending[1]. The reply is sorted by revision. One equal to the staged revision counts as
     * up to date, a different one with data starts decryption in onBlobDownloaded, and a different
     * one without data just returns to idle.
     */
    public final void syncFromServer() {
        final SyncProgress marker = this.syncState;
        if (marker.state == 1 || marker.state == 3) {
            this.syncState.state = 1;
            GetRequest request = new GetRequest();
            request.setUser(Session.getUser());
            request.setDev(Session.getDevice());
            request.setPlat("Android");
            request.setHave(String.valueOf(this.stagedState.revision));
            request.setVer(Session.getVersion());

            final String operator = Prefs.get("referral_stored");

            request.setOperator(operator);

            Call<GetResponse> call = HttpClient.getBackendApi().get(request);

            call.enqueue(new Callback<GetResponse>() {
                @Override
                public final void onResponse(Call<GetResponse> call, Response<GetResponse> response) {
                    if (response.isSuccessful()) {
                        GetResponse r = response.body();

                        if (r != null) {
                            if (r.failed()) {
                                response.raw().request().url();
                                // The marker goes back to idle before runPendingSync, since a
                                // replayed step runs only when the marker allows it. requestMerge
                                // then either applies the staged state or queues itself if a
                                // replayed step now holds the marker.
                                syncState.state = 3;
                                runPendingSync();
                                requestMerge();
                                BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncgeterror"));
                            } else

                            if (r.getRevision() == stagedState.revision) {
                                syncState.state = 3;
                                runPendingSync();
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
                                String time = dateFormat.format(new Date());
                                Prefs.put("lastsynctime", time);
                                BusProvider.getInstance().post(new VaultEvent.StatusChanged(""));
                            } else if (r.getData() == null) {
                                syncState.state = 3;
                                runPendingSync();
                            } else {
                                // With the marker at 2 a refreshSubscription call still runs at
                                // once, while merges and downloads requested during decryption are
                                // queued.
                                syncState.state = 2;

                                // A fresh currentState keeps the downloaded vault apart from
                                // stagedState until mergeDecrypted combines them.
                                currentState = new VaultState();
                                currentState.revision = r.getRevision();
                                Blob blob = (new Gson()).fromJson(r.getData(), Blob.class);
                                currentState.blob = blob;
                                onBlobDownloaded((blob));
                            }
                        }

                    } else {
                        syncState.state = 3;
                        runPendingSync();
                        BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncgeterror"));
                    }
                }

                @Override
                public final void onFailure(Call<GetResponse> call, Throwable t) {
                    syncState.state = 3;
                    runPendingSync();
                    BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncgeterror"));
                }
            });
        } else {
            this.syncState.pending[1] = true;
        }
    }

    /**
     * Encrypts the session's user and device ids as JSON and stores the result under localdata,
     * where loadIdentifiers reads it back. An empty encryption result leaves the old value in
     * place.
     */
    void sendIdentifiers()
    {
        final Gson gson = new Gson();
        Identifiers ids = new Identifiers();
        ids.setUserUuid(Session.getUser());
        ids.setDeviceId(Session.getDevice());

        Crypto.encrypt(gson.toJson(ids), new StringCallback() {
            @Override
            public final void onEncrypted(String encryptedObj) {
                if (!encryptedObj.isEmpty()) {
                    Prefs.put("localdata", encryptedObj);
                }
            }
        });
    }

    /**
     * Stamps the staged recovery time with the current epoch seconds before refreshSubscription
     * runs, so the stamped state is what that step applies, and then sets hasRecovery.
     */
    public final void markModified()
    {
        long timeNow = System.currentTimeMillis() / 1000;
        this.stagedState.recoveryCreated = String.valueOf(timeNow);
        this.refreshSubscription();
        this.hasRecovery = true;
    }

    /**
     * Applies the staged state with arguments chosen by subscription status, when the marker is
     * idle or already refreshing; otherwise pending[2] defers it. A best ticket gives
     * applyState(true, true). Without one, a stored activeVoucher of "premium_to_free" also gives
     * (true, true) and is then cleared, so that case applies once. Anything else gives (false,
     * false).
     */
    final void refreshSubscription()
    {
        final SyncProgress marker = this.syncState;
        if (marker.state == 2 || marker.state == 3)
        {
            this.syncState.state = 2;

            String validDate = "";
            Ticket currentTicket = PurchaseStore.findBestTicket();

            if (currentTicket != null) {
                // A found ticket always yields a non-empty date string with this pattern, so a
                // non-empty validDate just means a best ticket exists.
                Date endDate = currentTicket.getEndDate().getTime();
                DateFormat dateForm = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                dateForm.setTimeZone(TimeZone.getDefault());
                validDate = dateForm.format(endDate);
            }

            if (!validDate.isEmpty()) {
                this.stagedState.applyState(true, true);
            } else {
                if (Prefs.get("activeVoucher").equalsIgnoreCase("premium_to_free")) {
                    this.stagedState.applyState(true, true);
                    Prefs.put("activeVoucher", "");
                } else {
                    this.stagedState.applyState(false, false);
                }
            }
        } else {
            this.syncState.pending[2] = true;
        }
    }

    /**
     * Decrypts a downloaded blob's info. Without a known master password it posts RecordsLoaded
     * with the still-encrypted blob and returns to idle. With one, it first tries the current key
     * and, if that fails, the keystore copy of the password. Success on either path continues in
     * applyDecryptedBlob with merging on.
     */
    void onBlobDownloaded(final Blob blob) {
        // The incoming salt is recorded first because mergeDecrypted compares it with the staged
        // salt to decide whether keys must be refreshed.
        this.currentState.salt = blob.getSalt();
        final boolean knowPassword = (this.masterPassword != null) ? true : false;

        if (!knowPassword)
        {
            BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(blob, this.currentState));
            this.syncState.state = 3;
            runPendingSync();
        }
        else {

            Crypto.decrypt(blob.getInfo(), new StringCallback()
            {
                private boolean flag = true;

                @Override
                public final void onDecrypted(String decrypted) {
                    // Each failure below posts RecordsLoaded and returns to idle.
                    if (decrypted.isEmpty()) {
                        // The session key does not open the blob; retry with the stored master password
                        String savedPassword = Prefs.get("master_password");
                        // Only a non-empty result is tried as a password; otherwise the download
                        // is reported as RecordsLoaded and the marker returns to idle.
                        savedPassword = KeyStoreCipher.decrypt(savedPassword);

                        if (!savedPassword.isEmpty()) {
                            // The key is derived from the downloaded blob's own salt, which may
                            // differ from the staged one.
                            Crypto.deriveKey(savedPassword, blob.getSalt(), new StringCallback() {
                                @Override
                                public final void onKeySet(String pass) {
                                    if (pass.isEmpty()) {
                                        Analytics.logEvent("blob-merge", null,
                                                new AnalyticsEvent("error-decrypt", "MPSET", AnalyticsEvent.EventType.OTHER, "Failed to set master password."), false);
                                        BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(blob, currentState));
                                        syncState.state = 3;
                                        runPendingSync();
                                        return;
                                    } else {
                                        Crypto.decrypt(blob.getInfo(), new StringCallback() {
                                            @Override
                                            public void onDecrypted(String decrypted) {
                                                if (decrypted.isEmpty()) {

                                                    Analytics.logEvent("blob-merge", null,
                                                            new AnalyticsEvent("error-decrypt", "DECRYPT", AnalyticsEvent.EventType.OTHER, "Decryption failed"), false);
                                                    BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(blob, currentState));
                                                    syncState.state = 3;
                                                    runPendingSync();

                                                } else {
                                                    applyDecryptedBlob(decrypted, blob, true);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(blob, currentState));
                            syncState.state = 3;
                            runPendingSync();
                        }

                        // This return keeps the fallback path from also reaching
                        // applyDecryptedBlob with the empty text.
                        return;
                    }
                    applyDecryptedBlob(decrypted, blob, true);
                }
            });
        }
    }

    /**
     * Reads the decrypted info into currentState, then queues every entry ciphertext of the blob
     * for decryption, passing firstFlag on as the merge switch. A recovery time is copied into
     * both states; a missing one leaves both untouched but sets hasRecovery false.
     */
    void applyDecryptedBlob(String decrypted, Blob blob, boolean firstFlag) {
        Gson gson = new Gson();
        Info info = gson.fromJson(decrypted, Info.class);

        this.hasRecovery = (info.getRecoveryCreated() != null) ? true : false;

        if (this.hasRecovery) {
            this.stagedState.recoveryCreated = info.getRecoveryCreated();
            this.currentState.recoveryCreated = info.getRecoveryCreated();
        }

        this.currentState.tickets = info.getTickets();

        // The copy lets entries be removed from the queue without touching the blob's own data
        // map.
        this.pendingEntries = new HashMap<String, String>(blob.getData());
        this.decryptPending(firstFlag);
    }

    /**
     * Looks up stagedState, not the state being decrypted; parseEntry uses this to keep fields the
     * incoming JSON lacks.
     */
    public final Entry getEntry(String entryId)
    {
        return this.stagedState.findById(entryId);
    }

    /**
     * Picks how to finish decryption by queue size. Above 200 entries a new thread decrypts a
     * batch of 200 and then calls this method again. At 200 or fewer, mergeDecrypted takes the
     * rest on the main thread one entry at a time. Example: 450 entries give two background
     * batches of 200, leaving 50 for the main-thread pass.
     */
    private void decryptPending(final boolean merge) {
        if (this.pendingEntries.size() > 200) {
            // Large vaults are decrypted in batches off the main thread
            Thread worker = new Thread(new Runnable() {
                @Override
                public final void run() {
                    VaultManager.this.decryptPendingFrom(0, new CompletionCallback() {
                        @Override
                        public final void onComplete() {
                            VaultManager.this.decryptPending(merge);
                        }
                    });
                }
            });
            worker.start();
        } else {
            // Posting to the main looper makes mergeDecrypted start on the main thread even when
            // this is called from a worker thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    VaultManager.this.mergeDecrypted(merge);
                }
            });
        }

    }

    /**
     * Decrypts one queued entry per call and recurses from the decrypt callback. completion fires
     * when the queue empties or when index+1 reaches 200, so a call with index 0 handles at most
     * 200 entries. Each entry is removed before decryption, so a failed one is dropped but still
     * counts toward the batch.
     */
    void decryptPendingFrom(final int index, final CompletionCallback completion) {
        if (this.pendingEntries.isEmpty()) {
            completion.onComplete();
        } else {
            // HashMap key order is unspecified, so entries are taken in no particular order.
            final String entryId = this.pendingEntries.keySet().iterator().next();
            final String encrypted = this.pendingEntries.remove(entryId);
            final int next = index + 1;
            Crypto.decrypt(encrypted, new StringCallback() {
                @Override
                public final void onDecrypted(String decrypted) {
                    if (decrypted.isEmpty()) {
                        if (next < 200) {
                            VaultManager.this.decryptPendingFrom(next, completion);
                        } else {
                            completion.onComplete();
                        }

                        Analytics.logEvent("decrypt-data", null,
                                new AnalyticsEvent("error-decrypt-entry", "DECRYPT", AnalyticsEvent.EventType.OTHER, "Decrypting failed."), false);
                    } else {
                        Entry e = parseEntry(decrypted, entryId);
                        if (e != null) {
                            e.setId(entryId);
                            e.setEncrypted(encrypted);
                            // Decrypted entries go into currentState; they reach the working vault
                            // only through mergeDecrypted.
                            currentState.save(e, false, false);
                        }

                        if (next < 200) {
                            VaultManager.this.decryptPendingFrom(next, completion);
                        } else {
                            completion.onComplete();
                        }
                    }

                }
            });
        }

    }

    /**
     * Builds an Entry from decrypted JSON, copying each field only when its key is present; the
     * caller sets the id. The Android app id and the three dates fall back to the staged entry
     * with the same id. color defaults to "#003399". null input gives null; otherwise an Entry is
     * returned.
     */
    final Entry parseEntry(String data, String entryId) {
        Entry entry = new Entry();

        if (data == null) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(data);
            String value;

            if (json.has("service")) {
                value = json.getString("service");
                entry.setService(value);
            }

            if (json.has("url")) {
                value = json.getString("url");
                entry.setUrl(value);
            }

            if (json.has("autofillAndroid")) {
                value = json.getString("autofillAndroid");
                entry.setAppId(value);
            } else {
                Entry existing = this.getEntry(entryId);
                if (existing != null) {
                    value = existing.getAppId();
                    entry.setAppId(value);
                }
            }

            if (json.has("autofilliOS")) {
                value = json.getString("autofilliOS");
                entry.setiOSId(value);
            }

            if (json.has("username")) {
                value = json.getString("username");
                entry.setUsername(value);
            }

            if (json.has("password")) {
                value = json.getString("password");
                entry.setPassword(value);
            }

            if (json.has("notes")) {
                value = json.getString("notes");
                entry.setNotes(value);
            }

            if (json.has("color")) {
                value = json.getString("color");
                entry.setColor(value);
            } else {
                entry.setColor("#003399");
            }

            if (json.has("style")) {
                value = json.getString("style");
                entry.setStyle(value);
            }

            if (json.has("rev")) {
                value = json.getString("rev");
                entry.setRev(value);
            }

            if (json.has("creditNumber")) {
                value = json.getString("creditNumber");
                entry.setCreditNumber(value);
            }

            if (json.has("creditCvv")) {
                value = json.getString("creditCvv");
                entry.setCreditCvv(value);
            }

            if (json.has("creditExpiry")) {
                value = json.getString("creditExpiry");
                entry.setCreditExpiry(value);
            }

            if (json.has("type")) {
                // A non-numeric type or favorite, or any failing get, throws and skips every later
                // field, including passwordList and the dates.
                int cardType = json.getInt("type");
                entry.setCardType(cardType);
            }

            if (json.has("favorite")) {
                long favorite = (long) json.getInt("favorite");
                entry.setFavorite(favorite);
            }

            if (json.has("del")) {
                value = json.getString("del");
                entry.setDel(value);
            }

            ArrayList<HashMap<String, String>> passwordList;
            if (json.has("passwordList")) {
                JSONArray array = json.getJSONArray("passwordList");
                passwordList = parsePasswordList(array);
                entry.setPasswordList(passwordList);
            }

            if (json.has("createdDate")) {
                value = json.getString("createdDate");
                entry.setCreatedDate(value);
            } else {
                Entry existing = this.getEntry(entryId);
                if (existing != null) {
                    value = existing.getCreatedDate();
                    entry.setCreatedDate(value);
                }
            }

            if (json.has("modifiedDate")) {
                value = json.getString("modifiedDate");
                entry.setModifiedDate(value);
            } else {
                Entry existing = this.getEntry(entryId);
                if (existing != null) {
                    value = existing.getModifiedDate();
                    entry.setModifiedDate(value);
                }
            }

            if (json.has("passwordModifiedDate")) {
                value = json.getString("passwordModifiedDate");
                entry.setPasswordModifiedDate(value);
            } else {
                Entry existing = this.getEntry(entryId);
                if (existing != null) {
                    value = existing.getPasswordModifiedDate();
                    entry.setPasswordModifiedDate(value);
                }
            }
        } catch (JSONException e) {
            // Fields parsed before the error are kept
        }

        return entry;
    }

    /**
     * Counts over stagedState only, so entries still being decrypted into currentState are not
     * included.
     */
    public final int countDeletedEntries() {
        VaultState state = this.stagedState;
        int count = 0;

        for (Entry entry : state.entries) {
            if (entry.isDeleted()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Together with countDeletedEntries this covers every staged entry exactly once.
     */
    public final int countActiveEntries() {
        VaultState state = this.stagedState;
        int count = 0;

        for (Entry entry : state.entries) {
            if (!entry.isDeleted()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Turns a JSON array into maps holding password and changedate. An item that is not an object
     * or lacks either key stops the loop at that item.
     */
    private static ArrayList<HashMap<String, String>> parsePasswordList(JSONArray array) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("password", item.getString("password"));
                map.put("changedate", item.getString("changedate"));
                list.add(map);
            }
        } catch (JSONException e) {
            // Items parsed before the error are kept
        }

        return list;
    }

    /**
     * Finishes a decryption pass. While entries remain it decrypts one, saves it into currentState
     * and calls itself again from the decrypt callback. Once the queue is empty, merge false makes
     * currentState the new stagedState. merge true folds currentState into stagedState: the blob's
     * revision, idp and creation date, salt and keys, tickets, the active voucher marker and
     * entries, then reports the result.
     */
    void mergeDecrypted(final boolean merge) {
        if (this.pendingEntries.isEmpty()) {
            if (merge) {
                VaultState staged = this.stagedState;
                VaultState incoming = this.currentState;
                // The staged revision always takes the downloaded one, so the next update's oldrev
                // refers to it.
                staged.revision = incoming.revision;
                if (staged.blob != null) {
                    Object idp = incoming.blob.getIdp();
                    if (idp != null) {
                        staged.blob.setIdp(idp);
                    }

                    String incomingCreated = incoming.blob.getCreatedDate();
                    String stagedCreated = staged.blob.getCreatedDate();
                    // The larger numeric creation date wins: staged "100" and incoming "250" give
                    // "250". A missing staged date takes the incoming one, and a missing incoming
                    // date keeps the staged one. Non-numeric text throws NumberFormatException.
                    if (stagedCreated == null) {
                        staged.blob.setCreatedDate(incomingCreated);
                    } else if (incomingCreated != null
                            && Long.valueOf(incomingCreated).longValue() > Long.valueOf(stagedCreated).longValue()) {
                        staged.blob.setCreatedDate(incomingCreated);
                    }
                }

                String salt = incoming.salt;
                // A different salt means the download was encrypted under other keys. The staged
                // keys are refreshed and the recovery time is taken from the download.
                // SettingsChangedEvent makes onSettingsChanged re-derive the key and save the
                // identifiers again.
                if (!salt.equals(staged.salt)) {
                    staged.salt = salt;
                    staged.refreshKeys();
                    staged.recoveryCreated = incoming.recoveryCreated;
                    if (staged.recoveryCreated == null || staged.recoveryCreated.isEmpty()) {
                        INSTANCE.hasRecovery = false;
                    }

                    BusProvider.getInstance().post(new SettingsChangedEvent());
                }

                boolean ticketsAdded = false;
                boolean ticketsUpdated = false;
                // A ticket matches an existing one when equal, or when both have the same
                // getIapsAppId and getTime values compared without case. A match is replaced only
                // by a newer ticket, and a ticket with no match is appended.
                for (Ticket ticket : incoming.tickets) {
                    Ticket match = null;
                    for (Ticket existing : staged.tickets) {
                        if (existing.equals(ticket)
                                || (existing.getIapsAppId().equalsIgnoreCase(ticket.getIapsAppId())
                                && existing.getTime().equalsIgnoreCase(ticket.getTime()))) {
                            match = existing;
                            break;
                        }
                    }

                    if (match != null) {
                        if (ticket.isNewerThan(match)) {
                            staged.tickets.remove(match);
                            staged.tickets.add(ticket);
                            ticketsUpdated = true;
                        }
                    } else {
                        staged.tickets.add(ticket);
                        ticketsAdded = true;
                    }
                }

                // Only replacements post TicketListEvent here; additions are reported through the
                // Synced flag further down.
                if (ticketsUpdated) {
                    BusProvider.getInstance().post(new TicketListEvent(this.stagedState.tickets));
                }

                Ticket current;
                // With a marker set and no voucher id on the best ticket the marker becomes
                // "premium_to_free"; otherwise it takes the best ticket's voucher id, or "" when
                // there is none.
                if (!Prefs.get("activeVoucher").isEmpty()) {
                    Ticket active = PurchaseStore.findBestTicket();
                    if ((active == null ? "" : active.getVoucherId()).isEmpty()) {
                        Prefs.put("activeVoucher", "premium_to_free");
                    } else {
                        current = PurchaseStore.findBestTicket();
                        Prefs.put("activeVoucher", current == null ? "" : current.getVoucherId());
                    }
                } else {
                    current = PurchaseStore.findBestTicket();
                    Prefs.put("activeVoucher", current == null ? "" : current.getVoucherId());
                }

                Collection<Entry> incomingEntries = incoming.entries;
                boolean changed = false;
                ArrayList<Entry> conflicts = new ArrayList<>();
                ArrayList<Entry> favoritesToFix = new ArrayList<>();
                // changed starts true when the download does not contain every staged entry, as
                // judged by Entry.equals.
                if (!incomingEntries.containsAll(staged.entries)) {
                    changed = true;
                }

                for (Entry entry : incomingEntries) {
                    // contains and indexOf use Entry.equals, so an incoming entry takes the slot
                    // of the staged entry it equals instead of being added a second time.
                    if (staged.entries.contains(entry)) {
                        int index = staged.entries.indexOf(entry);
                        Entry local = staged.entries.get(index);
                        if (!VaultState.sameEntry(local, entry)) {
                            // Different contents under the same rev are a conflict. The incoming
                            // entry takes the slot, and the local one, with its ciphertext
                            // cleared, goes to conflicts for mergeEntries.
                            if (local.getRev().equals(entry.getRev())) {
                                staged.entries.set(index, entry);
                                local.setEncrypted(null);
                                conflicts.add(local);
                                continue;
                            }

                            // Revs that are not integers count as 0. When the local rev is higher,
                            // for example local "5" against incoming "3", the staged entry is kept
                            // and changed is set; local "3" against incoming "5" lets the incoming
                            // entry replace it.
                            int localRev = 0;
                            int incomingRev = 0;
                            try {
                                localRev = Integer.valueOf(local.getRev()).intValue();
                            } catch (Exception e) {
                                local.getRev();
                            }
                            try {
                                incomingRev = Integer.valueOf(entry.getRev()).intValue();
                            } catch (Exception e) {
                                entry.getRev();
                            }

                            if (localRev > incomingRev) {
                                changed = true;
                                continue;
                            }

                            staged.entries.set(index, entry);

                            boolean favoriteOk;
                            // Favorite changes are mirrored into FavoriteStore: a new favorite
                            // needs a store record, an unfavorited entry loses it, and a changed
                            // value moves it. An entry whose record getFavorite cannot return is
                            // collected in favoritesToFix.
                            if (local.getFavorite() == 0L && entry.getFavorite() != 0L) {
                                favoriteOk = FavoriteStore.getFavorite(entry.getId()) != null;
                            } else if (local.getFavorite() != 0L && entry.getFavorite() == 0L) {
                                FavoriteStore.removeFavorite(local.getId());
                                favoriteOk = true;
                            } else if (local.getFavorite() != 0L && entry.getFavorite() != 0L) {
                                if (FavoriteStore.hasFavorite(local.getId())) {
                                    if (local.getFavorite() != entry.getFavorite()) {
                                        FavoriteStore.removeFavorite(local.getId());
                                        FavoriteStore.getFavorite(entry.getId());
                                    }
                                    favoriteOk = true;
                                } else {
                                    favoriteOk = FavoriteStore.getFavorite(entry.getId()) != null;
                                }
                            } else {
                                favoriteOk = true;
                            }

                            if (!favoriteOk) {
                                favoritesToFix.add(entry);
                            }
                        }
                        continue;
                    }

                    // Entries new to the staged vault are appended, and a favorited one without a
                    // store record is queued for fixing as well.
                    staged.entries.add(entry);
                    if (entry.getFavorite() != 0L && FavoriteStore.getFavorite(entry.getId()) == null) {
                        favoritesToFix.add(entry);
                    }
                }

                // Without conflicts the merge completes here: favoritesToFix are re-added through
                // addEntries, and Synced carries whether anything changed or a ticket was added.
                // With conflicts mergeEntries receives both lists and no Synced is posted here.
                if (conflicts.size() == 0) {
                    if (!favoritesToFix.isEmpty()) {
                        staged.addEntries(favoritesToFix);
                    }

                    BusProvider.getInstance().post(new BillingResult.Synced(changed || ticketsAdded));
                    Analytics.logEvent("blob-merge", null, null, false);
                } else {
                    staged.mergeEntries(conflicts, favoritesToFix);
                }

                // Only the incoming collection is emptied; entry objects already taken into
                // stagedState stay there.
                incomingEntries.clear();
                return;
            }

            // Without merging, the decrypted vault becomes the working one. A session with no user
            // id then goes through loadIdentifiers instead of maintenance.
            this.stagedState = this.currentState;
            if (Session.getUser().isEmpty()) {
                this.loadIdentifiers();
                return;
            }

            runNoErrorMaintenance();
        } else {
            // This is the same one-entry step as decryptPendingFrom but with no batch limit, so it
            // recurses until the queue is empty.
            final String entryId = this.pendingEntries.keySet().iterator().next();
            final String encrypted = this.pendingEntries.remove(entryId);
            Crypto.decrypt(encrypted, new StringCallback() {
                @Override
                public final void onDecrypted(String decrypted) {
                    if (decrypted.isEmpty()) {
                        VaultManager.this.mergeDecrypted(merge);
                        Analytics.logEvent("decrypt-data", null,
                                new AnalyticsEvent("error-decrypt-entry", "DECRYPT", AnalyticsEvent.EventType.OTHER, "Decrypting failed."), false);
                    } else {
                        Entry e = parseEntry(decrypted, entryId);

                        if (e != null) {
                            e.setId(entryId);
                            e.setEncrypted(encrypted);
                            currentState.save(e, false, false);
                        }
                        VaultManager.this.mergeDecrypted(merge);
                    }

                }
            });
        }

    }

    /**
     * Restores the session's user and device ids from the encrypted localdata value, or creates
     * both when nothing is stored. On a decrypt failure with a best ticket it posts FAIL_DECRIPT
     * and keeps the data. Without a ticket it wipes localdata and calls itself again, which then
     * generates fresh ids. On success Gson parses the ids, with org.json as a fallback, and
     * maintenance runs.
     */
    final void loadIdentifiers() {
        String localData = Prefs.get("localdata");
        if (localData.isEmpty()) {
            // No stored identifiers: generate a user id, then a device id
            Crypto.fetchId(new StringCallback() {
                @Override
                public final void onIdGenerated(String userId) {
                    // An empty id stops the chain with no retry.
                    if (userId.isEmpty()) {
                        return;
                    }
                    Session.setUser(userId);
                    Crypto.fetchId(new StringCallback() {
                        @Override
                        public final void onIdGenerated(String deviceId) {
                            if (deviceId.isEmpty()) {
                                return;
                            }
                            Session.setDevice(deviceId);
                            // Fresh ids trigger a merge, maintenance and saving of the ids, so the
                            // next call finds them in localdata.
                            requestMerge();
                            runNoErrorMaintenance();
                            sendIdentifiers();
                        }
                    });
                }
            });
            return;
        }

        Crypto.decrypt(localData, new StringCallback() {
            @Override
            public final void onDecrypted(String decrypted) {
                if (decrypted.isEmpty()) {
                    Ticket ticket = PurchaseStore.findBestTicket();
                    String validDate;
                    if (ticket == null) {
                        validDate = "";
                    } else {
                        Date endDate = ticket.getEndDate().getTime();
                        DateFormat dateForm = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                        dateForm.setTimeZone(TimeZone.getDefault());
                        validDate = dateForm.format(endDate);
                    }

                    if (!validDate.isEmpty()) {
                        BusProvider.getInstance().post(new VaultEvent("FAIL_DECRIPT"));
                    } else {
                        Prefs.put("localdata", "");
                        loadIdentifiers();
                    }

                    Analytics.logEvent("decrypt-data", null,
                            new AnalyticsEvent("error-decrypt-userid", "DECRYPT", AnalyticsEvent.EventType.OTHER, "Decrypting failed."), false);
                    return;
                }

                Identifiers identifiers;
                try {
                    identifiers = new Gson().fromJson(decrypted, Identifiers.class);
                } catch (JsonSyntaxException e) {
                    identifiers = new Identifiers();
                    try {
                        JSONObject json = new JSONObject(decrypted);
                        identifiers.setDeviceId(json.getString("deviceId"));
                        identifiers.setUserUuid(json.getString("userUuid"));
                    } catch (JSONException e1) {
                        // Identifiers read before the error are kept
                    }
                }

                // Null ids leave the session values as they were.
                if (identifiers.getUserUuid() != null) {
                    Session.setUser(identifiers.getUserUuid());
                }

                if (identifiers.getDeviceId() != null) {
                    Session.setDevice(identifiers.getDeviceId());
                }

                runNoErrorMaintenance();
            }
        });
    }

    /**
     * Tries to open a blob with a given password. nextState becomes currentState with the blob's
     * salt, a key is derived and the info is decrypted. A failed derivation posts
     * TicketListEvent.Loaded in both modes. With applyDecrypted false, a decrypt failure also
     * posts TicketListEvent.Loaded and success posts KeyReady(master). With it true, failure posts
     * RecordsLoaded and success refreshes any stored keystore copy. Success adopts the password
     * and continues in applyDecryptedBlob.
     */
    public void decryptBlob(final String master, final Blob blob, final VaultState nextState, final boolean applyDecrypted) {
        this.currentState = nextState;
        this.currentState.salt = blob.getSalt();

        Crypto.deriveKey(master, blob.getSalt(), new StringCallback() {
            @Override
            public final void onKeySet(String encrypted) {
                if (encrypted.isEmpty()) {
                    BusProvider.getInstance().post(new TicketListEvent.Loaded(blob, currentState));
                } else {
                    Crypto.decrypt(blob.getInfo(), new StringCallback() {
                        @Override
                        public final void onDecrypted(String decrypted) {
                        if (decrypted.isEmpty())
                        {
                            if (applyDecrypted) {
                                BusProvider.getInstance().post(new VaultEvent.RecordsLoaded(blob, currentState));
                            } else {
                                BusProvider.getInstance().post(new TicketListEvent.Loaded(blob, currentState));
                            }
                        } else {
                            // The password is adopted only after the info decrypts, so a wrong
                            // password does not replace masterPassword here.
                            masterPassword = master;

                            if (!applyDecrypted) {
                                BusProvider.getInstance().post(new BillingResult.KeyReady(master));
                            } else if (!Prefs.get("master_password").isEmpty()) {
                                Prefs.put("master_password", KeyStoreCipher.encrypt(master));
                            }

                            applyDecryptedBlob(decrypted, blob, applyDecrypted);
                        }
                    }
                });
                }
            }
        });
    }

    /**
     * Posts SyncStartedEvent and runs VaultMaintenance on an AsyncTask thread, catching every
     * Throwable. "syncnoerror" is posted from onPostExecute on the main thread whether or not
     * maintenance succeeded.
     */
    void runNoErrorMaintenance() {
        BusProvider.getInstance().post(new SyncStartedEvent());
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    VaultMaintenance.runMaintenance();
                }
                catch (Exception e)
                {
                    // Maintenance failures are ignored
                }
                catch (Throwable t)
                {
                    // Maintenance failures are ignored
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncnoerror"));
            }
        };
        task.execute();
    }

    /**
     * The same task as runNoErrorMaintenance, called after failed updates, so the status posted
     * afterwards is "syncupdateerror".
     */
    void runUpdateMaintenance() {
        BusProvider.getInstance().post(new SyncStartedEvent());
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    VaultMaintenance.runMaintenance();
                }
                catch (Exception e)
                {
                    // Maintenance failures are ignored
                }
                catch (Throwable t)
                {
                    // Maintenance failures are ignored
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncupdateerror"));
            }
        };
        task.execute();
    }

    // Runs the first sync step that was requested while another one was busy
    final void runPendingSync() {
        SyncProgress marker = this.syncState;
        // The order is merge, then download, then subscription refresh, and only one step starts
        // per call; the other flags stay set for a later call.
        if (marker.pending[0]) {
            marker.pending[0] = false;
            requestMerge();
            return;
        }

        if (marker.pending[1]) {
            marker.pending[1] = false;
            syncFromServer();
            return;
        }

        if (marker.pending[2]) {
            marker.pending[2] = false;
            refreshSubscription();
        }
    }

    /**
     * Adds or replaces a ticket in the staged list, then updates the activeVoucher marker. An
     * existing ticket is removed when the new one equals it and is newer, or has the same product
     * and is newer when both carry the Android app id tested below, or shares its app id and time.
     * An equal ticket that is not newer stops the new one being appended.
     */
    @Subscribe
    public final void onTicketChanged(final VaultEvent.TicketChanged event)
    {
        Ticket ticket = event.ticket;
        VaultState state = this.stagedState;

        boolean added = true;

        for (Ticket existing : state.tickets) {
            if (existing == null) {
                continue;
            }

            if (existing.equals(ticket)) {
                added = false;
                if (!ticket.isNewerThan(existing)) {
                    continue;
                }
                state.tickets.remove(existing);
                added = true;
            } else if (ticket.getIapsAppId().equalsIgnoreCase("f-secure.key.android") && existing.getIapsAppId().equalsIgnoreCase("f-secure.key.android")) {
                if (!existing.getProduct().equalsIgnoreCase(ticket.getProduct()) || !ticket.isNewerThan(existing)) {
                    continue;
                }

                state.tickets.remove(existing);
            } else {
                if (!existing.getIapsAppId().equalsIgnoreCase(ticket.getIapsAppId())
                        || !existing.getTime().equalsIgnoreCase(ticket.getTime())) {
                    continue;
                }

                state.tickets.remove(existing);
            }

            break;
        }

        // Posting ActivityArgs also reaches onUnlocked, which refreshes the subscription when a
        // password is known.
        if (added) {
            state.tickets.add(ticket);
            BusProvider.getInstance().post(new ActivityArgs());
            BusProvider.getInstance().post(new TicketListEvent(this.stagedState.tickets));
        }

        // With a marker set and no voucher id on the best ticket, the marker becomes
        // "premium_to_free" and the method returns; refreshSubscription later consumes that value
        // once. In every other case the marker is overwritten with the best ticket's voucher id,
        // or "" when there is none.
        if (!Prefs.get("activeVoucher").isEmpty()) {
            Ticket active = PurchaseStore.findBestTicket();
            String activeVoucher;
            if (active == null) {
                activeVoucher = "";
            } else {
                activeVoucher = active.getVoucherId();
            }

            if (activeVoucher.isEmpty()) {
                Prefs.put("activeVoucher", "premium_to_free");
                return;
            }
        }

        Ticket current = PurchaseStore.findBestTicket();
        String voucherId;
        if (current == null) {
            voucherId = "";
        } else {
            voucherId = current.getVoucherId();
        }

        Prefs.put("activeVoucher", voucherId);
    }

    /**
     * Reacts to a finished merge by applying the staged state with the event's flag, which
     * mergeDecrypted sets to changed or ticketsAdded. It then stores the local sync time and posts
     * an empty status.
     */
    @Subscribe
    public final void onSyncComplete(final BillingResult.Synced state)
    {
        this.stagedState.applyState(true, state.fromRemote);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
        String time = dateFormat.format(new Date());
        Prefs.put("lastsynctime", time);
        BusProvider.getInstance().post(new VaultEvent.StatusChanged(""));
    }

    /**
     * Sends a saved blob to the backend and stores it locally. onServer with a revision sends an
     * update against the staged revision, and a save that is not on the server but has a revision
     * is put as new. Without a revision, in either case, only maintenance runs. The blob and
     * staged revision are then written to prefs and the entry and ticket counts are tracked.
     */
    @Subscribe
    public final void onRecordsSaved(final BillingResult.Updated event) {
        if (event.onServer) {
            if (event.hasRevision) {
                UpdateRequest request = new UpdateRequest();

                request.setUser(Session.getUser());
                request.setDev(Session.getDevice());
                // The staged revision is sent as the base. A reply with serverHasChanges switches
                // to a download and one with notOnServer to a merge, instead of storing a
                // revision.
                request.setOldrev(this.stagedState.revision);
                request.setData(event.blobData);
                Call<UpdateResponse> call = HttpClient.getBackendApi().update(request);

                call.enqueue(new Callback<UpdateResponse>() {
                    @Override
                    public final void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                        if (response.isSuccessful()) {
                            UpdateResponse r = response.body();

                            if (r != null) {
                                if (r.failed()) {
                                    response.raw().request().url();
                                    syncState.state = 3;
                                    runPendingSync();
                                    runUpdateMaintenance();
                                    return ;
                                }

                                if (r.notOnServer()) {
                                    // The marker is set to the step's own value first, so the call
                                    // below runs instead of being queued.
                                    syncState.state = 0;
                                    requestMerge();
                                    return ;
                                }

                                if (r.serverHasChanges()) {
                                    syncState.state = 1;
                                    syncFromServer();
                                    return ;
                                }

                                if (!r.failed()) {
                                    // The new revision is kept in memory and prefs before the
                                    // marker returns to idle, so the next update is based on it.
                                    stagedState.revision = r.getRevision();
                                    Prefs.putInt("records_revision", r.getRevision());
                                    runNoErrorMaintenance();

                                    syncState.state = 3;
                                    runPendingSync();
                                }
                            }
                        } else {
                            syncState.state = 3;
                            runPendingSync();
                            runUpdateMaintenance();
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateResponse> call, Throwable t) {
                        syncState.state = 3;
                        runPendingSync();
                        runUpdateMaintenance();
                    }
                });
            } else {
                BusProvider.getInstance().post(new SyncStartedEvent());
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            VaultMaintenance.runMaintenance();
                        }
                        catch (Exception e)
                        {
                            // Maintenance failures are ignored
                        } catch (Throwable t) {
                            // Maintenance failures are ignored
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncnoerror"));
                    }
                };

                task.execute();

                // The marker returns to idle as soon as the task starts, without waiting for
                // maintenance to finish.
                this.syncState.state = 3;
                runPendingSync();
            }
        } else {
            if (event.hasRevision) {
                PutRequest request = new PutRequest();

                request.setUser(Session.getUser());
                request.setDev(Session.getDevice());
                request.setData(event.blobData);
                Call<PutResponse> call = HttpClient.getBackendApi().put(request);

                call.enqueue(new Callback<PutResponse>() {
                    @Override
                    public final void onResponse(Call<PutResponse> call, Response<PutResponse> response) {
                        if (response.isSuccessful()) {
                            PutResponse r = response.body();

                            if (r != null) {
                                if (r.failed()) {
                                    response.raw().request().url();
                                    syncState.state = 3;
                                    runPendingSync();
                                    return ;
                                }

                                // A put reply's revision becomes the staged base in the same way
                                // as after an update.
                                stagedState.revision = r.getRevision();
                                Prefs.putInt("records_revision", r.getRevision());

                                syncState.state = 3;
                                runPendingSync();
                            }
                        } else {
                            syncState.state = 3;
                            runPendingSync();
                        }
                    }

                    @Override
                    public void onFailure(Call<PutResponse> call, Throwable t) {
                        syncState.state = 3;
                        runPendingSync();
                    }
                });
            } else {
                BusProvider.getInstance().post(new SyncStartedEvent());
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params)
                    {
                        try
                        {
                            VaultMaintenance.runMaintenance();
                        }
                        catch (Exception e)
                        {
                            // Maintenance failures are ignored
                        } catch (Throwable t) {
                            // Maintenance failures are ignored
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result)
                    {
                        BusProvider.getInstance().post(new VaultEvent.StatusChanged("syncnoerror"));
                    }
                };

                task.execute();

                this.syncState.state = 3;
                runPendingSync();
            }
        }

        // These writes follow the enqueue calls, so records_revision first gets the staged
        // revision as it stands then; a successful reply writes its own revision later.
        Prefs.put("records", event.blobData);
        Prefs.putInt("records_revision", this.stagedState.revision);

        JSONObject metrics = new JSONObject();

        try {
            metrics.put("Entries", this.stagedState.entries.size());
            metrics.put("Tickets", this.stagedState.tickets.size());
        } catch (JSONException e) {
            ErrorLogger.logError(e);
        }

        Analytics.track(new SyncMetrics(Session.getVersion(), metrics));
    }

    /**
     * Re-derives the key from the master password and the staged salt, for example after
     * mergeDecrypted adopts a new salt. On success it saves the identifiers again and, when one is
     * stored, the keystore copy of the password.
     */
    @Subscribe
    public final void onSettingsChanged(SettingsChangedEvent event)
    {
        Crypto.deriveKey(this.masterPassword, this.stagedState.salt, new StringCallback() {
            @Override
            public final void onKeySet(String cryptResult) {
                if (!cryptResult.isEmpty()) {
                    sendIdentifiers();

                    if (!Prefs.get("master_password").isEmpty()) {
                        Prefs.put("master_password", KeyStoreCipher.encrypt(masterPassword));
                    }
                }
            }
        });
    }

    /**
     * Runs on every ActivityArgs post, including the one onTicketChanged makes after adding a
     * ticket; the subscription is refreshed only when a master password is known.
     */
    @Subscribe
    public final void onUnlocked(final ActivityArgs unlocked)
    {
        boolean unlockedWithPassword;
        if (this.masterPassword != null) {
            unlockedWithPassword = true;
        } else {
            unlockedWithPassword = false;
        }

        if (unlockedWithPassword) {
            this.refreshSubscription();
        }
    }

    /** Sets a new master password on a new vault: new salt, key, then the identifiers. */
    public final void setMasterPassword(String password) {
        // SetPasswordCallback does the rest once the salt is generated; this call returns before
        // any of it.
        Crypto.generateSalt(new SetPasswordCallback(this, password));
    }

    /** Changes the master password: new salt and key, the vault encrypted again. */
    public final void changeMasterPassword(String password) {
        // ChangePasswordCallback does the rest once the salt is generated.
        Crypto.generateSalt(new ChangePasswordCallback(this, password));
    }

    /** Makes a recovery code from a new id and the encrypted master password. */
    public final void createRecoveryCode(ResultCallback<String> callback) {
        // RecoveryCodeCallback builds the code from the id that fetchId produces.
        Crypto.fetchId(new RecoveryCodeCallback(this, callback));
    }

    /** Checks a password against the stored blob. */
    public final void checkPassword(String password, ResultCallback<String> callback) {
        // The staged blob must already be loaded; derivation uses its salt, not the staged salt.
        Blob blob = this.stagedState.blob;
        Crypto.deriveKey(password, blob.getSalt(), new PasswordCheckCallback(this, blob, callback));
    }

    /** Checks a password against the stored blob, posting KeyReady with entryId. */
    public final void checkPassword(String password, String entryId) {
        Blob blob = this.stagedState.blob;
        Crypto.deriveKey(password, blob.getSalt(), new UnlockCallback(this, blob, entryId));
    }

    /** Asks the backend for a token that lets another device join this user. */
    public final void requestJoinToken(ResultCallback<String> callback) {
        // With a null token the request carries only the session user and device.
        HttpClient.getBackendApi().joinPut(newTokenRequest(null)).enqueue(new JoinTokenCallback(this, callback));
    }

    /** Adopts a voucher code. */
    public final void adoptVoucher(String voucher, ResultCallback<String> callback) {
        // The voucher also goes to the callback object, which uses it as the new ticket's id.
        HttpClient.getBackendApi().voucherAdoption(newTokenRequest(voucher)).enqueue(new VaultManager$14(this, callback, voucher));
    }

    /** Adopts an operator token. */
    public final void adoptToken(String token, ResultCallback<String> callback) {
        HttpClient.getBackendApi().tokenAdoption(newTokenRequest(token)).enqueue(new VaultManager$17(this, callback, token));
    }

    /**
     * Builds the request shared by the join, voucher and token calls: the token plus the session's
     * user and device ids.
     */
    private static JoinGetRequest newTokenRequest(String token) {
        JoinGetRequest request = new JoinGetRequest();
        request.setToken(token);
        request.setUser(Session.getUser());
        request.setDev(Session.getDevice());
        return request;
    }

}
