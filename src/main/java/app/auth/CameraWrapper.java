package app.auth;

import android.hardware.Camera;

/**
 * An opened camera with the id it was opened under.
 */
public final class CameraWrapper {
    final Camera camera;
    final int cameraId;

    public CameraWrapper(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }
}
