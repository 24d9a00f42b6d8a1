/*
 * Loads the home page data through a HomeModel and turns it into UI components handed to its
 * HomeDelegate. Both start and refresh go through getHomeData, which differs only in which
 * progress indicator is shown and ended. On success processData builds up to three sections from
 * the model, resume rebuilds them from the model already loaded, and stop cancels the model's
 * request.
 */
package com.bratedex.home.controller;

import com.bratedex.base.component.BaseComponent;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.home.component.BannerComponent;
import com.bratedex.home.component.HomeItemComponent;
import com.bratedex.home.delegate.HomeDelegate;
import com.bratedex.home.entity.HomeItem;
import com.bratedex.home.model.HomeModel;

import java.util.ArrayList;

public class HomeController extends BaseController {

    /**
     * Receives the built components; both model callbacks cast it to BaseFragment, so it must be a
     * BaseFragment that implements HomeDelegate, such as HomeFragment.
     */
    protected HomeDelegate mDelegate;
    protected HomeModel mModel;

    public HomeController() {

    }

    public void setDelegate(HomeDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void start() {

        getHomeData(false);

    }

    /**
     * Each call replaces mModel with a new HomeModel, so processData, resume and stop act on the
     * latest request. When isRefresh is true the global overlay is skipped and the request instead
     * ends the refresh through refreshPageComplete.
     */
    protected void getHomeData(final boolean isRefresh) {

        if (!isRefresh) {

            GlobalLoading.getInstance().showLoading(true);

        }

        mModel = new HomeModel();

        mModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

                Utils.showError(error);

                // Each outcome ends the same indicator that was started, so neither stays visible
                // after an error.
                if (isRefresh) {

                    ((BaseFragment) mDelegate).refreshPageComplete();

                } else {

                    GlobalLoading.getInstance().showLoading(false);

                }

            }
        });

        mModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {

                if (isRefresh) {

                    ((BaseFragment) mDelegate).refreshPageComplete();

                } else {

                    GlobalLoading.getInstance().showLoading(false);

                }

                // Components are rebuilt only on success; after a failure the page keeps its
                // current views.
                processData();

            }
        });

        mModel.request();

    }

    @Override
    public void resume() {

        processData();

    }

    @Override
    public void refresh() {

        getHomeData(true);

    }

    @Override
    public void stop() {

        mModel.cancel();

    }

    /**
     * The order of the adds sets the display order: banners, then new arrivals, then featured
     * collection. A section whose collection is null or empty is skipped, so addComponents can
     * receive an empty list, which HomeFragment handles by clearing its layout.
     */
    protected void processData() {

        ArrayList<BaseComponent> listComponents = new ArrayList<>();

        // Banner
        Collection banners = mModel.getCollection(HomeModel.BANNERS_DATA_IDENTIFIER);

        if (banners != null && !banners.isEmpty()) {

            listComponents.add(new BannerComponent(banners.getListEntities()));

        }

        // New arrivals
        Collection newArrivals = mModel.getCollection(HomeModel.NEW_ARRIVALS_DATA_IDENTIFIER);

        if (newArrivals != null && !newArrivals.isEmpty()) {

            listComponents.add(createHomeItemComponent(newArrivals));

        }

        // Featured collection
        Collection featuredCollection = mModel.getCollection(HomeModel.FEATURED_COLLECTIONS_DATA_IDENTIFIER);

        if (featuredCollection != null && !featuredCollection.isEmpty()) {

            listComponents.add(createHomeItemComponent(featuredCollection));

        }

        mDelegate.addComponents(listComponents);

    }

    /**
     * Precondition: the collection is non-empty and its first entity is a HomeItem. Only that
     * entity is used, matching parseItem in HomeModel, which stores exactly one.
     */
    protected HomeItemComponent createHomeItemComponent(Collection collection) {

        HomeItemComponent hic = new HomeItemComponent();
        hic.setHomeItem((HomeItem) collection.getListEntities().get(0));

        return hic;

    }

}
