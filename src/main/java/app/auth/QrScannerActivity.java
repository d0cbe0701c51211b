/*
 * Full-screen camera activity that looks only for QR codes and returns the first one read to its
 * caller. onCreate builds the scanner view, and onResume registers for results and posts a
 * camera-open task to the view's handler thread. onPause stops the preview, releases the camera
 * and quits that thread. onScanResult puts the decoded text in the result Intent's data Uri and
 * finishes with RESULT_OK.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;

import java.util.List;
import java.util.Vector;

public class QrScannerActivity extends Activity implements ScannerView.ResultHandler {
    private ScannerView scannerView;
    private VoucherPresenter voucherPresenter = new VoucherPresenter(this);

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        scannerView = new ScannerView(this);    // Programmatically initialize the scanner view
        List<BarcodeFormat> formats = new Vector<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        scannerView.setFormats(formats);
        setContentView(scannerView);                // Set the scanner view as the content view
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        // Open the first back-facing camera, or the last camera found if there is none.
        CameraPreviewPresenter scannerView = this.scannerView;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // With zero cameras the loop never runs and -1 is handed to the open task.
        int camId = -1;

        for (int i = 0; i < cameraCount; ++i) {
            camId = i;
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        // The thread is created lazily and reused until onPause quits and clears it, so each
        // resume after a pause gets a fresh one.
        if (scannerView.cameraThread == null) {
            scannerView.cameraThread = new CameraHandlerThread(scannerView);
        }
        CameraHandlerThread cameraThread = scannerView.cameraThread;
        // Opening the camera is posted to the camera thread's looper, so it runs there rather than
        // on the main thread.
        new Handler(cameraThread.getLooper()).post(new CameraOpenTask(cameraThread, camId));
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stop camera on pause
        CameraPreviewPresenter scannerView = this.scannerView;
        CameraPreview cameraPreview = scannerView.previewController;
        // A null holder means no camera is open, so the teardown is skipped; the preview is
        // stopped and detached before the camera is released.
        if (scannerView.cameraHolder != null) {
            cameraPreview.stopPreview();
            cameraPreview.setCamera(null, null);
            scannerView.cameraHolder.camera.release();
            scannerView.cameraHolder = null;
        }
        if (scannerView.cameraThread != null) {
            scannerView.cameraThread.quit();
            scannerView.cameraThread = null;
        }
    }

    @Override
    public final void onScanResult(PasswordStrengthChecker result) {
        Intent voucherIntent = new Intent();
        // RecoveryCodeActivity reads this back with data.getData().toString() under request code
        // 2.
        voucherIntent.setData(Uri.parse(result.text));
        setResult(Activity.RESULT_OK, voucherIntent);
        finish();
    }

}
