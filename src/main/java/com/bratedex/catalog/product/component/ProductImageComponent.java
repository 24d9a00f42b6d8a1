/*
 * Builds the product image carousel: a ViewPager over the image list, sized from the screen width,
 * with arrow buttons that step one page and a circle indicator. isProductDetail picks the layout:
 * a square page area inset by arrow-width padding on both sides, or a shorter full-width strip.
 * The flag is read only inside createView, so setProductDetail has to be called before it. On each
 * page selection the arrow visibility is updated, unless a single image turned isShowArrow off.
 */
package com.bratedex.catalog.product.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.catalog.product.adapater.ProductImageAdapter;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ProductImageComponent extends BaseComponent {

    protected ArrayList<String> mListImages;
    protected ViewPager mViewPager;
    protected boolean isShowArrow = true;
    protected boolean isProductDetail = true;

    public ProductImageComponent(ArrayList<String> listImages) {
        mListImages = listImages;
    }

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext)
                .inflate(R.layout.component_product_image, null,false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.vpg_images);

        // size image
        int spaceNav = Utils.dpToPx(26); // dp arrow
        // The cast requires the pager's parent in the layout to be a RelativeLayout; both the
        // width and height are then set explicitly in pixels.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mViewPager.getLayoutParams();
        int screenWidth = Utils.getScreenWidth();
        // Detail mode leaves room for an arrow on each side: on a 1080 px screen with spaceNav at
        // 78 px, the height is 1080 - 156 = 924; otherwise it is 60% of the width, 648.
        if (isProductDetail)
            param.height = screenWidth - spaceNav * 2; // default
        else
            param.height = (int) (screenWidth * 0.6);

        param.width = screenWidth;
        mViewPager.setLayoutParams(param);

        // The side padding matches the height reduction, so in detail mode each page's visible
        // area is square, screenWidth - 2 * spaceNav on each side.
        if (isProductDetail)
            mViewPager.setPadding(spaceNav,0,spaceNav,0);

        ProductImageAdapter adapter = new ProductImageAdapter( mListImages);
        // The adapter receives the same mode flag that drove the pager sizing above.
        adapter.setProductDetail(isProductDetail);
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

        // The pager starts on page 0, so the left arrow begins hidden until onPageSelected reports
        // a later page.
        imgArrowLeft.setVisibility(View.GONE);

        // Fixed at creation: with 5 images lastIndex is 4, and selecting page 4 hides the right
        // arrow.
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

    /**
     * Read only by createView; calling this after the view is built does not resize or re-pad an
     * existing pager.
     */
    public void setProductDetail(boolean productDetail) {
        isProductDetail = productDetail;
    }
}
