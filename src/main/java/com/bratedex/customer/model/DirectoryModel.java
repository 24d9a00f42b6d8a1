/*
 * Network model for the V1 directory endpoint under the default scope.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;

public class DirectoryModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/directory";
    }

    @Override
    public void setScope() {
        mScope = "default";
    }
}
