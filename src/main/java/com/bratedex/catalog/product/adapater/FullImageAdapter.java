/*
 * Supplies a ViewPager with one zoomable image page per URL in the list. instantiateItem inflates
 * a page, loads its image when the URL passes validateString and adds the page to the container.
 * It returns the page view itself as the page key, so isViewFromObject can match by identity and
 * destroyItem can remove that same view.
 */
package com.bratedex.catalog.product.adapater;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.Utils;
import com.bratedex.custom.TouchImageView;

import java.util.ArrayList;

public class FullImageAdapter extends PagerAdapter {

    protected ArrayList<String> mListImage;
    protected boolean isProductDetail = true;

    public FullImageAdapter(ArrayList<String> listImage) {
        mListImage = listImage;
    }

    @Override
    public int getCount() {
        return mListImage.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(Manager.getInstance().getCurrentActivity());
        // Inflated without a parent; the page is attached to the container explicitly just before
        // returning.
        View pageView = inflater.inflate(R.layout.adapter_full_image, null, false);

        TouchImageView imgProduct = (TouchImageView) pageView.findViewById(R.id.img_product);
        // FIT_CENTER shows the whole image scaled to fit inside the view.
        imgProduct.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String imageUrl = mListImage.get(position);
        // An empty or invalid URL leaves the page blank instead of starting a load.
        if (Utils.validateString(imageUrl)) {
            ImageLoader imgLoader = new ImageLoader();
            imgLoader.drawProductImage(imgProduct, imageUrl);
        }
        container.addView(pageView);
        return pageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key from instantiateItem is the page view, so the identity comparison pairs each
        // page with its own view.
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
