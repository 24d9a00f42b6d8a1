/*
 * Network model for the customer attribute metadata endpoint.
 */
package com.bratedex.customer.model;

import com.bratedex.base.network.Model;

public class AttributeMetadataModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/attributeMetadata/customer";
    }
}
