/*
 * Displays cart quote items in a RecyclerView: image, name, quantity, formatted price, up to two
 * option rows and a remove button that opens a confirmation popup. onBindViewHolder picks the
 * option rows by product type. Virtual items show the first two "rsvp_options" from their
 * extension attributes, while other items map one attribute value to its label through the shared
 * DataLocal.SIZE_ATTRIBUTE cache, falling back to an asynchronous ProductsV2Model lookup that
 * fills the cache. setQuoteItems must be called before the list is shown, because item count and
 * binding read the list directly. After layout, each image container is squared to its row's info
 * column height.
 */
package com.bratedex.checkout.cart.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.checkout.cart.component.ConfirmRemoveQuoteItemPopup;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteItemsAdapter extends RecyclerView.Adapter<QuoteItemsAdapter.Holder> {

    /**
     * Every element must be a QuoteItem, because onBindViewHolder casts each one.
     */
    protected ArrayList<Entity> mQuoteItems;

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_quote_items, null, false);

        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final QuoteItem quoteItem = (QuoteItem) mQuoteItems.get(position);

        quoteItem.getProductSku();
        new ImageLoader().drawProductImage(holder.imgProduct,
                quoteItem.getImage());

        String name = quoteItem.getName();

        holder.tvProductName.setText(name);

        // Holders are recycled, so all option views are hidden first; otherwise rows shown for a
        // previous item would stay visible for this one.
        holder.tvTitleOption1.setVisibility(View.GONE);
        holder.tvOption1.setVisibility(View.GONE);
        holder.tvTitleOption2.setVisibility(View.GONE);
        holder.tvOption2.setVisibility(View.GONE);

        // For virtual items, rsvp_options [{"option_label":"Date","option_value":"Fri"}] shows
        // "Date: " and "Fri" in row one and leaves row two hidden. Options past the second are
        // ignored.
        if ("virtual".equals(quoteItem.getProductType())){
            JSONObject extensionAttributes = quoteItem.getJSONWithKey("extension_attributes");
            if (extensionAttributes != null && extensionAttributes.has("rsvp_options")){
                try {
                    JSONArray rsvpOptions = extensionAttributes.getJSONArray("rsvp_options");
                    if (rsvpOptions.length() > 0){
                        JSONObject firstOption = rsvpOptions.getJSONObject(0);
                        // A row is shown only when its option has both a label and a value. The
                        // second option is checked even if the first one was skipped.
                        if (firstOption.has("option_label") && firstOption.has("option_value")){
                            String option_label = firstOption.getString("option_label");
                            String option_value = firstOption.getString("option_value");

                            holder.tvTitleOption1.setVisibility(View.VISIBLE);
                            holder.tvTitleOption1.setText(option_label + ": ");
                            holder.tvOption1.setVisibility(View.VISIBLE);
                            holder.tvOption1.setText(option_value);
                        }

                        if (rsvpOptions.length() > 1){
                            JSONObject secondOption = rsvpOptions.getJSONObject(1);
                            if (secondOption.has("option_label") && secondOption.has("option_value")){
                                String option_label = secondOption.getString("option_label");
                                String option_value = secondOption.getString("option_value");

                                holder.tvTitleOption2.setVisibility(View.VISIBLE);
                                holder.tvTitleOption2.setText(option_label + ": ");
                                holder.tvOption2.setVisibility(View.VISIBLE);
                                holder.tvOption2.setText(option_value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error, rows already made visible stay shown and the rest stay
                    // hidden.
                    e.printStackTrace();
                }
            }
        } else {
            // Other items use only row one, which is shown up front and hidden again when no label
            // can be resolved.
            String attribute_id = quoteItem.getAttributeId();
            String option_value = quoteItem.getOptionValue();

            holder.tvOption1.setVisibility(View.VISIBLE);
            holder.tvTitleOption1.setVisibility(View.VISIBLE);

            if (Utils.validateString(attribute_id) && Utils.validateString(option_value)){
                // A cached attribute resolves the label immediately; on a miss, the lookup below
                // fills the row later.
                if (DataLocal.SIZE_ATTRIBUTE.containsKey(attribute_id)){
                    Attribute attribute = DataLocal.SIZE_ATTRIBUTE.get(attribute_id);
                    String option_label = attribute.getOptionLabelByValue(option_value);
                    if (Utils.validateString(option_label)) {
                        holder.tvTitleOption1.setText(attribute.getLabel() + ": ");
                        holder.tvOption1.setText(option_label);
                    } else {
                        holder.tvOption1.setVisibility(View.GONE);
                        holder.tvTitleOption1.setVisibility(View.GONE);
                    }
                } else {
                    // This lookup is asynchronous. The row stays visible with its current text
                    // until the response arrives, and the callback then writes to these same view
                    // objects.
                    getOptionLabel(attribute_id, option_value, holder.tvOption1, holder.tvTitleOption1);
                }
            } else {
                holder.tvOption1.setVisibility(View.GONE);
                holder.tvTitleOption1.setVisibility(View.GONE);
            }
        }

        int quoteItemQty = quoteItem.getQty();
        holder.tvQty.setText(String.valueOf(quoteItemQty));

        String price = quoteItem.getPrice();
        holder.tvPrice.setText(Utils.formatPrice(price));

        // The listener is set on every bind so that it captures the item now bound to this holder,
        // not an earlier one.
        holder.rltRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeQuoteItem(quoteItem);
            }
        });

        // Heights are 0 before the first layout pass, so sizing waits for it. The listener removes
        // itself, so it runs once per bind.
        holder.llQuoteItemImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.llQuoteItemImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // For example, an info column 300 px tall gives a 300 by 300 px image container
                // aligned to the parent's start, with an 11 dp left margin and a 13 dp top margin.
                int height = holder.llQuoteItemsInfo.getHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(height, height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                int marginTop = Utils.dpToPx(13);

                layoutParams.setMargins(Utils.dpToPx(11), marginTop, 0, 0);

                holder.llQuoteItemImage.setLayoutParams(layoutParams);
                holder.llQuoteItemImage.invalidate();
            }
        });
    }

    protected void removeQuoteItem(QuoteItem quoteItem) {
        // The popup is built on the activity that Manager reports as current, and it receives the
        // item itself.
        ConfirmRemoveQuoteItemPopup confirmRemoveQuoteItemPopup = new ConfirmRemoveQuoteItemPopup(Manager.getInstance().getCurrentActivity(), quoteItem);
        confirmRemoveQuoteItemPopup.show();
        confirmRemoveQuoteItemPopup.getWindow().setGravity(Gravity.CENTER);
        confirmRemoveQuoteItemPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Looks up the attribute by id through the "attributes" extension of ProductsV2Model, filtered
     * with attribute_id eq, page size 20 and page 0. Parsing is turned off, so the success
     * callback reads the raw response with getOriginalData.
     */
    protected void getOptionLabel(String attribute_id, String option_value, TextView tvSizeOption, TextView tvTitleSizeOption) {
        final ProductsV2Model productsModel = new ProductsV2Model();
        productsModel.addDataExtendUrl("attributes");
        productsModel.setShouldParseData(false);
        productsModel.addSearchCriteria("attribute_id", attribute_id, "eq");
        productsModel.addPageSize(20);
        productsModel.addCurrentPage(0);

        productsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject attribute = Utils.convertToJSON(productsModel.getOriginalData());
                if (attribute != null){
                    // The first returned attribute is cached under attribute_id, so later binds
                    // with that id resolve without a request. If the response has no items,
                    // nothing is cached and the row keeps whatever it showed.
                    Attribute sizeAttribute = getAttributeFromJSON(attribute);
                    if (sizeAttribute != null) {
                        DataLocal.SIZE_ATTRIBUTE.put(attribute_id, sizeAttribute);
                        String option_label = sizeAttribute.getOptionLabelByValue(option_value);

                        // A fetched attribute without a label for this value hides the row, as in
                        // the synchronous path.
                        if (Utils.validateString(option_label)){
                            tvTitleSizeOption.setText(sizeAttribute.getLabel() + ": ");
                            tvSizeOption.setText(option_label);
                        } else {
                            tvSizeOption.setVisibility(View.GONE);
                            tvTitleSizeOption.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Failures are ignored, leaving the row visible as it was.
        productsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });
        productsModel.request();
    }

    /**
     * Returns the first element of "items" as an Attribute, or null when the key is missing, the
     * array is empty or the element cannot be read.
     */
    protected Attribute getAttributeFromJSON(JSONObject attribute){
        if (attribute.has("items")){
            try {
                JSONArray attributes = attribute.getJSONArray("items");
                if (attributes != null && attributes.length() > 0){
                    JSONObject jsonObject = attributes.getJSONObject(0);
                    Attribute sizeAttribute = new Attribute();
                    sizeAttribute.setJSON(jsonObject);
                    return sizeAttribute;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if setQuoteItems was never called.
        return mQuoteItems.size();
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list are seen by the
     * adapter.
     */
    public void setQuoteItems(ArrayList<Entity> quoteItems) {
        this.mQuoteItems = quoteItems;
    }

    /**
     * Looks up each row's views once per holder, so binding makes no findViewById calls.
     */
    public class Holder extends RecyclerView.ViewHolder {
        protected ImageView imgProduct;
        protected TextView tvProductName;
        protected TextView tvOption1;
        protected TextView tvQty;
        protected RelativeLayout rltRemove;
        protected TextView tvPrice;
        protected TextView tvTitleOption1;
        protected LinearLayout llQuoteItemsInfo;
        protected LinearLayout llQuoteItemImage;
        protected TextView tvTitleOption2;
        protected TextView tvOption2;

        public Holder(View itemView) {
            super(itemView);

            imgProduct = (ImageView) itemView.findViewById(R.id.img_product);
            tvProductName = (TextView) itemView.findViewById(R.id.tv_product_name);
            tvOption1 = (TextView) itemView.findViewById(R.id.tv_option);
            tvQty = (TextView) itemView.findViewById(R.id.tv_qty);
            rltRemove = (RelativeLayout) itemView.findViewById(R.id.rlt_remove);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
            tvTitleOption1 = (TextView) itemView.findViewById(R.id.tv_title_option);
            llQuoteItemsInfo = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_info);
            llQuoteItemImage = (LinearLayout) itemView.findViewById(R.id.ll_quote_items_image);
            tvTitleOption2 = (TextView) itemView.findViewById(R.id.tv_title_option2);
            tvOption2 = (TextView) itemView.findViewById(R.id.tv_option2);
        }
    }
}
