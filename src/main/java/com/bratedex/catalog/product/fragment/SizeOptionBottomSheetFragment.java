/*
 * Shows a bottom sheet that lists a product's size values, one row per value with a separator, and
 * lets the user pick one and add it to the cart. onCreate reads the arguments before onCreateView
 * builds the rows, so the option entity must be in the arguments by then. A tapped row goes
 * through selectSizeOption, which highlights the matching row, stores the choice and broadcasts it
 * through EventManager. The add-to-cart button acts only once a value is stored: it wraps the
 * choice in the product's add-to-cart JSON, hands that to ProductHelper and closes the sheet.
 */
package com.bratedex.catalog.product.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bratedex.R;
import com.bratedex.base.component.LineComponent;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.catalog.product.callback.SizeOptionCallBack;
import com.bratedex.catalog.product.component.SizeOptionSheetComponent;
import com.bratedex.catalog.product.entity.OptionEntity;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.catalog.product.helper.ProductHelper;
import com.bratedex.common.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeOptionBottomSheetFragment extends BottomSheetDialogFragment {
    protected View rootView;
    protected ArrayList<SizeOptionSheetComponent> mListComponents;
    protected Product mProduct;
    protected OptionEntity mOptionEntity;
    /**
     * Stays null until the first row is tapped; while it is null the add-to-cart button does
     * nothing.
     */
    protected ValueOptionEntity mSelectedValueOption;

    /**
     * The map inside BaseData is expected to hold "size_options" (an OptionEntity) and "product"
     * (a Product), which getDataFromBundle reads back under the "data" key.
     */
    public static SizeOptionBottomSheetFragment newInstance(BaseData baseData) {
        SizeOptionBottomSheetFragment sizeOptionBottomSheetFragment = new SizeOptionBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", baseData);
        sizeOptionBottomSheetFragment.setArguments(bundle);
        return sizeOptionBottomSheetFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromBundle();
    }

    protected void getDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            BaseData baseData = bundle.getParcelable("data");
            if (baseData != null) {
                HashMap<String, Object> data = baseData.getData();
                // Unchecked casts: a missing key leaves the field null, and a value of another
                // type throws ClassCastException.
                mOptionEntity = (OptionEntity) data.get("size_options");
                mProduct = (Product) data.get("product");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_size_option_bottom_sheet, null, false);
        initHeaderView();
        initSizeOptionsView();
        initBottomView();
        return rootView;
    }

    /**
     * The close icon and the close text both just dismiss the sheet, without selecting anything.
     */
    protected void initHeaderView() {
        rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void initSizeOptionsView() {
        LinearLayout linearLayout = rootView.findViewById(R.id.ll_options);
        // Requires mOptionEntity from the arguments; this dereferences it without a check.
        ArrayList<ValueOptionEntity> arrSizeOptions = mOptionEntity.getValues();
        // With null or empty values, mListComponents stays null and selectSizeOption skips the
        // highlighting loop.
        if (arrSizeOptions != null && arrSizeOptions.size() > 0) {
            mListComponents = new ArrayList<>();
            for (int i = 0; i < arrSizeOptions.size(); i++) {
                ValueOptionEntity valueOptionEntity = arrSizeOptions.get(i);
                SizeOptionSheetComponent component = new SizeOptionSheetComponent(valueOptionEntity, new SizeOptionCallBack() {
                    @Override
                    public void selectSize(ValueOptionEntity valueOptionEntity) {
                        selectSizeOption(valueOptionEntity);
                    }
                });
                mListComponents.add(component);
                linearLayout.addView(component.createView());
                // A separator follows every row, the last one included.
                LineComponent lineComponent = new LineComponent();
                linearLayout.addView(lineComponent.createView());
            }
        }
    }

    /**
     * Works like a radio group by comparing each row's ID with the chosen value. For example, with
     * rows S, M and L, tapping M sets M to selected and S and L to unselected. A row whose ID
     * fails validateString is always unselected.
     */
    protected void selectSizeOption(ValueOptionEntity valueOptionEntity) {
        if (mListComponents != null && mListComponents.size() > 0) {
            String value = valueOptionEntity.getValue();
            for (int i = 0; i < mListComponents.size(); i++) {
                SizeOptionSheetComponent component = mListComponents.get(i);
                String IDComponent = component.getIDComponent();
                if (Utils.validateString(IDComponent) && IDComponent.equals(value)) {
                    component.updateState(true);
                } else {
                    component.updateState(false);
                }
            }
        }

        // Stored even when there are no rows, so the add-to-cart button is still enabled.
        mSelectedValueOption = valueOptionEntity;

        dispatchEvent();
    }

    /**
     * Listeners for "select_size_option" receive the choice under the key "value_option_entity".
     */
    protected void dispatchEvent() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("value_option_entity", mSelectedValueOption);
        EventManager.getInstance().dispatchEvent("select_size_option", hashMap);
    }

    protected void initBottomView() {
        rootView.findViewById(R.id.btn_add_to_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes right after the request starts, without waiting for the network
                // result.
                if (mSelectedValueOption != null) {
                    addToCart();
                    dismiss();
                }
            }
        });
    }

    /**
     * Passing null callbacks makes ProductHelper use its default handlers: tracking and the
     * confirmation sheet on success, a toast on failure.
     */
    protected void addToCart() {
        JSONObject cartItem = getDataAddToCart();
        if (cartItem != null) {
            ProductHelper productHelper = new ProductHelper();
            productHelper.setValueOptionEntity(mSelectedValueOption);

            productHelper.addToCart(null, null, cartItem);
        }
    }

    /**
     * Returns null unless the product, the option and a selection are all present. It merges
     * {"product_option":{"extension_attributes":{"configurable_item_options":[{"option_value":v,"option_id":a}]}}}
     * into the product's add-to-cart object. For example, value "M" with attribute id "142" gives
     * one entry: option_value "M", option_id "142".
     */
    protected JSONObject getDataAddToCart() {
        if (mProduct == null) {
            return null;
        }


        if (mOptionEntity == null) {
            return null;
        }

        if (mSelectedValueOption == null) {
            return null;
        }

        try {
            String value = mSelectedValueOption.getValue();
            String attributeID = mOptionEntity.getAttributeID();

            JSONObject configurableItemOption = new JSONObject();
            configurableItemOption.put("option_value", value);
            configurableItemOption.put("option_id", attributeID);

            JSONArray configurableItemOptions = new JSONArray();
            configurableItemOptions.put(configurableItemOption);

            JSONObject extensionAttribute = new JSONObject();
            extensionAttribute.put("configurable_item_options", configurableItemOptions);

            JSONObject productOption = new JSONObject();
            productOption.put("extension_attributes", extensionAttribute);

            JSONObject dataAddToCart = mProduct.getDataAddToCart();
            dataAddToCart.put("product_option", productOption);
            return dataAddToCart;

        } catch (Exception ignored) {
        }

        // Any exception while building the JSON ends here, and addToCart then does nothing.
        return null;
    }
}
