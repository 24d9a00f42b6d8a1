/*
 * Seeds saved login credentials so that the app starts as a logged-in customer, then delivers a
 * new push token. It checks the shop server's device record and the registration type kept
 * locally.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bratedex.common.DataLocal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

/** A logged-in customer's new push token is registered with the customer's id; registration type 2. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenCustomerTest {

    @Test
    public void newTokenRegistersDeviceForCustomer() throws Exception {
        String device = AppRun.androidId();
        // commit writes the preferences synchronously, so the credentials are in place before the
        // launch reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.bratedex.2019", Context.MODE_PRIVATE).edit()
                .putString("user_email", "ana.reyes@example.com").putString("user_password", "Stride2024!").commit();
        AppRun run = AppRun.launch(null).untilText("Featured Collection");

        Push.newToken("fcm-token-ana");
        // Both the server record and a non-zero local type are awaited, so the asserts below read
        // settled values.
        run.until("device registered", () -> ShopServer.store().device(device) != null && DataLocal.getTypeRegisterNotification() != 0);
        assertEquals("fcm-token-ana", ShopServer.store().device(device).get("firebaseToken").getAsString());
        assertEquals("customer id", 1, ShopServer.store().device(device).get("userId").getAsInt());
        assertEquals(2, DataLocal.getTypeRegisterNotification());
    }
}
