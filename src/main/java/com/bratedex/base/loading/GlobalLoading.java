/*
 * Process-wide singleton that shows or hides one loading overlay view; init must be given the view
 * before showLoading, which switches it between VISIBLE and GONE.
 */
package com.bratedex.base.loading;

import android.view.View;

public class GlobalLoading {

    private static GlobalLoading instance;

    protected View mRootview;

    public static GlobalLoading getInstance() {
        if (instance == null) {
            instance = new GlobalLoading();
        }
        return instance;
    }

    /**
     * The empty click listener makes the overlay take the taps itself while it is visible, so
     * views beneath it do not get them.
     */
    public void init(View rootview) {
        mRootview = rootview;

        mRootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing
            }
        });

    }

    public void showLoading(boolean isShow) {
        if (isShow) {
            mRootview.setVisibility(View.VISIBLE);
        } else {
            mRootview.setVisibility(View.GONE);
        }
    }

}
