/*
 * Callback a size value cell uses to report the tapped value.
 */
package com.bratedex.catalog.product.component;

import com.bratedex.catalog.product.entity.ValueOptionEntity;

public interface ValueSizeOptionCallBack {
    void onChange(ValueOptionEntity valueOptionEntity);
}
