package com.bratedex.more.fragment;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.fragment.BaseFragment;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.Collection;
import com.bratedex.base.network.Entity;
import com.bratedex.base.network.ModelFailCallBack;
import com.bratedex.base.network.ModelSuccessCallBack;
import com.bratedex.common.Utils;
import com.bratedex.customer.fragment.MoreFragment;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;
import com.bratedex.more.model.NotificationsModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Lists notifications newest first, split into an unread ("new") section and a read ("older")
 * section.
 */
public class NotificationsFragment extends BaseFragment {

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }

    @Override
    protected void initView() {
        NotificationsModel model = new NotificationsModel();
        model.setSuccessCallBack(new ModelSuccessCallBack() {
            @Override
            public void onSuccess() {
                Collection collection = model.getCollection("notifications");
                if (collection != null) {
                    ArrayList<Entity> arrayList = collection.getListEntities();
                    // sort data
                    Collections.sort(arrayList, new Comparator<Entity>() {
                        public int compare(Entity obj1, Entity obj2) {
                            // ## Descending order (newest first)
                            String time1= obj1.getString("time");
                            String time2= obj2.getString("time");
                            if (Utils.validateString(time1) && Utils.validateString(time2)) {
                                long parsedTime1 = Long.parseLong(time1);
                                return Long.compare(Long.parseLong(time2), parsedTime1);
                            }
                            return 0;
                        }
                    });
                    bindData(arrayList);
                }
            }
        });
        model.setFailCallBack(new ModelFailCallBack() {
            // A failed request leaves the screen unchanged.
            @Override
            public void onFail(com.bratedex.base.network.Error error) {

            }
        });
        model.request();
    }

    /**
     * A section's title and container become visible only once an item lands in it. Items keep the
     * sorted order within each section. Views are appended, and nothing is removed first.
     */
    protected void bindData(ArrayList<Entity> arrayList) {
        TextView tvTitleNewNotifications = rootView.findViewById(R.id.tv_title_new);
        LinearLayout llNewNotifications = rootView.findViewById(R.id.ll_new_notifications);

        TextView tvTitileOlderNotifications = rootView.findViewById(R.id.tv_title_older);
        LinearLayout llOlderNotifications = rootView.findViewById(R.id.ll_old_notifications);

        for (int i = 0; i < arrayList.size(); i ++) {
            Entity entity = arrayList.get(i);
            View view = createItemNotification(entity);
            boolean isReadNotification = entity.getBoolean("isRead");
            if (isReadNotification) {
                if (tvTitileOlderNotifications.getVisibility() == View.GONE) {
                    tvTitileOlderNotifications.setVisibility(View.VISIBLE);
                }
                if (llOlderNotifications.getVisibility() == View.GONE) {
                    llOlderNotifications.setVisibility(View.VISIBLE);
                }
                llOlderNotifications.addView(view);
            } else {
                if (tvTitleNewNotifications.getVisibility() == View.GONE) {
                    tvTitleNewNotifications.setVisibility(View.VISIBLE);
                }
                if (llNewNotifications.getVisibility() == View.GONE) {
                    llNewNotifications.setVisibility(View.VISIBLE);
                }
                llNewNotifications.addView(view);
            }
        }
    }

    @Override
    protected void initController() {

    }

    @Override
    protected void initSwipeRefreshLayout() {
        super.initSwipeRefreshLayout();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected void setupMenu() {
        MenuBottom.getInstance().showMenu(false);
        MenuTop.getInstance().setTitlePage("NOTIFICATIONS");
        MenuTop.getInstance().enableBackButton(true);
        // Close goes to the home page and reopens the More sheet instead of stepping back.
        MenuTop.getInstance().setCloseListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Manager.getInstance().openHomePage();
                MoreFragment.newInstance().show(Manager.getInstance().getFragmentManager(), "more_fragment");
            }
        });
        MenuTop.getInstance().enableSearch(false);
    }

    protected View createItemNotification(Entity entity) {
        // Inflated without a parent, so layout params are set by hand. The 14 dp top margin spaces
        // the items apart.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_item_notifications, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.dpToPx(14);
        view.setLayoutParams(params);

        final String title = entity.getString("title");
        if (Utils.validateString(title)) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }
        final String body = entity.getString("body");
        if (Utils.validateString(body)) {
            TextView tvBody = view.findViewById(R.id.tv_body);
            // The body is rendered as HTML; the title stays plain text.
            tvBody.setText(Html.fromHtml(body));
        }
        TextView tvTime = view.findViewById(R.id.tv_time);
        String timeStr = entity.getString("time");
        // time is epoch milliseconds, and the label uses its age (now minus time). A parse failure
        // leaves the label empty.
        if (Utils.validateString(timeStr)) {
            try{
                long timeTemp = Long.parseLong(timeStr);
                long time = System.currentTimeMillis() - timeTemp;
                tvTime.setText(getTime(time));
            } catch (Exception e) {
            }

        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail page gets a new Notification built from the entity's fields. time
                // goes through convertStringToLong rather than parseLong.
                Notification notification = new Notification();
                notification.title = title;
                notification.image = entity.getString("image");
                notification.time = Utils.convertStringToLong(entity.getString("time"));
                notification.body = body;
                notification.pro_cat_id = entity.getString("pro_cat_id");
                notification.redirect_type = entity.getString("redirect_type");
                Manager.getInstance().openNotificationDetailFragment(notification);
            }
        });
        return view;
    }

    /**
     * Buckets an age in milliseconds. For example, 90,000,000 ms is 1500 minutes, which is 25
     * hours, giving "1d ago". Ages of 28 to 34 days still show "4w ago". A time in the future
     * gives a negative value, shown in minutes.
     */
    protected String getTime(long milliseconds) {

        int minutes = (int) (milliseconds / 60000L);
        if (minutes < 60) {
            return minutes + "m ago";
        }

        int hours = minutes / 60;
        if (hours < 24) {
            return hours + "h ago";
        }

        int days = hours / 24;
        if (days < 7) {
            return days + "d ago";
        }

        int weeks = days / 7;
        if (weeks <= 4) {
            return weeks + "w ago";
        }

        // older items show the date they were received
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date();
        // Subtracting the age from the current time gives back roughly the original timestamp.
        date.setTime(System.currentTimeMillis() - milliseconds);
        return formatter.format(date);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notifications;
    }

    @Override
    protected String getPageName() {
        return "Notifications";
    }
}
