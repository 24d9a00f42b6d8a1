/*
 * Shows a bottom sheet confirming an item added to the cart. newInstance packs a BaseData into the
 * arguments. onCreate unpacks the quote item, the selected option and the size label from it
 * through getDataFromBundle, and onCreateView binds those fields to the layout. Both of the
 * sheet's buttons dismiss it, and the go-to-cart button then asks the Manager to open the cart.
 */
package com.bratedex.catalog.product.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.common.Utils;

import java.util.HashMap;

public class AddToCartBottomSheetFragment extends BottomSheetDialogFragment {
    protected View rootView;

    protected QuoteItem mQuoteItem;
    protected ValueOptionEntity mValueOptionEntity;
    protected String mSizeLabel;

    /**
     * Stores the data under the "data" key, which getDataFromBundle reads back in onCreate. The
     * empty constructor lets the system recreate the fragment from these arguments.
     */
    public static AddToCartBottomSheetFragment newInstance(BaseData data) {
        AddToCartBottomSheetFragment fragment = new AddToCartBottomSheetFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    public AddToCartBottomSheetFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromBundle();
    }

    /**
     * Each of the three keys is optional, and a missing or null entry leaves its field null. The
     * values are cast, so an entry of another type throws ClassCastException here.
     */
    protected void getDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            BaseData data = bundle.getParcelable("data");
            if (data != null) {
                HashMap<String, Object> values = data.getData();
                if (values.get("quote_item") != null) {
                    mQuoteItem = (QuoteItem) values.get("quote_item");
                }
                if (values.get("value_option_entity") != null) {
                    mValueOptionEntity = (ValueOptionEntity) values.get("value_option_entity");
                }

                if (values.get("size_label") != null) {
                    mSizeLabel = (String) values.get("size_label");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_to_cart_bottom_sheet, null, false);

        // Without a quote item, no view is bound or given a listener, and the bare inflated layout
        // is returned.
        if (mQuoteItem != null) {
            TextView tvClose = rootView.findViewById(R.id.tv_close);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            ImageView imvProduct = rootView.findViewById(R.id.img_product);
            mQuoteItem.getProductSku();

            ImageLoader imageLoader = new ImageLoader();

            String imageUrl = mQuoteItem.getImage();
            if (Utils.validateString(imageUrl)) {
                imageLoader.drawProductImage(imvProduct, imageUrl);
            }

            TextView tvProductName = rootView.findViewById(R.id.tv_product_name);
            tvProductName.setText(mQuoteItem.getName());

            TextView tvQty = rootView.findViewById(R.id.tv_qty);
            tvQty.setText(String.valueOf(mQuoteItem.getQty()));

            TextView tvOption = rootView.findViewById(R.id.tv_option);
            // The size label only renames the option title; when it is empty, the layout's own
            // title text stays.
            if (mValueOptionEntity != null) {
                tvOption.setText(mValueOptionEntity.getLabel());

                if (Utils.validateString(mSizeLabel)) {
                    TextView tvOptionTitle = rootView.findViewById(R.id.tv_option_title);
                    tvOptionTitle.setText(mSizeLabel + ": ");
                }
            } else {
                // With no chosen option, the option value and its title are hidden, and the
                // quantity title's background is cleared.
                tvOption.setVisibility(View.GONE);
                View tvOptionTitle = rootView.findViewById(R.id.tv_option_title);
                tvOptionTitle.setVisibility(View.GONE);
                View tvQtyTitle = rootView.findViewById(R.id.tv_qty_title);
                tvQtyTitle.setBackground(null);
            }

            TextView tvPrice = rootView.findViewById(R.id.tv_price);
            tvPrice.setText(Utils.formatPrice(mQuoteItem.getPrice()));

            Button btnGoToCart = rootView.findViewById(R.id.btn_go_to_cart);
            btnGoToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed first, then the Manager opens the cart page.
                    dismiss();
                    Manager.getInstance().openCart();
                }
            });
        }

        return rootView;
    }

    /**
     * Draws the product image looked up by SKU through ImageLoader, unlike onCreateView, which
     * draws from the quote item's image URL.
     */
    protected void getImage(String sku, ImageView imvProduct) {
        ImageLoader imageLoader = new ImageLoader();
        imageLoader.drawProductImageWithSku(imvProduct, sku);
    }
}
