/*
 * Launch activity that sets up app-wide services before the first screen appears. onCreate enables
 * crash reporting, starts the deep-link lookup, sets the layout and portrait orientation, and
 * registers itself as the Manager's current activity. It then initializes queue handling,
 * analytics, the top menu, the toolbar extension and the global loading overlay, and opens the
 * welcome screen when online; when offline it shows a toast whose callback finishes the activity.
 * checkDeepLink completes asynchronously and records the link's type, sku or id as extras on this
 * activity's intent. A back press closes the activity when only one fragment remains on the back
 * stack.
 */
package com.bratedex.splash;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.bratedex.R;
import com.bratedex.base.callback.ErrorDialogCallBack;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.common.DataLocal;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.menu.top.MenuTop;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        //Init EVRM
        Manager.getInstance().initEvrm();
        // The lookup finishes later through listeners tied to this activity, so its intent extras
        // may be written after openWelcome has already been called.
        checkDeepLink();

        setContentView(R.layout.activity_splash);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Must come before the offline branch, whose toast callback finishes the Manager's current
        // activity.
        Manager.getInstance().setCurrentActivity(SplashActivity.this);

        //init queueIT
        if (DataLocal.isPassedQueue()){
            // Queue setup is skipped only when the queue was already passed and the session has
            // not timed out.
            if (Utils.isQueueSessionTimeOut())
                Manager.getInstance().initQueueIt();
        }else
            Manager.getInstance().initQueueIt();

        //Init Analytics
        TrackingAnalytics.getInstance().initAnalytics(this);

        //init Top Menu
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar before MenuTop takes control of it.
        setSupportActionBar(toolbar);
        MenuTop.getInstance().init(toolbar);

        //init toolbar extend view
        LinearLayout llToolbarExtend = (LinearLayout)findViewById(R.id.ll_toolbar_extend);
        MenuTop.getInstance().setExtendView(llToolbarExtend);

        //init globalLoading
        RelativeLayout rltLoading = (RelativeLayout)findViewById(R.id.rlt_loading);
        GlobalLoading.getInstance().init(rltLoading);
        if (Utils.isConnectedInternet()) {
            //Open Welcome screen
            Manager.getInstance().openWelcome();
        }else{
            // Offline start never opens the welcome screen; once the toast is done, the current
            // activity is finished.
            Utils.showToast("The Internet connection appears to be offline.", Gravity.CENTER_VERTICAL, new ErrorDialogCallBack() {
                @Override
                public void done() {
                    Manager.getInstance().getCurrentActivity().finish();
                }
            });
        }
    }

    private void checkDeepLink(){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // With no link data or no link, nothing is written to the intent.
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null){
                            // Get deep link from result (may be null if no link is found)
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            String host = deepLink.getHost();
                            String type = deepLink.getQueryParameter("type");
                            Log.e("Lena","SPlash DynamicLink HOST "+host+" type "+type);
                            // Extras are added only when a "type" parameter is present. "product"
                            // also stores the sku, "products" also stores the id, and any other
                            // type stores only the flag and the type.
                            if (Utils.validateString(type)){
                                getIntent().putExtra("has_deeplink", true);
                                getIntent().putExtra("type_deeplink", type);
                                if (type.equals("product")){
                                    String sku = deepLink.getQueryParameter("sku");
                                    getIntent().putExtra("sku_deeplink", sku);
                                }else if (type.equals("products")){
                                    String id = deepLink.getQueryParameter("id");
                                    getIntent().putExtra("id_deeplink", id);
                                }
                            }
                        }
                        // This log line runs on every success, including after a link was found.
                        Log.e("Lena","SPlash DynamicLink HOST NULL");
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("LENA", "SPlash getDynamicLink:onFailure"+e.getMessage());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // With one back-stack entry the activity finishes instead of popping its last fragment;
        // with more entries the default back handling pops one.
        if (Manager.getInstance().getFragmentManager().getBackStackEntryCount() == 1){
            finish();
        }else {
            super.onBackPressed();
        }
    }
}
