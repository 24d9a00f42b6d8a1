/*
 * Builds the shop landing page: the "Shop" title, a list of category views and a three-column grid
 * of brands. A CategoryController is created once and started, or reused and resumed, and in both
 * cases it is handed this fragment as its delegate. The controller then calls showCategories and
 * showBrands with its results. Empty or null data hides the whole section instead of showing an
 * empty block. onDestroy undoes the title change.
 */
package com.bratedex.catalog.category.fragment;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.network.Collection;
import com.bratedex.catalog.category.adapter.BrandAdapter;
import com.bratedex.catalog.category.controller.CategoryController;
import com.bratedex.catalog.category.delegate.CategoryDelegate;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class CategoryFragment extends BaseFragment implements CategoryDelegate {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initView() {
        MenuTop.getInstance().setTitlePage("Shop");
    }

    @Override
    protected String getPageName() {
        return "Category";
    }

    @Override
    protected void initController() {
        // On the first call a controller is created and started; on later calls the existing one
        // is re-pointed at this fragment before resume, so its results reach the current views.
        if (mController == null) {
            mController = new CategoryController();
            ((CategoryController) mController).setDelegate(this);
            mController.start();
        } else {
            ((CategoryController) mController).setDelegate(this);
            mController.resume();
        }
    }

    @Override
    public void showCategories(ArrayList<BaseComponent> listComponents) {
        // Null or empty input hides the entire categories block, heading included, and returns
        // before touching the items container.
        if (listComponents == null || listComponents.size() <= 0) {
            LinearLayout llCategories = rootView.findViewById(R.id.ll_categories);
            llCategories.setVisibility(View.GONE);
            return;
        }

        LinearLayout llCategoryItems = rootView.findViewById(R.id.ll_category_items);
        // The container is cleared first so a repeated call replaces the items instead of
        // appending duplicates.
        llCategoryItems.removeAllViews();
        llCategoryItems.setVisibility(View.VISIBLE);

        for (int i = 0; i < listComponents.size(); i++) {
            BaseComponent category = listComponents.get(i);
            // Each component builds its own view; the fragment only stacks them in order.
            View view = category.createView();
            llCategoryItems.addView(view);
        }
    }

    @Override
    public void showBrands(Collection collection) {
        if (collection == null || collection.isEmpty()) {
            LinearLayout llBrands = rootView.findViewById(R.id.ll_brands);
            llBrands.setVisibility(View.GONE);
            return;
        }

        RecyclerView rcvBrands = rootView.findViewById(R.id.rcv_brand_items);
        rcvBrands.removeAllViews();
        rcvBrands.setVisibility(View.VISIBLE);

        // Three columns per row; the adapter receives the entity list from the collection.
        rcvBrands.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        BrandAdapter adapter = new BrandAdapter(collection.getListEntities());
        rcvBrands.setAdapter(adapter);
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(true);
        MenuBottom.getInstance().updateNavigationBarState(R.id.navigation_shop);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the top menu changed in initView so the next page does not keep the "Shop"
        // title.
        MenuTop.getInstance().resetToDefault();
    }
}
