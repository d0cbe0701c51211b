/*
 * View holder for password list items that forwards click and long-click events unchanged to the
 * delegate inherited from BaseViewHolder.
 */
package app.auth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

final class PasswordItemViewHolder extends BaseViewHolder {
    PasswordItemViewHolder(final Context context, ViewGroup parent, View itemView) {
        super(context, parent, itemView);
    }

    @Override
    public final void onItemClick(View view) {
        delegate.handleClick(view);
    }

    @Override
    public final void onItemLongClick(View view) {
        delegate.handleLongClick(view);
    }
}
