/*
 * Holds one sort field and its direction, and renders them as two query pairs under the prefix
 * that Model.processSort supplies.
 */
package com.bratedex.base.network;

public class SortItem {

    /**
     * The constructor does not check that a direction is one of these.
     */
    public interface SortDirection {
        String ASC = "ASC";
        String DESC = "DESC";
    }

    private String mFieldName;
    private String mDirection;

    public SortItem(String fieldName, String direction) {
        this.mFieldName = fieldName;
        this.mDirection = direction;
    }

    // searchCriteria[sortOrders][0][field]=entity_id&searchCriteria[sortOrders][0][direction]=DESC
    public String build(String para) {
        // Example: the prefix "searchCriteria[sortOrders][0]" with "entity_id" and DESC gives the
        // two pairs joined by "&", unencoded. A null field is written as "null".
        String field = para + "[field]=" + mFieldName;
        String direction = para + "[direction]=" + mDirection;

        return field + "&" + direction;
    }

    public String getFieldName() {
        return mFieldName;
    }

    public void setFieldName(String fieldName) {
        this.mFieldName = fieldName;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String direction) {
        this.mDirection = direction;
    }
}
