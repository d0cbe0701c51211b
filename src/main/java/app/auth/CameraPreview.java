/*
 * Ties an opened camera's preview to this view's surface. setCamera stores the camera and a
 * one-shot frame callback and starts the preview, surface creation starts it again, and surface
 * destruction stops it. Each startPreview re-arms the one-shot callback, so the callback gets one
 * frame per start. Camera errors are logged, not thrown.
 */
package app.auth;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Shows the camera's preview and hands each requested frame to the preview callback.
 */
public final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private CameraWrapper camera;
    private Camera.PreviewCallback callback;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** A null camera detaches the preview from the camera. */
    public void setCamera(CameraWrapper camera, Camera.PreviewCallback callback) {
        this.camera = camera;
        this.callback = callback;
        if (camera != null) {
            startPreview();
        }
    }

    /**
     * The display is set before starting. If the surface does not exist yet at setCamera time,
     * surfaceCreated repeats these steps.
     */
    public void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.camera.setPreviewDisplay(getHolder());
            camera.camera.setOneShotPreviewCallback(callback);
            camera.camera.startPreview();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    public void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            // The callback is cleared before stopping, so no frame is delivered after stop.
            camera.camera.setOneShotPreviewCallback(null);
            camera.camera.stopPreview();
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }
}
