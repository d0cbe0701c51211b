package app.auth;

import android.hardware.Camera;

/**
 * Opens a camera by id (-1 for the default one); null when it cannot be opened.
 */
public final class CameraProvider {
    private CameraProvider() {
    }

    public static Camera open(int cameraId) {
        try {
            return cameraId >= 0 ? Camera.open(cameraId) : Camera.open();
        } catch (RuntimeException e) {
            ErrorLogger.logError(e);
            return null;
        }
    }
}
