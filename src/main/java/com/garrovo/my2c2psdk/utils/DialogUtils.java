/*
 * Android UI helpers for the SDK's messages: a one-button alert, a styled centered toast, a
 * configured but unshown ProgressDialog, and a fragment-based progress dialog. showProgressDialog
 * and hideProgressDialog both post their work through a Handler. They share one fragment tag built
 * from this class name, so hide finds and dismisses the fragment that show added. Both posted
 * tasks do nothing once the activity is finishing.
 */
package com.garrovo.my2c2psdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.fragments.ProgressDialogFragment;

public class DialogUtils {

    public static void showDialog(Context context, final String message) {
        FontUtils.init(context);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setMessage(message);
        alertBuilder.setPositiveButton(context.getResources().getString(R.string.my2c2pSDK_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
        // Runs after show() so the dialog's content views exist to be restyled.
        FontUtils.overrideFonts(context, alert.findViewById(android.R.id.content));
    }

    public static void showToast(Context context, String message) {
        FontUtils.init(context);
        TextView view = new TextView(context);
        // If the frame drawable cannot be loaded, the toast falls back to a plain dark grey
        // background.
        try {
            view.setBackground(ContextCompat.getDrawable(context, R.drawable.my2c2psdk_toast_frame));
        } catch (Exception e) {
            view.setBackgroundColor(ContextCompat.getColor(context, R.color.my2c2psdk_dark_grey));
        }
        view.setText(message);
        view.setTypeface(FontUtils.getTypeFace(context, Typeface.NORMAL));
        view.setTextColor(ContextCompat.getColor(context, R.color.my2c2psdk_white));
        Toast myToast = new Toast(context);
        myToast.setDuration(Toast.LENGTH_SHORT);
        myToast.setView(view);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.show();
    }

    /**
     * Returns the dialog without showing it. It ignores back presses and outside touches, so the
     * caller must dismiss it.
     */
    public static ProgressDialog getProgressDialog(FragmentActivity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(R.string.my2c2pSDK_processing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    public static void showProgressDialog(final FragmentActivity activity, final String message) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread. The fragment is shown on a later pass of that
        // loop.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(message);
                FragmentManager fragmentManager = activity.getSupportFragmentManager();

                progressDialogFragment.show(fragmentManager, DialogUtils.class.getName() + ":progress");
            }
        };
        handler.post(runnable);
    }

    public static void hideProgressDialog(final FragmentActivity activity) {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // Runs any pending show transaction first, so a fragment added by a
                // showProgressDialog posted just before is found by its tag.
                fragmentManager.executePendingTransactions();
                Fragment fragment = fragmentManager.findFragmentByTag(DialogUtils.class.getName() + ":progress");
                if (fragment != null) {
                    // Only a DialogFragment under the tag is dismissed; if none is found, nothing
                    // happens.
                    if (fragment instanceof DialogFragment) {
                        DialogFragment dialogFragment = (DialogFragment) fragment;
                        dialogFragment.dismiss();
                    }
                }
            }
        };
        handler.post(runnable);
    }
}
