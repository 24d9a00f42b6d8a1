/*
 * Renders a horizontally scrolled row of banner cards, each sized from the screen width and filled
 * from a Banner entity's image, tag, title, description and button text. The list must be given
 * through setListBanners before the RecyclerView asks for items, because getItemCount and
 * onBindViewHolder read it directly. A tap is routed through Manager by the banner's numeric type
 * to a category listing, a product, an RSVP screen or an online raffle, with "Home" passed as the
 * opening page.
 */
package com.bratedex.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.home.entity.Banner;

import java.util.ArrayList;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.Holder>{
    protected ArrayList<Entity> mListBanners;
    protected int mWidthItem;
    protected int mHeightItem;

    public BannerAdapter() {
        calDimension();
    }

    /**
     * Runs from the constructor; integer math goes left to right, so a 1080 px screen gives 1080*8
     * = 8640, /15 = 576 px wide, and 576*1.4 = 806.4, truncated to 806 px high.
     */
    protected void calDimension() {
        mWidthItem = Utils.getScreenWidth() * 8/15;
        mHeightItem = (int) (mWidthItem * 1.4);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent; the card's real size and margins come from the LayoutParams set
        // in onBindViewHolder.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adapter_banner,null,false);
        BannerAdapter.Holder holder = new BannerAdapter.Holder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Fresh params on each bind so margins from a recycled view never carry over: 11dp start
        // for the first card, 16dp gap before every later card, 11dp end for the last; a
        // single-item list gets both 11dp edges.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(mWidthItem, mHeightItem);
        if (position == 0) {
            param.setMarginStart(Utils.dpToPx(11));
        } else {
            param.setMarginStart(Utils.dpToPx(16));
        }
        if (position == getItemCount() - 1) {
            param.setMarginEnd(Utils.dpToPx(11));
        }

        holder.itemView.setLayoutParams(param);

        // Every entry must be a Banner; any other Entity type fails this cast.
        Banner banner = (Banner) mListBanners.get(position);

        // Each field is explicitly cleared when the value is not valid, since a recycled holder
        // would otherwise keep the previous banner's image or text.
        String image = banner.getImage();
        if (Utils.validateString(image)) {
            new ImageLoader().drawImage(holder.imgBanner, image);
        } else {
            holder.imgBanner.setImageDrawable(null);
        }

        String tag = banner.getTag();
        if (Utils.validateString(tag)) {
            holder.tvTag.setText(tag);
        } else {
            holder.tvTag.setText("");
        }

        String title = banner.getTitle();
        if (Utils.validateString(title)) {
            holder.tvTitle.setText(title);
        } else {
            holder.tvTitle.setText("");
        }

        String description = banner.getDescription();
        if (Utils.validateString(description)) {
            holder.tvDescription.setText(description);
        } else {
            holder.tvDescription.setText("");
        }

        String buttonTitle = banner.getButtonTitle();
        if (Utils.validateString(buttonTitle)) {
            holder.tvAction.setText(buttonTitle);
        } else {
            holder.tvAction.setText("");
        }

        // The listener captures this position's banner and title; a type outside 1 to 4 makes the
        // tap do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int type = banner.getType();
                if (type == 1) {
                    openCategory(banner.getItemId(), title);
                } else if (type == 2) {
                    openProduct(banner.getItemId(),title);
                } else if (type == 3) {
                    openRSVP(banner.getItemId());
                } else if (type == 4) {
                    openOnlineRaffle(banner.getItemId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Requires setListBanners to have been called with a non-null list.
        return mListBanners.size();
    }

    public void setListBanners(ArrayList<Entity> listBanners) {
        this.mListBanners = listBanners;
    }

    /**
     * Stores the banner title under "item_category" in TmpData before opening, the same key
     * ProductComponent fills with its category name.
     */
    protected void openProduct(String productId, String title) {
        TmpData.getInstance().set("item_category", title);
        Manager.getInstance().openProduct(productId,"Home",false);
    }

    protected void openCategory(String categoryId, String title) {
        Manager.getInstance().openListingProduct(categoryId,"Home",title, false);
    }

    protected void openRSVP(String eventId) {
        Manager.getInstance().openRSVPFragment(eventId, "Home");
    }

    /**
     * Opens the same RSVP screen as openRSVP but with the extra true flag for a raffle.
     */
    protected void openOnlineRaffle(String eventId) {
        Manager.getInstance().openRSVPFragment(eventId, "Home", true);
    }

    /**
     * Looks up its five views once at creation so each bind only sets their contents.
     */
    public class Holder extends RecyclerView.ViewHolder {

        protected ImageView imgBanner;
        protected TextView tvTag;
        protected TextView tvTitle;
        protected TextView tvDescription;
        protected TextView tvAction;

        public Holder(@NonNull View itemView) {
            super(itemView);
            imgBanner = itemView.findViewById(R.id.img_banner);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDescription = itemView.findViewById(R.id.tv_description);
            tvAction = itemView.findViewById(R.id.tv_action);
        }
    }
}
