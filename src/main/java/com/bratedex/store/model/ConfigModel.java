/*
 * Points a base Model at the V1/getStoreConfigs endpoint, keeping inherited parsing.
 */
package com.bratedex.store.model;

import com.bratedex.base.network.Model;

public class ConfigModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/getStoreConfigs";
    }
}
