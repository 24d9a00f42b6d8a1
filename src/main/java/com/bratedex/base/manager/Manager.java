/*
 * Singleton that drives screen navigation, HTTP setup and app restarts for whichever activity last
 * called setCurrentActivity. Each open method packs its arguments into a HashMap wrapped in
 * BaseData and hands the new fragment to replaceFragment or addFragment. Those two swap it into
 * the container and record it on the back stack under its class name. The stored activity and its
 * FragmentManager are read by the navigation, queue and intent methods, so setCurrentActivity has
 * to run before any of them. Network calls share one Volley queue, and reset rebuilds that queue
 * over a socket factory that trusts a single bundled certificate.
 */
package com.bratedex.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Fade;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.queue_it.androidsdk.QueueITEngine;
import com.queue_it.androidsdk.QueueITException;
import com.queue_it.androidsdk.QueueListener;
import com.queue_it.androidsdk.QueuePassedInfo;
import com.queue_it.androidsdk.QueueService;
import com.bratedex.MainActivity;
import com.bratedex.MaintainActivity;
import com.bratedex.R;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.catalog.category.fragment.CategoryFragment;
import com.bratedex.catalog.listingproduct.fragment.ListingproductFragment;
import com.bratedex.catalog.product.fragment.FullImageFragment;
import com.bratedex.catalog.product.fragment.ProductFragment;
import com.bratedex.catalog.rsvp.fragment.OnlineRaffleSuccessFragment;
import com.bratedex.catalog.rsvp.fragment.RSVPFragment;
import com.bratedex.catalog.rsvp.fragment.RSVPSuccessFragment;
import com.bratedex.checkout.cart.entity.Total;
import com.bratedex.checkout.cart.fragment.CartFragment;
import com.bratedex.checkout.revieworder.entity.CustomPayment;
import com.bratedex.checkout.revieworder.entity.Order;
import com.bratedex.checkout.revieworder.fragment.CheckoutFragment;
import com.bratedex.checkout.revieworder.fragment.CustomPaymentFragment;
import com.bratedex.checkout.revieworder.fragment.GuestCheckoutFragment;
import com.bratedex.checkout.revieworder.fragment.PaymentFailFragment;
import com.bratedex.checkout.revieworder.fragment.PreOrderCheckoutFragment;
import com.bratedex.checkout.revieworder.fragment.PreOrderConfirmedFragment;
import com.bratedex.checkout.revieworder.fragment.ThankyouFragment;
import com.bratedex.checkout.revieworder.fragment.TypeCheckoutFragment;
import com.bratedex.checkout.revieworder.fragment.WebViewFragment;
import com.bratedex.common.Config;
import com.bratedex.common.DataLocal;
import com.bratedex.common.ReportLogs;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;
import com.bratedex.customer.entity.Address;
import com.bratedex.customer.fragment.AddressBookFragment;
import com.bratedex.customer.fragment.AddressFragment;
import com.bratedex.customer.fragment.ChangePasswordFragment;
import com.bratedex.customer.fragment.EditInfoFragment;
import com.bratedex.customer.fragment.ForgotPasswordFragment;
import com.bratedex.customer.fragment.InStorePurchasesFragment;
import com.bratedex.customer.fragment.LoginFragment;
import com.bratedex.customer.fragment.MyProfileFragment;
import com.bratedex.customer.fragment.OnlineOrdersDetailFragment;
import com.bratedex.customer.fragment.OnlineOrdersFragment;
import com.bratedex.customer.fragment.RegisterFragment;
import com.bratedex.customer.fragment.TitanAcessFragment;
import com.bratedex.customer.fragment.TitanIDFragment;
import com.bratedex.customer.fragment.TypeVisitorFragment;
import com.bratedex.home.fragment.HomeFragment;
import com.bratedex.more.fragment.NotificationDetailFragment;
import com.bratedex.more.fragment.NotificationsFragment;
import com.bratedex.more.fragment.StoreLocatorFragment;
import com.bratedex.more.fragment.WebviewFragment;
import com.bratedex.search.fragment.SearchFragment;
import com.bratedex.splash.SplashActivity;
import com.bratedex.splash.fragment.MaintainFragment;
import com.bratedex.splash.fragment.WelcomeFragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class Manager {

    // Single ton
    private static Manager instance;
    /**
     * Set by setCurrentActivity and replaced each time another activity registers; it is the
     * context for intents, resources, Volley and the queue engine.
     */
    private Activity mCurrentActivity;
    /**
     * Support FragmentManager of mCurrentActivity; every back stack read and transaction in this
     * class goes through it.
     */
    private FragmentManager mFragmentManager;

    /**
     * Container view that every transaction replaces; setIdContainer changes it for later
     * transactions.
     */
    private int mIdContainer = R.id.container_main;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    private Manager() {
    }

    /**
     * Decodes each Base64 constant, passes the bytes to reportLogs.aes with the argument 2, and
     * stores the Base64 of the result in the matching Config field. Any exception is swallowed: if
     * the first step throws, both fields keep their earlier values, and if the second throws, only
     * EXTENSION_ACCESS_TOKEN has been updated.
     */
    public void initEvrm() {
        try {
            ReportLogs reportLogs = new ReportLogs();
            String encryptedToken = "1Ddggda+ssYBE1Gw4AX6QdeHOVLxojCq4v8PdCS/9Xw=";
            Config.EXTENSION_ACCESS_TOKEN = Base64.encodeToString(reportLogs.aes(2, Base64.decode(encryptedToken, Base64.DEFAULT)), Base64.DEFAULT);
            String encryptedSecret = "VllDbAtgkRSLxFUM9xClOB==";
            Config.SECRET_KEY_2C2P = Base64.encodeToString(reportLogs.aes(2, Base64.decode(encryptedSecret, Base64.DEFAULT)), Base64.DEFAULT);
        } catch (Exception e) {
        }
    }

    /**
     * Empties the back stack first, so no earlier page remains beneath the maintenance screen.
     */
    public void openMaintainFragment() {
        clearAllFragment();
        replaceFragment(new MaintainFragment());
    }

    public void openWelcome() {
        replaceFragment(new WelcomeFragment());
    }

    public void openTypeVisitor() {
        replaceFragment(new TypeVisitorFragment());
    }

    /**
     * The caller's map is passed through unchanged; methods below use it to send keys such as
     * type_open to the login page.
     */
    public void openLoginPage(HashMap<String, Object> data) {
        BaseData baseData = new BaseData(data);
        replaceFragment(LoginFragment.newInstance(baseData));
    }

    public void openRegisterPage(HashMap<String, Object> data) {
        BaseData baseData = new BaseData(data);
        replaceFragment(RegisterFragment.newInstance(baseData));
    }

    /**
     * Home, like the other root screens here (category, cart, payment fail, thank-you, pre-order
     * confirmed, profile), starts from an emptied stack, so after the queued pops and the commit
     * it is the only entry.
     */
    public void openHomePage() {
        clearAllFragment();
        replaceFragment(new HomeFragment());
    }

    public void openCategoryPage() {
        clearAllFragment();
        replaceFragment(new CategoryFragment());
    }

    public void openTitanAccessFragment() {
        replaceFragment(TitanAcessFragment.newInstance());
    }

    public void openWebviewFragment(String url) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", url);
        BaseData baseData = new BaseData(data);
        replaceFragment(WebviewFragment.newInstance(baseData));
    }

    /**
     * Uses the same total and order_id keys that openThankyouFragment sends, plus the payment url
     * and the pre-order flag.
     */
    public void open2c2pWebvviewFragment(String urlPayment, Total total, String orderId, boolean isPreOrder) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", urlPayment);
        data.put("total", total);
        data.put("order_id", orderId);
        data.put("is_pre_order", isPreOrder);
        BaseData baseData = new BaseData(data);
        replaceFragment(WebViewFragment.newInstance(baseData));
    }

    public void openCustomPaymentFragment(Total total, CustomPayment customPayment) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("total", total);
        data.put("custom_payment_entity", customPayment);
        BaseData baseData = new BaseData(data);
        replaceFragment(CustomPaymentFragment.newInstance(baseData));
    }

    /**
     * popBackStack only queues the pop, so getCurrentFragmentName still reports the old top until
     * the FragmentManager runs it.
     */
    public void backToPreviousPage() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            mFragmentManager.popBackStack();
        }
    }

    public void openPaymentFailFragment() {
        PaymentFailFragment paymentFailFragment = new PaymentFailFragment();
        clearAllFragment();
        replaceFragment(paymentFailFragment);
    }

    /**
     * Delegates with an empty previous title and, through the next overload, isAdd false, which
     * means a replace.
     */
    public void openListingProduct(String categoryId) {
        openListingProduct(categoryId, "");
    }

    public void openListingProduct(String categoryId, String pre_title) {
        this.openListingProduct(categoryId, pre_title, false);
    }

    public void addListingProduct(String categoryId, String pre_title) {
        this.openListingProduct(categoryId, pre_title, true);
    }

    /**
     * isAdd picks addFragment, which keeps any earlier ListingproductFragment entry and runs the
     * transaction at once. Otherwise replaceFragment is used, which first pops the latest entry of
     * this class.
     */
    protected void openListingProduct(String categoryId, String pre_title, boolean isAdd) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category_id", categoryId);
        data.put("previous_title", pre_title);
        BaseData baseData = new BaseData(data);
        ListingproductFragment listingproductFragment = ListingproductFragment.newInstance(baseData);
        if (isAdd) {
            addFragment(listingproductFragment);
        } else {
            replaceFragment(listingproductFragment);
        }
    }

    /**
     * Unlike the boolean overload, this one always goes through replaceFragment and also sends
     * title_page.
     */
    public void openListingProduct(String categoryId, String previousTitle, String title) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category_id", categoryId);
        data.put("previous_title", previousTitle);
        data.put("title_page", title);
        BaseData baseData = new BaseData(data);
        replaceFragment(ListingproductFragment.newInstance(baseData));
    }

    public void openListingProduct(String categoryId, String previousTitle, String title,
                                   boolean isShowSubCate) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("category_id", categoryId);
        data.put("previous_title", previousTitle);
        data.put("title_page", title);
        data.put("is_show_sub_cate", isShowSubCate);

        BaseData baseData = new BaseData(data);
        replaceFragment(ListingproductFragment.newInstance(baseData));
    }

    /**
     * Same add-or-replace choice as the listing overload above, keyed by product_sku.
     */
    public void openProduct(String sku, String pre_title, boolean isAdd) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("product_sku", sku);
        data.put("previous_title", pre_title);
        BaseData baseData = new BaseData(data);
        ProductFragment productFragment = ProductFragment.newInstance(baseData);
        if (isAdd) {
            addFragment(productFragment);
        } else {
            replaceFragment(productFragment);
        }
    }

    public void openCart() {
        clearAllFragment();
        replaceFragment(CartFragment.newInstance());
    }

    public void openTypeCheckout() {
        replaceFragment(TypeCheckoutFragment.newInstance());
    }

    public void openGuestCheckoutFragment() {
        replaceFragment(GuestCheckoutFragment.newInstance(null));
    }

    public void openPreOrderCheckout(Address billingAddress) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(PreOrderCheckoutFragment.BILLING_ADDRESS_KEY, billingAddress);
        BaseData baseData = new BaseData(data);
        replaceFragment(PreOrderCheckoutFragment.newInstance(baseData));
    }

    public void openCheckoutFragment() {
        replaceFragment(CheckoutFragment.newInstance(null));
    }

    public void openCheckoutFragment(HashMap<String, Object> data) {
        replaceFragment(CheckoutFragment.newInstance(new BaseData(data)));
    }

    /**
     * Clears the stack after building the data but before the transaction, so the cart and
     * checkout pages are gone once the thank-you page shows.
     */
    public void openThankyouFragment(Total total, String orderId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("total", total);
        data.put("order_id", orderId);
        BaseData baseData = new BaseData(data);
        clearAllFragment();
        replaceFragment(ThankyouFragment.newInstance(baseData));
    }

    public void openPreOrderConfirmed(String orderId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("order_id", orderId);
        BaseData baseData = new BaseData(data);
        clearAllFragment();
        replaceFragment(PreOrderConfirmedFragment.newInstance(baseData));
    }

    public void openAddressFragment(HashMap<String, Object> data) {
        replaceFragment(AddressFragment.newInstance(new BaseData(data)));
    }

    /**
     * With isAddStack false the entry is recorded without a name, so later name-based pops and
     * getCurrentFragmentName cannot find it.
     */
    public void openAddressFragment(HashMap<String, Object> data, boolean isAddStack) {
        replaceFragment(AddressFragment.newInstance(new BaseData(data)), isAddStack);
    }

    public void openForgotPasswordFragment() {
        replaceFragment(ForgotPasswordFragment.newInstance(null));
    }

    /**
     * Logged-in users get the profile on a cleared stack; anyone else is sent to the login page
     * with type_open 3, and the stack is left as it is.
     */
    public void openMyProfileFragment() {
        if (DataLocal.IS_LOGGED_IN) {
            clearAllFragment();
            replaceFragment(MyProfileFragment.newInstance(null));
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type_open", 3);
            openLoginPage(data);
        }
    }

    /**
     * Same login check as the profile, but the edit screen is pushed on top of the current stack
     * instead of a cleared one.
     */
    public void openEditInfoFragment() {
        if (DataLocal.IS_LOGGED_IN) {
            replaceFragment(EditInfoFragment.newInstance(null));
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("type_open", 3);
            openLoginPage(data);
        }
    }

    public void openTitanIDFragment() {
        replaceFragment(TitanIDFragment.newInstance(null));
    }

    public void openOnlineOrdersFragment() {
        replaceFragment(OnlineOrdersFragment.newInstance(null));
    }

    public void openInStorePurchasesFragment() {
        replaceFragment(InStorePurchasesFragment.newInstance(null));
    }

    public void openOnlineOrderDetailFragment(Order order) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("order", order);
        replaceFragment(OnlineOrdersDetailFragment.newInstance(new BaseData(data)));
    }

    public void openAddressBookFragment(HashMap<String, Object> data) {
        replaceFragment(AddressBookFragment.newInstance(new BaseData(data)));
    }

    /**
     * Does nothing when no one is logged in, unlike the overload that takes data.
     */
    public void openAddressBookFragment() {
        if (DataLocal.IS_LOGGED_IN) {
            replaceFragment(AddressBookFragment.newInstance(null));
        }
    }

    public void openNotificationDetailFragment(Notification notification) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("notification", notification);
        replaceFragment(NotificationDetailFragment.newInstance(new BaseData(data)));
    }

    public void openSearchFragment(String query) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("query", query);
        replaceFragment(SearchFragment.newInstance(new BaseData(data)));
    }

    public void openFullImageFragment(ArrayList<String> listImage) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("list_images", listImage);
        replaceFragment(FullImageFragment.newInstance(new BaseData(data)));
    }

    /**
     * Pops count-1 entries, leaving the oldest one; with 0 or 1 entries the loop body never runs.
     * The count is read once because each popBackStack call only queues a pop. Example: 4 entries
     * give 3 queued pops and leave 1 entry.
     */
    public void clearFragment() {
        // do not clear main fragment
        int countEntry = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < countEntry - 1; i++) {
            mFragmentManager.popBackStack();
        }
    }

    /**
     * Like clearFragment but pops every entry, e.g. 4 entries give 4 queued pops and an empty
     * stack.
     */
    public void clearAllFragment() {
        int countEntry = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < countEntry; i++) {
            mFragmentManager.popBackStack();
        }
    }

    /**
     * When not logged in, the RSVP arguments go to the login page together with type_open 4
     * instead of opening the RSVP screen.
     */
    public void openRSVPFragment(String sku, String preTitle) {
        if (DataLocal.IS_LOGGED_IN) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("product_sku", sku);
            data.put("pre_title", preTitle);
            replaceFragment(RSVPFragment.newInstance(new BaseData(data)));
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("product_sku", sku);
            data.put("pre_title", preTitle);
            data.put("type_open", 4);
            openLoginPage(data);
        }
    }

    /**
     * Same as the two-argument form plus is_online_raffle; on the logged-out path that flag is not
     * forwarded to the login page.
     */
    public void openRSVPFragment(String sku, String preTitle, boolean isOnlineRaffle) {
        if (DataLocal.IS_LOGGED_IN) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("product_sku", sku);
            data.put("pre_title", preTitle);
            data.put("is_online_raffle", isOnlineRaffle);
            replaceFragment(RSVPFragment.newInstance(new BaseData(data)));
        } else {
            HashMap<String, Object> data = new HashMap<>();
            data.put("product_sku", sku);
            data.put("pre_title", preTitle);
            data.put("type_open", 4);
            openLoginPage(data);
        }
    }

    public void openRSVPSuccessFragment(HashMap<String, Object> data) {
        replaceFragment(RSVPSuccessFragment.newInstance(new BaseData(data)));
    }

    public void openOnlineRaffleSuccessFragment(HashMap<String, Object> data) {
        replaceFragment(OnlineRaffleSuccessFragment.newInstance(new BaseData(data)));
    }

    public void openStoreLocatorFragment() {
        replaceFragment(StoreLocatorFragment.newInstance());
    }

    public void openChangePasswordFragment() {
        replaceFragment(new ChangePasswordFragment());
    }

    public void openNotifications() {
        replaceFragment(NotificationsFragment.newInstance());
    }

    ////////////////////// FRAGMENT-RELATED STUFFS ////////////////////////
    // Default view replace
    public void replaceFragment(BaseFragment fragment) {
        // Always records a named entry, so opening the same screen class again drops the earlier
        // entry first.
        this.replaceFragment(fragment, true);
    }

    // Default view replace
    public void replaceFragment(BaseFragment replaceFragment, boolean isAddStack) {
        // Before any screen other than the welcome screen, restarts the queue when DataLocal says
        // it was passed and Utils reports the session timed out; the transaction below still runs
        // in this same call.
        if (!(replaceFragment instanceof WelcomeFragment)
                && DataLocal.isPassedQueue()
                && Utils.isQueueSessionTimeOut()) {
            // re-run the queue if the session timed out
            initQueueIt();
        }
        // On API 19 and above, a single 500 ms Fade serves as both the enter and exit transition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Fade fade = new Fade();
            fade.setDuration(500);
            replaceFragment.setEnterTransition(fade);
            replaceFragment.setExitTransition(fade);
        }
        // The class name is the back stack name that the pop below, popBackStack(String) and the
        // two name getters match against.
        String stackName = replaceFragment.getClass().getName();

        FragmentTransaction tran = mFragmentManager.beginTransaction();

        tran.replace(mIdContainer, replaceFragment);
        try {
            // Pops the most recent entry with this name and everything above it, then the commit
            // adds the new entry; both are queued and run in that order. Example: stack Home,
            // Listing, Product plus a new ListingproductFragment pops Listing and Product, leaving
            // Home, Listing.
            mFragmentManager.popBackStack(stackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (isAddStack) {
                tran.addToBackStack(stackName);
            } else {
                // An unnamed entry is still popped by back, but the name getters return null for
                // it.
                tran.addToBackStack(null);
            }
            tran.commit();
        } catch (IllegalStateException e) {
            tran.commitAllowingStateLoss();
            e.printStackTrace();
        }
    }

    public void popBackStack(String name) {
        mFragmentManager.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Name of the entry just under the top; null with fewer than two entries or when that entry
     * was added without a name.
     */
    public String getPreviousFragmentName() {
        int iCount = mFragmentManager.getBackStackEntryCount();
        if (iCount > 1) {
            return mFragmentManager.getBackStackEntryAt(iCount - 2).getName();
        } else {
            return null;
        }
    }

    /**
     * Name of the top entry; null on an empty stack or for an unnamed entry.
     */
    public String getCurrentFragmentName() {
        int iCount = mFragmentManager.getBackStackEntryCount();
        if (iCount > 0) {
            return mFragmentManager.getBackStackEntryAt(iCount - 1).getName();
        } else {
            return null;
        }
    }

    /**
     * Also replaces the container's content, but skips the queue check and the same-name pop, so
     * repeated opens stack duplicate entries. executePendingTransactions applies the change before
     * returning, so the name getters see it at once.
     */
    public void addFragment(BaseFragment replaceFragment) {
        String strBackStateName = replaceFragment.getClass().getName();
        FragmentTransaction trans = mFragmentManager.beginTransaction();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Fade fade = new Fade();
            fade.setDuration(500);
            replaceFragment.setEnterTransition(fade);
            replaceFragment.setExitTransition(fade);
        }

        trans.replace(mIdContainer, replaceFragment);
        trans.addToBackStack(strBackStateName);

        trans.commit();
        mFragmentManager.executePendingTransactions();
    }

    /////////////////////// EOF FRAGMENT RELATE STUFFS ////////////////////

    private RequestQueue mQueue;

    /**
     * The first call installs a new java.net CookieManager as the process-wide default handler, so
     * cookies from Volley's HttpURLConnection requests are kept in memory. It then creates and
     * starts the queue with the current activity as context; later calls return the same queue.
     */
    public RequestQueue getQueue() {
        if (mQueue == null) {
            CookieManager cookieManager = new CookieManager();
            CookieHandler.setDefault(cookieManager);
            mQueue = Volley.newRequestQueue(mCurrentActivity);
            mQueue.start();
        }
        return mQueue;
    }

    /**
     * Clears WebView cookies, then replaces mQueue with one whose HurlStack uses the
     * single-certificate factory from getSocketFactory. The java.net cookie handler installed by
     * getQueue is left as it is, and a null from getSocketFactory is passed to HurlStack
     * unchanged.
     */
    public void reset() {
        clearCookie();
        mQueue = Volley.newRequestQueue(mCurrentActivity, new HurlStack(null, getSocketFactory()));
        mQueue.start();
    }

    /**
     * Removes every cookie from the WebView cookie store asynchronously; the callback ignores the
     * result.
     */
    public void clearCookie() {
        ValueCallback<Boolean> valid = new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {

            }
        };
        android.webkit.CookieManager.getInstance().removeAllCookies(valid);
    }

    /**
     * Maps the host name to a raw certificate resource, falling back to the live certificate for
     * unknown hosts. getHostName's result matches the third branch, so R.raw.titanlive is
     * returned.
     */
    protected int getCertId() {
        String hostName = this.getHostName();
        if (hostName.equals("dev.shop.example")) {
            return R.raw.titandevsite;
        } else if (hostName.equals("staging.shop.example")) {
            return R.raw.titanstaging;
        } else if (hostName.equals("shop.example")) {
            return R.raw.titanlive;
        } else if (hostName.equals("uat.shop.example")) {
            return R.raw.titanuat;
        }
        return R.raw.titanlive;
    }

    protected String getHostName() {
        return "https://www.shop.example".replace("https://", "").replace("www.", "");
    }

    /**
     * Loads one X.509 certificate from the resource chosen by getCertId, puts it alone in an empty
     * key store, and builds a TLS context whose trust managers accept only chains anchored at that
     * certificate. It also installs that factory as the default for every HttpsURLConnection in
     * the process. Any of the listed exceptions is logged and null is returned.
     */
    protected SSLSocketFactory getSocketFactory() {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = mCurrentActivity.getResources().openRawResource(this.getCertId());
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                // The finally block closes the resource stream even when parsing the certificate
                // throws.
                caInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);

            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            return context.getSocketFactory();

        } catch (CertificateException e) {
            Log.e("SslSetup", "getSocketFactory CertificateException " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("SslSetup", "getSocketFactory NoSuchAlgorithmException " + e.getMessage());
        } catch (KeyStoreException e) {
            Log.e("SslSetup", "getSocketFactory KeyStoreException " + e.getMessage());
        } catch (FileNotFoundException e) {
            Log.e("SslSetup", "getSocketFactory FileNotFoundException " + e.getMessage());
        } catch (IOException e) {
            Log.e("SslSetup", "getSocketFactory IOException " + e.getMessage());
        } catch (KeyManagementException e) {
            Log.e("SslSetup", "getSocketFactory KeyManagementException " + e.getMessage());
        }

        return null;
    }

    /**
     * Each activity has to call this before navigating or networking: it swaps in its
     * FragmentManager so later transactions go to this activity, and it initialises analytics
     * again with it.
     */
    public void setCurrentActivity(AppCompatActivity currentActivity) {
        this.mCurrentActivity = currentActivity;
        this.mFragmentManager = currentActivity.getSupportFragmentManager();
        TrackingAnalytics.getInstance().initAnalytics(mCurrentActivity);
    }

    /**
     * Forwards the current intent's extras, when there are any, to MainActivity, then finishes the
     * current activity.
     */
    public void gotoMain() {
        Intent i = new Intent(mCurrentActivity, MainActivity.class);
        Bundle b = mCurrentActivity.getIntent().getExtras();
        if (b != null) {
            i.putExtras(b);
        }
        mCurrentActivity.startActivity(i);
        mCurrentActivity.finish();
    }

    public void openMaintainPage() {
        Intent i = new Intent(mCurrentActivity, MaintainActivity.class);
        Bundle b = mCurrentActivity.getIntent().getExtras();
        if (b != null) {
            i.putExtras(b);
        }
        mCurrentActivity.startActivity(i);
        mCurrentActivity.finish();
    }

    /**
     * Finishes the current activity and starts the splash screen with no extras, unlike gotoMain.
     */
    public void refreshApp() {
        Intent intent = new Intent(mCurrentActivity, SplashActivity.class);
        mCurrentActivity.finish();
        mCurrentActivity.startActivity(intent);
    }

    /**
     * Starts the queue engine for the current activity. Passing the queue sets the pass flag and
     * records the time, which replaceFragment later checks for a timeout. An error clears the
     * flag, while the other callbacks and a QueueITException leave it as it was.
     */
    public void initQueueIt() {
        QueueService.IsTest = false;
        QueueITEngine engine = new QueueITEngine(mCurrentActivity, "YOUR_QUEUE_IT_CUSTOMER_ID",
                "YOUR_QUEUE_IT_EVENT_ID", "", "", new QueueListener() {

            @Override
            public void onQueuePassed(QueuePassedInfo queuePassedInfo) {
                DataLocal.setPassQueue(true);
                DataLocal.setLastTimePassQueue();
            }

            @Override
            public void onQueueViewWillOpen() {
            }

            @Override
            public void onQueueDisabled() {
            }

            @Override
            public void onError(com.queue_it.androidsdk.Error error, String s) {
                DataLocal.setPassQueue(false);
            }

            @Override
            public void onQueueItUnavailable() {
            }
        });

        try {
            engine.run(mCurrentActivity, false);
        } catch (QueueITException e) {
        }
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * True only when an activity is set and its window's root view is VISIBLE; false before
     * setCurrentActivity.
     */
    public boolean isShouldShow() {
        if (mCurrentActivity != null) {
            if (mCurrentActivity.getWindow().getDecorView().getRootView().getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Later replace and add calls target this container id.
     */
    public void setIdContainer(int mIdContainer) {
        this.mIdContainer = mIdContainer;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }
}
