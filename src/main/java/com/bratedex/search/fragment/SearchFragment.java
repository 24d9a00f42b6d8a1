/*
 * Shows the search results for a query taken from the fragment's arguments, split into a product
 * list and a Titan Access list. initController reads the query, logs an analytics event, then
 * either starts a new SearchController or resumes the existing one, registers the fragment as its
 * delegate and wires both load-more buttons to the controller's listeners. The controller calls
 * back showResultProduct and showResultTitanAccess, which rebuild each list from createItemResult
 * rows and store a per-list count. Both callbacks end in updateSummaryResult, which adds the two
 * counts into one summary line. initView must run before initController and the callbacks, because
 * they use the views it looks up.
 */
package com.bratedex.search.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.common.TmpData;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.search.controller.SearchController;
import com.bratedex.search.delegate.SearchDelegate;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements SearchDelegate {

    protected String mQuery;
    protected TextView btnLoadMoreProduct;
    protected TextView btnLoadMoreTitanAccess;
    protected TextView tvLoadingMoreProduct;
    protected TextView tvLoadingMoreTitanAccess;
    /**
     * Number of product rows counted for the summary; online raffles and RSVP items are left out.
     */
    protected int mCountProduct;
    /**
     * Number of Titan Access items received, with no filtering; updateSummaryResult adds it to
     * mCountProduct.
     */
    protected int mCountTitanAcess;

    /**
     * Wraps the given data in the argument bundle under the key "data".
     */
    public static SearchFragment newInstance(BaseData data){
        // Create fragment instance
        Bundle bundle = new Bundle();

        bundle.putParcelable("data", data);

        SearchFragment fragment = new SearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView() {
        btnLoadMoreProduct = (TextView)rootView.findViewById(R.id.btn_load_more_product);
        // The underline flag is OR-ed onto the current flags, so flags already set on the view are
        // kept.
        btnLoadMoreProduct.setPaintFlags(btnLoadMoreProduct.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        tvLoadingMoreProduct = (TextView)rootView.findViewById(R.id.tv_loading_more_product);

        btnLoadMoreTitanAccess = (TextView)rootView.findViewById(R.id.btn_load_more_titan_access);
        btnLoadMoreTitanAccess.setPaintFlags(btnLoadMoreTitanAccess.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
        tvLoadingMoreTitanAccess = (TextView)rootView.findViewById(R.id.tv_loading_more_titan_access);
    }

    @Override
    protected void initController() {
        // Without a "query" value no controller is started and the load-more buttons get no
        // listeners.
        if (getValueWithKey("query") != null){
            mQuery = (String)getValueWithKey("query");
            sendTrackingAnalytics();
            // An existing controller is reused: the delegate is set again so callbacks reach this
            // fragment's current views, and resume is called instead of starting a new query.
            if (mController == null) {
                mController = new SearchController();
                ((SearchController)mController).setQuery(mQuery);
                ((SearchController) mController).setDelegate(this);
                mController.start();
            }
            else {
                ((SearchController) mController).setDelegate(this);
                mController.resume();
            }

            // Runs after either branch, so the buttons always use the current controller's
            // listeners.
            btnLoadMoreProduct.setOnClickListener(((SearchController) mController).getLoadMoreProductListener());
            btnLoadMoreTitanAccess.setOnClickListener(((SearchController) mController).getLoadMoreTitanAccessListener());
        }
    }

    /**
     * Logs a "view_search_results" event with the query as its only parameter.
     */
    protected void sendTrackingAnalytics(){
        Bundle param = new Bundle();
        param.putString("query", mQuery);
        TrackingAnalytics.getInstance().logEvent("view_search_results", param);
    }

    /**
     * Hides the bottom menu, shows the back button and turns search off in the top bar; the close
     * listener returns to the previous page.
     */
    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().enableSearch(false);
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().backToPreviousPage();
            }
        });
        MenuTop.getInstance().setTitlePage("SEARCH RESULTS");
    }

    @Override
    protected void initSwipeRefreshLayout() {
        // Pull-to-refresh is disabled after the base setup; the null check covers the case where
        // the base class created no layout.
        super.initSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setEnabled(false);
    }

    @Override
    public void showResultProduct(ArrayList<Entity> items, int total) {
        TextView tvCountProduct = (TextView)rootView.findViewById(R.id.tv_count_product);
        LinearLayout llResultProduct = (LinearLayout)rootView.findViewById(R.id.ll_result_product);
        // The loading text and load-more button are hidden first; the button is shown again below
        // only when more items remain.
        tvLoadingMoreProduct.setVisibility(View.GONE);
        btnLoadMoreProduct.setVisibility(View.GONE);
        if (items != null && items.size() > 0){
            tvCountProduct.setVisibility(View.VISIBLE);
            llResultProduct.setVisibility(View.VISIBLE);

            // Old rows are removed and the count is reset, so each call redraws the whole list
            // from the items it is given instead of appending to it.
            llResultProduct.removeAllViews();
            mCountProduct = 0;
            for (int i=0;i<items.size();i++){
                Product product = (Product) items.get(i);

                // Online raffle and RSVP products are neither counted nor shown in this section.
                if (!product.isOnlineRaffle() && !product.isRSVP()){
                    mCountProduct += 1;

                    // The sku is copied into a final local so the click listener can use it.
                    final String sku = product.getSku();
                    View viewResult = createItemResult(product);
                    // createItemResult returns null when the fragment has no activity; the product
                    // has already been counted, but no row is added.
                    if (viewResult != null){
                        viewResult.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sets "item_category" to "Search Results" before the product page
                                // opens.
                                TmpData.getInstance().set("item_category", "Search Results");
                                Manager.getInstance().openProduct(sku, "Back", false);
                            }
                        });
                        llResultProduct.addView(viewResult);
                    }
                }
            }

            // The count label only changes when at least one product passed the filter; if every
            // item was filtered out, the label stays visible with its earlier text.
            if (mCountProduct > 0)
                tvCountProduct.setText("Products (" + mCountProduct + ")");

            // total is compared with the raw item count, not the filtered count. For example,
            // total 25 with 10 items, 3 of them raffles, shows the button and counts 7.
            if (total > items.size()) {
                btnLoadMoreProduct.setVisibility(View.VISIBLE);
            }
        }else{
            // For a null or empty list the count is zeroed and the section is hidden.
            mCountProduct = 0;
            tvCountProduct.setVisibility(View.GONE);
            llResultProduct.setVisibility(View.GONE);
        }

        updateSummaryResult();
    }

    @Override
    public void showResultTitanAccess(ArrayList<Entity> items, int total) {
        // When the fragment is detached, nothing is updated, including the summary.
        if (getContext() == null) return;
        TextView tvCountTitanAccess = (TextView)rootView.findViewById(R.id.tv_count_titan_access);
        LinearLayout llResultTitanAccess = (LinearLayout)rootView.findViewById(R.id.ll_result_titan_access);
        llResultTitanAccess.removeAllViews();

        btnLoadMoreTitanAccess.setVisibility(View.GONE);
        tvLoadingMoreTitanAccess.setVisibility(View.GONE);

        if (items != null && items.size() > 0){
            // Every item is counted here, even one whose row cannot be created.
            mCountTitanAcess = items.size();
            tvCountTitanAccess.setText("Titan Access (" + mCountTitanAcess + ")");
            tvCountTitanAccess.setVisibility(View.VISIBLE);
            llResultTitanAccess.setVisibility(View.VISIBLE);

            for (int i=0;i<items.size();i++){
                final Product product = (Product) items.get(i);

                View viewResult = createItemResult(product);
                if (viewResult != null){
                    viewResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the RSVP page with the product's sku and its online-raffle
                            // flag.
                            Manager.getInstance().openRSVPFragment(product.getSku(), "Back", product.isOnlineRaffle());
                        }
                    });
                    llResultTitanAccess.addView(viewResult);
                }
            }

            // Uses the same load-more rule as the product list: the button shows when total is
            // greater than the number of items received.
            if (total > items.size()) {
                btnLoadMoreTitanAccess.setVisibility(View.VISIBLE);
            }
        }else{
            mCountTitanAcess = 0;
            tvCountTitanAccess.setVisibility(View.GONE);
            llResultTitanAccess.setVisibility(View.GONE);
        }

        updateSummaryResult();
    }

    @Override
    public void showLoadingMoreProduct() {
        // Swaps the button for the loading text while the next page loads; the next
        // showResultProduct call hides the loading text again.
        btnLoadMoreProduct.setVisibility(View.GONE);
        tvLoadingMoreProduct.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingMoreTitanAccess() {
        btnLoadMoreTitanAccess.setVisibility(View.GONE);
        tvLoadingMoreTitanAccess.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one result row with a 14dp top margin and fills in name, price and image; returns
     * null when no activity is attached.
     */
    protected View createItemResult(Product product){
        if (getActivity() != null){
            View viewResult = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_result_search, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = Utils.dpToPx(14);
            viewResult.setLayoutParams(layoutParams);

            //Product Name
            TextView tvProductName = viewResult.findViewById(R.id.tv_product_name);
            String name = product.getName();
            if (Utils.validateString(name)){
                // From Android N the mode-taking fromHtml is used, because the name may hold HTML
                // markup; older versions use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    tvProductName.setText(Html.fromHtml(name, Html.FROM_HTML_MODE_COMPACT));
                else
                    tvProductName.setText(Html.fromHtml(name));
            }

            //Price + Special Price
            TextView tvPrice = viewResult.findViewById(R.id.tv_price);
            TextView tvSpecialPrice = viewResult.findViewById(R.id.tv_special_price);
            String price = product.getPrice();
            String specialPrice = product.getSpecialPrice();
            // If the price string fails validation, both price views keep their layout defaults.
            if (Utils.validateString(price)){
                float fPrice = Utils.convertStringToFloat(price);
                float fSpecialPrice = Utils.convertStringToFloat(specialPrice);
                // The special price is shown only when it is positive and lower than the price.
                // For example, price "100" and special "80" show 100 struck through in grey at
                // 11sp next to 80; a special of "0" or "120" shows a plain 100 in black at 16sp.
                if (fSpecialPrice > 0 && fPrice > fSpecialPrice){
                    tvPrice.setText(Utils.formatPrice(product.getPrice()));
                    tvPrice.setPaintFlags(tvPrice.getPaintFlags() |  Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPrice.setTextColor(Color.parseColor("#9A9A9A"));
                    tvPrice.setTextSize(11);

                    tvSpecialPrice.setVisibility(View.VISIBLE);
                    tvSpecialPrice.setText(Utils.formatPrice(specialPrice));
                }else{
                    tvPrice.setTextColor(Color.parseColor("#000000"));
                    tvPrice.setText(Utils.formatPrice(price));
                    tvSpecialPrice.setVisibility(View.GONE);
                    tvPrice.setTextSize(16);
                    // Copies the special-price view's paint flags rather than adding the
                    // strike-through flag.
                    tvPrice.setPaintFlags(tvSpecialPrice.getPaintFlags());
                }
            }

            //Product Image
            ImageView imvProduct = viewResult.findViewById(R.id.img_product);
            String imageLink = product.getImage();
            // A new ImageLoader is created for each row.
            ImageLoader imageLoader = new ImageLoader();
            imageLoader.drawProductImage(imvProduct, imageLink);

            return viewResult;
        }
        return null;
    }

    /**
     * Runs after either list updates, so the text reflects whichever lists have arrived; both
     * counts start at 0. With query "bag": a total of 0 gives "No results found matching "bag"", 1
     * gives "Showing 1 result containing "bag"", and 3 uses "results".
     */
    protected void updateSummaryResult(){
        int total = mCountProduct + mCountTitanAcess;
        TextView tvSummaryResult = (TextView)rootView.findViewById(R.id.tv_summary_result);
        tvSummaryResult.setVisibility(View.VISIBLE);
        String result = "";
        if (total == 0)
            result += "No results found matching " + "\"" + mQuery + "\"";
        else if (total > 1)
            result += "Showing " + total + " results containing " + "\"" + mQuery + "\"";
        else
            result += "Showing " + total + " result containing " + "\"" + mQuery + "\"";

        tvSummaryResult.setText(result);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    protected String getPageName() {
        return "Search";
    }
}
