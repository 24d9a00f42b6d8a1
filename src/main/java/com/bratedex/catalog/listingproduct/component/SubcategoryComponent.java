/*
 * Shows one subcategory as a row with its name in upper case; a tap toggles the top menu's
 * extended view and opens the product listing for that category.
 */
package com.bratedex.catalog.listingproduct.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.category.entity.Category;
import com.bratedex.menu.top.MenuTop;

public class SubcategoryComponent extends BaseComponent {

    protected Category mCategory;
    protected String mParentCategoryName;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_subcategory,null,false);

        // setCategory must be called before createView; toUpperCase uses the default locale.
        String categoryName = mCategory.getName();
        TextView tvCategoryName = (TextView) rootView.findViewById(R.id.tv_category_name);
        tvCategoryName.setText(categoryName.toUpperCase());

        // The id is read once here, so a later setCategory does not change where a row that
        // already exists navigates.
        String categoryId = mCategory.getId();

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuTop.getInstance().toggleExtendView();

                // The listing receives the top menu's current pre-title.
                String preTitle = MenuTop.getInstance().getPreTitlePage();
                Manager.getInstance().openListingProduct(categoryId,preTitle);
            }
        });

        return rootView;
    }

    public void setCategory(Category category) {
        this.mCategory = category;
    }

    public void setParentCategoryName(String parentCategoryName) {
        this.mParentCategoryName = parentCategoryName;
    }
}
