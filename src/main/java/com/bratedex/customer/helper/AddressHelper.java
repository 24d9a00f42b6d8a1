/*
 * Fetches address directory data through DirectoryModel requests and keeps country restriction
 * rules for address checks. Each fetch method builds a fresh model and may show the global loading
 * indicator. It then hands parsed entities to an AddressHelperCallback from the model's success or
 * fail callback. getListRestrictCountries stores the first restriction object in
 * DataLocal.RESTRICTCOUNTRIES, and checkCountryRestrict later reads it, so any check made before
 * that request succeeds allows every country. getCountryNameByCountryId reads the country list
 * already held in DataLocal.LIST_COUNTRIES rather than making a request.
 */
package com.bratedex.customer.helper;

import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.Model;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.checkout.revieworder.model.GetConfigModel;
import com.bratedex.common.DataLocal;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Country;
import com.bratedex.customer.model.DirectoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressHelper {
    /**
     * Public and not final, so any code can replace this country id at runtime.
     */
    public static String DEFAULT_COUNTRY_ID = "PH";

    /**
     * Receives the parsed results, and a null list means the request failed. Whether a success
     * path calls back with an empty list or skips the call differs per method, as noted on each.
     */
    public interface AddressHelperCallback {
        void complete(ArrayList<Entity> listEntity);
    }

    /**
     * With a null callback nothing is requested at all, so no loading indicator appears.
     */
    public void getListCountries(final AddressHelperCallback callback, final boolean isShowLoading) {
        if (callback == null) {
            return;
        }

        final DirectoryModel model = new DirectoryModel();
        model.addDataExtendUrl("countries");

        if (isShowLoading) {
            GlobalLoading.getInstance().showLoading(true);
        }
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONArray jArr = Utils.convertToJSONArray(model.getOriginalData());
                // A missing, unparsable or empty array leaves the callback uncalled on success;
                // only the loading indicator is hidden.
                if (jArr != null && jArr.length() > 0) {
                    ArrayList<Entity> listResult = new ArrayList<>();
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jObj = null;
                        // A bad entry is logged and skipped, so the list can be shorter than the
                        // array; e.g. 5 entries with one failing yields 4 countries.
                        try {
                            jObj = jArr.getJSONObject(i);
                            Country cnt = new Country();
                            cnt.setJSON(jObj);
                            listResult.add(cnt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    callback.complete(listResult);
                }

                // Loading is hidden after the callback on success but before it in the fail path.
                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
                // Failure always reports null to the caller, whether or not loading was shown.
                callback.complete(null);
            }
        });
        model.request();
    }

    /**
     * Searches the cached list in order, and the first country whose id equals countryId wins. It
     * returns "" for an invalid id, a null or empty cache, or no match.
     */
    public String getCountryNameByCountryId(String countryId) {
        if (Utils.validateString(countryId) && DataLocal.LIST_COUNTRIES != null && DataLocal.LIST_COUNTRIES.size() > 0) {
            for (int i = 0; i < DataLocal.LIST_COUNTRIES.size(); i++) {
                Country cnt = DataLocal.LIST_COUNTRIES.get(i);
                if (countryId.equals(cnt.getId())) {
                    return cnt.getFullNameEnglish();
                }
            }
        }
        return "";
    }

    /**
     * An invalid id or a null callback returns before any request, so the callback never fires.
     */
    public void getCountryInfo(final String valueID, final AddressHelperCallback callback, final boolean isShowLoading) {
        if (!Utils.validateString(valueID)) {
            return;
        }

        if (callback == null) {
            return;
        }

        final DirectoryModel model = new DirectoryModel();
        model.addDataExtendUrl("countries", valueID);

        if (isShowLoading) {
            GlobalLoading.getInstance().showLoading(true);
        }
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jObj = Utils.convertToJSON(model.getOriginalData());
                // The single country is wrapped in a one-element list to fit the shared callback.
                // A body that is not a JSON object leaves the callback uncalled.
                if (jObj != null) {
                    ArrayList<Entity> listResult = new ArrayList<>();
                    Country cnt = new Country();
                    cnt.setJSON(jObj);
                    listResult.add(cnt);
                    callback.complete(listResult);
                }

                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
                callback.complete(null);
            }
        });
        model.request();
    }

    /**
     * The keyword becomes part of the request path. An invalid keyword or a null callback means no
     * request and no callback.
     */
    public void getListBarangay(final String keyword, final AddressHelperCallback callback, final boolean isShowLoading) {
        if (!Utils.validateString(keyword)) {
            return;
        }

        if (callback == null) {
            return;
        }

        final DirectoryModel model = new DirectoryModel();
        model.addDataExtendUrl("barangay", keyword);

        if (isShowLoading) {
            GlobalLoading.getInstance().showLoading(true);
        }
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject jObj = Utils.convertToJSON(model.getOriginalData());
                // Unlike the country methods, success always calls back, with an empty list when
                // the body lacks available_barangay or cannot be parsed.
                ArrayList<Entity> listResult = new ArrayList<>();
                if (jObj != null && jObj.has("available_barangay")) {
                    // A bad entry ends the loop, but the entities parsed before it are still
                    // returned.
                    try {
                        JSONArray jArr = jObj.getJSONArray("available_barangay");
                        for (int i = 0; i < jArr.length(); i++) {
                            Entity ent = new Entity();
                            ent.setJSON(jArr.getJSONObject(i));
                            listResult.add(ent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.complete(listResult);

                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
                if (isShowLoading) {
                    GlobalLoading.getInstance().showLoading(false);
                }
                callback.complete(null);
            }
        });
        model.request();
    }

    /**
     * Posts {"config":["restrict_country_app"]} and caches the first returned object. Failures are
     * ignored and leave any earlier cached value in place.
     */
    public void getListRestrictCountries(){
        final JSONObject bodyObj = new JSONObject();
        JSONArray listKey = new JSONArray();
        listKey.put("restrict_country_app");
        try {
            bodyObj.put("config", listKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final GetConfigModel configModel = new GetConfigModel();
        configModel.setMethod(Model.Method.POST);
        configModel.setDataBody(bodyObj);
        configModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Object obj = configModel.getDataForKey("restrict_country_app");
                if (obj != null && obj instanceof JSONArray) {
                    JSONArray jsa = (JSONArray) obj;
                    // Only index 0 is used, and an empty array leaves DataLocal.RESTRICTCOUNTRIES
                    // unchanged.
                    if (jsa.length() > 0) {
                        Entity ent = new Entity();
                        try {
                            ent.setJSON(jsa.getJSONObject(0));
                            DataLocal.RESTRICTCOUNTRIES = ent;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        configModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {
            }
        });
        configModel.request();
    }
    /**
     * Returns true while no restriction rules are cached. Otherwise it picks valid_billing or
     * valid_shipping, splits specificcountry on commas without trimming, and compares countryId to
     * each piece exactly. With flag "1" and list "PH,SG", "SG" returns true and "US" returns
     * false; any flag other than "1" returns false.
     */
    public boolean checkCountryRestrict(String countryId, boolean isBilling){
        if (DataLocal.RESTRICTCOUNTRIES == null) {
            return true;
        }else{
            String isValid = "";
            if (isBilling){
                isValid = DataLocal.RESTRICTCOUNTRIES.getString("valid_billing");
            }else{
                isValid = DataLocal.RESTRICTCOUNTRIES.getString("valid_shipping");
            }

            String errorMessage = DataLocal.RESTRICTCOUNTRIES.getString("error_message");
            String countryList = DataLocal.RESTRICTCOUNTRIES.getString("specificcountry");
            String[] listCountry = countryList.split(",");
            ArrayList listC = new ArrayList();
            for (int i = 0; i < listCountry.length; i++) {
                String c = listCountry[i];
                listC.add(c);
            }

            if ("1".equals(isValid)) {
                if (listC.contains(countryId)){
                    return true;
                }
            } else {
                if (listC.contains(countryId)){

                }else{
                    return false;
                }
            }
            return false;
        }

    }
}
