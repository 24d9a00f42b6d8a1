/*
 * Builds the main screen and routes what reaches it from outside. onCreate registers the activity
 * with Manager, hands the toolbar, bottom navigation and loading overlay to their singletons, and
 * opens the home page. It then acts on launch extras (a registration message, a push payload, a
 * deep link) and requests the cart and unread-notification counts. While the activity runs, a
 * broadcast event shows each incoming notification in a top dialog and raises the unread badge,
 * and onResume runs a forced-update version check. Back presses, activity results and permission
 * results either open specific screens or are re-dispatched through EventManager under keys built
 * from the request code.
 */
package com.bratedex;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.bratedex.base.callback.SuccessDialogCallBack;
import com.bratedex.base.component.ErrorDialog;
import com.bratedex.base.component.UpdateAppDialog;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.event.EventManager;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.catalog.rsvp.fragment.RSVPFragment;
import com.bratedex.checkout.cart.model.GuestCartModel;
import com.bratedex.checkout.revieworder.fragment.PaymentFailFragment;
import com.bratedex.checkout.revieworder.fragment.ThankyouFragment;
import com.bratedex.checkout.revieworder.fragment.WebViewFragment;
import com.bratedex.checkout.revieworder.helper.GCashHelper;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.customer.component.EditInfoComponent;
import com.bratedex.customer.component.RegisterSucessDialog;
import com.bratedex.customer.helper.CustomerHelper;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.more.component.NotificationDialog;
import com.bratedex.more.fragment.StoreLocatorFragment;
import com.bratedex.more.helper.NotificationHelper;
import com.bratedex.store.entity.StoreConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers in this class often reach the activity through Manager.getCurrentActivity() instead of
 * this, so they depend on the registration done at the start of onCreate.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else, so the Manager calls later in onCreate (refreshApp,
        // openHomePage, dialogs built from getCurrentActivity()) resolve to this activity.
        Manager.getInstance().setCurrentActivity(this);

        // When StoreConfig holds no JSON, Manager.refreshApp() is called before any view is set
        // up.
        if (StoreConfig.getInstance().getJSON() == null){
            Manager.getInstance().refreshApp();
        }

        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The queue is re-initialised only when both hold: the user had already passed the queue
        // and Utils reports that the session timed out.
        if (DataLocal.isPassedQueue() && Utils.isQueueSessionTimeOut())
            Manager.getInstance().initQueueIt();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // MenuTop keeps references to the toolbar, its extension containers and the search area,
        // and all of them are handed over before the home page is opened below.
        MenuTop.getInstance().init(toolbar);
        LinearLayout llToolbarExtend = (LinearLayout) findViewById(R.id.ll_toolbar_extend);
        MenuTop.getInstance().setExtendView(llToolbarExtend);

        LinearLayout llParentToolbarExtend = (LinearLayout) findViewById(R.id.ll_parent_toolbar_extend);
        MenuTop.getInstance().setLlParentExtend(llParentToolbarExtend);

        LinearLayout llInputSearch = (LinearLayout) findViewById(R.id.ll_input_search);
        MenuTop.getInstance().setLlInputSearchArea(llInputSearch);

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // The bottom menu is set up before openHomePage, and later calls such as updateQtyCart and
        // the unread badge go through the same singleton.
        MenuBottom.getInstance().init(navigation);
        Manager.getInstance().openHomePage();

        // Launch extras can carry three independent payloads, each checked on its own: a
        // registration result, a push notification and a deep link.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null){
            boolean isRegisterSuccess = bundle.getBoolean("register_success");
            if (isRegisterSuccess){
                String message = bundle.getString("register_success_message");
                showRegisterSuccessDialog(message);
            }

            String title = bundle.getString("title");
            String body = bundle.getString("body");
            String image = bundle.getString("image");
            long time = bundle.getLong("currentTime");
            String redirect_type = bundle.getString("redirect_type");
            String pro_cat_id = bundle.getString("pro_cat_id");

            // A notification detail page opens only when both title and body pass validateString.
            // Image, redirect type and id are copied as they are and may be null, and time falls
            // back to 0 when the extra is absent.
            if (Utils.validateString(title) && Utils.validateString(body)){
                Notification notification = new Notification();
                notification.title = title;
                notification.image = image;
                notification.time = time;
                notification.body = body;
                notification.pro_cat_id = pro_cat_id;
                notification.redirect_type = redirect_type;
                Manager.getInstance().openNotificationDetailFragment(notification);
            }

            // The deep link type picks the target. "product" needs a valid sku, "products" needs a
            // valid listing id, "titan_access" takes no argument, and any other type does nothing.
            // The target opens after the home page, which was opened first.
            boolean hasDeeplink = bundle.getBoolean("has_deeplink");
            if (hasDeeplink){
                String type = bundle.getString("type_deeplink");
                Log.e("Jordan", "Main Type DeepLink " + type);
                if (type.equals("product")){
                    String sku = bundle.getString("sku_deeplink");
                    if (Utils.validateString(sku))
                        Manager.getInstance().openProduct(sku, "Home", false);
                }else if (type.equals("products")){
                    String id = bundle.getString("id_deeplink");
                    if (Utils.validateString(id))
                        Manager.getInstance().openListingProduct(id, "Home");
                }else if (type.equals("titan_access")){
                    Manager.getInstance().openTitanAccessFragment();
                }
            }
        }

        // The overlay container is handed to GlobalLoading so later loading indicators have a view
        // to use.
        RelativeLayout rltLoading = (RelativeLayout) findViewById(R.id.rlt_loading);
        GlobalLoading.getInstance().init(rltLoading);

        // A guest's cart badge is fetched only when a quote id is stored, while a logged-in
        // customer's count is always requested through CustomerHelper.
        if (!DataLocal.IS_LOGGED_IN){
            if (Utils.validateString(DataLocal.getQuoteId()))
                getQtyCartGuest();
        }else{
            getQtyCartCustomer();
        }

        // Push registration runs only when the stored registration type is 0.
        if (DataLocal.getTypeRegisterNotification() == 0){
            NotificationHelper helper = new NotificationHelper();
            helper.register();
        }

        // The listener is registered on every onCreate, before the unread count is requested.
        registerEventShowNotification();
        getQtyNotificationUnread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check runs on every resume while force update is enabled, so returning from
        // the store listing checks again.
        if (StoreConfig.getInstance().isEnableForceUpdate())
            checkVersionApp();
    }

    /**
     * Compares the installed versionName with the Android version from StoreConfig using only the
     * first two numeric parts. Dots are turned into dashes and the string is split on dashes, so
     * "2.3.1" becomes ["2","3","1"]. Installed "2.3.1" against required "2.5" gives equal majors
     * (2) and minors 3 < 5, so the dialog shows. Installed "3.0" against "2.9" shows nothing, and
     * "2.3.1" against "2.3.4" shows nothing because the third part is ignored.
     */
    protected void checkVersionApp(){
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String curVersion = info.versionName;
        String androidVersion = StoreConfig.getInstance().getAndroidVersion();
        if (Utils.validateString(curVersion) && Utils.validateString(androidVersion)){
            curVersion = curVersion.replace(".", "-");
            androidVersion = androidVersion.replace(".", "-");
            String[] curVersions = curVersion.split("-");
            String[] oldVersions = androidVersion.split("-");

            if (curVersions.length > 0 && oldVersions.length > 0){
                int curVersionNum = Utils.convertStringToInt(curVersions[0]);
                int oldVersionNum = Utils.convertStringToInt(oldVersions[0]);

                // A higher required major prompts at once. A lower one ends the check without
                // looking at minors.
                if (oldVersionNum > curVersionNum){
                    showUpdateAppDialog();
                }else if (oldVersionNum == curVersionNum){
                    // When the installed version has a single part, for example "2" against "2.5",
                    // minors are not compared and no dialog appears. When the required version has
                    // a single part, its minor counts as 0.
                    if (curVersions.length > 1){
                        curVersionNum = Utils.convertStringToInt(curVersions[1]);
                        int oldCurVersionNum = 0;
                        if (oldVersions.length > 1)
                            oldCurVersionNum = Utils.convertStringToInt(oldVersions[1]);

                        if (oldCurVersionNum > curVersionNum)
                            showUpdateAppDialog();
                    }
                }
            }
        }
    }

    /**
     * In the callback, done opens the store listing through ACTION_VIEW, and close pops the back
     * stack and finishes this activity, so dismissing the prompt closes the screen.
     */
    protected void showUpdateAppDialog(){
        UpdateAppDialog dialog = new UpdateAppDialog(this);
        dialog.setMessage("UPDATE AVAILABLE");
        dialog.setContent("To be able to utilize the Stride App in its full functionality, download the latest version now. FLOTG.");
        dialog.setShowIcon(false);
        dialog.setCallBack(new SuccessDialogCallBack() {
            @Override
            public void done() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.shopapp"));
                Manager.getInstance().getCurrentActivity().startActivity(intent);
            }

            @Override
            public void close() {
                Manager.getInstance().getFragmentManager().popBackStack();
                finish();
            }
        });
        dialog.show();
        // Window gravity and size are set after show(), which centres the dialog at full width and
        // content height.
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void getQtyNotificationUnread(){
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.countNotificationUnRead();
    }

    protected void getQtyCartGuest(){
        // Requests the guest quote's "totals" path (quote id plus "totals" appended to the URL).
        // On success, items_qty is read as a string and passed to the bottom menu badge. A missing
        // key, an unparsable response or a failed request leaves the badge unchanged.
        final GuestCartModel totalModel = new GuestCartModel();
        totalModel.addDataExtendUrl(DataLocal.getQuoteId(), "totals");

        totalModel.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                JSONObject data = Utils.convertToJSON(totalModel.getOriginalData());
                if (data != null){
                    if (data.has("items_qty")) {
                        try {
                            String itemsQty = data.getString("items_qty");
                            MenuBottom.getInstance().updateQtyCart(itemsQty);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        totalModel.setFailCallBack(new ModelFailCallBack() {
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });

        totalModel.request();
    }

    protected void getQtyCartCustomer(){
        // The whole customer count request and its result handling live in CustomerHelper, which
        // is built here with two null arguments.
        CustomerHelper customerHelper = new CustomerHelper(null, null);
        customerHelper.getQtyCartCustomer();
    }

    protected void showRegisterSuccessDialog(String message){
        RegisterSucessDialog dialog = new RegisterSucessDialog(Manager.getInstance().getCurrentActivity());
        dialog.setMessage(message);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    protected void registerEventShowNotification(){
        // The receiver expects a Bundle extra "data" that holds a BaseData parcelable under
        // "event_data". Its map supplies the notification fields, with "currentTime" unboxed to a
        // long.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle params = intent.getBundleExtra("data");
                BaseData data = (BaseData) params.getParcelable("event_data");
                if (data != null){
                    HashMap hashMap = data.getData();
                    if (hashMap != null){
                        String title = (String) hashMap.get("title");
                        String body = (String) hashMap.get("body");
                        String image = (String) hashMap.get("image");
                        String redirect_type = (String) hashMap.get("redirect_type");
                        String pro_cat_id = (String) hashMap.get("pro_cat_id");
                        long time = (long) hashMap.get("currentTime");

                        Notification notification = new Notification();
                        notification.title = title;
                        notification.body = body;
                        notification.image = image;
                        notification.time = time;
                        notification.pro_cat_id = pro_cat_id;
                        notification.redirect_type = redirect_type;

                        showNotification(notification);
                    }
                }
            }
        };
        // The receiver is keyed by this owner name and event name in EventManager, and the event
        // name is what senders dispatch to reach it.
        EventManager.getInstance().registerEvent("mainactivity_notification", "main_show_notification", receiver);
    }

    protected void showNotification(final Notification notification){
        // The badge and the dialog are updated on the UI thread. Each received notification adds
        // one to the bottom menu's current unread count, so 3 becomes 4.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int qty = MenuBottom.getInstance().getQtyNotificationUnread();
                qty++;
                MenuBottom.getInstance().showQtyNotificationUnRead(qty);
                showNotificationDialog(notification);
            }
        });
    }

    protected void showNotificationDialog(Notification notification){
        // No dialog is built while the activity is finishing. When one is shown, params.y moves it
        // 20dp down from the top edge.
        if (!isFinishing()){
            final NotificationDialog dialog = new NotificationDialog(this, notification);
            dialog.show();

            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.y = Utils.dpToPx(20);
            dialog.getWindow().setAttributes(params);

            dialog.getWindow().setGravity(Gravity.TOP);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onBackPressed(){
        // Special handling applies only when exactly one back-stack entry is left. The thank-you
        // and payment-fail pages return home, the payment web view shows a warning, and anything
        // else asks to confirm exit. With more entries, the default back behaviour runs.
        int intStackOfFragment = Manager.getInstance().getFragmentManager().getBackStackEntryCount();
        String currentFragmentName = Manager.getInstance().getCurrentFragmentName();
        if (intStackOfFragment == 1){
            String fragmentNameThankyou = ThankyouFragment.class.getName();
            String fragmentNameFail = PaymentFailFragment.class.getName();
            String webViewFragmentName = WebViewFragment.class.getName();
            if (currentFragmentName.equals(fragmentNameThankyou) || currentFragmentName.equals(fragmentNameFail)){
                Manager.getInstance().openHomePage();
            }else{
                if (currentFragmentName.equals(webViewFragmentName))
                    showWarningProcessOrder();
                else
                    showConfirmExit();
            }
        }else{
            super.onBackPressed();
        }
    }

    protected void showWarningProcessOrder(){
        ErrorDialog dialog = new ErrorDialog(Manager.getInstance().getCurrentActivity(), "We are processing your order. Please do not go back or refresh this page.");
        dialog.setTextButton("CLOSE");
        dialog.show();
    }

    protected void showConfirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CLOSE APPLICATION");
        builder.setMessage("Are you sure you want to exit?");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity is closed only when Manager still holds a current activity
                        // that is not finishing. The back stack is popped first, then this
                        // activity finishes.
                        if (Manager.getInstance().getCurrentActivity() != null && !Manager.getInstance().getCurrentActivity().isFinishing()){
                            Manager.getInstance().getFragmentManager().popBackStack();
                            finish();
                        }
                    }
                });
        // Cancel only closes the dialog. Because setCancelable(false) was set, the user has to
        // pick one of the two buttons.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 191: result of the GCash payment flow
        if (requestCode == 191)
            new GCashHelper().processPaymentStatus(resultCode, data);
        else if (resultCode == RESULT_OK){
            // Request codes other than 191 are forwarded only when the result is RESULT_OK, as the
            // event "activity_result_<code>" carrying the Intent under "intent_data". Request 5
            // becomes "activity_result_5", and cancelled results for those codes are dropped.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("intent_data", data);
            EventManager.getInstance().dispatchEvent("activity_result_" + requestCode, hashMap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The store locator opens whatever the user chose for the location permission.
        if (requestCode == StoreLocatorFragment.REQUEST_CODE_PERMISSION_LOCATION_STORE){
            Manager.getInstance().openStoreLocatorFragment();
        }else if (requestCode == RSVPFragment.REQUEST_CODE_PERMISSION_LOCATION_ONLINE_RAFFLE){
            // Searches the results for fine location. Granted opens the RSVP page with the sku
            // stored under "onlineRaffleSku" (null if absent) and stops the loop. Denied first
            // sets "isGrantedPermission" to false, then opens the same page.
            for (int i = 0; i < permissions.length; i++){
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    if (grantResult == PackageManager.PERMISSION_GRANTED){
                        Object objSku = TmpData.getInstance().get("onlineRaffleSku");
                        String sku = null;
                        if (objSku != null)
                            sku = (String)objSku;
                        Manager.getInstance().openRSVPFragment(sku, null, true);
                        break;
                    }else {
                        Object objSku = TmpData.getInstance().get("onlineRaffleSku");
                        String sku = null;
                        if (objSku != null)
                            sku = (String)objSku;
                        TmpData.getInstance().set("isGrantedPermission", false);
                        Manager.getInstance().openRSVPFragment(sku, null, true);
                    }
                }
            }
        }else if (requestCode == EditInfoComponent.EDIT_INFO_READ_EXTERNAL_STORAGE){
            for (int i = 0; i < permissions.length; i++){
                String permission = permissions[i];
                int grantResult = grantResults[i];

                if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)){
                    // When storage access is granted, an image picker opens with RESULT_LOAD_IMG,
                    // and its result comes back through onActivityResult as an "activity_result_"
                    // event. A denial does nothing.
                    if (grantResult == PackageManager.PERMISSION_GRANTED){
                        Intent i2 = new Intent(Intent.ACTION_PICK);
                        i2.setType("image/*");
                        Manager.getInstance().getCurrentActivity().startActivityForResult(i2, EditInfoComponent.RESULT_LOAD_IMG);
                        break;
                    }
                }
            }
        }else{
            // Any other code is re-dispatched as "request_permission_result" with the code
            // appended and no separator (code 7 becomes "request_permission_result7"), carrying
            // the grantResults array.
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("grantResults", grantResults);
            EventManager.getInstance().dispatchEvent("request_permission_result" + requestCode, hashMap);
        }
    }
}
