/*
 * Network model whose endpoint callers extend, for example with register.
 */
package com.bratedex.more.model;

import com.bratedex.base.network.Model;

public class NotificationModel extends Model {
    @Override
    public void setEndPoint() {
        mEndPoint = "V1/notification";
    }
}
