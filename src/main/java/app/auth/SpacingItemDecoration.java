package app.auth;

import android.view.View;
import android.view.ViewGroup;

/**
 * Spaces the items of a password list: space between neighbours, density above and below each.
 */
final class SpacingItemDecoration {
    private final int space;
    private final int density;

    SpacingItemDecoration(int space, int density) {
        this.space = space;
        this.density = density;
    }

    /** Sets the margins of the item at position; the first item has no space before it. */
    final void decorate(View item, int position) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) item.getLayoutParams();
        params.setMargins(position == 0 ? 0 : space, density, 0, density);
        item.setLayoutParams(params);
    }
}
