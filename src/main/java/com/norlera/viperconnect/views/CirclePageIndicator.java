/*
 * Draws one dot per page of the attached ViewPager and fills the dot of the current page, sizing
 * itself from the page count and dot radius. setViewPager makes this view the pager's page change
 * listener, so the pager's scroll, state and selection callbacks update mCurrentPage, mPageOffset,
 * mSnapPage and mScrollState and request a redraw. Each callback is then passed on to the listener
 * given through setOnPageChangeListener. onMeasure and onDraw lay the dots out along the long axis
 * picked by the orientation. setViewPager has to come before setCurrentItem, which works through
 * the pager.
 */
package com.norlera.viperconnect.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norlera.viperconnect.R;

/**
 * Row (or column) of page dots under a ViewPager: one outlined dot per page and a filled dot on
 * the current page. Colours, radius, stroke, centring, snapping and orientation come from
 * R.styleable.CirclePageIndicator, with the default_circle_indicator_* resources as defaults.
 * With snap off the filled dot follows the finger while the pager scrolls.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    /** Same value as LinearLayout.HORIZONTAL, which android:orientation uses. */
    private static final int HORIZONTAL = 0;

    /**
     * Inside of every dot; onDraw skips it when its colour is fully transparent.
     */
    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outline of every dot, drawn only when its stroke width is above 0.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot marking the current page, drawn after all other dots so it covers them.
     */
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels; it also sets the spacing, since dot centres are 3 × radius apart.
     */
    private float mRadius;
    private int mOrientation;
    private boolean mCentered;
    private boolean mSnap;

    private ViewPager mViewPager;
    /**
     * Gets every pager callback after this view has handled it, because setViewPager installs this
     * view as the pager's listener.
     */
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    /**
     * Page the filled dot shows when snap is on; only onPageSelected and the setters move it,
     * never onPageScrolled.
     */
    private int mSnapPage;
    /**
     * Fraction (0 to 1) of the way from mCurrentPage to the next page, taken from onPageScrolled.
     */
    private float mPageOffset;
    /**
     * Last state from onPageScrollStateChanged, read by onPageSelected.
     */
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.circlePageIndicatorStyle);
        // In the layout editor the styled attributes are not read, so the paints keep their
        // defaults and the radius stays 0.
        if (isInEditMode()) {
            return;
        }

        final Resources res = getResources();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator,
                R.attr.circlePageIndicatorStyle, 0);

        mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered,
                res.getBoolean(R.bool.default_circle_indicator_centered));
        mOrientation = a.getInt(R.styleable.CirclePageIndicator_android_orientation,
                res.getInteger(R.integer.default_circle_indicator_orientation));
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor,
                res.getColor(R.color.default_circle_indicator_page_color)));
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor,
                res.getColor(R.color.default_circle_indicator_stroke_color)));
        mPaintStroke.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth,
                res.getDimension(R.dimen.default_circle_indicator_stroke_width)));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor,
                res.getColor(R.color.default_circle_indicator_fill_color)));
        mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                res.getDimension(R.dimen.default_circle_indicator_radius));
        mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap,
                res.getBoolean(R.bool.default_circle_indicator_snap));

        Drawable background = a.getDrawable(R.styleable.CirclePageIndicator_android_background);
        if (background != null) {
            setBackgroundDrawable(background);
        }
        a.recycle();
    }

    /** Page whose dot is filled: the selected page, or while scrolling the page left of the finger. */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    private int getPageCount() {
        // No pager or no adapter counts as zero pages, and onDraw then draws nothing.
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // A current page past the last one, e.g. after the adapter shrank, is moved to the last
        // page; setCurrentItem invalidates, so the dots are drawn on the next pass.
        if (mCurrentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        // The long axis runs along the dots and the short one across them; only the padding before
        // the short axis is needed, since the dots sit one radius past it.
        if (mOrientation == HORIZONTAL) {
            longSize = getWidth();
            longPaddingBefore = getPaddingLeft();
            longPaddingAfter = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            longPaddingBefore = getPaddingTop();
            longPaddingAfter = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // Dots are one diameter wide with one radius of space between them.
        final float step = mRadius * 3;
        final float shortOffset = shortPaddingBefore + mRadius;
        float longOffset = longPaddingBefore + mRadius;
        if (mCentered) {
            // Shifts the first dot so the count × step span is centred between the paddings.
            // Example: width 300, no padding, radius 4, five pages: step 12, longOffset = 4 + 150
            // − 30 = 124, giving dots at 124, 136 … 172.
            longOffset += ((longSize - longPaddingBefore - longPaddingAfter) / 2.0f) - ((count * step) / 2.0f);
        }

        // The outline is drawn centred on the radius, so the page fill stays inside it.
        float pageFillRadius = mRadius;
        if (mPaintStroke.getStrokeWidth() > 0) {
            // Example: radius 4 and stroke 2 give a fill radius of 3, ending where the outline's
            // inner edge starts.
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        for (int i = 0; i < count; i++) {
            float longPosition = longOffset + (i * step);
            float x = mOrientation == HORIZONTAL ? longPosition : shortOffset;
            float y = mOrientation == HORIZONTAL ? shortOffset : longPosition;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(x, y, pageFillRadius, mPaintPageFill);
            }
            // The radii differ only when the stroke width is positive, so a zero-width stroke
            // draws no outline.
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(x, y, mRadius, mPaintStroke);
            }
        }

        // With snap on, the filled dot moves only when a page is selected; without it the scroll
        // fraction is added. Example: page 2, offset 0.5, step 12 puts it 30 past longOffset,
        // halfway between dots 2 and 3.
        float currentPosition = (mSnap ? mSnapPage : mCurrentPage) * step;
        if (!mSnap) {
            currentPosition += mPageOffset * step;
        }
        float x = mOrientation == HORIZONTAL ? longOffset + currentPosition : shortOffset;
        float y = mOrientation == HORIZONTAL ? shortOffset : longOffset + currentPosition;
        canvas.drawCircle(x, y, mRadius, mPaintFill);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing, so its page is not read again.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager stops calling this view before the new one is hooked up.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        mSnapPage = mCurrentPage;
        // Relayout as well as redraw, because the measured length depends on the new pager's page
        // count.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // setViewPager must run first, since setCurrentItem goes through mViewPager.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager from setViewPager. Both page fields are set so the filled dot jumps even
        // when snap is on.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mSnapPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, which changes the measured length as well as the
        // drawing.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Kept so onPageSelected can tell whether a drag is still running.
        mScrollState = state;
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left of the visible area and positionOffset how far the next
        // page has come in; with snap off these move the filled dot.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While a drag is running onPageScrolled keeps the dot under the finger; otherwise jump.
        if (mSnap || mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mSnapPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mOrientation == HORIZONTAL) {
            setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureShort(widthMeasureSpec), measureLong(heightMeasureSpec));
        }
    }

    /** Size along the row of dots: all dots, the gaps between them and the padding. */
    private int measureLong(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // An exact size, or no pager to count pages from, means the offered size is used as is.
        if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
            return specSize;
        }
        final int count = getPageCount();
        int padding = mOrientation == HORIZONTAL ? getPaddingLeft() + getPaddingRight()
                : getPaddingTop() + getPaddingBottom();
        // Dots plus one radius per gap plus padding; the + 1 keeps the int cast from ending below
        // the real size. Example: five pages, radius 4, no padding: 40 + 16 + 1 = 57.
        int result = (int) (padding + (count * 2 * mRadius) + ((count - 1) * mRadius) + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            // Under AT_MOST the wanted size is capped at the offered one; under UNSPECIFIED it is
            // used unchanged.
            result = Math.min(result, specSize);
        }
        return result;
    }

    /** Size across the row: one dot and the padding. */
    private int measureShort(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        int padding = mOrientation == HORIZONTAL ? getPaddingTop() + getPaddingBottom()
                : getPaddingLeft() + getPaddingRight();
        // Example: radius 4 with padding 2 + 2 gives 8 + 4 + 1 = 13.
        int result = (int) (2 * mRadius + padding + 1);
        if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }
}
