/*
 * Static helpers shared across the app: lookups in lists and maps held by DataLocal, forgiving
 * string-to-number and JSON parsing that return 0 or null instead of throwing, price formatting
 * with the base currency symbol, dialog messages, and keyboard, connectivity and expand/collapse
 * height animations. Many helpers reach the screen through
 * Manager.getInstance().getCurrentActivity(), so a current activity must be set before they are
 * called. The dialog and keyboard helpers check it for null, but getScreenWidth, getScreenHeight
 * and isConnectedInternet use it directly. validateString is the shared null-or-empty test the
 * other helpers use to return early on bad input.
 */
package com.bratedex.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.res.ResourcesCompat;

import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.component.ErrorDialog;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Entity;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.customer.entity.Country;
import com.bratedex.store.entity.Currency;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * return custom payment object from payment id
     *
     * @param id
     * @return CustomPayment item
     */
    public static CustomPayment isCustomPayment(String id){
        // Scans the cached custom payments in order; the first one whose method code equals id is
        // returned, and null means id is not a custom payment method.
        for (int i = 0 ; i < DataLocal.LIST_CUSTOM_PAYMENTS.size(); i++){
            CustomPayment customPayment = DataLocal.LIST_CUSTOM_PAYMENTS.get(i);
            if (customPayment.getMethodCode().equals(id)){
                return customPayment;
            }
        }
        return null;
    }

    /**
     * Convert countries List to new List type of Entity
     *
     * @return List<Entity>
     */
    public static ArrayList<Entity> convertCountriesList(){
        // Builds a new list on every call, so adding or removing items in the result leaves
        // DataLocal.LIST_COUNTRIES unchanged; a null source gives an empty list rather than null.
        ArrayList<Entity> lstCountries = new ArrayList<>();
        if (DataLocal.LIST_COUNTRIES != null){
            for (Entity country : DataLocal.LIST_COUNTRIES){
                lstCountries.add(country);
            }
        }
        return lstCountries;
    }

    /**
     * return phone code by country id
     *
     * @param countryId
     * @return String of phone code
     */
    public static String getPhoneCodeByCountryId(String countryId){
        // Returns the phone code of the first country whose id matches, or null when the country
        // list is not loaded or no id matches.
        if (DataLocal.LIST_COUNTRIES != null){
            for (Country country : DataLocal.LIST_COUNTRIES){
                if (country.getId().equals(countryId)){
                    return country.getPhoneCode();
                }
            }
        }
        return null;
    }

    /**
     * check queue session time out (more than 10 minutes since passing the queue)
     *
     * @return true/false
     */
    public static boolean isQueueSessionTimeOut() {
        long queueTime = DataLocal.getLastTimePassQueue();
        // Elapsed milliseconds since the queue was last passed; the limit is 600000 ms (10 × 60 ×
        // 1000). Passed 601000 ms ago gives true, and exactly 600000 ms gives false because the
        // test is strictly greater.
        long countingTime = System.currentTimeMillis() - queueTime;
        if (countingTime > 10 * 60 * 1000L){
            return true;
        }
        return false;
    }

    /**
     * Copies every key of obj2 into obj1, overwriting keys both share, and returns obj1 itself, so
     * the caller's obj1 is modified in place; a null obj2 leaves obj1 unchanged. Example:
     * {a:1,b:2} merged with {b:3} gives {a:1,b:3}.
     */
    public static JSONObject mergeJSON(JSONObject obj1, JSONObject obj2) {
        Iterator<String> keysItr = null;
        if (obj2 != null) {
            keysItr = obj2.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                try {
                    obj1.put(key, obj2.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj1;
    }

    public static JSONObject convertToJSON(String string) {
        // Null or empty input returns null without parsing; text that is not a JSON object is
        // logged and also returns null.
        if (validateString(string)) {
            try {
                JSONObject json = new JSONObject(string);
                return json;
            } catch (Exception e) {
                Log.e("Utils", "convertToJSON exeption " + e.getMessage());
            }
        }
        return null;
    }

    public static JSONArray convertToJSONArray(String string) {
        // Same contract as convertToJSON but for arrays, except that a parse failure is ignored
        // without logging.
        if (validateString(string)) {
            try {
                JSONArray json = new JSONArray(string);
                return json;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static String getBrandName(String brandId) {
        if (DataLocal.HM_BRAND != null) {
            // When the map exists, a brand id missing from it yields null, not the empty string
            // returned when the map itself is null.
            return DataLocal.HM_BRAND.get(brandId);
        }
        return "";
    }

    public static Typeface getTypeface(int resId){
        Typeface typeface = ResourcesCompat.getFont(Manager.getInstance().getCurrentActivity(), resId);
        return typeface;
    }

    /**
     * Shared null-or-empty check; text made only of spaces still counts as valid.
     */
    public static boolean validateString(String string) {
        if (string == null) {
            return false;
        }
        if (string.equals("")) {
            return false;
        }
        return true;
    }

    public static int convertStringToInt(String string) {
        // Returns 0 both for null or empty input and for text Integer.parseInt rejects, e.g.
        // "12abc" or "1.5", so a result of 0 cannot be told apart from a failed parse.
        if (validateString(string)) {
            try {
                int result = Integer.parseInt(string);
                return result;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static long convertStringToLong(String string) {
        // Same 0-on-failure rule as convertStringToInt, using Long.parseLong.
        if (validateString(string)) {
            try {
                long result = Long.parseLong(string);
                return result;
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public static float convertStringToFloat(String string) {
        // Same 0-on-failure rule, using Float.parseFloat.
        if (validateString(string)) {
            try {
                return Float.parseFloat(string);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Shows a non-cancelable ErrorDialog rather than a platform Toast, and only when the message
     * is non-empty and the current activity exists and is not finishing; the text size goes
     * straight to the dialog.
     */
    public static void showToast(String message, int textSize){
        if (Utils.validateString(message)) {
            if (Manager.getInstance().getCurrentActivity() != null) {
                if (!Manager.getInstance().getCurrentActivity().isFinishing()) {
                    ErrorDialog dialog = new ErrorDialog(Manager.getInstance().getCurrentActivity(), message);
                    dialog.setCancelable(false);
                    dialog.setTextSize(textSize);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Same checks as above, and also hands callBack to the dialog so the caller receives its
     * callback events.
     */
    public static void showToast(String message, int textSize, final ErrorDialogCallBack callBack){
        if (Utils.validateString(message)) {
            if (Manager.getInstance().getCurrentActivity() != null) {
                if (!Manager.getInstance().getCurrentActivity().isFinishing()) {
                    ErrorDialog dialog = new ErrorDialog(Manager.getInstance().getCurrentActivity(), message);
                    dialog.setCancelable(false);
                    dialog.setCallBack(callBack);
                    dialog.setTextSize(textSize);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Simplest variant: the dialog keeps its default cancelable setting and text size.
     */
    public static void showToast(String message) {
        if (Utils.validateString(message)) {
            if (Manager.getInstance().getCurrentActivity() != null) {
                if (!Manager.getInstance().getCurrentActivity().isFinishing()) {
                    ErrorDialog dialog = new ErrorDialog(Manager.getInstance().getCurrentActivity(), message);
                    dialog.show();
                }
            }
        }
    }

    public static void showError(com.bratedex.base.network.Error error) {
        String message = null;
        if (error != null) {
            message = error.getMessage();
        }
        // Falls back to a generic message when error is null or has no message, so a dialog still
        // appears whenever an activity is available.
        message = !Utils.validateString(message)?"Something went wrong":message;
        Utils.showToast(message);
    }

    public static int getScreenWidth(){
        // Reads the pixel width from the current activity's resources without a null check, so it
        // must not be called before an activity is set.
        int height = Manager.getInstance().getCurrentActivity().getResources().getDisplayMetrics().widthPixels;
        return height;
    }

    public static int getScreenHeight(){
        int width = Manager.getInstance().getCurrentActivity().getResources().getDisplayMetrics().heightPixels;
        return width;
    }

    public static int dpToPx(final int dp) {
        // Scales by the system display density and truncates toward zero: at density 1.5, 3 dp
        // gives 4.5 and returns 4.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(final int px) {
        // Inverse of dpToPx with the same truncation: at density 2.0, 5 px gives 2.5 and returns
        // 2.
        return (int)(px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null input adds nothing to the digest, so it yields the hash of empty input;
            // non-null text is encoded with the platform default charset.
            if (s != null) {
                digest.update(s.getBytes());
            }

            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns a negative byte into the range 0–255; toHexString drops
                // leading zeros, so 0x0A becomes "a" and the loop pads it to "0a", giving 32 hex
                // characters in total.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if MD5 is unavailable, in which case the input comes back unhashed.
        return s;
    }

    public static boolean isConnectedInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static String formatPrice(String priceString){
        if (!validateString(priceString)){
            return "";
        }
        boolean hasMinus = false;
        // Every minus sign is stripped and remembered so the sign can go in front of the currency
        // symbol. Example: "-1234.5" becomes "1234.5", formats to "1,234.50", gets the symbol, and
        // then gets the minus in front.
        if (priceString.contains("-")) {
            hasMinus = true;
            priceString = priceString.replace("-", "");
        }
        // Fixed separators keep the output the same under any device locale; the pattern always
        // shows two decimals, so 5 becomes "5.00".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(',');
        symbols.setDecimalSeparator('.');
        String pattern = "#,##0.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        try {
            // A value Float.parseFloat rejects is kept unformatted and still gets the currency
            // symbol.
            priceString = decimalFormat.format(Float.parseFloat(priceString));
        }catch (Exception e){

        }
        priceString = Currency.getInstance().getBaseCurrencySymbol()+priceString;
        if (hasMinus){
            priceString = "-"+priceString;
        }
        return priceString;
    }

    public static void expandExtendView(final View v) {
        // Measures the view to learn its full content height, then sets its height to 0 and makes
        // it visible, so the animation grows from nothing.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height grows linearly with the interpolated time: for a 200 px target it is 50
                // px at 0.25. The last frame switches to WRAP_CONTENT so later content changes
                // still fit.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Both expand and collapse run for 300 ms.
        a.setDuration((int)(300));
        v.startAnimation(a);
    }

    public static void collapseExtendView(final View view) {
        // Starts from the current measured height, so the view must have been laid out once for
        // the collapse to animate.
        final int initialHeight = view.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of being set to height 0. The
                // layout height stays at its last animated value, which expandExtendView resets to
                // 0 before showing the view again.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int)(300));
        view.startAnimation(a);
    }

    public static boolean hasHTMLTags(String text){
        // Matches a < followed by any mix of quoted strings and characters other than quotes or >,
        // then a closing >. "a<b>c" matches; "1 < 2" does not, because no > follows.
        Pattern htmlTags = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
        Matcher matcher = htmlTags.matcher(text);
        return matcher.find();
    }

    public static String formatHTML(String content){
        String s1 = "<html><head>\n" +
                "  <meta charset=\"utf-8\">\n" +
                "  <meta name=\"viewport\" content=\"width=device-width\">\n" +
                "  <title>JS Bin</title>\n" +
                "</head>\n" +
                "<body>";
        String s2 = "</body></html>";
        // A full document containing both <html> and <head> is returned untouched.
        if (content.contains("<html>") && content.contains("<head>")){
            return content;
        }
        if (content.contains("<html>")){
            content = content.replace("<html>","").replace("</html>","");
        }
        if (content.contains("<body>")){
            // The cut starts at the <body> tag itself and stops before </body>, so the kept part
            // still opens with <body> and loses its closing tag, which s2 adds back.
            int index1 = content.indexOf("<body>");
            int index2 = content.indexOf("</body>");
            if (index1 >= 0 && index2 > 0){
                content = content.substring(index1, index2);
            }
        }
        // Wraps the content in a fixed head with a UTF-8 charset and a device-width viewport.
        return s1+content+s2;
    }

    public static void hideKeyboard() {
        // Any exception is ignored, including the one raised when no view has focus and
        // getCurrentFocus returns null.
        try {
            if (Manager.getInstance().getCurrentActivity() != null) {
                InputMethodManager imm = (InputMethodManager) Manager.getInstance().getCurrentActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(Manager.getInstance().getCurrentActivity().getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception e){

        }
    }
}
