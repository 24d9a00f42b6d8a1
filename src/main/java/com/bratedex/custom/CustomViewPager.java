/*
 * Sizes a ViewPager to its tallest attached child instead of filling the parent: each child is
 * measured with the parent's specs, and the largest measured height goes back to ViewPager as an
 * exact height.
 */
package com.bratedex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager measure with the original specs before the tallest height
        // is known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxHeight = 0;
        int c = getChildCount();
        int h = 0;

        for(int i = 0; i < c; i++){
            View v = getChildAt(i);
            v.measure(widthMeasureSpec, heightMeasureSpec);
            h = v.getMeasuredHeight();
            if(h > maxHeight){
                maxHeight = v.getMeasuredHeight();
            }
        }
        Log.e("CustomViewPager","maxHeight "+maxHeight);
        // Children measuring 120, 300 and 180 px give an EXACTLY spec of 300 px; with no children
        // the pager gets height 0.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
