/*
 * Base for models that read local data instead of the network: subclasses override request, use
 * the callbacks set beforehand and keep named Collection results in a map.
 */
package com.bratedex.base.database.model;

import com.bratedex.base.database.db.TitanDatabase;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;

import java.util.HashMap;

public class OfflineModel {
    protected ModelSuccessCallBack mSuccessCallBack;
    protected ModelFailCallBack mFailCallBack;
    protected TitanDatabase mDb;

    protected HashMap<String, Collection> mCollections;
    /**
     * Needs Manager to already have a current activity; the database gets only its application
     * context.
     */
    public OfflineModel() {
        mDb = TitanDatabase.getInstance(Manager.getInstance().getCurrentActivity().getApplicationContext());
        mCollections = new HashMap<String, Collection>();
    }

    public void setSuccessCallBack(ModelSuccessCallBack successCallBack) {
        mSuccessCallBack = successCallBack;
    }

    public void setFailCallBack(ModelFailCallBack failCallBack) {
        mFailCallBack = failCallBack;
    }

    public void request() {}

    /**
     * Returns null both for an unknown key and for a key stored with null.
     */
    public Collection getCollection(String key){
        if(mCollections.containsKey(key)){
            return mCollections.get(key);
        }
        return null;
    }

    /**
     * A repeated key replaces the earlier collection.
     */
    public void addCollection(String key, Collection collection){
        mCollections.put(key, collection);
    }
}
