/*
 * After ScrollView's own handling, each scroll change reports this view to the one listener set,
 * if any; setting a new listener replaces the old one, and null turns reporting off.
 */
package app.auth;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scroll container of a dialog's content that tells its listener when it scrolls.
 */
public class SceneView extends ScrollView {
    private OnSceneChangedListener listener;

    public SceneView(Context context) {
        super(context);
    }

    public void setOnSceneChangedListener(OnSceneChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onSceneChanged(this);
        }
    }

    public interface OnSceneChangedListener {
        void onSceneChanged(SceneView sceneView);
    }
}
