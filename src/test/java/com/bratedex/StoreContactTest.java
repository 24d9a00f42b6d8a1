/*
 * Opens the store locator with location already granted. It checks that the email link starts a
 * chooser wrapping a mail intent addressed to the store. It then checks that the call button first
 * requests the phone permission and starts a call intent only after the permission is granted.
 */
package com.bratedex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The store's email opens a mail chooser; its call asks for the phone permission first and dials once granted. */
@RunWith(RobolectricTestRunner.class)
public class StoreContactTest {

    @Test
    public void emailOpensMailChooserAndCallDialsAfterPermission() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granting location up front keeps the locator from asking for it, so the last permission
        // request checked below is the phone one.
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");
        run.tap("navigation_more").tapInDialog("ll_store_locator").untilText("makati@shop.example");

        run.tap("tv_email");
        // getNextStartedActivity removes the chooser from the started-activity queue, so later
        // checks see only intents started after it.
        Intent chooser = app.getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"makati@shop.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        run.tap("btn_call_store");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(run.activity()).getLastRequestedPermission().requestedPermissions[0]);
        // peekNextStartedActivity leaves the queue untouched. Whatever is next there must not yet
        // be a call, because the permission has not been answered.
        assertNotEquals("no call before the permission", Intent.ACTION_CALL, app.peekNextStartedActivity().getAction());
        run.answerPermission(true);
        // Answering the request is what lets the call through, so this intent comes from the
        // grant.
        Intent call = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0288012345", call.getDataString());
    }
}
