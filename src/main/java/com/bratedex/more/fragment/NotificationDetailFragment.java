/*
 * Shows one stored notification's image, title and body, marks it read on opening and offers a
 * delete action and an optional call-to-action button. initView takes the Notification from the
 * fragment's data; the other actions work on the resulting mNotification field, so they are wired
 * up only after a valid notification was found. Read state and deletion go through
 * NotificationOfflineModel, and a successful read triggers a recount of unread notifications.
 * Pull-to-refresh is disabled, and the top menu is restyled while the page is shown and reset in
 * onDestroy.
 */
package com.bratedex.more.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.fragment.BaseData;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.loading.GlobalLoading;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.TmpData;
import com.bratedex.common.Utils;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.more.helper.NotificationHelper;
import com.bratedex.more.model.NotificationOfflineModel;

public class NotificationDetailFragment extends BaseFragment {
    protected Notification mNotification;

    /**
     * The BaseData is stored under the key data; initView then asks getValueWithKey for
     * notification, so the data is expected to carry the Notification under that key.
     */
    public static NotificationDetailFragment newInstance(BaseData data) {
        Bundle args = new Bundle();
        args.putParcelable("data", data);
        NotificationDetailFragment fragment = new NotificationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        Object objData = getValueWithKey("notification");
        // A missing value or anything other than a Notification hides the whole page.
        if (objData != null && objData instanceof Notification) {
            mNotification = (Notification) objData;
            String image = mNotification.image;
            if (Utils.validateString(image)) {
                // The image fills the parent's width and is half the screen width tall, e.g. 540
                // pixels on a 1080 pixel wide screen; with no valid image string the view keeps
                // its layout settings.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getScreenWidth() / 2);
                ImageView imageView = rootView.findViewById(R.id.img_notification);
                imageView.setLayoutParams(params);
                new ImageLoader().drawImage(imageView, image);
            }

            String title = mNotification.title;
            // Each text view is filled only for a valid string, otherwise it keeps its layout
            // text.
            if (Utils.validateString(title)) {
                TextView textView = rootView.findViewById(R.id.tv_title);
                textView.setText(title);
            }

            String body = mNotification.body;
            if (Utils.validateString(body)) {
                TextView textView = rootView.findViewById(R.id.tv_body);
                textView.setText(body);
            }

            // Opening the detail counts as reading it.
            setReadNotification();

            LinearLayout llDelete = rootView.findViewById(R.id.ll_delete);
            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteNotification();
                }
            });


            String redirect_type = mNotification.redirect_type;
            String pro_cat_id = mNotification.pro_cat_id;

            // The button needs both a redirect type and a target id; if either fails validation it
            // is removed from the layout.
            if (!Utils.validateString(redirect_type) || !Utils.validateString(pro_cat_id)) {
                rootView.findViewById(R.id.btn_call_to_action).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.btn_call_to_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callToAction(pro_cat_id, redirect_type);
                    }
                });
            }
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    protected void callToAction(String pro_id, String redirect_type) {
         // Codes 1 to 4 pick the destination, each opened with Notifications as the source: 1 a
         // product listing, 2 a single product, 3 and 4 the RSVP page with its last flag false or
         // true; any other value does nothing.
         int type = Utils.convertStringToInt(redirect_type);
         if (type == 1) {
             Manager.getInstance().openListingProduct(pro_id, "Notifications");
         } else if (type == 2) {
             // Only the product route also stores Notifications as item_category in TmpData,
             // before the product opens.
             TmpData.getInstance().set("item_category", "Notifications");
             Manager.getInstance().openProduct(pro_id, "Notifications", true);
         } else if (type == 3) {
             Manager.getInstance().openRSVPFragment(pro_id, "Notifications", false);
         } else if (type == 4) {
             Manager.getInstance().openRSVPFragment(pro_id, "Notifications", true);
         }
    }

    protected void setReadNotification() {
         NotificationOfflineModel model = new NotificationOfflineModel();
        // The flag is set on the object before it is handed to the model; the unread count is
        // recomputed only after the model reports success.
        mNotification.isRead = true;
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                new NotificationHelper().countNotificationUnRead();
            }
        });
         model.setReadNotification(mNotification);
    }

    protected void deleteNotification() {
        // The overlay stays up until the model reports success, which also closes this page.
        GlobalLoading.getInstance().showLoading(true);
        NotificationOfflineModel model = new NotificationOfflineModel();
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                GlobalLoading.getInstance().showLoading(false);
                Manager.getInstance().backToPreviousPage();
            }
        });
        model.delete(mNotification);
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        // The detail has nothing to reload, so the gesture is turned off when the layout provides
        // one.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().changeToTransparent();
        MenuTop.getInstance().enableBackButton(true);
        MenuTop.getInstance().setPreTitle("Notifications");
        MenuTop.getInstance().setTitlePage(null);
        MenuTop.getInstance().enableSearch(false);
        // Closing returns to the previous page, the same place a successful delete leads to.
        MenuTop.getInstance().setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Manager.getInstance().backToPreviousPage();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the transparent, back-enabled top bar set in setupMenu.
        MenuTop.getInstance().resetToDefault();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification_detail;
    }

    @Override
    protected String getPageName() {
        return "NotificationDetail";
    }
}
