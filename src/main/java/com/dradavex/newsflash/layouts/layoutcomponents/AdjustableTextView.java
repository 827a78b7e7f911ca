/*
 * Shrinks the displayed text until it fits inside the view's area minus compound padding, choosing
 * the largest whole pixel size between a minimum and a stored maximum. Size changes, text changes
 * and changes to the line limit, the minimum or the maximum all lead to adjustTextSize. That
 * method sets the available rectangle and the width limit, which the SizeTester reads while
 * binarySearch probes sizes. The tester measures with its own TextPaint copy, so only the final
 * result reaches the view, through the superclass setTextSize. The setTextSize overrides store a
 * maximum instead of applying it, and the line-limit overrides keep their own count in mMaxLines.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.TextView;

import com.dradavex.newsflash.NewsFlash;

/**
 * AdjustableTextView scales its text size to the available space of the control automatically on resize or on text change.
 * <p/>
 */
public class AdjustableTextView extends AppCompatTextView {

    private static final int NO_LINE_LIMIT = -1;
    /**
     * Returns -1 when the text at the suggested size fits availableSpace and 1 when it does not,
     * never 0. It writes the trial size into mPaint and the measured bounds into mTextRect, both
     * of which are fields shared with the rest of the class.
     */
    private final SizeTester mSizeTester = new SizeTester() {
        @Override
        public int onTestSize(final int suggestedSize, final RectF availableSpace) {
            mPaint.setTextSize(suggestedSize);
            final String text = getText().toString();
            // getMaxLines is this class's override, so it reads mMaxLines, not the word-count cap
            // that adjustTextSize passes to the superclass.
            final boolean singleline = getMaxLines() == 1;
            if (singleline) {
                NewsFlash.log(1, "AdjuText", "" + singleline);
                mTextRect.bottom = mPaint.getFontSpacing();
                mTextRect.right = mPaint.measureText(text);
            } else {
                // Wraps at mWidthLimit with the spacing values given to setLineSpacing, so the
                // measured height follows the spacing the view draws with.
                final StaticLayout layout = new StaticLayout(text, mPaint, mWidthLimit, Layout.Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
                // Too many lines
                if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) return 1;
                mTextRect.bottom = layout.getHeight();
                // The bounding width is the widest wrapped line, truncated to whole pixels.
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    if (maxWidth < layout.getLineWidth(i)) maxWidth = (int) layout.getLineWidth(i);
                }
                mTextRect.right = maxWidth;
            }

            // availableSpace keeps its left and top at 0, so the text bounds are moved to the
            // origin before the containment test.
            mTextRect.offsetTo(0, 0);
            // Width is checked only for a single line; multi-line text passes whenever it is
            // shorter than the space. For example, 320x90 text in a 300x100 space counts as
            // fitting in multi-line mode.
            if (availableSpace.contains(mTextRect) || (!singleline && availableSpace.height() > mTextRect.height())) {
                // fits
                return -1;

            }
            // too big
            return 1;
        }
    };
    /**
     * Only right and bottom are ever set, from the measured size minus compound padding.
     */
    private RectF mAvailableSpaceRect;
    private TextPaint mPaint;
    /**
     * Upper bound of the search in pixels; it starts as the text size at construction and is
     * replaced by either setTextSize.
     */
    private float mMaxTextSize;
    private int mMaxLines;
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;
    /**
     * Lower bound of the search and the result when no size fits; it is cast to int before
     * searching, so any fraction is dropped.
     */
    private float mMinTextSize = 20.0f;
    /**
     * Set last in initialize. Overridden methods can run from the superclass constructor before
     * this class's fields are set up, and adjustTextSize returns early until this is true.
     */
    private boolean mInitiallized;
    private RectF mTextRect = new RectF();
    /**
     * Sizes keyed by text length, read and written only by efficientTextSizeSearch; cleared
     * whenever the view size, the maximum or the cache setting changes.
     */
    private SparseIntArray mTextCachedSizes;
    private boolean mEnableSizeCache = true;
    private int mWidthLimit;

    public AdjustableTextView(final Context context) {
        super(context);
        initialize();
    }

    public AdjustableTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdjustableTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void adjustTextSize(final String text) {
        if (!mInitiallized) {
            return;
        }
        final int startHeight = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        mWidthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        mAvailableSpaceRect.right = mWidthLimit;
        mAvailableSpaceRect.bottom = startHeight;
        // Caps the superclass line limit at the number of space-separated words. For example,
        // "Breaking news today" with mMaxLines 5 gives 3; empty text splits into one element and
        // gives 1.
        super.setMaxLines(mMaxLines == NO_LINE_LIMIT ? text.split(" ").length : Math.min(text.split(" ").length, mMaxLines));

        // Applies the result in pixels through the superclass, bypassing this class's overrides,
        // which would store it as the maximum instead.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, binarySearch((int) mMinTextSize, (int) mMaxTextSize, mSizeTester, mAvailableSpaceRect));
    }

    /**
     * Finds the largest size in [start, end - 1] that the tester reports as fitting, returning
     * start if none does or if start >= end. Example with start 20 and end 60: 39 fits, so lo
     * becomes 40; 49 is too big, so hi becomes 48; this repeats until lo passes hi, and lastBest
     * is the answer.
     */
    private static int binarySearch(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid = 0;
        while (lo <= hi) {
            // The unsigned shift halves the sum without going negative if the addition overflows
            // int.
            mid = (lo + hi) >>> 1;
            final int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = mid;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
            } else {
                // A 0 result ends the search at once; the tester in this class never returns 0.
                return mid;
            }
        }
        return lastBest;

    }

    /**
     * Reuses an earlier result for any text of the same length and skips the search; with caching
     * off it searches every time.
     */
    private int efficientTextSizeSearch(final int start, final int end, final SizeTester sizeTester, final RectF availableSpace) {
        if (!mEnableSizeCache) return binarySearch(start, end, sizeTester, availableSpace);
        final String text = getText().toString();
        final int key = text == null ? 0 : text.length();
        int size = mTextCachedSizes.get(key);
        // SparseIntArray returns 0 for a missing key, so a stored 0 is never treated as a hit.
        if (size != 0) return size;
        size = binarySearch(start, end, sizeTester, availableSpace);
        mTextCachedSizes.put(key, size);
        return size;
    }

    /**
     * Set up the paint, the max text size and the size cache
     */
    private void initialize() {
        // Copies the view's paint, so trial sizes set by the tester do not change the paint used
        // for drawing.
        mPaint = new TextPaint(getPaint());
        mMaxTextSize = getTextSize();
        mAvailableSpaceRect = new RectF();
        mTextCachedSizes = new SparseIntArray();
        // mMaxLines has no field initializer, so a limit stored by setLines or setMaxLines during
        // the superclass constructor survives; only an untouched 0 becomes NO_LINE_LIMIT.
        if (mMaxLines == 0) mMaxLines = NO_LINE_LIMIT;
        mInitiallized = true;
    }

    /**
     * Set Size Cache Enabled
     *
     * @param enable True = Enable Cache
     */
    public void enableSizeCache(final boolean enable) {
        mEnableSizeCache = enable;
        mTextCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    public int getMaxLines() {
        return mMaxLines;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Cached sizes belong to the old dimensions and are dropped first; readjustment runs only
        // when the width or height actually differs.
        mTextCachedSizes.clear();
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) reAdjust();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        reAdjust();
    }

    public void reAdjust() {
        adjustTextSize(getText().toString());
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // Stored for the tester's StaticLayout; there is no readjust here, so new spacing takes
        // effect at the next trigger.
        super.setLineSpacing(add, mult);
        mSpacingMult = mult;
        mSpacingAdd = add;
    }

    @Override
    public void setLines(final int maxlines) {
        super.setLines(maxlines);
        // Both line setters store the count in mMaxLines, which the tester and adjustTextSize
        // read, and then resize the text.
        mMaxLines = maxlines;
        reAdjust();
    }

    @Override
    public void setMaxLines(final int maxlines) {
        super.setMaxLines(maxlines);
        mMaxLines = maxlines;
        reAdjust();
    }

    public void setMinTextSize(final float minTextSize) {
        mMinTextSize = minTextSize;
        reAdjust();
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        mMaxLines = 1;
        reAdjust();
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            mMaxLines = 1;
        } else {
            mMaxLines = NO_LINE_LIMIT;
        }
        reAdjust();
    }

    @Override
    public void setText(final CharSequence text, final TextView.BufferType type) {
        super.setText(text, type);
        // Adjusts directly with the new text; onTextChanged also calls reAdjust whenever the text
        // changes.
        adjustTextSize(getText().toString());
    }

    /**
     * Set the max text size
     *
     * @param size The max text size
     */
    public void setTextSize(final float size) {
        // The value is taken as pixels with no unit conversion; the cache is cleared because
        // cached sizes were bounded by the old maximum.
        mMaxTextSize = size;
        mTextCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    /**
     * Set the max text size
     *
     * @param unit The text units
     * @param size The max text size
     */
    @Override
    public void setTextSize(final int unit, final float size) {
        final Context c = getContext();
        Resources r;
        if (c == null) r = Resources.getSystem();
        else r = c.getResources();
        // Converts to pixels with the display metrics, for example 18sp at a scaled density of 2.0
        // gives 36px; with no context, the system resources supply the metrics.
        mMaxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        mTextCachedSizes.clear();
        adjustTextSize(getText().toString());
    }

    /**
     * Contract for a fit check: below zero means it fits, above zero means too big, and zero is an
     * exact match that binarySearch accepts at once.
     */
    private interface SizeTester {

        /**
         * @param suggestedSize Size of text to be tested
         * @param availableSpace available space in which text must fit
         * @return an integer < 0 if after applying {@code suggestedSize} to
         * text, it takes less space than {@code availableSpace}; > 0
         * otherwise
         */
        int onTestSize(int suggestedSize, RectF availableSpace);
    }

}
