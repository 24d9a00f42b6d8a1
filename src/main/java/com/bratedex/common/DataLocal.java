/*
 * Keeps process-wide state in static fields and wraps a private SharedPreferences file for values
 * that must outlive the process. Every persistence method first calls initSharedPreferences, which
 * creates the preferences lazily from the current activity. Until an activity exists, reads return
 * their defaults and writes are dropped. The static fields, such as login state, tokens and cached
 * lists, are shared between screens and reset when the process ends.
 */
package com.bratedex.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.catalog.listingproduct.entity.Attribute;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.entity.Country;

import java.util.ArrayList;
import java.util.HashMap;

public class DataLocal {
    /**
     * Values stored under TYPE_REGISTER_NOTIFICATION; NOT_REGISTER is returned when nothing has
     * been saved.
     */
    public static final int NOT_REGISTER = 0;
    public static final int REGISTER_WITHOUT_USER_ID = 1;
    public static final int REGISTER_COMPLETE = 2;
    /**
     * Preference key; changing it strands any value already saved under the old name.
     */
    public static final String FIREBASE_TOKEN = "titan22_firebase_token";
    public static final String IS_PASS_QUEUE_IT = "pass_queue_id";
    /**
     * Name of the preferences file; renaming it starts from an empty store.
     */
    public static final String NAME_PREFERENCE = "com.bratedex.2019";
    public static final String TYPE_REGISTER_NOTIFICATION = "type_register_notification";
    public static final String LAST_TIME_PASS_QUEUE = "last_time_pass_queue";
    // AES key used by ReportLogs
    public static final String REPORT_ID = "REPORT_KEY_PLACEHOLDER";

    // Size chart attributes
    public static HashMap<String, Attribute> SIZE_ATTRIBUTE = new HashMap<>();
    /**
     * Read by OrderV2Model to choose between the customer token and the extension token.
     */
    public static boolean IS_LOGGED_IN = false;  // Check Login of User
    public static String CUSTOMER_ACCESS_TOKEN  = "";

    /**
     * Both coordinates start at -1 until a location is assigned.
     */
    public static double USER_LATITUDE = -1;
    public static double USER_LONGITUDE = -1;

    public static String ONLINE_RAFFLE_ID = null;
    public static String RSVP_ID = null;

    /**
     * Null until assigned, so readers must check it before use.
     */
    public static HashMap<String, String> HM_BRAND = null;

    protected static SharedPreferences SHARED_PREFERENCES;

    public static ArrayList<Country> LIST_COUNTRIES  = new ArrayList<Country>();
    public static Entity RESTRICTCOUNTRIES = null;
    /**
     * Filled by CustomPaymentModel, which clears and refills it on each non-empty reply.
     */
    public static ArrayList<CustomPayment> LIST_CUSTOM_PAYMENTS = new ArrayList<CustomPayment>();
    public static final String QUOTE_ID_KEY = "quote_id";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PASSWORD = "user_password";
    /**
     * Null rather than empty until assigned.
     */
    public static ArrayList<String> LIST_SKU_PREORDER = null;

    public static ArrayList<Address> TEMP_LIST_ADDRESS = new ArrayList<>();

    // Google captcha token
    public static String GOOGLE_CAPTCHA_TOKEN = "";

    /**
     * Caches the preferences on first success and returns false while there is no current
     * activity, in which case every caller falls back to its default. Once set, the cached
     * instance is kept even after that activity is gone.
     */
    protected static boolean initSharedPreferences() {
        if (SHARED_PREFERENCES != null) return true;
        if (Manager.getInstance().getCurrentActivity() != null) {
            SHARED_PREFERENCES = Manager.getInstance().getCurrentActivity().getSharedPreferences(NAME_PREFERENCE, Context.MODE_PRIVATE);
            return true;
        }
        return false;
    }

    public static String getFirebaseToken() {
        String firebaseToken = "";
        if (initSharedPreferences()) {
            firebaseToken = SHARED_PREFERENCES.getString(FIREBASE_TOKEN, "");
        }
        return firebaseToken;
    }

    public static void saveFirebaseToken(String token) {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putString(FIREBASE_TOKEN, token);
            // commit writes synchronously and blocks the calling thread until the value is stored.
            editor.commit();
        }
    }

    public static void setPassQueue(boolean isPass) {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putBoolean(IS_PASS_QUEUE_IT, isPass);
            editor.commit();
        }
    }

    public static boolean isPassedQueue() {
        if (initSharedPreferences()) {
            return SHARED_PREFERENCES.getBoolean(IS_PASS_QUEUE_IT, false);
        }
        return false;
    }

    public static void setLastTimePassQueue() {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putLong(LAST_TIME_PASS_QUEUE, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Returns the current time when nothing is stored or the preferences are unavailable, so the
     * time elapsed since the last pass reads as zero.
     */
    public static long getLastTimePassQueue() {
        long currentTime = System.currentTimeMillis();
        if (initSharedPreferences()) {
            return SHARED_PREFERENCES.getLong(LAST_TIME_PASS_QUEUE, currentTime);
        }
        return currentTime;
    }

    public static int getTypeRegisterNotification() {
        if (initSharedPreferences()) {
            return SHARED_PREFERENCES.getInt(TYPE_REGISTER_NOTIFICATION, NOT_REGISTER);
        }
        return NOT_REGISTER;
    }

    public static void saveTypeRegisterNotification(int type) {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putInt(TYPE_REGISTER_NOTIFICATION, type);
            editor.commit();
        }
    }

    /**
     * Strips double quotes from the stored value, so a saved "42" with quotes comes back as 42; a
     * value that fails Utils.validateString gives null.
     */
    public static String getQuoteId() {
        if (initSharedPreferences()) {
            String quoteId = SHARED_PREFERENCES.getString(QUOTE_ID_KEY, null);
            if (Utils.validateString(quoteId)) {
                return quoteId.replace("\"", "");
            }
        }
        return null;
    }

    public static void saveQuoteId(String val) {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putString(QUOTE_ID_KEY, val);
            // apply writes asynchronously, unlike the commit calls above, so the method returns
            // before the value is stored.
            editor.apply();
        }
    }

    /**
     * Both values go into one editor, so they are saved together.
     */
    public static void saveUserInfo(String email, String password) {
        if (initSharedPreferences()) {
            SharedPreferences.Editor editor = SHARED_PREFERENCES.edit();
            editor.putString(USER_EMAIL, email);
            editor.putString(USER_PASSWORD, password);
            editor.apply();
        }
    }

    /**
     * Null when nothing was saved or the preferences are unavailable.
     */
    public static String getUserEmail() {
        if (initSharedPreferences()) {
            return SHARED_PREFERENCES.getString(USER_EMAIL, null);
        }
        return null;
    }

    public static String getUserPassword() {
        if (initSharedPreferences()) {
            return SHARED_PREFERENCES.getString(USER_PASSWORD, null);
        }
        return null;
    }
}
