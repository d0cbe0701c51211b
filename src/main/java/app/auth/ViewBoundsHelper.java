/*
 * Maps a descendant view's bounds into an ancestor's coordinate space. It accounts for each view's
 * position, each intermediate parent's scroll offset and each view's own transform matrix. One
 * Matrix and one RectF per thread are reused so that repeated calls do not allocate. As a scene
 * listener, it passes the changed scene to updateScrollArrows with no arrows.
 */
package app.auth;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public final class ViewBoundsHelper implements SceneView.OnSceneChangedListener {
    private static final ThreadLocal<RectF> rectCache = new ThreadLocal<>();
    private static final ThreadLocal<Matrix> matrixCache = new ThreadLocal<>();

    @Override
    public final void onSceneChanged(SceneView sceneView) {
        AlertController.updateScrollArrows(sceneView, null, null);
    }

    /**
     * The rect starts as the view's own size at the origin and is mapped through the accumulated
     * matrix. Each edge is then rounded to the nearest integer by adding 0.5 and truncating.
     * Example: a left edge of 10.6 becomes 11.
     */
    public static void getDescendantRect(ViewGroup viewGroup, View view, Rect rect) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // The cached matrix still holds the previous call's transform, so it must be reset
            // before any new offsets are added.
            matrix.reset();
        }
        offsetDescendantMatrix(viewGroup, view, matrix);
        RectF rectF = rectCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectCache.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    /**
     * Recurses up to the child of the ancestor first, so that the transforms compose from the
     * outermost view inward. At each step it removes the parent's scroll offset and then applies
     * the view's left and top and any non-identity matrix. The climb stops when the parent is the
     * ancestor or is not a View.
     */
    private static void offsetDescendantMatrix(ViewParent viewParent, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if ((parent instanceof View) && parent != viewParent) {
            View parentView = (View) parent;
            offsetDescendantMatrix(viewParent, parentView, matrix);
            matrix.preTranslate((float) (-parentView.getScrollX()), (float) (-parentView.getScrollY()));
        }
        matrix.preTranslate((float) view.getLeft(), (float) view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }
}
