/*
 * Holds one filter condition as three plain strings, a field name, a search value and a condition
 * type, which FilterGroup reads when it builds query parameters. The nested constants give
 * condition tokens, but the setter accepts any string.
 */
package com.bratedex.base.network;

public class FilterItem
{

    private String mFieldName;
    private String mSearchValue;
    private String mConditionType;

    /**
     * Interface fields are implicitly static and final, so these act as shared string constants;
     * for example, FilterItem.ConditionType.EQ yields "eq".
     */
    public interface ConditionType
    {
        public String EQ = "eq";
        public String NEQ = "neq";
        public String LIKE = "like";
        public String NOTNULL = "notnull";
        public String NULL = "null";
        public String MOREQ = "moreq";
        public String GT = "gt";
        public String LT = "lt";
        public String GTEQ = "gteq";
        public String LTEQ = "lteq";
        public String FROM = "from";
        public String TO = "to";
        public String IN = "in";
        public String NIN = "nin";
        public String FINSET = "finset";
    }

    public String getFieldName()
    {
        return mFieldName;
    }

    public void setFieldName(String fieldName)
    {
        mFieldName = fieldName;
    }


    public String getSearchValue()
    {
        return mSearchValue;
    }

    public void setSearchValue(String searchValue)
    {
        mSearchValue = searchValue;
    }

    public String getConditionType()
    {
        return mConditionType;
    }

    public void setConditionType(String conditionType)
    {
        mConditionType = conditionType;
    }
}
