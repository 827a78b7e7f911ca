/*
 * Measures itself at a 17:9 ratio taken from the offered width, shrinking width and height by 10
 * percent per step until the height is no taller than the display. It then passes those values as
 * exact specs to the RelativeLayout measure. Any exception, for example while reaching the
 * activity, falls back to the normal measure with the original specs.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dradavex.newsflash.NewsFlash;

/**
 * Layout that keeps a 17:9 aspect ratio, scaled down to fit the display height.
 *
 */

public class AspectRatioView17_9 extends RelativeLayout {

    public AspectRatioView17_9(Context context) {
        super(context);
    }

    public AspectRatioView17_9(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AspectRatioView17_9(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try
        {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = (int)Math.ceil(w * 9.0f / 17.0f);
            int displayHeight = NewsFlash.getActivity().getWindowManager().getDefaultDisplay().getHeight();
            // The compound assignment truncates to int at each step. Width 1080 gives h 572; with
            // a 400px display, h goes 572, 514, 462, 415, 373 and w goes 1080, 972, 874, 786, 707.
            while(h> displayHeight) {
                h *= 0.9;
                w *= 0.9;
            }

            super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        catch(Exception exception)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
