/*
 * Runs a product reservation screen. It loads one product by SKU and, for an online raffle, first
 * checks that the user is close enough to the product's store. It then builds an RSVP component
 * whose button places an order, adds the product to the cart, or enters the raffle. start() picks
 * the first step: the user's location (raffle only, when no latitude is stored), then the brand
 * option map when DataLocal.HM_BRAND is unset, then the product request, with each step calling
 * the next from its callback. Shared state lives in static DataLocal fields (user coordinates,
 * brand map, quote id) and in TmpData keys that other screens read. The delegate, SKU and raffle
 * flag must be set before start(), because callbacks use them without checks.
 */
package com.bratedex.catalog.rsvp.controller;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bratedex.base.component.AddressValidationDialog;
import com.bratedex.base.controller.BaseController;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.catalog.listingproduct.model.ProductsV2Model;
import com.bratedex.catalog.product.entity.Product;
import com.bratedex.catalog.rsvp.component.RSVPComponent;
import com.bratedex.catalog.rsvp.delegate.RSVPDelegate;
import com.bratedex.catalog.rsvp.fragment.RSVPFragment;
import com.bratedex.catalog.rsvp.model.RSVPModel;
import com.bratedex.checkout.cart.model.CartModel;
import com.bratedex.checkout.revieworder.callback.StepCallback;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Customer;
import com.bratedex.customer.model.OnlineRaffleModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller driven through the BaseController lifecycle calls start, refresh, resume and
 * stop.
 */
public class RSVPController extends BaseController {
    /**
     * Receives the product and the RSVP view. requestProduct also casts it to BaseFragment on
     * refresh, so the object passed in must be one for pull-to-refresh to work.
     */
    protected RSVPDelegate mDelegate;
    /**
     * Used as the URL path segment of the product request, as rsvp_product_sku in the addToCart
     * body, and saved to TmpData before the permission prompt.
     */
    protected String mProductSku;
    /**
     * Set only after a product response parses as JSON; resume() rebuilds the view only when this
     * is non-null.
     */
    protected Product mProduct;
    /**
     * Replaced on every processProduct or resume call; processButtonAction reads its product id
     * and captcha, and failure callbacks refresh its captcha.
     */
    protected RSVPComponent mRSVPComponent;
    /**
     * Switches three things: start() checks location first, a loaded product goes through the
     * distance check, and the button uses the raffle endpoint.
     */
    protected boolean isOnlineRaffle = false;

    //permission
    protected LocationManager mLocationManager;
    /**
     * The first fix wins: both the cached lookup in getLocation and the listener assign only while
     * this is still null.
     */
    protected Location mUserLocation;
    protected LocationListener mLocationListener;
    /**
     * Passed as the minimum distance change, in meters, to requestLocationUpdates.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * 1000 * 60 = 60000 milliseconds, so updates come at most once a minute.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;

    /**
     * Example: a raffle with USER_LATITUDE at -1 takes the location branch. A non-raffle product
     * skips location entirely even at -1 and goes to the brand map or straight to the product.
     */
    @Override
    public void start() {
        //only online raffle needs the user location
        if (DataLocal.USER_LATITUDE == -1 && isOnlineRaffle) {
            //to prevent confused when user doesn't allow location permission
            Object obj = TmpData.getInstance().get("isGrantedPermission");
            // Any Boolean under this key, true or false, shows the no-content screen instead of
            // prompting again. Only the key's presence matters here.
            if (obj != null && obj instanceof Boolean) {
                mDelegate.showNoContent(false);
            } else {
                // Location is resolved before any brand or product request, so those happen only
                // after coordinates arrive.
                checkPermission();
            }
        } else if (DataLocal.HM_BRAND == null) {
            requestBrandAttribute();
        }else {
            requestProduct(false);
        }
    }


    /**
     * With permission already granted, the location is read at once. Otherwise the prompt's result
     * goes to the activity under RSVPFragment's request code, so the flow continues outside this
     * class.
     */
    protected void checkPermission() {
        if (ContextCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //get Location
            getUSerLocation();
        } else {
            //request permission, save sku for later
            TmpData.getInstance().set("onlineRaffleSku", mProductSku);
            // Asynchronous; nothing else happens in this controller until the screen starts it
            // again.
            ActivityCompat.requestPermissions(Manager.getInstance().getCurrentActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    RSVPFragment.REQUEST_CODE_PERMISSION_LOCATION_ONLINE_RAFFLE);
        }
    }

    /**
     * Creates the listener before any provider registration, because getLocation passes
     * mLocationListener to requestLocationUpdates. The network provider is tried first and GPS
     * only when it left no cached fix. If neither has one, progress waits for the listener's first
     * callback.
     */
    protected void getUSerLocation() {

        // Must run before getLocation, which would otherwise register a null listener.
        initLocationListener();
        mLocationManager = (LocationManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With both providers off, no fix can arrive, so the no-content screen is shown instead of
        // waiting.
        if (!isGPSEnabled && !isNetworkEnabled) {
            //no content screen
            mDelegate.showNoContent(false);
        } else {
            //processing *Permission is not required in this case because the calling GPS function has been checked at the first step.
            if (isNetworkEnabled) {
                getLocation(LocationManager.NETWORK_PROVIDER);
            }

            //If GPS enabled, get latitude/longitude using GPS Services
            if (isGPSEnabled && mUserLocation == null) {
                // Also registers GPS updates, but only when the network provider gave no cached
                // fix.
                getLocation(LocationManager.GPS_PROVIDER);
            }

            // A cached fix was found right away, so coordinates are stored and the same
            // brand-or-product choice as start() follows.
            if (mUserLocation != null) {
                DataLocal.USER_LATITUDE = mUserLocation.getLatitude();
                DataLocal.USER_LONGITUDE = mUserLocation.getLongitude();
                if (DataLocal.HM_BRAND == null) {
                    requestBrandAttribute();
                }else {
                    requestProduct(false);
                }
            }
        }
    }

    /**
     * Only the first delivered location acts. Later updates, and any update after a cached fix was
     * already used, see mUserLocation set and do nothing, which keeps the brand or product request
     * from running twice.
     */
    protected void initLocationListener() {
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The guard that stops repeated updates from firing new requests.
                if (mUserLocation == null) {
                    mUserLocation = location;
                    DataLocal.USER_LATITUDE = mUserLocation.getLatitude();
                    DataLocal.USER_LONGITUDE = mUserLocation.getLongitude();
                    if (DataLocal.HM_BRAND == null) {
                        requestBrandAttribute();
                    }else {
                        requestProduct(false);
                    }
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
    }

    /**
     * Registers for ongoing updates on the provider, which stay active until stop() removes them,
     * then takes its last known location if mUserLocation is still empty. Without the permission
     * nothing is registered and mUserLocation is left as it was.
     */
    protected void getLocation(String provider) {
        if (ActivityCompat.checkSelfPermission(Manager.getInstance().getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationManager.requestLocationUpdates(
                    provider,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
            if (mLocationManager != null && mUserLocation == null) {
                //Find location
                if (mLocationManager.getLastKnownLocation(provider) != null) {
                    // Takes the provider's cached fix so the flow need not wait for a fresh
                    // update.
                    mUserLocation = mLocationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    /**
     * Pull-to-refresh path: it reloads only the product, skipping location and brand steps, and
     * hides the refresh spinner instead of the global loader.
     */
    @Override
    public void refresh() {
        requestProduct(true);
    }

    /**
     * Fetches the m_brand attribute as raw JSON and builds DataLocal.HM_BRAND, mapping each option
     * value to its label, then loads the product. Options with an invalid label or value are left
     * out. With no options the map stays null, so a later start() fetches it again.
     */
    protected void requestBrandAttribute() {
        GlobalLoading.getInstance().showLoading(true);
        ProductsV2Model productsModel = new ProductsV2Model();
        // Raw data is needed because onSuccess parses getOriginalData itself.
        productsModel.setShouldParseData(false);
        productsModel.addDataExtendUrl("attributes", "m_brand");
        productsModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                // Any parse exception below is swallowed after the loader is hidden, and the
                // product request is then not made.
                String originalData = productsModel.getOriginalData();
                try {
                    JSONObject object = new JSONObject(originalData);
                    Attribute attribute = new Attribute();
                    attribute.setJSON(object);
                    ArrayList<Entity> optList = attribute.getListAttributeOptions();
                    if (optList != null && optList.size() > 0) {

                        // Replaces any previous map; it is created only when there is at least one
                        // option.
                        DataLocal.HM_BRAND = new HashMap<>();

                        for (int i = 0; i < optList.size(); i++) {
                            Entity entity = optList.get(i);
                            String optioName = entity.getString("label");
                            String optionID = entity.getString("value");
                            if(Utils.validateString(optioName) && Utils.validateString(optionID)){
                                // If two options share a value, the later label overwrites the
                                // earlier one.
                                DataLocal.HM_BRAND.put(optionID, optioName);
                            }
                        }
                    }
                    // Runs whether or not options were found.
                    requestProduct(false);
                } catch (Exception ignore) {

                }
            }
        });

        productsModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showError(error);
                GlobalLoading.getInstance().showLoading(false);
            }
        });

        productsModel.request();
    }

    /**
     * isRefresh decides which indicator is shown and hidden: the global loader for a first load,
     * the fragment's refresh spinner otherwise. The customerId header is sent only when logged in.
     * A response that does not convert to JSON hides the indicator but shows nothing.
     */
    protected void requestProduct(boolean isRefresh) {
        if (!isRefresh) {
            GlobalLoading.getInstance().showLoading(true);
        }

        ProductsV2Model model = new ProductsV2Model();
        // The SKU becomes the extra URL path segment of the product endpoint.
        model.addDataExtendUrl(this.mProductSku);
        if (DataLocal.IS_LOGGED_IN) {
            model.addDataHeader("customerId", Customer.getInstance().getID());
        }
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject data = Utils.convertToJSON(model.getOriginalData());
                if (isRefresh) {
                    //hide pull to refresh
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    //hide loading
                    GlobalLoading.getInstance().showLoading(false);
                }
                if (data != null) {
                    mProduct = new Product();
                    mProduct.setJSON(data);
                    // A raffle product must pass the distance check before it is shown; other
                    // products are shown at once.
                    if (isOnlineRaffle) {
                        isAtStore();
                    } else {
                        processProduct();
                    }
                }
            }
        });

        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                Utils.showError(error);
                if (isRefresh) {
                    //hide pull to refresh
                    ((BaseFragment) mDelegate).refreshPageComplete();
                } else {
                    //hide loading
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });

        // Raw data is kept so onSuccess can build the Product from getOriginalData.
        model.setShouldParseData(false);
        model.request();
    }

    /**
     * Needs both store coordinates from the product's extension attributes. Without them, the
     * store name and store id go into TmpData and the no-content screen is shown with true.
     */
    protected void isAtStore() {
        //if location latitude/longitude do not existed, display no content screen
        String longitude = mProduct.getDataFromExtensionAttribute("base_longitude");
        String latitude = mProduct.getDataFromExtensionAttribute("base_latitude");
        if (Utils.validateString(longitude) && Utils.validateString(latitude)) {
            // The destination is "latitude,longitude", for example "10.5,106.7".
            String secondPath = latitude + "," + longitude;
            getDistanceFromGoogleMap(secondPath);
        } else {
            //we have the product, but the product does not have extended attribute
            String storeName = mProduct.getDataFromExtensionAttribute("base_locator_name");
            TmpData.getInstance().set("storeName", storeName);
            TmpData.getInstance().set("storeIDForRSVP", mProduct.getStoreIDLocation());
            mDelegate.showNoContent(true);
        }
    }

    /**
     * Asks the distance matrix service for the distance from the stored user coordinates to the
     * store, through the shared request queue from Manager. A network error leads to the same
     * no-content screen as a store without coordinates.
     */
    protected void getDistanceFromGoogleMap(String latLongStore) {
        GlobalLoading.getInstance().showLoading(true);
        // The origins come from the static DataLocal coordinates set during location lookup,
        // written in Java's default double text.
        String secondLink = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + DataLocal.USER_LATITUDE + "," + DataLocal.USER_LONGITUDE + "&destinations=" + latLongStore + "&key=YOUR_GOOGLE_MAPS_API_KEY";
        StringRequest request = new StringRequest(secondLink, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject origin = Utils.convertToJSON(response);
                // Only a JSON body with a status field is processed.
                if (origin != null && origin.has("status")) {
                    processDataFromGoogleMap(origin);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stores the name and id that the no-content screen reads from TmpData.
                String storeName = mProduct.getDataFromExtensionAttribute("base_locator_name");
                TmpData.getInstance().set("storeName", storeName);
                TmpData.getInstance().set("storeIDForRSVP", mProduct.getStoreIDLocation());
                mDelegate.showNoContent(true);
                GlobalLoading.getInstance().showLoading(false);
            }
        });

        Manager.getInstance().getQueue().add(request);
    }

    /**
     * Reads the allowed range from location_distance_ranger and walks the elements of the first
     * row. The first element whose distance value is within range shows the product and returns. A
     * non-OK status, missing keys, a JSON error, or every element out of range all fall through to
     * the no-content tail.
     */
    protected void processDataFromGoogleMap(JSONObject origin) {
        String rangeStr = mProduct.getDataFromExtensionAttribute("location_distance_ranger");
        float ranger = Utils.convertStringToFloat(rangeStr);

        try {
            String status = origin.getString("status");
            if (Utils.validateString(status) && status.equals("OK")) {
                if (origin.has("rows")) {
                    JSONArray rows = origin.getJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        JSONObject firstObject = rows.getJSONObject(0);
                        if (firstObject != null && firstObject.has("elements")) {
                            JSONArray distanceArr = firstObject.getJSONArray("elements");
                            if (distanceArr != null && distanceArr.length() > 0) {
                                for (int i = 0; i < distanceArr.length(); i++) {
                                    JSONObject distanceObject = distanceArr.getJSONObject(i);
                                    if (distanceObject != null && distanceObject.has("distance")) {
                                        JSONObject distanceData = distanceObject.getJSONObject("distance");
                                        if (distanceData != null && distanceData.has("value")) {
                                            double distanceValue = distanceData.getDouble("value");
                                            // Example: range 5000 with distance value 3200 shows
                                            // the product; with 7000 the loop goes on and ends in
                                            // the tail.
                                            if ((float) distanceValue <= ranger) {
                                                processProduct();
                                                GlobalLoading.getInstance().showLoading(false);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for every case that did not return above, so the store name and id are saved for
        // the no-content screen.
        GlobalLoading.getInstance().showLoading(false);
        String storeName = mProduct.getDataFromExtensionAttribute("base_locator_name");
        TmpData.getInstance().set("storeName", storeName);
        TmpData.getInstance().set("storeIDForRSVP", mProduct.getStoreIDLocation());
        mDelegate.showNoContent(true);
    }

    /**
     * Shows the product, then builds the RSVP component with the raffle flag and product, and
     * wires its next action to processButtonAction. resume() repeats these steps.
     */
    protected void processProduct() {
        mDelegate.showData(this.mProduct);
        mRSVPComponent = new RSVPComponent();
        mRSVPComponent.setOnlineRaffle(isOnlineRaffle);
        mRSVPComponent.setProduct(this.mProduct);
        mRSVPComponent.setCallback(new StepCallback() {
            @Override
            public void nextAction() {
                processButtonAction();
            }

            @Override
            public void inputComplete(boolean isComplete, int type) {

            }
        });

        // The view is created only after the product and callback are set on the component.
        mDelegate.addRSVPView(mRSVPComponent.createView());
        mRSVPComponent.setVisible(true);
    }

    /**
     * Shows the loader here; whichever request callback finishes the chain hides it. A raffle goes
     * to placeOnlineRaffle. Status 2 needs a quote id, so a cart is created first when none is
     * stored. Any other status goes straight to placeRSVPOrder.
     */
    protected void processButtonAction() {
        GlobalLoading.getInstance().showLoading(true);
        final int rsvpButtonStatus = mProduct.getRSVPButtonStatus();
        //place order
        String rsvpProductId = mRSVPComponent.getRSVPProductId();
        String captcha = mRSVPComponent.getCaptcha();
        if (isOnlineRaffle) {
            placeOnlineRaffle(rsvpProductId, captcha, rsvpButtonStatus);
        } else {
            // Status 2 leads to the addToCart branch in placeRSVPOrder, which needs an existing
            // quote.
            if (rsvpButtonStatus == 2) {
                String quotteID = DataLocal.getQuoteId();
                if (!Utils.validateString(quotteID)) {
                    createEmptyCart(rsvpProductId, captcha, rsvpButtonStatus);
                } else {
                    placeRSVPOrder(rsvpProductId, captcha, rsvpButtonStatus);
                }
            } else {
                placeRSVPOrder(rsvpProductId, captcha, rsvpButtonStatus);
            }
        }
    }

    /**
     * POSTs placeOrder with a customer token and a raw response. rsvpButtonStatus is not part of
     * the request. On success the response becomes an Entity, gets a release_date from the
     * product's draw date, and opens the raffle success screen. A response that is not JSON shows
     * a toast instead.
     */
    protected void placeOnlineRaffle(String rsvp_product_id, String captcha, final int rsvpButtonStatus) {
        OnlineRaffleModel model = new OnlineRaffleModel();
        model.addDataExtendUrl("placeOrder");
        model.addDataBody("olrfProductId", rsvp_product_id);
        model.addDataBody("captcha", captcha);
        model.setTypeToken(Model.TypeToken.CUSTOMER);
        model.setMethod(Model.Method.POST);
        model.setShouldParseData(false);

        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jorder = Utils.convertToJSON(model.getOriginalData());
                if (jorder != null) {
                    Entity order = new Entity();
                    order.setJSON(jorder);

                    //draw date
                    String drawDate = mProduct.getOnlineRaffleDrawDate();
                    if (Utils.validateString(drawDate)) {
                        // Keeps the part before "//": for "X//Y" it is "X". For a draw date of
                        // just "//", split returns an empty array, so the whole string is used.
                        String splits[] = drawDate.split("//");
                        if (splits.length > 0) {
                            order.addData("release_date", splits[0]);
                        } else {
                            order.addData("release_date", drawDate);
                        }
                    }

                    //open online raffle success
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("order", order);
                    // The success screen receives the order Entity under the key "order".
                    Manager.getInstance().openOnlineRaffleSuccessFragment(params);
                } else {
                    //response data could not be parsed
                    Utils.showToast("Something went wrong. Please try again");
                }
                GlobalLoading.getInstance().showLoading(false);
            }
        });

        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);

                // After a failure the component gets a fresh captcha for the next attempt.
                if (mRSVPComponent != null) {
                    mRSVPComponent.refreshCaptcha();
                }
            }
        });
        model.request();
    }

    /**
     * Status 1 calls placeOrder with camelCase keys. Any other status calls addToCart with
     * snake_case keys plus the SKU. On success, status 1 opens the RSVP success screen and any
     * other status routes to checkout according to the customer's addresses.
     */
    protected void placeRSVPOrder(String rsvp_product_id, String captcha, final int rsvpButtonStatus) {
        RSVPModel rsvpModel = new RSVPModel();

        if (rsvpButtonStatus == 1) {
            rsvpModel.addDataExtendUrl("placeOrder");
            rsvpModel.addDataBody("rsvpProductId", rsvp_product_id);
            rsvpModel.addDataBody("captcha", captcha);
        } else {
            rsvpModel.addDataExtendUrl("addToCart");
            rsvpModel.addDataBody("rsvp_product_id", rsvp_product_id);
            rsvpModel.addDataBody("rsvp_product_sku", mProductSku);
            rsvpModel.addDataBody("captcha", captcha);
        }

        rsvpModel.setTypeToken(Model.TypeToken.CUSTOMER);
        rsvpModel.setMethod(Model.Method.POST);
        rsvpModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                if (rsvpButtonStatus == 1) {
                    JSONObject jOrder = Utils.convertToJSON(rsvpModel.getOriginalData());
                    if (jOrder != null) {
                        // Custom attributes collected by the component are added to the order JSON
                        // before it is passed on.
                        JSONArray customAtt = mRSVPComponent.getDataForSuccessPage();
                        try {
                            // The success screen receives the order with the keys exactly as
                            // spelled here.
                            jOrder.put("attributes", customAtt);
                            //put term of condition
                            jOrder.put("tern_of_condition", mProduct.getRSVPTerm());

                            //open rsvp success
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("rsvp_data", jOrder);
                            Manager.getInstance().openRSVPSuccessFragment(params);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //check address
                    if (Customer.getInstance().hasAddress()) {
                        //check valid address
                        if (Customer.getInstance().hasValidAddress()) {
                            //get valid billing address
                            Address billingAddress = Customer.getInstance().getDefaultBillingAddress();
                            if (billingAddress != null && billingAddress.isValidateAddress()) {
                                Manager.getInstance().openPreOrderCheckout(billingAddress);
                            } else {
                                Address address = Customer.getInstance().getFirstValidAddress();
                                Manager.getInstance().openPreOrderCheckout(address);
                            }
                        } else {
                            showNoValidAddressDialog();
                        }
                    } else {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("type_open", 6);
                        Manager.getInstance().openAddressFragment(params);
                    }

                }
                // Runs after either branch, and also after a JSON error on the success screen
                // path.
                GlobalLoading.getInstance().showLoading(false);
            }
        });

        // Failures show the error and replace the captcha so a retry does not reuse it.
        rsvpModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);

                if (mRSVPComponent != null) {
                    mRSVPComponent.refreshCaptcha();
                }
            }
        });
        rsvpModel.request();
    }

    /**
     * "Update" opens the address book with type_open 9; "create" opens the address form with
     * type_open 6, the same value used when the customer has no address.
     */
    private void showNoValidAddressDialog() {
        AddressValidationDialog dialog = new AddressValidationDialog(Manager.getInstance().getCurrentActivity());
        dialog.setContent("You do not have a valid billing address. Please update your address or create a new one.");
        dialog.setCallback(new AddressValidationDialog.AddressValidationCallback() {
            @Override
            public void updateAction() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type_open", 9);
                Manager.getInstance().openAddressBookFragment(params);
            }

            @Override
            public void createANewOneAction() {
                HashMap<String, Object> params = new HashMap<>();
                params.put("type_open", 6);
                Manager.getInstance().openAddressFragment(params);
            }
        });

        dialog.show();
        // The window is centered and given full width with content height.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * POSTs to the mine cart endpoint and reads the raw body as the quote id, with quote
     * characters removed. For example "\"123\"" becomes 123. It saves the id, then continues to
     * placeRSVPOrder with the same arguments, so the loader shown by processButtonAction stays up
     * until that request ends.
     */
    protected void createEmptyCart(final String rsvp_product_id, final String captcha, final int rsvpButtonStatus) {
        CartModel cartModel = new CartModel();
        cartModel.addDataExtendUrl("mine");
        cartModel.setShouldParseData(false);
        cartModel.setMethod(Model.Method.POST);
        cartModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                String quotteID = cartModel.getOriginalData();
                quotteID = quotteID.replace("\"", "");
                //save quotte
                DataLocal.saveQuoteId(quotteID);
                // Runs only after the quote id is saved, so the addToCart call has a cart.
                placeRSVPOrder(rsvp_product_id, captcha, rsvpButtonStatus);
            }
        });

        cartModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                GlobalLoading.getInstance().showLoading(false);
                Utils.showError(error);
                if (mRSVPComponent != null) {
                    mRSVPComponent.refreshCaptcha();
                }
            }
        });
        cartModel.request();
    }

    /**
     * Rebuilds the product view and a new RSVP component from the product already held, without a
     * network request. Before the first product response it does nothing.
     */
    @Override
    public void resume() {
        if (this.mProduct != null) {
            this.mDelegate.showData(this.mProduct);
            mRSVPComponent = new RSVPComponent();
            mRSVPComponent.setOnlineRaffle(isOnlineRaffle);
            mRSVPComponent.setProduct(this.mProduct);
            mRSVPComponent.setCallback(new StepCallback() {
                @Override
                public void nextAction() {
                    processButtonAction();
                }

                @Override
                public void inputComplete(boolean isComplete, int type) {

                }
            });
            mDelegate.addRSVPView(mRSVPComponent.createView());
            mRSVPComponent.setVisible(true);
        }
    }

    /**
     * Removes the updates registered in getLocation. Both fields stay null until location lookup
     * has run, so non-raffle screens skip this.
     */
    @Override
    public void stop() {
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Must be called before start(); callbacks use the delegate without null checks.
     */
    public void setDelegate(RSVPDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }

    /**
     * The SKU for the product request; set it before start().
     */
    public void setProductSku(String productSku) {
        this.mProductSku = productSku;
    }

    /**
     * Set before start(), since start() and every later step read this flag.
     */
    public void setOnlineRaffle(boolean onlineRaffle) {
        isOnlineRaffle = onlineRaffle;
    }
}
