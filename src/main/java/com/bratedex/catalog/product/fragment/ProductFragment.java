/*
 * Shows one product's detail page. initView finds the views and wires the size guide and share
 * actions. initController then creates a ProductController for the SKU passed in, hands it this
 * fragment as its ProductDelegate and starts it. The controller calls back into showData,
 * updatePrice, showLoadingOption, showOptions and showRelatedProducts to fill the page. mProduct,
 * set in showData, is the state those callbacks and the share and size guide actions read, while
 * setupMenu and onDestroy switch the top and bottom menus for this page and back.
 */
package com.bratedex.catalog.product.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.bratedex.R;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.product.component.GuideSizeDialog;
import com.bratedex.catalog.product.component.ProductImageComponent;
import com.bratedex.catalog.product.controller.ProductController;
import com.bratedex.catalog.product.delegate.ProductDelegate;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.common.TmpData;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class ProductFragment extends BaseFragment implements ProductDelegate {
    protected NestedScrollView scvProduct;
    protected LinearLayout llGuideSize;
    protected LinearLayout llShare;
    protected HorizontalScrollView llRelatedProducts;
    protected TextView tvPrice;
    protected TextView tvSpecialPrice;
    protected LinearLayout llBottomProduct;
    protected LinearLayout llOptionsBottomBody;
    protected LinearLayout llOptionsBottom;
    protected TextView tvSoldOut;
    protected Button btnAddToCartBottom;
    protected Product mProduct;
    protected int topPositionButton = -1;

    /**
     * Packs the page data under "data"; the page later reads "product_sku" and "previous_title"
     * from it through getValueWithKey.
     */
    public static ProductFragment newInstance(BaseData data) {
        ProductFragment productDetailFragment = new ProductFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        productDetailFragment.setArguments(args);
        return productDetailFragment;
    }

    @Override
    protected void initView() {
        // Size guide and share both do nothing until showData has stored a product in mProduct.
        llGuideSize = rootView.findViewById(R.id.ll_guide_size);
        llGuideSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSizeGuide();
            }
        });

        llShare = rootView.findViewById(R.id.ll_share);
        llRelatedProducts = rootView.findViewById(R.id.ll_related_product);

        tvPrice = rootView.findViewById(R.id.tv_price);
        tvSpecialPrice = rootView.findViewById(R.id.tv_special_price);
        tvSoldOut = rootView.findViewById(R.id.tv_sold_out_message);

        llBottomProduct = rootView.findViewById(R.id.ll_bottom_product);
        llOptionsBottom = rootView.findViewById(R.id.ll_options_bottom);
        btnAddToCartBottom = rootView.findViewById(R.id.btn_add_to_cart_bottom);

        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });
        scvProduct = rootView.findViewById(R.id.scv_product);

       llOptionsBottomBody = rootView.findViewById(R.id.ll_options_bottom_body);
    }

    /**
     * Shares a plain-text link built from the product's URL key through the system chooser.
     */
    protected void share() {
        if (mProduct != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.store.example/" + mProduct.getUrlKey() + ".html");
            sendIntent.setType("text/plain");

            Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
            startActivity(shareIntent);
        }
    }

    /**
     * A product without size guide text opens no dialog, and showData also makes this row
     * invisible for such a product.
     */
    protected void showSizeGuide() {
        if (mProduct != null) {
            String sizeGuide = mProduct.getSizeGuide();
            if (Utils.validateString(sizeGuide)) {
                GuideSizeDialog guideSizeDialog = new GuideSizeDialog(getActivity(), sizeGuide);
                guideSizeDialog.show();
            }
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().resetToDefault();
        MenuTop.getInstance().enableBackButton(true);
        // The previous page's title, when present, is shown as the top bar's pre-title.
        String previousTitle = (String) getValueWithKey("previous_title");
        if (Utils.validateString(previousTitle)) {
            MenuTop.getInstance().setPreTitle(previousTitle);
        }

        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().setTitlePage(null);
        // Closing calls Manager.clearFragment, unlike FullImageFragment, whose close goes back to
        // the previous page.
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().clearFragment();
            }
        });
    }

    @Override
    protected void initController() {
        // Needs initView to have run first, since the bottom add-to-cart button gets the
        // controller's listener here. The SKU, the delegate and the previous title are all set on
        // the controller before start is called.
        String sku = (String) getValueWithKey("product_sku");
        mController = new ProductController();
        btnAddToCartBottom.setOnClickListener(((ProductController) mController).getAddToCartListener());
        ((ProductController) mController).setProductSku(sku);
        ((ProductController) mController).setDelegate(this);

        String previousTitle = (String) getValueWithKey("previous_title");
        if (Utils.validateString(previousTitle)) {
            ((ProductController) mController).setPreviousTitlePage(previousTitle);
        }

        mController.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_product;
    }

    @Override
    protected String getPageName() {
        return "ProductDetail";
    }

    /**
     * Logs a "select_content" event carrying the page name and the product SKU, in place of the
     * base class's open-page event.
     */
    @Override
    protected void sendTrackingAnalyticsOpenPage() {
        String sku = (String) getValueWithKey("product_sku");
        String pageName = getPageName();
        Bundle bundle = new Bundle();
        bundle.putString("page_name", pageName);
        bundle.putString("product_sku", sku);
        TrackingAnalytics.getInstance().logEvent("select_content", bundle);
    }

    @Override
    public void showData(Product product) {
        // A null product leaves the page as it is.
        if (product != null) {
            mProduct = product;

            if (!Utils.validateString(mProduct.getSizeGuide())) {
                llGuideSize.setVisibility(View.INVISIBLE);
            }

            // Out of stock hides both the options area and the bottom bar and shows the sold-out
            // message. In stock, a simple product shows the add-to-cart button straight away,
            // while other types wait for showOptions to show it.
            if (!mProduct.isInStock()) {
                llOptionsBottom.setVisibility(View.GONE);
                llBottomProduct.setVisibility(View.GONE);
                tvSoldOut.setVisibility(View.VISIBLE);
            } else {
                if (mProduct.getType().equals("simple")) {
                    btnAddToCartBottom.setVisibility(View.VISIBLE);
                }
            }

            //show product images
            showProductImages();

            //show basic info
            showBasicInfo();

            //show price
            if (mProduct.isInStock()) {
                // With both prices set, the special price replaces the normal one only when it is
                // above zero and below it. A price of "100" with a special of "80" strikes through
                // and shrinks the 100 and shows 80 as the special price, while a special of "120"
                // leaves 100 shown plainly. With no normal price, the special price alone goes
                // into the normal price view.
                String price = mProduct.getPrice();
                String specialPrice = mProduct.getSpecialPrice();

                if (Utils.validateString(price)) {
                    tvPrice.setText(Utils.formatPrice(price));

                    float value = Utils.convertStringToFloat(price);
                    float float_special_price = Utils.convertStringToFloat(specialPrice);
                    if (float_special_price > 0 && float_special_price < value) {
                        tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        tvPrice.setTextColor(Color.parseColor("#9A9A9A"));
                        tvPrice.setTextSize(11);
                        tvSpecialPrice.setVisibility(View.VISIBLE);
                        tvSpecialPrice.setText(Utils.formatPrice(specialPrice));
                    }
                } else {
                    if (Utils.validateString(specialPrice)) {
                        tvPrice.setText(Utils.formatPrice(specialPrice));
                    }
                }
            } else {
                // An out-of-stock product shows neither price.
                tvPrice.setVisibility(View.GONE);
                tvSpecialPrice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills brand, name, short description, SKU and description. Each empty text leaves its view
     * unchanged, except the brand, whose view is hidden.
     */
    protected void showBasicInfo() {
        //show brand
        TextView tvBrand = rootView.findViewById(R.id.tv_brand);
        String brandName = Utils.getBrandName(mProduct.getBrandId());
        if (Utils.validateString(brandName)) {
            tvBrand.setText(brandName.toUpperCase());
        } else {
            tvBrand.setVisibility(View.GONE);
        }

        //show product name
        TextView tvProductName = rootView.findViewById(R.id.tv_product_name);
        String name = mProduct.getName();
        // The name is stored in TmpData even when empty, so FullImageFragment can show it as its
        // title later.
        TmpData.getInstance().set("product_name", name);

        if (Utils.validateString(name)) {
            // From Android N the compact HTML mode is passed; older versions only have the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvProductName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvProductName.setText(Html.fromHtml(name));
            }
        }

        //show product short description
        TextView tvShortDescription = rootView.findViewById(R.id.tv_short_description);
        String shortDescription = mProduct.getShortDescription();
        if (Utils.validateString(shortDescription)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvShortDescription.setText(Html.fromHtml(shortDescription, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvShortDescription.setText(Html.fromHtml(shortDescription));
            }
        }

        //show product sku
        TextView tvSKU = rootView.findViewById(R.id.tv_sku);
        String sku = mProduct.getSku();
        if (Utils.validateString(sku)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvSKU.setText(Html.fromHtml(sku, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvSKU.setText(Html.fromHtml(sku));
            }
        }

        //show description
        TextView tvDescription = rootView.findViewById(R.id.tv_description);
        String description = mProduct.getDescription();
        if (Utils.validateString(description)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.setText(Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tvDescription.setText(Html.fromHtml(description));
            }
        }
    }

    protected void showProductImages() {
        LinearLayout llImages = rootView.findViewById(R.id.ll_images);
        ArrayList<String> listImages = mProduct.getListImages();
        // Old image views are removed before the new group is added, so a repeated showData does
        // not stack them. With no images, the whole image area is hidden.
        if (listImages != null && listImages.size() > 0) {
            llImages.removeAllViews();
            ProductImageComponent productImageComponent = new ProductImageComponent(listImages);
            View imageGroupView = productImageComponent.createView();
            llImages.addView(imageGroupView);
        } else {
            llImages.setVisibility(View.GONE);
        }
    }

    /**
     * Reads mProduct, so it relies on showData having run. It does nothing for an out-of-stock
     * product or an empty price.
     */
    @Override
    public void updatePrice(String price) {
        if (mProduct.isInStock()) {
            String specialPrice = mProduct.getSpecialPrice();
            if (Utils.validateString(price)) {
                float value = Utils.convertStringToFloat(price);
                float float_special_price = Utils.convertStringToFloat(specialPrice);
                // When the special price is above zero and above the passed price, the product's
                // normal price is struck through and the passed price is shown as the special
                // price. For example, a special of "90" and a passed "80" strike the product price
                // and show 80 beside it. Otherwise the passed price is shown plainly at full size,
                // and the special price view is hidden.
                if (float_special_price > 0 && value < float_special_price) {
                    tvPrice.setText(Utils.formatPrice(mProduct.getPrice()));
                    tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPrice.setTextColor(Color.parseColor("#9A9A9A"));
                    tvPrice.setTextSize(11);
                    tvSpecialPrice.setVisibility(View.VISIBLE);
                    tvSpecialPrice.setText(Utils.formatPrice(price));
                } else {
                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    tvPrice.setText(Utils.formatPrice(price));
                    tvSpecialPrice.setVisibility(View.GONE);
                    tvPrice.setTextSize(16);
                    tvPrice.setPaintFlags(tvSpecialPrice.getPaintFlags());
                }
            }
        }
    }

    /**
     * Replaces any earlier related-products view with the new one and reveals both the list and
     * its title.
     */
    @Override
    public void showRelatedProducts(View view) {
        llRelatedProducts.setVisibility(View.VISIBLE);
        llRelatedProducts.removeAllViews();

        View tvTitle = rootView.findViewById(R.id.tv_title_related_products);
        tvTitle.setVisibility(View.VISIBLE);
        llRelatedProducts.addView(view);
    }

    @Override
    public void showLoadingOption() {
        llOptionsBottom.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOptions(View view) {
        // Options that arrive before showData has stored a product are dropped.
        if (mProduct == null) {
            return;
        }

        if (mProduct.isInStock()) {
            btnAddToCartBottom.setVisibility(View.VISIBLE);
        } else {
            llBottomProduct.setVisibility(View.GONE);
        }

        // Both option progress bars are hidden once options arrive, whether or not there is a
        // view. A null view hides the options area that showLoadingOption revealed.
        rootView.findViewById(R.id.prb_size_options).setVisibility(View.GONE);
        rootView.findViewById(R.id.prb_size_options_bottom).setVisibility(View.GONE);

        if (view != null) {
            llOptionsBottomBody.removeAllViews();
            llOptionsBottomBody.addView(view);
            llOptionsBottom.setVisibility(View.VISIBLE);
        } else {
            llOptionsBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the option component's event and restores the top and bottom menus that
        // setupMenu changed, so the next page starts from the defaults.
        EventManager.getInstance().unregisterEvent("option_component");
        MenuTop.getInstance().resetToDefault();
        MenuBottom.getInstance().showMenu(true);
    }
}
