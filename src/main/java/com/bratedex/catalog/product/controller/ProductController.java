/*
 * Drives the product page: start makes sure DataLocal.HM_BRAND exists, then fetches the product as
 * raw JSON, and each successful fetch rebuilds the page in order: product data, the size row, then
 * a search for related products. The delegate receives every result, while mProduct and
 * mSizeOption are shared by the size row, the price lookup and the add-to-cart listener, all of
 * which need a loaded product. refresh repeats the fetch with the page's pull spinner instead of
 * the global loading overlay.
 */
package com.bratedex.catalog.product.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.catalog.product.callback.SizeOptionCallBack;
import com.bratedex.catalog.product.component.SizeOptionsComponent;
import com.bratedex.catalog.product.delegate.ProductDelegate;
import com.bratedex.catalog.product.entity.OptionEntity;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.product.entity.ValueOptionEntity;
import com.bratedex.catalog.product.fragment.SizeOptionBottomSheetFragment;
import com.bratedex.catalog.product.helper.ProductHelper;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Customer;
import com.bratedex.home.component.ProductComponent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one product by SKU (brands first when they are not known yet) and hands it to the
 * product page, then its size row and its related products. The size row covers the first
 * configurable option; labels, stock and prices of its values come from the product's sp_config.
 */
public class ProductController extends BaseController {
    protected ProductDelegate mDelegate;
    protected String mProductSku;
    protected String mPreviousTitlePage;
    /**
     * Replaced by each successful fetch; read by the size row, the price lookup, the cart and the
     * related products.
     */
    protected Product mProduct;
    /**
     * The first configurable option, or null when the product has no size row; set by
     * showSizeOptions.
     */
    protected OptionEntity mSizeOption;
    /**
     * Null means no sizes, which the add-to-cart listener treats as a simple product.
     */
    protected SizeOptionsComponent mSizeOptionsComponent;

    /**
     * Exists before start, since the page wires its button first. A simple product is added at
     * once; a product with sizes is added with the size picked in the row, or, when none is
     * picked, the size sheet opens.
     */
    protected View.OnClickListener mAddToCartListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before the first product load, or after a failed one, do nothing.
            if (mProduct == null) {
                return;
            }
            if (mSizeOptionsComponent == null) {
                addToCart(null);
            } else if (mSizeOptionsComponent.isSelectedOption()) {
                addToCart((ValueOptionEntity) mSizeOptionsComponent.getData());
            } else {
                openSizeOptionSheet();
            }
        }
    };

    @Override
    public void start() {
        // Once HM_BRAND is set, later starts skip the brand request; it stays null until a fetch
        // returns at least one option, so a failed or empty fetch is tried again on the next
        // start.
        if (DataLocal.HM_BRAND == null) {
            requestBrandAttribute();
        } else {
            requestProduct(false);
        }
    }

    @Override
    public void refresh() {
        // Skips the brand check and the global loading overlay; hideLoading ends the pull spinner
        // instead.
        requestProduct(true);
    }

    @Override
    public void stop() {

    }

    /**
     * Same brand map as the listing and RSVP pages (option value to label). The product is
     * requested whether or not the brands arrive.
     */
    protected void requestBrandAttribute() {
        GlobalLoading.getInstance().showLoading(true);
        final ProductsV2Model model = new ProductsV2Model();
        // Raw JSON is read from getOriginalData instead of parsed entities.
        model.setShouldParseData(false);
        model.addDataExtendUrl("attributes", "m_brand");
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject json = Utils.convertToJSON(model.getOriginalData());
                if (json != null) {
                    Attribute attribute = new Attribute();
                    attribute.setJSON(json);
                    ArrayList<Entity> options = attribute.getListAttributeOptions();
                    if (options != null && options.size() > 0) {
                        // A fresh map replaces any earlier one; options missing a label or value
                        // are left out, e.g. value "12" with an empty label is skipped.
                        DataLocal.HM_BRAND = new HashMap<>();
                        for (Entity option : options) {
                            String label = option.getString("label");
                            String value = option.getString("value");
                            if (Utils.validateString(label) && Utils.validateString(value)) {
                                DataLocal.HM_BRAND.put(value, label);
                            }
                        }
                    }
                }
                // The overlay stays on here, since requestProduct shows it again and its callbacks
                // hide it.
                requestProduct(false);
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                requestProduct(false);
            }
        });
        model.request();
    }

    protected void requestProduct(final boolean isRefresh) {
        // A refresh keeps the global overlay off, since the page shows its own pull spinner.
        if (!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }
        final ProductsV2Model model = new ProductsV2Model();
        model.addDataExtendUrl(mProductSku);
        if (DataLocal.IS_LOGGED_IN) {
            model.addDataHeader("customerId", Customer.getInstance().getID());
        }
        model.setShouldParseData(false);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // Loading is hidden before parsing, so it ends even when the body is not JSON and
                // nothing is shown.
                hideLoading(isRefresh);
                JSONObject data = Utils.convertToJSON(model.getOriginalData());
                if (data != null) {
                    mProduct = new Product();
                    mProduct.setJSON(data);
                    // The page is filled first; showSizeOptions and requestRelatedProducts then
                    // read the new mProduct.
                    mDelegate.showData(mProduct);
                    showSizeOptions();
                    requestRelatedProducts();
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                hideLoading(isRefresh);
                // The product already shown, if any, stays as it was.
                Utils.showError(error);
            }
        });
        model.request();
    }

    protected void hideLoading(boolean isRefresh) {
        // When isRefresh is true the delegate must be a BaseFragment, since the pull spinner is
        // ended through that cast.
        if (isRefresh) {
            ((BaseFragment) mDelegate).refreshPageComplete();
        } else {
            GlobalLoading.getInstance().showLoading(false);
        }
    }

    /**
     * A product without configurable values gets no row (null), which also ends the option
     * spinners. Receivers of an earlier row are dropped first, so a refresh leaves one row.
     */
    protected void showSizeOptions() {
        EventManager.getInstance().unregisterEvent("option_component");
        // Cleared first so a refresh that yields no sizes leaves no stale option for the
        // add-to-cart listener.
        mSizeOption = null;
        mSizeOptionsComponent = null;
        // Only the first configurable option becomes the size row, and only when it has values; a
        // product with two options, say color then size, gets a row for whichever comes first.
        if (mProduct.hasConfigurableOptions() && mProduct.getConfigurableProductOptions().get(0).hasValues()) {
            mDelegate.showLoadingOption();
            mSizeOption = mProduct.getConfigurableProductOptions().get(0);
            // Labels and stock are applied before the component is built from the option.
            applySpConfig(mSizeOption);
            mSizeOptionsComponent = new SizeOptionsComponent(mSizeOption);
            mSizeOptionsComponent.setSizeOptionCallBack(new SizeOptionCallBack() {
                @Override
                public void selectSize(ValueOptionEntity entity) {
                    String price = getSizePrice(entity.getValue());
                    // A size without a price in sp_config leaves the shown price unchanged.
                    if (Utils.validateString(price)) {
                        mDelegate.updatePrice(price);
                    }
                }
            });
            mDelegate.showOptions(mSizeOptionsComponent.createView());
        } else {
            mDelegate.showOptions(null);
        }
    }

    /**
     * sp_config lists, per attribute id, options whose id is a value_index, with the label and the
     * salable child products. A value with no salable child is out of stock; a value sp_config
     * does not name keeps no label and stays selectable.
     */
    protected void applySpConfig(OptionEntity option) {
        JSONArray spOptions = getSpConfigOptions(option.getAttributeID());
        for (int i = 0; spOptions != null && i < spOptions.length(); i++) {
            JSONObject spOption = spOptions.optJSONObject(i);
            if (spOption != null) {
                JSONArray products = spOption.optJSONArray("products");
                // Example: an option with products ["101"] is in stock; one with products [] or no
                // products key is out of stock.
                boolean isOutStock = products == null || products.length() == 0;
                option.updateOptionEntity(spOption.optString("id"), spOption.optString("label"), isOutStock);
            }
        }
    }

    protected JSONArray getSpConfigOptions(String attributeId) {
        JSONObject spConfig = mProduct.getSpConfig();
        // Any missing level yields null, which the callers' loops treat as no options.
        if (spConfig == null || spConfig.optJSONObject("attributes") == null || attributeId == null) {
            return null;
        }
        // Example: attributeId "93" reads sp_config.attributes["93"].options.
        JSONObject attribute = spConfig.optJSONObject("attributes").optJSONObject(attributeId);
        return attribute == null ? null : attribute.optJSONArray("options");
    }

    /**
     * The final price of the first salable child of a size, from sp_config "optionPrices" keyed by
     * child product id; null when sp_config gives none.
     */
    protected String getSizePrice(String valueIndex) {
        JSONArray spOptions = getSpConfigOptions(mSizeOption.getAttributeID());
        JSONObject optionPrices = mProduct.getSpConfig() == null ? null : mProduct.getSpConfig().optJSONObject("optionPrices");
        for (int i = 0; spOptions != null && optionPrices != null && i < spOptions.length(); i++) {
            JSONObject spOption = spOptions.optJSONObject(i);
            if (spOption != null && spOption.optString("id").equals(valueIndex)) {
                JSONArray products = spOption.optJSONArray("products");
                // Only the first child's price is used. Example: valueIndex "52" matches option
                // {id "52", products ["101","102"]}, and optionPrices["101"].finalPrice.amount
                // "39.00" is returned.
                JSONObject prices = products == null ? null : optionPrices.optJSONObject(products.optString(0));
                JSONObject finalPrice = prices == null ? null : prices.optJSONObject("finalPrice");
                // Only the first option with a matching id is looked at; a missing price there
                // returns null without trying later entries.
                return finalPrice == null ? null : finalPrice.optString("amount", null);
            }
        }
        return null;
    }

    /**
     * The product's own cart payload; a size adds it as the configurable option, and the
     * add-to-cart sheet then shows the size under the option's label.
     */
    protected void addToCart(ValueOptionEntity value) {
        // No payload means nothing can be added, so the tap is ignored.
        JSONObject dataAddToCart = mProduct.getDataAddToCart();
        if (dataAddToCart == null) {
            return;
        }
        ProductHelper productHelper = new ProductHelper();
        if (value != null) {
            try {
                JSONObject itemOption = new JSONObject();
                itemOption.put("option_value", value.getValue());
                itemOption.put("option_id", mSizeOption.getAttributeID());
                JSONObject extensionAttributes = new JSONObject();
                // Builds {"product_option": {"extension_attributes": {"configurable_item_options":
                // [{"option_value", "option_id"}]}}}, replacing any product_option already in the
                // payload.
                extensionAttributes.put("configurable_item_options", new JSONArray().put(itemOption));
                dataAddToCart.put("product_option", new JSONObject().put("extension_attributes", extensionAttributes));
            } catch (JSONException e) {
                // A JSON error drops the whole add-to-cart.
                return;
            }
            productHelper.setValueOptionEntity(value);
            productHelper.setSizeLabel(mSizeOption.getLabel());
        }
        productHelper.addToCart(null, null, dataAddToCart);
    }

    protected void openSizeOptionSheet() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("size_options", mSizeOption);
        data.put("product", mProduct);
        SizeOptionBottomSheetFragment sheet = SizeOptionBottomSheetFragment.newInstance(new BaseData(data));
        sheet.show(Manager.getInstance().getFragmentManager(), "size_option_fragment");
    }

    /**
     * Related products are the product's "product_links" of link_type "related", fetched in one
     * search by SKU. Nothing is shown when there are none or the search fails.
     */
    protected void requestRelatedProducts() {
        JSONArray links = mProduct.getJSONArray("product_links");
        StringBuilder skus = new StringBuilder();
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null && "related".equals(link.optString("link_type")) && Utils.validateString(link.optString("linked_product_sku"))) {
                // Joins SKUs with commas for one "in" search; e.g. related links to A and C plus
                // an upsell link to B give "A,C".
                skus.append(skus.length() > 0 ? "," : "").append(link.optString("linked_product_sku"));
            }
        }
        // No related links means no request at all.
        if (skus.length() == 0) {
            return;
        }

        final ProductsV2Model model = new ProductsV2Model();
        // One search on the sku field with the joined list returns all related products together.
        model.addSearchCriteria("sku", skus.toString(), "in");
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // Results come back in the "items" collection; an empty one shows nothing.
                Collection collection = model.getCollection("items");
                if (collection != null && !collection.isEmpty()) {
                    mDelegate.showRelatedProducts(createRelatedRow(collection.getListEntities()));
                }
            }
        });
        // Failures are ignored, leaving the page without a related row.
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });
        model.request();
    }

    /**
     * Tiles opened from here keep this page's previous title as theirs.
     */
    protected View createRelatedRow(ArrayList<Entity> products) {
        // Tiles are laid side by side in one horizontal row that wraps its content.
        LinearLayout row = new LinearLayout(Manager.getInstance().getCurrentActivity());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (Entity product : products) {
            ProductComponent productComponent = new ProductComponent();
            productComponent.setProduct(product);
            productComponent.setRelatedProduct(true);
            productComponent.setTitleOwnerPage(mPreviousTitlePage);
            row.addView(productComponent.createView());
        }
        return row;
    }

    /**
     * Returns the same listener each time; it reads mProduct on every tap, so it works once a
     * product has loaded.
     */
    public View.OnClickListener getAddToCartListener() {
        return mAddToCartListener;
    }

    /**
     * Setters must be called before start, which reads the SKU.
     */
    public void setProductSku(String productSku) {
        mProductSku = productSku;
    }

    /**
     * Required before start: every result goes through it with no null check.
     */
    public void setDelegate(ProductDelegate delegate) {
        mDelegate = delegate;
    }

    public void setPreviousTitlePage(String previousTitlePage) {
        mPreviousTitlePage = previousTitlePage;
    }
}
