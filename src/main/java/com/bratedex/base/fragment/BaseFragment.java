/*
 * Template for the app's fragments: onCreate reads a BaseData map from the arguments and logs a
 * select_content analytics event with the page name. onCreateView inflates the subclass layout,
 * then calls initView, setupMenu, initController and initSwipeRefreshLayout in that order.
 * Pull-to-refresh goes through the controller, and refreshPageComplete stops the spinner once
 * loading ends.
 */
package com.bratedex.base.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bratedex.R;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.common.TrackingAnalytics;

import java.util.HashMap;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected BaseController mController;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected HashMap<String, Object> mHashMapData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDataFromBundle();
        sendTrackingAnalyticsOpenPage();
    }

    /**
     * Expects the arguments bundle to hold a BaseData under "data"; without it mHashMapData stays
     * null.
     */
    protected void getDataFromBundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            BaseData data = bundle.getParcelable("data");
            if (data != null)
                mHashMapData = data.getData();
        }
    }

    protected void sendTrackingAnalyticsOpenPage() {
        String page = getPageName();
        Bundle bundle = new Bundle();
        bundle.putString("page_name", page);
        TrackingAnalytics.getInstance().logEvent("select_content", bundle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, layout_ attributes on the layout's root element are not applied.
        rootView = inflater.inflate(getLayoutId(), null, false);
        // rootView is assigned first, so subclasses can look up their views in it from initView.
        initView();
        setupMenu();
        initController();
        initSwipeRefreshLayout();
        return rootView;
    }

    protected void initSwipeRefreshLayout(){
        // The refresh layout is searched in the host activity's whole window, not only this
        // fragment's view, so a swipe_container from the activity or another attached fragment can
        // be picked up; the cast needs getContext to be an Activity.
        Activity activity = (Activity) getContext();
        mSwipeRefreshLayout = (SwipeRefreshLayout) activity.getWindow().findViewById(R.id.swipe_container);
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    Log.e("BaseFragment", "onRefresh");
                    refreshPage();
                }
            });
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Does nothing while initController has not set a controller.
     */
    protected void refreshPage(){
        if(mController != null)
            mController.refresh();
    }

    public void refreshPageComplete(){
        if(mSwipeRefreshLayout != null) {
            if(mSwipeRefreshLayout.isRefreshing()){
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    protected abstract int getLayoutId();
    protected abstract String getPageName();

    protected abstract void initView();

    protected void setupMenu() {

    }

    protected abstract void initController();

    /**
     * Null both when there is no argument map and when the key is missing.
     */
    public Object getValueWithKey(String key) {
        if (mHashMapData == null) {
            return null;
        }
        return mHashMapData.get(key);
    }
    public void showLoading(boolean isShow) {
        GlobalLoading.getInstance().showLoading(isShow);
    }
}
