/*
 * Model builds one REST call, sends it through the shared Volley queue from Manager, and reports
 * the result to a success or fail callback. request() first checks connectivity and then runs the
 * setMethod() and setTypeToken() hooks. It builds the URL from scope, endpoint, path segments,
 * query parameters, filter groups and sort orders, unless a full URL was set. It then adds the
 * authorization header, fills the body for POST and PUT, and queues a StringRequest. On success
 * the raw text is stored and, when parsing is on, parseData runs in a background AsyncTask before
 * the callbacks fire. Failures fill an Error from the response's JSON body.
 */
package com.bratedex.base.network;

import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.google.firebase.perf.metrics.Trace;
import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.Config;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TitanLog;
import com.bratedex.common.Translator;
import com.bratedex.common.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setMethod(), setTypeToken(), setScope(), setEndPoint(), processBody() and parseData() are empty
 * here. A request therefore uses only what callers store through the add and set methods, or what
 * an overriding method assigns.
 */
public class Model {
    /**
     * Each constant equals Volley's own Request.Method value, so mMethod goes straight into the
     * StringRequest constructor.
     */
    public interface Method {
        int GET = Request.Method.GET;
        int POST = Request.Method.POST;
        int PUT = Request.Method.PUT;
        int DELETE = Request.Method.DELETE;
        int HEAD = Request.Method.HEAD;
        int OPTIONS = Request.Method.OPTIONS;
        int TRACE = Request.Method.TRACE;
        int PATCH = Request.Method.PATCH;
    }

    /**
     * processAuthorization adds a header only for EXTENSION and CUSTOMER; ADMIN and GUEST add
     * none.
     */
    public interface TypeToken {
        int CUSTOMER = 1;
        int ADMIN = 2;
        int EXTENSION = 3;
        int GUEST = 4;
    }

    /**
     * In addSearchCriteria, OR puts the filter into the last group and any other value starts a
     * new group.
     */
    public interface FilterType {
        int OR = 1;
        int AND = 2;
    }

    protected static final String TAG = "Model";

    // Header
    public static final String HEADER_VALUE_CONTENT_TYPE = "application/json; charset=utf-8";
    /**
     * clear() stores this under the "client" header.
     */
    public static final String HEADER_VALUE_CLIENT = "android";

    // the method for request
    protected int mMethod = Method.GET;
    /**
     * With this default, processAuthorization sends Config.EXTENSION_ACCESS_TOKEN unless the token
     * type is changed.
     */
    protected int mTypeToken = TypeToken.EXTENSION;

    // Callback begin
    protected ModelSuccessCallBack mSuccessCallBack;
    protected ModelFailCallBack mFailCallBack;
    /**
     * Null means no failure. The error listener sets it, and request() resets it before sending.
     * ParseAsync reports failure when it is non-null after parseData returns.
     */
    protected Error mError;
    // Callback end

    // URL and data fro URL begin
    protected String mFullUrl;
    protected String mEndPoint;
    protected String mScope;
    // Data
    protected LinkedHashMap<String, String> mDataExtendUrl;
    protected JSONObject mDataBody;
    /**
     * A HashMap gives no order, so query pairs may appear in any order.
     */
    protected HashMap<String, String> mDataParameter;

    // Search Criteria begin
    protected ArrayList<FilterGroup> mListFilterGroups;
    protected ArrayList<SortItem> mListSortItems;

    // Header
    protected HashMap<String, String> mDataHeader;

    // Original data
    protected String mOriginalData;

    // Collections
    protected HashMap<String, Collection> mCollections;

    /**
     * This is the Volley tag used by cancel(). The cast keeps the low 32 bits of the epoch
     * milliseconds, so the value can be negative.
     */
    protected int mID;
    /**
     * When false, the success callback runs straight from the response listener and parseData is
     * skipped.
     */
    protected boolean isShouldParseData = true;
    /**
     * setTypeToken(int) sets this so that request() no longer calls the no-arg hook, which could
     * overwrite the explicit choice.
     */
    protected boolean isSkipSetTypeToken = false;

    public Model() {
        mID = (int) Calendar.getInstance().getTimeInMillis();
        // Every container must exist before the add methods run, or they would hit null maps and
        // lists.
        this.clear();
    }

    /**
     * Resets request data and collections but keeps mID, the callbacks, mMethod, mTypeToken,
     * mFullUrl and the flags. It also puts the "client" header back.
     */
    public void clear() {
        mCollections = new HashMap<>();
        mDataBody = new JSONObject();
        mDataParameter = new HashMap<>();
        mDataHeader = new HashMap<>();
        mDataHeader.put("client", HEADER_VALUE_CLIENT);
        mDataExtendUrl = new LinkedHashMap<>();

        mListFilterGroups = new ArrayList<>();
        mListSortItems = new ArrayList<>();
    }

    /**
     * Unlike clear(), this leaves mCollections as it is and does not add the "client" header back,
     * so the header map starts empty.
     */
    public void clearParamAndData() {
        mDataBody = new JSONObject();
        mDataParameter = new HashMap<>();
        mDataHeader = new HashMap<>();
        mDataExtendUrl = new LinkedHashMap<>();

        mListFilterGroups = new ArrayList<>();
        mListSortItems = new ArrayList<>();
    }

    /**
     * buildUrl calls this before it appends mEndPoint with no check. A null endpoint is appended
     * as the text "null".
     */
    public void setEndPoint() {

    }

    public void setScope() {

    }

    // Can call several times, avoid conflict when config in constructor
    // 4 types: CUSTOMER, ADMIN, EXTENSION and GUEST
    public void setTypeToken() {

    }

    /**
     * request() calls this first on every send, so a value assigned here wins over setMethod(int).
     */
    public void setMethod() {

    }

    public void request() {
        TitanLog.log(TAG, "request");

        // When offline, neither callback runs. A toast is shown instead, and closing it finishes
        // the current activity.
        if (!Utils.isConnectedInternet()) {
            // Skips the toast when there is no activity or the activity is already closing.
            if (Manager.getInstance().getCurrentActivity() != null && !Manager.getInstance().getCurrentActivity().isFinishing())
                Manager.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast("The Internet connection appears to be offline.", 16, new ErrorDialogCallBack() {
                            @Override
                            public void done() {
                                Manager.getInstance().getCurrentActivity().finish();
                            }
                        });
                    }
                });

            return;
        }

        // The method must be known before the POST/PUT check below, and before requestToServer
        // passes it to Volley.
        setMethod();

        if (!isSkipSetTypeToken)
            setTypeToken();

        // A stored full URL skips buildUrl entirely, so scope, endpoint, path segments,
        // parameters, filters and sort are all ignored.
        String fullUrl = Utils.validateString(mFullUrl) ? mFullUrl : buildUrl();
        // This runs after the token hook so it sees the final mTypeToken. The header goes into
        // mDataHeader, which persists across calls until it is cleared or replaced.
        processAuthorization();

        // Only POST and PUT call the body hook. Other methods still send whatever the add methods
        // put into mDataBody, because getBody does not check the method.
        if (mMethod == Method.POST || mMethod == Method.PUT) {
            processBody();
        }

        // Clears an Error left by an earlier call, so ParseAsync judges only this response.
        mError = null;
        requestToServer(fullUrl);
    }

    protected String buildUrl() {
        setScope();
        setEndPoint();

        StringBuilder strUrl = new StringBuilder();
        strUrl.append("https://www.shop.example").append("/");
        strUrl.append("rest").append("/");

        // The scope segment is added only when Utils.validateString accepts it.
        if (Utils.validateString(mScope))
            strUrl.append(mScope).append("/");
        strUrl.append(mEndPoint);

        // The path text already ends in "/", so a query follows a trailing slash.
        String extendUrl = processExtendUrl();
        if (Utils.validateString(extendUrl))
            strUrl.append("/" + extendUrl);

        // Records whether "?" was written, so later sections join the existing query instead of
        // starting another one.
        boolean isParamExisted = false;

        // parameter
        String parameter = processDataParameters();
        if (Utils.validateString(parameter)) {
            isParamExisted = true;
            // The trailing "&" lets the next section be appended directly.
            strUrl.append("?").append(parameter).append("&");
        }

        // search criteria
        String searchCriteria = processSearchCriteria();
        if (Utils.validateString(searchCriteria)) {
            if (!isParamExisted) {
                isParamExisted = true;
                strUrl.append("?");
            }

            strUrl.append(searchCriteria).append("&");
        }

        // sort
        String sort = processSort();
        if (Utils.validateString(sort)) {
            if (!isParamExisted) {
                strUrl.append("?");
            }

            strUrl.append(sort).append("&");
        }

        return strUrl.toString();
    }

    // url/id1/id2/
    protected String processExtendUrl() {
        // Each accepted key and each accepted value is followed by "/", and nothing is
        // URL-encoded. {"orders":"5","items":null} gives "orders/5/items/". The result is null
        // when the map is empty.
        String url = null;

        if (mDataExtendUrl.size() > 0) {
            StringBuilder dataExtend = new StringBuilder();
            Iterator iter = mDataExtendUrl.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry iteration = (Map.Entry) iter.next();
                String key = (String) iteration.getKey();

                if (Utils.validateString(key)) {
                    dataExtend.append(key).append("/");
                }

                String value = (String) iteration.getValue();

                if (Utils.validateString(value)) {
                    dataExtend.append(value).append("/");
                }
            }

            url = dataExtend.toString();
        }

        return url;
    }

    /**
     * Joins encoded pairs with "&" and drops pairs for which getAParameter returned an empty
     * result. Returns null when the map is empty.
     */
    protected String processDataParameters() {
        String url = null;

        if (mDataParameter.size() > 0) {
            // Stays true until the first pair is written, so the result never starts with "&".
            boolean isAndParam = true;
            StringBuilder dataParameter = new StringBuilder();
            Iterator iter = mDataParameter.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry iteration = (Map.Entry) iter.next();
                String param = getAParameter(iteration);

                if (Utils.validateString(param)) {
                    if (isAndParam) {
                        isAndParam = false;
                        dataParameter.append(param);
                    } else {
                        dataParameter.append("&").append(param);
                    }
                }
            }

            url = dataParameter.toString();
        }

        return url;
    }

    /**
     * The key and the value are percent-encoded as UTF-8. If encoding throws, the pair is
     * still emitted with whatever was encoded so far.
     */
    protected String getAParameter(Map.Entry<String, String> iteration) {
        // The pair stays empty unless both key and value pass Utils.validateString. Example: key
        // "searchCriteria[pageSize]" with value "20" encodes to "searchCriteria%5BpageSize%5D=20".
        String pa = "";
        String key = iteration.getKey();
        String value = iteration.getValue();

        if (Utils.validateString(key) && Utils.validateString(value)) {
            try {
                key = URLEncoder.encode(key, "utf-8");
                value = URLEncoder.encode(value, "utf-8");
            } catch (Exception e) {

            }

            pa = key + "=" + value;
        }

        return pa;
    }

    // searchCriteria[filter_groups][0][filters][0][field]=color&searchCriteria[filter_groups][0][filters][0][value]=13&searchCriteria[filter_groups][0][filters][0][condition_type]=eq
    protected String processSearchCriteria() {
        // Group i gets the prefix "searchCriteria[filter_groups][i][filters]", and its non-null
        // result is appended. Returns null when there are no groups.
        String searchCriteria = null;

        if (mListFilterGroups.size() > 0) {
            StringBuilder filterGroup = new StringBuilder();

            for (int i = 0; i < mListFilterGroups.size(); i++) {
                FilterGroup item = mListFilterGroups.get(i);
                String strItem = item.build("searchCriteria[filter_groups][" + String.valueOf(i) + "][filters]"); // field + value + condition_type
                if (strItem != null) {
                    filterGroup.append(strItem);
                }

                if (i < mListFilterGroups.size()) {
                    filterGroup.append("&");
                }
            }

            searchCriteria = filterGroup.toString();
        }

        return searchCriteria;
    }

    // searchCriteria[sortOrders][0][field]=entity_id&searchCriteria[sortOrders][0][direction]=DESC
    protected String processSort() {
        // Sort item i gets the prefix "searchCriteria[sortOrders][i]". Its field and direction are
        // not URL-encoded, unlike the entries in mDataParameter.
        String sort = null;

        if (mListSortItems.size() > 0) {
            StringBuilder filterGroup = new StringBuilder();

            for (int i = 0; i < mListSortItems.size(); i++) {
                SortItem item = mListSortItems.get(i);
                String strItem = item.build("searchCriteria[sortOrders][" + String.valueOf(i) + "]");
                if (strItem != null) {
                    filterGroup.append(strItem);
                }

                if (i < mListSortItems.size()) {
                    filterGroup.append("&");
                }
            }

            sort = filterGroup.toString();
        }

        return sort;
    }

    /**
     * Puts "Bearer " plus the token under "authorization". Any other token type leaves an existing
     * authorization entry in place.
     */
    protected void processAuthorization() {
        if (mTypeToken == TypeToken.EXTENSION) {
            mDataHeader.put("authorization", "Bearer " + Config.EXTENSION_ACCESS_TOKEN);
        } else if (mTypeToken == TypeToken.CUSTOMER) {
            mDataHeader.put("authorization", "Bearer " + DataLocal.CUSTOMER_ACCESS_TOKEN);
        }
    }

    // Override!
    protected void processBody() {

    }

    /**
     * Splits the text into 3000-character pieces by recursion. A 7000-character response logs as
     * 3000, 3000 and 1000 characters.
     */
    public void logLargeString(String str) {
        if (str.length() > 3000) {
            TitanLog.log("DEBUG_NETWORK ", str.substring(0, 3000));
            logLargeString(str.substring(3000));
        } else {
            TitanLog.log("DEBUG_NETWORK ", str); // continuation
        }
    }

    /**
     * Only four methods have names here; any other method is logged with an empty name.
     */
    private String getMethodString() {
        String methodString = "";

        if (mMethod == Method.GET) {
            methodString = "GET";
        } else if (mMethod == Method.POST) {
            methodString = "POST";
        } else if (mMethod == Method.PUT) {
            methodString = "PUT";
        } else if (mMethod == Method.DELETE) {
            methodString = "DELETE";
        }

        return methodString;
    }

    /**
     * A custom trace named after the URL and an HTTP metric both start before queuing. Each
     * listener stops both, on success and on failure alike.
     */
    protected void requestToServer(String url) {
        TitanLog.log("DEBUG_NETWORK_SAM", "METHOD " + getMethodString() + " URL " + url);

        // Performance collection is switched on if it is off, so the traces below are recorded.
        if (FirebasePerformance.getInstance().isPerformanceCollectionEnabled() == false) {
            FirebasePerformance.getInstance().setPerformanceCollectionEnabled(true);
        }

        final HttpMetric requestTrace = createTraceMetric(url);
        final Trace customTrace = FirebasePerformance.getInstance().newTrace(url);
        customTrace.start();
        requestTrace.start();

        // This anonymous subclass supplies the JSON body, the live header map and the JSON content
        // type.
        StringRequest strRequest = new StringRequest(mMethod, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customTrace.stop();
                        requestTrace.stop();

                        TitanLog.log("DEBUG_NETWORK", "response SUCCESS FOR " + url);
                        TitanLog.log("DEBUG_NETWORK", "response ");

                        TitanLog.log("DEBUG_NETWORK", "END ------- " + url);

                        logLargeString(response);

                        // A null response stores nothing and fires no callback.
                        if (response != null) {
                            // Stored before parsing, so parseData and the callbacks can read it
                            // through getOriginalData().
                            mOriginalData = response;

                            if (isShouldParseData) {
                                // A new task is created each time, since an AsyncTask instance can
                                // run only once.
                                new ParseAsync().execute(response);
                            } else {
                                // Callbacks run only while Manager.isShouldShow() is true.
                                // Otherwise the result is dropped silently.
                                if (Manager.getInstance().isShouldShow())
                                    mSuccessCallBack.onSuccess();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error == null || error.networkResponse == null) {
                    TitanLog.log(TAG + " REQUEST ", "FAIL WITHOUT MESSAGE");
                }

                customTrace.stop();
                requestTrace.stop();

                // A fresh Error is needed before parseErrorMessage, which writes into mError.
                mError = new Error();

                parseErrorMessage(error);

                // The status code is recorded only when a server response exists; a failure with
                // no response leaves the code unset.
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    mError.setCode(code);
                }

                // If a fail callback exists but isShouldShow() is false, nothing is shown. With no
                // fail callback, a toast with Volley's message appears instead.
                if (mFailCallBack != null) {
                    if (Manager.getInstance().isShouldShow())
                        mFailCallBack.onFail(mError);
                } else {
                    Utils.showToast(error.getMessage());
                }
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // An empty JSONObject prints as "{}", which is two characters, so a body is sent
                // only when it holds at least one field. Otherwise Volley's default body is used.
                String body = mDataBody.toString();

                if (body.length() > 2) {
                    TitanLog.log(TAG, "BODY: " + body);
                    // This records the character count, which matches the byte count only for
                    // ASCII text.
                    requestTrace.setRequestPayloadSize(body.length());
                    return body.getBytes();
                }

                return super.getBody();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // only header names are logged, values may hold access tokens
                TitanLog.log(TAG, "DataHeader " + mDataHeader.keySet().toString());
                // This returns the model's own map, so the authorization and client entries go out
                // as stored.
                return mDataHeader;
            }

            @Override
            public String getBodyContentType() {
                // The JSON content type is declared for every method, GET included.
                return HEADER_VALUE_CONTENT_TYPE;
            }
        };

        // The tag ties this request to cancel().
        strRequest.setTag(mID);

        // time out: 60s
        strRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        Manager.getInstance().getQueue().add(strRequest);
    }

    /**
     * Any method other than POST, PUT or DELETE is labelled GET in the metric.
     */
    protected HttpMetric createTraceMetric(String url) {
        String method = "GET";

        if (mMethod == Method.POST) {
            method = "POST";
        } else if (mMethod == Method.PUT) {
            method = "PUT";
        } else if (mMethod == Method.DELETE) {
            method = "DELETE";
        }

        return FirebasePerformance.getInstance().newHttpMetric(url, method);
    }

    /**
     * Expects a body such as {"message":"No such entity","parameters":{"fieldName":"id"}}, which
     * sets both message and field name. Any decoding or JSON failure is swallowed. If "parameters"
     * is not an object, the message is kept but the field name is skipped.
     */
    protected void parseErrorMessage(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String json = new String(error.networkResponse.data, "utf-8");
                JSONObject job = new JSONObject(json);
                if (job.has("message")) {
                    TitanLog.log(TAG, "ERROR " + job.toString());
                    String message = job.getString("message");
                    mError.setMessage(message);

                    if (job.has("parameters")) {
                        JSONObject jobParam = job.getJSONObject("parameters");
                        if (jobParam != null && jobParam.has("fieldName")) {
                            String fieldName = jobParam.getString("fieldName");
                            mError.setFieldName(fieldName);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs on the AsyncTask's background thread. Setting mError here makes ParseAsync report a
     * failure.
     */
    protected void parseData(String response) {
        // override
    }

    /**
     * Adds a key-only path segment. Re-adding an existing key replaces its value but keeps its
     * original position.
     */
    public void addDataExtendUrl(String key) {
        mDataExtendUrl.put(key, null);
    }

    public void addDataExtendUrl(String key, String value) {
        mDataExtendUrl.put(key, value);
    }

    /**
     * Putting the same field again overwrites the earlier value.
     */
    public void addDataBody(String field, String value) {
        try {
            mDataBody.put(field, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addDataBody(String field, JSONArray jArr) {
        try {
            mDataBody.put(field, jArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addDataBody(String field, JSONObject jOb) {
        try {
            mDataBody.put(field, jOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A repeated key replaces the earlier value, and the pair is URL-encoded when the URL is
     * built.
     */
    public void addDataParameter(String key, String value) {
        mDataParameter.put(key, value);
    }

    /**
     * Sets the "fields" query parameter and replaces any earlier value.
     */
    public void addFilter(String value) {
        mDataParameter.put("fields", value);
    }

    // value: value wanna search
    // operator: condition type
    public void addSearchCriteria(String key, String value, String operator) {
        // Defaults to OR, so repeated calls collect filters in a single group.
        addSearchCriteria(key, value, operator, FilterType.OR);
    }

    // filterType: 1=OR, 2=AND
    public void addSearchCriteria(String key, String value, String operator, int filterType) {
        // Example: color eq 13 (OR), then size eq 5 (OR), then price gt 10 (AND) gives the groups
        // [color, size] and [price].
        if (filterType == FilterType.OR) {
            if (mListFilterGroups.size() > 0) {
                FilterGroup filterGroup = mListFilterGroups.get(mListFilterGroups.size() - 1);
                filterGroup.addFilterItem(key, value, operator);
            } else {
                FilterGroup filterGroup = new FilterGroup();
                filterGroup.addFilterItem(key, value, operator);

                mListFilterGroups.add(filterGroup);
            }
        } else {
            FilterGroup filterGroup = new FilterGroup();
            filterGroup.addFilterItem(key, value, operator);

            mListFilterGroups.add(filterGroup);
        }
    }

    public void addFilterGroup(FilterGroup filterGroup) {
        mListFilterGroups.add(filterGroup);
    }

    /**
     * Stores the caller's list itself, so later changes to that list affect the next URL.
     */
    public void setListFilterGroups(ArrayList<FilterGroup> listFilterGroups) {
        this.mListFilterGroups = listFilterGroups;
    }

    public void setListSortItems(ArrayList<SortItem> listSortItems) {
        this.mListSortItems = listSortItems;
    }

    /**
     * Sort items keep their call order, and that order becomes their index in the query.
     */
    public void addSort(String fieldName, String direction) {
        SortItem sortItem = new SortItem(fieldName, direction);
        mListSortItems.add(sortItem);
    }

    /**
     * Goes through mDataParameter, so the key is URL-encoded like any other parameter.
     */
    public void addPageSize(int size) {
        Model.this.addDataParameter("searchCriteria[pageSize]", String.valueOf(size));
    }

    public void addCurrentPage(int current) {
        Model.this.addDataParameter("searchCriteria[currentPage]", String.valueOf(current));
    }

    /**
     * Returns null for a key that was never added.
     */
    public Collection getCollection(String key) {
        if (mCollections.containsKey(key)) {
            return mCollections.get(key);
        } else {
            return null;
        }
    }

    public void addCollection(String key, Collection collection) {
        mCollections.put(key, collection);
    }

    // Getter - Setter
    public void setSuccessCallBack(ModelSuccessCallBack successCallBack) {
        this.mSuccessCallBack = successCallBack;
    }

    public void setFailCallBack(ModelFailCallBack failCallBack) {
        this.mFailCallBack = failCallBack;
    }

    public void setDataBody(JSONObject mDataBody) {
        this.mDataBody = mDataBody;
    }

    public void setDataParameter(HashMap<String, String> mDataParameter) {
        this.mDataParameter = mDataParameter;
    }

    public void setDataExtendUrl(LinkedHashMap<String, String> mDataExtendUrl) {
        this.mDataExtendUrl = mDataExtendUrl;
    }

    /**
     * Replacing the map also drops the "client" header unless the new map contains it.
     */
    public void setDataHeader(HashMap<String, String> mDataHeader) {
        this.mDataHeader = mDataHeader;
    }

    public void addDataHeader(String key, String value) {
        // Creates the map on demand in case it was never set or was replaced with null.
        if (mDataHeader == null) {
            mDataHeader = new HashMap<>();
        }

        mDataHeader.put(key, value);
    }

    public void setMethod(int method) {
        this.mMethod = method;
    }

    /**
     * The skip flag stays set for the life of this object; clear() does not reset it.
     */
    public void setTypeToken(int typeToken) {
        this.mTypeToken = typeToken;
        isSkipSetTypeToken = true;
    }

    public int getID() {
        return mID;
    }

    public String getOriginalData() {
        return mOriginalData;
    }

    public void setShouldParseData(boolean shouldParseData) {
        isShouldParseData = shouldParseData;
    }

    /**
     * clear() leaves this in place, so later requests keep using it until it is set again.
     */
    public void setFullUrl(String fullUrl) {
        mFullUrl = fullUrl;
    }

    public void cancel() {
        // Cancels every queued request tagged with this model's mID.
        Manager.getInstance().getQueue().cancelAll(mID);
    }

    /**
     * parseData runs in doInBackground. onPostExecute then picks the fail or success callback
     * based on mError.
     */
    public class ParseAsync extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            parseData(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // request() clears mError before sending, so an Error left by an earlier failure of
            // this object does not take this path.
            if (mError != null) {
                if (mFailCallBack != null) {
                    if (Manager.getInstance().isShouldShow())
                        mFailCallBack.onFail(mError);
                } else {
                    // With no fail callback, a generic translated toast is shown instead.
                    Utils.showToast(Translator.translate("Something went wrong.Please try again later"));
                }
            } else {
                // The success callback is not null-checked on this path.
                if (Manager.getInstance().isShouldShow())
                    mSuccessCallBack.onSuccess();
            }
        }
    }
}
