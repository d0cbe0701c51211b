package app.auth;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a password adapter's items in a row, each spaced by the decorations. With a count set
 * (setMarginAndCount) the items share the row's width equally.
 */
public class PasswordRecyclerView extends LinearLayout {
    private final List<SpacingItemDecoration> decorations = new ArrayList<>();
    private boolean hasFixedSize;
    private int count;
    private int margin;

    public PasswordRecyclerView(Context context) {
        this(context, null);
    }

    public PasswordRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItemDecoration(SpacingItemDecoration decoration) {
        decorations.add(decoration);
    }

    /** A fixed-size list keeps its size when its items change, so no layout pass is asked for. */
    public void setHasFixedSize(boolean hasFixedSize) {
        this.hasFixedSize = hasFixedSize;
    }

    public void setMarginAndCount(int count, int margin) {
        this.count = count;
        this.margin = margin;
        setWeightSum(count);
    }

    public void setAdapter(PasswordAdapter adapter) {
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            PasswordItemViewHolder holder = adapter.createViewHolder(this);
            adapter.bindViewHolder(holder, i);
            View item = holder.itemView;
            LayoutParams params = new LayoutParams(count > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, count > 0 ? 1 : 0);
            item.setLayoutParams(params);
            for (SpacingItemDecoration decoration : decorations) {
                decoration.decorate(item, i);
            }
            if (count > 0 && i > 0) {
                params.leftMargin = margin;
            }
            addViewInLayout(item, i, item.getLayoutParams());
        }
        if (!hasFixedSize) {
            requestLayout();
        }
        invalidate();
    }
}
