/*
 * Mutable holder pairing a payment type's display title and icon with the Fragment that shows it,
 * plus a layout flag that stays false until set; callers fill it through the setters.
 */
package com.garrovo.my2c2psdk.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class PaymentTypeInfo
{
    private boolean mContainPaymentLayout = false;
    private Drawable mPaymentTypeIcon;
    private Fragment mFragment;
    private String mPaymentTypeTitle;

    public  boolean getContainPaymentLayout()
    {
        return mContainPaymentLayout;
    }

    public  Fragment getFragment()
    {
        return mFragment;
    }

    public  Drawable getPaymentTypeIcon()
    {
        return mPaymentTypeIcon;
    }

    public  String getPaymentTypeTitle()
    {
        return mPaymentTypeTitle;
    }

    public void setContainPaymentLayout (boolean containPaymentLayout)
    {
        mContainPaymentLayout = containPaymentLayout;
    }

    public void setFragment (Fragment fragment)
    {
        mFragment = fragment;
    }

    public void setPaymentTypeIcon (Drawable paymentTypeIcon)
    {
        mPaymentTypeIcon = paymentTypeIcon;
    }

    public void setPaymentTypeTitle (String paymentTypeTitle)
    {
        mPaymentTypeTitle = paymentTypeTitle;
    }

    /**
     * Loads the icon from resource id and, if that lookup throws for any reason such as a missing
     * resource, loads defaultId instead; a failure on defaultId is not caught and reaches the
     * caller.
     */
    public void setPaymentTypeIcon (Context context, int id, int defaultId)
    {
        try {
            mPaymentTypeIcon = ContextCompat.getDrawable(context, id);
        }
        catch (Exception e) {
            mPaymentTypeIcon = ContextCompat.getDrawable(context, defaultId);
        }
    }
}
