/*
 * Builds the clickable view for one category entity: its upper-cased "name" label and a tap that
 * opens the product listing for its "cate_id" under "Shop". mContext from BaseComponent must be
 * set before createView, which inflates the layout from it.
 */
package com.bratedex.catalog.category.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.common.Utils;

public class CategoryComponent extends BaseComponent {

    protected Entity mCategory;

    public CategoryComponent(Entity category) {
        mCategory = category;
    }

    @Override
    public View createView() {
        // Each call inflates a new view and replaces rootView.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_category, null, false);
        String name = mCategory.getString("name");
        TextView tvCategoryName = rootView.findViewById(R.id.tv_category_name);
        if(Utils.validateString(name)) {
            // toUpperCase() follows the default locale, so under Turkish "i" becomes "İ"; a
            // rejected name leaves the layout's own text.
            tvCategoryName.setText(name.toUpperCase());
        }

        final String cate_id = mCategory.getString("cate_id");
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Manager.getInstance().openListingProduct(cate_id, "Shop");
            }
        });
        return rootView;
    }
}
