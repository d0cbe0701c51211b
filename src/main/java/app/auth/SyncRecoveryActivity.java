package app.auth;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * The sync and recovery settings of the open vault: makes a recovery code (flow RecoveryCodeCallback),
 * shown as text and as the QR code that RecoveryCodeActivity reads, and a connection token for
 * another device (flow JoinTokenCallback) to enter on its ConnectDevicesScreen.
 */
public class SyncRecoveryActivity extends BaseActivity {
    static final int QR_SIZE = 400;

    @Override
    protected int getContentView() {
        return R.layout.vault_screens_sync_recovery;
    }

    @Override
    protected void loadContentViews() {
        getSupportActionBar().setTitle(R.string.sync_recovery_title);
        findViewById(R.id.recovery_make).setOnClickListener(view -> VaultManager.getInstance().createRecoveryCode(this::onRecoveryCode));
        findViewById(R.id.join_token_make).setOnClickListener(view -> VaultManager.getInstance().requestJoinToken(this::onJoinToken));
    }

    /** A code is URL-safe base64; the flow's errors are readable text, which has spaces. */
    void onRecoveryCode(String result) {
        if (result.isEmpty() || result.contains(" ")) {
            showErrorSnackbar(findViewById(R.id.sync_recovery_root), getString(R.string.recovery_make_failed, result), 3000);
            return;
        }
        VaultManager.getInstance().markModified();
        ((TextView) findViewById(R.id.recovery_code_text)).setText(result);
        ImageView image = (ImageView) findViewById(R.id.recovery_code_image);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(result, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            image.setVisibility(View.GONE);
        }
    }

    /** "1" (server) and "2" (network) are the flow's failures; anything else is the token. */
    void onJoinToken(String result) {
        if (result.equals("1") || result.equals("2")) {
            showErrorSnackbar(findViewById(R.id.sync_recovery_root), getString(R.string.join_token_failed), 3000);
            return;
        }
        ((TextView) findViewById(R.id.join_token_text)).setText(result);
    }
}
