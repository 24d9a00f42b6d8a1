/*
 * Lists products for restricted-access releases in a RecyclerView, each with an image, name,
 * brand, price and optional special price, an access-type label and a release-guide link. The list
 * holds Entity objects cast to Product, so setListProducts must supply Product instances before
 * the adapter is queried. The label shows online raffle first, then pre-order when the SKU is in
 * DataLocal.LIST_SKU_PREORDER, otherwise RSVP. Tapping the image opens the RSVP screen through
 * Manager with the SKU and only the raffle flag. Tapping the link shows the product's guide text
 * in a TermDialog.
 */
package com.bratedex.customer.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.rsvp.component.TermDialog;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.store.entity.StoreConfig;

import java.util.ArrayList;

public class TitanAccessAdapter extends RecyclerView.Adapter<TitanAccessAdapter.Holder> {
    protected ArrayList<Entity> mListProducts;
    /**
     * Height value derived from the screen width, set once in the constructor.
     */
    protected int mHeight;

    public TitanAccessAdapter() {
        calDimension();
    }

    /**
     * Takes 40 percent of the current activity's screen width, e.g. 1080 px gives 432, so the
     * adapter must be created while an activity is current.
     */
    protected void calDimension() {
        mHeight = (int) (Utils.getScreenWidth() * 0.4);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_titan_access, null, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        final Product product = (Product) mListProducts.get(i);
        boolean isOnlineRaffle;
        final String sku = product.getSku();
        // Image layout is reset on every bind to full width and content height, with FIT_CENTER
        // scaling.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.img_product.setLayoutParams(params);
        holder.img_product.setScaleType(ImageView.ScaleType.FIT_CENTER);

        String image = product.getImage();
        if (Utils.validateString(image)) {
            ImageLoader loader = new ImageLoader();
            loader.drawProductImage(holder.img_product, image);
        }

        String name = product.getName();
        if (Utils.validateString(name)) {
            holder.tv_product_name.setText(name);
        } else {
            holder.tv_product_name.setText("");
        }

        String brand_id = product.getBrandId();
        // The brand name is looked up by id in DataLocal.HM_BRAND; an empty id clears the text.
        if (Utils.validateString(brand_id)) {
            holder.tv_brand.setText(Utils.getBrandName(brand_id));
        } else {
            holder.tv_brand.setText("");
        }

        String price = product.getPrice();
        String specialPrice = product.getSpecialPrice();
        // Holders are recycled, so strike-through, color, size and visibility are first restored
        // to the layout values captured in Holder before the special-price check.
        holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_price.setTextColor(holder.priceColors);
        holder.tv_price.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.priceTextSize);
        holder.tv_special_price.setVisibility(View.GONE);
        if (Utils.validateString(price)) {
            holder.tv_price.setText(Utils.formatPrice(price));
            float p1 = Utils.convertStringToFloat(price);
            float p2 = Utils.convertStringToFloat(specialPrice);
            // A special price is shown only when it is positive and below the regular price. Price
            // "100" with special "80" strikes out 100 and shows 80; a special of "0", empty text
            // or "120" shows the regular price alone.
            if (p2 > 0 && p2 < p1) {
                holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.tv_price.setTextColor(Color.parseColor("#9A9A9A"));
                // This size is in sp, while the reset above uses the pixel size read from the
                // layout.
                holder.tv_price.setTextSize(11);
                holder.tv_special_price.setVisibility(View.VISIBLE);
                holder.tv_special_price.setText(Utils.formatPrice(specialPrice));
            }
        } else if (Utils.validateString(specialPrice)) {
            holder.tv_price.setText(Utils.formatPrice(specialPrice));
        }

        if (product.isOnlineRaffle()) {
            isOnlineRaffle = true;
            holder.tv_type_access.setText(StoreConfig.getInstance().getOnlineRaffleName());
        } else {
            isOnlineRaffle = false;
            // Pre-order applies only when the list is loaded and contains this SKU; otherwise the
            // RSVP label is used.
            if (DataLocal.LIST_SKU_PREORDER != null && DataLocal.LIST_SKU_PREORDER.contains(sku)) {
                holder.tv_type_access.setText(StoreConfig.getInstance().getPreOrderName());
            } else holder.tv_type_access.setText(StoreConfig.getInstance().getRSVPName());
        }

        // Copied to a final local so the click listener can capture it.
        final boolean finalIsOnlineRaffle = isOnlineRaffle;

        holder.img_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccess(sku, finalIsOnlineRaffle);
            }
        });

        holder.tv_release_guide.setPaintFlags(holder.tv_release_guide.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final String guide = product.getGuide();
        holder.tv_release_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs at tap time, so a product without a guide still shows the
                // underlined link, but tapping it does nothing.
                if (Utils.validateString(guide)) {
                    showGuideLine(guide);
                }
            }
        });
    }

    protected void showGuideLine(String content) {
        TermDialog dialog = new TermDialog(Manager.getInstance().getCurrentActivity());
        dialog.setMessage("Release guidelines");
        dialog.setContent(content);
        dialog.show();
        // The window size is set after show so the dialog spans the full screen width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void openAccess(String sku, boolean isOnlineRaffle) {
        // Always passes null as the second argument; only the SKU and raffle flag vary.
        Manager.getInstance().openRSVPFragment(sku, null, isOnlineRaffle);
    }

    @Override
    public int getItemCount() {
        return mListProducts.size();
    }

    public void setListProducts(ArrayList<Entity> mListProducts) {
        this.mListProducts = mListProducts;
    }

    class Holder extends RecyclerView.ViewHolder {
        protected ImageView img_product;
        protected TextView tv_product_name;
        protected TextView tv_brand;
        protected TextView tv_price;
        protected TextView tv_special_price;
        protected TextView tv_type_access;
        protected TextView tv_release_guide;
        protected ColorStateList priceColors;
        /**
         * Original text colors and pixel size of tv_price, captured once per holder so
         * onBindViewHolder can undo special-price styling.
         */
        protected float priceTextSize;

        public Holder(View itemView) {
            super(itemView);
            img_product = (ImageView) itemView.findViewById(R.id.img_product);
            tv_product_name = (TextView) itemView.findViewById(R.id.tv_product_name);
            tv_brand = (TextView) itemView.findViewById(R.id.tv_brand);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_special_price = (TextView) itemView.findViewById(R.id.tv_special_price);
            tv_type_access = (TextView) itemView.findViewById(R.id.type_access);
            tv_release_guide = (TextView) itemView.findViewById(R.id.tv_release_guide);
            priceColors = tv_price.getTextColors();
            priceTextSize = tv_price.getTextSize();
        }
    }
}
