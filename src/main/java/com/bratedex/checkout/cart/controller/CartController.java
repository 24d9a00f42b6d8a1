/*
 * Drives the cart screen: it loads the cart's items and totals from the server, keeps the coupon
 * state in sync, removes items on request and decides where the checkout button leads. Each
 * request picks a CartModel addressed by "mine" for logged-in users or a GuestCartModel addressed
 * by the stored quote id, and results reach the screen through the CartDelegate. Totals are built
 * in a chain: getTotal fetches totals, getAppliedCouponCode then asks whether a coupon is applied,
 * and createTotalComponent builds the total view with that flag. A successful coupon apply, coupon
 * delete or item removal calls getTotal again, so the total view is rebuilt from fresh server data
 * rather than patched. The virtual flag set while loading items later steers checkoutAction.
 */
package com.bratedex.checkout.cart.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.AddressValidationDialog;
import com.bratedex.base.component.UpdateAppDialog;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Error;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.cart.callback.TotalCallback;
import com.bratedex.checkout.cart.component.PromoNotifyDialog;
import com.bratedex.checkout.cart.component.QuoteItemsComponent;
import com.bratedex.checkout.cart.component.TotalComponent;
import com.bratedex.checkout.cart.delegate.CartDelegate;
import com.bratedex.checkout.cart.entity.QuoteItem;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.cart.model.GuestCartModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.store.entity.StoreConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CartController extends BaseController{

    /**
     * Receives each built view and has no null check, so it must be set before any response
     * arrives; getQuoteItems casts it to BaseFragment on refresh, so refresh needs a delegate that
     * is a BaseFragment.
     */
    protected CartDelegate mDelegate;

    /**
     * Cached so resume can redraw without a request; null when the cart is empty or the items
     * request failed.
     */
    protected QuoteItemsComponent mQuoteItemsComponent;
    /**
     * Set only by createTotalComponent, so it stays null until the first totals and coupon lookups
     * finish, which is why resume checks it.
     */
    protected TotalComponent mTotalComponent;

    /**
     * Each request builds a new model and stores it here before sending; the callbacks read the
     * response back through these fields, so they rely on the field still holding the model of the
     * request that completed. mPromoModel is shared by the coupon read, apply and delete requests.
     */
    protected CartModel mCartModel, mTotalModel, mPromoModel;

    /**
     * Null until start runs initListener, so getCheckoutListener returns null before start.
     */
    protected View.OnClickListener mCheckoutListener;

    /**
     * Only checkHasVirtual writes this.
     */
    protected boolean hasVirtual = false;

    /**
     * Sends the items and totals requests without waiting for either, then builds the checkout
     * listener and registers the remove-item receiver.
     */
    @Override
    public void start() {
        getQuoteItems(false);
        getTotal();
        initListener();
        registerRemoveQuoteItemEvent();
    }

    /**
     * Reloads items and totals only; passing true makes getQuoteItems skip the global spinner and
     * end with refreshPageComplete. The listener and receiver from start are kept.
     */
    @Override
    public void refresh() {
        getQuoteItems(true);
        getTotal();
    }

    protected void initListener(){
        mCheckoutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are stopped with the login dialog only when the store config disallows
                // guest checkout; logged-in users and allowed guests go straight to
                // checkoutAction.
                if (!DataLocal.IS_LOGGED_IN && !StoreConfig.getInstance().isAllowGuestCheckout()){
                    showRequireLoginDialogForGuest();
                } else {
                    checkoutAction();
                }
            }
        };
    }

    /**
     * Offers login as the only way on: the button opens the login page with type_open 6, while
     * closing the dialog does nothing and leaves the cart as it is.
     */
    protected void showRequireLoginDialogForGuest(){
        UpdateAppDialog updateAppDialog = new UpdateAppDialog(Manager.getInstance().getCurrentActivity());
        updateAppDialog.setShowCloseIcon(true);
        updateAppDialog.setContent("Please log-in to checkout");
        updateAppDialog.setShowIcon(false);
        updateAppDialog.setTextButton("OK");
        updateAppDialog.setCallBack(new SuccessDialogCallBack() {
            @Override
            public void done() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type_open", 6);
                Manager.getInstance().openLoginPage(params);
            }

            @Override
            public void close() {
            }
        });
        updateAppDialog.show();
        updateAppDialog.getWindow().setGravity(Gravity.CENTER);
        updateAppDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Picks the next screen from three facts: login state, whether the cart holds a virtual
     * product (hasVirtual from the last item load) and the customer's saved addresses.
     */
    protected void checkoutAction(){
        TrackingAnalytics.getInstance().logEvent("begin_checkout", null);
        if (DataLocal.IS_LOGGED_IN){
            // A cart with any virtual item goes to the pre-order checkout with a billing address:
            // the default billing address when it exists and validates, otherwise the address from
            // getFirstValidAddress.
            if (hasVirtual){
                if (Customer.getInstance().hasAddress()){
                    if (Customer.getInstance().hasValidAddress()){
                        Address defaultBillingAddress = Customer.getInstance().getDefaultBillingAddress();
                        if (defaultBillingAddress != null && defaultBillingAddress.isValidateAddress()){
                            Manager.getInstance().openPreOrderCheckout(defaultBillingAddress);
                        } else {
                            Address firstProperAddress = Customer.getInstance().getFirstValidAddress();
                            Manager.getInstance().openPreOrderCheckout(firstProperAddress);
                        }
                    } else {
                        // The customer has addresses but hasValidAddress reports none valid, so
                        // the dialog offers editing one or creating one.
                        showNoValidAddressDialog(true);
                    }
                } else {
                    // No saved address at all opens the address form; type_open 6 here and 4 in
                    // the non-virtual branch match the values the create action of
                    // showNoValidAddressDialog uses.
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("type_open", 6);
                    Manager.getInstance().openAddressFragment(params);
                }
            } else {
                if (Customer.getInstance().hasAddress()){
                    if (Customer.getInstance().hasValidAddress()){
                        // Non-virtual carts need only some valid address; no address is passed to
                        // openCheckoutFragment.
                        Manager.getInstance().openCheckoutFragment();
                    } else {
                        showNoValidAddressDialog(false);
                    }
                } else {
                    HashMap<String,Object> params = new HashMap<>();
                    params.put("type_open", 4);
                    Manager.getInstance().openAddressFragment(params);
                }
            }
        } else {
            // When the call came through the checkout listener, guests reach this branch only if
            // guest checkout is allowed.
            Manager.getInstance().openTypeCheckout();
        }
    }

    /**
     * isVirtual switches both the wording (billing versus shipping) and the type_open values:
     * update opens the address book with 9 or 7, create opens the address form with 6 or 4, the
     * first of each pair for virtual carts.
     */
    private void showNoValidAddressDialog(final boolean isVirtual){
        AddressValidationDialog dialog = new AddressValidationDialog(Manager.getInstance().getCurrentActivity());
        dialog.setContent(
                "You do not have a valid "
                + (isVirtual ? "billing address" : "shipping address")
                + ". Please update your address or create a new one."
        );
        dialog.setCallback(new AddressValidationDialog.AddressValidationCallback() {
            @Override
            public void updateAction() {
                HashMap<String,Object> params = new HashMap<>();
                if (isVirtual){
                    params.put("type_open", 9);
                }else{
                    params.put("type_open", 7);
                }
                Manager.getInstance().openAddressBookFragment(params);
            }

            @Override
            public void createANewOneAction() {
                HashMap<String,Object> params = new HashMap<>();
                if (isVirtual){
                    params.put("type_open", 6);
                }else{
                    params.put("type_open", 4);
                }
                Manager.getInstance().openAddressFragment(params);
            }
        });
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * isRefresh false shows the global spinner for the whole request; true leaves the spinner
     * alone and ends instead with refreshPageComplete on the delegate.
     */
    protected void getQuoteItems(final boolean isRefresh){
        if (!isRefresh){
            GlobalLoading.getInstance().showLoading(true);
        }
        if (DataLocal.IS_LOGGED_IN){
            mCartModel = new CartModel();
            // Logged-in carts are addressed by the "mine" segment, guest carts by the locally
            // stored quote id; both paths end in "items".
            mCartModel.addDataExtendUrl("mine", "items");
        } else {
            mCartModel = new GuestCartModel();
            mCartModel.addDataExtendUrl(DataLocal.getQuoteId(), "items");
        }
        mCartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = mCartModel.getCollection("items");
                // A null or empty collection is handled like a failure and the items view is
                // cleared with null. hasVirtual is recomputed only for a non-empty list, so here
                // it keeps its previous value.
                if (collection != null && !collection.isEmpty()){
                    ArrayList<Entity> listEntities = collection.getListEntities();
                    checkHasVirtual(listEntities);
                    mQuoteItemsComponent = new QuoteItemsComponent(listEntities);
                    mDelegate.showQuoteItemsView(mQuoteItemsComponent.createView());
                } else {
                    mQuoteItemsComponent = null;
                    mDelegate.showQuoteItemsView(null);
                }
                // Exactly one of the two loading indicators is ended, matching the one started at
                // the top.
                if (isRefresh) {
                    ((BaseFragment)mDelegate).refreshPageComplete();
                }else{
                    GlobalLoading.getInstance().showLoading(false);
                }

            }
        });
        mCartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                if (isRefresh) {
                    ((BaseFragment)mDelegate).refreshPageComplete();
                }else{
                    GlobalLoading.getInstance().showLoading(false);
                }
                mQuoteItemsComponent = null;
                mDelegate.showQuoteItemsView(null);
            }
        });
        mCartModel.request();
    }

    /**
     * Entries that are not QuoteItem are skipped. The flag is cleared before each scan.
     */
    protected void checkHasVirtual(ArrayList<Entity> listItems) {
        hasVirtual = false;
        // One virtual item is enough: a cart of two simple products and one virtual product ends
        // with hasVirtual true, and later items cannot reset it.
        for (Entity ett : listItems){
            if (ett instanceof QuoteItem){
                QuoteItem item = (QuoteItem) ett;
                if ("virtual".equals(item.getProductType())){
                    hasVirtual = true;
                }
            }
        }
    }

    /**
     * No spinner here; it appears with the coupon lookup that follows. On failure nothing happens,
     * so any previous total view stays on screen.
     */
    protected void getTotal(){
        if (DataLocal.IS_LOGGED_IN){
            mTotalModel = new CartModel();
            mTotalModel.addDataExtendUrl("mine", "totals");
        } else {
            mTotalModel = new GuestCartModel();
            mTotalModel.addDataExtendUrl(DataLocal.getQuoteId(), "totals");
        }
        // The body is read as raw text and parsed by hand with Utils.convertToJSON instead of by
        // the model.
        mTotalModel.setShouldParseData(false);
        mTotalModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jsonObject = Utils.convertToJSON(mTotalModel.getOriginalData());
                if(jsonObject!=null){
                    // items_qty updates the bottom menu's cart quantity apart from the total view;
                    // a missing key leaves it unchanged, and a JSONException only skips that
                    // update.
                    if (jsonObject.has("items_qty")){
                        try {
                            String quantity = jsonObject.getString("items_qty");
                            MenuBottom.getInstance().updateQtyCart(quantity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Total total = new Total();
                    total.setJSON(jsonObject);
                    // The total view is not shown yet: it waits for the coupon lookup so the
                    // component knows whether a coupon is applied. A body that is not JSON stops
                    // the chain before this point.
                    getAppliedCouponCode(total);
                }
            }
        });
        mTotalModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {

            }
        });
        mTotalModel.request();
    }

    /**
     * Second step of the totals chain; every outcome, a failed request included, ends in
     * createTotalComponent, with false meaning no coupon.
     */
    protected void getAppliedCouponCode(final Total total){
        GlobalLoading.getInstance().showLoading(true);
        if (DataLocal.IS_LOGGED_IN){
            mPromoModel = new CartModel();
            mPromoModel.addDataExtendUrl("mine");
        } else {
            mPromoModel = new GuestCartModel();
            mPromoModel.addDataExtendUrl(DataLocal.getQuoteId());
        }
        // The path segments become mine/coupons or the quote id followed by coupons, read with
        // GET.
        mPromoModel.addDataExtendUrl("coupons");
        mPromoModel.setMethod(Model.Method.GET);
        mPromoModel.setShouldParseData(false);
        mPromoModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                String respond = mPromoModel.getOriginalData();
                Log.e("CartController", "GET COUPONT CODE " + respond);
                // An empty body or "[]" means no coupon. Any other body that still passes
                // Utils.validateString after its double quotes are removed counts as applied; for
                // example "\"SAVE10\"" becomes SAVE10. A body failing both checks counts as no
                // coupon.
                if (!Utils.validateString(respond) || respond.equals("[]")) {
                    createTotalComponent(total, false);
                } else {
                    if (Utils.validateString(respond.replace("\"", ""))){
                        createTotalComponent(total, true);
                    } else {
                        createTotalComponent(total, false);
                    }
                }
            }
        });
        mPromoModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
                createTotalComponent(total, false);
            }
        });
        mPromoModel.request();
    }

    /**
     * Replaces the cached total component each time and wires its apply and delete callbacks back
     * to this controller, so coupon actions can start only once a total view exists.
     */
    protected void createTotalComponent(Total total, boolean appliedCouponCode){
        mTotalComponent = new TotalComponent(total);
        mTotalComponent.setAppliedCouponCode(appliedCouponCode);
        mTotalComponent.setCallback(new TotalCallback() {
            @Override
            public void applyCouponCode(String code) {
                applyCouponCodeAction(code);
            }

            @Override
            public void deleteCouponCode() {
                deleteCouponCodeAction();
            }
        });
        mDelegate.showTotalView(mTotalComponent.createView());
    }

    /**
     * Sends the code with PUT under mobile-coupons and turns the JSON reply into one call to
     * notifyApplyCouponCode.
     */
    protected void applyCouponCodeAction(final String code){
        GlobalLoading.getInstance().showLoading(true);
        if (DataLocal.IS_LOGGED_IN){
            mPromoModel = new CartModel();
            mPromoModel.addDataExtendUrl("mine");
        } else {
            mPromoModel = new GuestCartModel();
            mPromoModel.addDataExtendUrl(DataLocal.getQuoteId());
        }
        String mCoupon;
        // The code becomes a single URL path segment, so it is form-encoded: "SAVE 10" is sent as
        // SAVE+10 and "A/B" as A%2FB. Java guarantees UTF-8 support, so the raw-code fallback is
        // not reached in practice.
        try {
            mCoupon = URLEncoder.encode(code, "utf-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            mCoupon = code;
        }
        mPromoModel.addDataExtendUrl("mobile-coupons", mCoupon);
        mPromoModel.setMethod(Model.Method.PUT);
        mPromoModel.setShouldParseData(false);
        mPromoModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                String respond = mPromoModel.getOriginalData();
                JSONObject parent = Utils.convertToJSON(respond);
                // Success needs a status that is true and a message string; {"status":true} with
                // no message throws at getString and is reported as a failure. A false status or a
                // reply without status is reported with a null message, which makes
                // notifyApplyCouponCode show its default text.
                if (parent != null && parent.has("status")){
                    try {
                        boolean status = parent.getBoolean("status");
                        String message = parent.getString("message");
                        if (status){
                            notifyApplyCouponCode(code, true, message);
                        }else{
                            notifyApplyCouponCode(code, false, null);
                        }
                    } catch (JSONException e) {
                        notifyApplyCouponCode(code, false, null);
                    }
                } else {
                    notifyApplyCouponCode(code, false, null);
                }
            }
        });
        mPromoModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
                // A failed request passes the error's message, which is shown instead of the
                // default text unless it fails Utils.validateString.
                notifyApplyCouponCode(code, false, error.getMessage());
            }
        });
        mPromoModel.request();
    }

    /**
     * On success getTotal rebuilds the total view, whose coupon lookup then reports the code as
     * applied, and the promo dialog is pinned to the bottom of the window, lifted by 70 dp.
     */
    protected void notifyApplyCouponCode(String code, boolean status, String message){
        if (status){
            getTotal();
            PromoNotifyDialog dialog = new PromoNotifyDialog(Manager.getInstance().getCurrentActivity());
            dialog.setCouponCode(code);
            dialog.setContentPromo(message);
            dialog.show();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.y = Utils.dpToPx(70);
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // Falls back to the generic text when no usable message came back; code ABC gives
            // "Coupon code ABC can not be applied". Re-enabling the promo input lets the user
            // retry; mTotalComponent is set here because this path starts from its callback.
            if (!Utils.validateString(message)){
                Utils.showToast("Coupon code " + code + " can not be applied");
            } else {
                Utils.showToast(message);
            }
            mTotalComponent.enableInputPromo(true);
        }
    }

    /**
     * Removes the applied coupon with DELETE on the coupons path and rebuilds totals only on a
     * confirmed success.
     */
    protected void deleteCouponCodeAction(){
        GlobalLoading.getInstance().showLoading(true);
        if (DataLocal.IS_LOGGED_IN){
            mPromoModel = new CartModel();
            mPromoModel.addDataExtendUrl("mine");
        } else {
            mPromoModel = new GuestCartModel();
            mPromoModel.addDataExtendUrl(DataLocal.getQuoteId());
        }
        mPromoModel.addDataExtendUrl("coupons");
        mPromoModel.setMethod(Model.Method.DELETE);
        mPromoModel.setShouldParseData(true);
        mPromoModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                String respond = mPromoModel.getOriginalData();
                // Only a body of true, bare or in quotes, triggers getTotal; any other reply
                // leaves the total view showing the coupon as applied.
                if (Utils.validateString(respond) && respond.replace("\"", "").equals("true")){
                    getTotal();
                }
            }
        });
        mPromoModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
            }
        });
        mPromoModel.request();
    }

    /**
     * Listens for the cart's remove_quote_item event. The intent must carry a "data" bundle, since
     * args is used unchecked, and the "quote_id" entry of the BaseData map must be a String or the
     * cast throws.
     */
    protected void registerRemoveQuoteItemEvent(){
        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle args = intent.getBundleExtra("data");
                BaseData data = args.getParcelable("event_data");
                if (data != null){
                    HashMap<String, Object> params = data.getData();
                    if (params != null && params.containsKey("quote_id")){
                        String quoteItemId = (String) params.get("quote_id");
                        removeQuoteItem(quoteItemId);
                    }
                }
            }
        };
        EventManager.getInstance().registerEvent("cart", "remove_quote_item", mReceiver);
    }

    /**
     * Uses a local model, unlike the other requests, so its callbacks do not depend on a shared
     * field. The DELETE path is mine/items/id for logged-in users or the quote id, items and id
     * for guests.
     */
    protected void removeQuoteItem(String itemId){
        GlobalLoading.getInstance().showLoading(true);
        CartModel model;
        if (DataLocal.IS_LOGGED_IN){
            model = new CartModel();
            model.addDataExtendUrl("mine");
        } else {
            model = new GuestCartModel();
            model.addDataExtendUrl(DataLocal.getQuoteId());
        }
        model.addDataExtendUrl("items", itemId);
        model.setMethod(Model.Method.DELETE);
        model.setShouldParseData(false);
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                TrackingAnalytics.getInstance().logEvent("remove_from_cart", null);
                GlobalLoading.getInstance().showLoading(false);
                // After removal both views are reloaded from the server; getQuoteItems(false)
                // shows the spinner again right after it was hidden.
                getQuoteItems(false);
                getTotal();
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(Error error) {
                GlobalLoading.getInstance().showLoading(false);
            }
        });
        model.request();
    }

    @Override
    public void resume() {
        // Redraws from cached components without any request; a null items component passes null
        // just as the empty and failed cases do, while a missing total component leaves the total
        // view untouched.
        mDelegate.showQuoteItemsView(mQuoteItemsComponent != null ? mQuoteItemsComponent.createView() : null);
        if (mTotalComponent != null) {
            mDelegate.showTotalView(mTotalComponent.createView());
        }
    }

    /**
     * Nothing is released here; the receiver registered in start stays registered.
     */
    @Override
    public void stop() {

    }

    public void setDelegate(CartDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    public View.OnClickListener getCheckoutListener() {
        return mCheckoutListener;
    }
}
