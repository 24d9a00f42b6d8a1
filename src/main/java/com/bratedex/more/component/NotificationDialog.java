/*
 * Shows one Notification as a dialog with its image, title and HTML body, each filled only when
 * Utils.validateString accepts the value. Tapping the main area closes the dialog, logs a
 * "notifcation_open" analytics event carrying the notification's fields, and then opens the
 * notification detail screen through Manager.
 */
package com.bratedex.more.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratedex.R;
import com.bratedex.base.database.db.entity.Notification;
import com.bratedex.base.manager.Manager;
import com.bratedex.base.network.ImageLoader;
import com.bratedex.common.TrackingAnalytics;
import com.bratedex.common.Utils;

public class NotificationDialog extends Dialog
{
    protected Notification mNotification;

    public NotificationDialog(Context context, Notification notification)
    {
        super(context);
        mNotification = notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView; the platform rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification);

        // With a null notification the bare layout is shown, nothing is bound and tapping it does
        // nothing.
        if (mNotification != null)
        {
            ImageView imgNotification = findViewById(R.id.img_notification);
            String image = mNotification.image;
            if (Utils.validateString(image))
            {
                new ImageLoader().drawImage(imgNotification, image);
            }

            String title = mNotification.title;
            if (Utils.validateString(title))
            {
                ((TextView) findViewById(R.id.tv_title)).setText(title);
            }

            String body = mNotification.body;
            // The body is parsed as HTML, so tags in it are rendered as styling rather than shown
            // as literal text.
            if (Utils.validateString(body))
            {
                ((TextView) findViewById(R.id.tv_body)).setText(Html.fromHtml(body));
            }

            findViewById(R.id.ll_main_notification).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The dialog is dismissed first; the event fields are then read from
                    // mNotification, which stays set after dismissal.
                    dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", mNotification.title);
                    bundle.putString("body", mNotification.body);
                    bundle.putString("image", mNotification.image);
                    bundle.putString("pro_cat_id", mNotification.pro_cat_id);
                    bundle.putString("redirect_type", mNotification.redirect_type);
                    TrackingAnalytics.getInstance().logEvent("notifcation_open", bundle);
                    
                    Manager.getInstance().openNotificationDetailFragment(mNotification);
                }
            });
        }
    }
}
