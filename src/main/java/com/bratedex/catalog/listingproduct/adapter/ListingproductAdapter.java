/*
 * Binds product entities to two-column grid cells showing image, name, brand and either a price
 * block or a sold-out label. Cell width is computed once, when the adapter is constructed, from
 * the screen width. Tapping a cell opens that product by its SKU. Because holders are recycled,
 * each branch of the stock and price logic sets both visibility and style on the views it touches.
 */
package com.bratedex.catalog.listingproduct.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.common.Utils;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class ListingproductAdapter extends RecyclerView.Adapter<ListingproductAdapter.Holder> {
    /**
     * Must be set through setListProducts before the list is laid out, and every item must be a
     * Product, since binding casts each one.
     */
    protected ArrayList<Entity> mListProducts;
    /**
     * Pixel width of one cell; the image is drawn as a square of the same size.
     */
    protected int mWidth;

    public void setListProducts(ArrayList<Entity> lists) {
        mListProducts = lists;
    }

    public ListingproductAdapter () {
        calDimension();
    }

    protected void calDimension() {
        int padding = Utils.dpToPx(16);
        // Subtracts 16dp of padding on each side and a 24dp gap between the two columns, then
        // halves. For example, if 16dp is 48px and 24dp is 72px on a 1080px screen, that gives
        // (1080 - 48 - 72 - 48) / 2 = 456px.
        mWidth = (Utils.getScreenWidth() - padding - Utils.dpToPx(24) - padding) / 2;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_listing_product, null,false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListingproductAdapter.Holder holder, int position) {
        Product product = (Product) mListProducts.get(position);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        holder.itemView.setLayoutParams(params);

        // The image is sized mWidth by mWidth, making it square.
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(mWidth, mWidth);
        holder.img_product.setLayoutParams(imgParams);
        // The placeholder is set first so a recycled cell never shows the previous product's image
        // while the new one loads or when the URL is blank.
        holder.img_product.setImageResource(R.drawable.default_image);
        String imgUrl = product.getImage();
        if (Utils.validateString(imgUrl)) {
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.drawProductImage(holder.img_product, imgUrl);
        }

        String name = product.getName();
        if (Utils.validateString(name)) {
            holder.tv_product_name.setText(name);
        }

        String brandId = product.getBrandId();
        if (Utils.validateString(brandId)) {
            // The brand ID is mapped to its display name through Utils.
            String brandName = Utils.getBrandName(brandId);
            holder.tv_brand.setText(brandName);
        }

        // Out-of-stock products show only the sold-out label, with both price views hidden.
        if (!product.isInStock()) {
            holder.tv_sold_out.setVisibility(View.VISIBLE);
            holder.tv_price.setVisibility(View.GONE);
            holder.tv_special_price.setVisibility(View.GONE);
        } else {
            holder.tv_sold_out.setVisibility(View.GONE);
            holder.tv_price.setVisibility(View.VISIBLE);
            String pricePlain = product.getPrice();
            String specialPricePlain = product.getSpecialPrice();
            if (Utils.validateString(pricePlain)) {
                String priceFormat = Utils.formatPrice(pricePlain);
                holder.tv_price.setText(priceFormat);

                float price = Utils.convertStringToFloat(pricePlain);
                float specialPrice = Utils.convertStringToFloat(specialPricePlain);

                // A strike-through price is shown only when the special price is positive and
                // lower. For example, price "100" with special "80" strikes 100 in grey at size 11
                // and shows 80 beside it. A special price of "0" or "120" leaves the regular
                // style.
                if (specialPrice > 0 && price > specialPrice) {
                    holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.tv_price.setTextColor(Color.parseColor("#9A9A9A"));
                    holder.tv_price.setTextSize(11);

                    holder.tv_special_price.setVisibility(View.VISIBLE);
                    specialPricePlain = Utils.formatPrice(specialPricePlain);
                    holder.tv_special_price.setText(specialPricePlain);
                } else {
                    // This branch resets the style a recycled cell may carry from the discounted
                    // case.
                    holder.tv_price.setPaintFlags(holder.tv_special_price.getPaintFlags());
                    holder.tv_price.setTextColor(Color.parseColor("#333333"));
                    holder.tv_price.setTextSize(13);
                    holder.tv_special_price.setVisibility(View.GONE);
                }
            } else if (Utils.validateString(specialPricePlain)) {
                String priceFormat = Utils.formatPrice(specialPricePlain);
                holder.tv_price.setText(priceFormat);
                holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tv_price.setTextColor(Color.parseColor("#333333"));
                holder.tv_price.setTextSize(13);
                holder.tv_special_price.setVisibility(View.GONE);
            }
        }

        // The SKU is captured at bind time, so the listener opens this row's product even after
        // the holder is reused.
        String sku = product.getSku();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current top-menu title is passed along with the SKU.
                Manager.getInstance().openProduct(sku, MenuTop.getInstance().getTitlePage(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListProducts.size();
    }

    /**
     * Looks up the six cell views once per inflated view, so binding does not repeat findViewById.
     */
    public class Holder extends RecyclerView.ViewHolder {
        protected ImageView img_product;
        protected TextView tv_product_name;
        protected TextView tv_brand;
        protected TextView tv_price;
        protected TextView tv_special_price;
        protected TextView tv_sold_out;

        public Holder(@NonNull View view) {
            super(view);

            img_product = view.findViewById(R.id.img_product);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_brand = view.findViewById(R.id.tv_brand);
            tv_price = view.findViewById(R.id.tv_price);
            tv_special_price = view.findViewById(R.id.tv_special_price);
            tv_sold_out = view.findViewById(R.id.tv_sold_out);
        }
    }
}
