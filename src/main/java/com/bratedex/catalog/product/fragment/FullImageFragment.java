/*
 * Shows a product's images full screen. initView builds a FullImageComponent from the
 * "list_images" value and adds its view to the container. setupMenu makes the top bar transparent,
 * gives it a back action and the product name that ProductFragment stored in TmpData, and hides
 * the bottom menu. Pull-to-refresh is switched off, and onDestroy resets the top bar that
 * setupMenu changed.
 */
package com.bratedex.catalog.product.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.R;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.catalog.product.component.FullImageComponent;
import com.bratedex.common.TmpData;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

import java.util.ArrayList;

public class FullImageFragment extends BaseFragment {
    public static FullImageFragment newInstance(BaseData data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);

        FullImageFragment fragment = new FullImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public FullImageFragment() {
        // Required empty public constructor
    }

    @Override
    protected void initController() {
    }

    @Override
    protected void initView() {
        LinearLayout llFullImages = rootView.findViewById(R.id.ll_full_images);
        // When no image list was passed, the container stays empty. The value is cast to a raw
        // ArrayList, so its element type is not checked here.
        Object listImages = getValueWithKey("list_images");

        if (listImages != null) {
            ArrayList images = (ArrayList) listImages;
            FullImageComponent component = new FullImageComponent(images);
            View imagesView = component.createView();
            llFullImages.addView(imagesView);
        }
    }

    @Override
    protected void setupMenu() {
        Object productName = TmpData.getInstance().get("product_name");
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setPreTitle(null);
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });

        // The name is only shown if a product page stored it earlier; otherwise no page title is
        // set here.
        if (productName != null) {
            String name = (String) productName;
            MenuTop.getInstance().setTitlePageSmall(name);
        }

        MenuBottom.getInstance().showMenu(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_full_image;
    }

    @Override
    protected String getPageName() {
        return "FullImage";
    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();

        // The base class may not have created a refresh layout for this page, hence the null check
        // before disabling it.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuTop.getInstance().resetToDefault();
    }
}
