/*
 * Continues as a guest and delivers a new push token. It then checks that the shop server's record
 * for this device carries the token, device type 1 and user id 0, and that the local registration
 * type becomes 1.
 */
package com.bratedex;

import static org.junit.Assert.assertEquals;

import com.bratedex.common.DataLocal;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

/** A guest's device registers its new push token with the shop; registration type 1. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void newTokenRegistersGuestDevice() throws Exception {
        // The device key is read before launch and used to find the registration the server stores
        // under it.
        String device = AppRun.androidId();
        AppRun run = AppRun.launch(null).untilShown("btn_continue_as_guest");
        run.tap("btn_continue_as_guest").untilText("Featured Collection");

        Push.newToken("fcm-token-guest");
        run.until("device registered", () -> ShopServer.store().device(device) != null && DataLocal.getTypeRegisterNotification() != 0);
        JsonObject registration = ShopServer.store().device(device);
        assertEquals("fcm-token-guest", registration.get("firebaseToken").getAsString());
        assertEquals(1, registration.get("deviceType").getAsInt());
        assertEquals("no customer", 0, registration.get("userId").getAsInt());
        assertEquals(1, DataLocal.getTypeRegisterNotification());
    }
}
