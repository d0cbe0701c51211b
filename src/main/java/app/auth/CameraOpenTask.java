/*
 * Opens the camera with the given id on the thread that runs this task. It then posts to the main
 * looper so that the presenter held by the handler thread receives a CameraWrapper, or null if the
 * open returned null.
 */
package app.auth;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public final class CameraOpenTask implements Runnable {
    final CameraHandlerThread handlerThread;

    final int cameraId;

    public CameraOpenTask(CameraHandlerThread handlerThread, int cameraId) {
        this.handlerThread = handlerThread;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        Camera camera = CameraProvider.open(cameraId);
        CameraOpenTask task = this;
        // The presenter is called on the main thread, not on the thread that performed the open.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                CameraPreviewPresenter presenter = task.handlerThread.preview;
                Camera cam = camera;
                int cameraId = task.cameraId;
                presenter.setupCameraPreview(cam == null ? null : new CameraWrapper(cam, cameraId));
            }
        });
    }
}
