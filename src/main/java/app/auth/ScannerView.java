/*
 * Callers set formats and a result handler, then pass a camera to setupCameraPreview, which
 * attaches one reused CameraPreview with this view as its frame callback. Each frame is decoded
 * from its luminance plane. When no code is found, the one-shot callback is re-armed for the next
 * frame. When a code is found, the result is posted to the main looper and scanning stops.
 */
package app.auth;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview that decodes each preview frame with zxing until a barcode of the set formats
 * is found, then hands it to the result handler on the main thread.
 */
public final class ScannerView extends CameraPreviewPresenter implements Camera.PreviewCallback {
    public interface ResultHandler {
        void onScanResult(PasswordStrengthChecker result);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultHandler resultHandler;

    public ScannerView(Context context) {
        super(context);
    }

    /**
     * Limits MultiFormatReader to the given formats through its POSSIBLE_FORMATS hint; the new
     * hints replace any set before.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        reader.setHints(hints);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    @Override
    public void setupCameraPreview(CameraWrapper camera) {
        // A null camera leaves the current holder and preview as they were.
        if (camera == null) {
            return;
        }
        cameraHolder = camera;
        // The preview view is created and added only once; later cameras reuse it.
        if (previewController == null) {
            previewController = new CameraPreview(getContext());
            addView(previewController);
        }
        previewController.setCamera(camera, this);
    }

    /** Frames are NV21; a frame without a code asks for the next one. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        final Result result;
        try {
            // The frame size comes from the camera's current preview size, so data must match it.
            Camera.Size size = camera.getParameters().getPreviewSize();
            // PlanarYUVLuminanceSource reads the first width×height bytes, which in NV21 are the Y
            // plane, over the full frame without mirroring; decodeWithState keeps the hints set by
            // setFormats.
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
        } catch (ReaderException | RuntimeException e) {
            // No code was found or decoding threw, so ask for exactly one more frame, since a
            // one-shot callback does not repeat by itself.
            camera.setOneShotPreviewCallback(this);
            return;
        } finally {
            // Clears the reader's per-frame state after every attempt, hit or miss.
            reader.reset();
        }
        // A hit does not re-arm the callback, so scanning stops after the first result; the
        // handler is called on the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The handler is read when the task runs, so one cleared in between gets nothing.
                if (resultHandler != null) {
                    resultHandler.onScanResult(new PasswordStrengthChecker(result.getText(), result.getRawBytes(),
                            result.getResultPoints(), result.getBarcodeFormat()));
                }
            }
        });
    }
}
