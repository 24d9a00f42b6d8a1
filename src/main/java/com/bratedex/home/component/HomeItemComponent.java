/*
 * Builds one home-screen section from a HomeItem: a title, two controls that open the full
 * category listing, and up to 20 products laid out as two horizontal rows of ProductComponent
 * views. setHomeItem must be called before createView, which reads mHomeItem throughout. Products
 * are split by index parity, so the first row holds items 0, 2, 4 and the second holds 1, 3, 5,
 * placing consecutive items one above the other.
 */
package com.bratedex.home.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;
import com.bratedex.home.entity.HomeItem;

import java.util.ArrayList;

public class HomeItemComponent extends BaseComponent {

    protected HomeItem mHomeItem;
    protected LinearLayout ll_products;

    public HomeItemComponent() {}

    @Override
    public View createView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        rootView = inflater.inflate(R.layout.component_home_item,null,false);

        TextView tvTitle = rootView.findViewById(R.id.tv_title);
        // When the name is not valid the title keeps whatever text the layout gives it.
        String name = mHomeItem.getName();
        if (Utils.validateString(name)) {
            tvTitle.setText(name);
        }

        // Both the "view all" text and the arrow trigger the same listing action with this
        // captured category id.
        String category_id = mHomeItem.getCategoryId();
        TextView tvViewAll = rootView.findViewById(R.id.tv_view_all);
        tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAllAction(category_id);
            }
        });

        ImageView imgArrowRight = rootView.findViewById(R.id.img_arrow_right);
        imgArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewAllAction(category_id);
            }
        });

        ArrayList<Entity> listProducts = mHomeItem.getListProducts();
        // With a null or empty list no rows are added and ll_products stays unset.
        if (listProducts != null && listProducts.size() > 0) {
            ll_products = rootView.findViewById(R.id.ll_products);
            int totalProducts = listProducts.size();

            //Limit display 20 products
            if (listProducts.size() > 20) {
                totalProducts = 20;
            }

            // Names follow the index: even_id takes indexes 0, 2, 4 and odd_id takes 1, 3; with 5
            // products the top row gets three cards and the bottom row two.
            ArrayList<Entity> odd_id = new ArrayList<>();
            ArrayList<Entity> even_id = new ArrayList<>();

            for (int i=0; i< totalProducts; i++) {
                if (i%2 == 0)
                    even_id.add(listProducts.get(i));
                else
                    odd_id.add(listProducts.get(i));
            }

            View viewRow1 = createRow(even_id);
            ll_products.addView(viewRow1);

            View viewRow2 = createRow(odd_id);
            ll_products.addView(viewRow2);

        }

        return rootView;
    }

    /**
     * Builds one horizontal row; every card gets the section name as its category name and "Home"
     * as its owner page, which ProductComponent uses when tapped.
     */
    protected View createRow(ArrayList<Entity> rowProducts) {
        LinearLayout ll_row = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_row.setLayoutParams(layoutParams);
        ll_row.setOrientation(LinearLayout.HORIZONTAL);

        String cateName = mHomeItem.getName();

        for (int i=0; i<rowProducts.size(); i++) {
            ProductComponent productComponent = new ProductComponent();
            productComponent.setProduct(rowProducts.get(i));
            productComponent.setTitleOwnerPage("Home");
            productComponent.setCateName(cateName);
            ll_row.addView(productComponent.createView());
        }

        return ll_row;
    }

    protected void viewAllAction(String categoryId) {
        // Opens the listing with the section name as its title.
        Manager.getInstance().openListingProduct(categoryId,"Home",mHomeItem.getName(),false);
    }

    public void setHomeItem(HomeItem homeItem) {
        this.mHomeItem = homeItem;
    }
}
