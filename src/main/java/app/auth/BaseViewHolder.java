package app.auth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one item view of a list. Clicks and long clicks on the item reach onItemClick and
 * onItemLongClick once a delegate handles them.
 */
abstract class BaseViewHolder {
    /** What a click or long click on an item does. */
    interface Delegate {
        void handleClick(View view);

        void handleLongClick(View view);
    }

    final Context context;
    final ViewGroup parent;
    final View itemView;
    Delegate delegate;

    BaseViewHolder(Context context, ViewGroup parent, View itemView) {
        this.context = context;
        this.parent = parent;
        this.itemView = itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (delegate != null) {
                    onItemClick(view);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (delegate != null) {
                    onItemLongClick(view);
                }
                return delegate != null;
            }
        });
    }

    public abstract void onItemClick(View view);

    public abstract void onItemLongClick(View view);
}
