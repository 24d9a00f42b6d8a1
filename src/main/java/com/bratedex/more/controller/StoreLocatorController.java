/*
 * Loads the store list for the store locator screen and, when no user position is stored yet,
 * tries to find one first. start() either goes straight to getListStore or runs checkPermission,
 * which with location permission already granted calls getUSerLocation to register the listener
 * and read a last known fix before requesting the list. The position is kept in the shared static
 * fields of DataLocal, written both here and by the listener. getListStore sends the paged request
 * through StoreLocatorModel and passes a ListStoreComponent view to the delegate, so setDelegate
 * must be called before start; stop removes any location updates.
 */
package com.bratedex.more.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.more.component.ListStoreComponent;
import com.bratedex.more.delegate.StoreLocatorDelegate;
import com.bratedex.more.fragment.StoreLocatorFragment;
import com.bratedex.more.model.StoreLocatorModel;

import java.util.ArrayList;

public class StoreLocatorController extends BaseController {

    protected LocationManager mLocationManager;
    protected LocationListener mLocationListener;
    protected Location mUserLocation;
    /**
     * One minute in milliseconds (1000 * 60 * 1 = 60000) and 10 metres: the minimum time and
     * movement between listener updates.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    protected StoreLocatorModel mModel;
    protected StoreLocatorDelegate mDelegate;

    @Override
    public void start() {
        mModel = new StoreLocatorModel();
        // A stored latitude of -1 is treated as no known position; only then is permission checked
        // and a location looked up, otherwise the list loads at once.
        if (DataLocal.USER_LATITUDE == -1) {
            checkPermission();
        } else {
            getListStore(false);
        }
    }

    protected void checkPermission() {
        // Without fine location permission the system prompt is raised and nothing else happens on
        // this path; in particular the list is not requested here.
        if (ActivityCompat.checkSelfPermission(
                Manager.getInstance().getCurrentActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(Manager.getInstance().getCurrentActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, StoreLocatorFragment.REQUEST_CODE_PERMISSION_LOCATION_STORE);
        } else {
            getUSerLocation();
        }
    }

    protected void getUSerLocation() {
        initLocationListener();
        mLocationManager = (LocationManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);
        // getting GPS status
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off the list still loads, just without a new position.
        if (!isGPSEnabled && !isNetworkEnabled) {
            // no location provider is enabled
            getListStore(false);
        } else {
            // Network is tried first, and GPS only when network gave no cached fix, so with both
            // on and a network fix GPS updates are never registered.
            if (isNetworkEnabled) {
                getLocation(LocationManager.NETWORK_PROVIDER);
            }

            // If GPS enabled and no location yet, get latitude/longitude using GPS Services
            if (isGPSEnabled && mUserLocation == null) {
                getLocation(LocationManager.GPS_PROVIDER);
            }
            // The list is requested right after this read; later fixes from the listener only
            // update DataLocal and do not reload the list.
            if (mUserLocation != null) {
                DataLocal.USER_LATITUDE = mUserLocation.getLatitude();
                DataLocal.USER_LONGITUDE = mUserLocation.getLongitude();
            }
            getListStore(false);
        }
    }

    /**
     * The listener keeps the newest fix in mUserLocation and copies it into DataLocal; the other
     * three callbacks do nothing.
     */
    protected void initLocationListener() {
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                mUserLocation = location;
                if (mUserLocation != null) {
                    DataLocal.USER_LATITUDE = mUserLocation.getLatitude();
                    DataLocal.USER_LONGITUDE = mUserLocation.getLongitude();
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
    }

    /**
     * Registers the listener for periodic updates, then takes the provider's cached fix, which can
     * be null; both steps are skipped without the permission.
     */
    protected void getLocation(String provider) {
        if (ActivityCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
        ) {
            mLocationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
            if (mLocationManager != null) {
                mUserLocation = mLocationManager.getLastKnownLocation(provider);
            }
        }
    }

    /**
     * isRefresh picks the progress UI: false shows the global loading overlay, true relies on the
     * fragment's pull-to-refresh indicator, and each callback closes whichever one was used.
     */
    protected void getListStore(boolean isRefresh) {
        if (!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }

        // Every call asks for page 1 with up to 100 stores; no later pages are requested.
        mModel.addCurrentPage(1);
        mModel.addPageSize(100);

        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                // The cast requires the delegate to be a BaseFragment whenever a refresh is
                // running.
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
                Collection collection = mModel.getCollection("items");
                if (collection != null) {
                    ArrayList<Entity> entityArrayList = collection.getListEntities();

                    // A missing items collection or an empty list leaves the current store view as
                    // it is.
                    if (entityArrayList != null && entityArrayList.size() > 0) {

                        ListStoreComponent component = new ListStoreComponent();
                        component.setListStores(entityArrayList);
                        mDelegate.showStoreView(component.createView());
                    }
                }
            }
        });
        mModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(final com.bratedex.base.network.Error error) {
                if (isRefresh) {
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    GlobalLoading.getInstance().showLoading(false);
                }
                Utils.showError(error);
            }
        });

        mModel.request();
    }

    @Override
    public void stop() {
        // Both fields are set only once getUSerLocation has run, so stop does nothing when the
        // lookup was skipped.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public void refresh() {
        // The model is cleared before getListStore adds the paging values again and resends.
        mModel.clear();
        getListStore(true);
    }

    public void setDelegate(StoreLocatorDelegate delegate) {
        this.mDelegate = delegate;
    }
}
