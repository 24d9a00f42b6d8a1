/*
 * Builds a vertical stack of store cards from the entities passed to setListStores, leaving out
 * any entity whose "status" is false, and keeps the built cards in mListComponents. Each card
 * reports its expansion through a StoreCallback that routes to updateShowMoreDetail, which
 * collapses the other open cards. After the stack is built, the card whose "location_product"
 * equals the store ID saved in TmpData under "storeIDForRSVP" is expanded, or the first card when
 * none matches.
 */
package com.bratedex.more.component;

import android.view.View;
import android.widget.LinearLayout;

import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.network.Entity;
import com.bratedex.common.TmpData;
import com.bratedex.more.callback.StoreCallback;

import java.util.ArrayList;

public class ListStoreComponent extends BaseComponent
{
    /**
     * Set through setListStores, which must be called before createView; while it is null the
     * returned layout has no cards.
     */
    protected ArrayList<Entity> mListStores;
    protected ArrayList<StoreComponent> mListComponents = new ArrayList<>();

    @Override
    public View createView()
    {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        String storeIDRSVP = getStoreIDRSVP();
        boolean hasShortStoreIDRSVP = false;
        if (mListStores != null)
        {
            for (int i = 0; i < mListStores.size(); i++)
            {
                Entity entity = mListStores.get(i);
                if (entity.getBoolean("status"))
                {
                    // Entity and callback are set before createView because the card binds its
                    // views from the entity while it inflates.
                    StoreComponent component = new StoreComponent();
                    component.setEntity(entity);
                    component.setCallback(new StoreCallback()
                    {
                        @Override
                        public void showMoreDetail(String idComponent)
                        {
                            updateShowMoreDetail(idComponent);
                        }
                    });

                    mListComponents.add(component);
                    layout.addView(component.createView());

                    // The card is expanded only after its createView has run, since showMoreInfor
                    // changes views that exist only after inflation.
                    if (storeIDRSVP.equals(entity.getString("location_product")))
                    {
                        hasShortStoreIDRSVP = true;
                        component.showMoreInfor();
                    }
                }
            }

            // Expand the first store when none matches the RSVP store
            if (!hasShortStoreIDRSVP && !mListComponents.isEmpty())
            {
                mListComponents.get(0).showMoreInfor();
            }
        }
        return layout;
    }

    protected String getStoreIDRSVP()
    {
        // Returns an empty string when TmpData holds nothing under the key; any stored value is
        // cast to String.
        String shortStoreID = "";
        Object obj = TmpData.getInstance().get("storeIDForRSVP");
        if (obj != null)
        {
            shortStoreID = (String) obj;
        }
        return shortStoreID;
    }

    protected void updateShowMoreDetail(String idComponent)
    {
        for (int i = 0; i < mListComponents.size(); i++)
        {
            StoreComponent component = mListComponents.get(i);
            // Skips the card that raised the callback, because that card expands itself after
            // notifying, and leaves already closed cards alone.
            if (!idComponent.equals(component.getIDComponent()) && component.isShowing())
            {
                component.hideMoreDetail();
            }
        }
    }

    public void setListStores(ArrayList<Entity> listStores)
    {
        mListStores = listStores;
    }
}
