/*
 * Shows a bottom-sheet menu of shortcuts to notifications, the Titan access page, a blog, the
 * store locator, customer care and a privacy policy. The unread-notification count is read from
 * the bottom menu once, when the view is built. Each row dismisses the sheet and then asks Manager
 * to open its target page; the web pages also set the top-menu title first. When the sheet is
 * destroyed, it calls enableRecentItem on the bottom menu.
 */
package com.bratedex.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bratedex.R;
import com.bratedex.base.manager.Manager;
import com.bratedex.menu.bottom.MenuBottom;
import com.bratedex.menu.top.MenuTop;

public class MoreFragment extends BottomSheetDialogFragment {

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_* attributes on the root of fragment_more are not
        // applied against a container.
        View mView = inflater.inflate(R.layout.fragment_more, null, false);

        TextView tvClose = mView.findViewById(R.id.tv_close);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvNotification = mView.findViewById(R.id.tv_qty_notification);
        // Read once here, so the badge does not change while the sheet stays open. A count above
        // zero is shown as text (3 shows "3"); zero or less hides the badge.
        int qty = MenuBottom.getInstance().getQtyNotificationUnread();
        if (qty > 0) {
            tvNotification.setVisibility(View.VISIBLE);
            tvNotification.setText(String.valueOf(qty));
        } else {
            tvNotification.setVisibility(View.GONE);
        }

        LinearLayout llNotifications = mView.findViewById(R.id.ll_notifications);
        llNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row dismisses the sheet before opening its page, in the same order
                // throughout.
                dismiss();
                Manager.getInstance().openNotifications();
            }
        });

        LinearLayout llTitanAccess = mView.findViewById(R.id.ll_titan_access);
        llTitanAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Manager.getInstance().openTitanAccessFragment();
            }
        });

        LinearLayout llBlog = mView.findViewById(R.id.ll_blog);
        llBlog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The web view call takes only an address, so the page title is set on the top
                // menu beforehand.
                MenuTop.getInstance().setTitlePage("Blog");
                Manager.getInstance().openWebviewFragment(" https://www.storefront.example/blog");
            }
        });

        LinearLayout llStoreLocator = mView.findViewById(R.id.ll_store_locator);
        llStoreLocator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Manager.getInstance().openStoreLocatorFragment();
            }
        });

        LinearLayout llCustomerCare = mView.findViewById(R.id.ll_customer_care);
        llCustomerCare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MenuTop.getInstance().setTitlePage("Customer Care");
                Manager.getInstance().openWebviewFragment("https://www.storefront.example/help");
            }
        });

        LinearLayout llPrivacyPolicy = mView.findViewById(R.id.ll_privacy_policy);
        llPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                MenuTop.getInstance().setTitlePage("Privacy Policy");
                Manager.getInstance().openWebviewFragment("https://www.storefront.example/privacy-policy");
            }
        });

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs however the sheet was dismissed, whether by a row, the close label or the sheet
        // itself, so enableRecentItem is reached on every exit.
        MenuBottom.getInstance().enableRecentItem();

    }
}
