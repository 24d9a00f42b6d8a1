/*
 * Builds a full-screen image pager: a ViewPager fed by an adapter over the list of image strings,
 * left and right arrows that step one page, and a circle indicator bound to the pager. A
 * page-change listener keeps the arrows' visibility in step with the current page, but only while
 * isShowArrow is true. A list of exactly one image hides the arrows and the indicator and turns
 * that flag off. createView must run before any other use, since it assigns rootView and
 * mViewPager.
 */
package com.bratedex.catalog.product.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.catalog.product.adapater.FullImageAdapter;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class FullImageComponent extends BaseComponent {

    protected ArrayList<String> mListImages;
    protected ViewPager mViewPager;
    /**
     * Cleared in createView when there is only one image, which stops the page-change listener
     * from toggling the arrows.
     */
    protected boolean isShowArrow = true;

    public FullImageComponent(ArrayList<String> listImages) {
        mListImages = listImages;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.component_full_image, null,false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.vpg_images);
        FullImageAdapter adapter = new FullImageAdapter( mListImages);
        mViewPager.setAdapter(adapter);

        final ImageView imgArrowLeft = (ImageView) rootView.findViewById(R.id.img_arrow_left);
        imgArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mViewPager.getCurrentItem();
                if (currentItem > 0)
                    mViewPager.setCurrentItem(currentItem - 1);
            }
        });
        final ImageView imgArrowRight = (ImageView) rootView.findViewById(R.id.img_arrow_right);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItem = mViewPager.getCurrentItem();
                if (currentItem < mListImages.size())
                    mViewPager.setCurrentItem(currentItem + 1);
            }
        });

        final CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(mViewPager);

        // With a single image there is nowhere to page, so the arrows and indicator are hidden and
        // stay hidden because isShowArrow is now false.
        if (mListImages != null && mListImages.size() == 1) {
            isShowArrow = false;
            imgArrowLeft.setVisibility(View.GONE);
            imgArrowRight.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // The pager starts on page 0, so the left arrow begins hidden; onPageSelected shows it
        // once the user moves past the first page.
        imgArrowLeft.setVisibility(View.GONE);

        // Captured once here, so the listener compares against the list size at creation time; for
        // example, 4 images give lastIndex 3, which hides the right arrow on the fourth page.
        final int lastIndex = mListImages.size() - 1;
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (isShowArrow) {
                    if (position == 0)
                        imgArrowLeft.setVisibility(View.GONE);
                    else
                        imgArrowLeft.setVisibility(View.VISIBLE);

                    if (position == lastIndex)
                        imgArrowRight.setVisibility(View.GONE);
                    else
                        imgArrowRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return rootView;
    }
}
