/*
 * Shows a banner list as a horizontally scrolling RecyclerView backed by a BannerAdapter and
 * returns the inflated layout as this component's view.
 */
package com.bratedex.home.component;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.home.adapter.BannerAdapter;

import java.util.ArrayList;

public class BannerComponent extends BaseComponent {

    protected RecyclerView rcvBanners;
    protected ArrayList<Entity> mListBanners;

    public BannerComponent(ArrayList<Entity> listBanners) {
        // Kept by reference and handed unchanged to the adapter in createView.
        this.mListBanners = listBanners;
    }

    @Override
    public View createView() {
        // mContext is inherited from BaseComponent and must be available before createView runs.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.component_banner,null,false);

        rcvBanners = rootView.findViewById(R.id.rcv_banners);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcvBanners.setLayoutManager(layoutManager);

        // A new adapter is built on each createView call, sharing the same list.
        BannerAdapter adapter = new BannerAdapter();
        adapter.setListBanners(mListBanners);
        rcvBanners.setAdapter(adapter);

        return rootView;
    }
}
