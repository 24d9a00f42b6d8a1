/*
 * Supplies a ViewPager with one product image page per URL. Pages are created, keyed by their own
 * view and removed the same way as in the full-image adapter. Each image also listens for a double
 * tap, which opens the full-image screen with the whole list. A page's image is loaded only when
 * its URL passes validateString.
 */
package com.bratedex.catalog.product.adapater;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class ProductImageAdapter extends PagerAdapter {

    protected ArrayList<String> mListImage;
    protected boolean isProductDetail = true;

    public ProductImageAdapter(ArrayList<String> listImage) {
        mListImage = listImage;
    }

    @Override
    public int getCount() {
        return mListImage.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(Manager.getInstance().getCurrentActivity());
        // Inflated without a parent; the page is added to the container explicitly just before
        // returning.
        View pageView = inflater.inflate(R.layout.adapter_product_image, null, false);

        ImageView imgProduct = (ImageView) pageView.findViewById(R.id.img_product);
        imgProduct.setOnTouchListener(new View.OnTouchListener() {
            // Each page gets its own detector, created with the current activity; only a double
            // tap has a handler, and other gestures do nothing.
            private GestureDetector gestureDetector = new GestureDetector(Manager.getInstance().getCurrentActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // Passes the entire list, not just this page's URL.
                    Manager.getInstance().openFullImageFragment(mListImage);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true keeps this view receiving the rest of each touch sequence after
                // the first event, which the detector needs in order to see the second tap.
                return true;
            }
        });
        imgProduct.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String imageUrl = mListImage.get(position);
        // An empty or invalid URL leaves the image blank, but a double tap still opens the
        // full-image screen.
        if (Utils.validateString(imageUrl)) {
            ImageLoader imgLoader = new ImageLoader();
            imgLoader.drawProductImage(imgProduct, imageUrl);
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity against the view returned from instantiateItem pairs each page with its own
        // view.
        return view == (LinearLayout) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View pageView = (View) object;
        container.removeView(pageView);
    }

    public void setProductDetail(boolean productDetail) {
        isProductDetail = productDetail;
    }
}
