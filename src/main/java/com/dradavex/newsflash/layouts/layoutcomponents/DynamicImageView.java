/*
 * Sizes itself to its drawable's intrinsic aspect ratio at the offered width, then shrinks width
 * and height by 5 percent per step until the height is at most 95 percent of the display height.
 * It sets the measured size directly and skips ImageView's own measuring, which runs only when
 * there is no drawable.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradavex.newsflash.NewsFlash;

/**
 * ImageView that sizes itself to the aspect ratio of its drawable, scaled down to fit the display height.
 *
 */

public class DynamicImageView extends ImageView{
    public DynamicImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if(drawable!=null){
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) Math.ceil((float) width *
                    (float) drawable.getIntrinsicHeight() /
                    (float) drawable.getIntrinsicWidth());
            final Activity activity = NewsFlash.getActivity();
            int displayHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            // Example: width 1000 with a 400x600 drawable gives height 1500. On a 1200px display
            // the limit is 1140, and the truncating steps go 1500, 1425, 1353, 1285, 1220, 1159,
            // 1101.
            while(height> displayHeight*0.95) {
                height *= 0.95;
                width *= 0.95;
            }
            setMeasuredDimension(width, height);
        }
        else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
