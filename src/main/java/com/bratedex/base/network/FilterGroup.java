/*
 * Collects FilterItem entries and renders them as indexed query-string parameters under a
 * caller-given prefix, one field, value and condition_type triple per item. Items are added either
 * ready-made or from three strings, and build reads them in insertion order.
 */
package com.bratedex.base.network;

import java.util.ArrayList;

public class FilterGroup
{

    private ArrayList<FilterItem> mListFilterItems;

    public FilterGroup()
    {
        mListFilterItems = new ArrayList<>();
    }


    public String build(String prefixFilter)
    {
        // An empty list yields null rather than an empty string.
        if (mListFilterItems.size() > 0)
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mListFilterItems.size(); i++)
            {

                String index = String.valueOf(i);
                FilterItem item = mListFilterItems.get(i);

                // With prefix "f" and one item (name, x, eq), the output is
                // f[0][field]=name&f[0][value]=x&f[0][condition_type]=eq& and the next item uses
                // index 1.
                builder.append(prefixFilter + "[" + index + "][field]=" + item.getFieldName());
                builder.append("&");
                builder.append(prefixFilter + "[" + index + "][value]=" + item.getSearchValue());
                builder.append("&");
                builder.append(prefixFilter + "[" + index + "][condition_type]=" + item.getConditionType());

                // Inside the loop i is always below the size, so an ampersand follows every item,
                // including the last.
                if (i < mListFilterItems.size())
                {
                    builder.append("&");
                }
            }
            return builder.toString();
        }
        return null;
    }

    public void addFilterItem(String fieldName, String searchValue, String conditionType)
    {
        FilterItem filterItem = new FilterItem();
        filterItem.setFieldName(fieldName);
        filterItem.setSearchValue(searchValue);
        filterItem.setConditionType(conditionType);
        this.addFilterItem(filterItem);
    }

    public void addFilterItem(FilterItem item)
    {
        mListFilterItems.add(item);
    }

    public ArrayList<FilterItem> getListFilterItems()
    {
        return mListFilterItems;
    }

    public void setListFilterItems(ArrayList<FilterItem> listFilterItems)
    {
        mListFilterItems = listFilterItems;
    }


}
