/*
 * Requests the homepage endpoint and parses the JSON response into collections stored under three
 * identifiers, which HomeController reads back with the same constants. Banners come from a JSON
 * array, one Banner per element. New arrivals and the featured collection each come from one JSON
 * object, turned into a single HomeItem. Each section is parsed in its own try block, so a
 * malformed section is logged and skipped while the others still load.
 */
package com.bratedex.home.model;

import android.util.Log;

import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Model;
import com.bratedex.common.Utils;
import com.bratedex.home.entity.Banner;
import com.bratedex.home.entity.HomeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeModel extends Model {

    public static final String NEW_ARRIVALS_DATA_IDENTIFIER = "new_arrivals";
    public static final String FEATURED_COLLECTIONS_DATA_IDENTIFIER = "featured_collection";
    public static final String BANNERS_DATA_IDENTIFIER = "banners";

    @Override
    public void setEndPoint() {

        this.mEndPoint = "V1/homepageData";

    }

    @Override
    protected void parseData(String data) {

        JSONObject obj = Utils.convertToJSON(data);

        // If the response does not convert to JSON, no collection is added.
        if (obj != null) {

            // Parse banners data
            try {

                if (obj.has(BANNERS_DATA_IDENTIFIER)) {

                    JSONArray bannersData = obj.getJSONArray(BANNERS_DATA_IDENTIFIER);

                    // An empty banners array adds no collection at all, not an empty one.
                    if (bannersData != null && bannersData.length() > 0) {

                        parseBannersData(bannersData);

                    }
                }
            } catch (JSONException e) {

                Log.e("HomeModel", "parseData " + e.getMessage());

            }

            // Parse new arrivals data
            try {

                if (obj.has(NEW_ARRIVALS_DATA_IDENTIFIER)) {

                    // getJSONObject throws when the key holds a non-object value such as an array;
                    // the catch below then skips only this section.
                    JSONObject newArrivalsData = obj.getJSONObject(NEW_ARRIVALS_DATA_IDENTIFIER);

                    if (newArrivalsData != null) {

                        parseItem(NEW_ARRIVALS_DATA_IDENTIFIER, newArrivalsData);

                    }
                }

            } catch (JSONException e) {

                Log.e("HomeModel", "parseData " + e.getMessage());

            }

            // Parse featured collection data
            try {

                if (obj.has(FEATURED_COLLECTIONS_DATA_IDENTIFIER)) {

                    JSONObject featuredCollectionsData = obj.getJSONObject(FEATURED_COLLECTIONS_DATA_IDENTIFIER);

                    if (featuredCollectionsData != null) {

                        parseItem(FEATURED_COLLECTIONS_DATA_IDENTIFIER, featuredCollectionsData);

                    }
                }

            } catch (JSONException e) {

                Log.e("HomeModel", "parseData " + e.getMessage());

            }
        }
    }

    /**
     * Any bad element aborts the loop before addCollection, so one malformed banner drops them
     * all. For example, with three elements where the second is not an object, no banner
     * collection is stored.
     */
    protected void parseBannersData(JSONArray array) {

        try {

            Collection collection = new Collection();

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);

                Banner banner = new Banner();
                banner.setJSON(obj);

                collection.addEntity(banner);

            }

            addCollection(BANNERS_DATA_IDENTIFIER, collection);

        } catch (Exception ignored) {

        }
    }

    /**
     * Stores a one-entity collection, which createHomeItemComponent relies on when it reads index
     * 0. Products are parsed here so the item's list is ready before use.
     */
    protected void parseItem(String dataIdentifier, JSONObject obj) {

        Collection collection = new Collection();

        HomeItem item = new HomeItem();
        item.setJSON(obj);
        item.parseListProducts();
        collection.addEntity(item);
        addCollection(dataIdentifier, collection);

    }
}
