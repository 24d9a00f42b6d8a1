/*
 * Read-only view of one home banner, with each getter reading one key from the banner's JSON.
 * BannerType holds the int codes that getType is compared against.
 */
package com.bratedex.home.entity;

import com.bratedex.base.network.Entity;

public class Banner extends Entity {

    public interface BannerType {

        int CATEGORY = 1;
        int PRODUCT = 2;
        int RSVP = 3;
        int ONLINE_RAFFLE = 4;

    }

    public String getTitle() {

        return getString("title");

    }

    public String getImage() {

        return getString("image");

    }

    public int getType() {

        return getInt("type");

    }

    public String getItemId() {

        return getString("item_id");

    }

    public String getTag() {

        return getString("tag");

    }

    public String getDescription() {

        return getString("description");

    }

    public String getButtonTitle() {

        return getString("button_title");

    }

}
