/*
 * A background thread named CameraHandlerThread that starts itself on construction and holds the
 * preview presenter for camera tasks.
 */
package app.auth;

import android.os.HandlerThread;

public final class CameraHandlerThread extends HandlerThread {
    CameraPreviewPresenter preview;

    public CameraHandlerThread(CameraPreviewPresenter preview) {
        super("CameraHandlerThread");
        this.preview = preview;
        start();
    }
}
