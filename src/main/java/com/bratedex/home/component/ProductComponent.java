/*
 * Builds one product card with an image, name, brand, price, optional sale price and a sold-out
 * label, sized from the screen width. Values come from mProduct, read as a typed Product when
 * isRelatedProduct is set and otherwise through string and boolean keys of a generic Entity; the
 * getter methods hide that split. Callers set the product, owner page title and category name
 * before createView. A tap stores the category name in TmpData and opens the product by SKU
 * through Manager.
 */
package com.bratedex.home.component;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;

public class ProductComponent extends BaseComponent {

    protected Entity mProduct;
    protected String mTitleOwnerPage;

    protected boolean isRelatedProduct = false;
    protected String mCateName;

    public ProductComponent() {}

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.component_product,null,false);

        // Width left after subtracting 16+24+24 dp; the image is 40% of it and the card adds 16dp
        // and 8dp around the image. With 3 px per dp on a 1080 px screen: 1080-48-72-72 = 888,
        // image 355 px, card 48+355+24 = 427 px wide.
        int w = (Utils.getScreenWidth() - Utils.dpToPx(16) - Utils.dpToPx(24) - Utils.dpToPx(24));
        int imgSize = (int) (w * 0.4);
        int layoutW = Utils.dpToPx(16) + imgSize + Utils.dpToPx(8);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(layoutW, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);

        // Read once when the view is built and captured by the click listener.
        String product_sku = mProduct.getString("sku");
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TmpData.getInstance().set("item_category", mCateName);
                Manager.getInstance().openProduct(product_sku,mTitleOwnerPage,false);
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imgSize,imgSize);

        ImageView imgProduct = rootView.findViewById(R.id.img_product);
        imgProduct.setLayoutParams(params);
        String imgFilePath = getImageFilePath();
        // With no valid image path the image view keeps its layout default.
        if (Utils.validateString(imgFilePath)) {
            new ImageLoader().drawProductImage(imgProduct, imgFilePath);
        }

        TextView tvProductName = rootView.findViewById(R.id.tv_product_name);
        String productName = mProduct.getString("name");
        if (Utils.validateString(productName)) {
            tvProductName.setText(productName);
        }

        TextView tvBrand = rootView.findViewById(R.id.tv_brand);
        String brandName = getBrand();
        if (Utils.validateString(brandName)) {
            tvBrand.setText(brandName);
        }

        TextView tvPrice = rootView.findViewById(R.id.tv_price);
        String price = getPrice();
        String special_price = getSpecialPrice();
        if (Utils.validateString(price)) {
            tvPrice.setText(Utils.formatPrice(price));
        }

        TextView tvSpecialPrice = rootView.findViewById(R.id.tv_special_price);

        // Sale styling applies only when the special price is positive and differs from the price:
        // price "100" with final "80" strikes through and greys the 100 at 11sp and shows 80,
        // while final "100" changes nothing.
        float priceF = Utils.convertStringToFloat(price);
        float specialPriceF = Utils.convertStringToFloat(special_price);
        if (specialPriceF > 0 && specialPriceF != priceF) {
            tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvPrice.setTextColor(Color.parseColor("#9A9A9A"));
            tvPrice.setTextSize(11);

            // A zero regular price is hidden entirely so only the sale price shows.
            if (priceF == 0) {
                tvPrice.setVisibility(View.GONE);
            }
            tvSpecialPrice.setVisibility(View.VISIBLE);
            tvSpecialPrice.setText(Utils.formatPrice(special_price));
        }

        TextView tvSoldOut = rootView.findViewById(R.id.tv_sold_out);
        // Sold out overrides the sale logic above and hides both prices.
        if (isInStock() == false) {
            tvSoldOut.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.GONE);
            tvSpecialPrice.setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * With isRelatedProduct set, mProduct must be a Product or the cast fails; the same holds in
     * each getter below.
     */
    protected String getImageFilePath() {
        if (isRelatedProduct) {
            return ((Product) mProduct).getImage();
        } else {
            return mProduct.getString("image");
        }
    }

    protected String getBrand() {
        if (isRelatedProduct) {
            // Related products carry only a brand id, which is turned into a name through Utils.
            return Utils.getBrandName(((Product) mProduct).getBrandId());
        } else {
            return mProduct.getString("brand");
        }
    }

    protected String getPrice() {
        if (isRelatedProduct) {
            return ((Product) mProduct).getPrice();
        } else {
            return mProduct.getString("price");
        }
    }

    protected String getSpecialPrice() {
        if (isRelatedProduct) {
            return ((Product) mProduct).getSpecialPrice();
        } else {
            // For a generic entity the special price comes from the "final_price" key.
            return mProduct.getString("final_price");
        }
    }

    protected boolean isInStock() {
        if (isRelatedProduct) {
            return ((Product) mProduct).isInStock();
        } else {
            // Stock is the negation of the "out_of_stock" flag.
            return !mProduct.getBoolean("out_of_stock");
        }
    }

    public void setProduct(Entity product) {
        this.mProduct = product;
    }

    public void setTitleOwnerPage(String titleOwnerPage) {
        this.mTitleOwnerPage = titleOwnerPage;
    }

    /**
     * Chooses which of the two read paths the getters use, so it must be set before createView.
     */
    public void setRelatedProduct(boolean relatedProduct) {
        isRelatedProduct = relatedProduct;
    }

    public void setCateName(String cateName) {
        mCateName = cateName;
    }
}
