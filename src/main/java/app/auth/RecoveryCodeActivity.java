/*
 * Screen that obtains a recovery code from a QR image picked from the gallery or from
 * QrScannerActivity, then runs key derivation on it. Each button first checks its runtime
 * permission and asks for it when missing; onRequestPermissionsResult then resumes the same
 * action. Results arrive in onActivityResult keyed by the step constants. The code is
 * Base64-decoded and split into two parts, and a key is derived from the first part with the salt
 * of the stored records. A callback then either opens MasterPasswordActivity or shows an error
 * snackbar.
 */
package app.auth;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fsecure.key.internal.BusProvider;
import com.fsecure.key.internal.pojo.Blob;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * RecoveryCodeActivity lets the user load a recovery code, either by scanning a QR code
 * or by picking a QR code image from the photo gallery.
 */
public class RecoveryCodeActivity extends BaseActivity {
    /**
     * The step values double as request codes: 1 is the gallery pick, 2 the scanner, 3 the master
     * password screen, 4 the storage permission and 5 the camera permission; the switches below
     * use these same literals.
     */
    private final int firstStep = 1;
    private final int secondStep = 2;
    private final int thirdStep = 3;
    private final int fourthStep = 4;
    private final int fifthStep = 5;
    /**
     * Returns the layout of this activity.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_recoverycode;
    }

    /**
     * Load content views
     * Add click listeners for scan and browse buttons.
     */
    @Override
    protected void loadContentViews() {
        findViewById(R.id.browseRecoveryCode).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Activity activity = RecoveryCodeActivity.this;
                final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                // requestCode is fixed at fourthStep here, so with the permission held only the
                // gallery branch runs; otherwise code 4 is requested and
                // onRequestPermissionsResult opens the gallery.
                final int requestCode = fourthStep;

                if (PermissionChecker.checkPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == fourthStep) {
                        openGalleryPicker();
                    }
                    if (requestCode == fifthStep) {
                        Intent intent = new Intent(RecoveryCodeActivity.this, QrScannerActivity.class);
                        RecoveryCodeActivity.this.startActivityForResult(intent, secondStep);
                    }
                    return;
                }

                // The permission request is posted to a Handler on this thread, so it runs after
                // this click callback has returned.
                Runnable runnable = new Runnable() {
                    public void run() {
                        PermissionChecker.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                };
                Handler handler = new Handler();
                handler.post(runnable);
            }
        });
        final Button scanSyncCode = (Button)findViewById(R.id.scanRecoveryCode);
        scanSyncCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final Activity activity = RecoveryCodeActivity.this;
                final String permission = Manifest.permission.CAMERA;
                // Same flow as the browse button, but with code 5 only the scanner branch runs,
                // starting QrScannerActivity under request code 2.
                final int requestCode = fifthStep;

                if (PermissionChecker.checkPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == fourthStep) {
                        openGalleryPicker();
                    }
                    if (requestCode == fifthStep) {
                        Intent intent = new Intent(RecoveryCodeActivity.this, QrScannerActivity.class);
                        RecoveryCodeActivity.this.startActivityForResult(intent, secondStep);
                    }
                    return;
                }

                Runnable runnable = new Runnable() {
                    public void run() {
                        PermissionChecker.requestPermissions(activity,
                                new String[]{permission},
                                requestCode);
                    }
                };
                Handler handler = new Handler();
                handler.post(runnable);
            }
        });
        // The scan button is made visible when the device reports the camera feature, else the
        // front-camera feature, else at least one camera; otherwise its visibility is left as the
        // layout set it.
        PackageManager packageManager = getPackageManager();
        boolean NoCamera;
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            NoCamera = true;
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            NoCamera = true;
        } else {
            NoCamera = Camera.getNumberOfCameras() > 0;
        }
        if (NoCamera) {
            scanSyncCode.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantedPermissions) {
        super.onRequestPermissionsResult(requestCode, permissions, grantedPermissions);

        // Denial is assumed when the results are empty, the first result is not granted, or a
        // fresh check of the first permission still fails; the snackbar then shows for 3000 ms and
        // nothing is opened.
        if (grantedPermissions.length <= 0
                || grantedPermissions[0] != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkPermission(this, permissions[0])
                != PackageManager.PERMISSION_GRANTED) {

            View rootView = findViewById(R.id.rootView);
            showErrorSnackbar(rootView, getString(R.string.backup_and_sync_photo_library_permission_depied), 3000);

            return;
        }

        // Only codes 4 and 5 trigger an action; any other granted request is ignored.
        switch (requestCode) {
            case 4:
                openGalleryPicker();
                break;
            case 5:
                Intent intent = new Intent(RecoveryCodeActivity.this, QrScannerActivity.class);
                RecoveryCodeActivity.this.startActivityForResult(intent, secondStep);
                break;
        }
    }

    /**
     * Opens the gallery picker.
     */
    private void openGalleryPicker() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");

        // Try to find an app capable of handling images
        final PackageManager packageManager = getPackageManager();
        // When no installed app can handle an image pick, the call does nothing and gives no
        // feedback; a successful pick returns under request code 1.
        if (photoPickerIntent.resolveActivity(packageManager) != null) {
            // Open the gallery picker
            startActivityForResult(photoPickerIntent, firstStep);
        }
    }

    /**
     * If QR code picked from photo gallery is loaded successfully and decoded successfully,
     * and if recovery code is correct and gets correct vault then show master password view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration with the event bus happens on every result, before any of the early
        // returns.
        BusProvider.getInstance().register(this);

        String recoveryCode = "";

        // A result without data, such as a cancel that carries no Intent, returns without an error
        // message.
        if (data == null) {
            return;
        }

        if (resultCode != RESULT_OK && data != null) {
            // The event label joins "DECODE" and the result code; for example, RESULT_CANCELED (0)
            // gives "DECODE0".
            Analytics.track("recovery-code", null, new AnalyticsEvent("error-recovery-code", "DECODE" + String.valueOf(resultCode),
                    AnalyticsEvent.EventType.OTHER, "Loading failed."), false);
            View rootView = findViewById(R.id.rootView);
            showErrorSnackbar(rootView, getString(R.string.backup_and_sync_string_decode_error), 3000);
            return;
        }

        // Case 1 is the gallery image, case 2 the scanner text, and case 3 the master password
        // screen finishing; any other code is dropped.
        switch (requestCode) {
            case 1:
                try {
                    // get uri of the picture that was picked
                    Uri pickedImageUri = data.getData();

                    // Get the path from the Uri
                    String pickedImagePath = null;
                    if (pickedImageUri != null) {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        ContentResolver contentResolver = getContentResolver();
                        Cursor cursor = contentResolver.query(pickedImageUri,
                                filePathColumn,
                                null,
                                null,
                                null);

                        // Without a cursor, the Uri's own path component is used as the file path.
                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // On an empty cursor getString throws CursorIndexOutOfBoundsException,
                            // which the catch below handles once the cursor is closed.
                            try {
                                cursor.moveToFirst();
                                pickedImagePath = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }
                        } else {
                            pickedImagePath = pickedImageUri.getPath();
                        }
                    }

                    // decode file picker result
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    // Two-pass decode: the first pass reads only the dimensions so QrImageDecoder
                    // can pick a sample size; the second pass decodes the pixels at that reduced
                    // scale.
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(pickedImagePath, o);
                    o.inSampleSize = QrImageDecoder.calculateSampleSize(o);
                    o.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(pickedImagePath, o);
                    // An unreadable file (null bitmap) and an image with no decodable text both
                    // become DecodeException, so they share the "FILE" error path below.
                    if (bitmap == null) {
                        throw new QrImageDecoder.DecodeException();
                    }
                    String decoded = QrImageDecoder.decodeBitmap(bitmap);
                    if (decoded.equals("")) {
                        throw new QrImageDecoder.DecodeException();
                    }
                    QrImageDecoder decoder = new QrImageDecoder(decoded);

                    recoveryCode = decoder.text;
                } catch (QrImageDecoder.DecodeException | CursorIndexOutOfBoundsException e) {
                    // resultCode can only be RESULT_OK here (-1), so the label is always "FILE-1".
                    Analytics.track("recovery-code", null, new AnalyticsEvent("error-recovery-code", "FILE" + String.valueOf(resultCode),
                            AnalyticsEvent.EventType.OTHER, "Loading from file failed."), false);
                    View rootView = findViewById(R.id.rootView);
                    showErrorSnackbar(rootView, getString(R.string.backup_and_sync_string_decode_error), 3000);
                    return;
                }
                break;
            case 2:
                recoveryCode = data.getData().toString();
                break;
            // The master password screen finished with RESULT_OK; its data Intent is passed
            // straight up to this activity's caller.
            case 3:
                setResult(RESULT_OK, data);
                finish();
                return;
            default:
                return;
        }

        VaultManager manager = VaultManager.getInstance();
        // A non-empty master password starts MasterPasswordActivity under request code 3, which
        // comes back as case 3 above; an empty one shows the vault-decrypting error. onError logs
        // a "DECRYPT" event and shows the decode error.
        ResponseCallback<String> callback = new ResponseCallback<String>() {
            public void onResult(String masterPassword) {
                if (!masterPassword.isEmpty()) {
                    Analytics.track("recovery-code", null, null, false);

                    Intent intent = new Intent(RecoveryCodeActivity.this, MasterPasswordActivity.class);
                    intent.putExtra("MASTER_PASSWORD", masterPassword);
                    RecoveryCodeActivity.this.startActivityForResult(intent, thirdStep);
                } else {
                    View rootView = findViewById(R.id.rootView);
                    showErrorSnackbar(rootView, getString(R.string.backup_and_sync_string_vault_decrypting_error), 3000);
                }
            }

            public void onError(String error) {
                Analytics.track("recovery-code", null, new AnalyticsEvent("error-recovery-code", "DECRYPT",
                        AnalyticsEvent.EventType.OTHER, "Decrypting failed."), false);

                View rootView = findViewById(R.id.rootView);
                showErrorSnackbar(rootView, getString(R.string.backup_and_sync_string_decode_error), 3000);
            }
        };

        // The salt comes from the JSON stored under "records", parsed into a Blob.
        String encryptedData = PreferenceStore.get("records");
        Blob blob = new Gson().fromJson(encryptedData, Blob.class);

        String salt = blob.getSalt();
        try {
            // The code must be URL-safe Base64 without line wrapping; the decoded bytes become a
            // String in the platform default charset.
            String combinedCodeKey = new String(Base64.decode(recoveryCode.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE));
            String[] pair = combinedCodeKey.split("\\.");
            // Exactly two parts are required: "abc.def" gives ["abc", "def"]. "abc" and "a.b.c"
            // fail, and so does "abc." because split drops trailing empty strings and leaves one
            // part.
            if (pair.length != 2) {
                callback.onError("Encrypted recovery code string does not have a proper delimiter");
                return;
            }


            // The vault id is a fixed prefix string with the first part appended.
            String vaultId = new StringBuilder("APP_KEY_PLACEHOLDER").append(pair[0]).toString();
            String encryptedVaultKey = pair[1];

            // The key is derived from the first part; the handler continues with the second part.
            Crypto.deriveKey(vaultId, salt, new DerivedKeyHandler(manager, encryptedVaultKey, callback));
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Base64.decode throws IllegalArgumentException on malformed input; both exceptions
            // are routed to onError, which logs a "DECRYPT" event and shows the decode error.
            callback.onError(e.toString());
            return;
        }
    }

    /**
     * Creates action bar options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Respond to action button presses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the recovery-code help topic. Other items are passed to the
        // superclass, but the method returns true regardless.
        switch (item.getItemId()) {
            case R.id.action_help:
                Intent moveToHelp = new Intent(RecoveryCodeActivity.this, HelpActivity.class);
                moveToHelp.putExtra("topic", R.id.help_topic_recovery_code);
                startActivity(moveToHelp);
                return true;
            default:
                super.onOptionsItemSelected(item);
                break;
        }
        return true;
    }

    /**
     * Returns the upstream view name.
     */
    @Override
    protected String getUpstreamViewName() {
        return "Qr Code Reader View";
    }

}
