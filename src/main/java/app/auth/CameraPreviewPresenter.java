package app.auth;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A view that shows a camera preview: it keeps the camera thread, the preview and the opened
 * camera, and sets the preview up once the camera is open (null when opening failed).
 */
public abstract class CameraPreviewPresenter extends FrameLayout {
    CameraHandlerThread cameraThread;
    CameraPreview previewController;
    CameraWrapper cameraHolder;

    public CameraPreviewPresenter(Context context) {
        super(context);
    }

    public abstract void setupCameraPreview(CameraWrapper camera);
}
