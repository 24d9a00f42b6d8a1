/*
 * Product screen for either an RSVP or an online raffle, chosen by the "is_online_raffle"
 * argument. initView caches views and reads that flag. initController starts an RSVPController
 * with the flag, the SKU argument and this fragment as its delegate, and the fragment receives
 * results through the RSVPDelegate methods. When location is off, the no-content button sets
 * "requestOpenLocation" in TmpData before opening system settings, and onResume sees that flag and
 * builds a new controller to retry. The page title, the analytics page name and the release-date
 * format all follow the raffle flag.
 */
package com.bratedex.catalog.rsvp.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.product.component.ProductImageComponent;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.rsvp.controller.RSVPController;
import com.bratedex.catalog.rsvp.delegate.RSVPDelegate;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TmpData;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.store.entity.StoreConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class RSVPFragment extends BaseFragment implements RSVPDelegate {
    public static int REQUEST_CODE_PERMISSION_LOCATION_ONLINE_RAFFLE = 779;

    protected LinearLayout llActions;
    protected TextView tvPrice;

    protected Product mProduct;
    protected boolean isOnlineRaffle = false; // true for an online raffle, false for RSVP

    public static RSVPFragment newInstance(BaseData data) {
        RSVPFragment fragment = new RSVPFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        llActions = (LinearLayout) rootView.findViewById(R.id.ll_actions);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);

        // Reads the flag here so that setupMenu and showBasicInfo see the argument's value through
        // isOnlineRaffle.
        checkOnlineRaffle();
    }

    /**
     * Leaves isOnlineRaffle unchanged, false by default, unless the argument holds a Boolean; a
     * String such as "true" does not count.
     */
    protected void checkOnlineRaffle() {
        Object objFlag = getValueWithKey("is_online_raffle");
        if (objFlag != null && objFlag instanceof Boolean) {
            isOnlineRaffle = (boolean) objFlag;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Object obj = TmpData.getInstance().get("requestOpenLocation");
        // Only a Boolean true stored by the enable-location button in showNoContent triggers a
        // retry.
        if (obj != null && obj instanceof Boolean && (boolean) obj) {
            // Dropping the reference makes initController take its first branch and start a new
            // controller instead of resuming the old one.
            mController = null;
            // Guards against rootView being null before showing the loading state and hiding the
            // no-content panel.
            if (rootView != null) {
                showLoading(true);
                rootView.findViewById(R.id.rlt_no_content).setVisibility(View.GONE);
            }

            initController();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the current controller, if one was ever created.
        if (mController != null) {
            mController.stop();
        }
    }

    @Override
    protected void initController() {
        // On the first call, the controller gets its flag, SKU and delegate before start, so it
        // begins fully configured. Later calls only rebind this fragment as the delegate and
        // resume.
        if (mController == null) {
            mController = new RSVPController();
            ((RSVPController) mController).setOnlineRaffle(isOnlineRaffle);
            ((RSVPController) mController).setProductSku(getSku());
            ((RSVPController) mController).setDelegate(this);
            mController.start();
        } else {
            ((RSVPController) mController).setDelegate(this);
            mController.resume();
        }
    }

    @Override
    protected void sendTrackingAnalyticsOpenPage() {
        // Logs a select_content event whose page_name is OnlineRaffle or RSVP and whose
        // product_sku is the SKU argument, which may be null.
        String pageName = getPageName();

        Bundle bundle = new Bundle();
        bundle.putString("page_name", pageName);
        bundle.putString("product_sku", getSku());
        TrackingAnalytics.getInstance().logEvent("select_content", bundle);
    }

    @Override
    protected String getPageName() {
        // Re-reads the argument so the name is correct even if isOnlineRaffle has not yet been set
        // from it.
        checkOnlineRaffle();
        if (isOnlineRaffle) {
            return "OnlineRaffle";
        }
        return "RSVP";
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);

        // The pre_title value is cast to String, so it must be a String when present; when it is
        // absent, the pre-title is cleared.
        Object objPreTitlePage = getValueWithKey("pre_title");
        if (objPreTitlePage != null) {
            String preTitlePage = (String) objPreTitlePage;
            MenuTop.getInstance().setPreTitle(preTitlePage);
        } else {
            MenuTop.getInstance().setPreTitle(null);
        }

        MenuTop.getInstance().enableBackButton(true);
        // Only raffle pages get their title here; RSVP pages get theirs in showBasicInfo, which
        // depends on the product's status.
        if (isOnlineRaffle) {
            MenuTop.getInstance().setTitlePage(StoreConfig.getInstance().getOnlineRaffleName());
        }

        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    /**
     * Returns the product_sku argument, or null when it is absent; a value that is not a String
     * would fail the cast.
     */
    protected String getSku() {
        Object objProduct = getValueWithKey("product_sku");
        if (objProduct != null) {
            return (String) objProduct;
        }

        return null;
    }

    @Override
    public void addRSVPView(View rsvpView) {
        if (rsvpView != null) {
            llActions.removeAllViews();
            llActions.addView(rsvpView);
        } else {
            llActions.setVisibility(View.GONE);
        }
    }

    @Override
    public void showData(Product product) {
        // A null product leaves the screen unchanged.
        if (product != null) {
            View llContent = rootView.findViewById(R.id.llContent);
            llContent.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.rlt_no_content).setVisibility(View.GONE);

            mProduct = product;
            // mProduct must be assigned before these helpers run, because each of them reads it.
            showProductImages();
            showBasicInfo();
            updatePrice(mProduct.getPrice());
        }
    }

    @Override
    public void showNoContent(boolean isNotAtStore) {
        rootView.findViewById(R.id.llContent).setVisibility(View.GONE);
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);

        rootView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });

        Button btnButton = (Button) rootView.findViewById(R.id.btn_action);
        btnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isNotAtStore) {
                    String className = RSVPFragment.class.getName();
                    // Pops the back stack by this class's name, then opens the store locator.
                    Manager.getInstance().popBackStack(className);
                    Manager.getInstance().openStoreLocatorFragment();
                } else {
                    // Set before leaving for settings so that onResume rebuilds the controller
                    // when the user comes back.
                    TmpData.getInstance().set("requestOpenLocation", true);
                    Manager.getInstance().getCurrentActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });

        if (isNotAtStore) {
            // Falls back to an empty name when TmpData has no storeName, which leaves a double
            // space in the sentences below.
            String storeName = "";
            Object objStore = TmpData.getInstance().get("storeName");
            if (objStore != null) {
                storeName = (String) objStore;
            }
            tvTitle.setText("You must be at " + storeName + " to participate in this event.");
            tvMessage.setText("Get directions to " + storeName + " on our store locator page.");
            btnButton.setText("get directions");
        } else {
            tvTitle.setText("Location services must be enabled to participate in this event.");
            tvMessage.setText("Go to your phone’s settings to turn on location services.");
            btnButton.setText("enable location");
        }
        rootView.findViewById(R.id.rlt_no_content).setVisibility(View.VISIBLE);
    }

    protected void showProductImages() {
        LinearLayout llImages = (LinearLayout) rootView.findViewById(R.id.ll_images);
        ArrayList<String> list = mProduct.getListImages();
        // With no images, the whole image container is hidden rather than left empty.
        if (list != null && list.size() > 0) {
            llImages.removeAllViews();
            ProductImageComponent imageComponent = new ProductImageComponent(list);
            llImages.addView(imageComponent.createView());
        } else {
            llImages.setVisibility(View.GONE);
        }
    }

    protected void showBasicInfo() {
        // BRAND
        TextView tvBrand = (TextView) rootView.findViewById(R.id.tv_brand);
        // Maps the brand id to a name through Utils; if no valid name comes back, the brand field
        // is hidden.
        String brand = Utils.getBrandName(mProduct.getBrandId());
        if (Utils.validateString(brand)) {
            tvBrand.setText(brand.toUpperCase());
        } else {
            tvBrand.setVisibility(View.GONE);
        }

        // NAME
        TextView tvName = (TextView) rootView.findViewById(R.id.tv_product_name);
        String name = mProduct.getName();
        if (Utils.validateString(name)) {
            // Stores the name in TmpData under product_name as well as showing it.
            TmpData.getInstance().set("product_name", name);
            // From API level N, the flags overload of Html.fromHtml is used; older versions use
            // the single-argument form, which later versions deprecate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvName.setText(Html.fromHtml(name, 0x3F));
            } else {
                tvName.setText(Html.fromHtml(name));
            }
        }

        // SHORT DESCRIPTION
        TextView tvShortDesc = (TextView) rootView.findViewById(R.id.tv_short_description);
        String shortDesc = mProduct.getShortDescription();
        if (Utils.validateString(shortDesc)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvShortDesc.setText(Html.fromHtml(shortDesc, 0x3F));
            } else {
                tvShortDesc.setText(Html.fromHtml(shortDesc));
            }
        }

        // SKU
        TextView tvSku = (TextView) rootView.findViewById(R.id.tv_sku);
        String sku = mProduct.getSku();
        if (Utils.validateString(sku)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvSku.setText(Html.fromHtml(sku, 0x3F));
            } else {
                tvSku.setText(Html.fromHtml(sku));
            }
        }

        //Release date
        TextView tvReleaseDate = (TextView) rootView.findViewById(R.id.tv_release_date);
        // Each mode reads a different product date and parses it with its own formatter; an
        // invalid date leaves the view's layout text in place.
        if (isOnlineRaffle) {
            String releaseDate = mProduct.getOnlineRaffleReleaseDate();
            if (Utils.validateString(releaseDate)) {
                tvReleaseDate.setText(getFormattedDate(releaseDate));
            }
        } else {
            String releaseDate = mProduct.getRSVPReleaseDate();
            if (Utils.validateString(releaseDate)) {
                tvReleaseDate.setText(getFormattedDateRSVP(releaseDate));
            }
        }

        // Draw date for the online raffle
        if (isOnlineRaffle) {
            // The draw-date rows are shown only for raffles, and the draw date is displayed as
            // received, without reformatting.
            rootView.findViewById(R.id.line_draw_date).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_draw_date).setVisibility(View.VISIBLE);

            TextView tvDrawDate = (TextView) rootView.findViewById(R.id.tv_draw_date);
            tvDrawDate.setText(mProduct.getOnlineRaffleDrawDate());
        }

        // Description
        TextView tvDescription = (TextView) rootView.findViewById(R.id.tv_description);
        String description = mProduct.getDescription();
        if (Utils.validateString(description)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvDescription.setText(Html.fromHtml(description, 0x3F));
            } else {
                tvDescription.setText(Html.fromHtml(description));
            }
        }

        // For RSVP pages, status 0 picks the pre-order name when the SKU is in
        // DataLocal.LIST_SKU_PREORDER and the RSVP name otherwise, 1 gives the RSVP name, 2 the
        // pre-order name, and any other value an empty title. The title is also saved as
        // rsvp_title_page, which RSVPSuccessFragment reads for its top bar.
        int rsvpStatus = mProduct.getRSVPButtonStatus();
        if (!isOnlineRaffle) {
            String pageTitle = "";
            if (rsvpStatus == 0) {
                if (DataLocal.LIST_SKU_PREORDER != null && DataLocal.LIST_SKU_PREORDER.contains(sku)) {
                    pageTitle = StoreConfig.getInstance().getPreOrderName();
                } else {
                    pageTitle = StoreConfig.getInstance().getRSVPName();
                }
            } else if (rsvpStatus == 1) {
                pageTitle = StoreConfig.getInstance().getRSVPName();
            } else if (rsvpStatus == 2) {
                pageTitle = StoreConfig.getInstance().getPreOrderName();
            }
            MenuTop.getInstance().setTitlePage(pageTitle);
            TmpData.getInstance().set("rsvp_title_page", pageTitle);
        }
        // When both statuses are 0, the closed notice is shown and the action area hidden. The
        // notice keeps its layout text when getCloseText returns null or fails validation.
        if (rsvpStatus == 0) {
            int saleStatus = mProduct.getSaleStatus();
            if (saleStatus == 0) {
                TextView tvRsvpClosed = (TextView) rootView.findViewById(R.id.tv_rsvp_closed);
                String message = getCloseText();
                if (Utils.validateString(message)) {
                    tvRsvpClosed.setText(message);
                }
                tvRsvpClosed.setVisibility(View.VISIBLE);
                llActions.setVisibility(View.GONE);
            }
        }
    }

    protected String getCloseText() {
        // Returns extension_attributes.button_message, or null when either the object or the key
        // is missing.
        JSONObject jsonExtension = mProduct.getJSONWithKey("extension_attributes");
        if (jsonExtension != null) {
            try {
                return jsonExtension.getString("button_message");
            } catch (Exception e) {
            }
        }

        return null;
    }

    protected String getFormattedDateRSVP(String input) {
        // e.g. 2017-01-13 00:00:00
        String[] arrInfo = input.split(" ");
        if (arrInfo != null && arrInfo.length > 0) {
            input = arrInfo[0];
        }

        SimpleDateFormat dfInput = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dfInput.parse(input);
            SimpleDateFormat dfOut = new SimpleDateFormat("dd MMMM yyyy");
            return dfOut.format(date).toString();
        } catch (ParseException e) {
        }

        // When parsing fails, the date part is returned unformatted rather than the full input.
        return input;
    }

    protected String getFormattedDate(String input) {
        // e.g. Jan 31, 2017
        input = input.replace(",", "");
        SimpleDateFormat dfInput = new SimpleDateFormat("MMM dd yyyy");
        Date date = null;
        try {
            date = dfInput.parse(input);
            SimpleDateFormat dfOut = new SimpleDateFormat("dd MMMM yyyy");
            return dfOut.format(date).toString();
        } catch (ParseException e) {
        }

        return input;
    }

    public void updatePrice(String price) {
        // A blank price leaves the previous text in place.
        if (Utils.validateString(price)) {
            tvPrice.setText(Utils.formatPrice(price));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rsvp;
    }
}
