/*
 * setViewPager rebuilds the tab row from the pager's adapter. It also registers a page listener
 * that feeds TabStrip the current position and scroll offset. TabStrip keeps those two values and
 * redraws the bar from them. Text size and distribution are read only when tabs are built, so set
 * them before setViewPager; the click listener is read at each click.
 */
package app.auth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs for a ViewPager, one TextView per page in tabContainer, with a bar under the
 * selected tab. A click on a tab goes to the tab click listener, or selects the page when there is
 * none.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    final TabStrip tabContainer;
    private ViewPager viewPager;
    private LicenseMainActivity.ItemSelectListener tabClickListener;
    private int tabTextSize;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // The default text size is 14 sp, converted to pixels for this display.
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        tabContainer = new TabStrip(context);
        // Fill-viewport lets the strip span the full width when the tabs are narrower than the
        // view, so evenly distributed tabs can stretch.
        addView(tabContainer, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Sets the tab text size in pixels.
     */
    public void setTabTextSize(int size) {
        // Only tabs built by a later setViewPager use the new size.
        tabTextSize = size;
    }

    /**
     * Sets the colours of the selection bar, one a position, repeated when there are fewer.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The array is kept as given, and a colour is picked by position modulo its length; e.g.
        // with two colours, tab 2 gets the first one.
        tabContainer.indicatorColors = colors;
        tabContainer.invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        // Read by setViewPager only.
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabClickListener(LicenseMainActivity.ItemSelectListener listener) {
        tabClickListener = listener;
    }

    /**
     * Builds one tab a page from the pager's adapter and follows the pager's page changes.
     */
    public void setViewPager(ViewPager pager) {
        // Old tabs are removed first, so a null pager leaves an empty strip.
        tabContainer.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // offset goes from 0 to 1 as the next page slides in, and the bar follows it.
                tabContainer.onPageMoved(position, offset);
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the bar to the new page and marks only that tab selected.
                tabContainer.onPageMoved(position, 0f);
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    tabContainer.getChildAt(i).setSelected(i == position);
                }
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            // Gives each tab 12 dp of padding on every side.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            tab.setSelected(i == pager.getCurrentItem());
            // Copied to a final so each click listener keeps its own index.
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When a listener is set it takes the click instead, and the pager is not
                    // changed here.
                    if (tabClickListener != null) {
                        tabClickListener.onItemSelected(position);
                    } else {
                        viewPager.setCurrentItem(position);
                    }
                }
            });
            // Even distribution gives every tab width 0 and weight 1, so the tabs share the row
            // equally; otherwise each tab wraps its text.
            LinearLayout.LayoutParams params = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tabContainer.addView(tab, params);
        }
        // Puts the bar under the current page before any page event arrives.
        tabContainer.onPageMoved(pager.getCurrentItem(), 0f);
    }

    /**
     * The row of tabs; draws the selection bar under the selected tab, moving with the pager.
     */
    static final class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int barHeight;
        int[] indicatorColors = {0xFF33B5E5};
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns it back on so the bar is drawn.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            // The bar is 3 dp tall.
            barHeight = (int) (3 * getResources().getDisplayMetrics().density);
        }

        void onPageMoved(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // There is nothing to draw before tabs exist or when position is past the last tab.
            if (getChildCount() == 0 || position >= getChildCount()) {
                return;
            }
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            // Between pages, both edges of the bar move toward the next tab. E.g. if tab 0 spans
            // 0–100 px and tab 1 spans 100–250 px, then at offset 0.4 the bar runs from 40 to 160
            // px.
            if (offset > 0f && position < getChildCount() - 1) {
                View next = getChildAt(position + 1);
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[position % indicatorColors.length]);
            // Drawn along the bottom edge of the strip.
            canvas.drawRect(left, getHeight() - barHeight, right, getHeight(), paint);
        }
    }
}
