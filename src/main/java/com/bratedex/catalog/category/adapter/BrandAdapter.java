/*
 * Shows brand entities in a RecyclerView as tiles one third of the screen wide and two thirds as
 * tall as they are wide. Binding sizes the tile, loads the entity's "image" URL when it is valid
 * and wires a click that opens the product listing for the entity's "cate_id", titled with its
 * "name".
 */
package com.bratedex.catalog.category.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.Utils;

import java.util.ArrayList;

public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.Holder>{

    /**
     * Tile width: one third of Utils.getScreenWidth(), computed once in the constructor.
     */
    protected int mSize;

    /**
     * The caller's list is stored, not copied; getItemCount reads its current size.
     */
    protected ArrayList<Entity> mListBrands;

    public BrandAdapter(ArrayList<Entity> listBrands) {
        mListBrands = listBrands;
        calDimension();
    }

    protected void calDimension() {
        int screenWidth = Utils.getScreenWidth();
        // Integer division: a width of 1080 gives 360, and 1081 also gives 360.
        mSize = (screenWidth)/3;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so the root's XML layout params are dropped; onBindViewHolder
        // sets them instead.
        View layoutView = inflater.inflate(R.layout.item_adapter_brand, null, false);
        return new Holder(layoutView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        int width = mSize;
        // mSize * 2 is evaluated before the division, so 360 gives 720 / 3 = 240.
        int height = mSize * 2/3;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        holder.itemView.setLayoutParams(layoutParams);

        Entity entity = mListBrands.get(position);
        String imageURL = entity.getString("image");
        // The image load is skipped when Utils.validateString rejects the URL.
        if(Utils.validateString(imageURL)) {
            new ImageLoader().drawCategoryImage(holder.imgBrand, imageURL);
        }

        final String brandName = entity.getString("name");
        final String cate_id = entity.getString("cate_id");
        // A new listener replaces the old one on every bind, so a recycled view opens the brand
        // now bound to it; the values are captured as final locals.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also passes the brand name, which CategoryComponent's two-argument call leaves
                // out.
                Manager.getInstance().openListingProduct(cate_id, "Shop", brandName);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mListBrands.size();
    }

    public class Holder extends RecyclerView.ViewHolder{

        private ImageView imgBrand;

        public Holder(View itemView) {
            super(itemView);
            imgBrand = itemView.findViewById(R.id.img_brand);
        }
    }
}
