/*
 * Robolectric tests for the QR scanner, the key-store cipher, the fingerprint dialog, the soft
 * keyboard and its credential service, and analytics posting. Scanner tests build NV21 frames that
 * hold a QR code and push them through the shadow camera's preview callback, idling loopers so
 * that results reach the activity. Fingerprint tests set up a reader on ShadowFingerprintManager
 * and show the dialog over a plain Activity. Keyboard tests put entries into VaultManager's staged
 * state and route the keyboard's service bind to a ServiceAuthentication built in the test.
 * Analytics tests first let the app's start task finish, then read the requests that StandInServer
 * recorded.
 */
package app.auth;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fsecure.key.autofill.keyboard.ServiceAuthentication;
import com.fsecure.key.autofill.keyboard.SoftKeyboard;
import com.fsecure.key.internal.pojo.Entry;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    private Application app;

    @Before
    public void setUp() {
        // Runs before anything else, because several tests call
        // KeyStore.getInstance("AndroidKeyStore") and expect entries to persist within the test.
        standin.AndroidKeyStoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- Scan a QR code

    private static byte[] frame(String text, int width, int height) throws Exception {
        // NV21 layout: a width*height luma plane followed by half as many interleaved chroma
        // bytes. For example, a 4x2 frame is 12 bytes, the first 8 of them luma.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Sets every byte, chroma included, to 128, the neutral chroma value; the loop below then
        // overwrites only the luma plane.
        Arrays.fill(nv21, (byte) 128);
        // A null text gives an empty BitMatrix with no set bits, so the frame is plain white and
        // holds no code.
        BitMatrix code = text == null ? new BitMatrix(width, height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become black luma (0) and the rest become white (255), which gives
                // the decoder full contrast.
                nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    private ActivityController<QrScannerActivity> openScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera with id 0 before setup, so the scanner has a camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        return Robolectric.buildActivity(QrScannerActivity.class).setup();
    }

    private static void scan(QrScannerActivity activity, String text) throws Exception {
        ScannerView view = scannerOf(activity);
        // Lets the scanner's camera thread run its queued work (opening the camera) before
        // cameraHolder.camera is read.
        shadowOf(view.cameraThread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        Camera camera = view.cameraHolder.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame matches the camera's preview size, so the decoder reads it with the dimensions
        // it expects.
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        // The decode result is delivered through the main looper, so the activity only finishes
        // after this idle.
        ShadowLooper.idleMainLooper();
    }

    private static ScannerView scannerOf(Activity activity) {
        // Assumes the ScannerView is the first child of the content frame.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (ScannerView) content.getChildAt(0);
    }

    @Test
    public void scannerReturnsFirstQrCodeAsResultData() throws Exception {
        QrScannerActivity activity = openScanner().get();
        scan(activity, "recovery:abc123");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("recovery:abc123", shadowOf(activity).getResultIntent().getData().toString());
    }

    @Test
    public void frameWithoutCodeAsksForNextFrameAndPauseReleasesCamera() throws Exception {
        ActivityController<QrScannerActivity> controller = openScanner();
        QrScannerActivity activity = controller.get();
        // A frame without a code must leave the scanner running and ready for the next preview
        // frame.
        scan(activity, null);
        assertFalse(activity.isFinishing());
        ScannerView view = scannerOf(activity);
        Camera camera = view.cameraHolder.camera;
        shadowOf(camera).invokePreviewCallback(frame("second", camera.getParameters().getPreviewSize().width,
                camera.getParameters().getPreviewSize().height));
        ShadowLooper.idleMainLooper();
        // The second frame's text becomes the result, which shows that the scanner asked for
        // another frame after the empty one.
        assertEquals("second", shadowOf(activity).getResultIntent().getData().toString());
        // Pausing must release the camera and drop both the holder and the camera thread, so a
        // later resume has to open them again.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(view.cameraHolder);
        assertNull(view.cameraThread);
    }

    // ---- Remember the master password

    @Test
    public void keyPairIsMadeInKeyStoreButHiddenCipherGivesEmpty() throws Exception {
        // Expects a private key entry named "fs_key_pair", while encrypt and decrypt return ""
        // here, so callers must treat "" as failure.
        KeyStoreCipher.setupKeyPair(app);
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        assertTrue(store.getEntry("fs_key_pair", null) instanceof KeyStore.PrivateKeyEntry);
        assertEquals("", KeyStoreCipher.encrypt("secret"));
        assertEquals("", KeyStoreCipher.decrypt("c2VjcmV0"));

        // A new key pair does not wipe a stored password that it fails to encrypt
        store.deleteEntry("fs_key_pair");
        // Prefs has to be initialised with the application before put and get are used.
        Prefs.init(app);
        Prefs.put("master_password", "stored");
        // Running setup again after the key pair was deleted must not clear the stored password,
        // even though that password can no longer be decrypted.
        KeyStoreCipher.setupKeyPair(app);
        assertEquals("stored", Prefs.get("master_password"));
    }

    @Test
    public void fingerprintSupportNeedsReaderEnrolmentAndPermission() {
        // Support is granted only when all four hold: the fingerprint feature, detected hardware,
        // at least one enrolled finger and the USE_FINGERPRINT permission. Each is then removed in
        // turn to check it.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        FingerprintManager manager = app.getSystemService(FingerprintManager.class);
        fpShadow(manager).setIsHardwareDetected(true);
        fpShadow(manager).setHasEnrolledFingerprints(false);
        assertFalse(KeyStoreCipher.hasFingerprintSupport(app));
        fpShadow(manager).setHasEnrolledFingerprints(true);
        shadowOf(app).denyPermissions("android.permission.USE_FINGERPRINT");
        assertFalse(KeyStoreCipher.hasFingerprintSupport(app));
        shadowOf(app).grantPermissions("android.permission.USE_FINGERPRINT");
        assertTrue(KeyStoreCipher.hasFingerprintSupport(app));
    }

    // ---- Fingerprint unlock

    private static ShadowFingerprintManager fpShadow(FingerprintManager manager) {
        return (ShadowFingerprintManager) Shadow.extract(manager);
    }

    private FingerprintManager fingerprintReader() {
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.fingerprint", true);
        FingerprintManager manager = app.getSystemService(FingerprintManager.class);
        fpShadow(manager).setIsHardwareDetected(true);
        fpShadow(manager).setHasEnrolledFingerprints(true);
        return manager;
    }

    /**
     * Commits the show, idles the main looper, then commits again. Anything the dialog posts while
     * starting, such as dismissing itself when the key is missing, has then taken effect before
     * the caller checks isAdded.
     */
    private static FingerprintDialogFragment showDialog(Activity host) {
        FingerprintDialogFragment dialog = new FingerprintDialogFragment();
        dialog.show(host.getFragmentManager(), "fingerprint");
        host.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        host.getFragmentManager().executePendingTransactions();
        return dialog;
    }

    @Test
    public void fingerprintConfirmedClosesDialog() {
        FingerprintManager manager = fingerprintReader();
        // The dialog needs FingerprintKey's key in the key store; without it the dialog treats the
        // fingerprints as changed (see the next test).
        FingerprintKey.createKey();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintDialogFragment dialog = showDialog(host);
        assertTrue(dialog.isAdded());
        android.widget.TextView label = dialog.getView().findViewById(R.id.text_fingerprint_label);
        fpShadow(manager).authenticationSucceeds();
        ShadowLooper.idleMainLooper();
        host.getFragmentManager().executePendingTransactions();
        // On success the label first shows the success text, and the dialog is then removed from
        // its host.
        assertEquals(app.getString(R.string.fingerprint_success), label.getText().toString());
        assertFalse(dialog.isAdded());
    }

    @Test
    public void missingFingerprintKeyMeansChangedAndBackMeansUsePassword() throws Exception {
        fingerprintReader();
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        store.load(null);
        // With the key deleted, the dialog removes itself while it is being shown, which the
        // dialog treats as changed fingerprints.
        store.deleteEntry(FingerprintKey.KEY_NAME);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FingerprintDialogFragment changed = showDialog(host);
        assertFalse(changed.isAdded());

        FingerprintKey.createKey();
        FingerprintDialogFragment prompt = showDialog(host);
        assertTrue(prompt.isAdded());
        // The cancel button is labelled "use password", and back closes the prompt in the same
        // way, leaving the user to type the password.
        assertEquals(app.getString(R.string.use_password),
                ((Button) prompt.getView().findViewById(R.id.button_cancel)).getText().toString());
        prompt.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.getFragmentManager().executePendingTransactions();
        assertFalse(prompt.isAdded());
    }

    // ---- Keyboard credentials

    private SoftKeyboard keyboardWithVault() {
        // A removed entry keeps its id and loses its name, and a login with an empty name: no key
        Entry removed = new Entry();
        removed.setId("id-0");
        removed.setDel("1700000000");
        // Entries go into the staged state directly; no vault is unlocked here.
        VaultManager.getInstance().stagedState.entries.add(removed);
        Entry nameless = new Entry();
        nameless.setId("id-n");
        nameless.setService("");
        nameless.setPassword("pw0");
        VaultManager.getInstance().stagedState.entries.add(nameless);
        Entry entry = new Entry();
        entry.setId("id-1");
        entry.setService("mail");
        entry.setUsername("alice");
        entry.setPassword("pw1");
        VaultManager.getInstance().stagedState.entries.add(entry);
        ServiceAuthentication service = Robolectric.buildService(ServiceAuthentication.class).create().get();
        // Robolectric returns this binder to any bindService call for ServiceAuthentication, so
        // the keyboard's lookups reach the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), ServiceAuthentication.class.getName()), service.onBind(new Intent()));
        return Robolectric.buildService(SoftKeyboard.class).create().get();
    }

    @Test
    public void keyboardListsVaultServicesThenTypesChosenLogin() {
        SoftKeyboard keyboard = keyboardWithVault();
        LinearLayout keys = (LinearLayout) keyboard.onCreateInputView();
        List<CharSequence> typed = new ArrayList<>();
        // Swaps in a connection whose commitText records the text, so the test sees exactly what
        // the keyboard types into the field.
        ReflectionHelpers.setField(keyboard, "mStartedInputConnection", new InputConnectionWrapper(null, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return typed.add(text);
            }
        });
        EditorInfo field = new EditorInfo();
        // A password field, so choosing a service is expected to type only that login's password.
        field.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        keyboard.onStartInputView(field, false);
        ShadowLooper.idleMainLooper();
        // Only "mail" is listed: the removed entry and the entry with an empty name get no key.
        assertEquals(Arrays.asList("mail"), Arrays.asList(keyboard.serviceNames));
        keys.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("pw1"), typed);
        // Both of the keyboard's service connections are expected to be unbound once the login has
        // been typed.
        assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void serviceAnswersNullLoginForUnknownId() throws Exception {
        ServiceAuthentication service = Robolectric.buildService(ServiceAuthentication.class).create().get();
        List<Message> replies = new ArrayList<>();
        Messenger reply = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, since the looper recycles the original after handleMessage
                // returns.
                replies.add(Message.obtain(msg));
            }
        });
        // Request code 3 with an "id" in its data; the reply keeps the same what and carries the
        // password, which is null for an unknown id.
        Message request = Message.obtain(null, 3);
        request.getData().putString("id", "no-such-id");
        request.replyTo = reply;
        new Messenger(service.onBind(new Intent())).send(request);
        ShadowLooper.idleMainLooper();
        assertEquals(1, replies.size());
        assertEquals(3, replies.get(0).what);
        assertNull(replies.get(0).getData().getString("password"));
    }

    // ---- Analytics

    /** AppContextHolder's InitTask runs on the serial AsyncTask executor: wait until it is done. */
    private static void waitForAppStart() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after every task
        // queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    private static List<StandInServer.Request> analyticsPosts(int atLeast) throws Exception {
        List<StandInServer.Request> posts = new ArrayList<>();
        // Polls up to 100 times, 50 ms apart (about 5 seconds at most), and rebuilds the list from
        // every recorded request each time, so it returns as soon as enough analytics posts have
        // arrived.
        for (int i = 0; i < 100 && posts.size() < atLeast; i++) {
            Thread.sleep(50);
            posts.clear();
            for (StandInServer.Request r : StandInServer.requests()) {
                if (r.path.startsWith("/analytics/")) {
                    posts.add(r);
                }
            }
        }
        return posts;
    }

    @Test
    public void analyticsSendsValidEventsToCollectorOnlyWhileStatsAreOn() throws Exception {
        waitForAppStart();
        StandInServer.start();
        // Clears requests left by earlier tests, so the count below covers only this test.
        StandInServer.reset();
        AnalyticsEvent wrong = new AnalyticsEvent("error-connect-devices", "WRONGMP", AnalyticsEvent.EventType.USER, "Incorrect master password.");
        // With stats off, this logEvent must send nothing.
        Analytics.setSendStats(false);
        Analytics.logEvent("connect-devices", null, wrong, false);
        // With stats back on, only the track call below should produce a post.
        Analytics.setSendStats(true);
        Analytics.track("sync-devices", new JSONObject().put("entries", 3), wrong, false);
        List<StandInServer.Request> posts = analyticsPosts(1);
        // Waits a little longer and counts again; exactly one post shows that the logEvent made
        // while stats were off was never sent.
        Thread.sleep(200);
        assertEquals(1, analyticsPosts(1).size());
        AnalyticsPayload sent = new AnalyticsPayload(new JSONObject(posts.get(0).body));
        assertEquals("POST", posts.get(0).method);
        assertTrue(sent.isValid());
        assertEquals(Boolean.TRUE, sent.getConsent());
        assertEquals("sync-devices", sent.json.getString("type"));
        assertEquals("53784005", sent.json.getString("tenant_id"));
        assertEquals("WRONGMP", sent.json.getJSONObject("error").getString("code"));
        // Turns stats off again so later tests do not post.
        Analytics.setSendStats(false);
    }

    private static JSONObject completeEvent() throws Exception {
        // An event with every key that isValid checks; a test removes one key to show it becomes
        // invalid.
        return new JSONObject("{source:s,format:'1',tenant_id:t,type:x,consent:{product_improvement:false},"
                + "application:{name:n,version:v,package_name:p},device:{device_id:d,manufacturer:m,model:o,"
                + "language:en,display_resolution:'1x1',operating_system:{kind:android,version:'15'}}}");
    }

    @Test
    public void eventMergeKeepsNewIdAndValidityNeedsEveryKey() throws Exception {
        JSONObject extra = new JSONObject().put("event_id", "old").put("device", new JSONObject().put("model", "other").put("ram", 4));
        AnalyticsPayload event = new AnalyticsPayload(completeEvent(), extra);
        // Merging the extra object must not keep its event_id, so every event gets its own id.
        assertFalse("old".equals(event.json.getString("event_id")));
        // In a nested object the base value wins where both objects have the key ("o" over
        // "other"), and keys found only in the extra object (ram) are added.
        assertEquals("o", event.json.getJSONObject("device").getString("model"));
        assertEquals(4, event.json.getJSONObject("device").getInt("ram"));
        assertTrue(event.isValid());
        // Consent follows product_improvement (false here), but force_send set to true makes
        // getConsent return true.
        assertEquals(Boolean.FALSE, event.getConsent());
        event.json.getJSONObject("consent").put("force_send", true);
        assertEquals(Boolean.TRUE, event.getConsent());
        event.json.getJSONObject("device").getJSONObject("operating_system").remove("kind");
        assertFalse(event.isValid());
        // A consent that is a string rather than an object makes the event invalid.
        assertFalse(new AnalyticsPayload(new JSONObject().put("consent", "none")).isValid());
    }
}
