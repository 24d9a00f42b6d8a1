/*
 * Callback contract for reporting the size value a user picks.
 */
package com.bratedex.catalog.product.callback;

import com.bratedex.catalog.product.entity.ValueOptionEntity;

public interface SizeOptionCallBack {
    void selectSize(ValueOptionEntity entity);
}
