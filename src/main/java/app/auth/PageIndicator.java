/*
 * Tracks a ViewPager's selected page and draws a row of equal cells, one circle per page;
 * setViewPager registers this view as the pager's listener, onPageSelected stores the new page and
 * redraws, and measure and draw both read the page count from the pager's adapter.
 */
package app.auth;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One circle a page of a ViewPager, the current page's circle filled with the fill color and the
 * others outlined.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFF808080);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xFF808080);
        // The stroke is 2dp wide, for example 4 px at density 2.
        strokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from a previous pager first, so that pager's page changes no longer move the
        // highlight.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Starts from the pager's current item, so the right circle is filled before any selection
        // event arrives.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        // Both paints take the color, so outlined and filled circles always match.
        strokePaint.setColor(color);
        invalidate();
    }


    public int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each cell is 16dp square; with density 2 and 3 pages the wanted size is 96 by 32 px, and
        // with no pages one cell's width is still asked for.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * Math.max(getPageCount(), 1), widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = (float) getWidth() / count;
        // The radius is a quarter of the smaller of cell width and height: a 96 by 32 view with 3
        // pages gives step 32, radius 8 and centers at x 16, 48 and 80.
        float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
